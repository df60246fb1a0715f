/*
 * main sets up its parts in this order: the configurator, a transport for each transport element,
 * an interceptor for each definition plus the aliases, and then the endpoints and package list.
 * deploy builds the endpoints and packages from every config element except the one named main,
 * and the admin service comes last, with its preferences initialised before it is registered.
 * deploy splits a name such as "[ctx][urn:a][svc]" into ctx, urn:a and svc. Each endpoint first
 * gets the serverTransportInterceptors chain and then the chain of each binding it has. Each
 * binding also yields an admin endpoint, with method 4 for GET and 8 for POST.
 * getInterceptorConfiguration returns a new element holding only the interceptor's name, and that
 * element is never attached to the document.
 */
package com.idoox.wasp.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.idoox.config.Configurable;
import org.idoox.config.Configurator;
import org.idoox.transport.Transport;
import org.idoox.transport.TransportRepository;
import org.idoox.wasp.Context;
import org.idoox.wasp.interceptor.Interceptor;
import org.idoox.wasp.interceptor.InterceptorRepository;
import org.ixretia.wasp.admin.Package;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.PackageRepository;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.webservice.IPersistentConfiguration;
import org.ixretia.wasp.webservice.ServiceEndpoint;
import org.ixretia.wasp.webservice.ServiceEndpointRepository;
import org.ixretia.wasp.wsrm.sequence.RegistryFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.idoox.config.xml.XMLConfigurable;
import com.idoox.config.xml.XMLConfigurator;
import com.idoox.wasp.config.InterceptorChainConfig;
import com.idoox.wasp.interceptor.IPFilterInterceptor;
import com.idoox.wasp.wsrm.RegistryFactoryImpl;
import com.ixretia.wasp.mgmt.SecureAdminServiceImpl;
import com.ixretia.wasp.mgmt.ServerPreferencesImpl;
import com.ixretia.wasp.webservice.InterceptorsImpl;

/**
 * Stand-in for the hosting server. It reads the configuration file args[0], registers its
 * components in Context, deploys the admin service and prints each deployed service instance with
 * its endpoints. No transport carries messages.
 *
 * A package is a &lt;config name="[context][targetNamespace][name]" classSpace="..."&gt; with
 * &lt;serviceInstance name="[context][targetNamespace][name]"&gt; elements, each with
 * &lt;serviceEndpoint name="path"&gt; elements, each with a &lt;getServiceBinding&gt; or
 * &lt;postServiceBinding&gt; named by the path.
 */
public class StandInServer implements PackageRepository, IPersistentConfiguration {

    private static final String[] BINDINGS = {"getServiceBinding", "postServiceBinding"};
    private static final int[] METHODS = {4, 8};

    private final Document document;
    private final List packages = new ArrayList();

    private StandInServer(Document document) {
        this.document = document;
    }

    public static void main(String[] args) throws Exception {
        XMLConfigurator configurator = new XMLConfigurator(new File(args[0]));
        Context.register("org.idoox.config.IConfigurator", configurator);
        StandInServer server = new StandInServer(configurator.getDocument());

        TransportRepository transports = new TransportRepository();
        NodeList elements = server.document.getElementsByTagName("transport");
        for (int i = 0; i < elements.getLength(); i++) {
            transports.addTransport(((Element) elements.item(i)).getAttribute("name"), new Transport());
        }
        Context.register(TransportRepository.class.getName(), transports);

        InterceptorRepository interceptors = new InterceptorRepository();
        elements = server.document.getElementsByTagName("interceptor");
        for (int i = 0; i < elements.getLength(); i++) {
            Element definition = (Element) elements.item(i);
            String className = definition.getAttribute("className");
            interceptors.addInterceptor(definition.getAttribute("name"), className.equals(IPFilterInterceptor.class.getName())
                    ? IPFilterInterceptor.load(definition)
                    : (Interceptor) Class.forName(className).getDeclaredConstructor().newInstance());
        }
        // a chain entry may name an interceptor by its class: the first one defined of that class
        NodeList entries = server.document.getElementsByTagName("interceptors");
        for (int i = 0; i < entries.getLength(); i++) {
            String name = ((Element) entries.item(i)).getAttribute("instanceName");
            for (int j = 0; j < elements.getLength() && interceptors.getInterceptor(name) == null; j++) {
                Element definition = (Element) elements.item(j);
                if (definition.getAttribute("className").equals(name)) {
                    interceptors.addInterceptor(name, interceptors.getInterceptor(definition.getAttribute("name")));
                }
            }
        }
        Context.register(InterceptorRepository.class.getName(), interceptors);

        ServiceEndpointRepository endpoints = new ServiceEndpointRepository();
        elements = server.document.getElementsByTagName("config");
        for (int i = 0; i < elements.getLength(); i++) {
            Element config = (Element) elements.item(i);
            if (!config.getAttribute("name").equals("main")) {
                server.packages.add(deploy(config, endpoints));
            }
        }
        Context.register(PackageRepository.class.getName(), server);
        Context.register(ServiceEndpointRepository.class.getName(), endpoints);
        Context.register(IPersistentConfiguration.class.getName(), server);
        Context.register(RegistryFactory.class.getName(), new RegistryFactoryImpl());

        AdminService admin = new SecureAdminServiceImpl();
        ServerPreferencesImpl.getInstance().init();
        Context.register("org.ixretia.wasp.mgmt.AdminService", admin);

        ServiceInstanceInfo[] instances = admin.getServiceInstances();
        for (int i = 0; i < instances.length; i++) {
            System.out.println(instances[i]);
            ServiceEndpointInfo[] endpointInfos = admin.getServiceInstanceEndpoints(instances[i].serviceInstance);
            for (int j = 0; j < endpointInfos.length; j++) {
                System.out.println("    " + endpointInfos[j]);
            }
        }
    }

