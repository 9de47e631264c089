/*
 * Shows an OKmall payment confirmation screen and submits the payment. onCreate reads the card
 * name and hash from the launching intent and fills the shop, card, amount and deadline views from
 * shared preferences. Tapping the bottom button checks the stored deadline through
 * isPayTimeExpired. While the deadline has not passed, it shows a tagged progress dialog, posts an
 * encoded JSON request through APIClient, and routes on the decoded result to the OTP web page,
 * the hub screen or the password warning screen. Amount, tokens and trade numbers are exchanged
 * with other screens through shared preferences, and the accepted path writes the returned trade
 * fields back there.
 */
package com.lanvizo.okpay;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.ProgressDialogFragment;
import com.lanvizo.okpay.okmall.OKmallOTPWebActivity;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.solrito.InputPasswordWarnActivity;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Apart from the card fields taken from the intent, payment values are read from shared
 * preferences at the moment they are needed. A value can therefore differ between what onCreate
 * displayed and what the button tap sends.
 */
public class OKmallPaymentActivity extends AppCompatActivity {
    private ImageButton cancelButton ;
    private TextView cardNameView;
    private TextView amountView;
    private TextView bottomButton;
    private TextView shopView;
    private TextView timeView;
    private String cardName;
    private String cardHash;
    /**
     * The kk field counts hours from 1 to 24, so a stored deadline must be written in the same
     * pattern for parse to succeed; half past midnight appears as 24:30:00, not 00:30:00.
     */
    public String dateTimePattern = "yyyy/MM/dd kk:mm:ss";
    @SuppressLint("SimpleDateFormat")
    public SimpleDateFormat dateFormat= new SimpleDateFormat(dateTimePattern);
    /**
     * Groups thousands with commas and prints no fraction digits: 1500 becomes "1,500" and 1234567
     * becomes "1,234,567".
     */
    public DecimalFormat amountFormat= new DecimalFormat("#,###");
    /**
     * Each confirm tap replaces this field with ProgressDialogFragment.getInstance(). Dismissal
     * looks the dialog up by the tag "progressdialog" and does not use this field.
     */
    public ProgressDialogFragment progressDialog;

    // 目前時間尚未超過支付截止時間時回傳 true
    private boolean isPayTimeExpired() {
        Date currentDate = null;
        Date endDate = null;
        try {
            currentDate = new Date();
            //從本機取得到支付過期的時間
            String payTime = OkpayUtils.getSharedPreference(this, "PREFENENCE_Payendtime");
            endDate = dateFormat.parse(payTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Long duration = currentDate.getTime() - endDate.getTime();
        return duration <= 0;
    }


    //呼叫取卡API，成功 → 進呼叫轉OTP畫面，失敗 → 進入活動結束頁，並顯示失敗訊息
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_okmall_payment);

        // getExtras gives null when the intent has no extras, and then cardName and cardHash stay
        // null. A bundle that lacks one of the keys yields an empty string for that key.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            cardName = extras.getString("cardname", "");
            cardHash = extras.getString("cardhash", "");
        }

