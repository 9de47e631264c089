package com.lanvizo.solrito.model;

import android.content.Context;

import com.lanvizo.solrito.R;

import org.json.JSONObject;

/**
 * One entry of a card's points log (api/bonus/getBonusLog): when, why, and the points added or
 * taken.
 */
public class BonusLog {
    private String date = "";
    private String reason = "";
    private int bonus;

    public BonusLog(JSONObject json) {
        if (json != null) {
            date = json.optString("created_at");
            reason = json.optString("reason");
            bonus = json.optInt("bonus");
        }
    }

    public String getDateText() {
        return date;
    }

    public String getReason() {
        return reason;
    }

    public String getBonusText(Context context) {
        return context.getString(R.string.bonus_log_format, (bonus > 0 ? "+" : "") + bonus);
    }
}
