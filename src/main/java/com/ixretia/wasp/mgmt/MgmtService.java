/*
 * Gives management services the interceptor and package repositories, both looked up from Context
 * in the constructor. It also offers helpers that map an admin-side ServiceEndpoint, by its path,
 * to the runtime endpoint, to its interceptor chain and to its GET or POST binding. Subclasses
 * such as AdminServiceImpl use packageRepository, so a constructor must have run first.
 */
package com.ixretia.wasp.mgmt;

import com.idoox.wasp.server.config.ServiceBindingConfig;
import com.ixretia.wasp.dd.DescriptorConverter;

import org.idoox.config.Configurable;
import org.idoox.config.Configurator;
import org.idoox.wasp.Context;
import org.idoox.wasp.interceptor.Interceptor;
import org.idoox.wasp.interceptor.InterceptorRepository;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.webservice.Interceptors;
import org.ixretia.wasp.webservice.ServiceEndpointRepository;

/**
 * Base of the management services: access to the server's repositories and to the runtime and
 * configuration of the deployed endpoints.
 */
public class MgmtService {

    protected InterceptorRepository interceptorRepository;

    /**
     * Static, so each construction of any subclass overwrites it with the current Context lookup,
     * and every management service sees the same value.
     */
    protected static PackageRepository packageRepository;

    protected MgmtService() {
        interceptorRepository = (InterceptorRepository) Context.getInstance(InterceptorRepository.class);
        packageRepository = (PackageRepository) Context.getInstance(PackageRepository.class);
    }

    /**
     * The runtime endpoint of the endpoint's path; null for a null endpoint or an unknown path.
     */
    protected org.ixretia.wasp.webservice.ServiceEndpoint getRTServiceEndpoint(ServiceEndpoint serviceEndpoint) {
        if (serviceEndpoint == null) {
            return null;
        }
        ServiceEndpointRepository repository = (ServiceEndpointRepository) Context.getInstance(ServiceEndpointRepository.class);
        return repository.getServiceEndpoint(serviceEndpoint.path);
    }

    protected boolean detectInterceptor(org.ixretia.wasp.webservice.ServiceEndpoint endpoint, String interceptorName) {
        // Resolves the name through the interceptor repository, then compares by identity in the
        // overload below.
        return detectInterceptor(endpoint, interceptorRepository.getInterceptor(interceptorName));
    }

    /**
     * Whether the interceptor stands in the endpoint's chain.
     */
    protected boolean detectInterceptor(org.ixretia.wasp.webservice.ServiceEndpoint endpoint, Interceptor interceptor) {
        Interceptors interceptors = endpoint.getInterceptors();
        for (int i = 0; i < interceptors.size(); i++) {
            // Compares with ==, so only the registered interceptor object itself counts, not an
            // equal one.
            if (interceptors.get(i) == interceptor) {
                return true;
            }
        }
        return false;
    }

    /**
     * The endpoint's GET binding; null where it has none.
     */
    protected ServiceBindingConfig getGetServiceEndpointConfig(ServiceEndpoint serviceEndpoint) {
        return getServiceEndpointConfig("GetServiceBinding", serviceEndpoint);
    }

    /**
     * The endpoint's POST binding; null where it has none.
     */
    protected ServiceBindingConfig getPostServiceEndpointConfig(ServiceEndpoint serviceEndpoint) {
        return getServiceEndpointConfig("PostServiceBinding", serviceEndpoint);
    }

    private ServiceBindingConfig getServiceEndpointConfig(String type, ServiceEndpoint serviceEndpoint) {
        // Looks up by type and endpoint path, so the GET and POST bindings of one path are
        // separate entries. narrow gives the found configurable's ServiceBindingConfig view.
        Configurable configurable = Configurator.getConfigurable(type, serviceEndpoint.path);
        return configurable == null ? null : (ServiceBindingConfig) configurable.narrow(ServiceBindingConfig.class);
    }

    /**
     * The name of the instance's configuration, e.g.
     * "[system][http://ixretia.com/wasp/app/mgmt_services][AdminServiceInstance]".
     */
    protected String getServiceInstanceName(ServiceInstance serviceInstance) {
        // Passes context, target namespace and name to encodeName in that order.
        return DescriptorConverter.encodeName(serviceInstance.context, serviceInstance.targetNamespace, serviceInstance.name);
    }

    protected boolean detectServiceWithinPackage(PackageInfo packageInfo, ServiceInstance serviceInstance) {
        // A package without instances yields false; the comparison uses ServiceInstance.equals.
        for (int i = 0; i < packageInfo.serviceInstances.length; i++) {
            if (packageInfo.serviceInstances[i].equals(serviceInstance)) {
                return true;
            }
        }
        return false;
    }
}
