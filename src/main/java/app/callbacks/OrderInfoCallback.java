/*
 * Fetches the full order for OrderInfoActivity: a 200 reply whose items is a String is decrypted
 * into a new Order, and the sections are recomputed from it. The progress dialog is dismissed
 * before any branch.
 */
package app.callbacks;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.OrderInfoActivity;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.model.Order;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fetched order replaces the one passed in and decides which sections show; a reply that
 * cannot be read keeps the passed order.
 */
public final class OrderInfoCallback implements Callback<BasicModel> {
    public final OrderInfoActivity activity;

    public OrderInfoCallback(OrderInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        activity.dismissProgress();
        if (response.code() != 200) {
            AppUtils.showResponseMessage(activity, response);
            return;
        }
        // A non-String items, null included, keeps the passed order with no error shown.
        Object items = response.body().items;
        if (items instanceof String) {
            try {
                // updateSectionVisibility must run after the assignment so it reads the fetched
                // order; if the JSON or the Order constructor throws, neither line takes effect.
                activity.order = new Order(new JSONObject(AppUtils.decrypt((String) items)));
                activity.updateSectionVisibility();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<BasicModel> call, Throwable t) {
        activity.dismissProgress();
        AppUtils.showNoNetworkDialog(activity);
    }
}
