/*
 * Handles the reply to the logout request sent once a login elsewhere is known. On HTTP 200 it
 * logs out locally, shows the activity's loginElsewhereMessage and starts MainActivity in a fresh
 * task with RELOGIN set to true. onFailure replays onResponse with a built 200 response, so a
 * network error takes the same route. Other statuses only show the server message.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.MainActivity;
import com.lanvizo.solrito.OKmarttohubActivity;
import com.lanvizo.solrito.api.model.BasicModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SolriToToHubCallback implements Callback<BasicModel> {

    public final OKmarttohubActivity activity;

    public SolriToToHubCallback(OKmarttohubActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Call<BasicModel> api, Response<BasicModel> apiResponse) {
        OKmarttohubActivity oKmarttohubActivity = this.activity;
        if (apiResponse.code() == 200) {
            AppUtils.logout(oKmarttohubActivity);
            // The 2000 ms window against lastTapTime stops a second reply within two seconds from
            // starting MainActivity again. AppUtils.logout has already run in either case.
            if (System.currentTimeMillis() - oKmarttohubActivity.lastTapTime > 2000) {
                oKmarttohubActivity.lastTapTime = System.currentTimeMillis();
                Intent intent = new Intent(oKmarttohubActivity, MainActivity.class);
                // Clears the back stack before MainActivity starts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putBoolean("RELOGIN", true);
                intent.putExtras(bundle);
                Toast.makeText(oKmarttohubActivity, oKmarttohubActivity.loginElsewhereMessage, Toast.LENGTH_LONG).show();
                oKmarttohubActivity.startActivity(intent);
                oKmarttohubActivity.finish();
                return;
            }
            return;
        }
        AppUtils.showResponseMessage(oKmarttohubActivity, apiResponse);
    }

    @Override
    public final void onFailure(Call<BasicModel> api, Throwable th) {
        // The login elsewhere is already known, so a failed logout request still logs out here.
        onResponse(api, Response.success((BasicModel) null));
    }
}
