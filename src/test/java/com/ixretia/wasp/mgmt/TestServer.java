/*
 * Starts the server at most once per JVM and gives tests its admin service, together with the
 * permission policy that calls run under. Every boot call sets the policy from
 * stubs/server.policy. Only the first call copies stubs/server.xml to a temporary file, runs the
 * server's main on it while capturing what it prints, and looks up the admin service; later calls
 * reuse that service. grant replaces the policy with one that allows only the given permissions,
 * and the next boot puts the file policy back. configuration and startOutput are public so tests
 * can read the written file and the start-up text.
 */
package com.ixretia.wasp.mgmt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.security.Permissions;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.URIParameter;

import org.idoox.wasp.Context;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.mgmt.AdminService;

import com.idoox.wasp.server.StandInServer;

/**
 * Boots the stand-in server once, on a copy of stubs/server.xml, and sets the grants of the calls.
 */
public final class TestServer {

    public static final ServiceInstance HELLO = new ServiceInstance("app", "urn:demo:hello", "HelloService");
    public static final ServiceEndpoint HELLO_POST = new ServiceEndpoint("/demo/hello", 8, HELLO);
    public static final ServiceEndpoint HELLO_GET = new ServiceEndpoint("/demo/hello/wsdl", 4, HELLO);
    public static final ServiceInstance ADMIN = new ServiceInstance("system", "http://ixretia.com/wasp/app/mgmt_services", "AdminServiceInstance");
    public static final ServiceEndpoint ADMIN_POST = new ServiceEndpoint("/admin/AdminService", 8, ADMIN);
    public static final ServiceEndpoint ADMIN_GET = new ServiceEndpoint("/admin/AdminService/wsdl", 4, ADMIN);

    public static File configuration;
    public static String startOutput;
    private static AdminService admin;

    /**
     * The deployed admin service, under the grants of stubs/server.policy.
     */
    public static synchronized AdminService boot() throws Exception {
        // This runs before the admin == null check, so a boot after grant undoes grant's narrower
        // policy even when the server is already running.
        Policy.setPolicy(Policy.getInstance("JavaPolicy", new URIParameter(new File("stubs/server.policy").toURI())));
        // admin stays null if main or the lookup throws or gives null, so the next boot tries
        // again with a new temporary file.
        if (admin == null) {
            configuration = File.createTempFile("server", ".xml");
            configuration.deleteOnExit();
            // REPLACE_EXISTING is needed because createTempFile has already made an empty file at
            // that path.
            Files.copy(new File("stubs/server.xml").toPath(), configuration.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // System.out is swapped for a buffer while main runs and is restored in finally, so
            // the start-up text ends up in startOutput and later output still reaches the console
            // even if main throws.
            PrintStream out = System.out;
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            System.setOut(new PrintStream(printed, true));
            try {
                StandInServer.main(new String[] {configuration.getPath()});
            } finally {
                System.setOut(out);
            }
            startOutput = printed.toString();
            admin = (AdminService) Context.getInstance("org.ixretia.wasp.mgmt.AdminService");
        }
        return admin;
    }

    /**
     * Grants the given permissions alone, until the next boot.
     */
    public static void grant(Permission... permissions) {
        final Permissions granted = new Permissions();
        for (int i = 0; i < permissions.length; i++) {
            granted.add(permissions[i]);
        }
        // The policy ignores the protection domain, so every code source gets the same grants and
        // nothing else. With no arguments, no permission is implied at all.
        Policy.setPolicy(new Policy() {
            public boolean implies(ProtectionDomain domain, Permission permission) {
                return granted.implies(permission);
            }
        });
    }

    /**
     * configuration is null until the first boot, so calling this earlier throws a
     * NullPointerException.
     */
    public static String configurationText() throws Exception {
        return new String(Files.readAllBytes(configuration.toPath()), "UTF-8");
    }
}
