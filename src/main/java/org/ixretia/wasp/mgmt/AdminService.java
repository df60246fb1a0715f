/*
 * Declares the administration operations over deployed service instances and their endpoints, on
 * top of the preference operations inherited from ServerPreferences. Its calls list and look up
 * instances, endpoints and packages, and they enable, disable, start and stop instances. They also
 * configure endpoint security (authorization, identity associations, security providers), switch
 * debug and polymorphism, attach monitoring logs and edit interceptor chains. Instances are
 * addressed by ServiceInstance and endpoints by ServiceEndpoint. Each control method takes one int
 * code from ControlOperations, and in the tests a code a method does not handle raises
 * AdminServiceException.
 */
package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.IdentityAssociationImpl;
import org.ixretia.wasp.admin.InterceptorInfo;
import org.ixretia.wasp.admin.IpFilterInfo;
import org.ixretia.wasp.admin.IpFilterRule;
import org.ixretia.wasp.admin.Package;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.admin.ServiceEndpointInfo;
import org.ixretia.wasp.admin.ServiceEndpointPerformanceLog;
import org.ixretia.wasp.admin.ServiceEndpointThroughputLog;
import org.ixretia.wasp.admin.ServiceInstance;
import org.ixretia.wasp.admin.ServiceInstanceInfo;
import org.ixretia.wasp.admin.Version;

/**
 * The administration service of the server: its deployed service instances and endpoints, their
 * state, security, monitoring and interceptors, and the server preferences. Control operations
 * take the codes of ControlOperations.
 */
public interface AdminService extends ServerPreferences {

    public boolean isAuthorizationRequired(ServiceEndpoint serviceEndpoint) throws AdminServiceException;

    public void setAuthorizationRequired(ServiceEndpoint serviceEndpoint, boolean authorizationRequired) throws AdminServiceException;

    public IdentityAssociationImpl[] getIdentityAssociations(ServiceEndpoint serviceEndpoint) throws AdminServiceException;

    public void removeIdentityAssociation(ServiceEndpoint serviceEndpoint, IdentityAssociationImpl identityAssociation) throws AdminServiceException;

    public void addIdentityAssociation(ServiceEndpoint serviceEndpoint, IdentityAssociationImpl identityAssociation) throws AdminServiceException;

    public String getInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint) throws AdminServiceException;

    public void setInitiatingSecurityProvider(ServiceEndpoint serviceEndpoint, String providerName) throws AdminServiceException;

    public String[] getAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint) throws AdminServiceException;

    public void setAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint, String[] providerNames) throws AdminServiceException;

    /**
     * In the tests, adding a name already in the list leaves it unchanged, so the list keeps each
     * provider once, in the order first added.
     */
    public void addAcceptingSecurityProvider(ServiceEndpoint serviceEndpoint, String providerName) throws AdminServiceException;

    public void addAcceptingSecurityProviders(ServiceEndpoint serviceEndpoint, String[] providerNames) throws AdminServiceException;

    /**
     * Returns the debug flag as it stands after the operation, so GET just reads it.
     */
    public boolean debugControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException;

    /**
     * Returns the log after ADD, GET or RESET and the detached log on REMOVE; GET gives null while
     * no log is attached.
     */
    public ServiceEndpointThroughputLog dataThroughputControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException;

    public ServiceEndpointPerformanceLog performanceControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException;

    public Version getServerVersion();

    public ServiceInstanceInfo getServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException;

    public ServiceEndpointInfo[] getServiceInstanceEndpoints(ServiceInstance serviceInstance) throws AdminServiceException;

    public ServiceInstanceInfo[] getServiceInstances() throws AdminServiceException;

    public ServiceEndpointInfo[] getServiceInstancesEndpoints(ServiceInstance[] services) throws AdminServiceException;

    public ServiceEndpointInfo getServiceEndpoint(ServiceEndpoint serviceEndpoint) throws AdminServiceException;

    /**
     * Gives null for an unknown instance, whereas getServiceInstanceEndpoints throws for the same
     * input.
     */
    public Package getPackage(ServiceInstance serviceInstance) throws AdminServiceException;

    public boolean polymorphismControl(ServiceEndpoint serviceEndpoint, int controlOperation) throws AdminServiceException;

    /**
     * Returns the limit in force after the call, or -1 when no size interceptor is attached; a
     * second ADD keeps the earlier limit.
     */
    public int messageSizeInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, int maxMessageLength) throws AdminServiceException;

    /**
     * The state combines one ENABLE/DISABLE bit with one START/STOP bit, and an operation replaces
     * only its own half.
     */
    public int serviceInstanceStateControl(ServiceInstance serviceInstance, int controlOperation) throws AdminServiceException;

    public IpFilterInfo ipFilterInterceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, boolean allowedByDefault, IpFilterRule[] ipFilterRules) throws AdminServiceException;

    /**
     * With a null endpoint and GET_ALL, lists every interceptor known to the server rather than
     * one chain.
     */
    public InterceptorInfo[] interceptorControl(ServiceEndpoint serviceEndpoint, int controlOperation, InterceptorInfo interceptorInfo) throws AdminServiceException;

    public void enableServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException;

    public void disableServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException;

    public void startServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException;

    public void stopServiceInstance(ServiceInstance serviceInstance) throws AdminServiceException;
}
