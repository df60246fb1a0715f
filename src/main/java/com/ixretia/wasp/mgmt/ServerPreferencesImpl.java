/*
 * Keeps a registry of server preference descriptors and reads and writes the configuration each
 * one names, as XML elements. Descriptors come from a stored metadata configuration and from
 * matching the registered transports against transport templates. Three maps keyed by descriptor
 * name hold the descriptor, the configuration key to look up and the configuration interface
 * class. Each getter and setter first calls updateMetadata, which rebuilds the maps only on first
 * use or when the set of transport names has changed. Reads return a deep copy of the
 * configuration element with comments removed. Writes turn the given element into a bean of the
 * descriptor's interface and copy it onto the live configuration; descriptors whose names start
 * with endpoint_ are listed apart and edited as security provider entries inside a service
 * endpoint's configuration.
 */
package com.ixretia.wasp.mgmt;

import com.idoox.config.xml.XMLConfigurable;
import com.idoox.config.xml.XMLConfigurator;
import com.idoox.debug.Category;
import com.idoox.util.xml.DOMWriter;
import com.idoox.wasp.ClassSpace;
import com.idoox.wasp.ClassSpaceHelper;
import com.ixretia.wasp.config.Configurable2XML;
import com.ixretia.wasp.dd.DescriptorConverter;
import com.ixretia.wasp.mgmt.config.SecurityProvidersConfigs;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.idoox.config.Configurable;
import org.idoox.config.Configurator;
import org.idoox.transport.Transport;
import org.idoox.transport.TransportRepository;
import org.idoox.wasp.Context;
import org.idoox.wasp.WaspSecurity;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.ServerPreferences;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Used as one shared instance. Every method that touches the maps synchronizes on it, and the maps
 * themselves are synchronized wrappers as well.
 */
public class ServerPreferencesImpl extends MgmtService implements ServerPreferences {
    private static final Category cat = Category.getCategory(ServerPreferencesImpl.class.getName());

    /**
     * Lazily created by getInstance; the private constructor keeps it the only instance.
     */
    private static ServerPreferencesImpl ourInstance;

    /**
     * Descriptor name to PrefsMetadata; null until the first updateMetadata and again after
     * destroy.
     */
    private Map metadata;
    /**
     * Descriptor name to the type-specific key actually used with Configurator: either the
     * descriptor's own typeSpecific or the package-encoded form found by addPreference.
     */
    private Map metadataremap;
    /**
     * Descriptor name to the configuration interface Class, loaded from whichever class loader
     * addPreference settled on.
     */
    private Map metadataifaces;

    /**
     * True once a full rebuild has finished; lets updateMetadata skip work until the transport set
     * changes.
     */
    private boolean inited = false;
    /**
     * Names of the transports that could be fetched during the last rebuild, compared against the
     * repository on later calls.
     */
    private Set lastKnownTransports;

    /**
     * Created on the first call under the class lock, so concurrent first calls still share one
     * instance.
     */
    public static synchronized ServerPreferencesImpl getInstance() {
        if (ourInstance == null) {
            ourInstance = new ServerPreferencesImpl();
        }

        return ourInstance;
    }

    /**
     * Builds the maps eagerly; the getters would otherwise build them on first use.
     */
    public synchronized void init() {
        updateMetadata();
    }

