/*
 * Declares two Retrofit endpoints: a GET that puts an order id, transaction number and integer
 * amount into the URL path and returns an order model, and a POST that sends a raw body and reads
 * the reply as a string.
 */
package com.lanvizo.solrito.api;

import com.lanvizo.solrito.model.OkMallCreateEcPayOrderModel;

import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface OkMallServerApi {

    @GET("EcPay/getRedirectEcPayData/{oriOrderId}/{orderTransNo}/{amount}")
    Call<OkMallCreateEcPayOrderModel> getRedirectEcPayData(
            @Path("oriOrderId") String oriOrderId,
            @Path("orderTransNo") String orderTransNo,
            @Path("amount") int amount
    );

    @POST("Order/receiveOKPay")
    Call<String> redirectOrderResult(@Body RequestBody requestBody);

}
