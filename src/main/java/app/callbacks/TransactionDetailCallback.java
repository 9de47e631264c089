/*
 * Fills TransactionDetailActivity with one payment record. The body's items text goes through
 * AppUtils.decrypt and is parsed as a JSON object. ResultCode "1000" fills the detail views, five
 * other codes hand off to InputPasswordWarnActivity, and any other code shows its ResultMessage in
 * a dialog that closes the activity. A non-200 status, empty items or text that is not JSON leave
 * the screen as it is once the progress is dismissed. A network failure shows one of two fixed
 * dialogs, chosen by NetworkInfoTool, whose only button finishes the activity.
 */
package app.callbacks;

import android.view.View;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.TransactionDetailActivity;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.solrito.api.model.BasicModel;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class TransactionDetailCallback implements Callback<BasicModel> {

    public final TransactionDetailActivity activity;

    public TransactionDetailCallback(TransactionDetailActivity transactionDetailActivity) {
        this.activity = transactionDetailActivity;
    }

    @Override
    public final void onFailure(Call<BasicModel> api, Throwable th) {
        TransactionDetailActivity transactionDetailActivity = this.activity;
        // A finishing activity gets no dialog and the failure is dropped. This path does not
        // dismiss the progress.
        if (!transactionDetailActivity.isFinishing()) {
            // Isnetwork chooses between two fixed messages: one when a network is available, the
            // other when it is not.
            if (NetworkInfoTool.Isnetwork(transactionDetailActivity)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(transactionDetailActivity);
                // Not cancelable, so the button, which finishes the activity, is the only way out.
                builder.setCancelable(false);
                builder.setMessage("\u7cfb\u7d71\u5fd9\u788c\u4e2d\uff0c\u8acb\u7a0d\u5f8c\u518d\u8a66\u3002");
                builder.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                    @Override // android.content.DialogInterface.OnClickListener
                    public void onClick(DialogInterface dialog, int which) {
                        TransactionDetailCallback.this.activity.finish();
                    }
                });
                builder.show();
                return;
            }
            AlertDialog.Builder builder2 = new AlertDialog.Builder(transactionDetailActivity);
            builder2.setCancelable(false);
            builder2.setMessage("\u76ee\u524d\u7121\u7db2\u8def\u9023\u7dda\uff0c\u8acb\u6aa2\u67e5\u7db2\u8def\u9023\u7dda\u72c0\u614b");
            builder2.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                @Override // android.content.DialogInterface.OnClickListener
                public void onClick(DialogInterface dialog, int which) {
                    TransactionDetailCallback.this.activity.finish();
                }
            });
            builder2.show();
        }
    }

    @Override
    public final void onResponse(Call<BasicModel> api, Response<BasicModel> apiResponse) {
        TransactionDetailActivity transactionDetailActivity = this.activity;
        // Progress is dismissed before any check, so every reply clears it, even a non-200 or
        // unreadable one.
        transactionDetailActivity.dismissProgress();
        if (apiResponse.code() == 200) {
            BasicModel basicModel = apiResponse.body();
            // items is read through toString(), so it must hold the encrypted payload as text.
            // Null or empty items skip everything below.
            if (!(basicModel == null || basicModel.items == null || TextUtils.isEmpty(basicModel.items.toString()))) {
                String decrypted = AppUtils.decrypt(basicModel.items.toString());
                // The decrypted text must be a JSON object. A JSONException is printed and the
                // method returns with no view changed.
                JSONObject jSONObject = null;
                try {
                    jSONObject = new JSONObject(decrypted);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // optString returns "" for a missing key. So a missing ResultCode takes the error
                // branch, matches none of the five codes, and ends in the ResultMessage dialog.
                if (jSONObject.optString("ResultCode").equals("1000")) {
                    // PaymentSource is upper-cased before comparing, so "solrito" and "SolriTo"
                    // match too. A missing key gives "" and selects the other icon.
                    if (jSONObject.optString("PaymentSource").toUpperCase().equals("SOLRITO")) {
                        transactionDetailActivity.storeTypeIcon.setImageResource(R.drawable.img_o_kmart);
                    } else {
                        transactionDetailActivity.storeTypeIcon.setImageResource(R.drawable.img_okmini);
                    }
                    // A non-empty InvoiceNo shows the invoice label, row and divider; otherwise
                    // all three are hidden together.
                    if (!jSONObject.optString("InvoiceNo").equals("")) {
                        transactionDetailActivity.invoiceInfoText.setVisibility(View.VISIBLE);
                        transactionDetailActivity.invoiceNoLayout.setVisibility(View.VISIBLE);
                        transactionDetailActivity.divider.setVisibility(View.VISIBLE);
                        transactionDetailActivity.invoiceNoText.setText(jSONObject.optString("InvoiceNo"));
                    } else {
                        transactionDetailActivity.divider.setVisibility(View.GONE);
                        transactionDetailActivity.invoiceInfoText.setVisibility(View.GONE);
                        transactionDetailActivity.invoiceNoLayout.setVisibility(View.GONE);
                    }
                    // TradeType is followed by a fixed bracketed suffix.
                    transactionDetailActivity.transTypeText.setText(jSONObject.optString("TradeType") + " 【支付】");
                    // For example, a 19-character PaymentDate shows 11 characters, a newline, then
                    // the last 8.
                    String paymentDate = jSONObject.optString("PaymentDate");
                    TextView textView = transactionDetailActivity.timeText;
                    // A PaymentDate shorter than 11 characters is shown as is. Otherwise the
                    // first 11 characters go on line one and the rest on line two.
                    textView.setText(paymentDate.length() < 11 ? paymentDate : paymentDate.substring(0, 11) + "\n" + paymentDate.substring(11, paymentDate.length()));
                    transactionDetailActivity.statusText.setText(jSONObject.optString("RtnCode"));
                    transactionDetailActivity.branchText.setText(jSONObject.optString("StoreName"));
                    transactionDetailActivity.paymentMethodText.setText(jSONObject.optString("PaymentType"));
                    // A BankName longer than 8 characters is cut to its first 8 plus "...". A
                    // 12-character name shows 8 characters and the dots; 8 or fewer show whole.
                    if (jSONObject.optString("BankName").length() > 8) {
                        transactionDetailActivity.accountBankText.setText(jSONObject.optString("BankName").substring(0, 8) + "...");
                    } else {
                        transactionDetailActivity.accountBankText.setText(jSONObject.optString("BankName"));
                    }
                    // For a 16-character CardNo the substring runs from 13 to 16, so the last
                    // three characters sit inside the fixed label and brackets.
                    TextView textView2 = transactionDetailActivity.accountNoText;
                    StringBuilder sb = new StringBuilder();
                    sb.append("末3碼 【");
                    StringBuilder sb2 = new StringBuilder();
                    // Only the last 3 characters of CardNo are shown. A shorter CardNo is shown
                    // whole.
                    sb2.append(jSONObject.optString("CardNo").substring(Math.max(0, jSONObject.optString("CardNo").length() - 3), jSONObject.optString("CardNo").length()));
                    sb2.append("】");
                    sb.append(sb2.toString());
                    textView2.setText(sb.toString());
                    // Amount and RewardAmount are shown as sent, between "$" and a TWD tag, with
                    // no parsing or formatting. A missing key gives "$ 【TWD】".
                    TextView textView3 = transactionDetailActivity.amountText;
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("$");
                    StringBuilder sb4 = new StringBuilder();
                    sb4.append(jSONObject.optString("Amount"));
                    sb4.append(" 【");
                    sb4.append("TWD");
                    sb4.append("】");
                    sb3.append(sb4.toString());
                    textView3.setText(sb3.toString());
                    TextView textView4 = transactionDetailActivity.rewardAmountText;
                    StringBuilder sb5 = new StringBuilder();
                    sb5.append("$");
                    StringBuilder sb6 = new StringBuilder();
                    sb6.append(jSONObject.optString("RewardAmount"));
                    sb6.append(" 【");
                    sb6.append("TWD");
                    sb6.append("】");
                    sb5.append(sb6.toString());
                    textView4.setText(sb5.toString());
                    transactionDetailActivity.orderNoText.setText(jSONObject.optString("MerchantTradeNo"));
                } else {
                    String resultCode = jSONObject.optString("ResultCode");
                    char c = '\uffff';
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
                    // Those five codes pass ResultMessage and ResultCode under the keys
                    // status_messae and status_code, which the receiver has to read exactly, and
                    // finish this screen so Back does not return to it.
                    if (c == 0 || c == 1 || c == 2 || c == 3 || c == 4) {
                        Intent intent = new Intent(transactionDetailActivity, InputPasswordWarnActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("status_messae", jSONObject.optString("ResultMessage"));
                        bundle.putString("status_code", jSONObject.optString("ResultCode"));
                        intent.putExtras(bundle);
                        transactionDetailActivity.startActivity(intent);
                        transactionDetailActivity.finish();
                        return;
                    }
                    // Any other code shows ResultMessage in a non-cancelable dialog whose button
                    // finishes the activity. A missing message gives an empty dialog body.
                    AlertDialog.Builder builder = new AlertDialog.Builder(transactionDetailActivity);
                    builder.setCancelable(false);
                    builder.setMessage(jSONObject.optString("ResultMessage"));
                    builder.setPositiveButton("\u78ba\u5b9a", new DialogInterface.OnClickListener() {
                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialog, int which) {
                            TransactionDetailCallback.this.activity.finish();
                        }
                    });
                    builder.show();
                }
            }
        }
    }
}
