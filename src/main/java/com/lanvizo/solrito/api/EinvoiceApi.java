/*
 * Declares two form-encoded POST calls whose parameters are sent as form fields under the given
 * names; both return the raw ResponseBody, so callers read and parse the reply themselves.
 */
package com.lanvizo.solrito.api;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EinvoiceApi {
    /**
     * The path is relative, so it is appended to the base URL of the Retrofit that creates this
     * interface.
     */
    @POST("PB2CAPIVAN/Carrier/Aggregate")
    @FormUrlEncoded
    Call<ResponseBody> postAggregate(@Field("version") double version, @Field("serial") String serial, @Field("action") String action, @Field("cardType") String cardType, @Field("cardNo") String cardNo, @Field("cardEncrypt") String cardEncrypt, @Field("appID") String appId, @Field("timeStamp") long timeStamp, @Field("uuid") String uuid, @Field("signature") String signature);

    @POST("PB2CAPIVAN/Carrier/AppGetBarcode")
    @FormUrlEncoded
    Call<ResponseBody> postAppGetBarcode(@Field("action") String action, @Field("appID") String appId, @Field("phoneNo") String phoneNo, @Field("timeStamp") long timeStamp, @Field("uuid") String uuid, @Field("verificationCode") String verificationCode, @Field("version") double version);
}
