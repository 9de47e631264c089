package app.callbacks;

import android.content.Intent;
import android.text.TextUtils;

import app.solrito.util.AppUtils;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvizo.solrito.FbLoginActivity;
import com.lanvizo.solrito.LoginRegisterActivity;
import com.lanvizo.solrito.api.LoginApiTool;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.Profile;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answer to api/member/fb_login. A bound Facebook account answers 200 with the member's profile,
 * and the member is logged in under the profile's mobile; any other status means the account is
 * not bound yet, and FbLoginActivity asks for the phone and password to bind it.
 */
public final class ProfileFetchCallback implements Callback<BasicModel> {

    public final LoginRegisterActivity activity;
    /** The Facebook user id sent as the account. */
    public final String account;

    public ProfileFetchCallback(LoginRegisterActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        if (response.code() == 200) {
            String data = "";
            BasicModel model = response.body();
            if (model != null && model.items != null && !TextUtils.isEmpty(model.items.toString()))
                data = AppUtils.decrypt(model.items.toString());
            try {
                Profile profile = new Gson().fromJson(data, Profile.class);
                if (profile != null && !TextUtils.isEmpty(profile.mobile)) {
                    // setLoginInfo loads the profile, saves the barcode and closes the screen.
                    LoginApiTool.setLoginInfo(activity, profile.mobile);
                    return;
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            activity.dismissProgress();
            AppUtils.showMessageDialog(activity, "系統忙碌中，請稍後再試。");
            return;
        }
        activity.dismissProgress();
        activity.startActivity(new Intent(activity, FbLoginActivity.class));
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        LoginManager.getInstance().logOut();
        activity.dismissProgress();
        AppUtils.showNoNetworkDialog(activity);
    }
}
