package org.ixretia.security.perm;

/**
 * Stand-in for the hosting server's permission of that name (see WSActionPermission).
 */
public class WSMonitoringPermission extends WSActionPermission {

    public WSMonitoringPermission(String name, int actions) {
        super(name, actions);
    }

    public WSMonitoringPermission(String name, String actions) {
        super(name, actions);
    }
}
