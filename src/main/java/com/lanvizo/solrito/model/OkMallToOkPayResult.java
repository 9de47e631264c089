package com.lanvizo.solrito.model;

import java.io.Serializable;

/**
 * What OkMallToOkPayHub hands back to the shop tab under "OK_PAY_Result", and what the shop tab
 * posts to the mall as JSON: the mall's order id, the pay request and the wallet's answer.
 */
public class OkMallToOkPayResult implements Serializable {
    public String OriOrderId;
    public OkMallToOkPayResult_Request PayRequest;
    public OkMallToOkPayResult_Response PayResponse;

    public OkMallToOkPayResult(String oriOrderId) {
        this.OriOrderId = oriOrderId;
    }
}
