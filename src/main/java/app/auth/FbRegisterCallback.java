package app.auth;

import com.lanvizo.solrito.RegisterActivity;
import com.lanvizo.solrito.api.model.BasicModel;

import app.callbacks.BaseProgressActivity;

import app.solrito.util.AppUtils;

public final class FbRegisterCallback implements wa.d<BasicModel> {

    public final RegisterFragment fragment;

    public FbRegisterCallback(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(wa.b_2<BasicModel> call, wa.e0_2<BasicModel> response) {
        BasicModel model = response.b;
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
        if (response.a.d_3 == 200) {
            ((RegisterActivity) fragment.getActivity()).goNextPage();
        }
    }

    @Override
    public final void onFailure(wa.b_2<BasicModel> call, Throwable t) {
        t.toString();
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
        AppUtils.showNoNetworkDialog(fragment.getActivity()); // Network error
    }

}
