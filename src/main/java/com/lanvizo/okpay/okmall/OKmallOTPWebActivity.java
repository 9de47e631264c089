/*
 * Runs a one-time-password page in a WebView, then asks the server for the order's outcome and
 * hands it back to OkmallhubActivity. The order query starts in one of two ways: the loaded URL
 * contains the success or failure marker, or a repeating one-second timer finds that the stored
 * payment deadline has passed. queryOrderInfo stores the decoded reply in apiResult, and
 * handleOrderResult reads it to choose the success or error route; both routes finish this screen.
 * The back key and the cancel button pause the timer and ask for confirmation, and the timer
 * restarts if the user declines.
 */
package com.lanvizo.okpay.okmall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvizo.solrito.InputPasswordWarnActivity;
import com.lanvizo.okpay.OkmallhubActivity;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.ProgressDialogFragment;
import com.lanvizo.okpay.utils.OkpayUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OKmallOTPWebActivity extends AppCompatActivity {

	private WebView webView = null;
	private CountDownTimer countDownTimer = null;
	private ImageButton cancelButton = null;
	private TextView titleText = null;
	/**
	 * Decoded reply of the last order query, set to null at the start of each query, so
	 * handleOrderResult takes the error route when no reply has been stored.
	 */
	private JSONObject apiResult = null;
	/**
	 * The stored deadline string must match this pattern; kk is the 1–24 hour field.
	 */
	public String dateFormatPattern = "yyyy/MM/dd kk:mm:ss";
	@SuppressLint("SimpleDateFormat")
	public SimpleDateFormat dateFormat = new SimpleDateFormat(
			dateFormatPattern);
	private ProgressDialogFragment progressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_okmall_otpweb);
		final Bundle bundle = getIntent().getExtras();
		titleText = (TextView) findViewById(R.id.otp_title);
		webView = (WebView) findViewById(R.id.wv_register);
		cancelButton = (ImageButton) findViewById(R.id.ibtn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer is paused while the confirmation dialog is open; the dialog's cancel
				// button restarts it.
				countDownTimer.cancel();
				showCancelConfirmDialog();
			}
		});
		// 每秒檢查一次，付款截止時間過後才查詢訂單
		countDownTimer = new CountDownTimer(1000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			// Restarting from onFinish turns the one-shot one-second timer into a poll that runs
			// until cancel is called here, in queryOrderInfo or in onDestroy.
			public void onFinish() {
				if (isPaymentExpired()) {
					showProgressDialog();
					queryOrderInfo(OKmallOTPWebActivity.this);
				} else {
					countDownTimer.start();
				}
			}
		};
		countDownTimer.start();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Either marker, matched against the lowercased URL, starts the same order query;
				// the server reply decides the outcome, not which marker matched.
				if (url.toLowerCase().contains(getString(R.string.otpsuccess))
						|| url.toLowerCase().contains(
								getString(R.string.otpfail))) {
					showProgressDialog();
					queryOrderInfo(OKmallOTPWebActivity.this);
				}
				url.toLowerCase().indexOf(getString(R.string.otpfail));
				url.indexOf(getString(R.string.otpsuccess));
			}

		});

		titleText.setText("簡訊驗證");
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Without a usable, non-failover connection the page is never loaded and the WebView is
		// hidden; the timer still runs, so the query happens once the deadline passes.
		if (activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.isAvailable()
				&& activeNetwork.isConnectedOrConnecting()
				&& !activeNetwork.isFailover()) {
			// The launching intent must carry the page address under the OTPUrl extra.
			webView.loadUrl(bundle.getString("OTPUrl"));
		} else {
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on key release pauses the timer and asks for confirmation, as the cancel button
		// does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			countDownTimer.cancel();
			showCancelConfirmDialog();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Stops the poll so onFinish cannot fire after the activity is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}

	private void showCancelConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage("將導回訂單明細");
		builder.setPositiveButton("確定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Confirming sends no query: handleOrderResult uses whatever apiResult
						// holds, and takes the error route when no query has finished.
						showProgressDialog();
						handleOrderResult();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						countDownTimer.start();
					}
				});
		builder.show();
	}

	public final void showProgressDialog() {
		// The tag check allows at most one progress dialog, and executePendingTransactions makes
		// the tag findable at once so that a quick second call does not add another. An
		// IllegalStateException, thrown when state is already saved, is logged and the dialog is
		// skipped.
		try {
			FragmentManager manager = getSupportFragmentManager();
			progressDialog = ProgressDialogFragment.getInstance();

			if (manager.findFragmentByTag("progressdialog") == null) {
				progressDialog.show(manager, "progressdialog");
				manager.executePendingTransactions();
			}
		} catch (java.lang.IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	public final void dismissProgressDialog() {
		FragmentManager manager = getSupportFragmentManager();
		// dismissAllowingStateLoss lets this run from a network callback even after the activity
		// state has been saved.
		Fragment dialog = manager.findFragmentByTag("progressdialog");
		if (dialog != null) {
			((ProgressDialogFragment) dialog).dismissAllowingStateLoss();
			if (this.getClass().getSimpleName()
					.equals("InputPasswordWarnActivity")) {

			}
		}
	}

	/**
	 * Posts an encoded JSON request for the order under the stored PaymentId and decodes the
	 * reply. The timer is cancelled first so the poll cannot start a second query while this one
	 * is in flight. On failure or a non-200 code, handleOrderResult runs with apiResult still
	 * null, which leads to the error route.
	 */
	private synchronized void queryOrderInfo(final Context context) {
		countDownTimer.cancel();
		apiResult = null;
		OkpayUtils.mAccount = OkpayUtils.getSharedPreference(context,
				"okpayaccount");
		String mPaymentId = OkpayUtils.getSharedPreference(context,
				"PaymentId");
		JSONObject data = new JSONObject();
		// With no stored account the body stays an empty JSON object, and the request is still
		// sent.
		if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
			try {
				data.putOpt("Device", "Android");
				data.putOpt("MemberID", OkpayUtils.mMemberID);
				data.putOpt("MerchantTradeNo", mPaymentId);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		String mData = data.toString();
		// The request text goes through OkpayUtils.encodeParameters, and the reply's items go
		// through decodeApiresult before parsing.
		mData = OkpayUtils.encodeParameters(mData);
		MediaType type = MediaType.get("application/json; charset=utf-8");
		RequestBody requestBody = RequestBody.create(type, mData);
		APIClient.getInstanceWS().create(UsersApi.class)
				.postECOrderInfo(requestBody).enqueue(
				new Callback<BasicModel>() {
					@Override
					public void onFailure(Call<BasicModel> call,
							Throwable t) {
						dismissProgressDialog();
						if (!isFinishing()) {
							handleOrderResult();
						}
					}

					@Override
					public void onResponse(Call<BasicModel> call,
							Response<BasicModel> response) {
						dismissProgressDialog();
						if (response.code() == 200) {
							if (response.body() != null) {
								BasicModel model = response.body();
								if (model.items != null
										&& !TextUtils.isEmpty(model.items
												.toString())) {
									JSONObject result = null;
									String strResult = OkpayUtils
											.decodeApiresult((String) model.items
													.toString());
									try {
										// A parse failure leaves result null, which skips the 1502
										// check and stores null, so handleOrderResult takes the
										// error route.
										result = new JSONObject(strResult);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// ResultCode "1502" opens InputPasswordWarnActivity and closes
									// this screen. Any other result is stored, and handleOrderResult
									// takes it back to the hub.
									if (result != null && result.optString("ResultCode")
											.contentEquals("1502")) {
										Intent inten = new Intent(
												OKmallOTPWebActivity.this,
												InputPasswordWarnActivity.class);
										Bundle b = new Bundle();
										b.putString("status_messae",
												result.optString(
														"ResultMessage"));
										b.putString(
												"status_code",
												result.optString(
														"ResultCode"));
										b.putString(
												"from",
												"OKMALL");
										inten.putExtras(b);

										startActivity(inten);
										finish();
									}
									// After the 1502 branch calls finish, isFinishing is true, so
									// handleOrderResult is skipped and only
									// InputPasswordWarnActivity is shown.
									apiResult = result;
									if (!isFinishing()) {
										handleOrderResult();
									}
								}
							}
						} else if (!isFinishing()) {
							handleOrderResult();
						}
					}
				});
	}

	private synchronized void handleOrderResult() {
		// Dismissed here as well because the cancel-dialog path opens a progress dialog without
		// running a query.
		dismissProgressDialog();
		if (apiResult != null) {
			// Only ResultCode 1000 saves the payment details and reports RetCode; any other code,
			// or a null result, goes through navigateToHubWithError. Both routes reach
			// OkmallhubActivity with exit=ECexit.
			if (apiResult.optString("ResultCode").contentEquals("1000")) {

				// update
				OkpayUtils.setSharedPreference(this,
						"ServiceTradeNo",
						apiResult.optString("ServiceTradeNo"));

				OkpayUtils.setSharedPreference(this,
						"CardNo",
						apiResult.optString("CardNo"));
				OkpayUtils.setSharedPreference(this,
						"Amount",
						apiResult.optString("Amount"));

				OkpayUtils.setSharedPreference(this,
						"ECOrderNo",
						apiResult.optString("MerchantTradeNo"));

				OkpayUtils.setSharedPreference(this,
						"CardToken",
						apiResult.optString("CardToken"));
				OkpayUtils.setSharedPreference(this,
						"BankNo",
						apiResult.optString("BankNo"));

				Intent intent = new Intent(this, OkmallhubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("exit", "ECexit");
				String retCode = apiResult.optString("RetCode");
				// RetCode 00 maps to ReturnCode0 and 8000 to ReturnCode9; any other value,
				// including a missing RetCode, maps to ReturnCode1.
				switch (retCode) {
				case "00":
					retCode = getString(R.string.ReturnCode0);
					break;
				case "8000":
					retCode = getString(R.string.ReturnCode9);
					break;
				default:
					retCode = getString(R.string.ReturnCode1);
					break;
				}
				bundle.putString("ResultCode", retCode);
				bundle.putString("ResultMessage", apiResult.optString("RetMsg"));
				intent.putExtras(bundle);
				// 設定Intent旗標，關閉OkmallhubActivity之上的Activity
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				return;
			} else {
				// something is wrong!
				navigateToHubWithError(apiResult.optString("ResultMessage"));
				return;
			}
		} else {
			// something is wrong!
			navigateToHubWithError(null);
			return;
		}

	}

	/**
	 * Always reports ReturnCode9, with the server's ResultMessage when one is passed and the stock
	 * ReturnMsg9 text for null; an empty string from optString is not null and is passed through
	 * as is.
	 */
	private synchronized void navigateToHubWithError(String message) {
		Intent intent = new Intent(this, OkmallhubActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("exit", "ECexit");
		bundle.putString("ResultCode", getString(R.string.ReturnCode9));
		if (message != null) {
			bundle.putString("ResultMessage", message);
		} else {
			bundle.putString("ResultMessage", getString(R.string.ReturnMsg9));
		}
		intent.putExtras(bundle);
		// 設定Intent旗標，關閉OkmallhubActivity之上的Activity
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Parses the stored PREFENENCE_Payendtime with dateFormat and compares it with the current
	 * time. It returns true only when now is strictly after the deadline. For example, with the
	 * deadline 5000 ms ahead, restTime is -5000 and the poll continues; at equality restTime is 0
	 * and the result is still false.
	 */
	private boolean isPaymentExpired() {
		Date nowDate = null, payEndDate = null;
		try {
			nowDate = new Date();
			payEndDate = dateFormat.parse(OkpayUtils.getSharedPreference(this,
					"PREFENENCE_Payendtime"));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Long startTime = nowDate.getTime(); // 系統時間
		Long finishTime = payEndDate.getTime(); // 付款截止時間
		Long restTime = (startTime - finishTime);

		if (restTime <= 0) {
			return false;
		} else {
			return true;
		}
	}

}
