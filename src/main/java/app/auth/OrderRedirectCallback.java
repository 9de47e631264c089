/*
 * Finishes the payment report sent from HomeFragment.onActivityResult: on HTTP 200 the body is
 * loaded as a URL into the home WebView, and progress is dismissed on every outcome, failure
 * included.
 */
package app.auth;

import app.callbacks.BaseProgressActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class OrderRedirectCallback implements Callback<String> {
    public final HomeFragment fragment;

    public OrderRedirectCallback(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void onFailure(Call<String> call, Throwable th) {
        ((BaseProgressActivity) this.fragment.requireContext()).dismissProgress();
    }

    @Override
    public final void onResponse(Call<String> call, Response<String> response) {
        if (response.code() == 200) {
            this.fragment.webView.loadUrl(response.body());
        }
        ((BaseProgressActivity) this.fragment.requireContext()).dismissProgress();
    }
}
