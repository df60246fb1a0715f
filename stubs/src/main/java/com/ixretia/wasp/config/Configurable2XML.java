package com.ixretia.wasp.config;

import java.lang.reflect.Method;

import org.idoox.config.Configurable;
import org.w3c.dom.Element;

import com.idoox.config.xml.XMLConfigurator;

/**
 * Stand-in for the hosting server's conversion of a configuration that is not XML into an element.
 */
public class Configurable2XML {

    private final Configurable configurable;
    private final XMLConfigurator configurator;

    public Configurable2XML(Configurable configurable, XMLConfigurator configurator) {
        this.configurable = configurable;
        this.configurator = configurator;
    }

    /**
     * An element named as the configuration, with the bean's scalar properties of the interface as
     * attributes.
     */
    public Element configurableToDOM(Object bean, Class iface) throws Exception {
        Element element = configurator.getDocument().createElement(configurable.getName());
        Method[] methods = iface.getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            if (name.startsWith("get") && methods[i].getParameterTypes().length == 0 && !methods[i].getReturnType().isArray()) {
                Object value = methods[i].invoke(bean);
                if (value != null) {
                    element.setAttribute(Character.toLowerCase(name.charAt(3)) + name.substring(4), String.valueOf(value));
                }
            }
        }
        return element;
    }
}
