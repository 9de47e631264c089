/*
 * Starts a payment in the hub activity for a caller that supplies an order, then returns the
 * outcome to that caller. onCreate first makes sure an account is loaded. If none is, it sends the
 * user to login under request 35101. startPayment turns the OK_PAY_* extras into a request kept in
 * payResult and starts OkmallhubActivity under 35102. When the hub returns RESULT_CANCELED,
 * onActivityResult either runs a logout, if the LOGOUT preference is set, or fills payResult's
 * response from saved preferences and hands it back as RESULT_OK. payResult carries state across
 * these steps and is saved with the instance state.
 */
package com.lanvizo.solrito;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import callbacks.PayHubLogoutCallback;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.model.OkMallToOkPayResult;
import com.lanvizo.solrito.model.OkMallToOkPayResult_Request;
import com.lanvizo.solrito.model.OkMallToOkPayResult_Response;
import com.lanvizo.okpay.OkmallhubActivity;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;

public class OkMallToOkPayHub extends AppCompatActivity {
    public final String className = OkMallToOkPayHub.class.getName();
    public OkMallToOkPayResult payResult;
    public volatile long pendingTimestamp = 0;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The login screen's result code is not checked; only whether loadAccount now succeeds
        // decides between cancelling back to the caller and starting the payment.
        if (requestCode == 35101) {
            if (!AppUtils.loadAccount(this)) {
                setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            }
            startPayment();
        }
        if (requestCode == 35102) {
            // Only RESULT_CANCELED from the hub is acted on, and both the logout steps and the
            // result hand-back hang off it; any other result code leaves this activity open.
            if (resultCode == Activity.RESULT_CANCELED) {
                // A LOGOUT preference of "Logout" switches to the logout steps: payResult is
                // dropped, barcode images are deleted, home-screen widgets are told to refresh,
                // and a logout is posted to the server.
                if (AppUtils.getPreference(this, "LOGOUT").equals("Logout")) {
                    payResult = null;
                    AppUtils.deleteBarcodeImages(OkMallToOkPayHub.this);
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(OkMallToOkPayHub.this);
                    // Collects the ids of every placed OkAppWidget so the ACTION_APPWIDGET_UPDATE
                    // broadcast below redraws each of them; an empty array is sent when none are
                    // placed.
                    int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(OkMallToOkPayHub.this, OkAppWidget.class));
                    Intent updateIntent = new Intent(getApplicationContext(), OkAppWidget.class);
                    updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                    OkMallToOkPayHub.this.getApplicationContext().sendBroadcast(updateIntent);
                    // putOpt skips a null userName or account instead of storing it, so the
                    // JSONException catch cannot fire for these string values.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.putOpt("code", AppUtils.userName);
                        jsonObject.putOpt("account", AppUtils.account);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The JSON is encrypted by AppUtils.encrypt before sending, and the reply is
                    // handled by PayHubLogoutCallback, which is given this activity.
                    String cryptData = AppUtils.encrypt(jsonObject.toString());
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cryptData);
                    String authHeader = AppUtils.getBasicAuthHeader();
                    APIClient.getInstance().create(UsersApi.class).postLogout(authHeader, requestBody)
                            .enqueue(new PayHubLogoutCallback(this));
                }
                else {
                    // These eleven values come from preferences rather than from data, so they
                    // must have been stored before the hub finished; they are passed in this order
                    // to the response constructor.
                    String ReturnCode = AppUtils.getPreference(this, "ReturnCode");
                    String ReturnMsg = AppUtils.getPreference(this, "ReturnMsg");
                    String ServiceTradeNo = AppUtils.getPreference(this, "ServiceTradeNo");
                    String CardNo = AppUtils.getPreference(this, "CardNo");
                    String Account = AppUtils.getPreference(this, "Account");
                    String Amount = AppUtils.getPreference(this, "Amount");
                    String ECOrderNo = AppUtils.getPreference(this, "ECOrderNo");
                    String CardToken = AppUtils.getPreference(this, "CardToken");
                    String PayTime = AppUtils.getPreference(this, "PayTime");
                    String BankNo = AppUtils.getPreference(this, "BankNo");
                    String member_id = AppUtils.getPreference(this, "member_id");
                    payResult.PayResponse = new OkMallToOkPayResult_Response(ReturnCode, ReturnMsg, ServiceTradeNo, CardNo, Account, Amount, ECOrderNo, CardToken, PayTime, BankNo, member_id);
                    final Bundle bundle = new Bundle();
                    // The result goes back under "OK_PAY_Result", the key onSaveInstanceState also
                    // uses. It rides on this activity's own launching intent, which startPayment
                    // stripped of its four request extras.
                    bundle.putSerializable("OK_PAY_Result", payResult);
                    Intent intent = getIntent();
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    /**
     * payResult is reset on each fresh create and restored after recreation. Without a loaded
     * account, payment waits for the login result under 35101.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.payResult = null;
        if (savedInstanceState != null) {
            // The login screen or hub started before recreation still delivers its result here.
            this.payResult = (OkMallToOkPayResult) savedInstanceState.getSerializable("OK_PAY_Result");
            return;
        }
        if (!AppUtils.loadAccount(this)) {
            Intent intent = new Intent();
            intent.setClass(this, LoginRegisterActivity.class);
            startActivityForResult(intent, 35101);
            return;
        }
        startPayment();

    }

    public final void startPayment() {
        AppUtils.account = AppUtils.getPreference(this, "account");
        // requireNonNull makes a launch without extras fail at once with NullPointerException; a
        // single missing key only yields a null string from getString.
        Bundle extras = getIntent().getExtras();
        Objects.requireNonNull(extras);
        final String OriOrderId = extras.getString("OK_PAY_OriOrderId");
        // payResult is rebuilt on each call, replacing any earlier request and response.
        payResult = new OkMallToOkPayResult(OriOrderId);

        final String OrderTransNo = getIntent().getExtras().getString("OK_PAY_OrderTransNo");
        final String Account = AppUtils.account;
        final String FCMToken = AppUtils.getPreference(this, "fcm_token");
        final String Amount = getIntent().getExtras().getString("OK_PAY_Amount");
        final String ResultUrl = getIntent().getExtras().getString("OK_PAY_ResultUrl");

        // The store name is fixed as "Sample Shop"; the other fields come from the extras, the
        // saved account and the fcm_token preference.
        payResult.PayRequest = new OkMallToOkPayResult_Request(OrderTransNo, Account, FCMToken, "Sample Shop", Amount, ResultUrl);
        // The request extras are removed once copied, since getIntent() is reused as the result
        // intent in onActivityResult.
        getIntent().removeExtra("OK_PAY_OriOrderId");
        getIntent().removeExtra("OK_PAY_OrderTransNo");
        getIntent().removeExtra("OK_PAY_Amount");
        getIntent().removeExtra("OK_PAY_ResultUrl");
        final Bundle bundle = new Bundle();
        bundle.putString("PaymentId", payResult.PayRequest.PaymentId);
        bundle.putString("Account", payResult.PayRequest.Account);
        bundle.putString("FCMToken", payResult.PayRequest.FCMToken);
        bundle.putString("StoreName", payResult.PayRequest.StoreName);
        bundle.putString("Amount", payResult.PayRequest.Amount);
        bundle.putString("ResultUrl", payResult.PayRequest.ResultUrl);
        // The hub receives its input as plain string extras, and its outcome comes back through
        // onActivityResult under 35102.
        Intent intent = new Intent(this, OkmallhubActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 35102);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key onCreate restores from, so a hub result that arrives after
        // recreation still finds its payResult.
        outState.putSerializable("OK_PAY_Result", payResult);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.payResult = null;
    }
}