    /**
     * Reads the stored metadata list and transport templates from the admin service instance
     * configuration, then either returns early or rebuilds all three maps. The maps are replaced
     * rather than cleared, so descriptors added earlier through addPreference are dropped by a
     * rebuild.
     */
    private synchronized void updateMetadata() {
        // check metadata stored in config
        Configurable cable = Configurator.getConfigurable("ServiceInstance",
                "[system][http://ixretia.com/wasp/app/mgmt_services][AdminServiceInstance]");
        MetadataStoreConfig msc = (MetadataStoreConfig) cable.narrow(MetadataStoreConfig.class);
        MetadataStoreConfig.MetadataConfig[] mc = msc.getMetadata();
        MetadataStoreConfig.MetatransportConfig[] mtran = msc.getMetatransport();
        // Without metadata nothing is rebuilt and any previously built maps stay as they are; where
        // none were built yet, the descriptors are an empty map. inited is cleared so the next call
        // checks again.
        if (mc == null || mc.length == 0) {
            cat.warn("There are not Server Preferences metadata");
            inited = false;
            if (metadata == null) metadata = Collections.synchronizedMap(new HashMap());
            return;
        }

        // see if do we need to refresh
        if (inited) {
            // Once built, the maps are rebuilt only when the repository's transport names differ
            // from those recorded. A name whose transport failed to load was never recorded, so
            // while it stays registered every call rebuilds.
            TransportRepository trep = (TransportRepository) Context
                    .getInstance(TransportRepository.class.getName());
            Set tnames = trep.getTransportNames();
            if (lastKnownTransports.equals(tnames)) {
                // there is no chanegs - no need to initialize
                return;
            } else {
                // set out to re-init - transports can be added
                inited = false;
                lastKnownTransports = null;
            }
        }

        // init metadata structures
        metadata = Collections.synchronizedMap(new HashMap());
        metadataremap = Collections.synchronizedMap(new HashMap());
        metadataifaces = Collections.synchronizedMap(new HashMap());

        if (mc != null) {
            for (int i = 0; i < mc.length; i++) {
                // create metadata descriptor
                PrefsMetadata md = new PrefsMetadata();
                md.name = mc[i].getName();
                md.type = mc[i].getConfType();
                md.typeSpecific = mc[i].getConfTypeSpec();
                md.configurationIface = mc[i].getConfIface();

                // add it
                addPreference(md);
            }
        }
        TransportRepository trep = (TransportRepository) Context
                .getInstance(TransportRepository.class.getName());

        Iterator it = trep.getTransportNames().iterator();
        lastKnownTransports = new HashSet();
        while (it.hasNext()) {
            String name = (String) it.next();
            Transport tr;
            // A transport that cannot be fetched is logged and skipped, and its name is left out
            // of lastKnownTransports.
            try {
                tr = trep.getTransportForName(name);
                lastKnownTransports.add(name);
            } catch (Throwable t) {
                cat.warn("Cannot get transport " + name);
                continue;
            }
            boolean foundMatch = false;
            // The first template whose implementation class equals the transport's class, or whose
            // match name fits the transport name, is used; later templates are not tried.
            for (int i = 0; i < mtran.length; i++) {
                String tname = mtran[i].getName();
                String tmatchName = mtran[i].getMatchName();
                if (tr.getClass().getName().equals(mtran[i].getImplClass())
                    || matchName(name, tmatchName)) {
                    // transport match
                    MetadataStoreConfig.MetatransportConfig.SubTypeConfig[] subTypes = mtran[i].getSubtype();

                    for (int j = 0; j < subTypes.length; j++) {
                        // Each subtype yields one descriptor named Transport + template name +
                        // subtype type. For example, template HTTP with subtype Server gives
                        // TransportHTTPServer; if that name is taken it becomes
                        // TransportHTTPServer2, then TransportHTTPServer3.
                        String basename = "Transport" + tname + subTypes[j].getType();
                        int k = 1;
                        String pbasename = basename;
                        // make sure it is unique
                        while (metadata.containsKey(pbasename))
                            pbasename = basename + (++k);
                        PrefsMetadata md = new PrefsMetadata();
                        md.name = pbasename;
                        md.configurationIface = subTypes[j].getIface();
                        md.type = subTypes[j].getConfType();
                        // The literal @matchName stands for the actual transport name, so several
                        // transports matched by one wildcard template get their own configuration
                        // keys.
                        md.typeSpecific = subTypes[j].getConfTypeSpec().equals("@matchName")
                                ? name : subTypes[j].getConfTypeSpec();
                        addPreference(md);
                    }
                    foundMatch = true;
                    break;
                }
            }
            if (!foundMatch) {
                cat.warn("Unknown transport " + name
                         + " - it will not be listed in server preferences");
            }
        }

        // mark that we are done and ready to work
        inited = true;
    }

    /**
     * A pattern starting with * matches by suffix, so *Foo matches barFoo and Foo. Any other
     * pattern must equal the name exactly, and a * anywhere else is taken literally.
     */
    private boolean matchName(String name, String match) {
        if (!match.startsWith("*")) {
            return name.equals(match);
        } else {
            // leading wildcard - match by suffix
            return name.endsWith(match.substring(1));
        }
    }

