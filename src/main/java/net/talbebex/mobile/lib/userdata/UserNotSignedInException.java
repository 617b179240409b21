/*
 * Checked exception with a fixed message that no user is signed in.
 */
package net.talbebex.mobile.lib.userdata;

public class UserNotSignedInException extends Exception {

    public UserNotSignedInException() {

        super("User is not signed in.");
    }
}
