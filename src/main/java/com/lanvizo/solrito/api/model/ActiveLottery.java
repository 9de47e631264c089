/*
 * Plain holder filled from the lottery-list answer; it holds no logic.
 */
package com.lanvizo.solrito.api.model;

import java.util.ArrayList;

/**
 * The campaign list (api/member/lotterylist).
 */
public class ActiveLottery {
    public String status_code;
    public ArrayList<ActiveLotteryItem> List;
}
