package org.ixretia.wasp.admin;

/**
 * PackageRepository gives the deployed packages. The server implements it
 * and registers it in Context under this interface's name.
 *
 */
public interface PackageRepository {

    /** all deployed packages */
    public PackageInfo[] getAllPackages();

    /** the deployed packages of the given context */
    public PackageInfo[] getPackages(String context);

}
