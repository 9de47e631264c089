package com.lanvizo.okpay.api;

import ga.f0_2;

import wa.b_2;

import za.c_2;
import za.e_2;
import za.o;

/**
 * Both calls post to paths relative to the GOV base set in EinvoiceClient. The annotation strings
 * name the fields, so changing them changes what is sent.
 */
public interface EinvoiceApi {
    @e_2
    @o("PB2CAPIVAN/Carrier/Aggregate")
    b_2<f0_2> postAggregate(@c_2("version") double version, @c_2("serial") String serial, @c_2("action") String action,
                         @c_2("cardType") String cardType, @c_2("cardNo") String cardNo, @c_2("cardEncrypt") String cardEncrypt,
                         @c_2("appID") String appID, @c_2("timeStamp") long timeStamp, @c_2("uuid") String uuid, @c_2("signature") String signature);

    @e_2
    @o("PB2CAPIVAN/Carrier/AppGetBarcode")
    b_2<f0_2> postAppGetBarcode(@c_2("action") String action, @c_2("appID") String appID, @c_2("phoneNo") String phoneNo,
                              @c_2("timeStamp") long timeStamp, @c_2("uuid") String uuid, @c_2("verificationCode") String verificationCode,
                              @c_2("version") double version);
}
