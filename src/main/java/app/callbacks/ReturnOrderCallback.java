/*
 * Confirms a return request for ReturnActivity: after the progress dialog is dismissed, a 200
 * reply shows the success alert, and its button sets the status locally and finishes with the
 * order as the result. Any other status shows the server message; a network failure shows the
 * no-network dialog.
 */
package app.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.ReturnActivity;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An applied return makes the order status 8 once the success alert is acknowledged, and goes
 * back through the detail screen under "name_order".
 */
public final class ReturnOrderCallback implements Callback<BasicModel> {
    public final ReturnActivity activity;

    public ReturnOrderCallback(ReturnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        activity.dismissProgress();
        if (response.code() != 200) {
            AppUtils.showResponseMessage(activity, response);
            return;
        }
        // The order is left untouched until the alert's button is tapped; unlike the cancel flow,
        // no footer is hidden here.
        AppUtils.showAlertDialog(activity, null, activity.getString(R.string.return_order_success),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.order.status = 8; // 退貨處理中
                        // The status is written locally rather than re-fetched, and the same order
                        // object goes back in the result.
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("name_order", activity.order));
                        activity.finish();
                    }
                });
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        activity.dismissProgress();
        AppUtils.showNoNetworkDialog(activity);
    }
}
