/*
 * Rules are kept in the order they were added. Only addRule checks both strings against the
 * dotted-quad pattern; the constructor, setRules and load take rules as given. removeRule drops
 * only the first rule whose address and netmask both match, and throws if none does. store removes
 * every interceptor element of that name anywhere under the package element. It then appends a new
 * definition with one rules child per rule, in the form load reads back.
 */
package com.idoox.wasp.interceptor;

import java.util.ArrayList;
import java.util.List;

import org.idoox.config.Configurable;
import org.idoox.wasp.WaspInternalException;
import org.idoox.wasp.interceptor.Interceptor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.idoox.config.xml.XMLConfigurable;

/**
 * Stand-in for the hosting server's IP filter: rules of address and netmask that allow or deny,
 * and a default. Its definition in a package configuration is
 * &lt;interceptor name className classSpace allowedByDefault&gt; with a &lt;rules address netmask
 * allow/&gt; element a rule.
 */
public class IPFilterInterceptor implements Interceptor {

    private static final String QUAD = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)";

    private boolean allowedByDefault;
    private final List rules = new ArrayList();

    public IPFilterInterceptor(boolean allowedByDefault, Rule[] rules) {
        this.allowedByDefault = allowedByDefault;
        setRules(rules);
    }

    /**
     * The filter that a definition, as store writes it, describes.
     */
    public static IPFilterInterceptor load(Element definition) {
        NodeList elements = definition.getElementsByTagName("rules");
        Rule[] rules = new Rule[elements.getLength()];
        for (int i = 0; i < rules.length; i++) {
            Element rule = (Element) elements.item(i);
            rules[i] = new Rule(rule.getAttribute("address"), rule.getAttribute("netmask"),
                    Boolean.parseBoolean(rule.getAttribute("allow")));
        }
        return new IPFilterInterceptor(Boolean.parseBoolean(definition.getAttribute("allowedByDefault")), rules);
    }

    public synchronized void addRule(String address, String netmask, boolean allow) {
        if (address == null || netmask == null || !address.matches(QUAD) || !netmask.matches(QUAD)) {
            throw new IllegalArgumentException("Not a dotted IPv4 address or netmask: " + address + "/" + netmask);
        }
        rules.add(new Rule(address, netmask, allow));
    }

    public synchronized void removeRule(String address, String netmask) {
        for (int i = 0; i < rules.size(); i++) {
            Rule rule = (Rule) rules.get(i);
            if (rule.address.equals(address) && rule.netmask.equals(netmask)) {
                rules.remove(i);
                return;
            }
        }
        throw new IllegalArgumentException("No rule for " + address + "/" + netmask);
    }

    public synchronized Rule[] getRules() {
        return (Rule[]) rules.toArray(new Rule[0]);
    }

    public synchronized void setRules(Rule[] rules) {
        this.rules.clear();
        for (int i = 0; rules != null && i < rules.length; i++) {
            this.rules.add(rules[i]);
        }
    }

    public boolean getAllowedByDefault() {
        return allowedByDefault;
    }

    public void setAllowedByDefault(boolean allowedByDefault) {
        this.allowedByDefault = allowedByDefault;
    }

    /**
     * Writes this filter's definition into the package configuration, in place of an older one of
     * that name.
     */
    public synchronized void store(Configurable packageConfig, String name, String classSpace) throws WaspInternalException {
        try {
            Element config = ((XMLConfigurable) packageConfig).getConfigElement();
            NodeList old = config.getElementsByTagName("interceptor");
            for (int i = old.getLength() - 1; i >= 0; i--) {
                if (((Element) old.item(i)).getAttribute("name").equals(name)) {
                    old.item(i).getParentNode().removeChild(old.item(i));
                }
            }
            Element definition = config.getOwnerDocument().createElement("interceptor");
            definition.setAttribute("name", name);
            definition.setAttribute("className", getClass().getName());
            definition.setAttribute("classSpace", classSpace);
            definition.setAttribute("allowedByDefault", String.valueOf(allowedByDefault));
            for (int i = 0; i < rules.size(); i++) {
                Rule rule = (Rule) rules.get(i);
                Element element = config.getOwnerDocument().createElement("rules");
                element.setAttribute("address", rule.address);
                element.setAttribute("netmask", rule.netmask);
                element.setAttribute("allow", String.valueOf(rule.allow));
                definition.appendChild(element);
            }
            config.appendChild(definition);
        } catch (RuntimeException e) {
            throw new WaspInternalException("Unable to store " + name, e);
        }
    }

    public static class Rule {
        public String address;
        public String netmask;
        public boolean allow;

        public Rule(String address, String netmask, boolean allow) {
            this.address = address;
            this.netmask = netmask;
            this.allow = allow;
        }
    }
}
