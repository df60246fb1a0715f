package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * The class ServiceInstance identifies a deployed service instance by the
 * context and target namespace of its package and its own name.
 *
 */
public class ServiceInstance implements Serializable {

    /** context of the package */
    public String context;
    /** target namespace of the package */
    public String targetNamespace;
    /** name of the service instance */
    public String name;

    /** It's a convenient constructor */
    public ServiceInstance() {
    }

    /** It's a convenient constructor */
    public ServiceInstance(String context, String targetNamespace, String name) {
        this.context = context;
        this.targetNamespace = targetNamespace;
        this.name = name;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ServiceInstance))
            return false;
        ServiceInstance serviceInstance = (ServiceInstance) obj;
        return equal(context, serviceInstance.context)
            && equal(targetNamespace, serviceInstance.targetNamespace)
            && equal(name, serviceInstance.name);
    }

    /** Both null or equal. */
    static boolean equal(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return "[context: " + context + "; targetNamespace: " + targetNamespace + "; name: " + name + "]";
    }

}
