package app.auth;

import android.text.TextUtils;

import com.lanvizo.solrito.RegisterActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.FcmApiTool;

import app.callbacks.BaseProgressActivity;
import app.callbacks.ResendCallback;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;
import w3.SessionStore;

public final class RegisterCallback implements wa.d<BasicModel> {

    public final RegisterFragment fragment;

    public RegisterCallback(RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(wa.b_2<BasicModel> call, wa.e0_2<BasicModel> response) {
        if (response.a.d_3 == 200) {
            ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
            if (SessionStore.getSession() == null) {
                ((RegisterActivity) fragment.getActivity()).goNextPage();
            } else {
                JSONObject jsonObject = new JSONObject();
                boolean built = true;
                try {
                    jsonObject.put("account", SessionStore.getSession().account);
                    jsonObject.put("mobile", fragment.phoneInput.getEditableText().toString());
                    jsonObject.put("code", AppUtils.userName);
                    String fcm_token = AppUtils.getPreference(fragment.getContext(), "fcm_token");
                    if (!TextUtils.isEmpty(fcm_token)) {
                        jsonObject.put("fcm_token", fcm_token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    built = false;
                }
                if (built) {
                    ((BaseProgressActivity) fragment.getActivity()).showProgress();
                    String auth = AppUtils.getBasicAuthHeader();
                    String encrypted = AppUtils.encrypt(jsonObject.toString());
                    ga.d0_2.a_2 companion = ga.d0_2.a;
                    ga.c0_2 body = androidx.activity.e_2.f(ga.v_2.g, "application/json; charset=utf-8", companion, encrypted);
                    APIClient.getInstance().b(UsersApi.class).postFbRegister(auth, body).n(new FbRegisterCallback(fragment));
                }
            }
            if (fragment.getContext() != null) {
                FcmApiTool.sendTokenToServer(fragment.getContext(), AppUtils.account, AppUtils.userName);
            }
        } else {
            ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
            if (response.a.d_3 == 403) {
                RegisterActivity activity = (RegisterActivity) fragment.getActivity();
                String userPhone = AppUtils.userPhone;
                if (!TextUtils.isEmpty(userPhone)) {
                    String auth = AppUtils.getBasicAuthHeader();
                    activity.usersApi.getResend(auth, userPhone).n(new ResendCallback(activity, true));
                }
            } else {
                AppUtils.showResponseMessage(fragment.getActivity(), response);
            }
        }
    }

    @Override
    public final void onFailure(wa.b_2<BasicModel> call, Throwable t) {
        ((BaseProgressActivity) fragment.getActivity()).dismissProgress();
        AppUtils.showNoNetworkDialog(fragment.getActivity()); // Network error
    }

}
