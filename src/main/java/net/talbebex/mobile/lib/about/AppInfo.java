/*
 * Immutable value object holding the name, version, description and icon that the About screen
 * displays.
 */
package net.talbebex.mobile.lib.about;

/**
 * What the About screen shows of the app itself.
 */
public class AppInfo {

    private final String name;
    private final String version;
    private final String description;
    /**
     * A drawable resource id, passed as-is to ImageView.setImageResource.
     */
    private final int iconResId;

    public AppInfo(String name, String version, String description, int iconResId) {

        this.name = name;
        this.version = version;
        this.description = description;
        this.iconResId = iconResId;
    }


    public String getName() {

        return name;
    }


    public String getVersion() {

        return version;
    }


    public String getDescription() {

        return description;
    }


    public int getIconResId() {

        return iconResId;
    }
}
