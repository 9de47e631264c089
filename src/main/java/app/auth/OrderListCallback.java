/*
 * Receives the order-list response started in OrderListFragment.onResume, decrypts the items
 * string into a JSON array, rebuilds the fragment's orders from it and refreshes the adapter and
 * the shared empty view. Both outcomes first dismiss the progress the fragment showed.
 */
package app.auth;

import android.view.View;
import app.callbacks.BaseProgressActivity;
import ui.EmptyViewHelper;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.model.Order;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class OrderListCallback implements Callback<BasicModel> {
    public final OrderListFragment fragment;

    public OrderListCallback(OrderListFragment orderListFragment) {
        this.fragment = orderListFragment;
    }

    @Override
    public final void onFailure(Call<BasicModel> call, Throwable th) {
        BaseProgressActivity baseProgressActivity = this.fragment.authActivity;
        if (baseProgressActivity != null) {
            baseProgressActivity.dismissProgress();
        }
        // A transport failure leaves the current orders and the empty view as they are.
        AppUtils.showNoNetworkDialog(this.fragment.getActivity());
    }

    @Override
    public final void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
        BaseProgressActivity baseProgressActivity = this.fragment.authActivity;
        if (baseProgressActivity != null) {
            baseProgressActivity.dismissProgress();
        }
        // Shown before parsing so an error response or unusable payload still shows the empty
        // message when no orders are listed.
        if (this.fragment.orders.isEmpty()) {
            EmptyViewHelper.emptyView.setVisibility(View.VISIBLE);
        }
        BasicModel basicModel = response.body();
        if (response.code() != 200) {
            AppUtils.showResponseMessage(this.fragment.authActivity, response);
            return;
        }
        Object obj = basicModel.items;
        // items must be the encrypted string form; null or any other type leaves the list
        // unchanged.
        if (obj == null || !(obj instanceof String)) {
            return;
        }
        String decrypt = AppUtils.decrypt((String) obj);
        try {
            JSONArray jSONArray = new JSONArray(decrypt);
            // Cleared only once the decrypted text has parsed as an array.
            this.fragment.orders.clear();
            for (int i = 0; i < jSONArray.length(); i++) {
                Order order = new Order(jSONArray.optJSONObject(i));
                this.fragment.orders.add(order);
            }
            this.fragment.adapter.notifyDataSetChanged();
            if (this.fragment.orders.size() > 0) {
                EmptyViewHelper.emptyView.setVisibility(View.GONE);
            } else {
                EmptyViewHelper.emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
}
