package com.idoox.debug;

import java.util.logging.Logger;

/**
 * A named logging category.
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
