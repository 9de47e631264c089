/*
 * Shows a registration banner and a start button that opens OKmallRegisterSecondActivity for a
 * result; when that screen returns RESULT_OK, this one finishes too, so the chain of screens
 * closes together. The banner bitmap is fetched on a separate thread and set on the UI thread.
 * Without a usable connection the banner and the start button are both hidden, leaving only the
 * exit path. Cancel and back both open an exit confirmation that returns to OkmallhubActivity with
 * exit=exit.
 */
package com.lanvizo.okpay.okmall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.lanvizo.okpay.OKpayMainActivity;
import com.lanvizo.okpay.OkmallhubActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.TitleBarActivity;

public class OKmallRegisterFirstActivity extends TitleBarActivity {

	/**
	 * Request code shared by startActivityForResult and the check in onActivityResult.
	 */
	private final int defaultCode = 0;
	private ImageButton cancelButton = null;
	private LinearLayout startLayout = null;
	private ImageView registerImage = null;
	private String bannerPicUrl = null;
	private String contentUrl = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_okmall_register_first);
		Bundle bundle = getIntent().getExtras();
		// Only the content URL is forwarded to the next screen; the banner URL is used here.
		contentUrl = bundle.getString("service_content_url");
		bannerPicUrl = bundle.getString("banner_binding_picurl");
		registerImage = (ImageView) findViewById(R.id.iv_register);
		startLayout = (LinearLayout) findViewById(R.id.ll_start);
		startLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OKmallRegisterFirstActivity.this,
						OKmallRegisterSecondActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("service_content_url", contentUrl);
				intent.putExtras(bundle);
				startActivityForResult(intent, defaultCode);
			}
		});

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.isAvailable()
				&& activeNetwork.isConnectedOrConnecting()
				&& !activeNetwork.isFailover()) {
			// The download runs on its own thread, and only setImageBitmap is posted back, because
			// views may only be touched on the UI thread.
			Thread th = new Thread(new Runnable(){

				@Override
				public void run() {

					final Bitmap bitmap = OKpayMainActivity.downloadBitmap(bannerPicUrl);
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							registerImage.setImageBitmap(bitmap);

						}
					});
				}});
			th.start();
		} else {
			registerImage.setVisibility(View.GONE);
			startLayout.setVisibility(View.GONE);
		}

		cancelButton = (ImageButton) findViewById(R.id.ibtn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialog();

			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back opens the same exit confirmation as the cancel button; returning false leaves the
		// event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		return false;
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		String exitString = getString(R.string.exitstring);
		builder.setMessage(exitString);
		builder.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 跳回Home頁
						Intent intent = new Intent(
								OKmallRegisterFirstActivity.this,
								OkmallhubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("exit", "exit");
						intent.putExtras(bundle);
						// 設定Intent旗標，關閉OkmallhubActivity之上的Activity
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The second screen sets RESULT_OK only after its own child returns OK, so this screen
		// finishes only when the whole registration chain has completed.
		if (requestCode == defaultCode && resultCode == RESULT_OK) {
			finish();
		}
	}
}
