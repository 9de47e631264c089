package app.callbacks;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.e_2;
import androidx.appcompat.app.b_2;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.MyCardDetailActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import ga.c0_2;
import ga.d0_2;
import ga.v_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for confirmation first; only the confirm choice sends the delete request for this card.
 */
public final class DeleteCardListener implements View.OnClickListener {
    private final MyCardDetailActivity activity;

    @Override
    public final void onClick(View v) {
        b_2.a_2 builder = new b_2.a_2(activity);
        builder.a.f = "請注意若您刪除這張OKPAY卡片，您將無法繼續透過消費累積OKPOINT點數，點數需於帳號與卡片綁定的狀況下才可累積，請確認是否刪除?";
        builder.b("取消", new CancelDialogListener());
        builder.c("確定", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The progress shown here is dismissed by CardUpdateCallback when the reply or
                // failure arrives.
                activity.showProgress();
                MyCardDetailActivity cardActivity = activity;
                // The account is reloaded from preferences so the request uses the stored value.
                AppUtils.account = AppUtils.getPreference(cardActivity, "account");
                String fcmtoken = AppUtils.getPreference(cardActivity, "fcm_token");
                JSONObject json = new JSONObject();
                // With no stored account the body stays empty, and "{}" is still encrypted and
                // posted.
                if (!TextUtils.isEmpty(AppUtils.account)) {
                    try {
                        json.putOpt("Account", AppUtils.account);
                        // putOpt skips null values, so MemberID and Connect_Token never appear in
                        // the body; a null token is dropped the same way.
                        json.putOpt("MemberID", null);
                        json.putOpt("Fcm_Token", fcmtoken);
                        json.putOpt("Connect_Token", null);
                        json.putOpt("CardHash", cardActivity.cardHash);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String ctext = AppUtils.encrypt(json.toString());
                c0_2 body = e_2.f(v_2.g, "application/json; charset=utf-8", d0_2.a, ctext);
                APIClient.getInstanceWS().b(UsersApi.class).postDeleteCard(body).n(new CardUpdateCallback(cardActivity));
            }
        });
        builder.d();
    }

    public DeleteCardListener(MyCardDetailActivity activity) {
        this.activity = activity;
    }
}
