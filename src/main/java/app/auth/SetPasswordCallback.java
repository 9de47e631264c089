/*
 * Result handler passed with SetPasswordFragment's recommender request. Every outcome dismisses
 * the host's progress dialog. Only onCancel then opens SetMemberinfoActivity and finishes the
 * current activity, so the user leaves the password screen only on that path.
 */
package app.auth;

import android.content.Intent;

import com.lanvizo.solrito.SetMemberinfoActivity;

import app.callbacks.BaseProgressActivity;

public final class SetPasswordCallback implements ResultHandler{

    public final SetPasswordFragment fragment;

    public SetPasswordCallback(SetPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReset() {
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
    }

    @Override
    public final void onChoose(String responseString) {
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
    }

    @Override
    public final void onCancel() {
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), SetMemberinfoActivity.class);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
