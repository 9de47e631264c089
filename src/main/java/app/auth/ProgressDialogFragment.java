/*
 * One shared progress dialog fragment that can't be canceled. getInstance lazily creates it and
 * keeps it in a static field for reuse. show adds it to the given FragmentManager with a plain
 * add-and-commit transaction. onCreateDialog builds an indeterminate ProgressDialog.
 */
package app.auth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment instance;

    @Override
    public final void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

    public static ProgressDialogFragment getInstance() {
        if (instance == null) {
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            instance = progressDialogFragment;
            // Not cancelable, so back presses and outside taps don't dismiss it.
            progressDialogFragment.setCancelable(false);
        }
        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
