/*
 * Exercises an AdminService obtained from TestServer against a fixed deployment of two instances,
 * ADMIN and HELLO, whose endpoints include HELLO_POST, HELLO_GET and ADMIN_GET. The tests cover
 * listing and lookup, instance state, authorization and security providers, debug and polymorphism
 * switches, performance and throughput logs, and permission checks. Several also search
 * TestServer.configurationText() to confirm that a change reached the stored configuration.
 */
package com.ixretia.wasp.mgmt;

import static com.ixretia.wasp.mgmt.TestServer.ADMIN;
import static com.ixretia.wasp.mgmt.TestServer.ADMIN_GET;
import static com.ixretia.wasp.mgmt.TestServer.HELLO;
import static com.ixretia.wasp.mgmt.TestServer.HELLO_GET;
import static com.ixretia.wasp.mgmt.TestServer.HELLO_POST;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.AccessControlException;

import org.ixretia.security.perm.WSConfigPermission;
import org.ixretia.security.perm.WSStatePermission;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ControlOperations;
import org.ixretia.wasp.admin.IdentityAssociationImpl;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.admin.Version;
import org.ixretia.wasp.mgmt.AdminService;
import org.junit.Before;
import org.junit.Test;

public class AdminServiceTest {

    private AdminService admin;

    /**
     * Each test assumes the initial deployment, such as a single guest identity on HELLO_POST and
     * no performance log on HELLO_GET, and some tests disable or stop ADMIN, so the tests depend
     * on boot giving that state before every test.
     */
    @Before
    public void boot() throws Exception {
        admin = TestServer.boot();
    }

    @Test
    public void startPrintsEachInstanceWithItsEndpoints() {
        String[] lines = TestServer.startOutput.trim().split("\\R");
        assertEquals(6, lines.length);
        assertTrue(lines[0].contains("name: AdminServiceInstance"));
        assertTrue(lines[1].startsWith("    [debug: false; serviceEndpoint: [path: /admin/AdminService; transportMethod: 8"));
        assertTrue(lines[3].startsWith("[state: 10; requests: 0; serviceInstance: [context: app; targetNamespace: urn:demo:hello; name: HelloService]"));
        assertTrue(lines[5].startsWith("    [debug: true; serviceEndpoint: [path: /demo/hello/wsdl; transportMethod: 4"));
    }

    @Test
    public void serverVersionComesFromTheBuildAndTheRuntime() {
        Version version = admin.getServerVersion();
        assertEquals("WASP administration and WS-RM sequence API", version.productName);
        // The version string is built from the artifact name and version plus the running JVM's
        // java.version, os.name and os.version system properties, so the expected value is
        // assembled from the same properties.
        assertEquals("wasp-mgmt/1.0.0-SNAPSHOT (Java/" + System.getProperty("java.version") + "; "
            + System.getProperty("os.name") + "/" + System.getProperty("os.version") + ")", version.getVersion());
        // A "${" left in the build field would mean a build placeholder was never substituted.
        assertFalse(version.build.contains("${"));
    }

    @Test
    public void instancesAndEndpointsAreThoseDeployed() throws Exception {
        ServiceInstanceInfo[] instances = admin.getServiceInstances();
        assertEquals(2, instances.length);
        // Relies on ADMIN being listed before HELLO.
        assertEquals(ADMIN, instances[0].serviceInstance);
        assertEquals(HELLO, admin.getServiceInstance(HELLO).serviceInstance);
        ServiceEndpointInfo[] endpoints = admin.getServiceInstanceEndpoints(HELLO);
        assertEquals(HELLO_POST, endpoints[0].serviceEndpoint);
        assertEquals(HELLO_GET, endpoints[1].serviceEndpoint);
        // Two instances with two endpoints each give four entries in one flat array.
        assertEquals(4, admin.getServiceInstancesEndpoints(new ServiceInstance[] {ADMIN, HELLO}).length);
        assertTrue(admin.getServiceEndpoint(HELLO_GET).debug);
        try {
            // An unknown instance name makes the endpoint lookup throw rather than return an empty
            // array.
            admin.getServiceInstanceEndpoints(new ServiceInstance("app", "urn:demo:hello", "Nobody"));
            fail();
        } catch (AdminServiceException expected) {
        }
        try {
            // The path belongs to HELLO_POST, but it is paired here with the transport method of
            // the GET endpoint, so the lookup matches on path and method together and finds
            // nothing.
            admin.getServiceEndpoint(new ServiceEndpoint("/demo/hello", 4, HELLO));
            fail();
        } catch (AdminServiceException expected) {
        }
    }

