/*
 * Handles the Retrofit reply to a request made from ForgetPasswordActivity2 and turns it into
 * ResultHandler signals. A 200 status calls the handler's onCancel. A network failure calls
 * onReset and then shows the no-network dialog. Any other status shows the server's message.
 */
package app.callbacks;

import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ApiResponseCallback implements Callback<BasicModel> {
    public final ForgetPasswordActivity2 host;
    public final ResultHandler callback;

    /**
     * The ForgetPasswordCallback is kept only through the ResultHandler interface. It may be null,
     * and both paths check it before use.
     */
    public ApiResponseCallback(final ForgetPasswordActivity2 activity, final ForgetPasswordCallback callback) {
        this.host = activity;
        this.callback = callback;
    }

    @Override
    public void onResponse(final Call<BasicModel> call, final Response<BasicModel> response) {
        this.host.dismissProgress();
        if (response.code() == 200) {
            ResultHandler callback = this.callback;
            if (callback != null) {
                callback.onCancel();
            }
        } else {
            AppUtils.showResponseMessage(this.host, response);
        }
    }

    @Override
    public void onFailure(final Call<BasicModel> call, final Throwable e) {
        ResultHandler callback = this.callback;
        if (callback != null) {
            callback.onReset();
        }
        AppUtils.showNoNetworkDialog(this.host);
    }
}
