package org.idoox.wasp;

/**
 * Stand-in for the hosting server's exception: no component is registered in Context under a name.
 */
public class InstanceNotFoundException extends RuntimeException {

    public InstanceNotFoundException(String name) {
        super("No instance registered as " + name);
    }
}
