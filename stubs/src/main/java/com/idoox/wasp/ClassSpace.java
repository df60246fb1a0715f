package com.idoox.wasp;

/**
 * Stand-in for the hosting server's class space: a named space of classes. Every space of the
 * stand-in loads through the application's class loader.
 */
public class ClassSpace {

    private final String name;

    ClassSpace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ClassLoader getClassLoader() {
        return ClassSpace.class.getClassLoader();
    }
}
