/*
 * Turns the banner request's reply into one handler message for ActiveCenterActivity: the String
 * items is decrypted and parsed as an ActiveBanner, and the parse result picks the message. On a
 * 200 reply nothing here dismisses the progress dialog; only the non-200 and failure paths dismiss
 * it and show a message.
 */
package app.callbacks;

import app.solrito.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvizo.solrito.ActiveCenterActivity;
import com.lanvizo.solrito.api.model.ActiveBanner;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The lottery center's banners: a "0000" answer with banners goes to the handler as what 0, any
 * other answer as what 1 (with the banner when it could be read, for its FAQ page).
 */
public final class ActiveBannerCallback implements Callback<BasicModel> {
    public final ActiveCenterActivity activity;

    public ActiveBannerCallback(ActiveCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        if (response.code() != 200) {
            activity.dismissProgress();
            AppUtils.showResponseMessage(activity, response);
            return;
        }
        ActiveBanner banner = null;
        // Only a String items is decrypted; any other value, null included, leaves banner null and
        // ends in what 1 with a null object.
        Object items = response.body().items;
        if (items instanceof String) {
            try {
                banner = new Gson().fromJson(AppUtils.decrypt((String) items), ActiveBanner.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // All four checks must pass, so a "0000" reply whose Ads list is empty still goes to what
        // 1, carrying the parsed banner.
        if (banner != null && "0000".equals(banner.status_code) && banner.Ads != null && banner.Ads.size() > 0) {
            activity.handler.obtainMessage(ActiveCenterActivity.MSG_BANNER_LOADED, banner).sendToTarget();
        } else {
            activity.handler.obtainMessage(1, banner).sendToTarget();
        }
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        activity.dismissProgress();
        AppUtils.showNoNetworkDialog(activity);
    }
}
