package com.lanvizo.solrito.api.model;

import java.util.List;

/**
 * One page of a campaign's invoices (api/member/lotteryinvlist).
 */
public class LotteryInvoice {
    public String status_code;
    public int total_count;
    public int total_page;
    public List<LotteryInvoiceItem> List;
}
