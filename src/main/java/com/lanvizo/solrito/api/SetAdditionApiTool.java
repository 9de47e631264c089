package com.lanvizo.solrito.api;

import android.content.Context;
import android.widget.Toast;

import androidx.activity.e_2;

import com.lanvizo.solrito.api.model.BasicModel;

import app.auth.ResultHandler;

import app.solrito.util.AppUtils;

import ga.c0_2;
import ga.d0_2;
import ga.v_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import wa.b_2;
import wa.d;
import wa.e0_2;

public class SetAdditionApiTool {
    private static String TAG = "SetAdditionApiTool";

    /**
     * Sends the value to "api/member/set_addition". The handler gets onCancel on a 200 result and
     * onReset on any other result or on failure, so callers must treat onCancel as success.
     */
    public static void patchSetAddition(final Context context, String encrypted_string, final ResultHandler handler) {
        // The parameter is passed through AppUtils.encrypt here, despite its name; the result
        // becomes the request body.
        String addition = AppUtils.encrypt(encrypted_string);
        c0_2 body = e_2.f(v_2.g, "application/json; charset=utf-8", d0_2.a, addition);
        String accessToken = AppUtils.getBasicAuthHeader();
        APIClient.getInstance().b(UsersApi.class).patchSetAddition(accessToken, body).n(new d<BasicModel>() {
            @Override
            public void onResponse(b_2<BasicModel> call, e0_2<BasicModel> response) {
                // Only the exact value 200 counts as success; 201 or 204 take the reset path.
                if (response.a.d_3 == 200) {
                    handler.onCancel();
                } else {
                    // onReset runs before the body is read, so it fires even when reading or
                    // parsing fails.
                    handler.onReset();
                    try {
                        JSONObject jsonObject = null;
                        String stringResults = new String(response.c.n());
                        try {
                            jsonObject = new JSONObject(stringResults);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The error body may not be JSON; only show a message when it could be parsed
                        if (jsonObject != null) {
                            // optString gives an empty string when "message" is missing, so an
                            // empty toast can appear.
                            Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                        }
                        String user_name = AppUtils.userName;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(b_2<BasicModel> call, Throwable throwable) {
                String error = throwable.toString();
                handler.onReset();
                AppUtils.showNoNetworkDialog(context);
            }
        });
    }

}
