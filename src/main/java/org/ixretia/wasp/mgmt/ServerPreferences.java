package org.ixretia.wasp.mgmt;

import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Element;

/**
 * Administratively configurable preferences of the server and of its endpoints, each described by
 * a PrefsMetadata and handed over as a DOM element.
 */
public interface ServerPreferences {

    /** Metadata of the server preferences. */
    public PrefsMetadata[] getPrefsMetadata() throws AdminServiceException;

    /** The preferences described by the metadata, as an element. */
    public Element getPreferences(PrefsMetadata beanMetadata) throws AdminServiceException;

    /** Sets the preferences from the element; returns a line for each property that changed. */
    public String[] setPreferences(PrefsMetadata beanMetadata, Element beanDOM) throws AdminServiceException;

    /** Creates, updates or, for a null element, deletes the endpoint's preferences. */
    public String[] setEndpointPreferences(PrefsMetadata beanMetadata, Element beanDOM, ServiceEndpoint endpoint) throws AdminServiceException;

    /** The endpoint's preferences described by the metadata, as an element; null where it has none. */
    public Element getEndpointPreferences(PrefsMetadata beanMetadata, ServiceEndpoint endpoint) throws AdminServiceException;

    /** Metadata of the endpoint preferences. */
    public PrefsMetadata[] getEndpointPrefsMetadata() throws AdminServiceException;
}