    /**
     * "[context][targetNamespace][name]" as its three parts.
     */
    private static String[] parts(String name) {
        return name.substring(1, name.length() - 1).split("\\]\\[");
    }

    private static PackageInfo deploy(Element config, ServiceEndpointRepository endpoints) {
        List instances = new ArrayList();
        List adminEndpoints = new ArrayList();
        NodeList instanceElements = config.getElementsByTagName("serviceInstance");
        for (int i = 0; i < instanceElements.getLength(); i++) {
            Element instanceElement = (Element) instanceElements.item(i);
            String[] name = parts(instanceElement.getAttribute("name"));
            ServiceInstance instance = new ServiceInstance(name[0], name[1], name[2]);
            instances.add(instance);
            NodeList endpointElements = instanceElement.getElementsByTagName("serviceEndpoint");
            for (int j = 0; j < endpointElements.getLength(); j++) {
                Element endpointElement = (Element) endpointElements.item(j);
                String path = endpointElement.getAttribute("name");
                ServiceEndpoint endpoint = new ServiceEndpoint(path, new XMLConfigurable(endpointElement));
                addChain(endpoint, "serverTransportInterceptors");
                for (int k = 0; k < BINDINGS.length; k++) {
                    NodeList bindings = endpointElement.getElementsByTagName(BINDINGS[k]);
                    if (bindings.getLength() > 0) {
                        adminEndpoints.add(new org.ixretia.wasp.admin.ServiceEndpoint(path, METHODS[k], instance));
                        addChain(endpoint, ((Element) bindings.item(0)).getAttribute("transportInterceptors"));
                    }
                }
                endpoints.addServiceEndpoint(endpoint);
            }
        }
        String[] name = parts(config.getAttribute("name"));
        return new PackageInfo(new Package(name[0], name[1], name[2]), config.getAttribute("classSpace"),
                (ServiceInstance[]) instances.toArray(new ServiceInstance[0]),
                (org.ixretia.wasp.admin.ServiceEndpoint[]) adminEndpoints.toArray(new org.ixretia.wasp.admin.ServiceEndpoint[0]));
    }

    /**
     * Appends the interceptors of the named chain, if there is one, to the endpoint's chain.
     */
    private static void addChain(ServiceEndpoint endpoint, String chainName) {
        Configurable chain = Configurator.getConfigurable("InterceptorChain", chainName);
        if (chain == null) {
            return;
        }
        InterceptorChainConfig.InterceptorConfig[] entries = ((InterceptorChainConfig) chain.narrow(InterceptorChainConfig.class)).getInterceptors();
        for (int i = 0; i < entries.length; i++) {
            ((InterceptorsImpl) endpoint.getInterceptors()).addInterceptor(entries[i].getInstanceName(),
                    (entries[i].isIn() ? 1 : 0) | (entries[i].isOut() ? 2 : 0));
        }
    }

    public PackageInfo[] getAllPackages() {
        return (PackageInfo[]) packages.toArray(new PackageInfo[0]);
    }

    public PackageInfo[] getPackages(String context) {
        List result = new ArrayList();
        for (int i = 0; i < packages.size(); i++) {
            if (((PackageInfo) packages.get(i)).pckg.context.equals(context)) {
                result.add(packages.get(i));
            }
        }
        return (PackageInfo[]) result.toArray(new PackageInfo[0]);
    }

    public Configurable getInterceptorConfiguration(int index, ServiceEndpoint endpoint) {
        String name = ((InterceptorsImpl) endpoint.getInterceptors()).getName(index);
        if (name == null) {
            return null;
        }
        Element configuration = document.createElement("interceptor");
        configuration.setAttribute("name", name);
        return new XMLConfigurable(configuration);
    }
}
