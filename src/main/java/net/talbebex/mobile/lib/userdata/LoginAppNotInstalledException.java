/*
 * Checked exception with a fixed message that the login app is missing.
 */
package net.talbebex.mobile.lib.userdata;

public class LoginAppNotInstalledException extends Exception {

    public LoginAppNotInstalledException() {

        super("The Login App is not installed.");
    }
}
