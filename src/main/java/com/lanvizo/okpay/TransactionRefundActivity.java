/*
 * Shows the details of a refund transaction. onCreate binds the views, shows the progress dialog
 * and posts the member ID plus the ServiceTradeNo and MerchantTradeNo from the intent extras,
 * encoded, to postGetPaymentDetail. The response's items text is decoded, parsed as JSON and
 * handled by ResultCode. "1000" fills the views and records the original payment's trade numbers.
 * Five listed codes hand off to InputPasswordWarnActivity. Any other code shows its message in a
 * dialog that closes the screen. Tapping the original-transaction row opens
 * TransactionDetailActivity with the recorded numbers, so the row does nothing until a "1000"
 * response has set them.
 */
package com.lanvizo.okpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.z_2;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;

import ga.c0_2;
import ga.v_2;

import org.json.JSONException;
import org.json.JSONObject;

import wa.d;
import wa.e0_2;

public class TransactionRefundActivity extends TitleBarActivity {
    private ImageView storeTypeImage;
    private TextView transTypeView, timeView, statusView, branchView, bankView, paymentMethodView, accountNoView, amountView;
    private LinearLayout originalTransactionLayout, storeNameLayout;
    private View storeNameLine;
    /**
     * These are the original payment's trade numbers. Only a "1000" response sets them, and they
     * stay null until then, which the row click checks.
     */
    private String serviceTradeNo, merchantTradeNo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transaction_refund);
        super.onCreate(savedInstanceState);
        showProgressDialog();

        titleText.setText("交易紀錄明細");

        storeTypeImage = findViewById(R.id.iv_storeTypeRefund);
        transTypeView = findViewById(R.id.tv_transtypeRefund);
        timeView = findViewById(R.id.tv_timeRefund);
        statusView = findViewById(R.id.tv_statusRefund);
        branchView = findViewById(R.id.tv_transbranchRefund);
        paymentMethodView = findViewById(R.id.tv_paymentMethodRefund);
        accountNoView = findViewById(R.id.tv_accountNoRefund);
        amountView = findViewById(R.id.tv_transamountRefund);
        originalTransactionLayout = findViewById(R.id.ll_originalTransaction);
        bankView = findViewById(R.id.tv_bankRefund);
        storeNameLayout = findViewById(R.id.ll_storename);
        storeNameLine = findViewById(R.id.v_storenameline);

        Bundle _extras = getIntent().getExtras();

        JSONObject params = new JSONObject();
        // These locals shadow the fields of the same names. The fields are filled later from the
        // response, not from these extras.
        final String serviceTradeNo = _extras.getString("ServiceTradeNo");
        final String merchantTradeNo = _extras.getString("MerchantTradeNo");

        // With an empty OkpayUtils.mAccount no fields are added, so the request body is the
        // encoding of "{}".
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                // The guard tests mAccount, but the body carries mMemberID. putOpt leaves out any
                // null value.
                params.putOpt("MemberID", OkpayUtils.mMemberID);
                params.putOpt("ServiceTradeNo", serviceTradeNo);
                params.putOpt("MerchantTradeNo", merchantTradeNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String _parameters = OkpayUtils.encodeParameters(params.toString());
        c0_2 data = z_2.b(v_2.g, "application/json; charset=utf-8", _parameters);
        APIClient.getInstanceWS().b(UsersApi.class)
                .postGetPaymentDetail(data)
                .n(new d<BasicModel>() {
                    @Override
                    public void onFailure(wa.b_2<BasicModel> call, Throwable t) {
                        // No dialog is shown once the activity is finishing.
                        if (!isFinishing()) {
                            // Isnetwork picks the message. True gives "系統忙碌中，請稍後再試。" (system busy,
                            // please try again later). False gives the no-connection message
                            // asking the user to check the network. In both cases the 確定 (OK)
                            // button's listener finishes the activity.
                            if (NetworkInfoTool.Isnetwork(TransactionRefundActivity.this)) {
                                androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(TransactionRefundActivity.this);
                                builder.a.k = false;
                                builder.a.f = "系統忙碌中，請稍後再試。";
                                builder.c("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TransactionRefundActivity.this.finish();
                                    }
                                });
                                builder.d();
                            } else {
                                androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(TransactionRefundActivity.this);
                                builder.a.k = false;
                                builder.a.f = "目前無網路連線，請檢查網路連線狀態";
                                builder.c("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TransactionRefundActivity.this.finish();
                                    }
                                });
                                builder.d();
                            }
                        }
                    }

                    @Override
                    public void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> response) {
                        dismissProgressDialog();
                        // Only the value 200 is processed. Anything else leaves the views empty,
                        // with the dialog already dismissed.
                        if (response.a.d_3 == 200) {
                            BasicModel result = response.b;
                            if (result != null) {
                                // A null or empty items value falls through with the views left
                                // empty.
                                Object itemsString = result.items;
                                if (itemsString != null) {

                                    if (!TextUtils.isEmpty(itemsString.toString())) {
                                        // The items text is decoded with
                                        // OkpayUtils.decodeApiresult before parsing, and the
                                        // decoded text is parsed as a JSON object.
                                        itemsString = OkpayUtils.decodeApiresult(result.items.toString());


                                        JSONObject items = null;
                                        try {
                                            items = new JSONObject(itemsString.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // optString returns "" for a missing ResultCode, and that
                                        // matches no listed code, so it lands in the generic
                                        // message branch.
                                        String resultCode = items.optString("ResultCode");

                                        if (resultCode.equals("1000")) {
                                            String transType = items.optString("TradeType").toUpperCase();
                                            // PaymentSource is upper-cased before matching, so
                                            // "okmall" and "OKMALL" both pick img_okmall. Any
                                            // unlisted value, including empty, gets img_okmini.
                                            switch (items.optString("PaymentSource").toUpperCase()) {
                                                case "OKMALL":
                                                    getStoreTypeImage().setImageResource(R.drawable.img_okmall);
                                                    break;
                                                case "SOLRITO":
                                                    getStoreTypeImage().setImageResource(R.drawable.img_o_kmart);
                                                    break;
                                                default:
                                                    getStoreTypeImage().setImageResource(R.drawable.img_okmini);
                                                    break;
                                            }
                                            // The trade type is followed by the label 【支付(退)】,
                                            // meaning "payment (refund)".
                                            getTransTypeView().setText(items.optString("TradeType") + " 【支付(退)】");
                                            String transtimeItem = items.optString("PaymentDate");
                                            // The first 11 characters of PaymentDate go on one
                                            // line and the rest on the next. For a 19-character
                                            // value, characters 0–10 form line one and 11–18 form
                                            // line two.
                                            getTimeView().setText(transtimeItem.substring(0, 11) + "\n" + transtimeItem.substring(11, transtimeItem.length()));
                                            getStatusView().setText(items.optString("RtnCode"));
                                            // The store-name row and its divider line are shown or
                                            // hidden together; an empty StoreName hides both.
                                            if (!items.optString("StoreName").equals("")) {
                                                getStoreNameLayout().setVisibility(View.VISIBLE);
                                                getStoreNameLine().setVisibility(View.VISIBLE);
                                                getBranchView().setText(items.optString("StoreName"));
                                            } else {
                                                getStoreNameLine().setVisibility(View.GONE);
                                                getStoreNameLayout().setVisibility(View.GONE);
                                            }
                                            getPaymentMethodView().setText(items.optString("PaymentType"));
                                            // Bank names longer than 8 characters are cut to 8
                                            // characters plus "...". A 10-character name shows its
                                            // first 8 characters then "...", while a name of 8 or
                                            // fewer shows in full.
                                            if (items.optString("BankName").length() > 8) {
                                                getBankView().setText(items.optString("BankName").substring(0, 8) + "...");

                                            } else {
                                                getBankView().setText(items.optString("BankName"));
                                            }
                                            // Only the last three characters of CardNo are shown,
                                            // inside 末3碼 【…】 ("last 3 digits"). For example,
                                            // "1234567" shows as 末3碼 【567】.
                                            getAccountNoView().setText("末3碼 【" + items.optString("CardNo").substring(items.optString("CardNo").length() - 3, items.optString("CardNo").length()) + "】");
                                            // The amount text is shown as received, with "$"
                                            // before it and 【TWD】 after it.
                                            getAmountView().setText("$" + items.optString("Amount") + " 【TWD】");
                                            // These fields hold the original payment's numbers,
                                            // not the refund's, so a later row tap opens the
                                            // original payment.
                                            setServiceTradeNo(items.optString("PaymentServiceTradeNo"));
                                            setMerchantTradeNo(items.optString("PaymentMerchantTradeNo"));
                                        }
                                        else if (
                                                resultCode.equals("1140") || resultCode.equals("1500") ||
                                                        resultCode.equals("1502") || resultCode.equals("1503") ||
                                                        resultCode.equals("2300")
                                        ) {
                                            // These five codes pass ResultMessage and ResultCode
                                            // in extras. The message key is spelled
                                            // "status_messae", so the receiving screen must read
                                            // that exact key.
                                            Intent intent = new Intent(TransactionRefundActivity.this, InputPasswordWarnActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("status_messae", items.optString("ResultMessage"));
                                            bundle.putString("status_code", items.optString("ResultCode"));
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            // Finishing removes this screen, so going back from
                                            // the warning does not return here.
                                            TransactionRefundActivity.this.finish();
                                        } else {
                                            // Any other ResultCode shows ResultMessage as the
                                            // dialog text, and the OK button's listener finishes
                                            // the activity.
                                            androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(TransactionRefundActivity.this);
                                            builder.a.k = false;
                                            builder.a.f = items.optString("ResultMessage");
                                            builder.c("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    TransactionRefundActivity.this.finish();
                                                }
                                            });
                                            builder.d();
                                        }
                                    }
                                }
                            }
                        }
                    }

                });

        // The listener is attached right away, before any response arrives. The null check inside
        // it covers taps that come too early.
        linearLayoutOnClick(originalTransactionLayout, _extras);
    }

    /**
     * On a tap, the incoming extras bundle is reused with its ServiceTradeNo and MerchantTradeNo
     * overwritten by the recorded original-payment numbers. Because the bundle is changed in
     * place, later taps start from the already overwritten values.
     */
    private void linearLayoutOnClick(LinearLayout layout, final Bundle _extras) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null value means no "1000" response has arrived yet, so the tap is ignored.
                if (getServiceTradeNo() == null || getMerchantTradeNo() == null) {
                    return;
                }
                Intent intent = new Intent(TransactionRefundActivity.this, TransactionDetailActivity.class);
                new Bundle();
                _extras.putString("ServiceTradeNo", getServiceTradeNo());
                _extras.putString("MerchantTradeNo", getMerchantTradeNo());
                intent.putExtras(_extras);
                startActivity(intent);
            }
        });
    }


    public String getServiceTradeNo() {
        return serviceTradeNo;
    }

    /**
     * Each setter returns the value it stores; the callers here ignore the return value.
     */
    public String setServiceTradeNo(String serviceTradeNo) {
        this.serviceTradeNo = serviceTradeNo;
        return serviceTradeNo;
    }

    public String getMerchantTradeNo() {
        return merchantTradeNo;
    }

    public String setMerchantTradeNo(String merchantTradeNo) {
        this.merchantTradeNo = merchantTradeNo;
        return merchantTradeNo;
    }

    public ImageView getStoreTypeImage() {
        return storeTypeImage;
    }

    public TextView getTransTypeView() {
        return transTypeView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public LinearLayout getStoreNameLayout() {
        return storeNameLayout;
    }

    public View getStoreNameLine() {
        return storeNameLine;
    }

    public TextView getBranchView() {
        return branchView;
    }

    public TextView getPaymentMethodView() {
        return paymentMethodView;
    }

    public TextView getBankView() {
        return bankView;
    }

    public TextView getAccountNoView() {
        return accountNoView;
    }

    public TextView getAmountView() {
        return amountView;
    }
}
