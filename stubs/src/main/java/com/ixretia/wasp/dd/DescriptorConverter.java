package com.ixretia.wasp.dd;

/**
 * Stand-in for the hosting server's descriptor naming.
 */
public class DescriptorConverter {

    /**
     * E.g. "[system][http://ixretia.com/wasp/app/mgmt_services][AdminServiceInstance]".
     */
    public static String encodeName(String context, String targetNamespace, String name) {
        return "[" + context + "][" + targetNamespace + "][" + name + "]";
    }
}
