package com.idoox.wasp.config;

/**
 * Stand-in for the hosting server's configuration of an interceptor chain: its interceptors by
 * instance name, each inbound, outbound or both.
 */
public interface InterceptorChainConfig {

    public String getName();

    public void setName(String name);

    public String getClassName();

    public void setClassName(String className);

    public InterceptorConfig[] getInterceptors();

    public void setInterceptors(InterceptorConfig[] interceptors);

    public InterceptorConfig newInterceptor();

    public interface InterceptorConfig {

        public String getInstanceName();

        public void setInstanceName(String instanceName);

        public boolean isIn();

        public void setIn(boolean in);

        public boolean isOut();

        public void setOut(boolean out);
    }
}
