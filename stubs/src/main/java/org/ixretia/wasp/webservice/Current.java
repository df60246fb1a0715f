package org.ixretia.wasp.webservice;

/**
 * Stand-in for the hosting server's access to the call that the current thread serves; the host
 * sets it around a call.
 */
public class Current {

    private static final ThreadLocal callContext = new ThreadLocal();

    public static CallContext getCallContext() {
        return (CallContext) callContext.get();
    }

    public static void setCallContext(CallContext context) {
        callContext.set(context);
    }
}
