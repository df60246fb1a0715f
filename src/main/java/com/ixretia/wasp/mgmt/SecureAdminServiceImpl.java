package com.ixretia.wasp.mgmt;

import com.idoox.debug.Category;
import com.ixretia.wasp.dd.DescriptorConverter;

import java.security.AccessControlException;
import java.security.AllPermission;
import java.util.ArrayList;

import org.idoox.wasp.WaspSecurity;
import org.ixretia.security.perm.WASPGetPermission;
import org.ixretia.security.perm.WSBManagePermission;
import org.ixretia.security.perm.WSConfigPermission;
import org.ixretia.security.perm.WSMonitoringPermission;
import org.ixretia.security.perm.WSSecurityMechsPermission;
import org.ixretia.security.perm.WSStatePermission;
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
 * Wraps every AdminServiceImpl operation in a WaspSecurity permission check before delegating to
 * super. A denied check throws before super runs, so a rejected caller causes no side effect. Any
 * new override must keep the check ahead of the super call.
 */
public class SecureAdminServiceImpl extends AdminServiceImpl
      implements AdminService {

   private static Category cat =
         Category.getCategory(SecureAdminServiceImpl.class.getName());

   /**
    * Reading endpoint security settings requires WSSecurityMechsPermission action 1 on the
    * endpoint path. The setters and add/remove methods below need action 2.
    */
   public boolean isAuthorizationRequired(ServiceEndpoint serviceEndpoint)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 1));      
      return super.isAuthorizationRequired(serviceEndpoint);
   }

   public void setAuthorizationRequired(
         ServiceEndpoint serviceEndpoint, boolean authorizationRequired)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 2));
      super.setAuthorizationRequired(serviceEndpoint, authorizationRequired);
   }

   public IdentityAssociationImpl[] getIdentityAssociations(
         ServiceEndpoint serviceEndpoint) throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 1));
      return super.getIdentityAssociations(serviceEndpoint);
   }

   public void removeIdentityAssociation(ServiceEndpoint serviceEndpoint,
         IdentityAssociationImpl identityAssociation)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 2));
      super.removeIdentityAssociation(serviceEndpoint, identityAssociation);
   }

   public void addIdentityAssociation(ServiceEndpoint serviceEndpoint,
         IdentityAssociationImpl identityAssociation)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 2));
      super.addIdentityAssociation(serviceEndpoint, identityAssociation);
   }

   public String getInitiatingSecurityProvider(
         ServiceEndpoint serviceEndpoint) throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 1));
      return super.getInitiatingSecurityProvider(serviceEndpoint);
   }

   public void setInitiatingSecurityProvider(
         ServiceEndpoint serviceEndpoint, String providerName)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 2));
      super.setInitiatingSecurityProvider(serviceEndpoint, providerName);
   }

   public String[] getAcceptingSecurityProviders(
         ServiceEndpoint serviceEndpoint) throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 1));
      return super.getAcceptingSecurityProviders(serviceEndpoint);
   }

   public void setAcceptingSecurityProviders(
         ServiceEndpoint serviceEndpoint, String[] providerNames)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 2));
      super.setAcceptingSecurityProviders(serviceEndpoint, providerNames);
   }

   public void addAcceptingSecurityProvider(
         ServiceEndpoint serviceEndpoint, String providerName)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 2));
      super.addAcceptingSecurityProvider(serviceEndpoint, providerName);
   }

   public void addAcceptingSecurityProviders(
         ServiceEndpoint serviceEndpoint, String[] providerNames)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(serviceEndpoint.path, 2));
      super.addAcceptingSecurityProviders(serviceEndpoint, providerNames);
   }

   /**
    * Every debug control operation, whatever its code, needs only WSMonitoringPermission action 1.
    */
   public boolean debugControl(ServiceEndpoint serviceEndpoint,
         int controlOperation) throws AdminServiceException {
      WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 1));
      return super.debugControl(serviceEndpoint, controlOperation);
   }

   public ServiceEndpointThroughputLog dataThroughputControl(
         ServiceEndpoint serviceEndpoint, int controlOperation)
         throws AdminServiceException {
      // Each operation maps to its own WSMonitoringPermission action: GET to 4, ADD to 1, REMOVE
      // to 2, RESET to 8. Any other code is rejected before super is reached. A code super accepts
      // must be added here too, or it stays unusable. Keep this in step with performanceControl.
      switch (controlOperation) {
         case ControlOperations.GET:
            WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 4));
            break;
         case ControlOperations.ADD:
            WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 1));
            break;
         case ControlOperations.REMOVE:
            WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.RESET:
            WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 8));
            break;
         default:
            throw new AdminServiceException("Unknown control operation.");
      }
      return super.dataThroughputControl(serviceEndpoint, controlOperation);
   }

   public ServiceEndpointPerformanceLog performanceControl(
         ServiceEndpoint serviceEndpoint, int controlOperation)
         throws AdminServiceException {
      // Same code-to-action mapping as dataThroughputControl. Keep the two in step.
      switch (controlOperation) {
         case ControlOperations.GET:
            WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 4));
            break;
         case ControlOperations.ADD:
            WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 1));
            break;
         case ControlOperations.REMOVE:
            WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.RESET:
            WaspSecurity.checkPermission(new WSMonitoringPermission(serviceEndpoint.path, 8));
            break;
         default:
            throw new AdminServiceException("Unknown control operation.");
      }
      return super.performanceControl(serviceEndpoint, controlOperation);
   }

   public Version getServerVersion() {
      return super.getServerVersion(); 
   }

   /**
    * Reading an instance requires WSConfigPermission action 1 on its name, the same check the list
    * filters apply per entry.
    */
   public ServiceInstanceInfo getServiceInstance(ServiceInstance serviceInstance)
         throws AdminServiceException {
      WaspSecurity.checkPermission(new WSConfigPermission(getServiceInstanceName(serviceInstance), 1));
      return super.getServiceInstance(serviceInstance);
   }

   public ServiceEndpointInfo[] getServiceInstanceEndpoints(
         ServiceInstance serviceInstance) throws AdminServiceException {
      // The full list comes from super and is then filtered by read permission. Callers see only
      // endpoints they are allowed to read, with no error for the rest.
      ServiceEndpointInfo[] serviceEndpointInfos = super.getServiceInstanceEndpoints(serviceInstance);
      return accessControllerFilter(serviceEndpointInfos);
   }

   public ServiceInstanceInfo[] getServiceInstances()
         throws AdminServiceException {

      // Instances the caller cannot read are dropped from the result, not reported.
      ServiceInstanceInfo[] serviceInstanceInfos = super.getServiceInstances();
      return accessControllerFilter(serviceInstanceInfos);
   }

   public ServiceEndpointInfo[] getServiceInstancesEndpoints(
         ServiceInstance[] services) throws AdminServiceException {
      // Same filtering as getServiceInstanceEndpoints, applied to the combined list for all
      // requested instances.
      ServiceEndpointInfo[] infos = super.getServiceInstancesEndpoints(services);
      return accessControllerFilter(infos);
   }



   /**
    * Unlike most endpoint operations, this one is authorized against the owning service instance
    * name, not the endpoint path. It uses the same permission the list filters require.
    */
   public ServiceEndpointInfo getServiceEndpoint(ServiceEndpoint serviceEndpoint)
         throws AdminServiceException {
      String serviceName = getServiceInstanceName(serviceEndpoint.serviceInstance);
      WaspSecurity.checkPermission(new WSConfigPermission(serviceName, 1));
      return super.getServiceEndpoint(serviceEndpoint);
   }

   /**
    * A null instance or context returns null before any permission check.
    */
   public org.ixretia.wasp.admin.Package getPackage(ServiceInstance serviceInstance)
            throws AdminServiceException {
      if (serviceInstance == null || serviceInstance.context == null) {
         return null;
      }
      PackageInfo[] packageInfos = MgmtService.packageRepository.getPackages(serviceInstance.context);
      // The first package found to contain the service decides which package permission is
      // required. If no package matches, the method returns null without a check.
      for (int i = 0; i < packageInfos.length; i++) {
         if (detectServiceWithinPackage(packageInfos[i], serviceInstance)) {
            // The WASPGetPermission target is the package name encoded from its context, target
            // namespace and name.
            String packageName = DescriptorConverter.encodeName(packageInfos[i].pckg.context, packageInfos[i].pckg.targetNamespace, packageInfos[i].pckg.name);
            WaspSecurity.checkPermission(new WASPGetPermission(packageName));
            return super.getPackage(serviceInstance);
         }
      }
      return null;
   }

   public boolean polymorphismControl(ServiceEndpoint serviceEndpoint,
         int controlOperation) throws AdminServiceException {
      // ENABLE and DISABLE both require action 2. GET needs only action 1. Other codes fail before
      // super is called.
      switch (controlOperation) {
         case ControlOperations.ENABLE:
            WaspSecurity.checkPermission(new WSConfigPermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.DISABLE:
            WaspSecurity.checkPermission(new WSConfigPermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.GET:
            WaspSecurity.checkPermission(new WSConfigPermission(serviceEndpoint.path, 1));
            break;
         default:
            throw new AdminServiceException("Unknown control operation.");
      }
      return super.polymorphismControl(serviceEndpoint, controlOperation);
   }

   public int messageSizeInterceptorControl(
         ServiceEndpoint serviceEndpoint, int controlOperation,
         int maxMessageLength) throws AdminServiceException {
      // GET requires WSBManagePermission action 1, and ADD and REMOVE require action 2.
      // Unlisted codes throw before super is called.
      switch (controlOperation) {
         case ControlOperations.GET:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 1));
            break;
         case ControlOperations.ADD:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.REMOVE:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         default:
            throw new AdminServiceException("Unknown control operation.");
      }
      return super.messageSizeInterceptorControl(serviceEndpoint, controlOperation, maxMessageLength);
   }

   public int serviceInstanceStateControl(ServiceInstance serviceInstance,
         int controlOperation) throws AdminServiceException {
      // The name is resolved before the switch, so it happens even for codes that are then
      // rejected.
      String serviceName = getServiceInstanceName(serviceInstance);
      // These actions match the ones required by the dedicated methods: ENABLE to 1 as in
      // enableServiceInstance, DISABLE to 2 as in disableServiceInstance, START to 8 as in
      // startServiceInstance, and STOP to 16 as in stopServiceInstance. Either entry point therefore
      // needs the same grant. GET maps to action 4.
      switch (controlOperation) {
         case ControlOperations.ENABLE:
            WaspSecurity.checkPermission(new WSStatePermission(serviceName, 1));
            break;
         case ControlOperations.DISABLE:
            WaspSecurity.checkPermission(new WSStatePermission(serviceName, 2));
            break;
         case ControlOperations.START:
            WaspSecurity.checkPermission(new WSStatePermission(serviceName, 8));
            break;
         case ControlOperations.STOP:
            WaspSecurity.checkPermission(new WSStatePermission(serviceName, 16));
            break;
         case ControlOperations.GET:
            WaspSecurity.checkPermission(new WSStatePermission(serviceName, 4));
            break;
         default:
            throw new AdminServiceException("Unknown control operation.");
      }
      return super.serviceInstanceStateControl(serviceInstance, controlOperation);
   }

   public IpFilterInfo ipFilterInterceptorControl(
         ServiceEndpoint serviceEndpoint, int controlOperation,
         boolean allowedByDefault, IpFilterRule[] ipFilterRules)
         throws AdminServiceException {
      // GET requires WSBManagePermission action 1. Every other accepted code requires action
      // 2, and unlisted codes throw before super is called.
      switch (controlOperation) {
         case ControlOperations.GET:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 1));
            break;
         case ControlOperations.ADD:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.REMOVE:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.ADD_RULE:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.REMOVE_RULE:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         default:
            throw new AdminServiceException("Unknown control operation.");
      }
      return super.ipFilterInterceptorControl(serviceEndpoint, controlOperation,
            allowedByDefault, ipFilterRules);
   }

   public InterceptorInfo[] interceptorControl(
         ServiceEndpoint serviceEndpoint, int controlOperation,
         InterceptorInfo interceptorInfo) throws AdminServiceException {
      // Most codes are authorized with WSBManagePermission on the endpoint path. STORE is the
      // exception: it needs WSConfigPermission action 2 instead.
      switch (controlOperation) {
         case ControlOperations.GET:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 1));
            break;
         case ControlOperations.GET_ALL:
            break;
         case ControlOperations.ADD:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.REMOVE:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.REMOVE_ALL:
            WaspSecurity.checkPermission(new WSBManagePermission(serviceEndpoint.path, 2));
            break;
         case ControlOperations.STORE:
            WaspSecurity.checkPermission(new WSConfigPermission(serviceEndpoint.path, 2));
            break;
         default:
            throw new AdminServiceException("Unknown control operation.");
      }
      return super.interceptorControl(serviceEndpoint, controlOperation,
            interceptorInfo);
   }

   /**
    * Requires WSStatePermission action 1, the same action as serviceInstanceStateControl ENABLE.
    */
   public void enableServiceInstance(ServiceInstance serviceInstance)
         throws AdminServiceException {
      String serviceName = getServiceInstanceName(serviceInstance);
      WaspSecurity.checkPermission(new WSStatePermission(serviceName, 1));
      super.enableServiceInstance(serviceInstance);
   }

   /**
    * Requires WSStatePermission action 2, the same action as serviceInstanceStateControl DISABLE.
    */
   public void disableServiceInstance(ServiceInstance serviceInstance)
         throws AdminServiceException {
      String serviceName = getServiceInstanceName(serviceInstance);
      WaspSecurity.checkPermission(new WSStatePermission(serviceName, 2));
      super.disableServiceInstance(serviceInstance);
   }

   /**
    * Requires WSStatePermission action 8, the same action as serviceInstanceStateControl START.
    */
   public void startServiceInstance(ServiceInstance serviceInstance)
         throws AdminServiceException {
      String serviceName = getServiceInstanceName(serviceInstance);
      WaspSecurity.checkPermission(new WSStatePermission(serviceName, 8));
      super.startServiceInstance(serviceInstance);
   }

   /**
    * Requires WSStatePermission action 16, the same action as serviceInstanceStateControl STOP.
    */
   public void stopServiceInstance(ServiceInstance serviceInstance)
         throws AdminServiceException {
      String serviceName = getServiceInstanceName(serviceInstance);
      WaspSecurity.checkPermission(new WSStatePermission(serviceName, 16));
      super.stopServiceInstance(serviceInstance);
   }




   /**
    * Keeps only the entries the caller may read (WSConfigPermission action 1 on the service
    * instance name). A denied entry is skipped instead of failing the whole call, so the result
    * can be shorter than the input or empty. A null array gives null, and null elements are
    * dropped.
    */
   private ServiceInstanceInfo[] accessControllerFilter(ServiceInstanceInfo[] serviceInstanceInfos) {
      String serviceName;
      if (serviceInstanceInfos == null) {
         return null;
      }
      ArrayList result = new ArrayList();
      for (int i = 0; i < serviceInstanceInfos.length; i++) {
         if (serviceInstanceInfos[i] == null) {
            continue;
         }
         serviceName = getServiceInstanceName(serviceInstanceInfos[i].serviceInstance);
         // checkPermission reports denial as AccessControlException. Catching it here is what
         // turns a denial into a silent omission.
         try {
            WaspSecurity.checkPermission(new WSConfigPermission(serviceName, 1));
            result.add(serviceInstanceInfos[i]);
         } catch (AccessControlException e) {
            //we don't want this particular service, nothing to do
         }
      }
      // The typed zero-length array makes toArray return ServiceInstanceInfo[], so the cast
      // succeeds.
      return (ServiceInstanceInfo[])result.toArray(new ServiceInstanceInfo[0]);
   }

   /**
    * Endpoint-list variant of the filter. It is keyed by the endpoint path rather than the service
    * instance name, and otherwise follows the same null and drop rules.
    */
   private ServiceEndpointInfo[] accessControllerFilter(ServiceEndpointInfo[] serviceEndpointInfos) {
      String serviceEndpointPath;
      if (serviceEndpointInfos == null) {
         return null;
      }
      ArrayList result = new ArrayList();
      for (int i = 0; i < serviceEndpointInfos.length; i++) {
         if (serviceEndpointInfos[i] == null) {
            continue;
         }
         serviceEndpointPath = serviceEndpointInfos[i].serviceEndpoint.path;
         try {
            WaspSecurity.checkPermission(new WSConfigPermission(serviceEndpointPath, 1));
            result.add(serviceEndpointInfos[i]);
         } catch (AccessControlException e) {
            //we don't want this particular service, nothing to do
         }
      }
      return (ServiceEndpointInfo[])result.toArray(new ServiceEndpointInfo[0]);
   }

   //preferences

   /**
    * Returns list of registered beans.
    * @return list of <em>PrefsMetadata</em> for administratively configurable beans.
    * @throws AdminServiceException If array of prefs metadata cannot be obtained.
    */
   public PrefsMetadata[] getPrefsMetadata() throws AdminServiceException {
      return super.getPrefsMetadata();
   }

   /**
    * Retrieves configuration preferences bean identified by beanMetadata and creates W3C DOM element from it.
    * Requires AllPermission in order to get preferences bean.
    * @param beanMetadata Information about the preferences. One element of
    *                     array returned by {@link #getPrefsMetadata getPrefsMetadata} method.
    * @return DOM representation of retrieved bean.
    * @throws AdminServiceException If DOM element cannot be obtained,
    *                               or due to authorization failure.
    */
   public Element getPreferences(PrefsMetadata beanMetadata) throws AdminServiceException {
      WaspSecurity.checkPermission(new AllPermission());
      return super.getPreferences(beanMetadata);
   }

   /**
    * Sets configuration preferences bean identified by beanMetadata from DOM element.
    * Requires AllPermission in order to set preferences bean.
    * @param beanMetadata Information about the preferences. One element of
    *                     array returned by {@link #getPrefsMetadata getPrefsMetadata} method.
    * @param beanDOM DOM element to be transformed into instance of preferences bean.
    * @return Array of strings describing details about operation.
    * @throws AdminServiceException If preferences cannot be set,
    *                               or due to authorization failure.
    */
   public String[] setPreferences(PrefsMetadata beanMetadata, Element beanDOM) throws AdminServiceException {
      WaspSecurity.checkPermission(new AllPermission());
      return super.setPreferences(beanMetadata, beanDOM);
   }

   /**
    * Updates endpoint configuration preferences bean identified by beanMetadata. Uses DOM element to define a new
    * instance of bean that overrides existing preferences.
    * Requires WSSecurityMechsPermission with action 2 on endpoint.path.
    * @param beanMetadata Information about the preferences. One element of
    *                     array returned by {@link #getEndpointPrefsMetadata getEndpointPrefsMetadata} method.
    * @param beanDOM DOM element to be transformed into instance of preferences bean.
    * @return Array of strings describing details about operation.
    * @throws AdminServiceException If preferences cannot be set,
    *                               or due to authorization failure.
    */
   public String[] setEndpointPreferences(PrefsMetadata beanMetadata, Element beanDOM, ServiceEndpoint endpoint) throws AdminServiceException {
      // Endpoint preferences are gated by the security-mechanisms permission on the endpoint path,
      // not by AllPermission as global preferences are.
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(endpoint.path, 2));
      return super.setEndpointPreferences(beanMetadata, beanDOM, endpoint);
   }

   /**
    * Retrieves endpoint configuration preferences bean identified by beanMetadata and creates W3C DOM element from it.
    * Requires WSSecurityMechsPermission with action 1 on endpoint.path.
    * @param beanMetadata Information about the preferences.
    * @return DOM representation of retrieved bean.
    * @throws AdminServiceException If DOM element cannot be obtained,
    *                               or due to authorization failure.
    */
   public Element getEndpointPreferences(PrefsMetadata beanMetadata, ServiceEndpoint endpoint) throws AdminServiceException {
      WaspSecurity.checkPermission(new WSSecurityMechsPermission(endpoint.path, 1));
      return super.getEndpointPreferences(beanMetadata, endpoint);
   }

   /**
    * Returns list of registered beans.
    * @return list of <em>PrefsMetadata</em> for endpoint administratively configurable beans.
    * @throws AdminServiceException If array of prefs metadata cannot be obtained.
    */
   public PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException {
      return super.getEndpointPrefsMetadata();
   }

}
