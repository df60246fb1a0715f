package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * It's a utility class for holding service instance and service instance
 * state together.
 *
 */
public class ServiceInstanceInfo implements Serializable {

    /** service instance */
    public ServiceInstance serviceInstance;
    /** state of service instance */
    public int state;
    /** number of requests */
    public int requests;
   
    /** It's a convenient constructor */
    public ServiceInstanceInfo() {
    }
    
    /** It's a convenient constructor */
    public ServiceInstanceInfo(ServiceInstance serviceInstance, int state, int requests) {
        // Fields are public, so any holder can change them after construction.
        this.serviceInstance = serviceInstance;
        this.state = state;
        this.requests = requests;
    }

    public String toString() {
	// A null instance prints as " null" with a leading space, e.g. "[state: 0; requests: 0;
	// serviceInstance:  null]".
	return "[state: "  + this.state + "; requests: "+ this.requests + "; serviceInstance: " + ((this.serviceInstance == null) ? " null" : this.serviceInstance.toString())  + "]";
    }

}
