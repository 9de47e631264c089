/*
 * Gives every screen built on it one tag-keyed progress dialog, shown by showProgress and removed
 * by dismissProgress, plus refreshAuth, which fetches an auth code asynchronously and reports the
 * outcome through a ResultHandler.
 */
package app.callbacks;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.auth.ProgressDialogFragment;
import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.AuthApiTool;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds the shared progress dialog and the auth-code refresh to the base activity.
 */
public class BaseProgressActivity extends BaseActivity {

    /**
     * Asks api/auth for a new code and stores it; the handler hears onChoose with the code, or
     * onReset when the request failed.
     */
    public final void refreshAuth(final ResultHandler handler) {
        APIClient.getInstance().create(UsersApi.class).getAuth(AppUtils.getBasicAuthHeader())
                .enqueue(new Callback<BasicModel>() {
                    @Override
                    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                        // A 2xx status with an empty body counts as a failure: nothing is stored
                        // and the handler gets onReset.
                        boolean ok = response.isSuccessful() && response.body() != null;
                        if (ok) {
                            AuthApiTool.storeCode(BaseProgressActivity.this, response);
                        }
                        if (handler != null) {
                            // userName is read only after storeCode has run; an empty name sends
                            // onReset even when the reply succeeded.
                            if (!ok || TextUtils.isEmpty(AppUtils.userName)) {
                                handler.onReset();
                            } else {
                                handler.onChoose(AppUtils.userName);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BasicModel> call, Throwable t) {
                        if (handler != null) {
                            handler.onReset();
                        }
                        // The handler hears onReset before the no-network dialog appears.
                        AppUtils.showNoNetworkDialog(BaseProgressActivity.this);
                    }
                });
    }

    public void showProgress() {
        // An IllegalStateException, such as one from showing a dialog after the state is saved, is
        // logged and no dialog appears.
        try {
            FragmentManager manager = getSupportFragmentManager();
            // The tag lookup keeps a second call from stacking another dialog;
            // executePendingTransactions makes the new fragment findable at once, so a call
            // straight after this one also sees it.
            if (manager.findFragmentByTag("progressdialog") == null) {
                ProgressDialogFragment.getInstance().show(manager, "progressdialog");
                manager.executePendingTransactions();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void dismissProgress() {
        Fragment prev = getSupportFragmentManager().findFragmentByTag("progressdialog");
        // With no dialog present this does nothing; dismissAllowingStateLoss lets it run after the
        // activity state is saved.
        if (prev != null) {
            ((ProgressDialogFragment) prev).dismissAllowingStateLoss();
        }
    }
}
