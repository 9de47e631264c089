/*
 * Shows the user's card screen: it first adds an empty Card so the card title appears, then asks
 * the server for bonus data and, on an HTTP 200 whose items field is a string, decodes it into a
 * Card that replaces any card of the same channel. The cards list is the state shared between
 * addCard, which keeps at most one card per channel, and onClick, which hands the channel 2 card
 * to PointActivity. A failed request ends in a network alert, and a non-200 reply in an error
 * toast, instead of a card.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.model.Card;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import wa.e0_2;

public class CardActivity extends BaseActivity {
    private final static String TAG = CardActivity.class.getName();

    public static String getTag2() {
        return TAG;
    }

    /**
     * Needs only the calling activity; no extras are passed, so all card data comes from the
     * request made in onCreate.
     */
    public static final void start(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, CardActivity.class));
    }

    /**
     * Holds at most one Card per channel, because addCard, its only writer, removes a same-channel
     * card before appending.
     */
    private ArrayList<Card> cards = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card);

        super.onCreate(savedInstanceState);

        titleText.setText(R.string.my_card);

        // add card
        findViewById(R.id.btn_add).setOnClickListener(this);
        // The add button keeps this activity as its listener but is hidden, and its onClick case
        // does nothing.
        findViewById(R.id.btn_add).setVisibility(View.INVISIBLE);

        findViewById(R.id.browse_ok_detail).setOnClickListener(this);

        // Adding an empty Card before the request makes the card title visible even if the request
        // fails or returns nothing usable.
        addCard(new Card());

        // get bonus from server
        JSONObject params = new JSONObject();
        // The request carries the account, the code and channel 2; if building it throws, onCreate
        // returns before any progress dialog or request.
        try {
            params.put("channel_member_id", OkpayUtils.mAccount);
            params.put("code", OkpayUtils.mCode);
            params.put("channel", 2);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Both callbacks dismiss this dialog, so every outcome of the request ends it.
        showProgressDialog();
        APIClient.getInstance().b(UsersApi.class).getBonus(OkpayUtils.getAuthHeader(), OkpayUtils.encodeParameters(params.toString())).n(new wa.d<BasicModel>() {
            @Override
            public void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> response) {
                dismissProgressDialog();

                BasicModel body = response.b;

                if (response.a.d_3 == HttpURLConnection.HTTP_OK) {
                    //------------------------------------------
                    // HTTP 200
                    // parse packet
                    if (body.items != null && body.items instanceof String) {
                        // Only a String items value reaches this decode; any other type, or null,
                        // leaves just the placeholder card on screen.
                        String decodeResult = OkpayUtils.decodeApiresult((String) body.items);

                        try {
                            // A decoded payload that is not valid JSON is printed and dropped,
                            // keeping whatever card was shown before.
                            JSONObject data = new JSONObject(decodeResult);
                            Card card = new Card(data);

                            addCard(card);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                } else {
                    //------------------------------------------
                    // NOT HTTP 200
                    OkpayUtils.showApiResponseErrorToast(CardActivity.this, response);
                }
            }

            @Override
            public void onFailure(wa.b_2<BasicModel> call, Throwable t) {
                dismissProgressDialog();
                OkpayUtils.showNetworkErrorAlert(CardActivity.this);
            }
        });
    }

    /**
     * Replaces the first card with the same channel, appends the new one, and shows the card panel
     * with its bonus text when the card reports isSolriTo.
     */
    private void addCard(Card card) {
        // remove card with same type
        for (Card oldCard : cards) {
            if (card.getChannel() == oldCard.getChannel()) {
                cards.remove(oldCard);
                // Breaking right after remove ends the for-each loop before its iterator advances
                // over the changed list, which would throw ConcurrentModificationException.
                break;
            }
        }
        cards.add(card);

        findViewById(R.id.card_title).setVisibility(View.VISIBLE); // OKPAY card title

        // The panel is only ever made visible here; a later card without isSolriTo leaves an
        // already shown panel and its text unchanged.
        if (card.isSolriTo()) {
            findViewById(R.id.card_ok_container).setVisibility(View.VISIBLE);

            // set card ok point
            TextView tv = (TextView) findViewById(R.id.ok_point);
            tv.setText(card.getBonusText());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_add: {
                break;
            }

            // Picks the first card with channel 2; if none matches, card stays null and null is
            // passed to PointActivity.start.
            case R.id.browse_ok_detail: {
                Card card = null;
                for (Card ca : cards) {
                    if (ca.getChannel() == 2) {
                        card = ca;
                        break;
                    }
                }
                PointActivity.start(CardActivity.this, card);
                break;
            }

            // Views not handled here are passed on to BaseActivity.
            default: {
                super.onClick(v);
                break;
            }
        }
    }
}
