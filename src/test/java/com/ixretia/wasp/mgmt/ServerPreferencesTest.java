/*
 * Tests the ServerPreferences half of AdminService with every permission granted, so access checks
 * play no part. Each test fetches metadata, reads a preference element, edits it and writes it
 * back. It then checks the returned change lines, the re-read element and the stored configuration
 * text. Endpoint preferences also cover deletion with a null element and creation from a fresh
 * element.
 */
package com.ixretia.wasp.mgmt;

import static com.ixretia.wasp.mgmt.TestServer.HELLO_POST;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.AllPermission;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.idoox.util.xml.DOMWriter;

public class ServerPreferencesTest {

    private AdminService admin;

    @Before
    public void boot() throws Exception {
        admin = TestServer.boot();
        // Granting AllPermission after boot keeps permission checks from affecting the preference
        // calls.
        TestServer.grant(new AllPermission());
    }

    /**
     * Indexes metadata by name; a later entry with the same name would replace an earlier one.
     */
    private static Map byName(PrefsMetadata[] metadata) {
        Map byName = new HashMap();
        for (int i = 0; i < metadata.length; i++) {
            byName.put(metadata[i].name, metadata[i]);
        }
        return byName;
    }

    @Test
    public void serverAndTransportPreferencesAreReadAndSet() throws Exception {
        Map metadata = byName(admin.getPrefsMetadata());
        // The two HTTP transports share a type and are told apart by their typeSpecific value,
        // which is the transport's name attribute.
        assertEquals(Set.of("ServerTransportInterceptors", "TransportHTTPServer", "TransportHTTPServer2"), metadata.keySet());
        assertEquals("http", ((PrefsMetadata) metadata.get("TransportHTTPServer")).typeSpecific);
        assertEquals("admin-http", ((PrefsMetadata) metadata.get("TransportHTTPServer2")).typeSpecific);

        Element chain = admin.getPreferences((PrefsMetadata) metadata.get("ServerTransportInterceptors"));
        // The returned chain element contains no comment nodes.
        for (Node child = chain.getFirstChild(); child != null; child = child.getNextSibling()) {
            assertTrue(child.getNodeType() != Node.COMMENT_NODE);
        }

        PrefsMetadata http = (PrefsMetadata) metadata.get("TransportHTTPServer2");
        Element transport = admin.getPreferences(http);
        assertEquals("<transport name=\"admin-http\" port=\"6070\"/>", DOMWriter.serialize(transport, false));
        transport.setAttribute("port", "8070");
        // Each changed attribute is reported as "name: old -> new", so changing only the port
        // yields one line.
        assertArrayEquals(new String[] {"port: 6070 -> 8070"}, admin.setPreferences(http, transport));
        assertEquals("8070", admin.getPreferences(http).getAttribute("port"));
        assertTrue(TestServer.configurationText().contains("<transport name=\"admin-http\" port=\"8070\"/>"));

        // Metadata that carries only a matching name, with its other fields left at their
        // defaults, is not enough to find the preferences, so the lookup fails.
        PrefsMetadata unknown = new PrefsMetadata();
        unknown.name = "TransportHTTPServer";
        try {
            admin.getPreferences(unknown);
            fail();
        } catch (AdminServiceException expected) {
        }
    }

    @Test
    public void endpointProviderPreferencesAreCreatedUpdatedAndDeleted() throws Exception {
        PrefsMetadata[] metadata = admin.getEndpointPrefsMetadata();
        assertEquals(1, metadata.length);
        PrefsMetadata httpBasic = metadata[0];
        assertEquals("endpoint_sprovider_HttpBasic", httpBasic.name);

        Element preferences = admin.getEndpointPreferences(httpBasic, HELLO_POST);
        assertEquals("hello", preferences.getAttribute("realm"));
        preferences.setAttribute("realm", "demo");
        // Updating the endpoint's provider preferences reports the realm change in the same "old
        // -> new" form.
        assertArrayEquals(new String[] {"realm: hello -> demo"}, admin.setEndpointPreferences(httpBasic, preferences, HELLO_POST));
        assertEquals("demo", admin.getEndpointPreferences(httpBasic, HELLO_POST).getAttribute("realm"));

        // A null element deletes the preferences: the call returns null, the read returns null and
        // the element leaves the stored configuration.
        assertNull(admin.setEndpointPreferences(httpBasic, null, HELLO_POST));
        assertNull(admin.getEndpointPreferences(httpBasic, HELLO_POST));
        assertFalse(TestServer.configurationText().contains("<securityProviderPreferences"));

        // Any element name works for a new entry, since it is stored as
        // securityProviderPreferences with localName set to the provider.
        Element created = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("preferences");
        created.setAttribute("realm", "fresh");
        // With no earlier preferences, the old value is reported as null.
        assertArrayEquals(new String[] {"realm: null -> fresh"}, admin.setEndpointPreferences(httpBasic, created, HELLO_POST));
        assertEquals("<securityProviderPreferences localName=\"HttpBasic\" realm=\"fresh\"/>",
            DOMWriter.serialize(admin.getEndpointPreferences(httpBasic, HELLO_POST), false));
        assertTrue(TestServer.configurationText().contains("<securityProviderPreferences localName=\"HttpBasic\" realm=\"fresh\"/>"));
    }
}
