package org.idoox.wasp;

import org.idoox.util.WrappedException;

/**
 * Stand-in for the hosting server's internal error.
 */
public class WaspInternalException extends WrappedException {

    public WaspInternalException(String msg, Throwable wrapped) {
        super(msg, wrapped);
    }
}
