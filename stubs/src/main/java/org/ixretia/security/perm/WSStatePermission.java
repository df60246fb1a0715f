package org.ixretia.security.perm;

/**
 * Stand-in for the hosting server's permission of that name (see WSActionPermission).
 */
public class WSStatePermission extends WSActionPermission {

    public WSStatePermission(String name, int actions) {
        super(name, actions);
    }

    public WSStatePermission(String name, String actions) {
        super(name, actions);
    }
}
