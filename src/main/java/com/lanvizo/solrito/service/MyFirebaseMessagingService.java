/*
 * Turns each incoming Firebase message into a system notification and keeps the device's push
 * token in sync with the backend. onMessageReceived reads the data and notification payloads,
 * picks a target activity from the click action, and wraps it in a PendingIntent. It then builds
 * the notification, creates the notification channels on Android 8 and later, and posts it under a
 * random id. onNewToken stores each new token in preferences and, when AppUtils holds a logged-in
 * account and user name, sends it through patchFcmToken.
 */
package com.lanvizo.solrito.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import callback.FcmTokenCallback;

import com.lanvizo.solrito.MainActivity;
import com.lanvizo.okpay.OfferNotificationActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
  
  private static final int DEFAULT_FLAG = PendingIntent.FLAG_UPDATE_CURRENT;
  
  @Override
  public final void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
    
    
    // Stays empty when the data map is empty; a non-empty map without this key yields null.
    String SolriToApp = "";
    int size = remoteMessage.getData().size();
    if (size > 0) {
      SolriToApp = remoteMessage.getData().get("SolriToApp");
    }
    
    String action = "";
    String title = "";
    String body = "";
    // Check if message contains a notification payload.
    if (remoteMessage.getNotification() != null) {
      // For data-only messages these three stay empty strings; the getters can also return null.
      action = remoteMessage.getNotification().getClickAction();
      title = remoteMessage.getNotification().getTitle();
      body = remoteMessage.getNotification().getBody();
    }
    
    // 创建PendingIntent对象
    Intent notificationintent;
    // "OKNotify_Action" opens OfferNotificationActivity with the SolriToApp value, "OKNotify_Gift"
    // opens MainActivity with the gift flag 0, and any other action, null or empty included, opens
    // plain MainActivity.
    if (!TextUtils.isEmpty(action) && action.equals("OKNotify_Action")) {
      // 参数值可以视情况而定 (例如 取不同 intent填入意图 (启动不同页)
      notificationintent = new Intent(this, OfferNotificationActivity.class);
      // 把参数传进去
      Bundle bundle = new Bundle();
      bundle.putString("SolriToApp", SolriToApp);
      notificationintent.putExtras(bundle);
    } else if (!TextUtils.isEmpty(action) && action.equals("OKNotify_Gift")) {
      notificationintent = new Intent(this, MainActivity.class);
      notificationintent.putExtra("Fcm_Post_Flag_To_ObtainActivity", 0);
    } else {
      // 參數值可以視情況而定 (例如 取不同 intent填入意圖 (啟動不同頁
      notificationintent = new Intent(this, MainActivity.class);  // MainActivity
    }
    
    // If the target activity is already in the task, the activities above it are closed.
    notificationintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  
    int flag;
    // Android 12 and later require every PendingIntent to state its mutability, so FLAG_IMMUTABLE
    // is added only there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      flag = DEFAULT_FLAG | PendingIntent.FLAG_IMMUTABLE;
    } else {
      flag = DEFAULT_FLAG;
    }
  
    // Request code 0 and FLAG_UPDATE_CURRENT mean notifications aimed at the same activity share
    // one PendingIntent, so the newest extras replace older ones, and tapping an earlier
    // notification delivers the latest SolriToApp value.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(
            this,
            0,
            notificationintent,
            flag
        );
  
    //建立Notification聲音
    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // 建立Notification對象
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "ok_mart_01");
    mBuilder.setSmallIcon(R.drawable.ic_launcher_foreground);
    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_foreground));
    mBuilder.setContentTitle(title);
    mBuilder.setContentText(body);
    mBuilder.setAutoCancel(true);
    mBuilder.setSound(soundUri);
    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
    mBuilder.setChannelId("ok_mart_01");
    mBuilder.setContentIntent(pendingIntent);
    // From Lollipop on the notification is tinted; older versions swap the small icon for the
    // launcher mipmap instead.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mBuilder.setColor(getResources().getColor(R.color.bg_light_pink));
    } else {
      mBuilder.setSmallIcon(R.mipmap.ic_launcher);
    }
  
    //Notification管理者
    NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    
    // Android 8 後需要加渠道
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence channelName = getString(R.string.channel_name);
      String description = getString(R.string.channel_description);
      NotificationChannel channel = new NotificationChannel(
          getString(R.string.CHANNEL_ID),
          channelName,
          NotificationManager.IMPORTANCE_DEFAULT
      );
      channel.setDescription(description);
      mNotificationManager.createNotificationChannel(channel);
      
      mBuilder.setChannelId(getString(R.string.CHANNEL_ID));
    }
  
    if (mNotificationManager != null) {
      // Android 8 後需要加渠道
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The id of the channel.
        String id = "ok_mart_01";
        CharSequence name = "Store";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
        mNotificationManager.createNotificationChannel(notificationChannel);
      }
      
      // 對當前通知的唯一標識
      int notificationId = new Random().nextInt(900000) + 100;
      
      Notification notification =
          mBuilder.build();
      mNotificationManager.notify(notificationId, notification);
      
    }
  }
  
  @Override
  public final void onNewToken(@NonNull String mToken) {
    super.onNewToken(mToken);
    // The token is saved on every refresh so a later login can send it; the upload happens now
    // only if token, account and user name are all non-empty.
    AppUtils.setPreference(this, "fcm_token", mToken);
    if (!TextUtils.isEmpty(mToken)
        && !TextUtils.isEmpty(AppUtils.account)
        && !TextUtils.isEmpty(AppUtils.userName)) {
      patchFcmToken(mToken);
    }
  }
  
  /**
   * Builds a JSON object with account, code (from AppUtils.userName) and fcm_token, then sends it
   * through UsersApi.patchFcmToken on a background call whose result FcmTokenCallback handles.
   */
  private void patchFcmToken(@NonNull String mToken) {
    JSONObject j = new JSONObject();
    try {
      j.put("account", AppUtils.account);
      j.put("code", AppUtils.userName);
      j.put("fcm_token", mToken);
    } catch (JSONException e) {
      e.printStackTrace();
      // If the JSON cannot be built, no request is sent.
      return;
    }
    
    String basicAuthHeader = AppUtils.getBasicAuthHeader();
    String encryptRequestBody = AppUtils.encrypt(j.toString());
    // The whole body is the string returned by AppUtils.encrypt, labelled with a JSON media type.
    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encryptRequestBody);
    
    APIClient.getInstance()
        .create(UsersApi.class)
        .patchFcmToken(basicAuthHeader, requestBody)
        .enqueue(new FcmTokenCallback());
  }
}
