/*
 * Shows the service terms page in a WebView, with an agree link that opens OKmallPasswordActivity
 * for a result. When that returns RESULT_OK, this screen sets RESULT_OK and finishes, so
 * OKmallRegisterFirstActivity closes as well. The cancel button only finishes, giving the caller
 * no OK result.
 */
package com.lanvizo.okpay.okmall;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvizo.okpay.OKmallPasswordActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.TitleBarActivity;

public class OKmallRegisterSecondActivity extends TitleBarActivity {

	private final int defaultCode = 0;
	private ImageButton cancelButton = null;
	private WebView webView = null;
	private TextView agreeText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_okmall_register_second);
		final Bundle bundle = this.getIntent().getExtras();
		webView = (WebView) findViewById(R.id.wv_register);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		agreeText = (TextView) findViewById(R.id.tv_agree);
		agreeText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OKmallRegisterSecondActivity.this,
						OKmallPasswordActivity.class);
				startActivityForResult(intent, defaultCode);

			}
		});

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Offline, the terms page and the agree link are both hidden, so the user can only cancel.
		if (activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.isAvailable()
				&& activeNetwork.isConnectedOrConnecting()
				&& !activeNetwork.isFailover()) {
			webView.loadUrl(bundle.getString("service_content_url"));
		} else {
			webView.setVisibility(View.GONE);
			agreeText.setVisibility(View.GONE);
		}
		cancelButton = (ImageButton) findViewById(R.id.ibtn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == defaultCode && resultCode == RESULT_OK) {

			// Passes the OK result up to OKmallRegisterFirstActivity.
			setResult(RESULT_OK);
			finish();

		}
	}

}
