package app.lottery;

import android.os.Message;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.ActiveObtainItem;
import com.lanvizo.solrito.api.model.ActiveObtainOneData;
import com.lanvizo.solrito.api.model.BasicModel;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Public Class for handling obtain callback events.
 * Implements the {@link Callback} interface for {@link BasicModel}.
 */

public final class ObtainCallback implements Callback<BasicModel> {
    public final LotteryInvoiceAdapter owner;

    /**
     * Constructor for ObtainCallback.
     * @param owner Reference to the LotteryInvoiceAdapter that made the request.
     */
    public ObtainCallback(LotteryInvoiceAdapter owner) {
        this.owner = owner;
    }

    /**
     * Called when the API call is successful.
     * @param apiCall The network call that was made.
     * @param basicModelApiResponse The response from the API call.
     */
    @Override
    public void onResponse(Call<BasicModel> apiCall,
                           Response<BasicModel> basicModelApiResponse) {

        Message msg;

        // Only HTTP 200 is handled as success. Any other status is passed to showResponseMessage.
        int statusCode = basicModelApiResponse.code(); // http status code

        if (statusCode == 200) {
            BasicModel model = basicModelApiResponse.body();
            Object data = model.items;

            // The payload is expected as an encrypted string. A null items value or any other type
            // sends no message, so the handler never hears about it.
            if (data != null && data instanceof String) {
                String obtainDataString = AppUtils.decrypt(data.toString());
                Gson jsonParser = new Gson();
                // The same decrypted JSON is parsed twice: first here for status_code and
                // QueryType, then as the full ActiveObtainItem.
                ActiveObtainOneData oneData = jsonParser.fromJson(obtainDataString,
                        ActiveObtainOneData.class);

                // Success needs status "0000" and a QueryType other than "T0". Anything else posts
                // message 1.
                if (oneData != null && oneData.status_code.equals("0000") &&
                        !oneData.QueryType.equals("T0")) {

                    ActiveObtainItem activeObtainItem =
                            jsonParser.fromJson(obtainDataString, ActiveObtainItem.class);
                    // ObtainType is not set by the second parse. It is copied from QueryType here,
                    // and ObtainAdapter later compares it with "T2" to choose its date label.
                    activeObtainItem.ObtainType = oneData.QueryType;
                    // Message 0 carries the item to the owner's handler, which opens it.
                    msg = owner.handler.obtainMessage(0, 0, 0, activeObtainItem);
                } else {
                    msg = owner.handler.obtainMessage(1, 0, 0, null);
                }
                msg.sendToTarget();
            }
        } else {
            AppUtils.showResponseMessage(owner.context, basicModelApiResponse);
        }
    }

    /**
     * Called when the API call fails.
     * @param call The network call that was made.
     * @param throwable The Throwable that caused the call to fail.
     */
    @Override
    public void onFailure(Call<BasicModel> call, Throwable throwable) {
        // Every failure is shown as the no-network dialog, whatever the throwable is.
        AppUtils.showNoNetworkDialog(owner.context);
    }
}
