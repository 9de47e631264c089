/*
 * Retrofit callback for a card request. On HTTP 200 it decrypts the string payload in
 * BasicModel.items, parses it as a JSON object and hands the resulting Card to the activity's
 * addCard. Other status codes go to AppUtils.showResponseMessage, and transport failures go to the
 * no-network dialog.
 */
package app.callbacks;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.CardActivity;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.model.Card;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CardResponseCallback implements Callback<BasicModel> {
    private final CardActivity activity;

    @Override
    public final void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        // Dismissed before any branch, so the progress indicator is gone even when parsing fails
        // later.
        this.activity.dismissProgress();
        BasicModel resultBody = response.body();
        int code = response.raw().code();
        if (code == 200) {
            Object basicModels = resultBody.items;
            // Items that are absent or not a String are ignored silently: nothing is added and no
            // message is shown.
            if (basicModels != null && basicModels instanceof String) {
                String ctext = AppUtils.decrypt((String) basicModels);
                try {
                    Card newCard = new Card(new JSONObject(ctext));
                    this.activity.addCard(newCard);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            AppUtils.showResponseMessage(this.activity, response);
        }
    }

    public CardResponseCallback(CardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFailure(Call<BasicModel> call, Throwable t) {
        this.activity.dismissProgress();
        AppUtils.showNoNetworkDialog(this.activity);
    }
}
