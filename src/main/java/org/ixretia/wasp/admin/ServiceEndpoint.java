package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * The class ServiceEndpoint identifies a deployed endpoint of a service
 * instance: its path and transport method (4 is GET, any other value POST).
 *
 */
public class ServiceEndpoint implements Serializable {

    /** path of the endpoint */
    public String path;
    /** transport method, 4 for GET */
    public int transportMethod;
    /** service instance of the endpoint */
    public ServiceInstance serviceInstance;

    /** It's a convenient constructor */
    public ServiceEndpoint() {
    }

    /** It's a convenient constructor */
    public ServiceEndpoint(String path, int transportMethod, ServiceInstance serviceInstance) {
        this.path = path;
        this.transportMethod = transportMethod;
        this.serviceInstance = serviceInstance;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ServiceEndpoint))
            return false;
        ServiceEndpoint serviceEndpoint = (ServiceEndpoint) obj;
        return transportMethod == serviceEndpoint.transportMethod
            && ServiceInstance.equal(path, serviceEndpoint.path)
            && ServiceInstance.equal(serviceInstance, serviceEndpoint.serviceInstance);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return "[path: " + path + "; transportMethod: " + transportMethod + "; serviceInstance: " + serviceInstance + "]";
    }

}