    /**
     * Registers one descriptor. It finds a class loader that can load the descriptor's interface
     * and, where possible, the configuration key that actually exists, then records all three map
     * entries. Needs the maps built by updateMetadata. A duplicate name is logged and ignored, and
     * a descriptor whose interface loads nowhere is silently left out.
     */
    public synchronized void addPreference(PrefsMetadata md) {
        PackageRepository packageRepository = (PackageRepository) Context.getInstance(PackageRepository.class
                .getName());
        PackageInfo[] pis = packageRepository.getAllPackages();

        if (metadata.containsKey(md.name)) {
            cat.error("There is a duplicated Server Preferences metadata - ignoring it");
        } else {
            // check class by name on the application
            try {
                int j = 0;
                // Packages are tried in repository order. The search ends at the first one whose
                // loader knows the interface and where a configuration exists under the plain key
                // or the package-encoded key.
                for (; j < pis.length; j++) {
                    String classLoader = pis[j].classLoader;
                    ClassSpace cs = ClassSpaceHelper.getClassSpace(classLoader);
                    ClassLoader cl = cs.getClassLoader();
                    try {
                        Class iface = cl.loadClass(md.configurationIface);
                        // Recorded before the configuration check, so a later package whose loader
                        // also knows the interface overwrites it.
                        metadataifaces.put(md.name, iface);
                        // ok - it is worth to also test if there is config for tag...
                        Configurable pcable = Configurator.getConfigurable(md.type, md.typeSpecific);
                        if (pcable != null) {
                            break;
                        }
                        // When the plain key has no configuration, the key is retried in this
                        // package's encoded form; if that form is found, it is remembered as the
                        // lookup key.
                        String newts = DescriptorConverter.encodeName(
                                pis[j].pckg.context,
                                pis[j].pckg.targetNamespace,
                                md.typeSpecific
                        );
                        pcable = Configurator.getConfigurable(md.type, newts);
                        if (pcable != null) {
                            metadataremap.put(md.name, newts);
                            break;
                        }
                    } catch (ClassNotFoundException e) {
                        // go on testing other cl
                    }
                }
                // No package ended the search, which also covers having no packages at all. The
                // interface is then loaded, without initialising it, from this class's own loader,
                // replacing any entry set in the loop; a ClassNotFoundException here leaves the
                // descriptor unregistered.
                if (j == pis.length) {
                    // ok - failed of everything - use default from app
                    Class iface = Class.forName(md.configurationIface, false, getClass().getClassLoader());
                    metadataifaces.put(md.name, iface);
                }
                // if we are here - it is ok
                metadata.put(md.name, md);
                // Without a remap the descriptor's own typeSpecific is the lookup key, so later
                // lookups can always go through metadataremap.
                if (metadataremap.get(md.name) == null)
                    metadataremap.put(md.name, md.typeSpecific);
            } catch (ClassNotFoundException e) {
                // ignore it - not this time
            }
        }
    }

    /**
     * Drops the descriptor map and clears inited so the next call rebuilds; the other two maps are
     * replaced at that rebuild.
     */
    public synchronized void destroy() {
        metadata = null;
        inited = false;
    }

    private ServerPreferencesImpl() {
    }

    /**
     * Lists global descriptors only; names starting with endpoint_ are left for
     * getEndpointPrefsMetadata. The order follows HashMap iteration and is not stable.
     */
    public synchronized PrefsMetadata[] getPrefsMetadata() throws AdminServiceException {
        updateMetadata();

        List ret = new ArrayList();
        Iterator iterator = metadata.values().iterator();
        while (iterator.hasNext()) {

            PrefsMetadata p = (PrefsMetadata) iterator.next();
            if (!p.name.startsWith("endpoint_")) {
                ret.add(p);
            }

        }
        return (PrefsMetadata[]) ret.toArray(new PrefsMetadata[0]);
    }

    public synchronized Element getPreferences(PrefsMetadata prefs) throws AdminServiceException {
        updateMetadata();
        // The descriptor must be one of the registered values, as compared by PrefsMetadata's
        // equality; an unknown one is logged and thrown.
        if (!metadata.containsValue(prefs)) {
            // log error and throw exception
            AdminServiceException e = new AdminServiceException("Required unknown Server Preferences (" +
                    prefs.name + ":" + prefs.type + ":" + prefs.typeSpecific + prefs.configurationIface + ")");
            cat.error(e);
            throw e;

        }

        // get it from a configuration
        String newtypespec = (String) metadataremap.get(prefs.name);
        // Looks up by the remapped key, which may be the package-encoded form found by
        // addPreference rather than prefs.typeSpecific.
        Configurable cable = Configurator.getConfigurable(prefs.type, newtypespec);
        if (cable == null) {
            // log error and throw exception
            AdminServiceException e =
                    new AdminServiceException("Inconsistency in configure storage - null configuration for " +
                            prefs.name);
            cat.error(e);
            throw e;
        }


        // to xml
        if (!(cable instanceof XMLConfigurable)) {
            AdminServiceException e =
                    new AdminServiceException("XML configure storage is required for " + prefs.name);
            cat.error(e);
            throw e;
        }
        // Only XML-backed configurations can be handed out as an element; any other kind is
        // rejected above.
        XMLConfigurable xmlc = (XMLConfigurable) cable;

        Element dom = xmlc.getConfigElement();

        if (dom == null) {
            // log error and throw exception
            AdminServiceException e =
                    new AdminServiceException("Inconsistency in configure storage - null configuration for " +
                            prefs.name);
            cat.error(e);
            throw e;
        }

        cat.debug("Preferences :" + prefs.name);
        // The cleaned copy is serialized for debug logging, and a second, separate deep copy is
        // returned, so callers never get the stored element itself.
        cat.debug(DOMWriter.serialize((Element) fixDOM(dom.cloneNode(true)), true));
        return (Element) fixDOM(dom.cloneNode(true));
    }

