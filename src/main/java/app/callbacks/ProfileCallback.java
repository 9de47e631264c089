package app.callbacks;

import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvizo.solrito.SolritoMemberCenterActivity;
import com.lanvizo.solrito.api.model.Profile;

/**
 * The member center's profile on resume: a parsed profile becomes AppUtils.profile and fills the
 * screen; a parse error keeps the previous one.
 */
public final class ProfileCallback implements ResultHandler {
    public final SolritoMemberCenterActivity activity;

    public ProfileCallback(SolritoMemberCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChoose(String json) {
        try {
            AppUtils.profile = new Gson().fromJson(json, Profile.class);
            if (AppUtils.profile != null) {
                SolritoMemberCenterActivity.refreshProfile(activity);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onReset() {
    }
}
