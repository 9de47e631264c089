/*
 * Receives the Graph API reply for the user and reads its id field. It passes the id with the
 * owning activity to LoginRegisterActivity.loginWithAccount. A reply without id only logs the
 * JSONException.
 */
package com.lanvizo.solrito;


import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

public final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
  public final FacebookLoginCallback owner;

  public FacebookProfileCallback(FacebookLoginCallback o) {
    owner = o;
  }

  @Override
  public final void onCompleted(JSONObject object, GraphResponse response) {
    try {
      String id = object.getString("id");

      LoginRegisterActivity.loginWithAccount(owner.activity, id);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
