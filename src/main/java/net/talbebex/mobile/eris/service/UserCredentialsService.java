/*
 * Stores one username and password pair in the SharedPreferences it is given. Each save overwrites
 * the earlier pair, and the getters read the pair back.
 */
package net.talbebex.mobile.eris.service;

import android.content.SharedPreferences;

/**
 * Keeps the credentials of the search service that the last successful login used.
 */
public class UserCredentialsService {

    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";

    private final SharedPreferences preferences;

    public UserCredentialsService(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void saveCredentials(String username, String password) {
        // Both keys go in one editor, so they are committed together; apply updates memory at once
        // and writes to disk in the background.
        preferences.edit().putString(USERNAME_KEY, username).putString(PASSWORD_KEY, password).apply();
    }

    public boolean isCredentialSaved() {
        // Reports true only when both keys exist, so a stored username alone does not count.
        return preferences.contains(USERNAME_KEY) && preferences.contains(PASSWORD_KEY);
    }

    public String getUsername() {
        // Returns null when nothing has been saved.
        return preferences.getString(USERNAME_KEY, null);
    }

    public String getPassword() {
        return preferences.getString(PASSWORD_KEY, null);
    }
}
