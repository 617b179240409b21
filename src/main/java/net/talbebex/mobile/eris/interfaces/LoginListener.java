/*
 * Declares one no-argument callback, onLoginSuccessful, for implementing classes to receive.
 */
package net.talbebex.mobile.eris.interfaces;

public interface LoginListener {

    public void onLoginSuccessful();
}
