package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * The class InterceptorInfo represents additional information about
 * deployed interceptor.
 *
 */
public class InterceptorInfo implements Serializable {

    /** name of interceptor class */
    public String name;
    /** direction of interception */
    public int direction;
    /** position in execution chain */
    public int position;

    /** It's a convenient constructor */
    public InterceptorInfo() {
    }

    /** It's a convenient constructor */
    public InterceptorInfo(String name, int direction, int position) {
	this.name = name;
	this.direction = direction;
	this.position = position;
    }

    /**
     * Used for log output, e.g. "[name: X; direction: 1; position: 0]". Direction and position
     * print as raw ints.
     */
    public String toString() {
        return "[name: " + name + "; direction: " + direction + "; position: " + position + "]";
    }

}
