/*
 * Switches a LoginFragment to its SMS-code step after a login call. On onCancel it reuses or
 * creates the CaptchaFragment and adds it to the child container under the "Captcha" tag and
 * back-stack name. It then shows the container in place of the main layout and starts the
 * countdown, using the typed account as the phone number. The other two callbacks do nothing.
 */
package app.auth;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvizo.solrito.R;

public final class LoginCaptchaCallback implements ResultHandler {

    public final LoginFragment loginFragment;

    public LoginCaptchaCallback(LoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public void onChoose(String mobile) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onCancel() {
        CaptchaFragment fragment;
        // The first time, this creates a fragment marked as the login source. After that, it looks
        // up the one tagged "Captcha"; if none is found, the earlier instance is added again.
        if (loginFragment.captchaFragment == null) {
            fragment = new CaptchaFragment();
            Bundle bundle = new Bundle();
            bundle.putString("SOURCE", "mobile_login");
            fragment.setArguments(bundle);
        }
        else {
            fragment = (CaptchaFragment)loginFragment.getChildFragmentManager().findFragmentByTag("Captcha");
            if (fragment == null) {
                fragment = loginFragment.captchaFragment;
            }
        }
        loginFragment.captchaFragment = fragment;

        if (loginFragment.captchaFragment != null) {
            FragmentManager fragmentManager = loginFragment.getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.addToBackStack("Captcha");
            transaction.add(R.id.fl_fragment, loginFragment.captchaFragment, "Captcha");
            transaction.show(loginFragment.captchaFragment);
            transaction.commit();

            loginFragment.fragmentContainer.setVisibility(View.VISIBLE);
            loginFragment.mainLayout.setVisibility(View.GONE);

            // The typed account doubles as the phone number. Because commit is asynchronous, phone
            // is set before CaptchaFragment creates its view, so the number is shown underlined
            // when that view appears.
            loginFragment.captchaFragment.startCountdown(loginFragment.accountInput.getEditableText().toString());
        }
    }
}
