/*
 * Shows the registration terms from the "service_content_url" extra in a JavaScript-enabled
 * WebView when the active network passes every check. Tapping the agree text opens
 * SetPasswordActivity and finishes this screen. Offline, both the page and the agree text are
 * hidden, so the flow cannot go on.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class RegisterSecondActivity extends TitleBarActivity {

    private WebView webView;
    private TextView agreeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_second);
        super.onCreate(savedInstanceState);
        titleText.setText("註冊OKpay");
        Bundle bundle = getIntent().getExtras();

        webView=(WebView) findViewById(R.id.wv_register);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        agreeText=(TextView) findViewById(R.id.tv_agree);
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed on; SetPasswordActivity starts with an empty intent.
                Intent intent=new Intent(RegisterSecondActivity.this, SetPasswordActivity.class);
                RegisterSecondActivity.this.startActivity(intent);
                // Finishing keeps Back from SetPasswordActivity from returning to the terms page.
                RegisterSecondActivity.this.finish();
            }
        });
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        boolean isConnected = false;
        //检查是否连接有效网络
        if(info != null && info.isConnected() && info.isAvailable() && info.isConnectedOrConnecting() && !info.isFailover()) {
            isConnected = true;
        }

        if(isConnected)
            webView.loadUrl(bundle.getString("service_content_url"));
        else{
            // The agree text is hidden along with the page, so the terms cannot be accepted
            // unseen.
            webView.setVisibility(View.GONE);
            agreeText.setVisibility(View.GONE);
        }
    }

}
