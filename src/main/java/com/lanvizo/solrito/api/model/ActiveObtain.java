package com.lanvizo.solrito.api.model;

import java.util.List;

/**
 * The member's gifts of one query type (api/member/lotterygift).
 */
public class ActiveObtain {
    public String status_code;
    public List<ActiveObtainItem> List;
}
