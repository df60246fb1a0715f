package org.idoox.wasp;

import java.security.AccessController;
import java.security.Permission;

import org.idoox.config.Configurator;

import com.idoox.config.xml.XMLConfigurable;

/**
 * Stand-in for the hosting server's security: permissions are checked against the standard Java
 * policy, and security providers are named in the configuration as
 * &lt;securityProvider name="..." propertiesIface="..."/&gt;.
 */
public class WaspSecurity {

    public static void checkPermission(Permission permission) {
        AccessController.checkPermission(permission);
    }

    public static Class getProviderPropertiesIface(String providerName) throws ClassNotFoundException {
        XMLConfigurable provider = (XMLConfigurable) Configurator.getConfigurable("securityProvider", providerName);
        return Class.forName(provider.getConfigElement().getAttribute("propertiesIface"));
    }
}
