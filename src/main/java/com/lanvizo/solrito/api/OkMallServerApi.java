package com.lanvizo.solrito.api;

import com.lanvizo.solrito.model.OkMallCreateEcPayOrderModel;

import ga.RequestBody;

import wa.Call;

import za.Body;
import za.GET;
import za.POST;
import za.Path;

/**
 * Every parameter goes into the URL path. amount is written as a decimal integer.
 */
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
