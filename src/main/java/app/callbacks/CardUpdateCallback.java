package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.b_2;
import androidx.appcompat.widget.z_2;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.solrito.MyCardDetailActivity;
import com.lanvizo.solrito.api.NetworkInfoTool;
import com.lanvizo.solrito.api.model.BasicModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the delete reply for DeleteCardListener and dismisses the progress that listener showed.
 */
public final class CardUpdateCallback implements wa.d<BasicModel> {
    private final MyCardDetailActivity activity;

    @Override
    public final void onFailure(wa.b_2<BasicModel> call, Throwable t) {
        this.activity.dismissProgress();
        // Progress is dismissed first; dialogs are skipped once the activity is finishing.
        if (!this.activity.isFinishing()) {
            // Reachable network gives the busy message, otherwise no-network; both close the
            // screen on confirm.
            if (NetworkInfoTool.Isnetwork(this.activity)) {
                b_2.a_2 builder = new b_2.a_2(this.activity);
                builder.a.k = false;
                builder.a.f = "系統忙碌中，請稍後再試。";
                builder.c("確定", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        CardUpdateCallback.this.activity.finish();
                    }
                });
                builder.d();
                return;
            }
            b_2.a_2 builder2 = new b_2.a_2(this.activity);
            builder2.a.k = false;
            builder2.a.f = "目前無網路連線，請檢查網路連線狀態";
            builder2.c("確定", new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int which) {
                    CardUpdateCallback.this.activity.finish();
                }
            });
            builder2.d();
        }
    }

    @Override
    public final void onResponse(wa.b_2<BasicModel> call, wa.e0_2<BasicModel> response) {
        String ctext;
        if (response.a.d_3 == 200) {
            BasicModel resultbody = response.b;
            // An empty or missing payload leaves the screen open as it is.
            if (resultbody != null && resultbody.items != null && !TextUtils.isEmpty(resultbody.items.toString())) {
                ctext = AppUtils.decrypt(resultbody.items.toString());
                JSONObject jOb = null;
                try {
                    jOb = new JSONObject(ctext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // "1000" with IsSuccess true sets RESULT_OK (-1) and closes; IsSuccess false
                // returns and keeps the screen open with no result.
                if (jOb.optString("ResultCode").equals("1000")) {
                    this.activity.dismissProgress();
                    jOb.optString("IsSuccess");
                    if (!jOb.optBoolean("IsSuccess")) {
                        return;
                    }
                    this.activity.setResult(-1);
                } else {
                    this.activity.dismissProgress();
                    String result_code = jOb.optString("ResultCode");
                    switch (result_code) {
                        case "1140":
                        case "1500":
                        case "1502":
                        case "1503":
                        // These codes open InputPasswordWarnActivity, and the break reaches the
                        // finish below, closing this screen.
                        case "2300":
                            Intent intent = new Intent(this.activity, InputPasswordWarnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("status_code",
                                    z_2.g(jOb, "ResultMessage", bundle, "status_messae", "ResultCode"));
                            intent.putExtras(bundle);
                            this.activity.startActivity(intent);
                            break;
                        // Other codes show ResultMessage; the screen closes only after confirm,
                        // hence the return.
                        default:
                            b_2.a_2 builder = new b_2.a_2(this.activity);
                            builder.a.k = false;
                            builder.a.f = jOb.optString("ResultMessage");
                            builder.c("確定", new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    CardUpdateCallback.this.activity.finish();
                                }
                            });
                            builder.d();
                            return;
                    }
                }
                this.activity.finish();
            }
        } else {
            AppUtils.parseResponseMessage(response);
        }
    }

    public CardUpdateCallback(MyCardDetailActivity activity) {
        this.activity = activity;
    }
}
