/*
 * Holds one user's details, all fixed at construction except the image, which is set later through
 * setImage. Of the seven constructor values, only email and display name can be read back here.
 */
package net.talbebex.mobile.lib.userdata;

/**
 * The signed-in user's data as the login app provides it.
 */
public class UserData {

    private final String userType;
    private final String userId;
    private final String username;
    private final String email;
    private final String firstname;
    private final String lastname;
    private final String displayName;
    /**
     * Null until setImage is called; getImage hands back the very array it was given, so changes
     * to that array show through.
     */
    private byte[] image;

    public UserData(String userType, String userId, String username, String email, String firstname, String lastname,
        String displayName) {

        this.userType = userType;
        this.userId = userId;
        this.username = username;
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
        this.displayName = displayName;
    }


    public String getEmail() {

        return email;
    }


    public String getDisplayName() {

        return displayName;
    }


    /**
     * The user's picture as encoded image bytes, or null.
     */
    public byte[] getImage() {

        return image;
    }


    public void setImage(byte[] image) {

        this.image = image;
    }
}
