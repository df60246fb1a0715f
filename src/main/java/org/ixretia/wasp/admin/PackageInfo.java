package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * The class PackageInfo holds a deployed package with the name of its class
 * space and its service instances and endpoints.
 *
 */
public class PackageInfo implements Serializable {

    /** the package */
    public Package pckg;
    /** name of the class space of the package */
    public String classLoader;
    /** service instances of the package */
    public ServiceInstance[] serviceInstances;
    /** service endpoints of the package */
    public ServiceEndpoint[] serviceEndpoints;

    /** It's a convenient constructor */
    public PackageInfo() {
    }

    /** It's a convenient constructor */
    public PackageInfo(Package pckg, String classLoader, ServiceInstance[] serviceInstances, ServiceEndpoint[] serviceEndpoints) {
        this.pckg = pckg;
        this.classLoader = classLoader;
        this.serviceInstances = serviceInstances;
        this.serviceEndpoints = serviceEndpoints;
    }

}
