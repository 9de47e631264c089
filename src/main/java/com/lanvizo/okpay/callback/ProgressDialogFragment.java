package com.lanvizo.okpay.callback;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public final class ProgressDialogFragment extends DialogFragment {

    /**
     * One shared instance, created lazily and never reset. It is made non-cancelable only once, at
     * creation.
     */
    private static ProgressDialogFragment instance;

    @Override
    public final void show(FragmentManager manager, String tag) {
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);
        transaction.c(0, this, tag, 1);
        transaction.g();
    }

    public static ProgressDialogFragment getInstance() {
        if (instance == null) {
            instance = new ProgressDialogFragment();
            instance.setCancelable(false);
        }
        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Also set on the dialog itself, so back presses do not dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }
}
