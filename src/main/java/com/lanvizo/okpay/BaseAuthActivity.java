package com.lanvizo.okpay;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.a0;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.AuthApiTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.callback.ProgressDialogFragment;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class BaseAuthActivity extends SecureBaseActivity {
    private static String tag = "BaseAuthActivity";
    private ProgressDialogFragment progressDialog;

    public static String getTag() {
        return tag;
    }

    public final void refreshAuth(final ResultCallback callback) {
        APIClient.getInstance().b(UsersApi.class).getAuth(OkpayUtils.getAuthHeader())
                .n(new d<BasicModel>() {
                    @Override
                    public void onFailure(b_2<BasicModel> call, Throwable t) {
                        BaseAuthActivity.getTag();
                        OkpayUtils.showNetworkErrorAlert(BaseAuthActivity.this);
                    }

                    @Override
                    public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                        AuthApiTool.storeCode(BaseAuthActivity.this, response);
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
    }

    public void showProgressDialog() {
        try {
            a0 _manager = getSupportFragmentManager();
            progressDialog = ProgressDialogFragment.getInstance();
            if (_manager.E("progressdialog") == null) {
                progressDialog.show(_manager, "progressdialog");
                _manager.B();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        Fragment prev = getSupportFragmentManager()
                .E("progressdialog");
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

        if (!TextUtils.isEmpty(expiredAt)) {
            long expiredDate = Long.parseLong(expiredAt);

            if (System.currentTimeMillis() > (expiredDate * 2 / 3)) {
                refreshAuth(null);
            }
        }
    }
}
