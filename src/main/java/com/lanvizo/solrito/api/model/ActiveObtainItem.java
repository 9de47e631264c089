package com.lanvizo.solrito.api.model;

import java.io.Serializable;

/**
 * One gift. ObtainType is the query type (T1 to take, T2 taken, T3 expired), set by the app;
 * GiftType A and B are barcodes, C a picture, D points.
 */
public class ActiveObtainItem implements Serializable {
    public String ObtainType;
    public String GiftType;
    public String GiftGroup;
    public String GiftCaption;
    public String ActiveCaption;
    public String BannerUrl;
    public String GiftPic;
    public String ShowDate;
    public String InvoiceNum;
    public String Barcode;
    public String CouponBarcode;
    public String TakeNoteUrl;
}
