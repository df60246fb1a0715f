package org.ixretia.wasp.webservice;

/**
 * Stand-in for the hosting server's client of a service, with its own call context.
 */
public class ServiceClient {

    private final CallContext callContext = new CallContext(null);

    public CallContext getCallContext() {
        return callContext;
    }
}
