/*
 * Builds an indeterminate progress dialog whose message is carried in the fragment's arguments.
 */
package com.google.firebase.samples.apps.friendlypix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinner with a message that the user cannot cancel.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        // The fragment's arguments are kept when the fragment is recreated, so the message
        // survives as well.
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getArguments().getString("message"));
        dialog.setIndeterminate(true);
        // Set on the fragment rather than the dialog, so neither the back key nor an outside touch
        // closes it.
        setCancelable(false);
        return dialog;
    }
}
