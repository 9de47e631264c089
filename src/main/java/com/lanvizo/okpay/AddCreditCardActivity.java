/*
 * Opens a card-binding web page and sends the user to the right screen when they leave or finish.
 * On create it posts an encoded query with the stored account to an auth endpoint. A status_code
 * of "0000" saves connect_token and member_id to OkpayUtils and shared preferences, then a second
 * call requests the card page, and ResultCode "1000" loads its CardAuthUrl into the WebView. Page
 * script calls BindCardComplete through the "android" bridge, and the "changcard" extra picks
 * where the back button, back key and completion go. The static webView lets the async callback
 * reach the current page.
 */
package com.lanvizo.okpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.utils.OkpayUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Call;

public class AddCreditCardActivity extends TitleBarActivity {

    /**
     * Static so the card-page callback can reach it through getWebView(). onDestroy nulls it only
     * while it still holds this instance's view, so a late callback finds null and returns instead
     * of loading into a destroyed view.
     */
    private static WebView webView;
    /**
     * Set from the "changcard" extra. 1 and 2 pick special routes; 0, or any other value, takes
     * the default route to OKpayMainActivity.
     */
    private Integer changeCardType = 0;
    /**
     * Set from the "addcard" extra. Only the exact value "addcard" is forwarded to the card list.
     */
    private String addCardAction="" ;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, and titleText and backButton are only touched
        // after that call returns.
        setContentView(R.layout.activity_add_credit_card);
        super.onCreate(savedInstanceState);