    @Test
    public void packageIsTheOneThatHoldsTheInstance() throws Exception {
        org.ixretia.wasp.admin.Package pckg = admin.getPackage(HELLO);
        assertEquals("app", pckg.context);
        assertEquals("urn:demo:hello", pckg.targetNamespace);
        // The package name differs from the instance name HelloService, so the package is found
        // through the instance, not by its name.
        assertEquals("hello", pckg.name);
        assertNull(admin.getPackage(new ServiceInstance("app", "urn:demo:hello", "Nobody")));
    }

    @Test
    public void stateOperationsReplaceTheirHalf() throws Exception {
        // Disabling a running instance keeps its START bit, and the call returns the combined
        // state.
        assertEquals(ControlOperations.DISABLE | ControlOperations.START,
            admin.serviceInstanceStateControl(ADMIN, ControlOperations.DISABLE));
        // Stopping now replaces only the START half, leaving DISABLE in place.
        admin.stopServiceInstance(ADMIN);
        assertEquals(ControlOperations.DISABLE | ControlOperations.STOP, admin.getServiceInstance(ADMIN).state);
        admin.enableServiceInstance(ADMIN);
        admin.startServiceInstance(ADMIN);
        assertEquals(ControlOperations.ENABLE | ControlOperations.START,
            admin.serviceInstanceStateControl(ADMIN, ControlOperations.GET));
        try {
            // RESET is a valid ControlOperations code but not one that state control accepts.
            admin.serviceInstanceStateControl(ADMIN, ControlOperations.RESET);
            fail();
        } catch (AdminServiceException e) {
            assertEquals("Unknown control operation.", e.getMessage());
        }
    }

    @Test
    public void authorizationAndIdentityAssociationsAreKeptInTheBinding() throws Exception {
        admin.setAuthorizationRequired(HELLO_POST, true);
        assertTrue(admin.isAuthorizationRequired(HELLO_POST));
        // The deployment starts HELLO_POST with one guest association that has no password.
        IdentityAssociationImpl[] identities = admin.getIdentityAssociations(HELLO_POST);
        assertEquals(1, identities.length);
        assertEquals("guest", identities[0].getIdentityName());
        assertNull(identities[0].getPassword());

        IdentityAssociationImpl root = new IdentityAssociationImpl();
        root.setProviderName("HttpBasic");
        root.setIdentityName("root");
        root.setPassword("secret".getBytes("UTF-8"));
        admin.addIdentityAssociation(HELLO_POST, root);
        // The removal is given the object read back from getIdentityAssociations, so it must match
        // the stored entry.
        admin.removeIdentityAssociation(HELLO_POST, identities[0]);
        identities = admin.getIdentityAssociations(HELLO_POST);
        assertEquals(1, identities.length);
        assertEquals("root", identities[0].getIdentityName());
        String text = TestServer.configurationText();
        // The flag and identities live in the postServiceBinding element named after the endpoint
        // path, and after the removal no trace of guest remains in the text.
        assertTrue(text.matches("(?s).*<postServiceBinding authorizationRequired=\"true\"[^>]* name=\"/demo/hello\".*"));
        assertTrue(text.contains("identityName=\"root\" password=\"c2VjcmV0\""));
        assertFalse(text.contains("guest"));
    }

    @Test
    public void securityProvidersAreKeptInTheBinding() throws Exception {
        admin.setInitiatingSecurityProvider(HELLO_GET, "HttpDigest");
        assertEquals("HttpDigest", admin.getInitiatingSecurityProvider(HELLO_GET));
        // No accepting providers yields an empty array, not null.
        assertArrayEquals(new String[0], admin.getAcceptingSecurityProviders(HELLO_GET));
        admin.setAcceptingSecurityProviders(HELLO_GET, new String[] {"HttpBasic"});
        // HttpBasic is already present, so only HttpDigest is appended; the single add on the next
        // line is then a duplicate and changes nothing.
        admin.addAcceptingSecurityProviders(HELLO_GET, new String[] {"HttpBasic", "HttpDigest"});
        admin.addAcceptingSecurityProvider(HELLO_GET, "HttpDigest");
        assertArrayEquals(new String[] {"HttpBasic", "HttpDigest"}, admin.getAcceptingSecurityProviders(HELLO_GET));
        assertTrue(TestServer.configurationText().contains("<acceptingSecurityProviders>HttpDigest</acceptingSecurityProviders>"));
    }

    @Test
    public void debugControlSetsClearsAndReads() throws Exception {
        assertTrue(admin.debugControl(HELLO_POST, ControlOperations.ENABLE));
        assertTrue(admin.getServiceEndpoint(HELLO_POST).debug);
        // DISABLE returns false, and the following GET confirms that the cleared flag persists.
        assertFalse(admin.debugControl(HELLO_POST, ControlOperations.DISABLE));
        assertFalse(admin.debugControl(HELLO_POST, ControlOperations.GET));
        try {
            // ADD is not a debug operation and is rejected.
            admin.debugControl(HELLO_POST, ControlOperations.ADD);
            fail();
        } catch (AdminServiceException expected) {
        }
    }

