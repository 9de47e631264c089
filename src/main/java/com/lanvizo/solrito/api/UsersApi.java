package com.lanvizo.solrito.api;

import com.lanvizo.solrito.api.model.BasicModel;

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
 * Every "api/" path takes an "Authorization" string as its first argument. "okpayws/" paths take
 * none, only a single argument where they take one. Keep this split when adding endpoints.
 */
public interface UsersApi {

    /**
     * getPayAuth and posttimeout use "okpayws/test/" paths. getPayAuth takes no argument at all.
     */
    @o("okpayws/test/ws")
    wa.b_2<BasicModel> getPayAuth();

    /**
     * Calls of this kind take the Authorization value and one string whose annotation names the
     * "{encrypted_string}" placeholder in the path. They take no other argument.
     */
    @f_2("api/member/profile/{encrypted_string}")
    wa.b_2<BasicModel> getProfile(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    /**
     * Differs from getProfile only in the path ("profile2" vs "profile") and in the case of its
     * name.
     */
    @f_2("api/member/profile2/{encrypted_string}")
    wa.b_2<BasicModel> getprofile2(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/ec/shopList/{encrypted_string}")
    wa.b_2<BasicModel> getShopList(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @o("okpayws/app/GetCardList")
    wa.b_2<BasicModel> postGetCardList(@a_2 d0_2 jsonString);

    @o("okpayws/app/GetCardPage")
    wa.b_2<BasicModel> postGetCardPage(@a_2 d0_2 jsonString);

    @o("okpayws/app/GetBarcode")
    wa.b_2<BasicModel> postGetBarcode(@a_2 d0_2 jsonString);

    @o("okpayws/app/GetPaymentList")
    wa.b_2<BasicModel> postGetPaymentList(@a_2 d0_2 jsonString);

    @o("okpayws/app/GetPaymentDetail")
    wa.b_2<BasicModel> postGetPaymentDetail(@a_2 d0_2 jsonString);

    @o("okpayws/app/GetBarcodeStatus")
    wa.b_2<BasicModel> postGetBarcodeStatus(@a_2 d0_2 jsonString);

    @o("okpayws/app/DeleteCard")
    wa.b_2<BasicModel> postDeleteCard(@a_2 d0_2 jsonString);

    @o("okpayws/test/timeout")
    wa.b_2<BasicModel> posttimeout(@a_2 d0_2 jsonString);

    @f_2("api/member/forget/{encrypted_string}")
    wa.b_2<BasicModel> getForget(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/member/verify/{encrypted_string}")
    wa.b_2<BasicModel> getVerify(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/member/resend/{encrypted_string}")
    wa.b_2<BasicModel> getResend(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/member/login_resend/{encrypted_string}")
    wa.b_2<BasicModel> getLoginResend(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/member/email_verify/{encrypted_string}")
    wa.b_2<BasicModel> getEmailVerify(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/member/app_version/{encrypted_string}")
    wa.b_2<BasicModel> getAppVersion(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/bonus/getBonus/{encrypted_string}")
    wa.b_2<BasicModel> getBonus(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/bonus/getBonusLog/{encrypted_string}")
    wa.b_2<BasicModel> getBonusLog(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    /**
     * The offer methods map to the "PromoMsgList" and "PromoMsgOne" paths, so search by path, not
     * by method name.
     */
    @f_2("api/member/PromoMsgList/{encrypted_string}")
    wa.b_2<BasicModel> getMemberOfferList(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/member/PromoMsgOne/{encrypted_string}")
    wa.b_2<BasicModel> getMemberOfferOne(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/ec/favorite/{encrypted_string}")
    wa.b_2<BasicModel> getFavorite(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/ec/couponList/{encrypted_string}")
    wa.b_2<BasicModel> getCouponList(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/ec/sidebar/{encrypted_string}")
    wa.b_2<BasicModel> getSideBar(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/ec/orderDetail/{encrypted_string}")
    wa.b_2<BasicModel> getOrderDetail(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @f_2("api/ec/orderList/{encrypted_string}")
    wa.b_2<BasicModel> getOrderList(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    /**
     * Same path as getFavorite; only the annotation on the method separates the two calls.
     */
    @b_2("api/ec/favorite/{encrypted_string}")
    wa.b_2<BasicModel> deleteFavorite(@i_2("Authorization") String authorization, @s_2("encrypted_string") String encrypted_string);

    @o("api/member/register")
    wa.b_2<BasicModel> postRegister(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/member/login")
    wa.b_2<BasicModel> postLogin(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/member/fb_register")
    wa.b_2<BasicModel> postFbRegister(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/member/fb_login")
    wa.b_2<BasicModel> postFbLogin(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/member/logout")
    wa.b_2<BasicModel> postLogout(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/member/check_password")
    wa.b_2<BasicModel> postCheckPassword(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @p_2("api/member/set_password")
    wa.b_2<BasicModel> putSetPassword(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @n_2("api/member/fcm_token")
    wa.b_2<BasicModel> patchFcmToken(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    /**
     * SetAdditionApiTool calls this with AppUtils.getBasicAuthHeader() as the authorization
     * argument.
     */
    @n_2("api/member/set_addition")
    wa.b_2<BasicModel> patchSetAddition(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/ec/cancelOrder")
    wa.b_2<BasicModel> postCancelOrder(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/ec/applyOrderReturn")
    wa.b_2<BasicModel> postApplyOrderReturn(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/ec/giftPoint")
    wa.b_2<BasicModel> postGiftPoint(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/bonus/addBonus")
    wa.b_2<BasicModel> postAddBonus(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/member/okpayauth")
    wa.b_2<BasicModel> postokpayauth(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/member/okpaypwd")
    wa.b_2<BasicModel> postokpaypwd(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    @o("api/member/okpaycard")
    wa.b_2<BasicModel> postokpaycard(@i_2("Authorization") String authorization, @a_2 d0_2 jsonString);

    /**
     * Two overloads share "api/member/avatar". Both send "code" and "account", the latter taken
     * from the account_key argument. This one names the image part "image".
     */
    @l_2
    @o("api/member/avatar")
    wa.b_2<BasicModel> postAvatar(
            @i_2("Authorization") String authorization,
            @q_2("code") d0_2 code,
            @q_2("account") d0_2 account_key,
            @q_2(value = "image") d0_2 image
    );

    /**
     * This overload differs only in the image argument's type and in giving its annotation no
     * name. Java picks between the two by that type.
     */
    @l_2
    @o("api/member/avatar")
    wa.b_2<BasicModel> postAvatar(
            @i_2("Authorization") String authorization,
            @q_2("code") d0_2 code,
            @q_2("account") d0_2 account_key,
            @q_2 w_2.c_2 image
    );

    @o("api/auth")
    wa.b_2<BasicModel> getAuth(@i_2("Authorization") String authorization);
}
