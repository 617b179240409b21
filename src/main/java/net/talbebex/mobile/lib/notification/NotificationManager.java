package net.talbebex.mobile.lib.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.talbebex.mobile.lib.R;

/**
 * Informs the user about something. There are several ways to do so:
 * <p/>
 * Toasts: there are two different types of toasts with different purpose: normal toasts that just present a text
 * message and error toasts used to signalize that an error occured. Only one toast is shown at a time; a new toast
 * cancels the previous one.
 * <p/>
 * Snackbars: an UI component that displays a message at the bottom of the screen and optionally permits a user
 * action.
 * <p/>
 * Dialogs: they demand immediate resolution from the user, normally by pressing one of the buttons on the dialog to
 * dismiss it again. Only one dialog is shown at a time.
 */

public class NotificationManager {

    /**
     * Holds the only dialog this manager tracks. It is null when no dialog is open, and it is
     * reset by the button and cancel callbacks.
     */
    private DialogHolder currentlyShownDialog;
    /**
     * Last toast shown, kept so the next one can cancel it. Only one toast is visible at a time.
     */
    private Toast toast;

    /**
     * Shows a toast with the given text for the given amount of time. A previously shown toast gets cancelled.
     *
     * @param  context  of the app for which the toast should be shown.
     * @param  message  the message the toast shall contain.
     * @param  duration how long the toast should be shown. Must be either {@link Toast#LENGTH_LONG} or {@link
     *                  Toast#LENGTH_SHORT}.
     *
     * @see  Toast#LENGTH_LONG
     * @see  Toast#LENGTH_SHORT
     */
    public void showToast(Context context, String message, int duration) {

        // A null context or message is silently ignored: no toast is shown and the previous toast
        // stays.
        if (context != null && message != null) {
            Toast newToast = Toast.makeText(context, message, duration);
            toggleToast(newToast);
        }
    }


    /**
     * Cancels the previous toast before showing the new one. The field always points at the most
     * recently shown toast.
     */
    private void toggleToast(Toast newToast) {

        if (toast != null) {
            toast.cancel();
        }

        toast = newToast;
        toast.show();
    }


    /**
     * Similar to the {@link #showToast(Context, String, int)} method, but instead of the default toast, this method
     * uses the error toast layout.
     *
     * @param  context  of the app for which the toast should be shown.
     * @param  message  the message the toast shall contain.
     * @param  duration how long the toast should be shown. Must be either {@link Toast#LENGTH_LONG} or {@link
     *                  Toast#LENGTH_SHORT}.
     *
     * @see  Toast#LENGTH_LONG
     * @see  Toast#LENGTH_SHORT
     */
    public void showErrorToast(Context context, String message, int duration) {

        if (context != null && message != null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent because the toast owns the view. The layout must contain
            // a TextView with id toast_message.
            View errorToastView = inflater.inflate(R.layout.error_toast, null);

            TextView text = (TextView) errorToastView.findViewById(R.id.toast_message);
            text.setText(message);

            // A plain Toast is used so the custom view can be set. duration is passed through as
            // given.
            Toast newToast = new Toast(context);
            newToast.setDuration(duration);
            newToast.setView(errorToastView);

            toggleToast(newToast);
        }
    }


    /**
     * Show the given snackbar for the given view.
     *
     * @param  view     for which the snackbar shall be shown.
     * @param  message  text of the snackbar.
     * @param  duration of how long the snackbar shall be shown. Must be either {@link Snackbar#LENGTH_LONG} or {@link
     *                  Snackbar#LENGTH_SHORT} or {@link Snackbar#LENGTH_INDEFINITE}.
     * @param  type     type of the snackbar.
     *
     * @see  #showSnackbar(View, String, int, String, View.OnClickListener, Snackbar.Callback, SnackbarType)
     */
    public void showSnackbar(View view, String message, int duration, SnackbarType type) {

        showSnackbar(view, message, duration, null, null, null, type);
    }


    /**
     * Show the given snackbar for the given view.
     *
     * @param  view          for which the snackbar shall be shown.
     * @param  message       text of the snackbar.
     * @param  duration      of how long the snackbar shall be shown. Must be either {@link Snackbar#LENGTH_LONG} or
     *                       {@link
     *                       Snackbar#LENGTH_SHORT} or {@link Snackbar#LENGTH_INDEFINITE}.
     * @param  actionText    text of the optional action to be added to the snackbar. May be {@code null} to not add an
     *                       action.
     * @param  listener      when clicking on the optional action. May be {@code null} if no action shall be added.
     * @param  callback      to get more specific callbacks about the behaviour of the snackbar, like what caused its
     *                       dismissal. May be null to not get any callbacks.
     * @param  type          type of the snackbar, determines the color of the action text.
     *
     * @see  #showSnackbar(View, String, int, SnackbarType)
     * @see  Snackbar#setAction(CharSequence, android.view.View.OnClickListener)
     * @see  Snackbar#setCallback(Callback)
     */
    public void showSnackbar(View view, String message, int duration, String actionText,
        View.OnClickListener listener, Snackbar.Callback callback, SnackbarType type) {

        // A null view or message is silently ignored, and no snackbar is shown.
        if (view != null && message != null) {
            Snackbar snackbar = Snackbar.make(view, message, duration);

            // the action is only added when both a text and a listener are given
            if (actionText != null && !actionText.isEmpty() && listener != null) {
                snackbar.setAction(actionText, listener);
                // type is only read when an action is added, so it may be null when there is no
                // action.
                int color = ContextCompat.getColor(view.getContext(), type.getColorId());
                snackbar.setActionTextColor(color);
            }

            if (callback != null) {
                snackbar.setCallback(callback);
            }

            // The background is always brand_blue whatever the type. The type only colours the
            // action text.
            View snackbarView = snackbar.getView();
            int color = ContextCompat.getColor(view.getContext(), R.color.brand_blue);
            snackbarView.setBackgroundColor(color);

            snackbar.show();
        }
    }


