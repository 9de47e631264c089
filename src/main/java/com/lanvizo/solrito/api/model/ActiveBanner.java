package com.lanvizo.solrito.api.model;

import java.util.List;

/**
 * The lottery center's answer: its banners, the member's gift count and the FAQ page.
 */
public class ActiveBanner {
    public String status_code;
    public int gift_number;
    public String QA_Url;
    public List<AD> Ads;
}
