/*
 * Click handler on MyCardDetailActivity that opens a dialog for editing the card nickname and, on
 * confirm, sends the change to the server. The input starts with the nickname currently shown and
 * is limited by three filters. The confirm button shows progress and builds a "modifycard" JSON
 * request from the stored account, the FCM token, and the card's hash and bank name. It encrypts
 * the request and posts it through UsersApi.postokpaycard, leaving the reply to
 * NicknameUpdateCallback.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.MyCardDetailActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.RequestBody;
import okhttp3.MediaType;

public final class CardNicknameEditListener implements View.OnClickListener {
    public final MyCardDetailActivity activity;
    public final InputFilter nicknameFilter;
    public final InputFilter symbolFilter;

    public CardNicknameEditListener(final MyCardDetailActivity activity, final NicknameCharFilter nickname_filter, final SurrogateCharFilter symbol_filter) {
        this.activity = activity;
        this.nicknameFilter = nickname_filter;
        this.symbolFilter = symbol_filter;
    }

    @Override
    public void onClick( View v) {
        final EditText input = new EditText(activity);
        // Filters run in array order. A 12-character paste is cut to its first 10 UTF-16 chars
        // before the nickname and surrogate filters see it, and the surrogate filter drops any
        // insertion holding an emoji.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(10), nicknameFilter, symbolFilter};
        input.setFilters(filters);
        input.setSingleLine(true);
        input.setText(activity.tvNickname.getText());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("請輸入卡片暱稱");
        builder.setView(input);
        builder.setNegativeButton("取消", new CancelClickListener());
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.showProgress();
                        String nickname = input.getText().toString();
                        // The static AppUtils.account is overwritten from the stored preference on
                        // each confirm.
                        AppUtils.account = AppUtils.getPreference(activity, "account");
                        String fcmToken = AppUtils.getPreference(activity, "fcm_token");
                        JSONObject object = new JSONObject();
                        // With no stored account nothing is added, and the empty "{}" is still
                        // encrypted and sent.
                        if (!TextUtils.isEmpty(AppUtils.account)) {
                            try {
                                object.putOpt("type", "modifycard");
                                object.putOpt("account", AppUtils.account);
                                object.putOpt("fcm_token", fcmToken);
                                // putOpt skips null values, so connect_token and DefaultPay never
                                // appear in the body, and neither does any other null field.
                                object.putOpt("connect_token", null);
                                object.putOpt("CardHash", activity.cardHash);
                                object.putOpt("CardBankName", activity.bankName);
                                object.putOpt("CardNickName", nickname);
                                object.putOpt("DefaultPay", null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String body = AppUtils.encrypt(object.toString());
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
                        APIClient.getInstance().create(UsersApi.class).postokpaycard(AppUtils.getBasicAuthHeader(), requestBody)
                                .enqueue(new NicknameUpdateCallback(activity, nickname));
                    }
                });
        builder.show();
    }
}
