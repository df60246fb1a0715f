package org.ixretia.wasp.admin;

import org.idoox.util.WrappedException;

/**
 * AdminServiceException is thrown by admin service when operation cannot
 * be executed.
 *
 */
public class AdminServiceException extends WrappedException {

    public AdminServiceException() {
	super();
    }

    public AdminServiceException(String msg) {
	super(msg);
    }

    /**
     * Keeps the underlying cause so a caller can see why the admin operation could not run.
     */
    public AdminServiceException(String msg, Throwable wrappedException) {
	super(msg, wrappedException);
    }

}
