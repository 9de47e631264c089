/*
 * Collects a phone number, sends the registration request and links to the privacy terms page.
 * onCreateView wires the views. The send button stays disabled until the phone field holds ten
 * characters, and Enter or the Done action clicks it when it is enabled. A send click stores the
 * phone in AppUtils.account and builds a JSON body with the user name, account and any saved FCM
 * token. That body is encrypted and posted through usersApi, and RegisterCallback handles the
 * reply. Progress is shown through the host, which must be a BaseProgressActivity.
 */
package app.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.WebViewActivity;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;

import app.callbacks.BaseProgressActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sendcode: {
                ((BaseProgressActivity) getActivity()).showProgress();
                JSONObject jsonObject = new JSONObject();
                // Stored globally before the request because RegisterCallback's token upload and
                // the later password and login steps read AppUtils.account.
                AppUtils.account = phoneInput.getEditableText().toString();
                try {
                    // putOpt skips null values, so a null user name or account leaves that key out
                    // instead of failing.
                    jsonObject.putOpt("code", AppUtils.userName);
                    jsonObject.putOpt("account", AppUtils.account);
                    String fcm_token = AppUtils.getPreference(getContext(), "fcm_token");
                    if (!TextUtils.isEmpty(fcm_token)) {
                        jsonObject.put("fcm_token", fcm_token);
                    }
                } catch (JSONException e) {
                    // On a JSON failure progress is dismissed and nothing is sent.
                    e.printStackTrace();
                    ((BaseProgressActivity) getActivity()).dismissProgress();
                    return;
                }
                String auth = AppUtils.getBasicAuthHeader();
                String userPhone = AppUtils.encrypt(jsonObject.toString());
                okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), userPhone);
                retrofit2.Call<BasicModel> call = usersApi.postRegister(auth, body);
                // userPhone is given the encrypted body, not the raw number. RegisterCallback
                // resends with it on a 403.
                AppUtils.userPhone = userPhone;
                call.enqueue(new RegisterCallback(this));
                break;
            }
            case R.id.tv_privacy:
                Intent intent = new Intent();
                intent.setClass(getActivity(), WebViewActivity.class);
                intent.putExtra("data", APIClient.WEBIVEW_DOMAIN + "privacy");
                intent.putExtra("title", "使用者條款及隱私權條款");
                startActivity(intent);
                break;
            default:
        }
    }

    /**
     * Created in onCreateView from the shared APIClient.
     */
    public UsersApi usersApi;

    public EditText phoneInput;
    public Button sendButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the container's layout params aren't applied.
        View rootView = inflater.inflate(R.layout.fragment_register, null);
        phoneInput = (EditText) rootView.findViewById(R.id.et_register_cellphone);
        sendButton = (Button) rootView.findViewById(R.id.btn_sendcode);
        TextView privacy = (TextView) rootView.findViewById(R.id.tv_privacy);
        privacy.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        // Ten is the minimum: nine characters keep the button disabled, ten enable it.
        phoneInput.addTextChangedListener(new MinLengthWatcher(10, sendButton));
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either an Enter key event or the IME Done action triggers a send, but only if
                // the length watcher has enabled the button.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    // send button onClick
                    if(sendButton.isEnabled()){
                        sendButton.performClick();
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        usersApi = APIClient.getInstance().create(UsersApi.class);

        return rootView;
    }
}
