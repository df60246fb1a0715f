package org.idoox.util;

/**
 * Stand-in for the hosting server's base checked exception: an Exception that may wrap another.
 */
public class WrappedException extends Exception {

    public WrappedException() {
    }

    public WrappedException(String msg) {
        super(msg);
    }

    public WrappedException(String msg, Throwable wrapped) {
        super(msg, wrapped);
    }

    public WrappedException(Throwable wrapped) {
        super(wrapped);
    }
}
