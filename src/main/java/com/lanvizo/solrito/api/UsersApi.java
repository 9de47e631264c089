/*
 * Declares the Retrofit service that APIClient's instance turns into HTTP calls, each returning a
 * Call<BasicModel> that the caller enqueues or executes. Paths are relative to the client's base
 * URL. The member, ec and bonus endpoints take an Authorization header. Their GETs and their
 * DELETE carry the caller's string as the final path segment, and their POST, PUT and PATCH calls
 * send a RequestBody that the caller prepares. The okpayws endpoints take no header, and all but
 * one take only a body.
 */
package com.lanvizo.solrito.api;

import com.lanvizo.solrito.api.model.BasicModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface UsersApi {

    /**
     * Declares no parameters, so Retrofit sends this POST with neither a header nor a body.
     */
    @POST("okpayws/test/ws")
    Call<BasicModel> getPayAuth();

    @GET("api/member/profile/{encrypted_string}")
    Call<BasicModel> getProfile(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    /**
     * Same shape as getProfile, but under the profile2 path.
     */
    @GET("api/member/profile2/{encrypted_string}")
    Call<BasicModel> getprofile2(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/ec/shopList/{encrypted_string}")
    Call<BasicModel> getShopList(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    /**
     * No Authorization header is declared for the okpayws app endpoints, so anything the server
     * needs must be inside the body the caller builds.
     */
    @POST("okpayws/app/GetCardList")
    Call<BasicModel> postGetCardList(@Body RequestBody jsonString);

    @POST("okpayws/app/GetCardPage")
    Call<BasicModel> postGetCardPage(@Body RequestBody jsonString);

    @POST("okpayws/app/GetBarcode")
    Call<BasicModel> postGetBarcode(@Body RequestBody jsonString);

    @POST("okpayws/app/GetPaymentList")
    Call<BasicModel> postGetPaymentList(@Body RequestBody jsonString);

    @POST("okpayws/app/GetPaymentDetail")
    Call<BasicModel> postGetPaymentDetail(@Body RequestBody jsonString);

    @POST("okpayws/app/GetBarcodeStatus")
    Call<BasicModel> postGetBarcodeStatus(@Body RequestBody jsonString);

    @POST("okpayws/app/DeleteCard")
    Call<BasicModel> postDeleteCard(@Body RequestBody jsonString);

    /**
     * Same body-only shape as the other okpayws endpoints, but under the test path.
     */
    @POST("okpayws/test/timeout")
    Call<BasicModel> posttimeout(@Body RequestBody jsonString);

    /**
     * From here, the GETs up to getOrderList share one signature: the auth header plus the path
     * string.
     */
    @GET("api/member/forget/{encrypted_string}")
    Call<BasicModel> getForget(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/member/verify/{encrypted_string}")
    Call<BasicModel> getVerify(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/member/resend/{encrypted_string}")
    Call<BasicModel> getResend(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/member/login_resend/{encrypted_string}")
    Call<BasicModel> getLoginResend(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/member/email_verify/{encrypted_string}")
    Call<BasicModel> getEmailVerify(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/member/app_version/{encrypted_string}")
    Call<BasicModel> getAppVersion(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/bonus/getBonus/{encrypted_string}")
    Call<BasicModel> getBonus(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/bonus/getBonusLog/{encrypted_string}")
    Call<BasicModel> getBonusLog(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/member/PromoMsgList/{encrypted_string}")
    Call<BasicModel> getMemberOfferList(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/member/PromoMsgOne/{encrypted_string}")
    Call<BasicModel> getMemberOfferOne(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/ec/favorite/{encrypted_string}")
    Call<BasicModel> getFavorite(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/ec/couponList/{encrypted_string}")
    Call<BasicModel> getCouponList(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/ec/sidebar/{encrypted_string}")
    Call<BasicModel> getSideBar(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/ec/orderDetail/{encrypted_string}")
    Call<BasicModel> getOrderDetail(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    @GET("api/ec/orderList/{encrypted_string}")
    Call<BasicModel> getOrderList(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    /**
     * Uses the same path as getFavorite; only the HTTP method differs, so the two calls must not
     * be swapped.
     */
    @DELETE("api/ec/favorite/{encrypted_string}")
    Call<BasicModel> deleteFavorite(@Header("Authorization") String authorization, @Path("encrypted_string") String encrypted_string);

    /**
     * The POST endpoints from here take the auth header and a caller-built RequestBody whose
     * content type is set by that body.
     */
    @POST("api/member/register")
    Call<BasicModel> postRegister(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/member/login")
    Call<BasicModel> postLogin(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/member/fb_register")
    Call<BasicModel> postFbRegister(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/member/fb_login")
    Call<BasicModel> postFbLogin(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/member/logout")
    Call<BasicModel> postLogout(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/member/check_password")
    Call<BasicModel> postCheckPassword(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    /**
     * Sent as PUT rather than POST, so the server has to route this path for PUT.
     */
    @PUT("api/member/set_password")
    Call<BasicModel> putSetPassword(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @PATCH("api/member/fcm_token")
    Call<BasicModel> patchFcmToken(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    /**
     * Called by SetAdditionApiTool with a JSON RequestBody and the basic auth header.
     */
    @PATCH("api/member/set_addition")
    Call<BasicModel> patchSetAddition(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/ec/cancelOrder")
    Call<BasicModel> postCancelOrder(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/ec/applyOrderReturn")
    Call<BasicModel> postApplyOrderReturn(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/ec/giftPoint")
    Call<BasicModel> postGiftPoint(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/bonus/addBonus")
    Call<BasicModel> postAddBonus(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/member/okpayauth")
    Call<BasicModel> postokpayauth(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/member/okpaypwd")
    Call<BasicModel> postokpaypwd(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    @POST("api/member/okpaycard")
    Call<BasicModel> postokpaycard(@Header("Authorization") String authorization, @Body RequestBody jsonString);

    /**
     * This overload names the part "image" itself, so the caller passes a bare RequestBody and no
     * filename is added.
     */
    @Multipart
    @POST("api/member/avatar")
    Call<BasicModel> postAvatar(
            @Header("Authorization") String authorization,
            @Part("code") RequestBody code,
            @Part("account") RequestBody account_key,
            @Part(value = "image") RequestBody image
    );

    @Multipart
    @POST("api/member/avatar")
    Call<BasicModel> postAvatar(
            @Header("Authorization") String authorization,
            @Part("code") RequestBody code,
            @Part("account") RequestBody account_key,
            @Part MultipartBody.Part image
    );

    /**
     * Sends only the Authorization header, so the POST goes out with no body.
     */
    @POST("api/auth")
    Call<BasicModel> getAuth(@Header("Authorization") String authorization);
}
