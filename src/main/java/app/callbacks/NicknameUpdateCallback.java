/*
 * Retrofit callback for a card nickname change on MyCardDetailActivity; it carries the new
 * nickname so the label can be updated once the server confirms. A 200 response holds encrypted
 * JSON whose status_code picks the outcome. A 0000 code shows a toast and updates tvNickname in
 * place. A set of codes opens InputPasswordWarnActivity and closes the screen, and any other code
 * shows status_message in a dialog that closes the screen on confirm. Failures use the same two
 * connection dialogs as CardUpdateCallback.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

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

public final class NicknameUpdateCallback implements Callback<BasicModel> {
    /**
     * Supplied by the caller and written to tvNickname only after a 0000 reply.
     */
    private final String nickname;
    private final MyCardDetailActivity activity;

    @Override
    public final void onFailure(Call<BasicModel> call, Throwable t) {
        this.activity.dismissProgress();
        if (!this.activity.isFinishing()) {
            // When the network check passes, the first dialog is shown and the method returns;
            // otherwise the no-connection dialog follows. Both are non-cancelable and finish the
            // activity on confirm.
            if (NetworkInfoTool.Isnetwork(this.activity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setCancelable(false);
                builder.setMessage("系統忙碌中，請稍後再試。");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        NicknameUpdateCallback.this.activity.finish();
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
                    NicknameUpdateCallback.this.activity.finish();
                }
            });
            builder2.show();
        }
    }

    @Override
    public final void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        String ctext;
        // Dismissed up front, unlike in CardUpdateCallback, so every later branch runs with the
        // progress already hidden.
        this.activity.dismissProgress();
        if (response.code() == 200) {
            BasicModel resultbody = response.body();
            // A missing or empty body ends quietly with no message.
            if (resultbody != null && resultbody.items != null && !TextUtils.isEmpty(resultbody.items.toString())) {
                ctext = AppUtils.decrypt(resultbody.items.toString());
                JSONObject result = null;
                try {
                    result = new JSONObject(ctext);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed decrypted JSON ends silently after logging.
                    return;
                }
                // Success leaves the screen open; only the nickname label changes.
                if (result.optString("status_code").equals("0000")) {
                    Toast.makeText(this.activity, "卡片暱稱已修改成功", Toast.LENGTH_SHORT).show();
                    this.activity.tvNickname.setText(this.nickname);
                } else {
                    String status_code = result.optString("status_code");
                    // Same codes that CardUpdateCallback redirects, but the keys read here are
                    // status_code and status_message rather than ResultCode and ResultMessage.
                    switch (status_code) {
                        case "1140":
                        case "1500":
                        case "1502":
                        case "1503":
                        case "2300":
                            Intent intent = new Intent(this.activity, InputPasswordWarnActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("status_messae", result.optString("status_message"));
                            bundle.putString("status_code", result.optString("status_code"));
                            intent.putExtras(bundle);
                            this.activity.startActivity(intent);
                            // This path finishes explicitly before returning, so the detail screen
                            // closes under the warning.
                            this.activity.finish();
                            return;
                        default:
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                            builder.setCancelable(false);
                            builder.setMessage(result.optString("status_message"));
                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    NicknameUpdateCallback.this.activity.finish();
                                }
                            });
                            builder.show();
                            return;
                    }
                }
            }
        } else {
            this.activity.dismissProgress();
            AppUtils.showResponseMessage(this.activity, response);
        }
    }

    public NicknameUpdateCallback(MyCardDetailActivity activity, String nickname) {
        this.activity = activity;
        this.nickname = nickname;
    }
}
