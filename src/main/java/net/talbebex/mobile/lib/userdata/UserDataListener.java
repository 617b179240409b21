/*
 * Callback for sign-in, carrying a request code, and for sign-out.
 */
package net.talbebex.mobile.lib.userdata;

public interface UserDataListener {

    void onSignedIn(int requestCode);

    void onSignedOut();
}
