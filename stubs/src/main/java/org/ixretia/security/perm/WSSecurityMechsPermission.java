package org.ixretia.security.perm;

/**
 * Stand-in for the hosting server's permission of that name (see WSActionPermission).
 */
public class WSSecurityMechsPermission extends WSActionPermission {

    public WSSecurityMechsPermission(String name, int actions) {
        super(name, actions);
    }

    public WSSecurityMechsPermission(String name, String actions) {
        super(name, actions);
    }
}
