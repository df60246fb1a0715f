package org.ixretia.security.perm;

/**
 * Stand-in for the hosting server's permission of that name (see WSActionPermission).
 */
public class WSConfigPermission extends WSActionPermission {

    public WSConfigPermission(String name, int actions) {
        super(name, actions);
    }

    public WSConfigPermission(String name, String actions) {
        super(name, actions);
    }
}
