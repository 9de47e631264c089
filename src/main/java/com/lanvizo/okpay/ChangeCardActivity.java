/*
 * Lets the user pick which stored payment card to use: onCreate wires a RecyclerView to a
 * CardListAdapter that shares this activity's cardList, then loadCards posts an encoded query and,
 * on result code 1000, parses ResultData into CardList items for showCards. showCards refills the
 * shared list and picks the selected row from the incoming cardhash extra, the default-pay card or
 * the adapter's previous position. Leaving by the title back button or the back key returns the
 * adapter's selected hash and row with RESULT_OK. Server errors, an empty card list and network
 * failures end in a dialog that finishes the screen.
 */
package com.lanvizo.okpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.adapter.CardListAdapter;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.api.model.CardList;
import com.lanvizo.okpay.utils.OkpayUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.reflect.TypeToken;

public class ChangeCardActivity extends TitleBarActivity {


    public RecyclerView.LayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * The adapter is given this same list instance in onCreate, so it must be cleared and refilled
     * rather than reassigned for the adapter to see new cards.
     */
    private List<CardList> cardList = new ArrayList<CardList>();
    private CardListAdapter adapter;
    /**
     * Hash of the card the caller had chosen, read from the cardhash extra; showCards selects that
     * card when it is in the loaded list.
     */
    private String cardHash;
    public LinearLayout addCardLayout;
    private final int noneIndex = 0, firstIndex = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_card);
        super.onCreate(savedInstanceState);
        // The dialog stays up until loadCards gets a response; onResponse dismisses it before any
        // other check.
        showProgressDialog();
        titleText.setText("付款條碼");

        cardHash = getIntent().getStringExtra("cardhash");
        recyclerView = (RecyclerView) findViewById(R.id.rc_changeCard);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardListAdapter(this);
        // Sharing the list lets showCards change the adapter's data in place and then call
        // notifyDataSetChanged.
        adapter.cards = cardList;
        recyclerView.setAdapter(adapter);

        loadCards(this);
        addCardLayout = (LinearLayout) findViewById(R.id.ll_addcard);
        addCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangeCardActivity.this, AddCreditCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("changcard", 1);
                intent.putExtras(bundle);
                // Request code 1 is matched in onActivityResult, where RESULT_OK closes this
                // screen with result code 1.
                startActivityForResult(intent, 1);

            }
        });
        // Hands back the same extras as onKeyUp, so both ways back give the caller identical data;
        // change them together.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("cardhash", adapter.selectedHash);
                bundle.putInt("row_index", adapter.selectedPosition);
                bundle.putString("changecard", "changecard");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    /**
     * Stores the saved account into OkpayUtils.mAccount as a side effect and fills the query
     * fields only when that account is non-empty; otherwise the empty JSON object is still encoded
     * and sent.
     */
    private void loadCards(final Context context) {

        OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context, "okpayaccount");
        String fcm_token = OkpayUtils.getSharedPreference(context, "okpayfcm_token");
        JSONObject parms = new JSONObject();

        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {

            try {

                //=========================================================
                // request packet
                // 必要欄位: Code, Account, MemberID, Type, Fcm_Token, Connect_Token
                parms.putOpt("Code", OkpayUtils.mCode);
                parms.putOpt("Account", OkpayUtils.mAccount);
                parms.putOpt("MemberID", OkpayUtils.mMemberID);
                parms.putOpt("Type", "query");
                parms.putOpt("Fcm_Token", fcm_token);
                parms.putOpt("Connect_Token", OkpayUtils.mConnect_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The JSON text goes through OkpayUtils.encodeParameters and is sent as the raw body of
        // the card-list call with a JSON media type.
        String req = OkpayUtils.encodeParameters(parms.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                req);


        Call<BasicModel> call = APIClient.getInstanceWS().create(UsersApi.class).postGetCardList(requestBody);
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                dismissProgressDialog();

                BasicModel body = response.body();

                // Returning once the activity is finishing avoids opening dialogs or activities
                // from a closing screen; the progress dialog was already dismissed above.
                if (isFinishing()) {
                    return;
                }
                // Any non-200 code, missing body or blank items field is treated as a busy server,
                // and that dialog finishes this screen when confirmed.
                if (response.code() != HttpURLConnection.HTTP_OK || body == null || body.items == null
                        || TextUtils.isEmpty(body.items.toString())) {
                    showBusyDialog();
                    return;
                }

                if (response.code() == HttpURLConnection.HTTP_OK) {
                    //------------------------------------------
                    // HTTP 200
                    // parse packet
                    //=========================================================
                    // 判斷後台有沒有吐資料
                    if (body != null) {
                        // The items text is decoded with OkpayUtils.decodeApiresult and must then
                        // parse as a JSON object carrying ResultCode, ResultData and
                        // ResultMessage.
                        if (body.items != null && !TextUtils.isEmpty(body.items.toString())) {
                            // 取得後台回應
                            String resultAES128 = OkpayUtils.decodeApiresult(body.items.toString());


                            JSONObject dateJson = null;
                            try {
                                dateJson = new JSONObject(resultAES128);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A payload that does not parse as JSON gets the same busy dialog
                                // as a bad HTTP reply.
                                showBusyDialog();
                                return;
                            }

                            String status_code = dateJson.optString("ResultCode");

                            // optString returns an empty string for a missing key, so neither this
                            // code check nor the ResultData check below ever sees null.
                            if (dateJson.optString("ResultCode").equals("1000")) {
                                if (dateJson.optString("ResultData") != null && dateJson.optString("ResultData").length() > 0) {
                                    Gson parser = new Gson();
                                    // The anonymous TypeToken subclass keeps the List<CardList>
                                    // element type, which Gson needs to build CardList objects
                                    // instead of generic maps.
                                    Type listType = new TypeToken<List<CardList>>() {
                                    }.getType();
                                    try {

                                        List<CardList> cardList2 = (List<CardList>) parser.fromJson(dateJson.optString("ResultData"), listType);
                                        showCards(ChangeCardActivity.this, cardList2);
                                    } catch (JsonSyntaxException e) {
                                        // Malformed ResultData is only printed; the list and
                                        // selection stay as they were and no dialog is shown.
                                        e.printStackTrace();
                                    }
                                } else {
                                    // An empty ResultData under code 1000 means no card is stored,
                                    // so the user is asked to add a credit card first and the
                                    // screen closes on confirm.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            ChangeCardActivity.this);
                                    builder.setCancelable(false);
                                    builder.setMessage("請先新增信用卡");
                                    builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                                    builder.show();
                                }
                            } else {
                                // These five result codes send the user to
                                // InputPasswordWarnActivity with the code and message and finish
                                // this screen; every other code shows the server message in a
                                // dialog that finishes on confirm.
                                switch (status_code) {
                                    case "1500":
                                    case "1140":
                                    case "1502":
                                    case "1503":
                                    case "2300":
                                        Intent i = new Intent(ChangeCardActivity.this, InputPasswordWarnActivity.class);

                                        Bundle bundle = new Bundle();

                                        bundle.putString("status_code", dateJson.optString("ResultCode"));
                                        bundle.putString("status_messae", dateJson.optString("ResultMessage"));
                                        i.putExtras(bundle);


                                        ChangeCardActivity.this.startActivity(i);
                                        ChangeCardActivity.this.finish();
                                        break;
                                    default:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                ChangeCardActivity.this);
                                        builder.setCancelable(false);
                                        String str_status_messae = dateJson.optString("ResultMessage");
                                        builder.setMessage(str_status_messae);
                                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                        builder.show();
                                        break;
                                }
                            }


                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                // The message depends on current connectivity: with a network the failure is shown
                // as a busy server, without one the user is asked to check the connection; both
                // dialogs finish this screen.
                if (!isFinishing()) {
                    if (NetworkInfoTool.Isnetwork(ChangeCardActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeCardActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("系統忙碌中，請稍後再試。");
                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeCardActivity.this);
                        builder.setCancelable(false);

                        builder.setMessage("目前無網路連線，請檢查網路連線狀態");


                        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
    }

    /**
     * Copies the new cards into the shared list, then chooses the selected row. With
     * previousPosition at 100, the last card whose hash equals cardHash wins; failing that, the
     * last card with DefaultPay Y; failing both, row 0. Example: cards A (hash x, N) and B (hash
     * y, Y) select row 0 when cardHash is x, and row 1 when it is z. Any other previousPosition is
     * reused as it stands.
     */
    public static void showCards(final ChangeCardActivity activity, List newCardList) {
        activity.cardList.clear();
        boolean containHash = false;
        int hashIndex = 0;
        int defaultPayIndex = 0;

        List<CardList> cardList = newCardList;
        for (CardList card : cardList) {
            activity.cardList.add(card);
        }

        for (int i = 0; i < activity.cardList.size(); i++) {

            if (activity.cardList.get(i).getCardHash().equals(activity.cardHash)) {

                containHash = true;
                hashIndex = i;


            }
            if (activity.cardList.get(i).getDefaultPay().equals("Y")) {
                defaultPayIndex = i;
            }
        }

        // 100 marks that no earlier choice should be kept; onActivityResult sets it before
        // reloading after a request 0 that returns RESULT_OK.
        if (activity.adapter.previousPosition == 100) {
            if (containHash) {
                activity.adapter.selectedPosition = hashIndex;
            } else {
                activity.adapter.selectedPosition = defaultPayIndex;
            }
        } else {
            activity.adapter.selectedPosition = activity.adapter.previousPosition;
        }
        activity.adapter.notifyDataSetChanged();
        // Five or more cards hide the add-card row, so new cards can be added only while fewer
        // than five are stored.
        if (activity.cardList != null && activity.cardList.size() >= 5) {
            activity.addCardLayout.setVisibility(View.GONE);
        } else {
            activity.addCardLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Not cancelable, so the only way out is the confirm button, which finishes the activity.
     */
    private void showBusyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangeCardActivity.this);
        builder.setCancelable(false);
        builder.setMessage("系統忙碌中，請稍後再試。");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Request 0 reloads the list on either result, but only RESULT_OK resets previousPosition so
     * showCards reselects by hash or default card. Request 1 with RESULT_OK comes from the
     * add-card screen and closes this one with result code 1; any other result for request 1
     * leaves the screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                adapter.previousPosition = 100;
                loadCards(this);
                return;
            } else if (resultCode == RESULT_CANCELED) {
                loadCards(this);
            }
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                setResult(1);
                finish();
            }
        }
    }

    /**
     * The back key returns the same extras as the title back button and consumes the event; other
     * keys return false without calling super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("cardhash", adapter.selectedHash);
            bundle.putInt("row_index", adapter.selectedPosition);
            bundle.putString("changecard", "changecard");
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return false;
    }
}
