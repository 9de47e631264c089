/*
 * Base fragment that keeps its host as a BaseAuthActivity while attached, so subclasses can show
 * or hide the host's progress dialog. onAttach rejects any other host with a RuntimeException.
 * Once onDetach clears the reference, both loading calls do nothing.
 */
package com.lanvizo.okpay.callback;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.lanvizo.okpay.BaseAuthActivity;

public class ActivityBridgeFragment extends Fragment {
    public BaseAuthActivity activity;

    public final void showLoading() {
        if (activity != null) {
            activity.showProgressDialog();
        }
    }

    public final void hideLoading() {
        if (activity != null) {
            activity.dismissProgressDialog();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseAuthActivity) {
            activity = (BaseAuthActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement BaseAuthActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
