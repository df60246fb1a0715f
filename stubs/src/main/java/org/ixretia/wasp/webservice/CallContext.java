package org.ixretia.wasp.webservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the hosting server's context of a call: its data, and the Processing of a
 * server-side call (null for a client's).
 */
public class CallContext {

    private final Map contextData = new ConcurrentHashMap();
    private final Processing processing;

    public CallContext(Processing processing) {
        this.processing = processing;
    }

    public Map getContextData() {
        return contextData;
    }

    public Processing getProcessing() {
        return processing;
    }
}
