/*
 * Holds one store's data. The constructor sets service but leaves mIntServiceList empty, so
 * callers must call updateService before reading the parsed codes.
 */
package com.lanvizo.solrito.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A store of api/ec/shopList. service holds comma-separated service codes ("1,3"), parsed into
 * mIntServiceList by updateService.
 */
public class Store {
    public String storeid;
    public String name;
    public String address;
    public String phoneNumber;
    public String service;
    public String latitude;
    public String longitude;
    public String zip;
    /**
     * transient keeps the parsed list out of Java serialization; updateService rebuilds it from
     * service.
     */
    public transient List<Integer> mIntServiceList = new ArrayList<>();

    public Store(String name, String address, String phoneNumber, String service, String latitude, String longitude, String zip) {
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.service = service;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zip = zip;
    }

    /**
     * Replaces the list on each call, so repeated calls don't pile up codes; "1, 3" yields [1, 3]
     * because each piece is trimmed. A non-numeric piece, or an empty one as in "1,,3", throws
     * NumberFormatException.
     */
    public void updateService() {
        mIntServiceList = new ArrayList<>();
        if (service == null || service.isEmpty()) {
            return;
        }
        for (String code : service.split(",")) {
            mIntServiceList.add(Integer.valueOf(code.trim()));
        }
    }
}
