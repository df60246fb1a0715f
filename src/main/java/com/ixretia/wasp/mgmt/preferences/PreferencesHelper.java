package com.ixretia.wasp.mgmt.preferences;

import com.idoox.config.xml.XMLConfigurable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.idoox.config.Configurator;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

/**
 * Turns preferences between their DOM form and the configuration beans.
 */
public class PreferencesHelper {

    /**
     * The element read as a bean of the preferences' configuration interface.
     */
    public static Object DOM2Bean(Element element, PrefsMetadata metadata, Class iface) {
        return new XMLConfigurable(element).narrow(iface);
    }

    /**
     * Copies every property of the bean interface that has a getter and a setter, flushes the
     * configuration and returns a line for each property that changed, e.g. "realm: old -> new".
     */
    public static String[] copyBean(Object from, Object to) throws AdminServiceException {
        List changes = new ArrayList();
        try {
            Method[] setters = to.getClass().getInterfaces()[0].getMethods();
            for (int i = 0; i < setters.length; i++) {
                String name = setters[i].getName();
                if (!name.startsWith("set") || setters[i].getParameterTypes().length != 1) {
                    continue;
                }
                Method getter;
                try {
                    getter = setters[i].getDeclaringClass().getMethod(
                        (setters[i].getParameterTypes()[0] == boolean.class ? "is" : "get") + name.substring(3));
                } catch (NoSuchMethodException e) {
                    continue;
                }
                Object oldValue = getter.invoke(to);
                Object newValue = getter.invoke(from);
                if (!Objects.deepEquals(oldValue, newValue)) {
                    setters[i].invoke(to, newValue);
                    changes.add(Character.toLowerCase(name.charAt(3)) + name.substring(4) + ": " + text(oldValue) + " -> " + text(newValue));
                }
            }
        } catch (Exception e) {
            throw new AdminServiceException("Unable to copy the preferences", e);
        }
        Configurator.flush();
        return (String[]) changes.toArray(new String[0]);
    }

    private static String text(Object value) {
        return (value instanceof Object[]) ? Arrays.toString((Object[]) value) : String.valueOf(value);
    }
}
