package com.idoox.wasp;

/**
 * Stand-in for the hosting server's look-up of class spaces by name.
 */
public class ClassSpaceHelper {

    public static ClassSpace getClassSpace(String name) {
        return new ClassSpace(name);
    }
}
