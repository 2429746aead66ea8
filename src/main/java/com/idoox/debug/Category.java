package com.idoox.debug;

/**
 * A named logging category.
 */
public class Category {
    private Category() {
    }

    public static Category getCategory(String name) {
        // A new instance each call; the name is not kept.
        return new Category();
    }
}
