/*
 * Shows a warning based on the status_code extra, and for code 1502 logs the account out instead
 * of showing a layout. For 1502 it deletes barcode images, asks the home-screen widgets to update
 * and posts an encrypted logout through UsersApi.postLogout, with ReloginCallback handling the
 * reply. Any other code shows the message from the status_messae extra, with a button leading to
 * SolritoMemberCenterActivity. The back key is swallowed.
 */
package com.lanvizo.solrito;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.ReloginCallback;

import app.solrito.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InputPasswordWarnActivity extends BaseToolbarActivity {
    public String warnMessage;
    public volatile long lastActionTime = 0L;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        String error_code = bundle.getString("status_code");
        switch (error_code) {
            case "1502": // 設備重複登入
                warnMessage = "您已從另一個裝置登入，若您要使用目前裝置，請再重新登入";
                AppUtils.deleteBarcodeImages(this);
                // 通知桌面小工具更新
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
                ComponentName name = new ComponentName(this, OkAppWidget.class);
                // Every placed OkAppWidget id is collected and sent with the update action, so
                // each placed widget gets an update request after the barcode images are removed.
                int[] ids = widgetManager.getAppWidgetIds(name);
                Intent intent = new Intent(getApplicationContext(), OkAppWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                getApplicationContext().sendBroadcast(intent);
                JSONObject ob = new JSONObject();
                try {
                    // putOpt skips null values, so a missing userName or account is left out of
                    // the body rather than raising an error.
                    ob.putOpt("code", AppUtils.userName);
                    ob.putOpt("account", AppUtils.account);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String encrypted = AppUtils.encrypt(ob.toString());
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encrypted);
                String authHeader = AppUtils.getBasicAuthHeader();
                APIClient.getInstance().create(UsersApi.class).postLogout(authHeader, body).enqueue(new ReloginCallback(this));
                break;
            default:
                warnMessage = bundle.getString("status_messae");
                break;
        }
        // Code 1502 sets no content view, so the screen stays empty while the logout request runs.
        if (!bundle.getString("status_code").equals("1502")) {
            setContentView(R.layout.activity_input_password_warn);
            ((TextView) findViewById(R.id.tv_warnMessage)).setText(warnMessage);
            findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InputPasswordWarnActivity.this, SolritoMemberCenterActivity.class);
                    // CLEAR_TOP removes any activities above an existing member center in the task
                    // before that screen is shown.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for Back consumes it, so this screen is left only through its button;
        // other keys are reported unhandled.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }


}
