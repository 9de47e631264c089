package com.lanvizo.solrito.api.model;

/**
 * The status part of a prize answer (api/member/lotteryprize); QueryType T0 means no prize.
 */
public class ActiveObtainOneData {
    public String status_code;
    public String QueryType;
}
