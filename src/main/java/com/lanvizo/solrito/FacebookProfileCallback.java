package com.lanvizo.solrito;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import w3.c0_2;
import w3.z_2;

public final class FacebookProfileCallback implements z_2.c_2 {
  public final LoginRegisterActivity.FacebookLoginCallback owner;

  public FacebookProfileCallback(LoginRegisterActivity.FacebookLoginCallback o) {
    owner = o;
  }

  @Override
  public final void onCompleted(JSONObject object, c0_2 response) {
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
