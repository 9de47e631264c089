/*
 * Holds the profile fields as strings; getDisplayFavorite turns the favorite type into the label
 * shown to the member.
 */
package com.lanvizo.solrito.api.model;

/**
 * The member's profile as api/member/profile answers it (decrypted items).
 */
public class Profile {
    public String account;
    public String firstname;
    public String lastname;
    public String gender;
    public String birthday;
    public String mobile;
    public String phone;
    public String email;
    public String city;
    public String area;
    public String address;
    public String avatar;
    public String barcode;
    public String recommend;
    public String invoice_carrier;
    public String subscribe_notification;
    /** "1" gift, "2" coupon, as SetMemberinfoCouponActivity sends it. */
    public String favoritetype;

    /**
     * Maps favoritetype to a label: "1" gives the gift label, "2" the coupon label, and null or
     * any other value the none label. Calling equals on the literal keeps a null favoritetype from
     * throwing.
     */
    public String getDisplayFavorite() {
        if ("1".equals(favoritetype)) return "贈品";
        if ("2".equals(favoritetype)) return "優惠券";
        return "無";
    }
}
