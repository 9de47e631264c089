/*
 * Shows the About Us screen and turns taps on its seven contact and information rows into intents.
 * The activity registers itself as the click listener for each row, so every tap goes through
 * onClick. Phone, email and web rows hand off to other installed apps. The terms and shopping-info
 * rows open pages inside the app's WebViewActivity.
 */
package com.lanvizo.okpay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvizo.okpay.api.APIClient;

public class AboutUsActivity extends TitleBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and titleText, inherited from TitleBarActivity,
        // is used only after that call returns; keep this order unless the parent's setup is
        // checked.
        setContentView(R.layout.activity_about_us);
        super.onCreate(savedInstanceState);
        titleText.setText("關於我們");
        LinearLayout ll_phone = findViewById(R.id.ll_aboutus_phone);
        LinearLayout ll_email = findViewById(R.id.ll_aboutus_email);
        LinearLayout ll_facebook = findViewById(R.id.ll_aboutus_facebook);
        LinearLayout ll_official = findViewById(R.id.ll_aboutus_official);
        LinearLayout ll_net = findViewById(R.id.ll_aboutus_net);
        LinearLayout ll_terms = findViewById(R.id.ll_aboutus_terms);
        LinearLayout ll_shopping_info = findViewById(R.id.ll_aboutus_shopping_info);
        ll_phone.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        ll_facebook.setOnClickListener(this);
        ll_official.setOnClickListener(this);
        ll_net.setOnClickListener(this);
        ll_terms.setOnClickListener(this);
        ll_shopping_info.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the parent first; the id chain below then reacts only to the seven
        // row ids.
        super.onClick(v);
        Intent intent = null;
        if (v.getId() == R.id.ll_aboutus_phone) {
            // The number is read from the on-screen TextView at tap time, so changing that text
            // changes what is dialed; ACTION_DIAL only fills in the dialer and places no call.
            Uri uri = Uri.parse("tel:" + ((TextView) findViewById(R.id.tv_aboutus_phone)).getText());
            intent = new Intent(Intent.ACTION_DIAL, uri);
        } else if (v.getId() == R.id.ll_aboutus_email) {
            Uri uri = Uri.parse("mailto:services@store.example");
            intent = new Intent(Intent.ACTION_SENDTO, uri);
        } else if (v.getId() == R.id.ll_aboutus_facebook) {
            Uri uri = Uri.parse("https://zh-tw.facebook.com/store.example");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (v.getId() == R.id.ll_aboutus_official) {
            Uri uri = Uri.parse("http://www.store.example");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (v.getId() == R.id.ll_aboutus_net) {
            Uri uri = Uri.parse("https://www.onlinestore.example");
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else if (v.getId() == R.id.ll_aboutus_terms) {
            // Both in-app pages pass the page address as "data", built by appending a path to
            // APIClient.WEBIVEW_DOMAIN, plus a "title" extra for the WebView screen.
            intent = new Intent();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("data", APIClient.WEBIVEW_DOMAIN + "privacy");
            intent.putExtra("title", "使用者條款及隱私權條款");
        } else if (v.getId() == R.id.ll_aboutus_shopping_info) {
            intent = new Intent();
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("data", APIClient.WEBIVEW_DOMAIN + "shopTerms");
            intent.putExtra("title", "購物須知");
        }
        // For any other view id the intent stays null and nothing is started.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this intent, so the tap does nothing.
            }
        }
    }
}