    /**
     * Removes comment nodes from the subtree in place and recurses into every other child. The
     * next sibling is read before a comment is removed, because a removed node no longer has
     * siblings. Returns the same node, and null comes back as null.
     */
    private Node fixDOM(Node dom) {
        if (dom != null) {
            Node child = dom.getFirstChild();
            if (child != null) {
                do {
                    if (child.getNodeType() == Node.COMMENT_NODE) {
                        Node oldChild = child;
                        child = child.getNextSibling();
                        dom.removeChild(oldChild);
                    } else {
                        fixDOM(child);
                        child = child.getNextSibling();
                    }
                } while (child != null);
            }
        }
        return dom;
    }


    /**
     * Overwrites the live global configuration with values parsed from elem and returns whatever
     * PreferencesHelper.copyBean reports.
     */
    public synchronized String[] setPreferences(PrefsMetadata prefs, Element elem) throws AdminServiceException {
        updateMetadata();
        if (!metadata.containsValue(prefs)) {
            // log error and throw exception
            AdminServiceException e = new AdminServiceException("Required unknown Server Preferences (" +
                    prefs.name + ":" + prefs.type + ":" + prefs.typeSpecific + prefs.configurationIface + ")");
            cat.error(e);
            throw e;
        }

        // check if interface fits
        Class iface = (Class) metadataifaces.get(prefs.name);

        // Every registered descriptor has an interface entry, because addPreference stores it
        // before the descriptor. The class must be a real interface, since the configuration is
        // narrowed to it.
        if (!iface.isInterface()) {
            AdminServiceException ase = new AdminServiceException("Server Preference "
                    + prefs.name + " has not iface of interface type " + prefs.configurationIface);
            cat.error(ase);
            throw ase;
        }

        // narrow to interface
        String newtypespec = (String) metadataremap.get(prefs.name);
        Configurable cable = Configurator.getConfigurable(prefs.type, newtypespec);
        // A missing configuration and one that cannot be narrowed both end in the same error.
        Object beanconf = cable == null ? null : cable.narrow(iface);
        if (beanconf == null) {
            AdminServiceException ase = new AdminServiceException("Current Server Preference "
                    + prefs.name + " cannot be converted into bean " + prefs.configurationIface);
            cat.error(ase);
            throw ase;
        }

        // elem is first turned into a separate bean of the interface; only then are its values
        // copied onto the live bean.
        Object beandom = PreferencesHelper.DOM2Bean(elem, prefs, iface);

        // copy it there - throw exception on any error
        return PreferencesHelper.copyBean(beandom, beanconf);
    }

