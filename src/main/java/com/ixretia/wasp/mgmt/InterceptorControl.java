/*
 * Manages the interceptors on runtime service endpoints for an admin interface: per-binding IP
 * filters, any interceptor known to the shared repository, and one shared message-size checker.
 * Each public control method resolves the admin-level ServiceEndpoint to its runtime endpoint with
 * getRTServiceEndpoint and then dispatches on a ControlOperations code. Interceptors are looked up
 * and registered by name in the inherited interceptorRepository, then inserted into or removed
 * from the endpoint's Interceptors list. Changes are saved through Configurator:
 * storeIpFilterInterceptor writes a filter's settings into the package configuration, and
 * storeInterceptorChain rewrites the per-path chain and points the service binding at it, each
 * ending with Configurator.flush(). Callers reach the single instance through getInstance.
 */
package com.ixretia.wasp.mgmt;

import com.idoox.debug.Category;
import com.idoox.wasp.config.InterceptorChainConfig;
import com.idoox.wasp.interceptor.IPFilterInterceptor;
import com.idoox.wasp.server.config.ServiceBindingConfig;
import com.ixretia.wasp.admin.interceptor.MsgSizeCheckerInterceptor;
import com.ixretia.wasp.admin.interceptor.StoreInterceptorChainHelper;
import com.ixretia.wasp.dd.DescriptorConverter;
import com.ixretia.wasp.webservice.InterceptorsImpl;

import java.util.Iterator;
import java.util.Set;

import org.idoox.config.Configurable;
import org.idoox.config.Configurator;
import org.idoox.wasp.Context;
import org.idoox.wasp.WaspInternalException;
import org.idoox.wasp.interceptor.Interceptor;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ControlOperations;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.webservice.IPersistentConfiguration;
import org.ixretia.wasp.webservice.Interceptors;

public class InterceptorControl extends MgmtService {

    /**
     * Logger used for debug traces of the ADD path and chain storage, and for the class-space
     * error in storeIpFilterInterceptor.
     */
    private Category cat = Category.getCategory(InterceptorControl.class.getName());
    /**
     * Created lazily by getInstance under the class lock and then shared by all callers.
     */
    private static InterceptorControl instance = null;
    /**
     * Repository key of the one shared MsgSizeCheckerInterceptor; the same name is also what gets
     * inserted into each endpoint's chain.
     */
    private static final String MSG_SIZE_INTERCEPTOR_NAME = "msgSizeCheckerInterceptor";

    private InterceptorControl() {
    }

    /**
     * At most one instance is created.
     */
    public static InterceptorControl getInstance() {
        // Locking on the class object makes the null check and the creation one step, so two
        // threads on first access cannot each build an instance; messageSizeInterceptorControl
        // uses the same lock.
        synchronized (InterceptorControl.class) {
            if (instance == null)
                instance = new InterceptorControl();
        }

        return instance;
    }

