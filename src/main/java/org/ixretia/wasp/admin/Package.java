package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * The class Package identifies a deployed package by its context, target
 * namespace and name.
 *
 */
public class Package implements Serializable {

    /** context of the package */
    public String context;
    /** target namespace of the package */
    public String targetNamespace;
    /** name of the package */
    public String name;

    /** It's a convenient constructor */
    public Package() {
    }

    /** It's a convenient constructor */
    public Package(String context, String targetNamespace, String name) {
        this.context = context;
        this.targetNamespace = targetNamespace;
        this.name = name;
    }

}
