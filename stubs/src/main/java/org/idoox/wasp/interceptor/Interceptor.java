package org.idoox.wasp.interceptor;

/**
 * Stand-in for the hosting server's interceptor of messages; the stand-in carries no messages, so
 * an interceptor is known by its class alone.
 */
public interface Interceptor {
}
