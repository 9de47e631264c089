/*
 * Declares two form-encoded POST calls with relative paths, resolved against whichever Retrofit
 * creates the interface.
 */
package com.lanvizo.okpay.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EinvoiceApi {
    @FormUrlEncoded
    @POST("PB2CAPIVAN/Carrier/Aggregate")
    Call<ResponseBody> postAggregate(@Field("version") double version, @Field("serial") String serial, @Field("action") String action,
                         @Field("cardType") String cardType, @Field("cardNo") String cardNo, @Field("cardEncrypt") String cardEncrypt,
                         @Field("appID") String appID, @Field("timeStamp") long timeStamp, @Field("uuid") String uuid, @Field("signature") String signature);

    @FormUrlEncoded
    @POST("PB2CAPIVAN/Carrier/AppGetBarcode")
    Call<ResponseBody> postAppGetBarcode(@Field("action") String action, @Field("appID") String appID, @Field("phoneNo") String phoneNo,
                              @Field("timeStamp") long timeStamp, @Field("uuid") String uuid, @Field("verificationCode") String verificationCode,
                              @Field("version") double version);
}
