/*
 * Parses the profile JSON handed to onChoose, stores it on the carrier list screen and in
 * AppUtils.profile, then picks the next page by whether an email is set. onReset only dismisses
 * the progress dialog and onCancel does nothing.
 */
package app.callbacks;

import android.content.Intent;
import android.text.TextUtils;

import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvizo.solrito.CollectMobileCodeActivity;
import com.lanvizo.solrito.InvoiceCarrierListActivity;
import com.lanvizo.solrito.UpdateEmailActivity;
import com.lanvizo.solrito.api.model.Profile;

/**
 * The profile for the carrier list's function row: without an email the member is asked for one
 * (UpdateEmailActivity, then the email check), with one the mobile-code page opens.
 */
public final class InvoiceCarrierCallback implements ResultHandler {
    private final InvoiceCarrierListActivity activity;

    public InvoiceCarrierCallback(InvoiceCarrierListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChoose(String json) {
        activity.dismissProgress();
        try {
            // On a JsonSyntaxException the assignment never happens, so activity.profile and
            // AppUtils.profile keep their earlier values.
            activity.profile = new Gson().fromJson(json, Profile.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        // Gson yields null for empty input; that case also returns without opening any page.
        if (activity.profile == null) {
            return;
        }
        AppUtils.profile = activity.profile;
        if (TextUtils.isEmpty(activity.profile.email)) {
            activity.emailUpdateLauncher.launch(new Intent(activity, UpdateEmailActivity.class));
        } else {
            activity.startActivity(new Intent(activity, CollectMobileCodeActivity.class));
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onReset() {
        activity.dismissProgress();
    }
}
