/*
 * Answers admin requests about deployed service instances and endpoints by walking the package
 * repository's packages afresh on each call. Endpoint settings such as authorization, identity
 * associations, security providers, debug and polymorphism are read from and written to the
 * endpoint's GET or POST binding, which is chosen by its transport method. Each write to a binding
 * is followed by Configurator.flush. Instance states and the performance and throughput logs sit
 * in static synchronized maps shared by every object of the class. Interceptor and preference
 * calls go unchanged to the objects returned by InterceptorControl.getInstance and
 * ServerPreferencesImpl.getInstance.
 */
package com.ixretia.wasp.mgmt;

import com.idoox.wasp.server.config.ServiceBindingConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.idoox.config.Configurator;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ControlOperations;
import org.ixretia.wasp.admin.IdentityAssociationImpl;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.PackageInfo;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.admin.Version;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

/**
 * The administration service over the deployed packages of the PackageRepository. Endpoint
 * settings live in the endpoint's binding configuration; instance states and monitoring logs are
 * kept in memory. Interceptor operations go to InterceptorControl, preference operations to
 * ServerPreferencesImpl.
 */
public class AdminServiceImpl extends MgmtService implements AdminService {

    /**
     * Holds the first AdminServiceImpl constructed; later constructions leave it as it is, so
     * getApiInstance keeps returning that first object.
     */
    private static AdminServiceImpl apiInstance;

    /** ServiceInstance to Integer state; a deployed instance starts as ENABLE | START */
    private static final Map states = Collections.synchronizedMap(new HashMap());
    /** endpoint path to its log */
    private static final Map performanceLogs = Collections.synchronizedMap(new HashMap());
    /**
     * Keyed by endpoint path like performanceLogs and filled only through dataThroughputControl.
     * Two endpoints that share a path but differ in transport method therefore share one log.
     */
    private static final Map throughputLogs = Collections.synchronizedMap(new HashMap());

    public AdminServiceImpl() {
        // Locks the class object, which is the same monitor the static synchronized getApiInstance
        // holds. A constructor call and getApiInstance therefore cannot both see null and register
        // different objects.
        synchronized (AdminServiceImpl.class) {
            if (apiInstance == null) {
                apiInstance = this;
            }
        }
    }

    /**
     * The admin service that the server deployed, made when there is none yet.
     */
    public static synchronized AdminServiceImpl getApiInstance() {
        // The constructor registers the new object itself, and its synchronized block re-enters
        // the monitor already held here; apiInstance is then read back rather than the new object
        // being kept.
        if (apiInstance == null) {
            new AdminServiceImpl();
        }
        return apiInstance;
    }

    /**
     * Flattens the service instances of every deployed package into a new list. An instance listed
     * by two packages appears twice.
     */
    private List instances() {
        List instances = new ArrayList();
        PackageInfo[] packages = packageRepository.getAllPackages();
        for (int i = 0; i < packages.length; i++) {
            instances.addAll(Arrays.asList(packages[i].serviceInstances));
        }
        return instances;
    }

    /**
     * Same walk as instances(), collecting each package's endpoints instead.
     */
    private List endpoints() {
        List endpoints = new ArrayList();
        PackageInfo[] packages = packageRepository.getAllPackages();
        for (int i = 0; i < packages.length; i++) {
            endpoints.addAll(Arrays.asList(packages[i].serviceEndpoints));
        }
        return endpoints;
    }

    private void checkInstance(ServiceInstance serviceInstance) throws AdminServiceException {
        // List.contains uses the instance's equals, so a caller's own ServiceInstance object can
        // pass; the list is rebuilt on every check.
        if (!instances().contains(serviceInstance)) {
            throw new AdminServiceException("Unknown service instance " + serviceInstance);
        }
    }

    private void checkEndpoint(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        // ServiceEndpoint.equals compares transport method, path and instance, so a GET and a POST
        // endpoint on the same path count as different endpoints.
        if (!endpoints().contains(serviceEndpoint)) {
            throw new AdminServiceException("Unknown service endpoint " + serviceEndpoint);
        }
    }

