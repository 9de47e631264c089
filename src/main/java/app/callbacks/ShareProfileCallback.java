/*
 * ResultHandler that parses a profile JSON with Gson into WebPageActivity.profile, then calls
 * updateUserInfo and dismisses the progress. On a parse failure the previous profile stays.
 * onReset refreshes using whatever profile is already held, and onCancel does nothing.
 */
package app.callbacks;


import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvizo.solrito.api.model.Profile;

import app.auth.ResultHandler;

public final class ShareProfileCallback implements ResultHandler {
    private final WebPageActivity activity;

    @Override
    public final void onChoose(String resultText) {
        Gson parser = new Gson();
        try {
            this.activity.profile = parser.fromJson(resultText, Profile.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        this.activity.updateUserInfo();
        this.activity.dismissProgress();
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onReset() {
        this.activity.updateUserInfo();
        this.activity.dismissProgress();
    }

    public ShareProfileCallback(WebPageActivity activity) {
        this.activity = activity;
    }
}
