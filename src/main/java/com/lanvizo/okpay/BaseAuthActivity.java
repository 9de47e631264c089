/*
 * Base activity that keeps the auth code current and manages one shared progress dialog for its
 * subclasses. refreshAuth asks UsersApi for a new auth using the current auth header, stores the
 * result through AuthApiTool and then reports to an optional ResultCallback. onResume calls it
 * with no callback, depending on the stored "expired_at" preference. showProgressDialog and
 * dismissProgressDialog both find the dialog by the fragment tag "progressdialog", so they must
 * keep using the same tag.
 */
package com.lanvizo.okpay;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvizo.solrito.InputPasswordWarnActivity;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.AuthApiTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.ProgressDialogFragment;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseAuthActivity extends app.callbacks.BaseActivity {
    private static String tag = "BaseAuthActivity";
    private ProgressDialogFragment progressDialog;

    public static String getTag() {
        return tag;
    }

    /**
     * The request runs asynchronously and the callback may be null, in which case results are
     * silent. A network failure never reaches the callback; it only shows the network error alert.
     */
    public final void refreshAuth(final ResultCallback callback) {
        APIClient.getInstance().create(UsersApi.class).getAuth(OkpayUtils.getAuthHeader())
                .enqueue(new Callback<BasicModel>() {
                    @Override
                    public void onFailure(Call<BasicModel> call, Throwable t) {
                        OkpayUtils.showNetworkErrorAlert(BaseAuthActivity.this);
                    }

                    @Override
                    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                        // A successful response with a null body takes the failure branch.
                        if (response.isSuccessful() && response.body() != null) {
                            // The code is stored before onConfirm runs, so a callback can rely on
                            // the new value.
                            AuthApiTool.storeCode(BaseAuthActivity.this, response);
                            if (callback != null) {
                                callback.onConfirm();
                            }
                        } else if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    public void showProgressDialog() {
        try {
            FragmentManager _manager = getSupportFragmentManager();
            progressDialog = ProgressDialogFragment.getInstance();
            // The tag check stops a second dialog from being added while one is attached.
            // executePendingTransactions commits the show at once, so an immediate
            // dismissProgressDialog can find the fragment by its tag.
            if (_manager.findFragmentByTag("progressdialog") == null) {
                progressDialog.show(_manager, "progressdialog");
                _manager.executePendingTransactions();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        Fragment prev = getSupportFragmentManager()
                .findFragmentByTag("progressdialog");
        if (prev != null) {
            ((ProgressDialogFragment) prev).dismissAllowingStateLoss();
            if (getClass().getSimpleName().equals(
                    InputPasswordWarnActivity.class.getSimpleName())) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String expiredAt = OkpayUtils.getSharedPreference(this, "expired_at");

        // A missing or empty preference skips the refresh. A non-numeric value makes parseLong
        // throw.
        if (!TextUtils.isEmpty(expiredAt)) {
            long expiredDate = Long.parseLong(expiredAt);

            if (System.currentTimeMillis() > (expiredDate * 2 / 3)) {
                refreshAuth(null);
            }
        }
    }
}
