package org.idoox.config;

/**
 * Stand-in for the hosting server's named piece of configuration.
 */
public interface Configurable {

    public String getName();

    /**
     * The configuration as a bean of the given configuration interface.
     */
    public Object narrow(Class iface);
}
