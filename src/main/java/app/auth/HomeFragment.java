/*
 * Hosts the store's web front end in a WebView and keeps the page told who is signed in. onStart
 * and the HomePageClient navigation hooks call loadProfile, which pushes the user data at hand
 * through syncUserInfoToPage and, with a stored account, fetches a fresh profile that
 * ProfileLoadCallback pushes again. Payment leaves through startOkPay and returns in
 * onActivityResult, whose result is posted to the server so that OrderRedirectCallback can load
 * the URL it answers with.
 */
package app.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.callbacks.BaseProgressActivity;
import app.jsbridge.FragmentJsBridge;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.OkMallToOkPayHub;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.OkMallServerApi;
import com.lanvizo.solrito.api.ProfileApiTool;
import com.lanvizo.solrito.api.model.Profile;
import com.lanvizo.solrito.model.OkMallToOkPayResult;
import com.lanvizo.solrito.model.WebAppInterface;

import java.util.Objects;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends WebHomeFragment {
    public static final int ZERO_CODE = 0;
    /**
     * Last profile parsed by ProfileLoadCallback; set to null when no account is stored, and then
     * syncUserInfoToPage reports a logged-out user.
     */
    public Profile profile;
    /**
     * WebView state captured in onPause; onCreateView restores from it before the framework
     * bundle, so a rebuilt view returns to the last page.
     */
    public Bundle savedState;

    public final void loadProfile() {
        // With a stored account, shows progress and starts an asynchronous fetch;
        // ProfileLoadCallback stores the result, syncs again and dismisses the progress.
        if (AppUtils.loadAccount(getContext())) {
            ((BaseProgressActivity) requireContext()).showProgress();
            ProfileApiTool.getUserProfileData(getContext(), new ProfileLoadCallback(this));
        } else {
            this.profile = null;
        }
        // Runs before the fetch returns, so the page first gets the data already held and is
        // updated again when the callback fires.
        syncUserInfoToPage();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the ones added for quotes and line breaks are not
        // doubled again; O'Neil becomes O\'Neil. A null passes through unchanged.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Picks the user fields from the first source that applies: the fetched profile; no stored
     * account, giving logged out with empty fields; or the saved account preference plus
     * AppUtils.profile. Names and addresses are plain concatenations, so lastname Wang and
     * firstname Da give WangDa. Synchronized so calls from page hooks and the profile callback run
     * one at a time.
     */
    public final synchronized void syncUserInfoToPage() {
        String mobile = "";
        String name = "";
        String address = "";
        Profile profile = this.profile;
        String invoiceCarrier;
        boolean loggedIn;
        if (profile != null) {
            mobile = profile.mobile;
            name = this.profile.lastname + this.profile.firstname;
            address = this.profile.city + this.profile.area + this.profile.address;
            invoiceCarrier = this.profile.invoice_carrier;
            if (invoiceCarrier == null) {
                invoiceCarrier = "";
            }
            loggedIn = true;
        } else if (!AppUtils.loadAccount(getContext())) {
            invoiceCarrier = "";
            loggedIn = false;
        } else {
            mobile = AppUtils.getPreference(requireContext(), "account");
            if (AppUtils.profile == null) {
                invoiceCarrier = "";
            } else {
                name = AppUtils.profile.lastname + AppUtils.profile.firstname;
                address = AppUtils.profile.city + AppUtils.profile.area + AppUtils.profile.address;
                invoiceCarrier = AppUtils.profile.invoice_carrier;
                if (invoiceCarrier == null) {
                    invoiceCarrier = "";
                }
            }
            loggedIn = true;
        }
        // Copied into final locals because the anonymous Runnable can capture only effectively
        // final variables.
        final boolean z = loggedIn;
        final String str = mobile;
        final String str2 = name;
        final String str3 = address;
        final String str4 = invoiceCarrier;
        // Posted to the WebView's UI thread, where WebView methods must be called, whichever
        // thread invoked this method.
        this.webView.post(new Runnable() {
            @Override
            public final void run() {
                // Each argument is single-quoted and escaped, so the page function gets five
                // strings, the login flag as 'true' or 'false'; a null value arrives as the text
                // null through string concatenation.
                HomeFragment.this.webView.evaluateJavascript(String.format("%s%s%s%s%s%s",
                        "javascript:javascriptTest.mobileSettUserInfo(",
                        "'" + z + "',",
                        "'" + escapeJs(str) + "',",
                        "'" + escapeJs(str2) + "',",
                        "'" + escapeJs(str3) + "',",
                        "'" + escapeJs(str4) + "')"), new ScriptResultCallback());
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 35001 is the request code startOkPay uses, so this branch handles the checkout result.
        if (requestCode == 35001) {
            if (resultCode == Activity.RESULT_OK) {
                ((BaseProgressActivity) requireContext()).dismissProgress();
                OkMallToOkPayResult okMallToOkPayResult = (OkMallToOkPayResult) data.getSerializableExtra("OK_PAY_Result");
                new AlertDialog.Builder(getActivity()).setMessage(okMallToOkPayResult.PayResponse.ReturnMsg).create().show();
                ((BaseProgressActivity) requireContext()).showProgress();
                JSONObject jSONObject = null;
                try {
                    // Gson output is re-parsed as a JSONObject; if that fails the object stays
                    // null and requireNonNull below throws instead of posting an empty body.
                    jSONObject = new JSONObject(new Gson().toJson(okMallToOkPayResult));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                MediaType mediaType = MediaType.parse("application/json");
                Objects.requireNonNull(jSONObject);
                RequestBody create = RequestBody.create(mediaType, jSONObject.toString());
                APIClient.getOkMallStringInstance().create(OkMallServerApi.class).redirectOrderResult(create).enqueue(new OrderRedirectCallback(this));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getContext(), "使用 Ok Pay 失敗", Toast.LENGTH_SHORT).show();
                ((BaseProgressActivity) requireContext()).dismissProgress();
            }
            // A cancelled checkout (login refused, logout in the wallet) comes back without data
            if (data != null) {
                data.removeExtra("OK_PAY_Result");
            }
        }
        // For 35002 only the outcome matters: if no account is stored afterwards, the login is
        // reported as cancelled.
        if (requestCode == 35002 && !AppUtils.loadAccount(getContext())) {
            Toast.makeText(getContext(), "使用者取消登入", Toast.LENGTH_SHORT).show();
        }
        if (requestCode == 35003) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                Objects.requireNonNull(extras);
                // The returned payment ID is appended after order/detail/ on the start URL, so ID
                // 123 opens order/detail/123.
                this.webView.loadUrl("https://www.store.example/" + "order/detail/" + extras.getString("EC_PAY_PaymentID"));
            }
            if (data != null) {
                data.removeExtra("EC_PAY_PaymentID");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_home, null);
        WebView webView = (WebView) inflate.findViewById(R.id.webview);
        this.webView = webView;
        // Both clients hold this fragment so they can reach its webView, loadProfile and
        // handleLoadError.
        webView.setWebViewClient(new HomePageClient(this));
        this.webView.setWebChromeClient(new HomeChromeClient(this));
        WebSettings settings = this.webView.getSettings();
        if (Build.VERSION.SDK_INT >= 26) {
            settings.setSafeBrowsingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets the page load some insecure subresources rather than
            // blocking all mixed content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        // Page scripts reach two bridges, named OkMallJsInterfaceForAndroid and Android; they
        // depend on JavaScript being enabled above.
        this.webView.addJavascriptInterface(new FragmentJsBridge(this), "OkMallJsInterfaceForAndroid");
        this.webView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        // Restore order: the onPause snapshot, then the framework bundle, and with neither a fresh
        // load of the start page.
        Bundle bundle2 = this.savedState;
        if (bundle2 != null) {
            this.webView.restoreState(bundle2);
        } else if (bundle != null) {
            this.webView.restoreState(bundle);
        } else {
            this.webView.loadUrl("https://www.store.example/");
        }
        return inflate;
    }

    @Override
    public final String getStartUrl() {
        return "https://www.store.example/";
    }

    @Override
    public final void loadStartPage() {
        super.loadStartPage();
    }

    @Override
    public final void reloadPage() {
        super.reloadPage();
    }

    /**
     * Shows progress, dismissed in onActivityResult, and starts the payment hub with the order
     * identifiers and amount as string extras under request code 35001.
     */
    public final void startOkPay(String oriOrderId, String orderTransNo, String amount, String resultUrl) {
        ((BaseProgressActivity) requireContext()).showProgress();
        Intent intent = new Intent(getActivity(), OkMallToOkPayHub.class);
        intent.putExtra("OK_PAY_OriOrderId", oriOrderId);
        intent.putExtra("OK_PAY_OrderTransNo", orderTransNo);
        intent.putExtra("OK_PAY_Amount", amount);
        intent.putExtra("OK_PAY_ResultUrl", resultUrl);
        startActivityForResult(intent, 35001);
    }

    @Override
    public final void onDestroy() {
        // Clears the cache including disk files, saved form data and back history so nothing of
        // this session's pages is kept.
        this.webView.clearCache(true);
        this.webView.clearFormData();
        this.webView.clearHistory();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.webView.onPause();
        // A new Bundle on each pause replaces the previous snapshot, so onCreateView restores the
        // latest page.
        Bundle bundle = new Bundle();
        this.savedState = bundle;
        this.webView.saveState(bundle);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        WebView webView = this.webView;
        // Guarded because webView is unset until onCreateView runs.
        if (webView != null) {
            webView.saveState(bundle);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Every start refreshes the user data pushed to the page.
        loadProfile();
    }
}