    /**
     * Creates, updates or deletes one security provider's settings inside a service endpoint's
     * configuration. The provider name is the descriptor name after its first 19 characters, the
     * length of endpoint_sprovider_, so endpoint_sprovider_abc gives abc. A null elem means
     * delete.
     */
    public synchronized String[] setEndpointPreferences(
            PrefsMetadata prefs, Element elem, ServiceEndpoint endpoint
    ) throws AdminServiceException {
        updateMetadata();
        // Logged from a copy with comments removed, so elem itself is not changed here.
        if (elem != null) {
            cat.debug("Updating configuration" +
                    DOMWriter.serialize((Element) fixDOM(elem.cloneNode(true)), true));
        }
        if (!metadata.containsValue(prefs)) {
            // log error and throw exception
            AdminServiceException e = new AdminServiceException("Required unknown Server Preferences (" +
                    prefs.name + ":" + prefs.type + ":" + prefs.typeSpecific + prefs.configurationIface + ")");
            cat.error(e);
            throw e;
        }

        // check if interface fits
        Class iface = (Class) metadataifaces.get(prefs.name);

        if (!iface.isInterface()) {
            AdminServiceException ase = new AdminServiceException("Server Preference "
                    + prefs.name + " has not iface of interface type " + prefs.configurationIface);
            cat.error(ase);
            throw ase;
        }

        // A null result from getRTServiceEndpoint is taken to mean the endpoint is unknown.
        org.ixretia.wasp.webservice.ServiceEndpoint se = getRTServiceEndpoint(endpoint);
        if (se == null) {
            // throw exception
            throw new AdminServiceException("Unable to find endpoint "+ endpoint.path);
        }
        Configurable configurable = se.getConfigurable();
        String providerName = prefs.name.substring("endpoint_sprovider_".length());
        Configurable conf = null;

        SecurityProvidersConfigs providersConfigs = (SecurityProvidersConfigs)configurable.narrow(
                SecurityProvidersConfigs.class);
        if (providersConfigs == null) {
            throw new AdminServiceException("Configurable not found for " + providerName);
        }
        SecurityProvidersConfigs.ProviderConfigBase[] providersBases = providersConfigs.getSecurityProviderPreferences();
        // The first entry whose local name equals the provider name is the one edited.
        for (int i = 0; providersBases != null && i < providersBases.length; i++) {
            SecurityProvidersConfigs.ProviderConfigBase providersBase = providersBases[i];
            if (providerName.equals(providersBase.getLocalName())) {
                conf = Configurator.getConfigurable(providersBase);
                break;
            }
        }

        // Delete: when there is only one entry, the whole list is set to null. Otherwise the
        // remaining entries are copied into an array one shorter, so [a, b, c] without b becomes
        // [a, c]. Either way the store is flushed and null returned.
        if (conf != null && elem == null) { // delete configurable instance
            if (providersBases.length <= 1) {
                providersConfigs.setSecurityProviderPreferences(null);
                Configurator.flush();
                return null;
            }
            SecurityProvidersConfigs.ProviderConfigBase[] list
                    = new SecurityProvidersConfigs.ProviderConfigBase[providersBases.length - 1];
            int j = 0;
            for (int i = 0; i < providersBases.length; i++) {
                SecurityProvidersConfigs.ProviderConfigBase providersBase = providersBases[i];
                if (!providerName.equals(providersBase.getLocalName())) {
                    list[j] = providersBase;
                    j++;
                }
            }
            providersConfigs.setSecurityProviderPreferences(list);
            Configurator.flush();
            return null;
        } else if (conf == null && elem != null) { // create new instance

            // Create: a new entry named after the provider is appended to the existing list, or
            // becomes the only entry. Its values are then filled from elem below.
            SecurityProvidersConfigs.ProviderConfigBase configBase = providersConfigs.newSecurityProviderPreferences();
            configBase.setLocalName(providerName);
            conf = Configurator.getConfigurable(configBase);
            if (providersBases != null && providersBases.length > 0) {
                SecurityProvidersConfigs.ProviderConfigBase[] bases
                        = new SecurityProvidersConfigs.ProviderConfigBase[providersBases.length + 1];
                System.arraycopy(providersBases, 0, bases, 0, providersBases.length);
                bases[providersBases.length] = configBase;
                providersConfigs.setSecurityProviderPreferences(bases);
            } else {
                SecurityProvidersConfigs.ProviderConfigBase[] bases =
                        new SecurityProvidersConfigs.ProviderConfigBase[]{configBase};
                providersConfigs.setSecurityProviderPreferences(bases);
            }
        }

        // Null here only when elem is null and no entry exists, so there is nothing to delete.
        if (conf == null) {
            throw new AdminServiceException("Configurable not found for " + providerName);
        }

        Object beanconf = conf.narrow(iface);
        if (beanconf == null) {
            AdminServiceException ase = new AdminServiceException("Current Server Preference "
                    + prefs.name + " cannot be converted into bean " + prefs.configurationIface);
            cat.error(ase);
            throw ase;
        }

        // Same copy step as setPreferences, applied to the provider entry rather than a global
        // configuration.
        Object beandom = PreferencesHelper.DOM2Bean(elem, prefs, iface);
        // copy it there - throw exception on any error
        return PreferencesHelper.copyBean(beandom, beanconf);
    }

