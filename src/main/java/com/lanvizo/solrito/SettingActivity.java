/*
 * Shows the notification subscription in a switch and patches the server whenever the user flips
 * it, with the result handled by SubscribeNotificationCallback, which receives the activity
 * itself. The profile row opens a password check dialog and the about row opens AboutUsActivity.
 * On Android 13 and later it also registers a permission launcher, asks for notification posting
 * if it is not yet granted, and saves an init_app preference.
 */
package com.lanvizo.solrito;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.DismissClickListener;
import app.callbacks.PasswordConfirmListener;
import app.callbacks.SubscribeNotificationCallback;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.SetAdditionApiTool;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseToolbarActivity {
   public Switch notificationSwitch;
   public boolean revertingSwitch;
   public ActivityResultLauncher<String[]> permissionLauncher;
   public String[] permissions;
   public static final int DEFAULT_CODE = 0;
   @Override
   public final void onCreate(Bundle savedInstanceState) {
      setContentView(R.layout.activity_setting);
      super.onCreate(savedInstanceState);
      titleView.setText("基本設定");
      notificationSwitch = (Switch) findViewById(R.id.sw_notofication);
      // The switch is off only when the stored value exists and contains no y; n gives off, while
      // null and yes both give on.
      String subscribe = AppUtils.profile.subscribe_notification;
      if (subscribe != null && (subscribe.contains("y") == false)) {
         notificationSwitch.setChecked(false);
      } else {
         notificationSwitch.setChecked(true);
      }

      notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            // While revertingSwitch is true, a checked change sends nothing, so setting the switch
            // from code cannot start another request.
            if (revertingSwitch) {
               return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
               jsonObject.put("account", AppUtils.account);
               jsonObject.put("code", AppUtils.userName);
               jsonObject.put("subscribe_notification", (isChecked ? "y":"n"));
            } catch (JSONException JE) {
               JE.printStackTrace();
            }
            showProgress();
            // Disabled while the request runs, so the user cannot toggle it again before the
            // result arrives.
            notificationSwitch.setEnabled(false);

            SetAdditionApiTool.patchSetAddition(SettingActivity.this, jsonObject.toString(), new SubscribeNotificationCallback(SettingActivity.this));
         }
      });
      findViewById(R.id.rl_profile).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
            // Inflated with a null parent because the dialog supplies its own container.
            View inputView = inflater.inflate(R.layout.dialog_check_password, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
            builder.setView(inputView);
            EditText passwordEditText = (EditText) inputView.findViewById(R.id.et_password);
            // Back and outside taps cannot close it; only cancel, through DismissClickListener, or
            // confirm, through PasswordConfirmListener with the password field, ends it.
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new DismissClickListener());
            builder.setPositiveButton(R.string.confirm, new PasswordConfirmListener(SettingActivity.this, passwordEditText));
            AlertDialog dialog = builder.create();
            dialog.show();
         }
      });

      findViewById(R.id.rl_about_us).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
            startActivity(intent);
         }
      });

      // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices skip both
      // the request and the preference write.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         permissions = new String[1];
         permissions[0] = Manifest.permission.POST_NOTIFICATIONS;
         // The launcher is registered in onCreate, before the activity starts, as the activity
         // result API requires; its result is ignored.
         permissionLauncher = registerForActivityResult(
                 new ActivityResultContracts.RequestMultiplePermissions(),
                 result -> {
                 });

         // Request the notification permission only while it is not granted yet
         if (permissions.length == 1 && permissions[0].equals(Manifest.permission.POST_NOTIFICATIONS)) {
            boolean granted = false;
            if (permissions != null) {
               granted = true;
               // granted stays true only if every listed permission is already granted; the first
               // missing one stops the loop.
               for (String permission : permissions) {
                  if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                     granted = false;
                     break;
                  }
               }
            }
            if (!granted) {
               permissionLauncher.launch(permissions);
            }
         }
         // Written on API 33 and later after the permission step, whether or not the request was
         // launched.
         AppUtils.setPreference(this, "init_app", "init");
      }
   }
}
