/*
 * Confirm handler for SettingActivity's password dialog. It packs the user code, account and typed
 * password into JSON, encrypts it, shows progress and posts it through UsersApi.postCheckPassword.
 * EditMemberInfoCallback then dismisses progress and opens the member-info editor on success.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.SettingActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;

import org.json.JSONException;
import org.json.JSONObject;

    public final class PasswordConfirmListener implements DialogInterface.OnClickListener { 
    public final SettingActivity activity; 
    public final  EditText editText;

    @Override public  final void onClick(final DialogInterface dialog,final  int entry) {
						String password = editText.getEditableText().toString();
						JSONObject object = new JSONObject();
						try {
							// putOpt skips nulls, so a null userName or account is left out of the
							// body rather than sent as null.
							object.putOpt("code", AppUtils.userName);
							object.putOpt("account", AppUtils.account);
							object.putOpt("password", password);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						activity.showProgress();
						String body = AppUtils.encrypt(object.toString());
						UsersApi api = APIClient.getInstance().create(UsersApi.class);
						String authHeader = AppUtils.getBasicAuthHeader();
						// MediaType.get throws on a malformed type, where parse would return null.
						okhttp3.MediaType mediaType = okhttp3.MediaType.get("application/json; charset=utf-8");
						api.postCheckPassword(authHeader, okhttp3.RequestBody.create(mediaType, body)).enqueue(new EditMemberInfoCallback(activity));

					}
 	public PasswordConfirmListener(final SettingActivity activity,final EditText editText) { 
 		this.activity = activity; this.editText = editText;
 	} 
}
