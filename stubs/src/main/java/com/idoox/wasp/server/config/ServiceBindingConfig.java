package com.idoox.wasp.server.config;

/**
 * Stand-in for the hosting server's configuration of a service endpoint's binding to a transport
 * method: its interceptor chain, security settings and flags.
 */
public interface ServiceBindingConfig {

    /**
     * The name of the interceptor chain of this binding; empty or absent for none.
     */
    public String getTransportInterceptors();

    public void setTransportInterceptors(String chainName);

    public IdentityAssociation[] getIdentityAssociations();

    public void setIdentityAssociations(IdentityAssociation[] identityAssociations);

    public IdentityAssociation newIdentityAssociation();

    public boolean isAuthorizationRequired();

    public void setAuthorizationRequired(boolean authorizationRequired);

    public String getInitiatingSecurityProvider();

    public void setInitiatingSecurityProvider(String providerName);

    public String[] getAcceptingSecurityProviders();

    public void setAcceptingSecurityProviders(String[] providerNames);

    public boolean isDebug();

    public void setDebug(boolean debug);

    public boolean isPolymorphism();

    public void setPolymorphism(boolean polymorphism);

    public interface IdentityAssociation {

        public String getProviderName();

        public void setProviderName(String name);

        public String getIdentityName();

        public void setIdentityName(String name);

        public byte[] getPassword();

        public void setPassword(byte[] password);
    }
}
