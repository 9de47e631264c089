package app.auth;

import app.callbacks.BaseProgressActivity;

public final class OrderRedirectCallback implements wa.d<String> {
    public final HomeFragment fragment;

    public OrderRedirectCallback(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onFailure(wa.b_2<String> call, Throwable th) {
        ((BaseProgressActivity) this.fragment.requireContext()).dismissProgress();
    }

    @Override
    public final void onResponse(wa.b_2<String> call, wa.e0_2<String> response) {
        if (response.a.d_3 == 200) {
            this.fragment.webView.loadUrl(response.b);
        }
        ((BaseProgressActivity) this.fragment.requireContext()).dismissProgress();
    }
}
