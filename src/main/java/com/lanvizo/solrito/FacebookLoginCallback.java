package com.lanvizo.solrito;

import android.os.Bundle;

import fbcore.FbAccessToken;
import fbcore.FbCallback;
import fbcore.FbException;
import fbcore.FbGraphRequest;
import fbcore.GraphCallbackAdapter;

import fblogin.FbLoginManager;
import fblogin.FbLoginResult;

public class FacebookLoginCallback implements FbCallback {


    @Override
    public final void onCancel() {
        // Cancel and error both end with a logout, so no Facebook session stays open.
        FbLoginManager.getInstance().logOut();
    }

    @Override
    public final void onError(FbException facebookException) {
        facebookException.getMessage();
        FbLoginManager.getInstance().logOut();
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be an FbLoginResult; any other type throws ClassCastException.
        FbLoginResult loginResult = (FbLoginResult) result;
        FbAccessToken accessToken = loginResult.accessToken;
        FacebookProfileCallback profileCallback = new FacebookProfileCallback(this);
        GraphCallbackAdapter graphCallback = new GraphCallbackAdapter(profileCallback);
        // This queries the Graph "me" node for the logged-in user. The reply goes asynchronously
        // to FacebookProfileCallback.
        FbGraphRequest request = new FbGraphRequest(accessToken, "me", null, null, graphCallback);
        Bundle bundle = new Bundle();
        // The fields string is sent exactly as written, including the space before "birthday".
        bundle.putString("fields", "id,name,email,gender, birthday");
        request.parameters = bundle;
        request.executeAsync();
    }
}
