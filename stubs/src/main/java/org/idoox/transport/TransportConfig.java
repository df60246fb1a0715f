package org.idoox.transport;

/**
 * Stand-in for the hosting server's configuration of a transport, as its preferences show it.
 */
public interface TransportConfig {

    public int getPort();

    public void setPort(int port);
}
