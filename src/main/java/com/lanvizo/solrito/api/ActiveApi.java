package com.lanvizo.solrito.api;

import com.lanvizo.solrito.api.model.BasicModel;

import ga.d0_2;

import wa.b_2;

import za.a_2;
import za.i_2;
import za.o;

/**
 * Every call is a POST that takes the Authorization header value and a prebuilt request body, and
 * returns a BasicModel.
 */
public interface ActiveApi {
    @o("api/member/adlottery")
    b_2<BasicModel> getBanner(@i_2("Authorization") String authorization, @a_2 d0_2 body);

    @o("api/member/lotterygift")
    b_2<BasicModel> getObtainList(@i_2("Authorization") String authorization, @a_2 d0_2 body);

    @o("api/member/lotterylist")
    b_2<BasicModel> getActiveList(@i_2("Authorization") String authorization, @a_2 d0_2 body);

    @o("api/member/lotteryprize")
    b_2<BasicModel> getObtainData(@i_2("Authorization") String authorization, @a_2 d0_2 body);

    @o("api/member/lotteryinvlist")
    b_2<BasicModel> getInvoiceList(@i_2("Authorization") String authorization, @a_2 d0_2 body);
}
