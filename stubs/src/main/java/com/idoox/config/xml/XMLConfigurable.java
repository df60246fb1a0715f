/*
 * Each proxy from narrow reads and writes the wrapped element directly, so every bean over the
 * same element sees the same data. invoke checks names in turn: equals compares the two elements
 * with isEqualNode, hashCode uses only the tag name, then toString, then newX, then setX, and any
 * other method is read as a getter. A missing attribute reads as false, 0 or null, and setting
 * null removes it. newX looks for an array getter whose item type matches and names the new
 * element after that getter; the element stays detached until setX appends it.
 */
package com.idoox.config.xml;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.idoox.config.Configurable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.idoox.util.xml.DOMWriter;
import com.idoox.wasp.ClassSpace;
import com.idoox.wasp.ClassSpaceHelper;

/**
 * Stand-in for the hosting server's configuration over one XML element. narrow(iface) gives a bean
 * over the same element: getX and isX read, setX writes, newX makes a detached element for the
 * array property whose items newX returns. Scalars (String, boolean, int, long, byte[] as Base64,
 * ClassSpace by its name) are attributes; arrays are child elements named after the property,
 * beans as elements, strings as their text.
 */
public class XMLConfigurable implements Configurable, InvocationHandler {

    private final Element element;

    public XMLConfigurable(Element element) {
        this.element = element;
    }

    public Element getConfigElement() {
        return element;
    }

    public String getName() {
        return element.hasAttribute("name") ? element.getAttribute("name") : null;
    }

    public Object narrow(Class iface) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, this);
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if (name.equals("equals")) {
            return Boolean.valueOf(args[0] != null && Proxy.isProxyClass(args[0].getClass())
                    && element.isEqualNode(((XMLConfigurable) Proxy.getInvocationHandler(args[0])).element));
        }
        if (name.equals("hashCode")) {
            return Integer.valueOf(element.getTagName().hashCode());
        }
        if (name.equals("toString")) {
            return DOMWriter.serialize(element, false);
        }
        if (name.startsWith("new")) {
            Class itemType = method.getReturnType();
            Method[] getters = method.getDeclaringClass().getMethods();
            for (int i = 0; i < getters.length; i++) {
                if (getters[i].getReturnType().getComponentType() == itemType && getters[i].getParameterTypes().length == 0) {
                    Element item = element.getOwnerDocument().createElement(property(getters[i].getName()));
                    return new XMLConfigurable(item).narrow(itemType);
                }
            }
            throw new UnsupportedOperationException(name);
        }
        String property = property(name);
        if (name.startsWith("set")) {
            Class type = method.getParameterTypes()[0];
            if (type.isArray() && type != byte[].class) {
                setItems(property, (Object[]) args[0]);
            } else if (args[0] == null) {
                element.removeAttribute(property);
            } else if (type == byte[].class) {
                element.setAttribute(property, Base64.getEncoder().encodeToString((byte[]) args[0]));
            } else if (type == ClassSpace.class) {
                element.setAttribute(property, ((ClassSpace) args[0]).getName());
            } else {
                element.setAttribute(property, String.valueOf(args[0]));
            }
            return null;
        }
        Class type = method.getReturnType();
        if (type.isArray() && type != byte[].class) {
            return getItems(property, type.getComponentType());
        }
        String value = element.hasAttribute(property) ? element.getAttribute(property) : null;
        if (type == boolean.class) {
            return Boolean.valueOf(value);
        }
        if (type == int.class) {
            return Integer.valueOf(value == null ? 0 : Integer.parseInt(value));
        }
        if (type == long.class) {
            return Long.valueOf(value == null ? 0 : Long.parseLong(value));
        }
        if (value == null || type == String.class) {
            return value;
        }
        if (type == byte[].class) {
            return Base64.getDecoder().decode(value);
        }
        if (type == ClassSpace.class) {
            return ClassSpaceHelper.getClassSpace(value);
        }
        throw new UnsupportedOperationException(name);
    }

    /**
     * getFooBar, isFooBar and setFooBar all name the property fooBar.
     */
    private static String property(String methodName) {
        String rest = methodName.substring(methodName.startsWith("is") ? 2 : 3);
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private List children(String property) {
        List children = new ArrayList();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && child.getNodeName().equals(property)) {
                children.add(child);
            }
        }
        return children;
    }

    private Object getItems(String property, Class itemType) {
        List children = children(property);
        Object items = Array.newInstance(itemType, children.size());
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            Array.set(items, i, itemType == String.class ? child.getTextContent() : new XMLConfigurable(child).narrow(itemType));
        }
        return items;
    }

    /**
     * Puts the given items in place of the old ones. A bean's own element is attached, so a bean
     * made by newX and then set stays live; one of another document is copied in.
     */
    private void setItems(String property, Object[] items) {
        List children = children(property);
        for (int i = 0; i < children.size(); i++) {
            element.removeChild((Node) children.get(i));
        }
        for (int i = 0; items != null && i < items.length; i++) {
            Element item;
            if (items[i] instanceof String) {
                item = element.getOwnerDocument().createElement(property);
                item.setTextContent((String) items[i]);
            } else {
                item = ((XMLConfigurable) Proxy.getInvocationHandler(items[i])).element;
                if (item.getOwnerDocument() != element.getOwnerDocument()) {
                    item = (Element) element.getOwnerDocument().importNode(item, true);
                }
            }
            element.appendChild(item);
        }
    }
}
