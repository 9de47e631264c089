/*
 * Declares five POST endpoints under api/member/, each sending the given Authorization header and
 * a prebuilt RequestBody and returning a BasicModel.
 */
package com.lanvizo.solrito.api;

import com.lanvizo.solrito.api.model.BasicModel;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ActiveApi {
    /**
     * Paths are relative to the base URL of the Retrofit that creates this interface; under
     * getInstance that is SERVER.
     */
    @POST("api/member/adlottery")
    Call<BasicModel> getBanner(@Header("Authorization") String authorization, @Body RequestBody body);

    @POST("api/member/lotterygift")
    Call<BasicModel> getObtainList(@Header("Authorization") String authorization, @Body RequestBody body);

    @POST("api/member/lotterylist")
    Call<BasicModel> getActiveList(@Header("Authorization") String authorization, @Body RequestBody body);

    @POST("api/member/lotteryprize")
    Call<BasicModel> getObtainData(@Header("Authorization") String authorization, @Body RequestBody body);

    @POST("api/member/lotteryinvlist")
    Call<BasicModel> getInvoiceList(@Header("Authorization") String authorization, @Body RequestBody body);
}
