/*
 * Confirms an order cancellation for OrderDetailActivity: the progress dialog is dismissed, then a
 * 200 reply shows a success alert whose button does the local update and closes the screen. Other
 * statuses show the server message and leave the order unchanged.
 */
package app.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.OrderDetailActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A cancelled order becomes status 11 once the success alert is acknowledged, and goes back to
 * the order screen under "name_order".
 */
public final class CancelOrderCallback implements Callback<BasicModel> {
    public final OrderDetailActivity activity;

    public CancelOrderCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        activity.dismissProgress();
        if (response.code() != 200) {
            AppUtils.showResponseMessage(activity, response);
            return;
        }
        // The title is null, so only the success text shows; nothing changes until the button is
        // tapped.
        AppUtils.showAlertDialog(activity, null, activity.getString(R.string.order_detail_cancel_order_success),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The footer is hidden and the status set locally, not re-fetched; the
                        // caller receives this modified order object as the result.
                        activity.footerButton.setVisibility(View.GONE);
                        activity.order.status = 11; // 已取消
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
