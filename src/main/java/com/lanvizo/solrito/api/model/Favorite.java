package com.lanvizo.solrito.api.model;

/**
 * One favorite product as api/ec/favorite lists it (decrypted items).
 */
public class Favorite {
    public String prono;
    public String proname;
    public String price;
    public String pic;
    public String prourl;
}