    /**
     * Returns a cleaned copy of one security provider's settings from a service endpoint's
     * configuration, or null when that provider has no entry. Null arguments are rejected only
     * after the metadata refresh has run.
     */
    public synchronized Element getEndpointPreferences(
            PrefsMetadata prefs, ServiceEndpoint endpoint
    ) throws AdminServiceException {
        updateMetadata();
        // check if null
        if (prefs == null || endpoint == null) {
            throw new IllegalArgumentException("PrefsMetadata or ServiceEndpoint is NULL!");
        }
        if (!metadata.containsValue(prefs)) {
            // log error and throw exception
            AdminServiceException e = new AdminServiceException("Required unknown Server Preferences (" +
                    prefs.name + ":" + prefs.type + ":" + prefs.typeSpecific + prefs.configurationIface + ")");
            cat.error(e);
            throw e;

        }
        org.ixretia.wasp.webservice.ServiceEndpoint se = getRTServiceEndpoint(endpoint);
        if (se == null) {
            // throw exception
            throw new AdminServiceException("Unable to find endpoint "+ endpoint.path);
        }

        Configurable configurable = se.getConfigurable();
        if (configurable == null) {
            // log error and throw exception
            AdminServiceException e =
                    new AdminServiceException("Inconsistency in configure storage - null configuration for " +
                            prefs.name);
            cat.error(e);
            throw e;
        }

        // to xml
        if (!(configurable instanceof XMLConfigurable)) {
            AdminServiceException e =
                    new AdminServiceException("XML configure storage is required for " + prefs.name);
            cat.error(e);
            throw e;
        }

        String providerName = prefs.name.substring("endpoint_sprovider_".length());

        SecurityProvidersConfigs providersConfigs = (SecurityProvidersConfigs)configurable.narrow(
                SecurityProvidersConfigs.class);
        if (providersConfigs == null) {
            throw new AdminServiceException("Configurable not found for " + providerName);
        }

        SecurityProvidersConfigs.ProviderConfigBase[] providersBases = providersConfigs.getSecurityProviderPreferences();

        Configurable conf = null;
        // The loop does not break, so if several entries share the provider name the last one
        // wins.
        for (int i = 0; providersBases != null && i < providersBases.length; i++) {
            SecurityProvidersConfigs.ProviderConfigBase providersBas = providersBases[i];
            //check if config exists
            if (providerName.equals(providersBas.getLocalName())) {
                conf = Configurator.getConfigurable(providersBas);
            }
        }
        if (conf == null) {
            cat.debug("Configurable not found for " + providerName);
            return null;
        }

        Element dom = null;
        try {
            // A non-XML entry is converted to DOM through Configurable2XML, using the provider's
            // properties interface from WaspSecurity. Any failure during this is reported as a
            // missing XMLConfigurable for the endpoint path.
            if (conf instanceof XMLConfigurable) {
                dom = ((XMLConfigurable) conf).getConfigElement();
            } else {
                Class iface = WaspSecurity.getProviderPropertiesIface(providerName);
                XMLConfigurator xmlConfigurator = (XMLConfigurator)
                        Context.getInstance("org.idoox.config.IConfigurator");
                Configurable2XML configurable2XML = new Configurable2XML(conf, xmlConfigurator);
                dom = configurable2XML.configurableToDOM(providersConfigs, iface);
            }
        } catch (Exception e) {
            throw new AdminServiceException("XMLConfigurable is not found for " + endpoint.path);
        }

        if (dom == null) {
            // log error and throw exception
            AdminServiceException e =
                    new AdminServiceException("Inconsistency in configure storage - null configuration for " +
                            prefs.name);
            cat.error(e);
            throw e;
        }


        cat.debug("Preferences for " + endpoint.path);
        cat.debug(DOMWriter.serialize((Element) fixDOM(dom.cloneNode(true)), true));
        return (Element) fixDOM(dom.cloneNode(true));
    }


    /**
     * Endpoint counterpart of getPrefsMetadata; the two lists together cover every registered
     * descriptor.
     */
    public synchronized PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException {
        updateMetadata();

        List ret = new ArrayList();
        Iterator iterator = metadata.values().iterator();
        while (iterator.hasNext()) {
            PrefsMetadata p = (PrefsMetadata) iterator.next();
            if (p.name.startsWith("endpoint_")) {
                ret.add(p);
            }
        }
        return (PrefsMetadata[]) ret.toArray(new PrefsMetadata[0]);
    }
}
