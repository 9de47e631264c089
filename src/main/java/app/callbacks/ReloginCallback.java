package app.callbacks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.solrito.MainActivity;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The logout after a login from another device: a 200 logs the user out, shows the warning and
 * returns to a fresh MainActivity with the relogin flag.
 */
public final class ReloginCallback implements Callback<BasicModel> {

    public final InputPasswordWarnActivity activity;

    public ReloginCallback(InputPasswordWarnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        if (response.raw().code() == 200) {
            AppUtils.logout(activity);
            // A second answer within 2000 ms starts nothing, so MainActivity is not started twice.
            if (System.currentTimeMillis() - activity.lastActionTime > 2000) {
                activity.lastActionTime = System.currentTimeMillis();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putBoolean("RELOGIN", true);
                intent.putExtras(bundle);
                Toast.makeText(activity, activity.warnMessage, Toast.LENGTH_LONG).show();
                activity.startActivity(intent);
                activity.finish();
            }
            return;
        }
        AppUtils.showResponseMessage(activity, response);
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        // The login elsewhere is already known, so a failed logout request still logs out here.
        onResponse(call, Response.success((BasicModel) null));
    }
}
