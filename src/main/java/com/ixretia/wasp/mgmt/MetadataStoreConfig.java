package com.ixretia.wasp.mgmt;

/**
 * The admin service's "ServiceInstance" configuration as the metadata of the server preferences:
 * the preferences themselves, and the metatransports that give each matching transport its
 * preferences.
 */
public interface MetadataStoreConfig {

    public MetadataConfig[] getMetadata();

    public MetatransportConfig[] getMetatransport();

    public interface MetadataConfig {

        public String getName();

        public String getConfType();

        public String getConfTypeSpec();

        public String getConfIface();
    }

    /**
     * Matches transports by implementation class or by name, where a leading "*" matches any prefix.
     */
    public interface MetatransportConfig {

        public String getName();

        public String getMatchName();

        public String getImplClass();

        public SubTypeConfig[] getSubtype();

        /**
         * A confTypeSpec of "@matchName" stands for the matched transport's name.
         */
        public interface SubTypeConfig {

            public String getType();

            public String getIface();

            public String getConfType();

            public String getConfTypeSpec();
        }
    }
}
