package com.ixretia.wasp.admin.interceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.idoox.wasp.interceptor.Interceptor;

/**
 * Checks the size of messages against a limit of the endpoint's path. One instance serves every
 * endpoint, so the limits are kept per path.
 */
public class MsgSizeCheckerInterceptor implements Interceptor {

    /** path to Integer limit */
    private static final Map limits = new ConcurrentHashMap();

    public MsgSizeCheckerInterceptor() {
    }

    public static void setLimit(String path, int limit) {
        limits.put(path, Integer.valueOf(limit));
    }

    /**
     * The path's limit; -1 where it has none.
     */
    public static int getLimit(String path) {
        Integer limit = (Integer) limits.get(path);
        return (limit == null) ? -1 : limit.intValue();
    }

    public static void removeLimit(String path) {
        limits.remove(path);
    }
}
