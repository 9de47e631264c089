/*
 * Provides one shared, non-cancelable, indeterminate progress dialog fragment. getInstance creates
 * it lazily and then reuses it, show adds it through a committed transaction, and onCreateDialog
 * builds the ProgressDialog.
 */
package com.lanvizo.okpay.callback;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class ProgressDialogFragment extends DialogFragment {

    private static ProgressDialogFragment instance;

    @Override
    public final void show(FragmentManager manager, String tag) {
        // Adds the fragment under the given tag and commits it, instead of going through
        // DialogFragment's own show.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    public static ProgressDialogFragment getInstance() {
        if (instance == null) {
            instance = new ProgressDialogFragment();
            // Set once at creation, so back presses cannot dismiss any later showing of this
            // shared instance.
            instance.setCancelable(false);
        }
        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }
}
