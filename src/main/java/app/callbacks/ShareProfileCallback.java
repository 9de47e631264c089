package app.callbacks;

import androidx.activity.e_2;

import com.lanvizo.solrito.ShareActivity;
import com.lanvizo.solrito.api.model.Profile;

import app.auth.ResultHandler;

public final class ShareProfileCallback implements ResultHandler {
    private final ShareActivity activity;

    @Override
    public final void onChoose(String resultText) {
        m8.i_2 parser = e_2.i();
        try {
            // A parse error keeps the previous profile; updateUserInfo runs either way.
            this.activity.profile = (Profile) parser.b(Profile.class, resultText);
        } catch (m8.u_2 e) {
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
        // A reset also refreshes the user info from the current profile.
        this.activity.updateUserInfo();
        this.activity.dismissProgress();
    }

    public ShareProfileCallback(ShareActivity activity) {
        this.activity = activity;
    }
}
