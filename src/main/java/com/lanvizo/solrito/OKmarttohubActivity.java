/*
 * Launches the wallet hub as soon as it is created and waits for its result under request code
 * 35103. onActivityResult either finishes right away or, after a logout inside the wallet, posts
 * the member's logout and leaves the rest to the callback. It reads and writes the static
 * AppUtils.account that the rest of the app shares.
 */
package com.lanvizo.solrito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.SolriToToHubCallback;
import app.solrito.util.AppUtils;

import com.lanvizo.okpay.OkpayhubActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's bridge into the wallet: opens OkpayhubActivity's main page with the member's account
 * and FCM token. When the wallet comes back with "Logout" stored (a relogin inside the wallet),
 * the member is logged out here and SolriToToHubCallback returns to MainActivity.
 */
public class OKmarttohubActivity extends AppCompatActivity {
    public volatile long lastTapTime = 0;
    public String loginElsewhereMessage = "您已從另一個裝置登入，若您要使用目前裝置，請再重新登入";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Refreshed from preferences so that the wallet gets the stored account and the logout
        // body below uses the same value.
        AppUtils.account = AppUtils.getPreference(this, "account");
        Bundle bundle = new Bundle();
        bundle.putString("Account", AppUtils.account);
        bundle.putString("FCMToken", AppUtils.getPreference(this, "fcm_token"));
        bundle.putString("Page", "Main");
        Intent intent = new Intent(this, OkpayhubActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 35103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and leave this activity open.
        if (requestCode != 35103) {
            return;
        }
        // Both the cancel and the stored "Logout" are needed; a plain cancel or any other result
        // falls through to finish below.
        if (resultCode == Activity.RESULT_CANCELED && AppUtils.getPreference(this, "LOGOUT").equals("Logout")) {
            JSONObject jsonObject = new JSONObject();
            try {
                // putOpt leaves out a key whose value is null instead of failing.
                jsonObject.putOpt("code", AppUtils.userName);
                jsonObject.putOpt("account", AppUtils.account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), AppUtils.encrypt(jsonObject.toString()));
            APIClient.getInstance().create(UsersApi.class).postLogout(AppUtils.getBasicAuthHeader(), requestBody)
                    .enqueue(new SolriToToHubCallback(this));
            // Does not finish here; the activity stays until SolriToToHubCallback handles the
            // server's answer.
            return;
        }
        finish();
    }
}
