package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * The class ServiceEndpointInfo represents additional information about
 * deployed service endpoint. It wraps ServiceEndpoint and adds debug flag.
 *
 *
 */
public class ServiceEndpointInfo implements Serializable {

    /** service endpoint */
    public ServiceEndpoint serviceEndpoint; 
    /** debug mode */
    public boolean debug;
 
    /** It's a convenient constructor */
    public ServiceEndpointInfo() {
    }
 
    /** It's a convenient constructor */
    public ServiceEndpointInfo(ServiceEndpoint serviceEndpoint_, boolean debug_) {
        this.serviceEndpoint = serviceEndpoint_;
        this.debug = debug_;
    }

    public String toString() {
	return "[debug: " + this.debug + "; serviceEndpoint: " + ((this.serviceEndpoint == null) ? "null" : this.serviceEndpoint.toString())  + "]";
    }

    /**
     * Equality depends only on serviceEndpoint and ignores the debug flag. Two infos that differ
     * only in debug are equal.
     */
    public boolean equals(Object obj) {
        if (obj == null)
	    return false;

        if (this == obj)
	    return true;

        if (!(obj instanceof ServiceEndpointInfo))
	    return false;

        // Past the instanceof check, so the cast cannot fail.
        ServiceEndpointInfo serviceEndpointInfo = (ServiceEndpointInfo)obj;

        // check if both reference the same object or if both reference null
        if (serviceEndpointInfo.serviceEndpoint == this.serviceEndpoint)
	    return true;

        // only one of them references null
        if (serviceEndpointInfo.serviceEndpoint == null)
	    return false;

        // The other endpoint is non-null here, but this one may be null. By the equals contract, a
        // null argument yields false.
        return serviceEndpointInfo.serviceEndpoint.equals(this.serviceEndpoint);
    }

    /** Hashes the endpoint alone, as equals compares it alone. */
    public int hashCode() {
        return (this.serviceEndpoint == null) ? 0 : this.serviceEndpoint.hashCode();
    }

}
