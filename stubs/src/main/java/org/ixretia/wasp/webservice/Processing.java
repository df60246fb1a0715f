package org.ixretia.wasp.webservice;

/**
 * Stand-in for the hosting server's processing of one server-side call.
 */
public interface Processing {
}
