/*
 * Holds a track author's username, which Item shows as the row subtitle.
 */
package com.free.freemusiclegal.models;

public class User {
    private String username;

    public String getUsername() {
        return username;
    }
}
