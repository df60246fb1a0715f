package org.idoox.wasp.security;

/**
 * Stand-in for the properties of the hosting server's HTTP Basic security provider.
 */
public interface HttpBasicProperties {

    public String getRealm();

    public void setRealm(String realm);
}