    /**
     * Shows a dialog with given message, title, dismiss listener and cancelable state. If another dialog is already
     * shown at this point of time and the given title and message attributes are the same as the ones of the other
     * dialog, nothing happens. Otherwise, the other dialog gets dismissed and the new dialog is shown.
     * <p/>
     * The displayed dialog has a single neutral button with Ok as text to dismiss it.
     * <p/>
     * When the given dismiss listener gets called, the dialog is already dismissed.
     *
     * @param  activity        for which the dialog should be shown.
     * @param  message         text message shown as the message of the dialog.
     * @param  title           text shown as the title of the dialog.
     * @param  dismissListener to call when the dialog gets dismissed or cancelled.
     * @param  cancelable      flag indicating if the dialog shall be cancelable or not. If set to {@code true}, the
     *                         dialog
     *                         gets dismissed when pressed 'outside' (i.e. back key).
     */
    public void showErrorDialog(Activity activity, String message, String title,
        final DialogInterface.OnDismissListener dismissListener, boolean cancelable) {

        // Showing a dialog with the same title and message is a no-op, so repeated errors don't
        // stack. Any other open dialog is cancelled first, keeping at most one open, and its own
        // cancel listener tells its caller.
        if (currentlyShownDialog != null) {
            boolean alreadyShown = currentlyShownDialog.isAlreadyShown(title, message);

            if (alreadyShown) {
                return;
            }

            currentlyShownDialog.getDialog().cancel();
        }

        Dialog dialog = new AlertDialog.Builder(activity).setCancelable(cancelable).setTitle(title).setMessage(message)
                .setNeutralButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Cleared before dismissing, so a dismissed dialog is never
                                // treated as still shown by the duplicate check.
                                currentlyShownDialog = null;

                                dialog.dismiss();
                                // The listener is called after dismiss(), so it sees an already
                                // dismissed dialog. It must be non-null, because both the button
                                // and cancel paths call it.
                                dismissListener.onDismiss(dialog);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling via back key or an outside touch also counts as a
                            // dismissal for the caller's listener. A replaced dialog is cancelled
                            // after its successor is tracked, so only this dialog is cleared.
                            if (currentlyShownDialog != null && currentlyShownDialog.getDialog() == dialog) {
                                currentlyShownDialog = null;
                            }
                            dismissListener.onDismiss(dialog);
                        }
                    })
                .create();

        // The holder is stored only after show(), so a dialog is tracked only once it has been
        // shown.
        dialog.show();
        currentlyShownDialog = new DialogHolder(dialog, title, message);
    }


    /**
     * Shows a dialog with given message, title, labels of the positive and negative button and cancelable state. If
     * another dialog is already shown at this point of time and the given title and message attributes are the same
     * as the ones of the other dialog, nothing happens. Otherwise, the other dialog gets dismissed and the new dialog
     * is shown.
     *
     * @param  activity            for which the dialog should be shown.
     * @param  message             text message shown as the message of the dialog.
     * @param  title               text shown as the title of the dialog.
     * @param  positivteButtonText text for the positive button.
     * @param  negativeButtonText  text for the negative button.
     * @param  clickListener       to be executed when either button is being clicked.
     * @param  cancelable          flag indicating if dialog shall be cancelable.
     */
    public void showChoiceDialog(Activity activity, String message, String title, String positivteButtonText,
        String negativeButtonText, final DialogInterface.OnClickListener clickListener, boolean cancelable) {

        if (currentlyShownDialog != null) {
            boolean alreadyShown = currentlyShownDialog.isAlreadyShown(title, message);

            if (alreadyShown) {
                return;
            }

            currentlyShownDialog.getDialog().cancel();
        }

        Dialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positivteButtonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int positivteButton) {

                                // Cleared before the caller's listener runs, so the listener can
                                // open a new dialog without it being taken for a duplicate.
                                currentlyShownDialog = null;
                                clickListener.onClick(dialogInterface, positivteButton);
                            }
                        })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int negativeButton) {
                            currentlyShownDialog = null;
                            clickListener.onClick(dialogInterface, negativeButton);
                        }
                    })
                .setCancelable(cancelable)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling only clears the tracked dialog, if it is still this one.
                            // clickListener is not called, so callers get no notice of a cancel.
                            if (currentlyShownDialog != null && currentlyShownDialog.getDialog() == dialog) {
                                currentlyShownDialog = null;
                            }
                        }
                    })
                .create();

        dialog.show();
        currentlyShownDialog = new DialogHolder(dialog, title, message);
    }
}
