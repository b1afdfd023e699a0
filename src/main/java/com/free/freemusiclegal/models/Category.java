/*
 * Holds one category name read from JSON; it has no setter.
 */
package com.free.freemusiclegal.models;

public class Category {
    private String name;

    public String getName() {
        return name;
    }
}
