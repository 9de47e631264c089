/*
 * Fills TransactionRefundActivity with a payment record and keeps its two trade numbers on the
 * activity. The body's items text is decrypted with AppUtils.decrypt and parsed as JSON.
 * ResultCode "1000" fills the views and sets serviceTradeNo and merchantTradeNo, five listed codes
 * hand off to InputPasswordWarnActivity, and other codes show ResultMessage in a dialog that
 * finishes the activity. A network failure shows one of two fixed dialogs chosen by
 * NetworkInfoTool.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.TransactionRefundActivity;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.solrito.api.model.BasicModel;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionRefundCallback implements Callback<BasicModel> {

    public final TransactionRefundActivity activity;

    public TransactionRefundCallback(TransactionRefundActivity transactionRefundActivity) {
        this.activity = transactionRefundActivity;
    }

    @Override
    public final void onResponse(Call<BasicModel> api, Response<BasicModel> apiResponse) {
        TransactionRefundActivity transactionRefundActivity = this.activity;
        // dismissProgress runs first, so every reply clears the progress. A non-200 status or
        // empty items then does nothing more.
        transactionRefundActivity.dismissProgress();
        if (apiResponse.code() == 200) {
            BasicModel basicModel = apiResponse.body();
            if (!(basicModel == null || basicModel.items == null || TextUtils.isEmpty(basicModel.items.toString()))) {
                // If the decrypted text is not a JSON object, the error is printed and the method
                // ends with no view changed.
                String decrypted = AppUtils.decrypt(basicModel.items.toString());
                JSONObject jSONObject = null;
                try {
                    jSONObject = new JSONObject(decrypted);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // A missing ResultCode reads as "". It falls through to the ResultMessage dialog,
                // since "" is none of the five codes.
                if (jSONObject.optString("ResultCode").equals("1000")) {
                    // PaymentSource is compared upper-cased, so any letter case of solrito picks
                    // the first icon. A missing key gives "" and the second.
                    if (jSONObject.optString("PaymentSource").toUpperCase().equals("SOLRITO")) {
                        transactionRefundActivity.storeTypeIcon.setImageResource(R.drawable.img_o_kmart);
                    } else {
                        transactionRefundActivity.storeTypeIcon.setImageResource(R.drawable.img_okmini);
                    }
                    // The suffix after TradeType differs from the one the detail screen appends.
                    transactionRefundActivity.transTypeText.setText(jSONObject.optString("TradeType") + " 【支付(退)】");
                    // For example, a 19-character PaymentDate shows 11 characters, a newline, then
                    // the remaining 8; shorter values show whole.
                    String paymentDate = jSONObject.optString("PaymentDate");
                    TextView textView = transactionRefundActivity.timeText;
                    // A PaymentDate shorter than 11 characters is shown as is. Otherwise characters
                    // 0 to 10 go on line one and the rest on line two.
                    textView.setText(paymentDate.length() < 11 ? paymentDate : paymentDate.substring(0, 11) + "\n" + paymentDate.substring(11, paymentDate.length()));
                    transactionRefundActivity.statusText.setText(jSONObject.optString("RtnCode"));
                    transactionRefundActivity.branchText.setText(jSONObject.optString("StoreName"));
                    transactionRefundActivity.paymentMethodText.setText(jSONObject.optString("PaymentType"));
                    // A BankName over 8 characters is cut to 8 plus "...". A 10-character name
                    // shows its first 8 then the dots.
                    if (jSONObject.optString("BankName").length() > 8) {
                        transactionRefundActivity.bankText.setText(jSONObject.optString("BankName").substring(0, 8) + "...");
                    } else {
                        transactionRefundActivity.bankText.setText(jSONObject.optString("BankName"));
                    }
                    // For a 16-character CardNo the substring runs from 13 to 16, giving the last
                    // three characters inside the brackets.
                    TextView textView2 = transactionRefundActivity.accountNoText;
                    StringBuilder sb = new StringBuilder();
                    sb.append("末3碼 【");
                    StringBuilder sb2 = new StringBuilder();
                    // Shows the last 3 characters of CardNo. Fewer than 3 characters shows the
                    // whole value.
                    sb2.append(jSONObject.optString("CardNo").substring(Math.max(0, jSONObject.optString("CardNo").length() - 3), jSONObject.optString("CardNo").length()));
                    sb2.append("】");
                    sb.append(sb2.toString());
                    textView2.setText(sb.toString());
                    // Amount is shown as sent, between "$" and a TWD tag, with no parsing. This
                    // screen shows no reward amount.
                    TextView textView3 = transactionRefundActivity.amountText;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("$");
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append(jSONObject.optString("Amount"));
                    sb4.append(" 【");
                    sb4.append("TWD");
                    sb4.append("】");
                    sb3.append(sb4.toString());
                    textView3.setText(sb3.toString());
                    // These values stay on the activity after the views are filled. A missing key
                    // stores "" rather than null.
                    transactionRefundActivity.serviceTradeNo = jSONObject.optString("PaymentServiceTradeNo");
                    transactionRefundActivity.merchantTradeNo = jSONObject.optString("PaymentMerchantTradeNo");
                } else {
                    String resultCode = jSONObject.optString("ResultCode");
                    // c holds 65535 until one of the five codes matches. The equals inside each
                    // hash case keeps a string with the same hash from matching. "1140", "1500",
                    // "1502", "1503" and "2300" map to 0 through 4.
                    char c = 65535;
                    switch (resultCode.hashCode()) {
                        case 1508508:
                            if (resultCode.equals("1140")) {
                                c = 0;
                                break;
                            }
                            break;
                        case 1512228:
                            if (resultCode.equals("1500")) {
                                c = 1;
                                break;
                            }
                            break;
                        case 1512230:
                            if (resultCode.equals("1502")) {
                                c = 2;
                                break;
                            }
                            break;
                        case 1512231:
                            if (resultCode.equals("1503")) {
                                c = 3;
                                break;
                            }
                            break;
                        case 1540097:
                            if (resultCode.equals("2300")) {
                                c = 4;
                                break;
                            }
                            break;
                    }
                    // The five codes pass ResultMessage and ResultCode under status_messae and
                    // status_code, exact keys the receiver has to use, and close this screen.
                    if (c == 0 || c == 1 || c == 2 || c == 3 || c == 4) {
                        Intent intent = new Intent(transactionRefundActivity, InputPasswordWarnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("status_messae", jSONObject.optString("ResultMessage"));
                        bundle.putString("status_code", jSONObject.optString("ResultCode"));
                        intent.putExtras(bundle);
                        transactionRefundActivity.startActivity(intent);
                        transactionRefundActivity.finish();
                    } else {
                        // Any other code shows ResultMessage in a dialog that cannot be cancelled;
                        // its only button finishes the activity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(transactionRefundActivity);
                        builder.setCancelable(false);
                        builder.setMessage(jSONObject.optString("ResultMessage"));
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override // android.content.DialogInterface.OnClickListener
                            public void onClick(DialogInterface dialog, int which) {
                                TransactionRefundCallback.this.activity.finish();
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    public final void onFailure(Call<BasicModel> api, Throwable th) {
        TransactionRefundActivity transactionRefundActivity = this.activity;
        // A finishing activity gets no dialog and the failure is dropped. The progress is not
        // dismissed on this path.
        if (!transactionRefundActivity.isFinishing()) {
            // Isnetwork picks between two fixed messages, one for when a network is available and
            // one for when it is not. Both dialogs finish the activity from their button.
            if (NetworkInfoTool.Isnetwork(transactionRefundActivity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(transactionRefundActivity);
                builder.setCancelable(false);
                builder.setMessage("\u7cfb\u7d71\u5fd9\u788c\u4e2d\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002");
                builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dialog, int which) {
                        TransactionRefundCallback.this.activity.finish();
                    }
                });
                builder.show();
                return;
            }
            AlertDialog.Builder builder2 = new AlertDialog.Builder(transactionRefundActivity);
            builder2.setCancelable(false);
            builder2.setMessage("\u76ee\u524d\u7121\u7db2\u8def\u9023\u7dda\uff0c\u8acb\u6aa2\u67e5\u7db2\u8def\u9023\u7dda\u72c0\u614b");
            builder2.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    TransactionRefundCallback.this.activity.finish();
                }
            });
            builder2.show();
        }
    }
}
