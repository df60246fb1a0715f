package org.ixretia.security.perm;

/**
 * Stand-in for the hosting server's permission of that name (see WSActionPermission).
 */
public class WSBManagePermission extends WSActionPermission {

    public WSBManagePermission(String name, int actions) {
        super(name, actions);
    }

    public WSBManagePermission(String name, String actions) {
        super(name, actions);
    }
}
