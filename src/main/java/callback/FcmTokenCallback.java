package callback;

import com.lanvizo.solrito.api.model.BasicModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the answer to the FCM token upload. The token is kept in preferences either way, so
 * neither a refusal nor a transport failure needs any action.
 */
public class FcmTokenCallback implements Callback<BasicModel> {
    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
    }
}
