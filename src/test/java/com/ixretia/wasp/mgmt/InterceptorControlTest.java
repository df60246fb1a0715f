/*
 * Checks the interceptor operations of AdminService by reading the resulting configuration back
 * through Configurator and TestServer.configurationText(). The IP-filter, message-size and general
 * chain operations each build or change a per-endpoint interceptor chain named
 * wacInterceptorChain[path]. That chain is linked from the endpoint's service binding and holds
 * only endpoint-level entries, not server-wide ones.
 */
package com.ixretia.wasp.mgmt;

import static com.ixretia.wasp.mgmt.TestServer.ADMIN_GET;
import static com.ixretia.wasp.mgmt.TestServer.ADMIN_POST;
import static com.ixretia.wasp.mgmt.TestServer.HELLO_POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.idoox.config.Configurator;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ControlOperations;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.mgmt.AdminService;
import org.junit.Before;
import org.junit.Test;

import com.idoox.wasp.config.InterceptorChainConfig;
import com.idoox.wasp.server.config.ServiceBindingConfig;

public class InterceptorControlTest {

    /**
     * Instance name the tests expect for the IP filter created on ADMIN_GET: the endpoint path in
     * braces, followed by GET.
     */
    private static final String FILTER = "ipFilterInterceptor{/admin/AdminService/wsdl}GET";

    private AdminService admin;

    @Before
    public void boot() throws Exception {
        admin = TestServer.boot();
    }

    /**
     * Looks up the named interceptor chain in the configuration and returns its interceptor
     * instance names in chain order.
     */
    private static List chain(String name) {
        InterceptorChainConfig chain = (InterceptorChainConfig) Configurator.getConfigurable("InterceptorChain", name)
            .narrow(InterceptorChainConfig.class);
        List names = new ArrayList();
        for (int i = 0; i < chain.getInterceptors().length; i++) {
            names.add(chain.getInterceptors()[i].getInstanceName());
        }
        return names;
    }

    /**
     * Returns the chain name that the service binding of the given type at the path refers to, or
     * an empty string once no chain is attached.
     */
    private static String bindingChain(String path, String type) {
        return ((ServiceBindingConfig) Configurator.getConfigurable(type, path).narrow(ServiceBindingConfig.class))
            .getTransportInterceptors();
    }

    /**
     * Applies the rule operation, then reads the rule list back with GET, so callers see the
     * stored result rather than the input.
     */
    private IpFilterRule[] rules(int operation, IpFilterRule[] rules) throws Exception {
        admin.ipFilterInterceptorControl(ADMIN_GET, operation, false, rules);
        return admin.ipFilterInterceptorControl(ADMIN_GET, ControlOperations.GET, false, null).ipFilterRules;
    }

    @Test
    public void ipFilterIsAddedChangedAndRemovedInTheConfiguration() throws Exception {
        IpFilterRule local = new IpFilterRule("127.0.0.1", "255.255.255.255", true);
        IpFilterRule net = new IpFilterRule("198.51.100.0", "255.255.255.0", false);
        // No IP filter exists before the first ADD, so GET returns null.
        assertNull(admin.ipFilterInterceptorControl(ADMIN_GET, ControlOperations.GET, false, null));
        admin.ipFilterInterceptorControl(ADMIN_GET, ControlOperations.ADD, true, new IpFilterRule[] {local});
        IpFilterInfo info = admin.ipFilterInterceptorControl(ADMIN_GET, ControlOperations.GET, false, null);
        assertTrue(info.allowedByDefault);
        assertEquals(Arrays.asList(local), Arrays.asList(info.ipFilterRules));
        // ADD also creates the endpoint's chain and points the GET binding at it, with the filter
        // as the chain's only entry.
        assertEquals("wacInterceptorChain[/admin/AdminService/wsdl]", bindingChain(ADMIN_GET.path, "GetServiceBinding"));
        assertEquals(Arrays.asList(FILTER), chain("wacInterceptorChain[/admin/AdminService/wsdl]"));
        assertTrue(TestServer.configurationText().contains("<interceptor allowedByDefault=\"true\" "
            + "className=\"com.idoox.wasp.interceptor.IPFilterInterceptor\" classSpace=\"mgmt_services\" name=\"" + FILTER + "\">"
            + "<rules address=\"127.0.0.1\" allow=\"true\" netmask=\"255.255.255.255\"/></interceptor>"));

        // ADD_RULE appends to the existing rules, giving local then net.
        assertEquals(Arrays.asList(local, net), Arrays.asList(rules(ControlOperations.ADD_RULE, new IpFilterRule[] {net})));
        assertTrue(TestServer.configurationText().contains("<rules address=\"198.51.100.0\""));
        assertEquals(Arrays.asList(net), Arrays.asList(rules(ControlOperations.REMOVE_RULE, new IpFilterRule[] {local})));
        assertFalse(TestServer.configurationText().contains("<rules address=\"127.0.0.1\" allow=\"true\" netmask=\"255.255.255.255\"/></interceptor>"));

        // Each input is rejected: an address with an octet above 255, an empty rule array, and a
        // pair that includes net, which is already in the filter.
        IpFilterRule[][] wrong = {{new IpFilterRule("300.1.2.3", "255.0.0.0", true)}, {}, {local, net}};
        for (int i = 0; i < wrong.length; i++) {
            try {
                admin.ipFilterInterceptorControl(ADMIN_GET, ControlOperations.ADD_RULE, false, wrong[i]);
                fail();
            } catch (AdminServiceException expected) {
            }
        }

        admin.ipFilterInterceptorControl(ADMIN_GET, ControlOperations.REMOVE, false, null);
        assertNull(admin.ipFilterInterceptorControl(ADMIN_GET, ControlOperations.GET, false, null));
        // Removing the filter also detaches the chain from the binding, leaving the chain name
        // empty.
        assertEquals("", bindingChain(ADMIN_GET.path, "GetServiceBinding"));
    }

