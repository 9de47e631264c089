/*
 * Wraps one card's channel and balance strings read from JSON, defaulting to channel 2 and zero
 * points when keys are absent. writeToParcel and CREATOR must keep the same field order (channel,
 * bonus, expiring bonus, expiry) so a Card survives being passed between screens.
 */
package com.lanvizo.solrito.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A member card and its points as api/bonus/getBonus answers them. Channel 2 is the SolriTo card;
 * a new Card is that card with no points yet. It goes to PointActivity as the "name_card" extra.
 */
public class Card implements Parcelable {
    private int channel = 2;
    private String bonus = "0";
    private String expiringBonus = "0";
    private String expiredAt = "";

    public Card() {
    }

    /**
     * Each fallback applies when its key is missing, so an answer without expired_at gives an
     * empty expiry text and one without channel counts as the SolriTo card.
     */
    public Card(JSONObject json) {
        channel = json.optInt("channel", 2);
        bonus = json.optString("bonus", "0");
        expiringBonus = json.optString("expiring_bonus", "0");
        expiredAt = json.optString("expired_at", "");
    }

    public int getChannel() {
        return channel;
    }

    public boolean isSolriTo() {
        return channel == 2;
    }

    public String getBonusText() {
        return bonus;
    }

    public String getExpiringBonusText() {
        return expiringBonus;
    }

    public String getExpirationText() {
        return expiredAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(channel);
        out.writeString(bonus);
        out.writeString(expiringBonus);
        out.writeString(expiredAt);
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            // Starts from a default Card, then overwrites each field in the order writeToParcel
            // wrote them. Reading in another order would mix up the three strings.
            Card card = new Card();
            card.channel = in.readInt();
            card.bonus = in.readString();
            card.expiringBonus = in.readString();
            card.expiredAt = in.readString();
            return card;
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };
}
