package app.callbacks;

import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvizo.solrito.api.model.Profile;

/**
 * What the Share and Game pages share: the page's WebView and the profile pushed into it.
 * ShareProfileCallback, ShareWebChromeClient and WebBackRunnable serve either page through it.
 */
public abstract class WebPageActivity extends AppCompatActivity {
    public WebView webView;
    public Profile profile;

    public abstract void updateUserInfo();

    public abstract void dismissProgress();
}