    @Test
    public void chainIsListedChangedAndStoredWithoutTheServerEntries() throws Exception {
        List names = new ArrayList();
        // A null endpoint with GET_ALL lists every interceptor defined on the server.
        InterceptorInfo[] all = admin.interceptorControl(null, ControlOperations.GET_ALL, null);
        for (int i = 0; i < all.length; i++) {
            names.add(all[i].name);
        }
        assertTrue(names.containsAll(Arrays.asList("serverIpFilter", "helloIpFilter", "msgSizeCheckerInterceptor")));
        // The live chain of HELLO_POST starts with the server-wide serverIpFilter at position 0,
        // ahead of the endpoint's helloIpFilter.
        InterceptorInfo[] chain = admin.interceptorControl(HELLO_POST, ControlOperations.GET, null);
        assertEquals("[[name: serverIpFilter; direction: 1; position: 0], [name: helloIpFilter; direction: 1; position: 1]]",
            Arrays.toString(chain));

        admin.interceptorControl(HELLO_POST, ControlOperations.ADD, new InterceptorInfo("msgSizeCheckerInterceptor", 3, 1));
        try {
            // A second ADD on the same endpoint, naming a class rather than an instance, is
            // refused as already registered.
            admin.interceptorControl(HELLO_POST, ControlOperations.ADD,
                new InterceptorInfo("com.ixretia.wasp.admin.interceptor.MsgSizeCheckerInterceptor", 1, 0));
            fail();
        } catch (AdminServiceException e) {
            assertTrue(e.getMessage().endsWith("is already registered to endpoint /demo/hello"));
        }
        admin.interceptorControl(HELLO_POST, ControlOperations.STORE, null);
        admin.interceptorControl(HELLO_POST, ControlOperations.STORE, null);
        assertEquals("wacInterceptorChain[/demo/hello]", bindingChain(HELLO_POST.path, "PostServiceBinding"));
        // The stored chain omits serverIpFilter and keeps msgSizeCheckerInterceptor ahead of
        // helloIpFilter, following the position given at ADD.
        assertEquals(Arrays.asList("msgSizeCheckerInterceptor", "helloIpFilter"), chain("wacInterceptorChain[/demo/hello]"));
        String text = TestServer.configurationText();
        assertEquals(text.indexOf("name=\"wacInterceptorChain[/demo/hello]\""), text.lastIndexOf("name=\"wacInterceptorChain[/demo/hello]\""));
        assertTrue(text.contains("<interceptors in=\"true\" instanceName=\"msgSizeCheckerInterceptor\" out=\"true\"/>"));

        // Removal here goes by position: the entry at position 1 is removed although its name is
        // null, which moves helloIpFilter back to index 1.
        admin.interceptorControl(HELLO_POST, ControlOperations.REMOVE, new InterceptorInfo(null, 0, 1));
        assertEquals("helloIpFilter", admin.interceptorControl(HELLO_POST, ControlOperations.GET, null)[1].name);
        admin.interceptorControl(HELLO_POST, ControlOperations.REMOVE_ALL, null);
        assertEquals(0, admin.interceptorControl(HELLO_POST, ControlOperations.GET, null).length);
        try {
            admin.interceptorControl(HELLO_POST, ControlOperations.ADD, new InterceptorInfo("nothing", 1, 0));
            fail();
        } catch (AdminServiceException expected) {
        }
    }

    @Test
    public void messageSizeLimitIsSetReadAndRemoved() throws Exception {
        // A negative limit installs nothing, so both ADD and the following GET report -1.
        assertEquals(-1, admin.messageSizeInterceptorControl(ADMIN_POST, ControlOperations.ADD, -5));
        assertEquals(-1, admin.messageSizeInterceptorControl(ADMIN_POST, ControlOperations.GET, 0));
        assertEquals(2048, admin.messageSizeInterceptorControl(ADMIN_POST, ControlOperations.ADD, 2048));
        // A second ADD keeps the existing limit of 2048 instead of raising it to 4096.
        assertEquals(2048, admin.messageSizeInterceptorControl(ADMIN_POST, ControlOperations.ADD, 4096));
        // The size interceptor is placed after the one entry already in ADMIN_POST's chain.
        assertEquals("msgSizeCheckerInterceptor", admin.interceptorControl(ADMIN_POST, ControlOperations.GET, null)[1].name);
        assertEquals(-1, admin.messageSizeInterceptorControl(ADMIN_POST, ControlOperations.REMOVE, 0));
        assertEquals(1, admin.interceptorControl(ADMIN_POST, ControlOperations.GET, null).length);
        try {
            // SET is not a message-size operation and is rejected.
            admin.messageSizeInterceptorControl(ADMIN_POST, ControlOperations.SET, 10);
            fail();
        } catch (AdminServiceException expected) {
        }
    }
}
