package com.lanvizo.solrito.model;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.LoginRegisterActivity;
import com.lanvizo.solrito.SolritoMemberCenterActivity;

/**
 * The web pages' "Android" bridge: the page's personal-area link opens the member center, or the
 * login screen when no member is stored.
 */
public class WebAppInterface {
    public Context mContext;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context context) {
        mContext = context;
    }

    @JavascriptInterface
    public void startPersonalArea(String showContent) {
        Intent intent = new Intent(mContext, AppUtils.loadAccount(mContext)
                ? SolritoMemberCenterActivity.class : LoginRegisterActivity.class);
        mContext.startActivity(intent);
    }
}
