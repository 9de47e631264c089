/*
 * Logs a user in against the main API and, on success, spreads the session to the rest of the app.
 * Both entry points encode a JSON body holding the current auth code, the account, the value
 * passed as email under "password" and any stored FCM token. They post it through UsersApi from
 * APIClient.getInstance. On a 200, cookies go to the web view, the account is recorded and the FCM
 * token sent. callLogin then loads the profile and closes the activity, while callRegisterLogin
 * hands over to its callback.
 */
package com.lanvizo.okpay.api;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;


import com.lanvizo.solrito.OkAppWidget;
import com.lanvizo.okpay.BaseAuthActivity;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.FcmApiTool;
import com.lanvizo.solrito.api.model.Profile;
import com.lanvizo.okpay.callback.RequestCallback;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginApiTool {
    private static final String TAG = LoginApiTool.class.getSimpleName();

    /**
     * context is cast to BaseAuthActivity, so any other Context type throws here. The progress
     * dialog is dismissed on every outcome. The callback, when given, hears only failures; success
     * ends by finishing the activity with RESULT_OK.
     */
    public static void callLogin(final Context context, final String account, final String email, ResultCallback callback) {
        final BaseAuthActivity activity = (BaseAuthActivity) context;

        JSONObject obj = new JSONObject();
        try {
            // putOpt skips null values, so a missing code or account leaves that key out.
            obj.putOpt("code", OkpayUtils.mCode);
            obj.putOpt("account", account);
            obj.putOpt("password", email);

            // Read from shared preferences and added only when non-empty.
            String fcm_token = OkpayUtils.getSharedPreference(context, "okpayfcm_token");
            if(!TextUtils.isEmpty(fcm_token)) {
                obj.put("fcm_token", fcm_token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = obj.toString();

        String final_result = OkpayUtils.encodeParameters(result);

        // Sent as application/text, so on a 401 APIClient's interceptor resends this body
        // unchanged rather than rewriting its code.
        RequestBody request_body = RequestBody.create(MediaType.parse("application/text; charset=utf-8"), final_result);
        final String auth = OkpayUtils.getAuthHeader();

        APIClient.getInstance()
                .create(UsersApi.class)
                .postLogin(auth, request_body)
                .enqueue(new Callback<BasicModel>() {
                    @Override
                    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                        // The status comes from the raw OkHttp response. For a 401 it is what
                        // remains after APIClient's interceptor made its refresh and retry, if the
                        // path's count allowed one.
                        okhttp3.Response response_base = response.raw();
                        String message = response_base.message();
                        int code = response_base.code();
                        if(code == 200) {
                            // The session cookies are copied to the web view domain so that pages
                            // opened there share the login.
                            for (String cookie : response_base.headers("Set-Cookie"))
                                syncCookie(context, APIClient.WEBIVEW_DOMAIN, cookie);
                            OkpayUtils.mAccount = account;
                            FcmApiTool.sendTokenToServer(context, account, OkpayUtils.mCode);

                            // The login finishes only when the profile arrives: only this success
                            // handler closes the activity.
                            ProfileApiTool.executeUserProfileData(context, new RequestCallback() {
                                public void onSuccessCallback() {

                                }

                                @Override
                                public void onSuccessCallback(String result, Context context) {
                                    BaseAuthActivity activity = (BaseAuthActivity) context;

                                    Gson parser = new Gson();
                                    try {
                                        // A JsonSyntaxException from this parse dismisses the
                                        // dialog and reports failure instead of finishing.
                                        OkpayUtils.mUserProfile = parser.fromJson(result, Profile.class);

                                        // The profile's barcode is kept in memory, saved to
                                        // preferences and passed to loadBarcodeImage.
                                        OkpayUtils.setSharedPreference(activity, "barcode", OkpayUtils.mUserProfile.barcode);

                                        if (activity != null) {
                                            activity.dismissProgressDialog();
                                        }

                                        OkpayUtils.loadBarcodeImage(context, OkpayUtils.mUserProfile.barcode);

                                        // onUpdate is called on a new OkAppWidget object with the
                                        // ids of every instance placed for this provider.
                                        ComponentName thisWidget = new ComponentName(context, OkAppWidget.class);

                                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                                        OkAppWidget widgetProvider = new OkAppWidget();
                                        widgetProvider.onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);

                                        // RESULT_OK tells the activity that started this one that
                                        // login succeeded.
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    } catch (JsonSyntaxException e) {
                                        if (activity != null) {
                                            activity.dismissProgressDialog();
                                        }
                                        if (callback != null) {
                                            callback.onFailure();
                                        }
                                    }

                                    return;
                                }

                                @Override
                                public void onFailureCallback(String result, Context context) {
                                    BaseAuthActivity activity = (BaseAuthActivity) context;

                                    if (activity != null) {
                                        activity.dismissProgressDialog();
                                    }
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                    return;
                                }
                            });
                        } else if(code == 401) {
                            // A 401 shows no toast; only the callback reports it.
                            if (activity != null) {
                                activity.dismissProgressDialog();
                            }

                            if(callback != null) {
                                callback.onFailure();

                                return;
                            }
                        } else {
                            if (activity != null) {
                                activity.dismissProgressDialog();
                            }

                            // Any status other than 200 or 401 shows the server's error in a toast
                            // before the callback.
                            OkpayUtils.showApiResponseErrorToast(context, response);

                            if(callback != null) {
                                callback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicModel> call, Throwable t) {
                        // Network and conversion failures skip the toast; the callback is told
                        // first, then the dialog closes.
                        if (callback != null) {
                            callback.onFailure();
                        }

                        if (activity != null) {
                            activity.dismissProgressDialog();
                        }

                        return;
                    }
                });
    }

    /**
     * Sends the same login request as callLogin but skips the profile load. The dialog closes as
     * soon as any response arrives. On 200 the callback's onConfirm runs, or without a callback
     * the activity finishes with RESULT_OK.
     */
    public static void callRegisterLogin(final Context context, final String account, final String email, ResultCallback callback) {
        final BaseAuthActivity activity = (BaseAuthActivity) context;

        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("code", OkpayUtils.mCode);
            obj.putOpt("account", account);
            obj.putOpt("password", email);

            String fcm_token = OkpayUtils.getSharedPreference(context, "okpayfcm_token");
            if(!TextUtils.isEmpty(fcm_token)) {
                obj.put("fcm_token", fcm_token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String result = obj.toString();

        String final_result = OkpayUtils.encodeParameters(result);

        RequestBody request_body = RequestBody.create(MediaType.parse("application/text; charset=utf-8"), final_result);
        final String auth = OkpayUtils.getAuthHeader();

        APIClient.getInstance()
                .create(UsersApi.class)
                .postLogin(auth, request_body)
                .enqueue(new Callback<BasicModel>() {
                    @Override
                    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                        String message = response.message();
                        if (activity != null) {
                            activity.dismissProgressDialog();
                        }
                        okhttp3.Response response_base = response.raw();
                        int code = response_base.code();

                        if(code == 200) {
                            for (String cookie : response_base.headers("Set-Cookie"))
                                syncCookie(context, APIClient.WEBIVEW_DOMAIN, cookie);

                            OkpayUtils.mAccount = account;
                            FcmApiTool.sendTokenToServer(context, account, OkpayUtils.mCode);

                            if(callback != null) {
                                callback.onConfirm();
                            } else {
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                            }
                        } else if(code == 401) {
                            // As in callLogin, a 401 gets no toast.
                            if(callback != null) {
                                callback.onFailure();
                            }
                        } else {
                            OkpayUtils.showApiResponseErrorToast(context, response);

                            if(callback != null) {
                                callback.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicModel> call, Throwable t) {
                        if(callback != null) {
                            callback.onFailure();
                        }

                        if (activity != null) {
                            activity.dismissProgressDialog();
                        }
                    }
                });
    }

    /**
     * Without a callback, failures only close the dialog, with a toast for statuses other than
     * 401; success still finishes the activity.
     */
    public static void callLogin(Context context, String mAccount, String mEmail) {
        callLogin(context, mAccount, mEmail, null);
    }

    /**
     * Without a callback, a 200 finishes the activity with RESULT_OK in place of onConfirm.
     */
    public static void callRegisterLogin(Context context, String mAccount, String mEmail) {
        callRegisterLogin(context, mAccount, mEmail, null);
    }

    /**
     * Before Lollipop a CookieSyncManager instance must exist before CookieManager is used.
     * Returns true when the domain holds any cookie after the set, not necessarily the one just
     * added; the callers in this class ignore the result.
     */
    public static boolean syncCookie(Context context, String domain, String cookie) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        CookieManager cookie_manager = CookieManager.getInstance();
        cookie_manager.setCookie(domain, cookie);

        String cookies = cookie_manager.getCookie(domain);

        if(TextUtils.isEmpty(cookies)) {
            return false;
        }

        return true;
    }
}
