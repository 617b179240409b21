package net.talbebex.mobile.lib.notification;

import net.talbebex.mobile.lib.R;

/**
 * Enum containing types of Snackbars. You can differentiate between infos, success-messages, warnings and errors.
 * Each type is associated with a specific color.
 */
public enum SnackbarType {

    /**
     * Each type maps to a colour resource. NotificationManager uses it only for the snackbar
     * action text colour.
     */
    INFO(R.color.neutral),
    SUCCESS(R.color.positive),
    WARN(R.color.warning),
    ERROR(R.color.negative);

    private int colorId;

    SnackbarType(int colorId) {

        this.colorId = colorId;
    }

    public int getColorId() {

        return colorId;
    }
}
