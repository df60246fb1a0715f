package org.idoox.wasp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the hosting server's component registry: the server registers its components by
 * name, and the code looks them up.
 */
public class Context {

    private static final Map instances = new ConcurrentHashMap();

    public static void register(String name, Object instance) {
        instances.put(name, instance);
    }

    public static Object getInstance(String name) {
        Object instance = instances.get(name);
        if (instance == null) {
            throw new InstanceNotFoundException(name);
        }
        return instance;
    }

    public static Object getInstance(Class clazz) {
        return getInstance(clazz.getName());
    }
}
