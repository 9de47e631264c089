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
        m8.i_2 jsonParser = androidx.activity.e_2.i();
        try {
            Profile p = (Profile) jsonParser.b(Profile.class, responseString);
            AppUtils.profile = p;
            AppUtils.setPreference(activity, "barcode", p.barcode);
            AppUtils.showBarcode(context, p.barcode);

            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, OkAppWidget.class));
            Intent intent = new Intent(context, OkAppWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);

        } catch (m8.u_2 e) {
        }
    }


    @Override
    public final void onFailureCallback(String code, Context context) {
    }
}
