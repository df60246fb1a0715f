package org.idoox.transport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the hosting server's transports, by name.
 */
public class TransportRepository {

    private final Map transports = new LinkedHashMap();

    public void addTransport(String name, Transport transport) {
        transports.put(name, transport);
    }

    public Set getTransportNames() {
        return transports.keySet();
    }

    public Transport getTransportForName(String name) {
        return (Transport) transports.get(name);
    }
}
