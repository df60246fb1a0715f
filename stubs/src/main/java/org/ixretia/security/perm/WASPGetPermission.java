package org.ixretia.security.perm;

import java.security.BasicPermission;

/**
 * Stand-in for the hosting server's permission to get a package by its name ("*" for every name).
 */
public class WASPGetPermission extends BasicPermission {

    public WASPGetPermission(String name) {
        super(name);
    }
}
