/*
 * Shows the disclaimer text from its arguments in an alert dialog that neither the buttons nor
 * outside touches can bypass. Accept and decline are forwarded to the host activity, which must be
 * a BaseLoginActivity because of the casts. Any cancel that still reaches the fragment is treated
 * as a decline.
 */
package net.talbebex.mobile.lib.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.talbebex.mobile.lib.R;

/**
 * Dialog to present a disclaimer.
 */
public class DisclaimerFragmentDialog extends DialogFragment {

    /**
     * Argument key under which the host passes the disclaimer text.
     */
    public static final String TEXT_KEY = "text";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.disclaimer_title)
                .setMessage(getArguments().getString(TEXT_KEY))
                .setPositiveButton(R.string.disclaimer_dialog_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((BaseLoginActivity) getActivity()).onDisclaimerAccepted();
                    }
                }).setNegativeButton(R.string.disclaimer_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((BaseLoginActivity) getActivity()).onDisclaimerDeclined();
                    }
                }).setCancelable(false).create();

        // Outside touches do not dismiss the dialog, so the user must pick accept or decline.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Routes a cancel to the decline path, which finishes the host.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        ((BaseLoginActivity) getActivity()).onDisclaimerDeclined();
    }
}
