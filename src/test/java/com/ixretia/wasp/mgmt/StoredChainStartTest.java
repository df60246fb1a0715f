/*
 * Checks that an interceptor chain stored through the admin service is read back when the server
 * starts again on the same configuration file. The test adds an interceptor to the hello POST
 * endpoint's chain, stores the chain, starts the server a second time on the temporary copy
 * TestServer made, fetches the admin service again from the Context, and expects the added class
 * between serverIpFilter and helloIpFilter.
 */
package com.ixretia.wasp.mgmt;

import static com.ixretia.wasp.mgmt.TestServer.HELLO_POST;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.idoox.wasp.Context;
import org.ixretia.wasp.admin.ControlOperations;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.mgmt.AdminService;
import org.junit.Test;

import com.idoox.wasp.server.StandInServer;

/**
 * Starts the server again on its own stored configuration; surefire gives this class its own JVM.
 */
public class StoredChainStartTest {

    private static final String CLASS_NAME = "com.ixretia.wasp.admin.interceptor.MsgSizeCheckerInterceptor";

    @Test
    public void chainStoredWithAnInterceptorClassNameIsLoadedAtTheNextStart() throws Exception {
        AdminService admin = TestServer.boot();
        admin.interceptorControl(HELLO_POST, ControlOperations.ADD, new InterceptorInfo(CLASS_NAME, 1, 0));
        admin.interceptorControl(HELLO_POST, ControlOperations.STORE, null);

        // Runs main again on the file that boot copied and STORE is expected to have written, so
        // the GET below reads the chain as loaded from that file rather than as left in memory by
        // ADD.
        StandInServer.main(new String[] {TestServer.configuration.getPath()});
        admin = (AdminService) Context.getInstance("org.ixretia.wasp.mgmt.AdminService");
        assertEquals("[[name: serverIpFilter; direction: 1; position: 0], [name: " + CLASS_NAME + "; direction: 1; position: 1], "
            + "[name: helloIpFilter; direction: 1; position: 2]]",
            Arrays.toString(admin.interceptorControl(HELLO_POST, ControlOperations.GET, null)));
    }
}
