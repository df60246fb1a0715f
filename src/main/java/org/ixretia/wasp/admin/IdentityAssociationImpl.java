/*
 * Carries an identity association's provider name, identity name and password between a
 * configuration object and admin code. The constructors read the values from a configuration
 * association, and the copy methods write them back into one. The password moves only when the
 * boolean flag is true, so callers can leave it out.
 */
package org.ixretia.wasp.admin;

import com.idoox.wasp.server.config.ServiceBindingConfig;

/**
 * IdentityAssociationImpl is used to encapsulate all
 *	IdentityAssociation information.
 *	The identity provider name, identity name and password
 *	are this one class's attributes.
 *
 */
public class IdentityAssociationImpl implements ServiceBindingConfig.IdentityAssociation {
    
    private String providerName;
    private String identityName;
    private byte[] password;

    public IdentityAssociationImpl() {
    }

    public IdentityAssociationImpl(ServiceBindingConfig.IdentityAssociation confIface) {
        this.providerName = confIface.getProviderName();
        this.identityName = confIface.getIdentityName();
        // The one-argument constructor never takes the password and leaves it null.
        this.password = null;
    }

    public IdentityAssociationImpl(ServiceBindingConfig.IdentityAssociation confIface, boolean copyPass) {
        this.providerName = confIface.getProviderName();
        this.identityName = confIface.getIdentityName();
        if (copyPass)
            this.password = confIface.getPassword();
        else
            this.password = null;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public void setProviderName(String name) {
        this.providerName = name;
    }

    public String getIdentityName() {
        return this.identityName;
    }

    public void setIdentityName(String name) {
        this.identityName = name;
    }

    public byte[] getPassword() {
        return this.password;
    }

    /**
     * Keeps the given array itself, not a copy, so later changes to that array show here.
     */
    public void setPassword(byte[] pass) {
        this.password = pass;
    }

    /**
     * Sets only the two names and never calls setPassword, so the target keeps whatever password
     * it had.
     */
    public void copy(ServiceBindingConfig.IdentityAssociation confIface) {
        confIface.setIdentityName(this.identityName);
        confIface.setProviderName(this.providerName);
    }

    public void copy(ServiceBindingConfig.IdentityAssociation confIface, boolean copyPass) {
        confIface.setIdentityName(this.identityName);
        confIface.setProviderName(this.providerName);

        // With copyPass false, the target's password is cleared to null rather than left as it
        // was.
        if (copyPass)
            confIface.setPassword(this.password);
        else
            confIface.setPassword(null);
    }
}
