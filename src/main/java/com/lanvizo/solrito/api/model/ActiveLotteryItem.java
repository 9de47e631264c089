package com.lanvizo.solrito.api.model;

/**
 * One campaign: its banner, its page and the member's invoice counts in it.
 */
public class ActiveLotteryItem {
    public String ActiveID;
    public String BannerUrl;
    public String DetailUrl;
    public String invoice_reg_count;
    public String invoice_win_count;
}
