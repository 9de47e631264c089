package com.lanvizo.solrito;

import java.net.MalformedURLException;
import java.net.URL;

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

      try {
        URL profile_pic = new URL("http://graph.facebook.com/" + id + "/picture?type=large");
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
      String name = object.optString("name");
      String email = object.optString("email");
      String gender = object.optString("gender");
      String birthday = object.optString("birthday");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
