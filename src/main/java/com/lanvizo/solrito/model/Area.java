package com.lanvizo.solrito.model;

import org.json.JSONObject;

/** One district of taiwan.json: its name ("#text") and postal code ("-zip"). */
public class Area {
    public final String name;
    public final String zip;

    public Area(JSONObject json) {
        name = json.optString("#text");
        zip = json.optString("-zip");
    }
}
