package org.ixretia.wasp.admin;

/**
 * It's a container class for IP filter data.
 * 
 *
 */
public class IpFilterInfo {

    /** Default is allowed/denied access */
    public boolean allowedByDefault = false;

    /** IP filter rules */
    public IpFilterRule[] ipFilterRules;

    /** It's a convenient constructor. */
    public IpFilterInfo() {
    }

    /**
     * Stores the given array reference itself, so later changes to that array show through
     * ipFilterRules.
     */
    public IpFilterInfo(boolean allowed, IpFilterRule [] rules) {
	allowedByDefault = allowed;
	ipFilterRules = rules;
    }

    public String toString() {
        return "[allowedByDefault: " + allowedByDefault + "; ipFilterRules: " + java.util.Arrays.toString(ipFilterRules) + "]";
    }

}
