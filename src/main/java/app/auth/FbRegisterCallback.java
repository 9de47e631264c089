/*
 * Retrofit callback for the Facebook registration request that RegisterCallback sends. Every
 * outcome first dismisses the host's progress dialog. HTTP 200 moves RegisterActivity to its next
 * page, any other status shows the server's response message, and a network failure shows the
 * no-network dialog.
 */
package app.auth;

import com.lanvizo.solrito.RegisterActivity;
import com.lanvizo.solrito.api.model.BasicModel;

import app.callbacks.BaseProgressActivity;

import app.solrito.util.AppUtils;

public final class FbRegisterCallback implements retrofit2.Callback<BasicModel> {

    public final RegisterFragment fragment;

    public FbRegisterCallback(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(retrofit2.Call<BasicModel> call, retrofit2.Response<BasicModel> response) {
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
        // Only an exact raw status of 200 counts as success.
        if (response.raw().code() == 200) {
            ((RegisterActivity) fragment.getActivity()).goNextPage();
        } else {
            AppUtils.showResponseMessage(fragment.getActivity(), response);
        }
    }

    @Override
    public final void onFailure(retrofit2.Call<BasicModel> call, Throwable t) {
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
        AppUtils.showNoNetworkDialog(fragment.getActivity()); // Network error
    }

}
