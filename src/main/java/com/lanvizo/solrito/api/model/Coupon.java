package com.lanvizo.solrito.api.model;

import java.io.Serializable;

/**
 * One coupon as api/ec/couponList lists it (decrypted items). It goes to CouponBarcodeActivity as
 * the serializable "data" extra.
 */
public class Coupon implements Serializable {
    public String name;
    public String photourl;
    public String barcode;
    /** "yyyy-MM-dd hh:mm:ss" */
    public String expired_at;
    /** 0 once the coupon has expired. */
    public int expired;
    /** 1 once the coupon has been used. */
    public int status;
}