    @Test
    public void polymorphismControlSetsClearsAndReads() throws Exception {
        assertFalse(admin.polymorphismControl(ADMIN_GET, ControlOperations.GET));
        assertTrue(admin.polymorphismControl(ADMIN_GET, ControlOperations.ENABLE));
        // Enabling polymorphism is written to the stored configuration as an attribute.
        assertTrue(TestServer.configurationText().contains("polymorphism=\"true\""));
        assertFalse(admin.polymorphismControl(ADMIN_GET, ControlOperations.DISABLE));
    }

    @Test
    public void performanceIsMonitoredUntilRemoved() throws Exception {
        assertNull(admin.performanceControl(HELLO_GET, ControlOperations.GET));
        ServiceEndpointPerformanceLog log = admin.performanceControl(HELLO_GET, ControlOperations.ADD);
        // One update on the endpoint log shows up as one request on the owning instance.
        log.update(7);
        assertSame(log, admin.performanceControl(HELLO_GET, ControlOperations.GET));
        assertEquals(1, admin.getServiceInstance(HELLO).requests);
        // RESET zeroes the counters and returns the log it reset.
        assertEquals(0, admin.performanceControl(HELLO_GET, ControlOperations.RESET).hits);
        // REMOVE returns the same log object, after which GET finds none.
        assertSame(log, admin.performanceControl(HELLO_GET, ControlOperations.REMOVE));
        assertNull(admin.performanceControl(HELLO_GET, ControlOperations.GET));
        try {
            // An unknown endpoint cannot be given a log.
            admin.performanceControl(new ServiceEndpoint("/nowhere", 4, HELLO), ControlOperations.ADD);
            fail();
        } catch (AdminServiceException expected) {
        }
    }

    @Test
    public void dataThroughputIsMonitoredUntilRemoved() throws Exception {
        ServiceEndpointThroughputLog log = admin.dataThroughputControl(HELLO_POST, ControlOperations.ADD);
        // Hits are set directly on the returned object, and RESET on the next lines clears that
        // same instance.
        log.hits = 3;
        assertSame(log, admin.dataThroughputControl(HELLO_POST, ControlOperations.GET));
        assertEquals(0, admin.dataThroughputControl(HELLO_POST, ControlOperations.RESET).hits);
        assertSame(log, admin.dataThroughputControl(HELLO_POST, ControlOperations.REMOVE));
        assertNull(admin.dataThroughputControl(HELLO_POST, ControlOperations.GET));
    }

    @Test
    public void callersSeeAndDoOnlyWhatTheyAreGranted() throws Exception {
        String hello = "[app][urn:demo:hello][HelloService]";
        // Grants permissions on the HELLO instance, named as its three parts in brackets, and on
        // the /demo/hello path; what the caller may see and do follows from these grants alone.
        TestServer.grant(new WSConfigPermission(hello, 1), new WSConfigPermission("/demo/hello", "3"),
            new WSStatePermission(hello, 4));
        // Only HELLO, and only its POST endpoint, is visible under the grants; ADMIN and HELLO_GET
        // drop out of the listings.
        ServiceInstanceInfo[] instances = admin.getServiceInstances();
        assertEquals(1, instances.length);
        assertEquals(HELLO, instances[0].serviceInstance);
        ServiceEndpointInfo[] endpoints = admin.getServiceInstanceEndpoints(HELLO);
        assertEquals(1, endpoints.length);
        assertEquals(HELLO_POST, endpoints[0].serviceEndpoint);
        // Reading the state is allowed, while changing it in the next step is refused.
        assertEquals(ControlOperations.ENABLE | ControlOperations.START,
            admin.serviceInstanceStateControl(HELLO, ControlOperations.GET));
        try {
            admin.disableServiceInstance(HELLO);
            fail();
        } catch (AccessControlException expected) {
        }
        try {
            // A denied call raises AccessControlException rather than AdminServiceException.
            admin.getServiceInstance(ADMIN);
            fail();
        } catch (AccessControlException expected) {
        }
        try {
            admin.debugControl(HELLO_POST, ControlOperations.GET);
            fail();
        } catch (AccessControlException expected) {
        }
        try {
            admin.messageSizeInterceptorControl(HELLO_POST, ControlOperations.REMOVE, 0);
            fail();
        } catch (AccessControlException expected) {
        }
    }
}
