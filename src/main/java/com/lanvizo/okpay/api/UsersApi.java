/*
 * Declares the HTTP endpoints as a Retrofit interface.
 * APIClient.getInstance().create(UsersApi.class) turns it into an implementation whose methods
 * return unstarted Call<BasicModel> objects, which the tool classes enqueue. Paths are relative
 * and are resolved against the base URL of that Retrofit instance. Most "api/" calls carry an
 * Authorization header and pass their encoded parameters either as a RequestBody or as the
 * {encrypted_string} path segment, while the "okpayws/" calls take no header. Every reply is
 * converted into the same BasicModel type, so callers read its items field and decode it
 * themselves.
 */
package com.lanvizo.okpay.api;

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

/**
 * Each returned Call can be executed or enqueued only once; a retry needs a new call from the same
 * method or call.clone().
 */
public interface UsersApi {

	/**
	 * Register and login send their parameters only in the body, and its format comes from the
	 * RequestBody the caller builds.
	 */
	@POST("api/member/register")
	Call<BasicModel> postRegister(
			@Header("Authorization") String	header,
			@Body RequestBody param);

	@POST("api/member/login")
	Call<BasicModel> postLogin(
			@Header("Authorization") String	header,
			@Body RequestBody param );

	/**
	 * getAuth is a POST with just the header and no body; OkPayAPITool uses it as a connection
	 * check.
	 */
	@POST("api/auth")
	Call<BasicModel> getAuth(@Header("Authorization") String	header);

/*  顧客付款設定資料   */
	@POST("api/member/okpayauth")
	Call<BasicModel> postokpayauth(
			@Header("Authorization") String	header,
			@Body RequestBody param );

	/**
	 * Like okpayauth above, these payment settings calls send the Authorization header plus a
	 * caller-built body.
	 */
	@POST("api/member/okpaycard")
	Call<BasicModel> postokpaycard(
			@Header("Authorization") String	header,
			@Body RequestBody param);

	@POST("api/member/okpaypwd")
	Call<BasicModel> postokpaypwd(
			@Header("Authorization") String	header,
			@Body RequestBody param );

	/**
	 * check_password uses the same header-plus-body shape as the payment settings calls above.
	 */
	@POST("api/member/check_password")
	Call<BasicModel> postCheckPassword(
			@Header("Authorization") String	header,
			@Body RequestBody param);

/*  FCM token   */
	@PATCH("api/member/fcm_token")
	Call<BasicModel> patchFcmToken(
			@Header("Authorization") String	header,
			@Body RequestBody param);

/*  set addition    */
	@PATCH("api/member/set_addition")
	Call<BasicModel> patchSetAddition(
			@Header("Authorization") String	header,
			@Body RequestBody param);

//	avatar setting
	@Multipart
	@POST("api/member/avatar")
	Call<BasicModel> postAvatar(
            @Header("Authorization") String header,
			@Part("code") RequestBody code,
            @Part("account") RequestBody account,
			@Part MultipartBody.Part avatar);

