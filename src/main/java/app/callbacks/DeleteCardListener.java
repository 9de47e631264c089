/*
 * Click handler for deleting a card from MyCardDetailActivity. It first shows a confirm dialog
 * whose negative button only cancels. Confirming shows progress, builds a JSON request from the
 * stored account, the FCM token and the activity's cardHash, encrypts it, and posts it through
 * UsersApi.postDeleteCard, with CardUpdateCallback handling the reply.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.MyCardDetailActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteCardListener implements View.OnClickListener {
    private final MyCardDetailActivity activity;

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("請注意若您刪除這張OKPAY卡片，您將無法繼續透過消費累積OKPOINT點數，點數需於帳號與卡片綁定的狀況下才可累積，請確認是否刪除?");
        builder.setNegativeButton("取消", new CancelDialogListener());
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                activity.showProgress();
                MyCardDetailActivity cardActivity = activity;
                // Refreshes the shared static AppUtils.account from preferences, so later readers
                // of that field see the stored value.
                AppUtils.account = AppUtils.getPreference(cardActivity, "account");
                String fcmtoken = AppUtils.getPreference(cardActivity, "fcm_token");
                JSONObject json = new JSONObject();
                // With no stored account the JSON object stays empty, and its text is still
                // encrypted and sent.
                if (!TextUtils.isEmpty(AppUtils.account)) {
                    try {
                        json.putOpt("Account", AppUtils.account);
                        // org.json's putOpt skips null values, so MemberID and Connect_Token are
                        // left out of the body rather than sent as null.
                        json.putOpt("MemberID", null);
                        json.putOpt("Fcm_Token", fcmtoken);
                        json.putOpt("Connect_Token", null);
                        json.putOpt("CardHash", cardActivity.cardHash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String ctext = AppUtils.encrypt(json.toString());
                // The encrypted string, not the plain JSON, becomes the request body.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), ctext);
                APIClient.getInstanceWS().create(UsersApi.class).postDeleteCard(body).enqueue(new CardUpdateCallback(cardActivity));
            }
        });
        builder.show();
    }

    public DeleteCardListener(MyCardDetailActivity activity) {
        this.activity = activity;
    }
}
