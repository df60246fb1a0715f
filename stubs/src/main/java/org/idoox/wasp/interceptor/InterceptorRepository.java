package org.idoox.wasp.interceptor;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the hosting server's interceptors, by name.
 */
public class InterceptorRepository {

    private final Map interceptors = new ConcurrentHashMap();

    public Interceptor getInterceptor(String name) {
        return (Interceptor) interceptors.get(name);
    }

    public void addInterceptor(String name, Interceptor interceptor) {
        interceptors.put(name, interceptor);
    }

    public void removeInterceptor(String name) {
        interceptors.remove(name);
    }

    public Set getInterceptorNames() {
        return interceptors.keySet();
    }
}
