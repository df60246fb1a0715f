package org.ixretia.wasp.admin;

/**
 * The objects of Version class contain information about versions of various
 * components of system.
 *
 */
public class Version {

    /** product name */
    public String productName;

    /** code name of product */
    public String codeName;

    /** build */
    public String build;

    /** version of implementation */
    public String implVersion;

    /** version of interface */
    public String ifaceVersion;

    /** version of java */
    public String javaVersion;

    /** os name */
    public String osName;

    /** os version */
    public String osVersion;
    
    /** version */
    private String version;

     /** description */
    private String description;

    /** copyright */
    private String copyright = "Copyright (c) 2001 Example Vendor, http://www.vendor.example/";

    /** It's a convenient constructor. */
    public Version() {
    }

    /**
     * Builds the version and description strings from the arguments. For example, codeName "X",
     * implVersion "1.0", javaVersion "1.4", osName "Linux" and osVersion "2.4" give "X/1.0
     * (Java/1.4; Linux/2.4)".
     */
    public Version(String productName, String codeName, String build, String implVersion, String ifaceVersion, String javaVersion, String osName, String osVersion) {
        this.productName = productName;
        this.codeName = codeName;
        this.build = build;
        this.implVersion = implVersion;
        this.ifaceVersion = ifaceVersion;
	this.javaVersion = javaVersion;
        this.osName = osName;
        this.osVersion = osVersion;

	this.version = this.codeName + "/" + this.implVersion + " (Java/" + this.javaVersion + "; " + this.osName + "/" + this.osVersion + ")";
        this.description = this.codeName + " (build " + this.build + ")\n" +
                           "     interface version " + this.ifaceVersion + "\n" +
			   "     implementation version " + this.implVersion; 

    }

    /**
     * The version that the constructor built or that was set.
     */
    public String getVersion() {
	return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
  
    /**
     * The description that the constructor built or that was set. The built one has three lines,
     * e.g. "X (build 7)" followed by the indented interface and implementation versions.
     */
    public String getDescription() {
        return this.description;
    }
 
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getCopyright() {
        return copyright;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }
 
}
