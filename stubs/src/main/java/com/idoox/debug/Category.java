/*
 * Each getCategory call wraps a new logger; debug logs at FINE, which default logging drops.
 */
package com.idoox.debug;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the hosting server's debug log, on java.util.logging.
 */
public class Category {

    private final Logger logger;

    protected Category(String name) {
        logger = Logger.getLogger(name);
    }

    public static Category getCategory(String name) {
        return new Category(name);
    }

    public void debug(Object message) {
        logger.fine(String.valueOf(message));
    }

    public void warn(Object message) {
        logger.warning(String.valueOf(message));
    }

    public void error(Object message) {
        logger.severe(String.valueOf(message));
    }

    public void error(Object message, Throwable t) {
        logger.log(Level.SEVERE, String.valueOf(message), t);
    }
}