    /**
     * ADD_RULE and REMOVE_RULE need an IP filter already in the repository and exactly one
     * non-null rule; GET returns the filter's default and rules, or null when it is not in the
     * chain; ADD creates or reconfigures the filter and inserts it; REMOVE takes it out of the
     * chain and the repository. allowedByDefault is read only by ADD, and every operation except
     * GET returns null.
     */
    public IpFilterInfo ipFilterInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation,
                                                   boolean allowedByDefault,
                                                   IpFilterRule[] ipFilterRules) throws AdminServiceException {
        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (serviceEndpoint == null) {
            throw new AdminServiceException("Service endpoint can't be null!");
        }

        if (serviceEndpoint.path == null)
            throw new AdminServiceException("Service endpoint path can't be null!");

        IPFilterInterceptor ipFilterInterceptor = null;
        // The name keys the filter per path and per binding, so GET and POST bindings of one path
        // get separate filters: path "/svc" with transportMethod 5 (bit 4 set) gives
        // "ipFilterInterceptor{/svc}GET", with 2 it gives "ipFilterInterceptor{/svc}POST".
        String interceptorName = "ipFilterInterceptor{" + serviceEndpoint.path + "}"
                + ((serviceEndpoint.transportMethod & 4) != 0 ? "GET" : "POST");


        switch (controlOperation) {
            case ControlOperations.ADD_RULE:
                // Rule edits only look the filter up in the repository, so it must first have been
                // created by the ADD operation.
                ipFilterInterceptor = (IPFilterInterceptor)interceptorRepository.getInterceptor(interceptorName);

                if (ipFilterInterceptor == null)
                    throw new AdminServiceException("IP filter interceptor is not in chain for this binding.");

                // A rule array of length zero or two, or holding a null entry, is rejected before
                // the filter is touched.
                if (ipFilterRules == null || ipFilterRules.length != 1 || ipFilterRules[0] == null)
                    throw new AdminServiceException("Array of rules must contain right one valid rule!");

                // Any exception from addRule or from storing the filter is turned into the same
                // "not valid" message, so a storage failure is reported under that wording too.
                try {
                    ipFilterInterceptor.addRule(ipFilterRules[0].address, ipFilterRules[0].netmask,
                                                ipFilterRules[0].allow);
                    storeIpFilterInterceptor(serviceEndpoint, ipFilterInterceptor, interceptorName);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to add the rule - it is not valid!");
                }

                break;

            case ControlOperations.REMOVE_RULE:
                ipFilterInterceptor = (IPFilterInterceptor)interceptorRepository.getInterceptor(interceptorName);

                if (ipFilterInterceptor == null)
                    throw new AdminServiceException("IP filter interceptor is not in chain for this binding.");

                if (ipFilterRules == null || ipFilterRules.length != 1 || ipFilterRules[0] == null)
                    throw new AdminServiceException("Array of rules must contain right one valid rule!");

                try {
                    // Removal matches a rule by address and netmask only; the allow flag in the
                    // given rule is not used.
                    ipFilterInterceptor.removeRule(ipFilterRules[0].address, ipFilterRules[0].netmask);
                    storeIpFilterInterceptor(serviceEndpoint, ipFilterInterceptor, interceptorName);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to remove the rule - it is not valid!");
                }

                break;

            case ControlOperations.GET:
                try {
                    // A filter that exists in the repository but is absent from this endpoint's
                    // chain is reported as not present.
                    if (!detectInterceptor(endpoint, interceptorName))
                        return null;

                    ipFilterInterceptor = (IPFilterInterceptor)interceptorRepository.getInterceptor(interceptorName);

                    IPFilterInterceptor.Rule[] rules = null;

                    if (ipFilterInterceptor == null)
                        return null;

                    rules = ipFilterInterceptor.getRules();
                    // Each runtime rule is copied into an admin IpFilterRule in the same order; a
                    // filter with no rules yields an empty array rather than null.
                    IpFilterRule[] result = new IpFilterRule[rules.length];

                    for (int i = 0; i < rules.length; i++) {
                        result[i] = new IpFilterRule(rules[i].address, rules[i].netmask, rules[i].allow);
                    }

                    return new IpFilterInfo(ipFilterInterceptor.getAllowedByDefault(), result);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to get IP filter interceptor info!", e);
                }

            case ControlOperations.ADD:
                try {
                    // If the filter is already in the chain, ADD changes nothing, neither
                    // allowedByDefault nor the rules, and returns null.
                    if (detectInterceptor(endpoint, interceptorName))
                        return null;

                    ipFilterInterceptor = (IPFilterInterceptor)interceptorRepository.getInterceptor(interceptorName);
                    IPFilterInterceptor.Rule[] rules = null;

                    if (ipFilterInterceptor == null) {
                        // With a null rules argument the new filter is built with a null rule
                        // array.
                        if (ipFilterRules != null) {
                            rules = new IPFilterInterceptor.Rule[ipFilterRules.length];

                            for (int i = 0; i < ipFilterRules.length; i++) {
                                rules[i] = new IPFilterInterceptor.Rule(ipFilterRules[i].address,
                                        ipFilterRules[i].netmask, ipFilterRules[i].allow);
                            }
                        }

                        ipFilterInterceptor = new IPFilterInterceptor(allowedByDefault, rules);
                        interceptorRepository.addInterceptor(interceptorName, ipFilterInterceptor);
                    } else {
                        // A filter that is in the repository but not in the chain is reused: the
                        // default is always overwritten, and its rules are replaced only when a
                        // non-null array is passed, so null keeps the existing rules.
                        ipFilterInterceptor.setAllowedByDefault(allowedByDefault);

                        if (ipFilterRules != null) {
                            rules = new IPFilterInterceptor.Rule[ipFilterRules.length];

                            for (int i = 0; i < ipFilterRules.length; i++) {
                                rules[i] = new IPFilterInterceptor.Rule(ipFilterRules[i].address,
                                        ipFilterRules[i].netmask, ipFilterRules[i].allow);
                            }

                            ipFilterInterceptor.setRules(rules);
                        }
                    }

                    InterceptorsImpl interceptorsImpl = (InterceptorsImpl)endpoint.getInterceptors();
                    // Order here is registration in the repository, insertion into the endpoint
                    // chain by name, storing the filter settings, then storing the whole chain so
                    // the binding points at it.
                    interceptorsImpl.addInterceptor(interceptorName, 1);
                    storeIpFilterInterceptor(serviceEndpoint, ipFilterInterceptor, interceptorName);

                    // A failure to store the chain reaches the outer handler and is reported with the
                    // ws context message.
                    storeInterceptorChain(serviceEndpoint);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to get ws context for this path.");
                }

                break;

            case ControlOperations.REMOVE:
                try {
                    // The interceptor is removed from the endpoint chain before it is dropped from
                    // the repository, while the name still resolves to the instance. A failure
                    // while storing the chain afterwards is reported.
                    endpoint.getInterceptors()
                            .remove(interceptorRepository.getInterceptor(interceptorName));
                    // The repository entry is dropped only after the chain entry, because the
                    // chain removal above resolves the instance through this name.
                    interceptorRepository.removeInterceptor(interceptorName);

                    try {
                        storeInterceptorChain(serviceEndpoint);
                    } catch (Exception e) {
                        throw new AdminServiceException("Unable to store the chain.", e);
                    }
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to remove interceptor.", e);
                }
        }

        // Reached by ADD_RULE, REMOVE_RULE, ADD, REMOVE and any unrecognised operation code, all
        // of which return null.
        return null;
    }

    /**
     * Generic chain control: only GET_ALL accepts a null endpoint. GET and GET_ALL return arrays;
     * ADD, REMOVE, REMOVE_ALL and STORE return null; unknown codes throw.
     */
    public InterceptorInfo[] interceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation,
                                                InterceptorInfo interceptorInfo) throws AdminServiceException {
        if (serviceEndpoint == null && controlOperation != ControlOperations.GET_ALL) {
            throw new AdminServiceException("Service endpoint can't be null!");
        }

        org.ixretia.wasp.webservice.ServiceEndpoint endpointRT = null;

        if (serviceEndpoint != null) {
            endpointRT = getRTServiceEndpoint(serviceEndpoint);
        }

        InterceptorInfo[] interceptorInfos = null;

        switch (controlOperation) {
            case ControlOperations.ADD:
                cat.debug(" ADD operation...");

                // Resolves the interceptor by repository name first, then by class name, so
                // interceptorInfo.name may hold either.
                Interceptor interceptor = findInterceptor(interceptorInfo);

                if (interceptor == null) {
                    throw new AdminServiceException("Unknown interceptor: " + interceptorInfo.name);
                }

                // Rejects an instance that is already in this endpoint's chain, so one instance is
                // never inserted twice.
                if (detectInterceptor(endpointRT, interceptor)) {
                    throw new AdminServiceException("Interceptor " + interceptor.getClass().getName()
                            + " is already registered to endpoint " + endpointRT.getPath());
                }

                InterceptorsImpl interceptorsImpl = null;

                try {
                    // adding to interceptor repository if it is not there
                    if (interceptorRepository.getInterceptor(interceptorInfo.name) == null)
                        interceptorRepository.addInterceptor(interceptorInfo.name, interceptor);

                    // The caller's direction and position decide where and how the named entry is
                    // placed in the chain.
                    interceptorsImpl = (InterceptorsImpl)endpointRT.getInterceptors();
                    interceptorsImpl.addInterceptor(interceptorInfo.name, interceptorInfo.direction,
                            interceptorInfo.position);
                } catch (Exception e) {
                    throw new AdminServiceException("Interceptor " + interceptorInfo.name
                            + " can not be inserted to endpoint" + endpointRT.getPath(), e);
                }

                break;

            case ControlOperations.REMOVE:
                try {
                    // REMOVE uses only interceptorInfo.position as a chain index; the name is
                    // ignored and the repository entry stays.
                    endpointRT.getInterceptors().remove(interceptorInfo.position);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to remove interceptor " + serviceEndpoint, e);
                }

                break;

            case ControlOperations.REMOVE_ALL: {
                // A null chain returns at once; otherwise every entry is removed.
                Interceptors interceptors = endpointRT.getInterceptors();

                if (interceptors == null) {
                    return null;
                }

                // Removing index 0 until the list is empty avoids skipping entries, which an index
                // loop would do as later entries shift down after each removal.
                while (interceptors.size() > 0) {
                    interceptors.remove(0);
                }
            }
            // ADD, REMOVE and REMOVE_ALL change only the runtime chain; a separate STORE call is
            // needed to save the result.
            break;

            case ControlOperations.GET:
                return getInterceptorChainInterceptors(serviceEndpoint);

            case ControlOperations.GET_ALL:
                // GET_ALL lists every name in the repository, whether or not it is attached to any
                // endpoint, and fills only the name of each InterceptorInfo.
                String[] interceptorNames = (String[])interceptorRepository.getInterceptorNames()
                        .toArray(new String[0]);

                if (interceptorNames != null) {
                    interceptorInfos = new InterceptorInfo[interceptorNames.length];

                    for (int i = 0; i < interceptorNames.length; i++) {
                        interceptorInfos[i] = new InterceptorInfo();

                        interceptorInfos[i].name = interceptorNames[i];
                    }
                }

                return interceptorInfos;

            // Saves the endpoint's current runtime chain via storeInterceptorChain.
            case ControlOperations.STORE: {
                try {
                    storeInterceptorChain(serviceEndpoint);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to store the chain.", e);
                }
            }
            break;

            default:
                throw new AdminServiceException("Unknown control operation.");
        }

        return null;
    }

    /**
     * Finds interceptor either by its name or by specified class name
     */
    private Interceptor findInterceptor(InterceptorInfo interceptorInfo) {
        // When no instance is registered under the given name, the loop compares it with the class
        // name of each registered instance and returns the first match in the set's iteration
        // order, or null if none matches.
        Interceptor interceptor = interceptorRepository.getInterceptor(interceptorInfo.name);

        if (interceptor != null) {
            return interceptor;
        }

        Set names = interceptorRepository.getInterceptorNames();

        for (Iterator iterator = names.iterator(); iterator.hasNext();) {
            String name = (String)iterator.next();

            Interceptor interceptorTmp = interceptorRepository.getInterceptor(name);

            if (interceptorTmp != null) {
                if (interceptorTmp.getClass().getName().equals(interceptorInfo.name)) {
                    return interceptorTmp;
                }
            }
        }

        return null;
    }

    /**
     * Produces one InterceptorInfo per chain entry in chain order, with position equal to the
     * index; an empty chain gives an empty array.
     */
    private InterceptorInfo[] getInterceptorChainInterceptors(ServiceEndpoint serviceEndpoint) throws
            AdminServiceException {
        if (serviceEndpoint == null) {
            throw new AdminServiceException("Service endpoint can't be null!");
        }


        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        Interceptors interceptors = endpoint.getInterceptors();
        InterceptorInfo[] interceptorInfos = new InterceptorInfo[interceptors.size()];
        // The persistent configuration service is fetched from the Context by its interface name.
        IPersistentConfiguration iPersistentConfiguration = (IPersistentConfiguration)Context
                .getInstance("org.ixretia.wasp.webservice.IPersistentConfiguration");

        for (int i = 0; i < interceptors.size(); i++) {
            // The name comes from the stored configuration at index i when one exists, otherwise
            // from the interceptor's class name.
            Configurable configurable = iPersistentConfiguration.getInterceptorConfiguration(i, endpoint);

            String interceptorName = null;

            if (configurable != null) {
                interceptorName = configurable.getName();
            } else {
                interceptorName = interceptors.get(i).getClass().getName();
            }

            InterceptorInfo interceptorInfo = new InterceptorInfo(interceptorName,
                    interceptors.getDirection(i), i);

            interceptorInfos[i] = interceptorInfo;
        }

        return interceptorInfos;
    }

    /**
     * Saves the endpoint's runtime chain: an empty result clears the binding's transport
     * interceptors; otherwise entries already listed in the server-wide chain are dropped, the
     * rest are written as a per-path chain in the package configuration, and the binding is
     * pointed at that chain by name.
     */
    private void storeInterceptorChain(ServiceEndpoint serviceEndpoint) throws AdminServiceException {
        // get server chains
        Configurable configurable = null;
        StoreInterceptorChainHelper helper = null;
        String chainName = null;

        // The current chain is read back through the same method that serves GET, so stored names
        // match what GET reports.
        InterceptorInfo[] interceptorInfos = getInterceptorChainInterceptors(serviceEndpoint);

        //only when interceptors configured!!!
        if (interceptorInfos == null || interceptorInfos.length == 0) {
            Object sconfigurable = null;

            // Exact equality with 4 selects the GET binding configuration; any other value tries
            // the POST one first and falls back to GET when that is null.
            if (serviceEndpoint.transportMethod == 4)
                sconfigurable = getGetServiceEndpointConfig(serviceEndpoint);
            else
                sconfigurable = getPostServiceEndpointConfig(serviceEndpoint);

            if (sconfigurable == null) {
                sconfigurable = getGetServiceEndpointConfig(serviceEndpoint);
            }

            if (sconfigurable != null) {
                ((ServiceBindingConfig)sconfigurable).setTransportInterceptors("");
            }

            // The flush is needed for the cleared binding to be written out before returning.
            Configurator.flush();

            return;
        }

        // get static server chain name
        chainName = "serverTransportInterceptors";
        // The server-wide chain whose instance names are filtered out of the per-path chain below.
        configurable = Configurator.getConfigurable("InterceptorChain", chainName);

        InterceptorChainConfig defaultChain = (InterceptorChainConfig)configurable
                .narrow(InterceptorChainConfig.class);

        if (defaultChain != null) {
            InterceptorChainConfig.InterceptorConfig[] defaultInterceptors = defaultChain.getInterceptors();

            if (defaultInterceptors != null && defaultInterceptors.length > 0) {
                int removed = 0;

                // Each chain entry whose name appears in the server chain is nulled and counted,
                // so the stored per-path chain holds only entries not already in that chain.
                // Example: chain [a, b, c] with b in the server chain gives removed 1, newLength 2
                // and the compacted array [a, c].
                for (int i = 0; i < defaultInterceptors.length; i++) {
                    // Server entries without an instance name cannot match and are skipped.
                    if (defaultInterceptors[i].getInstanceName() == null)
                        continue;

                    for (int j = 0; j < interceptorInfos.length; j++) {
                        // Already-nulled entries are skipped, so each chain entry is counted at
                        // most once and removed never exceeds the array length.
                        if (interceptorInfos[j] == null)
                            continue;

                        if (defaultInterceptors[i].getInstanceName().equals(interceptorInfos[j].name)) {
                            removed++;
                            interceptorInfos[j] = null;
                        }
                    }
                }

                int newLength = interceptorInfos.length - removed;
                int newI = 0;

                if (newLength > 0) {
                    InterceptorInfo[] interceptorInfosAux = new InterceptorInfo[newLength];

                    for (int i = 0; i < interceptorInfos.length; i++) {
                        if (interceptorInfos[i] != null) {
                            interceptorInfosAux[newI++] = interceptorInfos[i];
                        }
                    }

                    interceptorInfos = interceptorInfosAux;
                } else {
                    // When every entry was filtered out the array becomes null, which sends
                    // control into the clearing branch below.
                    interceptorInfos = null;
                }
            }
        }

        if (interceptorInfos == null || interceptorInfos.length == 0) {
            Object sconfigurable = null;

            if (serviceEndpoint.transportMethod == 4)
                sconfigurable = getGetServiceEndpointConfig(serviceEndpoint);
            else
                sconfigurable = getPostServiceEndpointConfig(serviceEndpoint);

            if (sconfigurable == null) {
                sconfigurable = getGetServiceEndpointConfig(serviceEndpoint);
            }

            if (sconfigurable != null) {
                ((ServiceBindingConfig)sconfigurable).setTransportInterceptors("");
            }

            Configurator.flush();

            return;
        }

        // get package
        org.ixretia.wasp.admin.Package ddPackage = AdminServiceImpl.getApiInstance()
                .getPackage(serviceEndpoint.serviceInstance);

        String packageName = null;

        // The package name is encoded from context, namespace and name; with no package, or one
        // lacking both namespace and name, "main" is used.
        if (ddPackage != null && (ddPackage.targetNamespace != null || ddPackage.name != null))
            packageName = DescriptorConverter.encodeName(ddPackage.context, ddPackage.targetNamespace, ddPackage
                    .name);
        else
            packageName = "main";

        configurable = Configurator.getConfigurable("config", packageName);

        // Without a package configuration or a chain helper the method returns without writing or
        // flushing anything.
        if (configurable == null)
            return;

        helper = (StoreInterceptorChainHelper)configurable.narrow(StoreInterceptorChainHelper.class);

        if (helper == null)
            return;

        boolean wacChainPresent = false;

        // One chain name per path, shared by the GET and POST bindings: path "/svc" gives
        // "wacInterceptorChain[/svc]".
        chainName = "wacInterceptorChain[" + serviceEndpoint.path + "]";

        // creating new interceptor chain
        InterceptorChainConfig newChain = helper.newInterceptorChain();
        InterceptorChainConfig[] newChains = null;
        InterceptorChainConfig[] chains = helper.getInterceptorChain();

        if (chains != null) {
            cat.debug("Chains != null...");

            // One slot larger than the existing list so the new chain can be appended when no
            // chain of this name exists.
            InterceptorChainConfig[] helperChains = new InterceptorChainConfig[chains.length + 1];

            cat.debug("Detect whether " + chainName + " is already there...");

            for (int i = 0; i < chains.length; i++) {
                // On a match the old chain loses its name and the new chain takes its slot in the
                // existing array; the break leaves helperChains partly filled, but it is not used
                // in that case.
                if ((chains[i].getName() != null) && chains[i].getName().equals(chainName)) {
                    chains[i].setName(null);
                    wacChainPresent = true;
                    chains[i] = newChain;

                    break;
                }

                helperChains[i] = chains[i];
            }

            if (wacChainPresent) {
                cat.debug(" Detected (" + chainName + ")!");
                // Replacing in place keeps the list length and the order of the other chains.
                newChains = chains;
            } else {
                cat.debug(" Not found (" + chainName + ")!");

                // No chain of this name was found, so the new chain goes at the end of the copied
                // list.
                helperChains[chains.length] = newChain;
                newChains = helperChains;
            }
        } else {
            cat.debug("Chains == null...");
            // A package with no chains gets a list holding only the new chain.
            newChains = new InterceptorChainConfig[1];
            newChains[0] = newChain;
        }

        newChain.setName(chainName);
        newChain.setClassName("com.idoox.wasp.interceptor.TransportInterceptorChainImpl");

        InterceptorChainConfig.InterceptorConfig[] interceptors = new InterceptorChainConfig.InterceptorConfig[interceptorInfos
                .length];

        // Each remaining InterceptorInfo becomes one chain entry in the same order.
        for (int i = 0; i < interceptorInfos.length; i++) {
            interceptors[i] = newChain.newInterceptor();
            interceptors[i].setInstanceName(interceptorInfos[i].name);
            // Direction bits map to flags: 1 sets in, 2 sets out, so 3 gives both and 0 neither.
            interceptors[i].setIn((interceptorInfos[i].direction & 1) != 0);
            interceptors[i].setOut((interceptorInfos[i].direction & 2) != 0);
        }

        newChain.setInterceptors(interceptors);

        // store this chain (package)
        helper.setInterceptorChain(newChains);

        // store chain name to the service binding config
        Object sconfigurable = null;


        // Unlike the clearing branches, there is no GET fallback here, so when the POST lookup
        // gives null no binding is updated, though the chain is still saved.
        if (serviceEndpoint.transportMethod == 4)
            sconfigurable = getGetServiceEndpointConfig(serviceEndpoint);
        else
            sconfigurable = getPostServiceEndpointConfig(serviceEndpoint);

        if (sconfigurable != null) {
            ((ServiceBindingConfig)sconfigurable).setTransportInterceptors(chainName);
        }

        Configurator.flush();
    }

    /**
     * Returns the path's current size limit after the operation. ADD with a negative limit returns
     * -1 and changes nothing; ADD on an endpoint that already has the checker returns the existing
     * limit unchanged; GET only reads; REMOVE drops the limit and the chain entry. None of these
     * save the chain; that needs interceptorControl with STORE.
     */
    public int messageSizeInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, int
                                             maxMessageLength) throws AdminServiceException {
        cat.debug("Entering messageSizeInterceptorControl...");

        if (serviceEndpoint == null)
            throw new AdminServiceException("Service endpoint can't be null!");

        if (serviceEndpoint.path == null)
            throw new AdminServiceException("Service endpoint path can't be null!");

        org.ixretia.wasp.webservice.ServiceEndpoint endpoint = getRTServiceEndpoint(serviceEndpoint);

        if (endpoint == null)
            throw new AdminServiceException("Service endpoint " + serviceEndpoint.path + " was not found.");

        switch (controlOperation) {
            case ControlOperations.ADD: {
                if (maxMessageLength < 0) {
                    // invalid maxMessageLength
                    return -1;
                }

                try {
                    // When the checker is already in the chain, the requested limit is ignored and
                    // the existing one is returned.
                    if (detectInterceptor(endpoint, MSG_SIZE_INTERCEPTOR_NAME)) {
                        return MsgSizeCheckerInterceptor.getLimit(serviceEndpoint.path);
                    }

                    MsgSizeCheckerInterceptor sizeChecker = (MsgSizeCheckerInterceptor)interceptorRepository
                            .getInterceptor(MSG_SIZE_INTERCEPTOR_NAME);

                    // Limits are kept per path in MsgSizeCheckerInterceptor, so one shared checker
                    // instance serves every endpoint. It is created and registered lazily, under
                    // the class lock, where the repository is read again, so that concurrent calls
                    // register it once.
                    MsgSizeCheckerInterceptor.setLimit(serviceEndpoint.path, maxMessageLength);

                    synchronized (InterceptorControl.class) {
                        // The repository is read again inside the lock, because the first read was
                        // unguarded and another thread may have registered the checker since.
                        if (sizeChecker == null && interceptorRepository.getInterceptor(MSG_SIZE_INTERCEPTOR_NAME) == null) {
                            sizeChecker = new MsgSizeCheckerInterceptor();
                            interceptorRepository.addInterceptor(MSG_SIZE_INTERCEPTOR_NAME, sizeChecker);
                        }
                    }

                    InterceptorsImpl interceptorsImpl = (InterceptorsImpl)endpoint.getInterceptors();
                    // The shared instance is inserted into this endpoint's chain under its
                    // repository name.
                    interceptorsImpl.addInterceptor(MSG_SIZE_INTERCEPTOR_NAME, 1);
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to register msgSizeCheckerInterceptor for '"
                            + serviceEndpoint.path + "'.", e);
                }

                break;
            }

            case ControlOperations.GET: {
                break;
            }

            case ControlOperations.REMOVE: {
                // The limit is removed before the chain edit, so it is gone even when that edit
                // fails.
                MsgSizeCheckerInterceptor.removeLimit(serviceEndpoint.path);

                try {
                    Interceptor msgSizeCheckerInterceptor = interceptorRepository.getInterceptor(
                            MSG_SIZE_INTERCEPTOR_NAME);

                    if (msgSizeCheckerInterceptor == null) {
                        // Thrown only to be caught by the handler below, which reports it as a
                        // failed removal without the cause.
                        throw new IllegalArgumentException(MSG_SIZE_INTERCEPTOR_NAME
                                + "  isn't registered on service endpoint " + endpoint.getPath());
                    } else {
                        // Only this endpoint's chain loses the shared instance; the repository
                        // entry stays for other endpoints.
                        endpoint.getInterceptors().remove(msgSizeCheckerInterceptor);
                    }
                } catch (Exception e) {
                    throw new AdminServiceException("Unable to remove interceptor.");
                }

                break;
            }

            default: {
                throw new AdminServiceException("Unknown control operation.");
            }
        }

        // After REMOVE this reads the limit of a path whose limit was just removed, so the result
        // is whatever getLimit returns for such a path.
        return MsgSizeCheckerInterceptor.getLimit(serviceEndpoint.path);
    }

    /**
     * Writes the filter's settings under interceptorName into the package configuration, using the
     * package's class space, then flushes; with no package configuration nothing is written.
     */
    private void storeIpFilterInterceptor(ServiceEndpoint serviceEndpoint,
                                          IPFilterInterceptor ipFilterInterceptor,
                                          String interceptorName) throws AdminServiceException {
        // get the package

        org.ixretia.wasp.admin.Package ddPackage = AdminServiceImpl.getApiInstance()
                .getPackage(serviceEndpoint.serviceInstance);
        String packageName = null;

        if (ddPackage != null && (ddPackage.targetNamespace != null || ddPackage.name != null))
            packageName = DescriptorConverter.encodeName(ddPackage.context, ddPackage.targetNamespace,
                    ddPackage.name);
        else
            packageName = "main";

        Configurable configurable = Configurator.getConfigurable("config", packageName);

        if (configurable != null) {
            // "root" stays as the class space when there is no chain helper or when reading its
            // class space fails.
            String packageClassSpace = "root";

            StoreInterceptorChainHelper helper = (StoreInterceptorChainHelper)
                    configurable.narrow(StoreInterceptorChainHelper.class);

            if (helper != null) {
                try {
                    // A null class space leads to a NullPointerException, which is logged here so
                    // the store still goes ahead with the default.
                    packageClassSpace = helper.getClassSpace().getName();
                } catch (NullPointerException e) {
                    cat.error("Unable to get class space when storing interceptor chain.", e);
                }
            }

            // A WaspInternalException from storing is reported, and the configuration is not
            // flushed.
            try {
                ipFilterInterceptor.store(configurable, interceptorName, packageClassSpace);
            } catch (WaspInternalException e) {
                throw new AdminServiceException("Unable to store the IP filter.", e);
            }

            Configurator.flush();
        }
    }
}
