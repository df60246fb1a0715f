/*
 * Unit tests for admin data classes, each built directly with no server. They check equality and
 * hash codes of instances, endpoints, endpoint infos, IP filter rules and preference metadata.
 * They also check the text of instance infos and version data, the arithmetic and reset values of
 * the performance and throughput logs, and how identity associations copy their password.
 */
package org.ixretia.wasp.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.junit.Test;

public class AdminDataTest {

    private static final ServiceInstance HELLO = new ServiceInstance("app", "urn:demo:hello", "HelloService");

    @Test
    public void instancesAndEndpointsAreEqualByTheirFields() {
        ServiceEndpoint endpoint = new ServiceEndpoint("/demo/hello", 8, HELLO);
        // A separately built instance with the same fields, so the equality checked is by value,
        // not by identity.
        ServiceEndpoint same = new ServiceEndpoint("/demo/hello", 8, new ServiceInstance("app", "urn:demo:hello", "HelloService"));
        assertEquals(endpoint, same);
        assertEquals(endpoint.hashCode(), same.hashCode());
        // Only the number argument differs (8 against 4), and that alone must break equality.
        assertNotEquals(endpoint, new ServiceEndpoint("/demo/hello", 4, HELLO));
        assertNotEquals(HELLO, new ServiceInstance("app", null, "HelloService"));
        // The boolean is expected to play no part in an endpoint info's equality or hash: infos of
        // equal endpoints match whatever it holds, and so do two infos with null endpoints.
        assertEquals(new ServiceEndpointInfo(endpoint, true), new ServiceEndpointInfo(same, false));
        assertEquals(new ServiceEndpointInfo(endpoint, true).hashCode(), new ServiceEndpointInfo(same, false).hashCode());
        assertNotEquals(new ServiceEndpointInfo(null, true), new ServiceEndpointInfo(same, true));
        assertEquals(new ServiceEndpointInfo(null, true), new ServiceEndpointInfo(null, false));
        // The default text has two spaces before null, while a set instance appears in brackets
        // after one space.
        assertEquals("[state: 0; requests: 0; serviceInstance:  null]", new ServiceInstanceInfo().toString());
        assertEquals("[state: 10; requests: 2; serviceInstance: [context: app; targetNamespace: urn:demo:hello; name: HelloService]]",
            new ServiceInstanceInfo(HELLO, 10, 2).toString());
    }

    @Test
    public void ipFilterRulesCompareAddressesWithoutCase() {
        // Upper- and lower-case forms of the same address and mask are expected to be equal, while
        // a different final flag still breaks equality.
        IpFilterRule rule = new IpFilterRule("FE80::1", "FFFF::", true);
        assertEquals(rule, new IpFilterRule("fe80::1", "ffff::", true));
        assertNotEquals(rule, new IpFilterRule("FE80::1", "FFFF::", false));
        // Pins the default rule's hash to that of the string anyanyfalse, so changing the defaults
        // or the way the hash joins the fields fails here; a rule with address any and a null mask
        // is expected to differ from the default.
        assertEquals(new IpFilterRule().hashCode(), ("anyany" + "false").hashCode());
        assertNotEquals(new IpFilterRule(), new IpFilterRule("any", null, false));
    }

    @Test
    public void prefsMetadataIsEqualByItsFourFields() {
        PrefsMetadata metadata = new PrefsMetadata();
        // A fresh metadata is expected to hash to 0. Setting name on only one of two fresh objects
        // breaks equality, and setting it on the other restores both equality and an equal hash.
        assertEquals(0, metadata.hashCode());
        PrefsMetadata other = new PrefsMetadata();
        other.name = "TransportHTTPServer";
        assertNotEquals(metadata, other);
        metadata.name = "TransportHTTPServer";
        assertEquals(metadata, other);
        assertEquals(metadata.hashCode(), other.hashCode());
    }

    @Test
    public void logsAverageByTruncationAndResetToTheirSentinels() {
        ServiceEndpointPerformanceLog log = new ServiceEndpointPerformanceLog();
        // The three timings 3, 3 and 4 sum to 10, and 10 / 3 is 3.33; the expected average of 3
        // shows truncation, not rounding.
        log.update(3);
        log.update(3);
        log.update(4);
        assertEquals(3, log.average);
        assertEquals(3, log.fastest);
        assertEquals(4, log.slowest);
        // reset puts fastest back to Long.MAX_VALUE, so any later timing is smaller, and the last
        // request timestamp back to 0.
        log.reset();
        assertEquals(Long.MAX_VALUE, log.fastest);
        assertEquals(0, log.lastRequestTimestamp);

        ServiceBindingPerformanceLog binding = new ServiceBindingPerformanceLog();
        binding.update(5);
        // Unlike the endpoint log, the binding log is expected to clear hits on reset but keep a
        // non-zero last request timestamp.
        binding.reset();
        assertEquals(0, binding.hits);
        assertNotEquals(0, binding.lastRequestTimestamp);

        ServiceEndpointThroughputLog throughput = new ServiceEndpointThroughputLog();
        // Moved off its sentinel first, so reset must actively put -1 back.
        throughput.longestInBytes = 10;
        throughput.reset();
        assertEquals(-1, throughput.longestInBytes);
        assertEquals(Long.MAX_VALUE, throughput.shortestOutBytes);
    }

    @Test
    public void versionIsBuiltFromItsFields() {
        // The expected strings use every argument but the first: getVersion takes the second,
        // fourth, sixth, seventh and eighth, and the description takes the second, third, fifth
        // and fourth, with no trailing newline.
        Version version = new Version("Server", "X", "7", "1.0", "2.0", "1.4", "Linux", "2.4");
        assertEquals("X/1.0 (Java/1.4; Linux/2.4)", version.getVersion());
        assertEquals("X (build 7)\n     interface version 2.0\n     implementation version 1.0", version.getDescription());
    }

    @Test
    public void identityAssociationsCopyThePasswordOnlyWhenAsked() {
        IdentityAssociationImpl source = new IdentityAssociationImpl();
        source.setProviderName("HttpBasic");
        source.setIdentityName("root");
        source.setPassword(new byte[] {1});
        // With true the password is copied, while the one-argument constructor leaves it null.
        // copy with false clears the target's password. copy with no flag keeps the target's own 2
        // rather than taking the source's 1.
        IdentityAssociationImpl target = new IdentityAssociationImpl(source, true);
        assertEquals(1, target.getPassword()[0]);
        assertNull(new IdentityAssociationImpl(source).getPassword());
        source.copy(target, false);
        assertNull(target.getPassword());
        target.setPassword(new byte[] {2});
        source.copy(target);
        assertEquals(2, target.getPassword()[0]);
    }
}
