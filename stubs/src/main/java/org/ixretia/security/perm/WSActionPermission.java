package org.ixretia.security.perm;

import java.security.BasicPermission;
import java.security.Permission;
import java.security.PermissionCollection;

/**
 * Stand-in for the hosting server's permissions that carry action bits. A permission implies
 * another of its class whose name it matches ("*" for every name) and whose action bits it holds.
 * The actions of a policy file are the bits as a number, e.g. "3".
 */
public abstract class WSActionPermission extends BasicPermission {

    private final int actions;

    protected WSActionPermission(String name, int actions) {
        super(name);
        this.actions = actions;
    }

    protected WSActionPermission(String name, String actions) {
        this(name, Integer.decode(actions.trim()).intValue());
    }

    public boolean implies(Permission permission) {
        return super.implies(permission)
                && (actions & ((WSActionPermission) permission).actions) == ((WSActionPermission) permission).actions;
    }

    public String getActions() {
        return String.valueOf(actions);
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && actions == ((WSActionPermission) obj).actions;
    }

    public int hashCode() {
        return super.hashCode() * 31 + actions;
    }

    /**
     * The default collection of BasicPermission ignores actions; null makes each grant be asked.
     */
    public PermissionCollection newPermissionCollection() {
        return null;
    }
}
