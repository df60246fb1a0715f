package org.ixretia.logging;

/**
 * Stand-in for the hosting server's log category, on java.util.logging as the debug log.
 */
public class Category extends com.idoox.debug.Category {

    private Category(String name) {
        super(name);
    }

    public static Category getCategory(String name) {
        return new Category(name);
    }
}
