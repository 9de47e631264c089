package com.lanvizo.solrito.api.model;

import java.io.Serializable;

/**
 * One banner of the lottery center (api/member/adlottery). ClickType A opens the campaign page,
 * B a main tab with ClickAction as its URL, C the banner page at ClickAction.
 */
public class AD implements Serializable {
    public String ActiveID;
    public String BannerUrl;
    public String ClickType;
    public String ClickAction;
    public String invoice_reg_count;
    public String invoice_win_count;
}