    /**
     * The binding of the endpoint's transport method.
     */
    private ServiceBindingConfig binding(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        checkEndpoint(serviceEndpoint);
        // Transport method 4 selects the GET binding and every other value the POST binding. For
        // example, an endpoint with transportMethod 1 is served from the PostServiceBinding
        // configurable at its path.
        ServiceBindingConfig binding = (serviceEndpoint.transportMethod == 4)
            ? getGetServiceEndpointConfig(serviceEndpoint) : getPostServiceEndpointConfig(serviceEndpoint);
        // A known endpoint without a configurable of the chosen type becomes an exception here, so
        // callers of binding can use the result without a null check.
        if (binding == null) {
            throw new AdminServiceException("No binding configuration for service endpoint " + serviceEndpoint);
        }
        return binding;
    }

    private ServiceInstanceInfo info(ServiceInstance serviceInstance) {
        // A missing entry means the instance was never controlled; it is reported as ENABLE |
        // START and nothing is added to the map.
        Integer state = (Integer) states.get(serviceInstance);
        int requests = 0;
        List endpoints = endpoints();
        // The request count is the sum of hits over this instance's monitored endpoints, and
        // endpoints without a performance log add nothing. For example, logs with 3 and 5 hits
        // give 8.
        for (int i = 0; i < endpoints.size(); i++) {
            ServiceEndpoint endpoint = (ServiceEndpoint) endpoints.get(i);
            ServiceEndpointPerformanceLog log = (ServiceEndpointPerformanceLog) performanceLogs.get(endpoint.path);
            if (log != null && serviceInstance.equals(endpoint.serviceInstance)) {
                requests += log.hits;
            }
        }
        return new ServiceInstanceInfo(serviceInstance,
            (state == null) ? ControlOperations.ENABLE | ControlOperations.START : state.intValue(), requests);
    }

    private List endpointInfos(ServiceInstance serviceInstance) throws AdminServiceException {
        // Checks the instance up front, then reads each matching endpoint's debug flag from its
        // binding. One endpoint without a binding throws and aborts the whole list.
        checkInstance(serviceInstance);
        List infos = new ArrayList();
        List endpoints = endpoints();
        for (int i = 0; i < endpoints.size(); i++) {
            ServiceEndpoint endpoint = (ServiceEndpoint) endpoints.get(i);
            if (serviceInstance.equals(endpoint.serviceInstance)) {
                infos.add(new ServiceEndpointInfo(endpoint, binding(endpoint).isDebug()));
            }
        }
        return infos;
    }

    public ServiceInstanceInfo[] getServiceInstances() throws AdminServiceException {
        List instances = instances();
        // Skips checkInstance because every instance comes from the repository itself; with no
        // packages the array is empty.
        ServiceInstanceInfo[] infos = new ServiceInstanceInfo[instances.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = info((ServiceInstance) instances.get(i));
        }
        return infos;
    }

    public ServiceInstanceInfo getServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException {
        checkInstance(serviceInstance);
        return info(serviceInstance);
    }

    public ServiceEndpointInfo[] getServiceInstanceEndpoints(ServiceInstance serviceInstance) throws AdminServiceException {
        return (ServiceEndpointInfo[]) endpointInfos(serviceInstance).toArray(new ServiceEndpointInfo[0]);
    }

    public ServiceEndpointInfo[] getServiceInstancesEndpoints(ServiceInstance[] services) throws AdminServiceException {
        List infos = new ArrayList();
        // Results are concatenated in the order of services. One unknown instance throws, and the
        // endpoints gathered so far are discarded.
        for (int i = 0; i < services.length; i++) {
            infos.addAll(endpointInfos(services[i]));
        }
        return (ServiceEndpointInfo[]) infos.toArray(new ServiceEndpointInfo[0]);
    }

    public ServiceEndpointInfo getServiceEndpoint(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        // binding checks that the endpoint is known before its debug flag is read.
        return new ServiceEndpointInfo(serviceEndpoint, binding(serviceEndpoint).isDebug());
    }

    /**
     * The package that holds the instance; null where none does.
     */
    public org.ixretia.wasp.admin.Package getPackage(ServiceInstance serviceInstance) throws AdminServiceException {
        // Returns the first package, in repository order, that lists the instance. Unlike
        // getServiceInstance, an unknown instance does not throw here.
        PackageInfo[] packages = packageRepository.getAllPackages();
        for (int i = 0; i < packages.length; i++) {
            if (detectServiceWithinPackage(packages[i], serviceInstance)) {
                return packages[i].pckg;
            }
        }
        return null;
    }

