/*
 * Logs an account in against the server, then carries the session into WebView cookies and local
 * state. Both login methods build the same encrypted JSON body (the AppUtils.userName code,
 * account, password and, when stored, the FCM token) and post it with a Basic auth header through
 * UsersApi.postLogin. They differ only in what a 200 triggers, and both dismiss the activity's
 * progress dialog on every response and failure. setLoginInfo sends no login request: it saves the
 * account, sends the FCM token and chains a profile fetch that stores the barcode, refreshes
 * widgets and finishes the activity.
 */
package com.lanvizo.solrito.api;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.callbacks.BaseProgressActivity;
import app.auth.ActionCallback;
import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.OkAppWidget;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.FcmApiTool;
import com.lanvizo.solrito.api.model.Profile;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginApiTool {
    private static final String TAG = "LoginApiTool";
    public static void callLogin(Context context, String account, String password,
                                              final ResultHandler callback) {
        // A null context gives a null activity, which the callbacks check before using it. Any
        // other context that is not a BaseProgressActivity throws ClassCastException here, before
        // a request is sent.
        final BaseProgressActivity activity = (BaseProgressActivity)context;

        JSONObject postJSONObject = new JSONObject();
        try {
            // putOpt skips null values instead of throwing, so a null account or password leaves
            // its key out of the body instead of failing the request.
            postJSONObject.putOpt("code", AppUtils.userName);
            postJSONObject.putOpt("account", account);
            postJSONObject.putOpt("password", password);
            String fcmToken = AppUtils.getPreference(context, "fcm_token");
            // The token key is added only when a non-empty token is stored, so the body may go out
            // without it.
            if(!TextUtils.isEmpty(fcmToken))
                postJSONObject.put("fcm_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON text is encrypted before sending, so the application/json body below
        // carries the string AppUtils.encrypt returns, not the readable JSON.
        String jsonData = AppUtils.encrypt(postJSONObject.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.postLogin(base64Auth, requestBody);
        // enqueue runs the request asynchronously and this method returns at once; results reach
        // the caller only through the handler or the activity.
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                switch (response.raw().code()){
                    case 200:
                        if(activity!=null){
                            activity.dismissProgress();
                            // With a handler, success is reported as onCancel and the activity
                            // stays open; only without one does it finish with RESULT_OK.
                            if(callback!=null)
                                callback.onCancel();
                            else {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        }
                        // Each Set-Cookie header is copied, one per call, into the WebView store
                        // for APIClient.WEBIVEW_DOMAIN, even when the activity is null.
                        for (String cookies : response.raw().headers("Set-Cookie"))
                            syncCookie(context, APIClient.WEBIVEW_DOMAIN, cookies);
                        break;
                    case 401:  //送出的資料 (code, account, password) 錯誤
                        if(activity!=null){
                            activity.dismissProgress();
                        }
                        if(callback!=null){
                            callback.onReset();
                        }
                        break;
                    // Any status other than 200 and 401, for example 500, shows the server's
                    // message before calling onReset.
                    default:
                        if(activity!=null){
                            activity.dismissProgress();
                        }
                        AppUtils.showResponseMessage(context, response);
                        if(callback!=null){
                            callback.onReset();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                if(callback!=null){
                    callback.onReset();
                }
                if(activity!=null){
                    activity.dismissProgress();
                }
            }
        });
    }

    /**
     * Posts the same body as callLogin but dismisses progress before branching. On a 200 it also
     * saves the account in AppUtils.account and the account preference and sends the FCM token.
     * With a null handler a 200 calls setResult and finish on the activity directly, so that path
     * needs a non-null activity.
     */
    public static void callRegisterLogin(Context context, final String account, String password,
                                         final ResultHandler callback) {
        final BaseProgressActivity activity = (BaseProgressActivity)context;

        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("code", AppUtils.userName);
            postJSONObject.putOpt("account", account);
            postJSONObject.putOpt("password", password);
            String fcmToken = AppUtils.getPreference(context, "fcm_token");
            if(!TextUtils.isEmpty(fcmToken))
                postJSONObject.put("fcm_token", fcmToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonData = AppUtils.encrypt(postJSONObject.toString());

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonData);
        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.postLogin(base64Auth, requestBody);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                String message = response.raw().message();
                if(activity!=null){
                    activity.dismissProgress();
                }
                switch (response.raw().code()){
                    case 200:
                        for (String cookies : response.raw().headers("Set-Cookie"))
                            syncCookie(context, APIClient.WEBIVEW_DOMAIN, cookies);
                        // Saving to preferences as well as the static field lets later calls that
                        // reload the account preference, such as the profile requests, find it.
                        AppUtils.account = account;
                        AppUtils.setPreference(activity, "account", AppUtils.account);
                        // Runs after the account is saved, because it is passed the just-updated
                        // AppUtils.account.
                        FcmApiTool.sendTokenToServer(context, AppUtils.account, AppUtils.userName);
                        if(callback!=null)
                            callback.onCancel();
                        else {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                        break;
                    case 401:  //送出的資料 (code, account, password) 錯誤
                        if(callback!=null){
                            callback.onReset();
                        }
                        break;
                    default:
                        AppUtils.showResponseMessage(context, response);
                        if(callback!=null){
                            callback.onReset();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                if(callback!=null){
                    callback.onReset();
                }
                if(activity!=null){
                    activity.dismissProgress();
                }
            }
        });
    }

    /**
     * Handler-less form: a 200 finishes the activity with RESULT_OK, while errors only dismiss
     * progress or show a message.
     */
    public static void callLogin(final Context context, String userId, String password) {
        callLogin(context, userId, password, null);
    }

    public static void callRegisterLogin(final Context context, String userId, String password) {
        callRegisterLogin(context, userId, password, null);
    }

    /**
     * Marks userId as the logged-in account without a login request, then fetches the profile. The
     * preference must be written before executeUserProfileData, because that call reloads the
     * account from it and returns with no callback when it is empty. On success the decrypted JSON
     * becomes AppUtils.profile, its barcode is stored and shown, widgets are told to update and
     * the activity finishes with RESULT_OK.
     */
    public static void setLoginInfo(final Context context, String userId) {
        final BaseProgressActivity activity = (BaseProgressActivity) context;
        AppUtils.account = userId;
        AppUtils.setPreference(activity, "account", AppUtils.account);
        FcmApiTool.sendTokenToServer(context, AppUtils.account, AppUtils.userName);
        ProfileApiTool.executeUserProfileData(context, new ActionCallback() {
            public void onSuccessCallback() {

            }

            @Override
            public void onSuccessCallback(String data, Context context) {
                final BaseProgressActivity activity = (BaseProgressActivity) context;
                Gson jsonParser = new Gson();
                try{
                    // Malformed profile JSON throws JsonSyntaxException, which only dismisses
                    // progress: the barcode is not stored and the activity stays open.
                    AppUtils.profile = jsonParser.fromJson(data, Profile.class);
                    AppUtils.setPreference(activity, "barcode", AppUtils.profile.barcode);
                    activity.dismissProgress();
                    AppUtils.showBarcode(context, AppUtils.profile.barcode);

                    //AppWidget 條碼更新
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                            new ComponentName(context, OkAppWidget.class));
                    // The explicit intent goes straight to OkAppWidget and carries all of its
                    // placed widget ids, so each instance is asked to update. With no widgets
                    // placed, the id array is empty.
                    Intent updateIntent = new Intent(context, OkAppWidget.class);
                    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                    context.sendBroadcast(updateIntent);

                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }catch(JsonSyntaxException e){
                    if(activity!=null){
                        activity.dismissProgress();
                    }
                }
            }

            @Override
            public void onFailureCallback(String data, Context context) {
                // On a profile error or network failure only progress is dismissed; the account
                // saved above stays saved and the activity stays open.
                final BaseProgressActivity activity = (BaseProgressActivity)context;
                if(activity!=null){
                    activity.dismissProgress();
                }
            }
        });
    }


    // Stores the cookie in the WebView cookie store and checks that it was set
    public static boolean syncCookie(Context context, String url, String cookieStr) {

        // Before API 21 a CookieSyncManager instance must exist before CookieManager is used; from
        // API 21 on CookieManager does not need it.
        if (Build.VERSION.SDK_INT < 21)
            CookieSyncManager.createInstance(context);

        CookieManager webCookieMgr = CookieManager.getInstance();

        webCookieMgr.setCookie(url, cookieStr);

        // Returns true when the store holds any cookie for url after the set, not only this one;
        // the calls in this class ignore the result.
        String cookies = webCookieMgr.getCookie(url);
        return !TextUtils.isEmpty(cookies);
    }
}
