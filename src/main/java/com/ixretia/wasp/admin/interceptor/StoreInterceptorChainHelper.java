package com.ixretia.wasp.admin.interceptor;

import com.idoox.wasp.ClassSpace;
import com.idoox.wasp.config.InterceptorChainConfig;

/**
 * The configuration of a package ("config") as the interceptor chains stored in it.
 */
public interface StoreInterceptorChainHelper {

    public ClassSpace getClassSpace();

    public InterceptorChainConfig[] getInterceptorChain();

    public void setInterceptorChain(InterceptorChainConfig[] interceptorChains);

    public InterceptorChainConfig newInterceptorChain();
}
