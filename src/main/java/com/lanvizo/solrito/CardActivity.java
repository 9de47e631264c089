/*
 * Shows the member card's points. onCreate registers a placeholder card, then requests the bonus
 * from UsersApi for channel 2, handled by a CardResponseCallback that holds this activity. addCard
 * keeps the cards list to one entry per channel and updates the points view. Tapping the detail
 * button opens PointActivity with the channel-2 card.
 */
package com.lanvizo.solrito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.CardResponseCallback;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.model.Card;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member card screen. It shows the SolriTo card's points, loaded through getBonus.
 */
public class CardActivity extends BaseToolbarActivity {

    public ArrayList<Card> cards = new ArrayList<>();
    public final static int DEFAULT_VALUE2 = 0;

    public static final void start(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, CardActivity.class));
    }

    @Override
    public void onClick(View view) {
        // Stays null when no card has channel 2, and PointActivity then receives a null extra.
        Card render= null;
        switch (view.getId()) {

            case R.id.btn_add:
                break;
            case R.id.browse_ok_detail:
                for (Card res : cards) {
                    if (res.getChannel() == 2) {
                        render = res;
                        break;
                    }
                }
                Intent intent = new Intent(CardActivity.this, PointActivity.class).putExtra("name_card", render);
                startActivity(intent);
                break;
            default: {
                super.onClick(view);
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card);
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.my_card);

        findViewById(R.id.btn_add).setOnClickListener(this);
        // The add button keeps its listener but is hidden, and its click does nothing.
        findViewById(R.id.btn_add).setVisibility(View.INVISIBLE);
        findViewById(R.id.browse_ok_detail).setOnClickListener(this);

        // Placeholder entry so the card title shows before the request returns; a later card with
        // the same channel replaces it.
        Card okCard = new Card();
        addCard(okCard);

        JSONObject body = new JSONObject();
        try {
            body.put("channel_member_id", AppUtils.account);
            body.put("code", AppUtils.userName);
            body.put("channel", 2);
        } catch (JSONException e) {
            e.printStackTrace();
            // Stops before showProgress, so no progress indicator is left waiting on a request
            // that was never sent.
            return;
        }
        showProgress();
        String borderCode = AppUtils.getBasicAuthHeader();
        String jsonStr = AppUtils.encrypt(body.toString());
        APIClient.getInstance().create(UsersApi.class).getBonus(borderCode, jsonStr).enqueue(new CardResponseCallback(this));
    }

    /**
     * Removes the first card that shares the new card's channel, then appends, so the list keeps
     * one card per channel. Breaking right after remove avoids continuing the for-each over a
     * modified list, which would throw ConcurrentModificationException.
     */
    public final void addCard(Card card) {
        for (Card temp : cards) {
            if (card.getChannel() == temp.getChannel()) {
                cards.remove(temp);
                break;
            }
        }
        cards.add(card);

        findViewById(R.id.card_title).setVisibility(View.VISIBLE);
        if (card.isSolriTo()) {
            findViewById(R.id.card_ok_container).setVisibility(View.VISIBLE);
            String bonusText = card.getBonusText();
            ((TextView) findViewById(R.id.ok_point)).setText(bonusText);
        }
    }
}