	/**
	 * Overload of the avatar call with the same path. Its last part is named "image" and typed
	 * RequestBody, where the other takes a MultipartBody.Part, so the argument type decides which one runs.
	 */
	@Multipart
	@POST("api/member/avatar")
	Call<BasicModel> postAvatar(
			@Header("Authorization") String header,
			@Part("code") RequestBody code,
			@Part("account") RequestBody account,
			@Part("image") RequestBody image);

/*  OTP fetch   */
	@GET("api/member/forget/{encrypted_string}")
	Call<BasicModel> getForget(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*  OTP verify   */
	@GET("api/member/verify/{encrypted_string}")
	Call<BasicModel> getVerify(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/* OTP resend   */
	@GET("api/member/resend/{encrypted_string}")
	Call<BasicModel> getResend(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*  set password   */
	@PUT("api/member/set_password")
	Call<BasicModel> putSetPassword(
			@Header("Authorization") String authorization,
			@Body RequestBody param);

/*	POST Get Payment List	*/
	@POST("okpayws/app/GetPaymentList")
	Call<BasicModel> postGetPaymentList(
			@Body RequestBody param);

/*	POST Get Payment Detail	*/
	@POST("okpayws/app/GetPaymentDetail")
	Call<BasicModel> postGetPaymentDetail(
			@Body RequestBody param);

/*	POST Get Barcode	*/
	@POST("okpayws/app/GetBarcode")
	Call<BasicModel> postGetBarcode(
			@Body RequestBody param);

/*	POST Get Barcode Status	*/
	@POST("okpayws/app/GetBarcodeStatus")
	Call<BasicModel> postGetBarcodeStatus(
			@Body RequestBody param);

/*	GET Sidebar	*/
	@GET("api/ec/sidebar/{encrypted_string}")
	Call<BasicModel> getSideBar(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*		GET Profile 2 encrypted_string	*/
	@GET("api/member/profile2/{encrypted_string}")
	Call<BasicModel> getprofile2(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*	GET Profile encrypted_string	*/
	@GET("api/member/profile/{encrypted_string}")
	Call<BasicModel> getProfile(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*      ========= EC shop part ==============
*      GET shop item list      */
	@GET("api/ec/shopList/{encrypted_string}")
	Call<BasicModel> getShopList(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*      GET order list      */
	@GET("api/ec/orderList/{encrypted_string}")
	Call<BasicModel> getOrderList(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*      GET order detail      */
	@GET("api/ec/orderDetail/{encrypted_string}")
	Call<BasicModel> getOrderDetail(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*      GET coupon list      */
	@GET("api/ec/couponList/{encrypted_string}")
	Call<BasicModel> getCouponList(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*      POST cancel order      */
	@POST("api/ec/cancelOrder")
	Call<BasicModel> postCancelOrder(
			@Header("Authorization") String	header,
			@Body RequestBody param);

/*      POST apply order return      */
	@POST("api/ec/applyOrderReturn")
	Call<BasicModel> postApplyOrderReturn(
			@Header("Authorization") String	header,
			@Body RequestBody param);

/*      GET favorite      */
	@GET("api/ec/favorite/{encrypted_string}")
	Call<BasicModel> getFavorite(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

	/*      DELETE favorite      */
	@DELETE("api/ec/favorite/{encrypted_string}")
	Call<BasicModel> deleteFavorite(
			@Header("Authorization") String	header,
			@Path("encrypted_string") String encrypted_string);

/*      POST gift point      */
	@POST("api/ec/giftPoint")
	Call<BasicModel> postGiftPoint(
			@Header("Authorization") String	header,
			@Body RequestBody param);

/*      POST add bonus      */
	@POST("api/bonus/addBonus")
	Call<BasicModel> postAddBonus(
			@Header("Authorization") String	header,
			@Body RequestBody param);

/*      GET bonus log      */
	@GET("api/bonus/getBonusLog/{encrypted_string}")
	Call<BasicModel> getBonusLog(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

/*      GET bonus      */
	@GET("api/bonus/getBonus/{encrypted_string}")
	Call<BasicModel> getBonus(
			@Header("Authorization") String authorization,
			@Path("encrypted_string") String encrypted_string);

	/**
	 * fb_login and fb_register mirror postLogin and postRegister in shape, differing only in path.
	 */
	@POST("api/member/fb_login")
	Call<BasicModel> postFbLogin(
			@Header("Authorization") String	header,
			@Body RequestBody param);

	@POST("api/member/fb_register")
	Call<BasicModel> postFbRegister(
			@Header("Authorization") String	header,
			@Body RequestBody param);

	/**
	 * Logout is a POST with a body parameter, so callers have to build a RequestBody even for this
	 * call.
	 */
	@POST("api/member/logout")
	Call<BasicModel> postLogout(
			@Header("Authorization") String	header,
			@Body RequestBody param);

	/**
	 * The promo message list is fetched with GET, so its encoded parameters go into the path
	 * value, which Retrofit URL-encodes because encoded is left false. MemberOfferApiTool builds
	 * this value from code and account.
	 */
	@GET("api/member/PromoMsgList/{encrypted_string}")
	Call<BasicModel> getMemberOfferList(
			@Header("Authorization") String	header, @Path("encrypted_string") String encryptedString);

	/**
	 * PromoMsgOne takes the same single path value; MemberOfferApiTool adds collectid to the JSON
	 * before encoding it.
	 */
	@GET("api/member/PromoMsgOne/{encrypted_string}")
	Call<BasicModel> getMemberOfferOne(
			@Header("Authorization") String	header,
			@Path("encrypted_string") String encryptedString);

	/**
	 * The okpayws calls from here on have no Authorization header parameter, so anything they need
	 * has to travel inside the RequestBody.
	 */
	@POST("okpayws/app/GetCardList")
	Call<BasicModel> postGetCardList(
			@Body RequestBody param);

	@POST("okpayws/app/GetCardPage")
	Call<BasicModel> postGetCardPage(
			@Body RequestBody param);

	/**
	 * ECOrderInfo, like GetCardList and GetCardPage, posts only a body to okpayws/app.
	 */
	@POST("okpayws/app/ECOrderInfo")
	Call<BasicModel> postECOrderInfo(
			@Body RequestBody param);

	/**
	 * DeleteCard is a POST rather than a DELETE and, like its neighbours, can identify its target
	 * only through the body.
	 */
	@POST("okpayws/app/DeleteCard")
	Call<BasicModel> postDeleteCard(
			@Body RequestBody param);

	@POST("okpayws/app/ECAuth")
	Call<BasicModel> postECAuth(
			@Body RequestBody param);

//	POST okpay timeout test
	@POST("okpayws/test/timeout")
	Call<BasicModel> posttimeout(
			@Body RequestBody param);

	/**
	 * getPayAuth takes no arguments at all, so the POST it sends has no header and no
	 * caller-supplied body.
	 */
	@POST("okpayws/test/ws")
	Call<BasicModel> getPayAuth();
}
