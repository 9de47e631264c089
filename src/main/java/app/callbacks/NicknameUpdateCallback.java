package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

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
 * Handles the nickname update reply; every error dialog closes the screen on confirm.
 */
public final class NicknameUpdateCallback implements wa.d<BasicModel> {
    private final String nickname;
    private final MyCardDetailActivity activity;

    @Override
    public final void onFailure(wa.b_2<BasicModel> call, Throwable t) {
        // No dialog is shown once the activity is finishing.
        if (!this.activity.isFinishing()) {
            // If the network is reachable the busy message is shown, otherwise the no-network
            // message.
            if (NetworkInfoTool.Isnetwork(this.activity)) {
                b_2.a_2 builder = new b_2.a_2(this.activity);
                builder.a.k = false;
                builder.a.f = "系統忙碌中，請稍後再試。";
                builder.c("確定", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        NicknameUpdateCallback.this.activity.finish();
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
                    NicknameUpdateCallback.this.activity.finish();
                }
            });
            builder2.d();
        }
    }

    @Override
    public final void onResponse(wa.b_2<BasicModel> call, wa.e0_2<BasicModel> response) {
        String ctext;
        // Progress is dismissed before any branch, so non-200 and empty replies also clear it.
        this.activity.dismissProgress();
        if (response.a.d_3 == 200) {
            BasicModel resultbody = response.b;
            if (resultbody != null && resultbody.items != null && !TextUtils.isEmpty(resultbody.items.toString())) {
                ctext = AppUtils.decrypt(resultbody.items.toString());
                JSONObject jOb = null;
                try {
                    jOb = new JSONObject(ctext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // "0000" means success: the new nickname is shown and the screen stays open.
                if (jOb.optString("status_code").equals("0000")) {
                    jOb.optString("status_messae");
                    Toast.makeText(this.activity, "卡片暱稱已修改成功", Toast.LENGTH_SHORT).show();
                    this.activity.tvNickname.setText(this.nickname);
                } else {
                    String status_code = jOb.optString("status_code");
                    switch (status_code) {
                        // These codes send the user to InputPasswordWarnActivity and close this
                        // screen.
                        case "1140":
                        case "1500":
                        case "1502":
                        case "1503":
                        case "2300":
                            Intent intent = new Intent(this.activity, InputPasswordWarnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("status_code",
                                    z_2.g(jOb, "status_message", bundle, "status_messae", "status_code"));
                            intent.putExtras(bundle);
                            this.activity.startActivity(intent);
                            this.activity.finish();
                            return;
                        // Any other code shows the server's status_message and closes the screen
                        // once confirmed.
                        default:
                            b_2.a_2 builder = new b_2.a_2(this.activity);
                            builder.a.k = false;
                            builder.a.f = jOb.optString("status_message");
                            builder.c("確定", new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    NicknameUpdateCallback.this.activity.finish();
                                }
                            });
                            builder.d();
                            return;
                    }
                }
            }
        } else {
            // For non-200 replies this callback shows no dialog of its own.
            AppUtils.parseResponseMessage(response);
        }
    }

    public NicknameUpdateCallback(MyCardDetailActivity activity, String nickname) {
        this.activity = activity;
        this.nickname = nickname;
    }
}
