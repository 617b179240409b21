package net.talbebex.mobile.lib.notification;

import android.app.Dialog;

/**
 * Wraps a {@link Dialog} with the corresponding title and message of it.
 *
 * @see NotificationManager
 */
class DialogHolder {

    private Dialog dialog;
    private String title;
    private String message;

    DialogHolder(Dialog dialog, String title, String message) {

        this.dialog = dialog;
        this.title = title;
        this.message = message;
    }

    boolean isAlreadyShown(String otherTitle, String otherMessage) {

        // Equality is by value, so two holders with equal text count as the same dialog. title and
        // message must be non-null here, or this throws.
        return title.equals(otherTitle) && message.equals(otherMessage);
    }


    Dialog getDialog() {

        return dialog;
    }


    String getTitle() {

        return title;
    }


    String getMessage() {

        return message;
    }
}
