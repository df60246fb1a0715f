package org.ixretia.wasp.webservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the hosting server's runtime endpoints, by path.
 */
public class ServiceEndpointRepository {

    private final Map endpoints = new ConcurrentHashMap();

    public void addServiceEndpoint(ServiceEndpoint endpoint) {
        endpoints.put(endpoint.getPath(), endpoint);
    }

    public ServiceEndpoint getServiceEndpoint(String path) {
        return (ServiceEndpoint) endpoints.get(path);
    }
}
