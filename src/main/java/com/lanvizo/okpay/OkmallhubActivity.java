/*
 * Launched with a payment request in its extras, this activity either starts a fresh flow or, when
 * the exit extra is anything other than notexit, only records a result and closes. On a fresh
 * start it blanks the shared-preference result keys, stores the incoming payment fields, shows a
 * progress dialog and posts an encoded query with the account and FCM token. The server's answer
 * decides whether it opens registration, the password screen, the password warning screen or an
 * alert. Error paths other than the password-warning one end in saveResultAndFinish, which writes
 * the result keys to preferences before finish, so the caller reads the outcome there rather than
 * from an Intent.
 */
package com.lanvizo.okpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.callback.ProgressDialogFragment;
import com.lanvizo.okpay.okmall.OKmallRegisterFirstActivity;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.solrito.InputPasswordWarnActivity;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;


public class OkmallhubActivity extends AppCompatActivity {

	/**
	 * Copied from the launching Intent's extras in onCreate and also saved to shared preferences;
	 * the empty defaults remain only when onCreate takes the exit branch.
	 */
	public String paymentId = "";
	public String account = "";
	public String fcmToken = "";
	public String storeName = "";
	public String amount = "";

	/**
	 * exitMode chooses between a fresh start (notexit) and a result-only exit; timeoutMode picks
	 * the code and message for that exit, with timeout mapping to ReturnCode2 and ReturnMsg2.
	 */
	public String exitMode = "notexit";
	public String timeoutMode = "nottimeout";
	private boolean relogin = false;
	private boolean finishFlag = false;

