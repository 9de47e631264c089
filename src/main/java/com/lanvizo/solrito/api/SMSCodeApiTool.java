/*
 * Sends three verification requests: an email verification, a login resend and a check of an
 * entered SMS code. Each falls back to AppUtils.account when account is null, encrypts the JSON
 * body and sends it with a Basic auth header. Replies are handled the same way: progress is
 * dismissed first, and a 200 decrypts the items and calls onCancel, then onChoose with the text.
 * Any other status only shows the server message. A transport failure dismisses progress and shows
 * the no-network dialog only when the activity is not null, and the handler is never called for
 * either.
 */
package com.lanvizo.solrito.api;

import android.content.Context;
import android.text.TextUtils;

import app.callbacks.BaseProgressActivity;
import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.BasicModel;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SMSCodeApiTool {

    /**
     * The value passed as cellphone is sent under the JSON key email. The handler must not be null
     * when a 200 arrives, since it is called without a check.
     */
    public static void emailVerify(Context context, String account, String cellphone,
                                   final ResultHandler callback) {
        // The context must be a BaseProgressActivity or null; any other type throws
        // ClassCastException before the request is built.
        final BaseProgressActivity activity = (BaseProgressActivity)context;
        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("code", AppUtils.userName);
            // A null account falls back to the in-memory AppUtils.account, which these methods do
            // not reload from preferences; if both are null, putOpt leaves the key out.
            postJSONObject.putOpt("account", (account==null)?AppUtils.account:account);
            postJSONObject.putOpt("email", cellphone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = AppUtils.encrypt(postJSONObject.toString());
        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.getEmailVerify(base64Auth, jsonData);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // Dismissed before the status check so that every response, success or error,
                // closes the progress dialog.
                if(activity!=null){
                    activity.dismissProgress();
                }
                switch (response.raw().code()){
                    case 200:
                        String data = "";
                        final BasicModel basicModel = response.body();
                        if(basicModel!=null){
                            if(basicModel.items!=null&&!TextUtils.isEmpty(basicModel.items.toString())){
                                data = AppUtils.decrypt(basicModel.items.toString());
                            }
                        }
                        // onCancel always comes before onChoose on a 200; data is the empty string
                        // when the body or its items are missing.
                        callback.onCancel();
                        callback.onChoose(data);
                        break;
                    default:
                        // Errors are only shown: the handler gets neither onChoose nor any other
                        // call, so its state stays as it was apart from the dismissed progress.
                        AppUtils.showResponseMessage(activity, response);
                        break;
                }

            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                if(activity!=null){
                    activity.dismissProgress();
                    AppUtils.showNoNetworkDialog(activity);
                }
            }
        });
    }

    /**
     * Asks the server to resend for the account; the body holds only code and account, and a 200
     * reaches the handler as in emailVerify.
     */
    public static void loginResend(Context context, String account,
                                   final ResultHandler callback) {
        final BaseProgressActivity activity = (BaseProgressActivity)context;
        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("code", AppUtils.userName);
            postJSONObject.putOpt("account", (account==null)?AppUtils.account:account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = AppUtils.encrypt(postJSONObject.toString());
        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.getLoginResend(base64Auth, jsonData);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                if(activity!=null){
                    activity.dismissProgress();
                }
                switch (response.raw().code()){
                    case 200:
                        String data = "";
                        final BasicModel basicModel = response.body();
                        if(basicModel!=null){
                            if(basicModel.items!=null&&!TextUtils.isEmpty(basicModel.items.toString())){
                                data = AppUtils.decrypt(basicModel.items.toString());
                            }
                        }
                        callback.onCancel();
                        callback.onChoose(data);
                        break;
                    default:
                        AppUtils.showResponseMessage(activity, response);
                        break;
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                if(activity!=null){
                    activity.dismissProgress();
                    AppUtils.showNoNetworkDialog(activity);
                }
            }
        });
    }

    /**
     * Checks smsCode for the account. source is sent as given, and putOpt omits a null smsCode or
     * source.
     */
    public static void verifySMSCode(final Context context, String smsCode, String account, String source,
                                     final ResultHandler callback) {
        final BaseProgressActivity activity = (BaseProgressActivity)context;
        JSONObject postJSONObject = new JSONObject();
        try {
            postJSONObject.putOpt("code", AppUtils.userName);
            postJSONObject.putOpt("account", (account==null) ? AppUtils.account : account);
            postJSONObject.putOpt("sms_code", smsCode);
            postJSONObject.putOpt("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonData = AppUtils.encrypt(postJSONObject.toString());
        String base64Auth = AppUtils.getBasicAuthHeader();
        UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
        Call<BasicModel> call = usersApi.getVerify(base64Auth, jsonData);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                if(activity!=null){
                    activity.dismissProgress();
                }
                switch (response.raw().code()){
                    case 200:
                        String data = "";
                        final BasicModel basicModel = response.body();
                        if(basicModel!=null){
                            if(basicModel.items!=null&&!TextUtils.isEmpty(basicModel.items.toString())){
                                data = AppUtils.decrypt(basicModel.items.toString());
                            }
                        }
                        callback.onCancel();
                        callback.onChoose(data);
                        break;
                    default:
                        AppUtils.showResponseMessage(activity, response);
                        break;
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // With a null activity a transport failure produces no dialog and no callback at
                // all.
                if(activity!=null){
                    activity.dismissProgress();
                    AppUtils.showNoNetworkDialog(activity);
                }
            }
        });
    }
}
