/*
 * Handles the result of a Facebook login. On cancel or error it logs the Facebook session out. On
 * success it asks the Graph API, asynchronously, for the signed-in user's profile and passes the
 * reply to a FacebookProfileCallback that holds this object, and through it the activity.
 */
package com.lanvizo.solrito;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    /** The login screen the Graph reply logs in on. */
    public final LoginRegisterActivity activity;

    public FacebookLoginCallback(LoginRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel() {
        // Logging out drops any partial session, so the next login attempt starts without one.
        LoginManager.getInstance().logOut();
    }

    @Override
    public final void onError(FacebookException facebookException) {
        LoginManager.getInstance().logOut();
    }

    @Override
    public final void onSuccess(LoginResult loginResult) {
        AccessToken accessToken = loginResult.getAccessToken();
        FacebookProfileCallback profileCallback = new FacebookProfileCallback(this);
        GraphRequest request = GraphRequest.newMeRequest(accessToken, profileCallback);
        Bundle bundle = new Bundle();
        // The requested profile fields are id, name, email, gender and birthday. The space before
        // birthday is sent as part of the string.
        bundle.putString("fields", "id,name,email,gender, birthday");
        request.setParameters(bundle);
        request.executeAsync();
    }
}
