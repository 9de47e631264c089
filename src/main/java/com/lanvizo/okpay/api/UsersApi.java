package com.lanvizo.okpay.api;

import com.lanvizo.okpay.api.model.BasicModel;

import ga.d0_2;
import ga.w_2;

import za.a_2;
import za.b_2;
import za.f_2;
import za.i_2;
import za.l_2;
import za.n_2;
import za.o;
import za.p_2;
import za.q_2;
import za.s_2;

/**
 * Endpoint declarations. Callers pass OkpayUtils.getAuthHeader() as the "Authorization" argument.
 * They pass the output of OkpayUtils.encodeParameters either as the encrypted_string value or
 * wrapped into param.
 */
public interface UsersApi {

	@o("api/member/register")
	wa.b_2<BasicModel> postRegister(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

	@o("api/member/login")
	wa.b_2<BasicModel> postLogin(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param );

	/**
	 * Unlike every other api/ call, this one has neither an encrypted_string value nor param.
	 * OkPayAPITool uses it as a connection test.
	 */
	@o("api/auth")
	wa.b_2<BasicModel> getAuth(@i_2("Authorization") String	header);

/*  顧客付款設定資料   */
	@o("api/member/okpayauth")
	wa.b_2<BasicModel> postokpayauth(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param );

	@o("api/member/okpaycard")
	wa.b_2<BasicModel> postokpaycard(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

	@o("api/member/okpaypwd")
	wa.b_2<BasicModel> postokpaypwd(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param );

	@o("api/member/check_password")
	wa.b_2<BasicModel> postCheckPassword(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

/*  FCM token   */
	@n_2("api/member/fcm_token")
	wa.b_2<BasicModel> patchFcmToken(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

/*  set addition    */
	@n_2("api/member/set_addition")
	wa.b_2<BasicModel> patchSetAddition(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

//	avatar setting
	@l_2
	@o("api/member/avatar")
	wa.b_2<BasicModel> postAvatar(
            @i_2("Authorization") String header,
			@q_2("code") d0_2 code,
            @q_2("account") d0_2 account,
			@q_2 w_2.c_2 avatar);

	/**
	 * Overload of the avatar call with the same path. Its last part is named "image" and typed
	 * d0_2, where the other takes a w_2.c_2, so the argument type decides which one runs.
	 */
	@l_2
	@o("api/member/avatar")
	wa.b_2<BasicModel> postAvatar(
			@i_2("Authorization") String header,
			@q_2("code") d0_2 code,
			@q_2("account") d0_2 account,
			@q_2("image") d0_2 image);

/*  OTP fetch   */
	@f_2("api/member/forget/{encrypted_string}")
	wa.b_2<BasicModel> getForget(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*  OTP verify   */
	@f_2("api/member/verify/{encrypted_string}")
	wa.b_2<BasicModel> getVerify(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/* OTP resend   */
	@f_2("api/member/resend/{encrypted_string}")
	wa.b_2<BasicModel> getResend(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*  set password   */
	@p_2("api/member/set_password")
	wa.b_2<BasicModel> putSetPassword(
			@i_2("Authorization") String authorization,
			@a_2 d0_2 param);

/*	POST Get Payment List	*/
	@o("okpayws/app/GetPaymentList")
	wa.b_2<BasicModel> postGetPaymentList(
			@a_2 d0_2 param);

/*	POST Get Payment Detail	*/
	@o("okpayws/app/GetPaymentDetail")
	wa.b_2<BasicModel> postGetPaymentDetail(
			@a_2 d0_2 param);

/*	POST Get Barcode	*/
	@o("okpayws/app/GetBarcode")
	wa.b_2<BasicModel> postGetBarcode(
			@a_2 d0_2 param);

/*	POST Get Barcode Status	*/
	@o("okpayws/app/GetBarcodeStatus")
	wa.b_2<BasicModel> postGetBarcodeStatus(
			@a_2 d0_2 param);

/*	GET Sidebar	*/
	@f_2("api/ec/sidebar/{encrypted_string}")
	wa.b_2<BasicModel> getSideBar(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*		GET Profile 2 encrypted_string	*/
	@f_2("api/member/profile2/{encrypted_string}")
	wa.b_2<BasicModel> getprofile2(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*	GET Profile encrypted_string	*/
	@f_2("api/member/profile/{encrypted_string}")
	wa.b_2<BasicModel> getProfile(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*      ========= EC shop part ==============
*      GET shop item list      */
	@f_2("api/ec/shopList/{encrypted_string}")
	wa.b_2<BasicModel> getShopList(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*      GET order list      */
	@f_2("api/ec/orderList/{encrypted_string}")
	wa.b_2<BasicModel> getOrderList(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*      GET order detail      */
	@f_2("api/ec/orderDetail/{encrypted_string}")
	wa.b_2<BasicModel> getOrderDetail(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*      GET coupon list      */
	@f_2("api/ec/couponList/{encrypted_string}")
	wa.b_2<BasicModel> getCouponList(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*      POST cancel order      */
	@o("api/ec/cancelOrder")
	wa.b_2<BasicModel> postCancelOrder(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

/*      POST apply order return      */
	@o("api/ec/applyOrderReturn")
	wa.b_2<BasicModel> postApplyOrderReturn(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

/*      GET favorite      */
	@f_2("api/ec/favorite/{encrypted_string}")
	wa.b_2<BasicModel> getFavorite(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

	/*      DELETE favorite      */
	@b_2("api/ec/favorite/{encrypted_string}")
	wa.b_2<BasicModel> deleteFavorite(
			@i_2("Authorization") String	header,
			@s_2("encrypted_string") String encrypted_string);

/*      POST gift point      */
	@o("api/ec/giftPoint")
	wa.b_2<BasicModel> postGiftPoint(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

/*      POST add bonus      */
	@o("api/bonus/addBonus")
	wa.b_2<BasicModel> postAddBonus(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

/*      GET bonus log      */
	@f_2("api/bonus/getBonusLog/{encrypted_string}")
	wa.b_2<BasicModel> getBonusLog(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

/*      GET bonus      */
	@f_2("api/bonus/getBonus/{encrypted_string}")
	wa.b_2<BasicModel> getBonus(
			@i_2("Authorization") String authorization,
			@s_2("encrypted_string") String encrypted_string);

	@o("api/member/fb_login")
	wa.b_2<BasicModel> postFbLogin(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

	@o("api/member/fb_register")
	wa.b_2<BasicModel> postFbRegister(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

	@o("api/member/logout")
	wa.b_2<BasicModel> postLogout(
			@i_2("Authorization") String	header,
			@a_2 d0_2 param);

	/**
	 * The method name says member offer, but the path is PromoMsgList. MemberOfferApiTool fills it
	 * with code and account encoded together.
	 */
	@f_2("api/member/PromoMsgList/{encrypted_string}")
	wa.b_2<BasicModel> getMemberOfferList(
			@i_2("Authorization") String	header, @s_2("encrypted_string") String encryptedString);

	/**
	 * Path PromoMsgOne; its encoded value also carries "collectid".
	 */
	@f_2("api/member/PromoMsgOne/{encrypted_string}")
	wa.b_2<BasicModel> getMemberOfferOne(
			@i_2("Authorization") String	header,
			@s_2("encrypted_string") String encryptedString);

	/**
	 * Like GetPaymentList and the other okpayws calls, this takes no Authorization argument, so
	 * anything the server needs must travel in param.
	 */
	@o("okpayws/app/GetCardList")
	wa.b_2<BasicModel> postGetCardList(
			@a_2 d0_2 param);

	@o("okpayws/app/GetCardPage")
	wa.b_2<BasicModel> postGetCardPage(
			@a_2 d0_2 param);

	@o("okpayws/app/ECOrderInfo")
	wa.b_2<BasicModel> postECOrderInfo(
			@a_2 d0_2 param);

	@o("okpayws/app/DeleteCard")
	wa.b_2<BasicModel> postDeleteCard(
			@a_2 d0_2 param);

	@o("okpayws/app/ECAuth")
	wa.b_2<BasicModel> postECAuth(
			@a_2 d0_2 param);

//	POST okpay timeout test
	@o("okpayws/test/timeout")
	wa.b_2<BasicModel> posttimeout(
			@a_2 d0_2 param);

	/**
	 * Takes no arguments at all, so neither a header nor a body accompanies it.
	 */
	@o("okpayws/test/ws")
	wa.b_2<BasicModel> getPayAuth();
}
