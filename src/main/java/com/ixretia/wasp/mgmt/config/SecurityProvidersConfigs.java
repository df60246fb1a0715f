package com.ixretia.wasp.mgmt.config;

/**
 * The configuration of an endpoint as the preferences of its security providers, each under the
 * provider's local name.
 */
public interface SecurityProvidersConfigs {

    public ProviderConfigBase[] getSecurityProviderPreferences();

    public void setSecurityProviderPreferences(ProviderConfigBase[] providerConfigs);

    public ProviderConfigBase newSecurityProviderPreferences();

    public interface ProviderConfigBase {

        public String getLocalName();

        public void setLocalName(String localName);
    }
}
