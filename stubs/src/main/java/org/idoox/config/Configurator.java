package org.idoox.config;

import java.lang.reflect.Proxy;

import org.idoox.wasp.Context;

import com.idoox.config.xml.XMLConfigurator;

/**
 * Stand-in for the hosting server's configuration access, over the XMLConfigurator that the server
 * registered in Context as "org.idoox.config.IConfigurator".
 */
public class Configurator {

    private static XMLConfigurator configurator() {
        return (XMLConfigurator) Context.getInstance("org.idoox.config.IConfigurator");
    }

    public static Configurable getConfigurable(String type, String name) {
        return configurator().getConfigurable(type, name);
    }

    /**
     * The Configurable behind a bean that narrow made.
     */
    public static Configurable getConfigurable(Object bean) {
        return (Configurable) Proxy.getInvocationHandler(bean);
    }

    public static void flush() {
        configurator().flush();
    }
}
