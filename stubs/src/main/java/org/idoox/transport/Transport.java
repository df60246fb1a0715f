package org.idoox.transport;

/**
 * Stand-in for a transport of the hosting server; the stand-in carries no messages.
 */
public class Transport {
}
