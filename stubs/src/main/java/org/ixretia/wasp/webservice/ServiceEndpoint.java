package org.ixretia.wasp.webservice;

import org.idoox.config.Configurable;

import com.ixretia.wasp.webservice.InterceptorsImpl;

/**
 * Stand-in for the hosting server's runtime endpoint: its path, interceptor chain and
 * configuration.
 */
public class ServiceEndpoint {

    private final String path;
    private final Configurable configurable;
    private final InterceptorsImpl interceptors = new InterceptorsImpl();

    public ServiceEndpoint(String path, Configurable configurable) {
        this.path = path;
        this.configurable = configurable;
    }

    public String getPath() {
        return path;
    }

    public Interceptors getInterceptors() {
        return interceptors;
    }

    public Configurable getConfigurable() {
        return configurable;
    }
}