        bottomButton = (TextView) findViewById(R.id.okmall_bottom_btn);
        bottomButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The true branch sends the payment request. The else branch at the end handles a
                // deadline that has already passed.
                if (isPayTimeExpired()){
                    //重新進行EC API流程
                    String RePayTime = "";
                    //加入progress bar
                    try {
                        // The dialog is shown only when no fragment with the tag is attached, so
                        // repeated taps do not stack dialogs. executePendingTransactions commits
                        // the show immediately, so dismissProgressDialog can find the fragment by
                        // tag even if the callback runs soon after.
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        progressDialog= ProgressDialogFragment.getInstance();
                        if(fragmentManager.findFragmentByTag("progressdialog") == null) {
                            progressDialog.show(fragmentManager, "progressdialog");
                            fragmentManager.executePendingTransactions();
                        }
                    }
                    catch (IllegalStateException exception){
                        exception.printStackTrace();
                    }


                    //系統時間
                    Calendar calendar = Calendar.getInstance();
                    // The request time is stored under PayTime in the same kk-based pattern as the
                    // deadline.
                    DateFormat DateFormat = new SimpleDateFormat("yyyy/MM/dd kk:mm:ss");
                    RePayTime = DateFormat.format(calendar.getTime());
                    OkpayUtils.setSharedPreference(OKmallPaymentActivity.this, "PayTime", RePayTime);

                    //要到會員的基本資料與會員code
                    String Amount = OkpayUtils.getSharedPreference(OKmallPaymentActivity.this, "Amount");
                    String HASHPWD = OkpayUtils.getSharedPreference(OKmallPaymentActivity.this, "HASHPWD");
                    String CardHash = getCardHash(OKmallPaymentActivity.this);
                    OkpayUtils.mAccount = OkpayUtils.getSharedPreference(OKmallPaymentActivity.this, "okpayaccount");
                    String Fcm_Token = OkpayUtils.getSharedPreference(OKmallPaymentActivity.this, "okpayfcm_token");
                    String PaymentId = OkpayUtils.getSharedPreference(OKmallPaymentActivity.this, "PaymentId");
                    String ConnectToken = OkpayUtils.getSharedPreference(OKmallPaymentActivity.this, "connect_token");
                    // The date and the time both come from one Calendar instant, so they always
                    // describe the same moment. At 21:05:07 the time field is "210507". HH prints
                    // 00 for the midnight hour, where the kk pattern above prints 24.
                    Calendar cDate = Calendar.getInstance();
                    SimpleDateFormat FDate = new SimpleDateFormat("yyyyMMdd");
                    SimpleDateFormat FHMS = new SimpleDateFormat("HHmmss");
                    String today = FDate.format(cDate.getTime());
                    String FHMS_time = FHMS.format(cDate.getTime());
                    JSONObject jsonObjSend = new JSONObject();
                    // When no account is stored the object stays empty, and "{}" is still encoded
                    // and sent. putOpt skips null values, so a preference that comes back null
                    // leaves its key out of the request instead of sending a JSON null.
                    if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
                        try {
                            jsonObjSend.putOpt("Device", "Android");
                            jsonObjSend.putOpt("MemberID",OkpayUtils.mMemberID);
                            jsonObjSend.putOpt("Amount", Amount);
                            jsonObjSend.putOpt("Account", OkpayUtils.mAccount);
                            jsonObjSend.putOpt("Fcm_Token", Fcm_Token);
                            jsonObjSend.putOpt("Connect_Token", ConnectToken);
                            jsonObjSend.putOpt("Password", HASHPWD);
                            jsonObjSend.putOpt("CardHash",CardHash);
                            jsonObjSend.putOpt("MerchantTradeNo",PaymentId);
                            jsonObjSend.putOpt("MerchantTradeDate",today);
                            jsonObjSend.putOpt("MerchantTradeTime",FHMS_time);
                            jsonObjSend.putOpt("ResultUrl", OkpayUtils.getSharedPreference(OKmallPaymentActivity.this, "PREFENENCE_PayResultUrl"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String mJsonEC = jsonObjSend.toString();
                    // The JSON text passes through OkpayUtils.encodeParameters before it becomes
                    // the body. The reply's items string is passed through
                    // OkpayUtils.decodeApiresult before it is parsed.
                    mJsonEC = OkpayUtils.encodeParameters(mJsonEC);
                    final RequestBody ECjsonbody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mJsonEC);
                    // The call is asynchronous. Retrofit on Android runs both callbacks on the
                    // main thread, which lets them touch views and start activities directly.
                    APIClient.getInstanceWS().create(UsersApi.class).postECAuth(ECjsonbody)
                            .enqueue(new Callback<BasicModel>() {
                                @Override
                                public void onFailure(Call<BasicModel> call, Throwable t) {
                                    // The loading dialog is removed first. An alert is shown only
                                    // while the activity is not finishing.
                                    // NetworkInfoTool.Isnetwork picks the message: with a
                                    // connection the failure is reported as the system being busy,
                                    // and without one the user is asked to check the network.
                                    // Either alert only closes and leaves the user on this screen
                                    // to tap again.
                                    dismissProgressDialog();
                                    if(!isFinishing()){
                                        if (NetworkInfoTool.Isnetwork(OKmallPaymentActivity.this)) {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(OKmallPaymentActivity.this);
                                            alert.setCancelable(false);
                                            alert.setMessage("系統忙碌中，請稍後再試。");
                                            alert.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            alert.show();
                                        }
                                        else {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(OKmallPaymentActivity.this);
                                            alert.setCancelable(false);
                                            alert.setMessage("目前無網路連線，請檢查網路連線狀態");
                                            alert.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            alert.show();
                                        }
                                    }
                                }
                                @Override
                                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                                    // Only an HTTP 200 with a body and a non-empty items string is
                                    // handled. Any other response, or decoded text that is not
                                    // valid JSON, only removes the loading dialog and leaves the
                                    // user on this screen.
                                    dismissProgressDialog();
                                    BasicModel basicModel=response.body();
                                    if(response.code()==200) {
                                        if(basicModel!=null) {
                                            if(basicModel.items!=null&&!TextUtils.isEmpty(basicModel.items.toString())){
                                                // Response data 解密
                                                String ECbody = OkpayUtils.decodeApiresult(basicModel.items.toString());
                                                JSONObject jo_BodyComeback = null;
                                                try {
                                                    jo_BodyComeback = new JSONObject(ECbody);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                                // After ResultCode 1000, the returned trade fields
                                                // are saved to shared preferences, and the Amount
                                                // that was sent is overwritten. RetCode then decides
                                                // the next screen.
                                                if ((jo_BodyComeback.optString("ResultCode")).equals("1000")) {
                                                    //取卡成功回傳：1.ServiceTradeNO 2.CardNo 3.Amount 4.MerchantTradeNO
                                                    String ServiceTradeNo = jo_BodyComeback.optString("ServiceTradeNo");
                                                    String CardNo = jo_BodyComeback.optString("CardNo");
                                                    String Amount = jo_BodyComeback.optString("Amount");
                                                    String ECOrderNo = jo_BodyComeback.optString("MerchantTradeNo");
                                                    String CardToken = jo_BodyComeback.optString("CardToken");
                                                    String BankNo = jo_BodyComeback.optString("BankNo");

                                                    OkpayUtils.setSharedPreference(OKmallPaymentActivity.this, "ServiceTradeNo", ServiceTradeNo);
                                                    OkpayUtils.setSharedPreference(OKmallPaymentActivity.this, "CardNo", CardNo);
                                                    OkpayUtils.setSharedPreference(OKmallPaymentActivity.this, "Amount", Amount);
                                                    OkpayUtils.setSharedPreference(OKmallPaymentActivity.this, "ECOrderNo", ECOrderNo);
                                                    OkpayUtils.setSharedPreference(OKmallPaymentActivity.this, "CardToken", CardToken);
                                                    OkpayUtils.setSharedPreference(OKmallPaymentActivity.this, "BankNo", BankNo);
                                                    String Statuscode = (jo_BodyComeback.optString("RetCode"));
                                                    // RetCode 8000 hands OTPUrl to OKmallOTPWebActivity.
                                                    // This activity is not finished, so it stays beneath
                                                    // the OTP page in the back stack.
                                                    if (Statuscode.equals("8000")) {
                                                        //呼叫轉OTP畫面方法
                                                        Intent intent = new Intent(OKmallPaymentActivity.this, OKmallOTPWebActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        String OTPUrl = jo_BodyComeback.optString("OTPUrl");
                                                        bundle.putString("OTPUrl", OTPUrl);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    } else if (Statuscode.equals("00")) {
                                                        //付款成功
                                                        Intent intent = new Intent(OKmallPaymentActivity.this, OkmallhubActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("exit", "ECexit");
                                                        bundle.putString("ResultCode", "0000");
                                                        bundle.putString("ResultMessage", jo_BodyComeback.optString("RetMsg"));
                                                        intent.putExtras(bundle);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    } else if (Statuscode.equals("1000")) {
                                                        Intent intent = new Intent(OKmallPaymentActivity.this, OkmallhubActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("exit", "ECexit");
                                                        bundle.putString("ResultCode", "0000");
                                                        bundle.putString("ResultMessage", jo_BodyComeback.optString("RetMsg"));
                                                        intent.putExtras(bundle);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        //帶入錯誤回應碼
                                                        Intent intent = new Intent(OKmallPaymentActivity.this, OkmallhubActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("exit", "ECexit");
                                                        bundle.putString("ResultCode", "1000");
                                                        bundle.putString("ResultMessage", jo_BodyComeback.optString("RetMsg"));
                                                        intent.putExtras(bundle);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                } else {
                                                    //代表POST失敗
                                                    String status = jo_BodyComeback.optString("ResultCode");
                                                    // ResultCode 1502 opens InputPasswordWarnActivity
                                                    // with the code, the message and the origin OKMALL,
                                                    // and finishes this screen.
                                                    switch (status) {
                                                        case "1502":
                                                            Intent intent = new Intent(OKmallPaymentActivity.this, InputPasswordWarnActivity.class);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("status_code", jo_BodyComeback.optString("ResultCode"));
                                                            bundle.putString("status_messae", jo_BodyComeback.optString("ResultMessage"));
                                                            bundle.putString("from", "OKMALL");
                                                            intent.putExtras(bundle);
                                                            startActivity(intent);
                                                            finish();
                                                            break;
                                                        // Every other ResultCode reaches the hub with the
                                                        // ReturnCode9 string resource as its ResultCode. The
                                                        // hub gets that fixed code instead of the server's
                                                        // code, along with the server's ResultMessage.
                                                        default:
                                                            Intent intent2 = new Intent(OKmallPaymentActivity.this, OkmallhubActivity.class);
                                                            Bundle bundle2 = new Bundle();
                                                            bundle2.putString("exit", "ECexit");
                                                            bundle2.putString("ResultCode", getString(R.string.ReturnCode9));
                                                            bundle2.putString("ResultMessage", jo_BodyComeback.optString("ResultMessage"));
                                                            intent2.putExtras(bundle2);
                                                            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent2);
                                                            finish();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            );
                }else {
                    //支付驗證過期
                    Intent intent = new Intent(OKmallPaymentActivity.this, OkmallhubActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("exit", "exit");
                    bundle.putString("timeout", "timeout");
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Cancelling only finishes this activity; nothing is sent and no preference is changed.
        cancelButton = (ImageButton) findViewById(R.id.ibtn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        }
        );

        //setting ui component
        shopView = (TextView)findViewById(R.id.tv_shop);
        shopView.setText(OkpayUtils.getSharedPreference(this, "StoreName"));

        cardNameView = (TextView)findViewById(R.id.tv_cardName);
        cardNameView.setText(cardName);

        amountView = (TextView)findViewById(R.id.tv_paymentAmount);
        // Amount must be a whole-number string, because Integer.parseInt throws
        // NumberFormatException on anything else, including an empty string. A stored 1500 is
        // shown as NT$1,500.
        amountView.setText("NT$"+ amountFormat.format((double) Integer.parseInt(OkpayUtils.getSharedPreference(this, "Amount"))));

        timeView =  (TextView)findViewById(R.id.tv_paymentTime);
        // The deadline is shown exactly as stored, which is the same string isPayTimeExpired
        // parses.
        timeView.setText(OkpayUtils.getSharedPreference(this, "PREFENENCE_Payendtime"));

        bottomButton.setText("確認付款");

    }

    /**
     * The click listener uses this to read the cardHash extra captured in onCreate. It returns
     * null when the activity was started without extras.
     */
    public static String getCardHash(OKmallPaymentActivity okmallPaymentActivity) {
        return okmallPaymentActivity.cardHash;
    }

    /**
     * Returns isPayTimeExpired for the given activity, so the result is true while the deadline
     * has not passed.
     */
    public static boolean isPaymentExpired(OKmallPaymentActivity okmallPaymentActivity) {
        return okmallPaymentActivity.isPayTimeExpired();
    }
    // 關閉loading
    public final void dismissProgressDialog(){
        Fragment fm = getSupportFragmentManager().findFragmentByTag("progressdialog");
        if (fm != null) {
            ProgressDialogFragment pHUD = (ProgressDialogFragment) fm;
            pHUD.dismissAllowingStateLoss();
        }
    }
}
