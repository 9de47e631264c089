/*
 * Handles a successful profile request. It parses the JSON response into a Profile, stores it in
 * AppUtils.profile, and saves and shows its barcode. It then broadcasts an app-widget update
 * carrying every OkAppWidget id. The context is cast to BaseProgressActivity, so it must be one. A
 * response that isn't valid JSON is dropped silently, and the failure callback does nothing.
 */
package app.auth;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lanvizo.solrito.OkAppWidget;
import com.lanvizo.solrito.api.model.Profile;

import app.callbacks.BaseProgressActivity;

import app.solrito.util.AppUtils;

public final class ProfileUpdateCallback implements ActionCallback {

    @Override
    public final void onSuccessCallback(String responseString, Context context) {
        BaseProgressActivity activity = (BaseProgressActivity) context;
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        try {
            Profile p = jsonParser.fromJson(responseString, Profile.class);
            AppUtils.profile = p;
            AppUtils.setPreference(activity, "barcode", p.barcode);
            AppUtils.showBarcode(context, p.barcode);

            // Ids of all placed widgets of this provider are gathered so the update broadcast
            // names each of them.
            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, OkAppWidget.class));
            Intent intent = new Intent(context, OkAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);

        } catch (com.google.gson.JsonSyntaxException e) {
        }
    }


    @Override
    public final void onFailureCallback(String code, Context context) {
    }
}
