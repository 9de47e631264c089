/*
 * Retrofit callback for card-changing requests, such as the deletion enqueued by
 * DeleteCardListener, reporting to MyCardDetailActivity. A 200 response carries encrypted JSON in
 * items. After decryption, its ResultCode decides the outcome: the screen closes with RESULT_OK,
 * InputPasswordWarnActivity opens for a set of codes, or the server's ResultMessage appears in a
 * dialog whose button closes the screen. Non-200 responses go to AppUtils.showResponseMessage.
 * Transport failures show one of two non-cancelable dialogs, chosen by NetworkInfoTool.Isnetwork,
 * and each closes the activity when confirmed.
 */
package app.callbacks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.solrito.MyCardDetailActivity;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.solrito.api.model.BasicModel;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CardUpdateCallback implements Callback<BasicModel> {
    private final MyCardDetailActivity activity;

    @Override
    public final void onFailure(Call<BasicModel> call, Throwable t) {
        this.activity.dismissProgress();
        // Once the activity is finishing, no dialog is shown; the failure is dropped after the
        // progress is dismissed.
        if (!this.activity.isFinishing()) {
            // A reachable network selects the first message and returns early; the fall-through
            // dialog below is the no-connection case.
            if (NetworkInfoTool.Isnetwork(this.activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                // Non-cancelable, so the only way out is the button, which finishes the activity.
                builder.setCancelable(false);
                builder.setMessage("系統忙碌中，請稍後再試。");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        CardUpdateCallback.this.activity.finish();
                    }
                });
                builder.show();
                return;
            }
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this.activity);
            builder2.setCancelable(false);
            builder2.setMessage("目前無網路連線，請檢查網路連線狀態");
            builder2.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    CardUpdateCallback.this.activity.finish();
                }
            });
            builder2.show();
        }
    }

    @Override
    public final void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        String ctext;
        if (response.code() == 200) {
            BasicModel resultbody = response.body();
            // A missing or empty body only dismisses the progress and leaves the screen as it is.
            if (resultbody != null && resultbody.items != null && !TextUtils.isEmpty(resultbody.items.toString())) {
                ctext = AppUtils.decrypt(resultbody.items.toString());
                JSONObject result = null;
                try {
                    result = new JSONObject(ctext);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed decrypted text stops here with only the progress dismissed; no
                    // dialog is shown and no result is set.
                    this.activity.dismissProgress();
                    return;
                }
                // "1000" with IsSuccess true sets RESULT_OK and closes; IsSuccess false
                // returns and keeps the screen open with no result.
                if (result.optString("ResultCode").equals("1000")) {
                    this.activity.dismissProgress();
                    if (!result.optBoolean("IsSuccess")) {
                        return;
                    }
                    this.activity.setResult(Activity.RESULT_OK);
                } else {
                    this.activity.dismissProgress();
                    String result_code = result.optString("ResultCode");
                    // Codes 1140, 1500, 1502, 1503 and 2300 open InputPasswordWarnActivity with
                    // the message and code, then break to the finish below, so this screen closes
                    // behind the warning.
                    switch (result_code) {
                        case "1140":
                        case "1500":
                        case "1502":
                        case "1503":
                        case "2300":
                            Intent intent = new Intent(this.activity, InputPasswordWarnActivity.class);
                            Bundle bundle = new Bundle();
                            // The bundle key is spelled status_messae, and the receiving activity
                            // has to read that exact key to get the message.
                            bundle.putString("status_messae", result.optString("ResultMessage"));
                            bundle.putString("status_code", result.optString("ResultCode"));
                            intent.putExtras(bundle);
                            this.activity.startActivity(intent);
                            break;
                        default:
                            // Any other code returns early after showing ResultMessage, leaving
                            // the screen open until the user confirms.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                            builder.setCancelable(false);
                            builder.setMessage(result.optString("ResultMessage"));
                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    CardUpdateCallback.this.activity.finish();
                                }
                            });
                            builder.show();
                            return;
                    }
                }
                // Reached from the success path and from the password-warning codes; on success,
                // the RESULT_OK set above is delivered to the caller.
                this.activity.finish();
            } else {
                this.activity.dismissProgress();
            }
        } else {
            this.activity.dismissProgress();
            AppUtils.showResponseMessage(this.activity, response);
        }
    }

    public CardUpdateCallback(MyCardDetailActivity activity) {
        this.activity = activity;
    }
}
