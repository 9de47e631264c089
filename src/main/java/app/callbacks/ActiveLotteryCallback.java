/*
 * Decrypts the campaign list reply for ActiveProblemAndLotteryActivity and hands the result to the
 * activity's handler as a message. On a 200 reply nothing here dismisses the progress dialog; the
 * non-200 and failure paths dismiss it and show the server message or the no-network dialog.
 */
package app.callbacks;

import app.solrito.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvizo.solrito.ActiveProblemAndLotteryActivity;
import com.lanvizo.solrito.api.model.ActiveLottery;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The campaign list: a "0000" answer with campaigns goes to the handler as what 0, anything else
 * as what 1, which shows the no-list text.
 */
public final class ActiveLotteryCallback implements Callback<BasicModel> {
    public final ActiveProblemAndLotteryActivity activity;

    public ActiveLotteryCallback(ActiveProblemAndLotteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        if (response.code() != 200) {
            activity.dismissProgress();
            AppUtils.showResponseMessage(activity, response);
            return;
        }
        ActiveLottery lottery = null;
        Object items = response.body().items;
        if (items instanceof String) {
            try {
                // A JsonSyntaxException is logged and lottery stays null, so a malformed reply is
                // treated like an empty list.
                lottery = new Gson().fromJson(AppUtils.decrypt((String) items), ActiveLottery.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (lottery != null && "0000".equals(lottery.status_code) && lottery.List != null && lottery.List.size() > 0) {
            activity.handler.obtainMessage(ActiveProblemAndLotteryActivity.MSG_LOTTERY_LIST, lottery).sendToTarget();
        } else {
            // Unlike the success message, what 1 carries no object, so its receiver cannot read
            // the reply's status.
            activity.handler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        activity.dismissProgress();
        AppUtils.showNoNetworkDialog(activity);
    }
}
