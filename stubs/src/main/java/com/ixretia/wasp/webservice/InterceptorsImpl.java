package com.ixretia.wasp.webservice;

import java.util.ArrayList;
import java.util.List;

import org.idoox.wasp.Context;
import org.idoox.wasp.interceptor.Interceptor;
import org.idoox.wasp.interceptor.InterceptorRepository;
import org.ixretia.wasp.webservice.Interceptors;

/**
 * Stand-in for the hosting server's interceptor chain: entries of interceptors from the
 * InterceptorRepository, each kept with its name and direction.
 */
public class InterceptorsImpl implements Interceptors {

    private final List names = new ArrayList();
    private final List interceptors = new ArrayList();
    private final List directions = new ArrayList();

    public synchronized void addInterceptor(String name, int direction) {
        addInterceptor(name, direction, size());
    }

    public synchronized void addInterceptor(String name, int direction, int position) {
        InterceptorRepository repository = (InterceptorRepository) Context.getInstance(InterceptorRepository.class);
        Interceptor interceptor = repository.getInterceptor(name);
        if (interceptor == null) {
            throw new IllegalArgumentException("Unknown interceptor " + name);
        }
        interceptors.add(position, interceptor);
        names.add(position, name);
        directions.add(position, Integer.valueOf(direction));
    }

    public synchronized String getName(int index) {
        return (String) names.get(index);
    }

    public synchronized int size() {
        return interceptors.size();
    }

    public synchronized Interceptor get(int index) {
        return (Interceptor) interceptors.get(index);
    }

    public synchronized int getDirection(int index) {
        return ((Integer) directions.get(index)).intValue();
    }

    public synchronized void remove(int index) {
        interceptors.remove(index);
        names.remove(index);
        directions.remove(index);
    }

    public synchronized void remove(Interceptor interceptor) {
        int index = interceptors.indexOf(interceptor);
        if (index >= 0) {
            remove(index);
        }
    }
}