    /**
     * ENABLE and DISABLE replace one half of the state, START and STOP the other; GET reads it.
     * Returns the state after the operation.
     */
    public int serviceInstanceStateControl(ServiceInstance serviceInstance, int controlOperation) throws AdminServiceException {
        checkInstance(serviceInstance);
        // Locking the synchronized map itself makes this read-modify-write atomic against other
        // callers of this method.
        synchronized (states) {
            // Reading through info makes a never-controlled instance start from ENABLE | START.
            int state = info(serviceInstance).state;
            switch (controlOperation) {
                case ControlOperations.ENABLE:
                case ControlOperations.DISABLE:
                    // Clears whatever bits ENABLE and DISABLE set in the state, then ORs in the
                    // requested operation; the START and STOP bits stay as they were.
                    state = (state & ~(ControlOperations.ENABLE | ControlOperations.DISABLE)) | controlOperation;
                    break;
                case ControlOperations.START:
                case ControlOperations.STOP:
                    // Same replacement as above for the START and STOP bits, leaving ENABLE and
                    // DISABLE untouched.
                    state = (state & ~(ControlOperations.START | ControlOperations.STOP)) | controlOperation;
                    break;
                // GET changes nothing, but the state is still stored below, so a first GET records
                // the default in the map.
                case ControlOperations.GET:
                    break;
                default:
                    // Throws before the put, so an unknown operation leaves the stored state
                    // unchanged.
                    throw new AdminServiceException("Unknown control operation.");
            }
            states.put(serviceInstance, Integer.valueOf(state));
            return state;
        }
    }

    /**
     * These wrappers discard the state that serviceInstanceStateControl returns.
     */
    public void enableServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException {
        serviceInstanceStateControl(serviceInstance, ControlOperations.ENABLE);
    }

    public void disableServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException {
        serviceInstanceStateControl(serviceInstance, ControlOperations.DISABLE);
    }

    public void startServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException {
        serviceInstanceStateControl(serviceInstance, ControlOperations.START);
    }

    public void stopServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException {
        serviceInstanceStateControl(serviceInstance, ControlOperations.STOP);
    }

    public boolean isAuthorizationRequired(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return binding(serviceEndpoint).isAuthorizationRequired();
    }

    public void setAuthorizationRequired(ServiceEndpoint serviceEndpoint, boolean authorizationRequired) throws AdminServiceException {
        // binding checks the endpoint first, so an unknown endpoint throws before anything is
        // changed or flushed.
        binding(serviceEndpoint).setAuthorizationRequired(authorizationRequired);
        Configurator.flush();
    }

    /**
     * The identity associations, without their passwords.
     */
    public IdentityAssociationImpl[] getIdentityAssociations(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        // Each configuration entry is wrapped in a new IdentityAssociationImpl; an endpoint with
        // none gives an empty array.
        ServiceBindingConfig.IdentityAssociation[] confs = binding(serviceEndpoint).getIdentityAssociations();
        IdentityAssociationImpl[] identityAssociations = new IdentityAssociationImpl[confs.length];
        for (int i = 0; i < confs.length; i++) {
            identityAssociations[i] = new IdentityAssociationImpl(confs[i]);
        }
        return identityAssociations;
    }

    public void addIdentityAssociation(ServiceEndpoint serviceEndpoint, IdentityAssociationImpl identityAssociation) throws AdminServiceException {
        ServiceBindingConfig binding = binding(serviceEndpoint);
        // The entry is created by the binding itself and then filled from the caller's object
        // through copy.
        ServiceBindingConfig.IdentityAssociation conf = binding.newIdentityAssociation();
        identityAssociation.copy(conf, true);
        // The binding's array is copied into a list, the new entry is appended and the whole array
        // is set back. Existing entries are not checked, so adding the same names twice stores two
        // entries.
        List confs = new ArrayList(Arrays.asList(binding.getIdentityAssociations()));
        confs.add(conf);
        binding.setIdentityAssociations((ServiceBindingConfig.IdentityAssociation[]) confs.toArray(new ServiceBindingConfig.IdentityAssociation[0]));
        Configurator.flush();
    }

