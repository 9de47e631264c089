/*
 * Shows a screen whose send button hands a fixed web address to whatever app handles ACTION_VIEW,
 * usually a browser.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.callbacks.BaseToolbarActivity;

public class CollectMobileCodeActivity extends BaseToolbarActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_collect_mobile_code);

        super.onCreate(savedInstanceState);
        titleView.setText("會員歸戶手機條碼");

        final TextView sendButton = findViewById(R.id.tv_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // The page opens outside this app, and this activity stays on the back stack
               // beneath it.
               Intent intent = new Intent(Intent.ACTION_VIEW);
               intent.setData(Uri.parse("https://apt.store.example/einvoice"));
               startActivity(intent);
           }
        });
    }
}
