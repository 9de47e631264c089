/*
 * Handles the gift-point redemption response for a CouponDialog. It hides the progress indicator
 * and picks a message by HTTP status. It then tells couponListener whether points were granted,
 * shows the message in an alert with a fixed title, and dismisses the coupon dialog. A network
 * failure instead shows the no-network dialog and leaves the coupon dialog open.
 */
package app.auth;

import android.content.DialogInterface;

import com.lanvizo.solrito.api.model.BasicModel;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.BaseProgressActivity;
import app.solrito.util.AppUtils;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class GiftPointCallback implements Callback<BasicModel> {

    /**
     * 序號 Dialog 關閉 Listener
     */
    public static final class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Button handler for the result alert; it only closes that alert.
            dialog.dismiss();
        }
    }

    public final CouponDialog couponDialog;

    public GiftPointCallback(CouponDialog couponDialog) {
        this.couponDialog = couponDialog;
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        ((BaseProgressActivity)couponDialog.getActivity()).dismissProgress();

        AppUtils.showNoNetworkDialog(couponDialog.getActivity());
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        ((BaseProgressActivity)couponDialog.getActivity()).dismissProgress();

        String title = "序號贈禮";
        String message = "";
        switch (response.code()) {
            case 200: {
                BasicModel body = response.body();
                // items holds an encrypted string that is decrypted and then parsed as JSON. point
                // is read with optInt, so a missing or non-numeric point yields 0 and the listener
                // receives "0".
                String returnData = AppUtils.decrypt(body.items.toString());
                try {
                    JSONObject itemsObj = new JSONObject(returnData);
                    int point = itemsObj.optInt("point");
                    message = "恭喜您獲得 " + point + "點 OK POINT";
                    couponDialog.couponListener.onChoose(String.valueOf(point));
                }
                catch (JSONException e) {
                    // Data that cannot be parsed falls back to the server's message and is
                    // reported as a failed redemption.
                    message = body.message;
                    couponDialog.couponListener.onReset();
                    e.printStackTrace();
                }
            }
            break;

            // Statuses 209 and 202 carry their message in the normal body and are reported as a
            // failed redemption.
            case 209:
            case 202: {
                BasicModel body = response.body();
                message = body.message;
                couponDialog.couponListener.onReset();
            }
            break;

            case 400: {
                ResponseBody body = response.errorBody();
                try {
                    // For 400, the message comes from the raw error body parsed as JSON. If the
                    // body cannot be read, the listener is not called and the alert shows an empty
                    // message.
                    String res = new String(body.bytes());
                    try {
                        JSONObject jsonResponse = new JSONObject(res);
                        message = jsonResponse.optString("message");
                        couponDialog.couponListener.onReset();
                    }
                    catch (JSONException e) {
                        couponDialog.couponListener.onReset();
                        e.printStackTrace();
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            break;
        }

        // Any other status arrives here with an empty message and no listener call. Every response
        // case shows the alert and dismisses the dialog.
        AppUtils.showAlertDialog(couponDialog.getActivity(),
                        title,
                        message,
                        new DismissClickListener());

        couponDialog.dismiss();
    }
}