    /**
     * Removes the associations of the same provider and identity name.
     */
    public void removeIdentityAssociation(ServiceEndpoint serviceEndpoint, IdentityAssociationImpl identityAssociation) throws AdminServiceException {
        ServiceBindingConfig binding = binding(serviceEndpoint);
        List confs = new ArrayList(Arrays.asList(binding.getIdentityAssociations()));
        // Walks backwards so that removing index i does not shift entries still to be visited;
        // every match is removed, not just the first.
        for (int i = confs.size() - 1; i >= 0; i--) {
            ServiceBindingConfig.IdentityAssociation conf = (ServiceBindingConfig.IdentityAssociation) confs.get(i);
            if (identityAssociation.getProviderName().equals(conf.getProviderName())
                && identityAssociation.getIdentityName().equals(conf.getIdentityName())) {
                confs.remove(i);
            }
        }
        // The array is written back and flushed even when nothing matched.
        binding.setIdentityAssociations((ServiceBindingConfig.IdentityAssociation[]) confs.toArray(new ServiceBindingConfig.IdentityAssociation[0]));
        Configurator.flush();
    }

    public String getInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return binding(serviceEndpoint).getInitiatingSecurityProvider();
    }

    public void setInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint, String providerName) throws AdminServiceException {
        binding(serviceEndpoint).setInitiatingSecurityProvider(providerName);
        Configurator.flush();
    }

    public String[] getAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        return binding(serviceEndpoint).getAcceptingSecurityProviders();
    }

    public void setAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint, String[] providerNames) throws AdminServiceException {
        // Replaces the whole list; addAcceptingSecurityProviders is the call that keeps existing
        // names.
        binding(serviceEndpoint).setAcceptingSecurityProviders(providerNames);
        Configurator.flush();
    }

    public void addAcceptingSecurityProvider(ServiceEndpoint serviceEndpoint, String providerName) throws AdminServiceException {
        // Wraps the single name so that the duplicate check of the array form applies.
        addAcceptingSecurityProviders(serviceEndpoint, new String[] {providerName});
    }

    /**
     * Appends the names that the list doesn't hold yet.
     */
    public void addAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint, String[] providerNames) throws AdminServiceException {
        ServiceBindingConfig binding = binding(serviceEndpoint);
        // Existing order is kept and new names are appended in argument order. Because names grows
        // during the loop, a repeated argument is added once: for example, [a] plus [b, a, b]
        // gives [a, b].
        List names = new ArrayList(Arrays.asList(binding.getAcceptingSecurityProviders()));
        for (int i = 0; i < providerNames.length; i++) {
            if (!names.contains(providerNames[i])) {
                names.add(providerNames[i]);
            }
        }
        binding.setAcceptingSecurityProviders((String[]) names.toArray(new String[0]));
        Configurator.flush();
    }

    /**
     * ENABLE gives true, DISABLE false, GET null.
     */
    private static Boolean flag(int controlOperation) throws AdminServiceException {
        // Any other operation, such as START or ADD, throws.
        switch (controlOperation) {
            case ControlOperations.ENABLE:
                return Boolean.TRUE;
            case ControlOperations.DISABLE:
                return Boolean.FALSE;
            case ControlOperations.GET:
                return null;
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
    }

    public boolean debugControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        ServiceBindingConfig binding = binding(serviceEndpoint);
        Boolean debug = flag(controlOperation);
        // Only ENABLE and DISABLE write and flush. The returned flag is read back from the binding
        // after any change.
        if (debug != null) {
            binding.setDebug(debug.booleanValue());
            Configurator.flush();
        }
        return binding.isDebug();
    }

    public boolean polymorphismControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        ServiceBindingConfig binding = binding(serviceEndpoint);
        // Same pattern as debugControl, applied to the polymorphism flag.
        Boolean polymorphism = flag(controlOperation);
        if (polymorphism != null) {
            binding.setPolymorphism(polymorphism.booleanValue());
            Configurator.flush();
        }
        return binding.isPolymorphism();
    }

    /**
     * ADD keeps the new log for the endpoint and returns it, GET and RESET return the kept one
     * (null when the endpoint is not monitored), REMOVE drops it and returns it.
     */
    private Object logControl(Map logs, ServiceEndpoint serviceEndpoint, int controlOperation, Object newLog) throws AdminServiceException {
        // Checking first makes an unknown endpoint throw for every operation, including GET. Logs
        // are keyed by path, and ADD replaces any log already kept for that path.
        checkEndpoint(serviceEndpoint);
        switch (controlOperation) {
            case ControlOperations.ADD:
                logs.put(serviceEndpoint.path, newLog);
                return newLog;
            case ControlOperations.GET:
            case ControlOperations.RESET:
                return logs.get(serviceEndpoint.path);
            case ControlOperations.REMOVE:
                // Returns the dropped log, or null when none was kept.
                return logs.remove(serviceEndpoint.path);
            default:
                throw new AdminServiceException("Unknown control operation.");
        }
    }

    public ServiceEndpointPerformanceLog performanceControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        // A new log is created only for ADD; for the other operations the null passed in is
        // ignored by logControl.
        ServiceEndpointPerformanceLog log = (ServiceEndpointPerformanceLog) logControl(performanceLogs, serviceEndpoint,
            controlOperation, (controlOperation == ControlOperations.ADD) ? new ServiceEndpointPerformanceLog() : null);
        // RESET fetches the kept log through logControl and calls reset on it here. An unmonitored
        // endpoint yields null, and nothing is reset.
        if (controlOperation == ControlOperations.RESET && log != null) {
            log.reset();
        }
        return log;
    }

    public ServiceEndpointThroughputLog dataThroughputControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException {
        ServiceEndpointThroughputLog log = (ServiceEndpointThroughputLog) logControl(throughputLogs, serviceEndpoint,
            controlOperation, (controlOperation == ControlOperations.ADD) ? new ServiceEndpointThroughputLog() : null);
        // Same RESET handling as performanceControl, applied to the throughput log.
        if (controlOperation == ControlOperations.RESET && log != null) {
            log.reset();
        }
        return log;
    }

    /**
     * The build's name, artifact, version and time, from the resource that Maven filters, with the
     * running Java and operating system.
     */
    public Version getServerVersion() {
        Properties build = new Properties();
        // The relative name is resolved against this class's package, and try-with-resources
        // closes the stream. A read failure becomes an unchecked IllegalStateException because the
        // method declares no checked exception.
        try (InputStream in = AdminServiceImpl.class.getResourceAsStream("version.properties")) {
            build.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to read the build version", e);
        }
        // Properties.getProperty gives null for any key the resource lacks, so that field of the
        // Version is null.
        return new Version(build.getProperty("name"), build.getProperty("artifactId"), build.getProperty("build"),
            build.getProperty("version"), build.getProperty("version"), System.getProperty("java.version"),
            System.getProperty("os.name"), System.getProperty("os.version"));
    }

    public IpFilterInfo ipFilterInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation,
        boolean allowedByDefault, IpFilterRule[] ipFilterRules) throws AdminServiceException {
        // Passed on without an endpoint check here.
        return InterceptorControl.getInstance().ipFilterInterceptorControl(serviceEndpoint, controlOperation,
            allowedByDefault, ipFilterRules);
    }

    public InterceptorInfo[] interceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation,
        InterceptorInfo interceptorInfo) throws AdminServiceException {
        return InterceptorControl.getInstance().interceptorControl(serviceEndpoint, controlOperation, interceptorInfo);
    }

    public int messageSizeInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation,
        int maxMessageLength) throws AdminServiceException {
        return InterceptorControl.getInstance().messageSizeInterceptorControl(serviceEndpoint, controlOperation,
            maxMessageLength);
    }

    /**
     * This and the following preference calls are passed straight to
     * ServerPreferencesImpl.getInstance().
     */
    public PrefsMetadata[] getPrefsMetadata() throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().getPrefsMetadata();
    }

    public Element getPreferences(PrefsMetadata beanMetadata) throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().getPreferences(beanMetadata);
    }

    public String[] setPreferences(PrefsMetadata beanMetadata, Element beanDOM) throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().setPreferences(beanMetadata, beanDOM);
    }

    public String[] setEndpointPreferences(PrefsMetadata beanMetadata, Element beanDOM, ServiceEndpoint endpoint) throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().setEndpointPreferences(beanMetadata, beanDOM, endpoint);
    }

    public Element getEndpointPreferences(PrefsMetadata beanMetadata, ServiceEndpoint endpoint) throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().getEndpointPreferences(beanMetadata, endpoint);
    }

    public PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException {
        return ServerPreferencesImpl.getInstance().getEndpointPrefsMetadata();
    }
}
