package org.ixretia.wasp.webservice;

import org.idoox.config.Configurable;

/**
 * Stand-in for the hosting server's configuration of the interceptors of an endpoint's chain.
 */
public interface IPersistentConfiguration {

    /**
     * A configuration named as the chain's entry at that index; null for an entry with no name.
     */
    public Configurable getInterceptorConfiguration(int index, ServiceEndpoint endpoint);
}
