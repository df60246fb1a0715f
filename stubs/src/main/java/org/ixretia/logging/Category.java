package org.ixretia.logging;

import java.util.logging.Logger;

/**
 * Stand-in for the hosting server's log category, on java.util.logging.
 */
public class Category {

    private final Logger logger;

    private Category(String name) {
        logger = Logger.getLogger(name);
    }

    public static Category getCategory(String name) {
        return new Category(name);
    }
}
