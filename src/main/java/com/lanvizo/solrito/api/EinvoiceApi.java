package com.lanvizo.solrito.api;

import ga.f0_2;

import wa.b_2;

import za.c_2;
import za.e_2;
import za.o;

/**
 * Each value goes out as its own named parameter. The names must match the service's exactly,
 * including case, as in appID.
 */
public interface EinvoiceApi {
    @o("PB2CAPIVAN/Carrier/Aggregate")
    @e_2
    b_2<f0_2> postAggregate(@c_2("version") double version, @c_2("serial") String serial, @c_2("action") String action, @c_2("cardType") String cardType, @c_2("cardNo") String cardNo, @c_2("cardEncrypt") String cardEncrypt, @c_2("appID") String appId, @c_2("timeStamp") long timeStamp, @c_2("uuid") String uuid, @c_2("signature") String signature);

    @o("PB2CAPIVAN/Carrier/AppGetBarcode")
    @e_2
    b_2<f0_2> postAppGetBarcode(@c_2("action") String action, @c_2("appID") String appId, @c_2("phoneNo") String phoneNo, @c_2("timeStamp") long timeStamp, @c_2("uuid") String uuid, @c_2("verificationCode") String verificationCode, @c_2("version") double version);
}