	private ProgressDialogFragment progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag check stops a second progress dialog from being added when one is already
		// attached, for example after the activity is recreated; executePendingTransactions makes
		// the fragment findable by tag at once, which dismissProgress relies on. An
		// IllegalStateException from showing after state is saved is caught so that onCreate
		// continues.
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			progressDialog = ProgressDialogFragment.getInstance();
			if (fragmentManager.findFragmentByTag("progressdialog") == null) {
				progressDialog.show(fragmentManager, "progressdialog");
				fragmentManager.executePendingTransactions();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// getExtras is dereferenced without a check, so the launcher has to pass a bundle.
		Bundle b = getIntent().getExtras();
		exitMode = b.getString("exit", "notexit");
		timeoutMode = b.getString("timeout", "nottimeout");
		// Fresh start: every result key is blanked first so that values from an earlier run are
		// not read back if this run ends early.
		if(exitMode.equals("notexit")){
			OkpayUtils.setSharedPreference(this,"LOGOUT", "Login");
			OkpayUtils.setSharedPreference(this,"ReturnCode", "");
			OkpayUtils.setSharedPreference(this,"ReturnMsg", "");
			OkpayUtils.setSharedPreference(this,"ServiceTradeNo", "");
			OkpayUtils.setSharedPreference(this,"CardNo", "");
			OkpayUtils.setSharedPreference(this,"Account", "");
			OkpayUtils.setSharedPreference(this,"Amount", "");
			OkpayUtils.setSharedPreference(this,"ECOrderNo", "");
			OkpayUtils.setSharedPreference(this,"CardToken", "");
			OkpayUtils.setSharedPreference(this,"PayTime", "");
			OkpayUtils.setSharedPreference(this,"BankNo", "");
			OkpayUtils.setSharedPreference(this,"member_id", "");
			OkpayUtils.setSharedPreference(this,"PREFENENCE_PayResultUrl", "");

			paymentId = b.getString("PaymentId");
			account = b.getString("Account");
			fcmToken = b.getString("FCMToken");
			storeName = b.getString("StoreName");
			amount = b.getString("Amount");
			OkpayUtils.setSharedPreference(this,"okpayaccount", account);
			OkpayUtils.setSharedPreference(this,"okpayfcm_token", fcmToken);

			OkpayUtils.setSharedPreference(this,"PaymentId", paymentId);
			OkpayUtils.setSharedPreference(this,"StoreName", storeName);
			OkpayUtils.setSharedPreference(this,"Amount", amount);
			// ECOrderNo is set to the payment id, so results written later carry that id back as
			// the order number.
			OkpayUtils.setSharedPreference(this,"ECOrderNo", paymentId);
			OkpayUtils.setSharedPreference(this,"PREFENENCE_PayResultUrl", b.getString("ResultUrl"));

			relogin = b.getBoolean("RELOGIN", false);
			finishFlag = b.getBoolean("finish", false);
			// With finish set, onCreate stops after storing the fields: no query is sent and the
			// activity stays open.
			if(finishFlag == true){
				return;
			}
			final Context c = this;
			String strAuth = account;
			String strAuthFCMToken = fcmToken;
			// When the account is empty the JSON stays {} and is still sent; the text goes through
			// OkpayUtils.encodeParameters before being posted as a JSON body.
			JSONObject rootJSON = new JSONObject();
			if (!TextUtils.isEmpty(strAuth)) {
				try {
					rootJSON.putOpt("code", OkpayUtils.mCode);
					rootJSON.putOpt("type", "query");
					rootJSON.putOpt("account", strAuth);
					rootJSON.putOpt("fcm_token", strAuthFCMToken);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String requestBody = OkpayUtils.encodeParameters(rootJSON.toString());

			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestBody);
			// The callbacks run after onCreate has returned, and both first dismiss the progress
			// dialog.
			APIClient.getInstance().create( UsersApi.class )
					.postokpayauth(OkpayUtils.getAuthHeader(),body)
					.enqueue( new Callback<BasicModel>() {
						@Override
						public void onFailure(Call<BasicModel> call, Throwable t) {
							dismissProgress();
							// An alert is built only while the activity is not finishing; its
							// message depends on whether NetworkInfoTool reports a connection,
							// busy server when online and no connection when offline.
							if(isFinishing() == false) {
								boolean isNetworkOn = NetworkInfoTool.Isnetwork(OkmallhubActivity.this);
								if(isNetworkOn == true) {
									AlertDialog.Builder builder = new AlertDialog.Builder(OkmallhubActivity.this);
									builder.setCancelable(false);
									builder.setMessage("系統忙碌中，請稍後再試。");
									builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Confirming stores ReturnCode1 and ReturnMsg together
											// with the trade fields read back from preferences,
											// then closes the activity.
											finishWithResult(OkmallhubActivity.this, getString(R.string.ReturnCode1), getString(R.string.ReturnMsg), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ServiceTradeNo"),OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"okpayaccount"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"Amount") , OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ECOrderNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardToken"));
											dialog.cancel();
										}
									});
									builder.show();
								}
								else {
									AlertDialog.Builder builder = new AlertDialog.Builder(OkmallhubActivity.this);
									builder.setCancelable(false);
									builder.setMessage("目前無網路連線，請檢查網路連線狀態");
									builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											finishWithResult(OkmallhubActivity.this, getString(R.string.ReturnCode1), getString(R.string.ReturnMsg), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ServiceTradeNo"),OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"okpayaccount"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"Amount") , OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ECOrderNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardToken"));
											dialog.cancel();
										}
									});
									builder.show();
								}
							}
						}
						@Override
						public void onResponse(Call<BasicModel> call, Response<BasicModel> response){
							dismissProgress();
							// A usable response needs HTTP 200 and non-empty items; anything else
							// ends at once with ReturnCode1 in the else branch below. The items
							// text is passed through OkpayUtils.decodeApiresult before JSON
							// parsing, and a parse failure also ends with ReturnCode1.
							if(response.code() == 200 && response.body() != null && response.body().items != null && !TextUtils.isEmpty(response.body().items.toString())) {
								String decodeStr = OkpayUtils.decodeApiresult(response.body().items.toString());
								JSONObject getObj = null;
								try{
									getObj = new JSONObject(decodeStr);
								} catch (JSONException e) {
									e.printStackTrace();
									finishWithResult(OkmallhubActivity.this, getString(R.string.ReturnCode1), getString(R.string.ReturnMsg), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ServiceTradeNo"),OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"okpayaccount"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"Amount") , OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ECOrderNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardToken"));
									return;
								}
								// On status 0000 the connect token and member id are kept both in
								// OkpayUtils statics and in preferences, and then the next screen
								// is chosen.
								if(getObj.optString("status_code").equals("0000")){
									OkpayUtils.mConnect_token =  getObj.optString("connect_token");
									OkpayUtils.mMemberID = getObj.optString("member_id");
									if(c != null){
										OkpayUtils.setSharedPreference(c,"connect_token", OkpayUtils.mConnect_token);
										OkpayUtils.setSharedPreference(c,"member_id", OkpayUtils.mMemberID);
									}
									Intent _intent = null;
									// An empty okpay_enable_date, which optString also returns
									// when the key is absent, sends the user to registration with
									// the banner and service content URLs; otherwise the password
									// screen opens. This activity is not finished here, so it
									// stays beneath the new screen.
									if (getObj.optString("okpay_enable_date").equals(""))
									{
										_intent = new Intent();
										_intent.setClass(OkmallhubActivity.this, OKmallRegisterFirstActivity.class);
										Bundle _bundle = new Bundle();
										_bundle.putString("banner_binding_picurl", getObj.optString("banner_binding_pic"));
										_bundle.putString("service_content_url", getObj.optString("service_content_url"));
										_intent.putExtras(_bundle);
									}
									else {
										_intent = new Intent(OkmallhubActivity.this, OKmallPasswordActivity.class);
									}
									OkmallhubActivity.this.startActivity(_intent);
								} else{
									// These status codes are handled by the password warning screen
									boolean isPwdWarn = false;
									// Any of the five listed codes routes to
									// InputPasswordWarnActivity with the server's status fields
									// and from set to OKMALL, and this activity finishes without
									// writing a result; any other code shows the server's message
									// in an alert.
									switch (getObj.optString("status_code")) {
										case "1500":
											isPwdWarn = true;
											break;
										case "1502":
											isPwdWarn = true;
											break;
										case "1503":
											isPwdWarn = true;
											break;
										case "1140":
											isPwdWarn = true;
											break;
										case "2300":
											isPwdWarn = true;
											break;
										default:
											break;
									}
									if(isPwdWarn == true) {
										Intent intent = new Intent(OkmallhubActivity.this, InputPasswordWarnActivity.class);
										Bundle b = new Bundle();
										// The key status_messae is used with this spelling both
										// when reading the response and when filling the extras.
										b.putString("status_messae", getObj.optString("status_messae"));
										b.putString("status_code", getObj.optString("status_code"));
										b.putString("from", "OKMALL");
										intent.putExtras(b);
										startActivity(intent);
										finish();
									}
									else {
										AlertDialog.Builder builder = new AlertDialog.Builder(OkmallhubActivity.this);
										builder.setCancelable(false);
										String tmpStr;
										tmpStr = getObj.optString("status_messae");
										builder.setMessage(tmpStr);
										builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												finishWithResult(OkmallhubActivity.this, getString(R.string.ReturnCode1), getString(R.string.ReturnMsg), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ServiceTradeNo"),OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"okpayaccount"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"Amount") , OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ECOrderNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardToken"));
												dialog.cancel();
											}
										});
										builder.show();
									}
								}
							} else {
								finishWithResult(OkmallhubActivity.this, getString(R.string.ReturnCode1), getString(R.string.ReturnMsg), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ServiceTradeNo"),OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"okpayaccount"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"Amount") , OkpayUtils.getSharedPreference(OkmallhubActivity.this,"ECOrderNo"), OkpayUtils.getSharedPreference(OkmallhubActivity.this,"CardToken"));
							}
						}
					} );

		} else {
			if (exitMode.equals("ECexit")) {
				// ECexit: the caller's ResultCode and ResultMessage extras are stored, falling
				// back to ReturnCode1 and ReturnMsg when they are absent.
				saveResultAndFinish(b.getString("ResultCode", getString(R.string.ReturnCode1)), b.getString("ResultMessage", getString(R.string.ReturnMsg)), OkpayUtils.getSharedPreference(this,"ServiceTradeNo"),OkpayUtils.getSharedPreference(this,"CardNo"), OkpayUtils.getSharedPreference(this,"okpayaccount"), OkpayUtils.getSharedPreference(this,"Amount") , OkpayUtils.getSharedPreference(this,"ECOrderNo"), OkpayUtils.getSharedPreference(this,"CardToken"));
				return;
			}
			String cd, amsg;
			// Other exits: timeout gives ReturnCode2 and ReturnMsg2, and any other timeout value
			// gives ReturnCode1 and ReturnMsg.
			if (timeoutMode.equals("timeout")) { cd = getString(R.string.ReturnCode2); amsg = getString(R.string.ReturnMsg2); }
			else { cd = getString(R.string.ReturnCode1); amsg = getString(R.string.ReturnMsg); }
			saveResultAndFinish(cd, amsg, OkpayUtils.getSharedPreference(this,"ServiceTradeNo"),OkpayUtils.getSharedPreference(this,"CardNo"), OkpayUtils.getSharedPreference(this,"okpayaccount"), OkpayUtils.getSharedPreference(this,"Amount") , OkpayUtils.getSharedPreference(this,"ECOrderNo"), OkpayUtils.getSharedPreference(this,"CardToken"));
			return;
		}
	}

	/**
	 * Static bridge used from the anonymous callbacks; the seventh argument is stored under
	 * Amount, and every caller in this class passes the stored Amount there.
	 */
	public static void finishWithResult(OkmallhubActivity okmallhubActivity, String returnCode, String returnMsg, String tradeNo, String cardNo,
										String account, String fcmToken, String ecOrderNo, String cardToken) {
		okmallhubActivity.saveResultAndFinish(returnCode, returnMsg, tradeNo, cardNo, account, fcmToken, ecOrderNo, cardToken);
	}

	/**
	 * Writes the eight result keys and then finishes. Account is filled from okpayaccount by the
	 * callers. No setResult is called, so the launcher receives RESULT_CANCELED and has to read
	 * the outcome from preferences.
	 */
	private void saveResultAndFinish(String returnCode, String returnMsg, String tradeNo, String cardNo,
									 String account, String fcmToken, String ecOrderNo, String cardToken) {
		OkpayUtils.setSharedPreference(this, "ReturnCode", returnCode);
		OkpayUtils.setSharedPreference(this, "ReturnMsg", returnMsg);
		OkpayUtils.setSharedPreference(this, "ServiceTradeNo", tradeNo);
		OkpayUtils.setSharedPreference(this, "CardNo", cardNo);
		OkpayUtils.setSharedPreference(this, "Account", account);
		OkpayUtils.setSharedPreference(this, "Amount", fcmToken);
		OkpayUtils.setSharedPreference(this, "ECOrderNo", ecOrderNo);
		OkpayUtils.setSharedPreference(this, "CardToken", cardToken);
		finish();
	}

	/**
	 * Looks the dialog up by tag instead of using the field, so it also finds a dialog restored
	 * after recreation; dismissAllowingStateLoss avoids an IllegalStateException when a callback
	 * arrives after state is saved. It does nothing if no dialog is attached.
	 */
	public final void dismissProgress(){
		Fragment fragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragment = fragmentManager.findFragmentByTag("progressdialog");
		ProgressDialogFragment progressDialog = (ProgressDialogFragment)fragment;
		if (fragment != null)
		{
			progressDialog.dismissAllowingStateLoss();
		}
	}
}