        titleText.setText("新增信用卡");
        Bundle bundle = getIntent().getExtras();
        // Without extras both fields keep their defaults (0 and empty), so every route falls to
        // the default case.
        if(bundle != null){
            changeCardType = bundle.getInt("changcard", 0);
            addCardAction = bundle.getString("addcard", "");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent=null;
                // Type 1 builds no intent and only finishes, returning to whatever started this
                // screen. Type 2 goes to the card list. Every other value goes to
                // OKpayMainActivity with goback 1, while completion sends goback 2.
                switch (getChangeCardType()){
                    default:
                        intent = new Intent(AddCreditCardActivity.this, OKpayMainActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("goback",1);
                        intent.putExtras(bundle);
                        break;
                    case 1:
                        break;
                    case 2:
                        intent = new Intent(AddCreditCardActivity.this, OKmallCardlistActivity.class);
                        if(getAddCardAction().equals("addcard")) {
                            Bundle wb = new Bundle();
                            wb.putString("addcard", "addcard");
                            intent.putExtras(wb);
                        }
                        break;
                }
                if(intent!=null) {
                    // CLEAR_TOP removes activities above an existing instance of the target in the
                    // task, so the user lands on that instance rather than on a new copy stacked
                    // above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });

        findViewById(R.id.toolbar);

        webView = (WebView) findViewById(R.id.wv_register);

        //獲取設定
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()); //避免使用瀏覽器開啟網頁
        // JavaScript is enabled so the card page runs and can call CardBindBridge, which the page
        // sees as a global object named android.
        webView.addJavascriptInterface(new CardBindBridge(), "android");

        //取出全域變數
        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(this, "okpayaccount");

        String fcm_token = OkpayUtils.getSharedPreference(this, "okpayfcm_token");

        JSONObject jsonObject = new JSONObject();
        // When no account is stored the JSON stays empty, and an encoded "{}" is still sent.
        if(!TextUtils.isEmpty(OkpayUtils.mAccount)){
            try {


                jsonObject.putOpt("code", OkpayUtils.mCode);
                jsonObject.putOpt("type", "query");
                jsonObject.putOpt("account", OkpayUtils.mAccount);
                jsonObject.putOpt("fcm_token", fcm_token);
            } catch ( JSONException e) {
                e.printStackTrace();
            }
        }

        String parameters = jsonObject.toString();

        // Both requests send encodeParameters output rather than raw JSON, and both replies pass
        // through decodeApiresult before parsing.
        parameters = OkpayUtils.encodeParameters(parameters);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters);

        UsersApi service = APIClient.getInstance().create(UsersApi.class);

        // The first request uses getInstance with the auth header; the card-page request later
        // uses getInstanceWS and sends no header.
        Call<BasicModel> call = service.postokpayauth(OkpayUtils.getAuthHeader(), body);

        // Captured so the nested callbacks and dialog listeners can reach this activity.
        final AddCreditCardActivity activity = this;

        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {

                if (!activity.isFinishing()) {
                    // Each button finishes the activity, and setCancelable(false) means the user
                    // can only leave through that button. Isnetwork chooses the busy message when
                    // a network is present and the no-connection message otherwise.
                    if(NetworkInfoTool.Isnetwork(AddCreditCardActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddCreditCardActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                        builder.show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddCreditCardActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                }
            }


            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {

                final BasicModel model = response.body();

                // A 200 reply with null or empty items does nothing, so the page stays unloaded
                // and no dialog appears.
                if (response.code() == 200) {
                    if (model != null && model.items != null && !TextUtils.isEmpty(model.items.toString())) {
                        String items = model.items.toString();

                        items = OkpayUtils.decodeApiresult(items);

                        JSONObject jsonObject= null;
                        try {
                            jsonObject = new JSONObject(items);
                        } catch ( JSONException e) {
                            e.printStackTrace();
                            // Items that are not valid JSON after decoding return silently, with
                            // no dialog and no page load.
                            return;
                        }

                        String status_code = jsonObject.optString("status_code");


                        // Only "0000" continues to the card-page request; any other status_code
                        // goes to the switch below.
                        if(status_code.equals("0000")){
                            //從api取得connect_token member_id

                            OkpayUtils.mConnect_token = jsonObject.optString("connect_token");
                            OkpayUtils.mMemberID = jsonObject.optString("member_id");
                            if(activity != null){
                                // The values are kept both in the OkpayUtils globals and in shared
                                // preferences, under connect_token and member_id.
                                OkpayUtils.setSharedPreference(activity, "connect_token", OkpayUtils.mConnect_token);
                                OkpayUtils.setSharedPreference(activity, "member_id", OkpayUtils.mMemberID);
                            }

                            JSONObject jsonObject2 = new JSONObject();
                            // The card-page body is filled only when mAccount, read from shared
                            // preferences in onCreate, is non-empty. Otherwise an encoded "{}" is
                            // sent.
                            if(!TextUtils.isEmpty(OkpayUtils.mAccount)){
                                try {
                                    jsonObject2.putOpt("MemberID", OkpayUtils.mMemberID);
                                    jsonObject2.putOpt("PaymentType", "04");
                                    jsonObject2.putOpt("SuccessUrl", "");
                                    jsonObject2.putOpt("FailUrl", "");
                                } catch ( JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            String parameters = jsonObject2.toString();
                            parameters = OkpayUtils.encodeParameters(parameters);

                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), parameters);

                            UsersApi service = APIClient.getInstanceWS().create(UsersApi.class);

                            Call<BasicModel> call2 = service.postGetCardPage(body);

                            call2.enqueue(new Callback<BasicModel>() {
                                @Override
                                public void onFailure(Call<BasicModel> call, Throwable t) {

                                    // Same failure dialogs as the first request, built from the
                                    // captured activity reference.
                                    if (!activity.isFinishing()) {
                                        if(NetworkInfoTool.Isnetwork(activity)) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setCancelable(false);
                                            builder.setMessage("系統忙碌中，請稍後再試。");
                                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialogInterface, int i) {
                                                    activity.finish();
                                                }
                                            });
                                            builder.show();
                                        }else{
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setCancelable(false);
                                            builder.setMessage("目前無網路連線，請檢查網路連線狀態");
                                            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialogInterface, int i) {
                                                    activity.finish();
                                                }
                                            });
                                            builder.show();
                                        }
                                    }
                                }


                                @Override
                                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {

                                    final BasicModel model = response.body();

                                    if (response.code() == 200) {
                                        if (model != null && model.items != null && !TextUtils.isEmpty(model.items.toString())) {
                                            String items = model.items.toString();

                                            items = OkpayUtils.decodeApiresult(items);

                                            JSONObject jsonObject= null;
                                            try {
                                                jsonObject = new JSONObject(items);
                                            } catch ( JSONException e) {
                                                e.printStackTrace();
                                                return;
                                            }

                                            // This reply uses the ResultCode and ResultMessage
                                            // keys, unlike the first reply's status_code and
                                            // status_messae.
                                            String result_code = jsonObject.optString("ResultCode");
                                            String result_message = jsonObject.optString("ResultMessage");

                                            if(result_code.equals("1000")){
                                                // Null here means onDestroy has already cleared the
                                                // static view, so nothing is loaded after the screen
                                                // is gone.
                                                if (AddCreditCardActivity.getWebView() == null) {
                                                    return;
                                                }

                                                //當網路連線時才載入頁面
                                                ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);
                                                NetworkInfo netWorkinfo = conn.getActiveNetworkInfo();
                                                // Connected, available, connected-or-connecting and
                                                // not failover must all hold. If any check fails,
                                                // the WebView is hidden instead of loaded.
                                                if(netWorkinfo!=null && netWorkinfo.isConnected()&& netWorkinfo.isAvailable() && netWorkinfo.isConnectedOrConnecting()&&!netWorkinfo.isFailover()){
                                                    ////連接後開啟頁面
                                                    AddCreditCardActivity.getWebView().loadUrl(jsonObject.optString("CardAuthUrl"));
                                                } else{
                                                    AddCreditCardActivity.getWebView().setVisibility(View.GONE);
                                                }
                                            }else{
                                                // The five listed codes hand off to
                                                // InputPasswordWarnActivity, passing the code and
                                                // message under "status_code" and "status_messae",
                                                // and finish this screen. Any other code shows its
                                                // ResultMessage and finishes once confirmed.
                                                switch (result_code)
                                                {
                                                    case "2300":
                                                    case "1500":
                                                    case "1140":
                                                    case "1503":
                                                    case "1502":
                                                        Intent intent = new Intent(activity, InputPasswordWarnActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("status_code", result_code);
                                                        bundle.putString("status_messae", result_message);
                                                        intent.putExtras(bundle);
                                                        activity.startActivity(intent);
                                                        activity.finish();
                                                        break;
                                                    default:
                                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                        builder.setCancelable(false);
                                                        builder.setMessage(jsonObject.optString("ResultMessage"));
                                                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public final void onClick(DialogInterface dialogInterface, int i) {

                                                                activity.finish();
                                                            }
                                                        });
                                                        // The dialog is shown only while the activity is not
                                                        // finishing; otherwise nothing is shown and the
                                                        // screen just closes.
                                                        if (!activity.isFinishing()) {
                                                            builder.show();
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    } else {
                                        OkpayUtils.getApiResponseErrorMsg(response);
                                    }
                                }
                            });

                        }else {
                            //錯誤代碼
                            switch (status_code)
                            {
                                case "2300":
                                case "1500":
                                case "1140":
                                case "1503":
                                case "1502":
                                    Intent intent = new Intent(activity, InputPasswordWarnActivity.class);
                                    Bundle bundle = new Bundle();

                                    bundle.putString("status_code",status_code);
                                    bundle.putString("status_messae",jsonObject.optString("status_messae"));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                    break;
                                default:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setCancelable(false);
                                    builder.setMessage(jsonObject.optString("status_messae"));
                                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialogInterface, int i) {

                                            activity.finish();
                                        }
                                    });
                                    if (!activity.isFinishing()) {
                                        builder.show();
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    OkpayUtils.getApiResponseErrorMsg(response);
                }
            }
        });







    }

    /**
     * Read by the card-page callback. Returns null once the owning activity's onDestroy has
     * cleared the field.
     */
    public static WebView getWebView(){
        return webView;
    }

    @Override
    protected void onDestroy() {
        // The view is looked up again rather than taken from the static field, which a newer
        // instance may have replaced. The static is cleared only when it still points here, and
        // this view is destroyed either way.
        WebView ownWebView = (WebView) findViewById(R.id.wv_register);
        if (webView == ownWebView) {
            webView = null;
        }
        if (ownWebView != null) {
            ownWebView.destroy();
        }
        super.onDestroy();
    }

    public final class CardBindBridge {//監聽綁定卡成功

        @JavascriptInterface
        public final void BindCardComplete() {
            Intent intent = null;
            // Follows the back-button routes, except that both the default case and type 1 open
            // OKpayMainActivity with goback 2. Type 1 also sets RESULT_OK for the caller.
            switch (getChangeCardType()){
                default:
                    intent = new Intent(AddCreditCardActivity.this, OKpayMainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("goback",2);
                    intent.putExtras(bundle);

                    break;
                case 1:
                    intent = new Intent(AddCreditCardActivity.this, OKpayMainActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("goback",2);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only type 1 reports RESULT_OK; the other routes leave the result unset.
                    AddCreditCardActivity.this.setResult(RESULT_OK);
                    break;
                case 2:
                    intent = new Intent(AddCreditCardActivity.this, OKmallCardlistActivity.class);
                    if(getAddCardAction().equals("addcard")) {
                        Bundle wb = new Bundle();
                        wb.putString("addcard", "addcard");
                        intent.putExtras(wb);
                    }
                    break;
            }
            if(intent!=null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // finish runs after startActivity, so on every route this screen leaves the stack.
            finish();

        }
    }

    /**
     * Never null, because the field starts at 0 and is only assigned from getInt. This makes the
     * switch and == 2 unboxing safe from null errors.
     */
    public Integer getChangeCardType() {
        return changeCardType;
    }

    /**
     * Never null, because the field starts empty and is only assigned from getString with an empty
     * default, so equals can be called on it directly.
     */
    public String getAddCardAction() {
        return addCardAction;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Intent intent = null;
        // 4 is KeyEvent.KEYCODE_BACK. Only type 2 is routed here, matching the back button's
        // card-list route; other types go to super.onKeyUp, and false is returned otherwise.
        if (keyCode == 4){
            if(getChangeCardType() == 2){
                intent = new Intent(AddCreditCardActivity.this, OKmallCardlistActivity.class);
                if(getAddCardAction().equals("addcard")) {
                    Bundle wb = new Bundle();
                    wb.putString("addcard", "addcard");
                    intent.putExtras(wb);
                }
                if(intent!=null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
            else{
                return super.onKeyUp(keyCode, event);
            }
        }
        return false;
    }
}
