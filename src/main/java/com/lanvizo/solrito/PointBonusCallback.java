/*
 * Handles the reply to a bonus-log request for PointActivity. The progress indicator is dismissed
 * first in both callbacks. An HTTP 200 whose items is a string is decrypted into a JSON array, its
 * entries replace the activity's bonusLogs, and then the adapter is told to redraw. Other status
 * codes go to showResponseMessage, and a transport failure shows the no-network dialog.
 */
package com.lanvizo.solrito;

import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.model.BonusLog;

import org.json.JSONArray;
import org.json.JSONException;

import com.facebook.login.LoginManager;
import app.solrito.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PointBonusCallback implements Callback<BasicModel> {
    public final PointActivity pointActivity;

    public PointBonusCallback(PointActivity pointActivity) {
        this.pointActivity = pointActivity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        pointActivity.dismissProgress();
        BasicModel model = response.body();
        if (response.raw().code() == 200) {
            if (model.items != null && model.items instanceof String) {
                try {
                    JSONArray logs = new JSONArray(AppUtils.decrypt((String) model.items));
                    // Reached only after the decrypted text parses as an array, so a malformed
                    // payload leaves the old list and adapter as they were.
                    this.pointActivity.bonusLogs.clear();

                    for (int i = 0; i < logs.length(); i++) {
                        BonusLog log = new BonusLog(logs.optJSONObject(i));
                        this.pointActivity.bonusLogs.add(log);
                    }

                    this.pointActivity.adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppUtils.showResponseMessage(this.pointActivity, response);
        }

    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable error) {
        this.pointActivity.dismissProgress();
        AppUtils.showNoNetworkDialog(this.pointActivity);
    }
}
