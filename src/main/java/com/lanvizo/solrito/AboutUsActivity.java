/*
 * Screen of contact and info rows, each turned into an Intent when tapped. onCreate registers this
 * activity as the click listener for all six rows, and onClick builds an Intent based on the
 * tapped row's id. Phone, mail and the two web links go to external apps. Terms and shopping info
 * open WebViewActivity with a URL built from APIClient.WEBIVEW_DOMAIN and a page title.
 */
package com.lanvizo.solrito;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvizo.solrito.api.APIClient;

import app.callbacks.BaseToolbarActivity;

/**
 * 關於我們
 *
 */
public class AboutUsActivity extends BaseToolbarActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs with the layout already in place, and titleView is only touched
        // after it returns.
        setContentView(R.layout.activity_about_us);
        super.onCreate(savedInstanceState);
        titleView.setText("關於我們");

        LinearLayout layoutPhone =  findViewById(R.id.ll_aboutus_phone);
        LinearLayout layoutEmail = findViewById(R.id.ll_aboutus_email);
        LinearLayout layoutFB = findViewById(R.id.ll_aboutus_facebook);
        LinearLayout layoutOfficial = findViewById(R.id.ll_aboutus_official);
        LinearLayout layoutTerm = findViewById(R.id.ll_aboutus_terms);
        LinearLayout layoutShoppingInfo = findViewById(R.id.ll_aboutus_shopping_info);

        layoutPhone.setOnClickListener(this);
        layoutEmail.setOnClickListener(this);
        layoutFB.setOnClickListener(this);
        layoutOfficial.setOnClickListener(this);
        layoutTerm.setOnClickListener(this);
        layoutShoppingInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view){
        // The base class handles its own views first; the switch below only reacts to this
        // screen's row ids.
        super.onClick(view);
        Intent intent = null;
        switch (view.getId()){
            case R.id.ll_aboutus_phone:
                TextView tvPhone = findViewById(R.id.tv_aboutus_phone);
                // The number is read from the on-screen text at tap time, so the dialer gets
                // whatever the layout shows; ACTION_DIAL only fills in the dialer and does not
                // place the call.
                Uri phoneNumber = Uri.parse("tel:" + tvPhone.getText());
                intent = new Intent(Intent.ACTION_DIAL, phoneNumber);
                break;
            case R.id.ll_aboutus_email:
                Uri mail = Uri.parse("mailto:services@store.example");
                // SENDTO with a mailto: URI limits the choice to mail apps.
                intent = new Intent(Intent.ACTION_SENDTO, mail);
                break;
            case R.id.ll_aboutus_facebook:
                Uri fb = Uri.parse("https://zh-tw.facebook.com/store.example");
                intent = new Intent(Intent.ACTION_VIEW, fb);
                break;
            case R.id.ll_aboutus_official:
                Uri official = Uri.parse("http://www.store.example");
                intent = new Intent(Intent.ACTION_VIEW, official);
                break;
            case R.id.ll_aboutus_terms:
                // WebViewActivity gets the page URL under "data" and its title under "title"; the
                // shopping-info case below uses the same pair of keys.
                intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("data",APIClient.WEBIVEW_DOMAIN+"privacy");
                intent.putExtra("title","使用者條款及隱私權條款");
                break;
            case R.id.ll_aboutus_shopping_info:
                intent = new Intent();
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("data",APIClient.WEBIVEW_DOMAIN+"shopTerms");
                intent.putExtra("title","購物須知");
                break;
        }
        // Any other id, such as a toolbar view the base class handled, leaves intent null, so
        // nothing is started.
        if(intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this intent, so the tap does nothing.
            }
        }
    }
}
