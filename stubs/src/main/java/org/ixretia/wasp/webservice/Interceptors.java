package org.ixretia.wasp.webservice;

import org.idoox.wasp.interceptor.Interceptor;

/**
 * Stand-in for the hosting server's interceptor chain of an endpoint. A direction has bit 1 for
 * inbound and bit 2 for outbound messages.
 */
public interface Interceptors {

    public int size();

    public Interceptor get(int index);

    public int getDirection(int index);

    public void remove(int index);

    public void remove(Interceptor interceptor);
}
