/*
 * RecyclerView adapter for the user's favorites, with a remove button in each row. Binding tags
 * the row and its remove button with the position. The remove listener reads that tag, sends a
 * delete request through UsersApi and drops the row at once. A network failure puts the favorite
 * back; a server reply goes to the shared callback.
 */
package com.lanvizo.okpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.api.model.Favorite;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.okpay.viewholder.FavoriteViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import status.ResponseStatus;

public final class FavoriteListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Favorite> favorites;

    /**
     * Attached only when holders are created, so it must be set before the list lays out rows.
     */
    public View.OnClickListener itemClickListener = null;

    public FavoriteListAdapter(Context context, List<Favorite> schedules) {
        this.favorites = schedules;
        this.context = context;
    }

    public final void setItemClickListener(View.OnClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * A 200 reply needs no further action. Any other status shows an API error toast but leaves
     * the removed row out.
     */
    private Callback<BasicModel> callback = new Callback<BasicModel>() {

        @Override
        public void onFailure(Call<BasicModel> call, Throwable t) {
        }

        @Override
        public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
            if (response.raw().code() == 200) {
                int successStatus = ResponseStatus.SUCCESS;
            } else {
                OkpayUtils.showApiResponseErrorToast(context, response);
            }
        }
    };

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag comes from onBindViewHolder. Every removal calls notifyDataSetChanged, so
            // the tags are rebound to current indexes.
            final int position = (int) v.getTag();
            final Favorite favorite = favorites.get(position);
            final UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);
            final JSONObject obj = new JSONObject();
            // The body carries the stored code and account, type "1" and the product number. A
            // JSONException is only printed, and the request is still sent with the fields already
            // put.
            try {
                obj.putOpt("code", OkpayUtils.mCode);
                obj.putOpt("account", OkpayUtils.mAccount);
                obj.putOpt("type", "1");
                obj.putOpt("prono", favorite.prono);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The row is removed right away, without waiting for the delete call. A failed call
            // puts it back and shows the error.
            usersApi.deleteFavorite(OkpayUtils.getAuthHeader(), OkpayUtils.encodeParameters(obj.toString())).enqueue(new Callback<BasicModel>() {
                @Override
                public void onFailure(Call<BasicModel> call, Throwable t) {
                    // The list may have shrunk while the call was in flight, so the index is
                    // clamped. With position 5 and 3 items left, the favorite goes back at index
                    // 3, the end.
                    favorites.add(Math.min(position, favorites.size()), favorite);
                    notifyDataSetChanged();
                    OkpayUtils.showNetworkErrorAlert(context);
                }

                @Override
                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                    callback.onResponse(call, response);
                }
            });
            // The failure callback uses the position and favorite captured above, not the list, so
            // removing here after enqueue is safe for that callback.
            favorites.remove(position);
            notifyDataSetChanged();
        }
    };

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder holder = new FavoriteViewHolder(
                inflater.inflate(R.layout.item_favorite, viewGroup, false)
        );
        // Every row shares one listener, which finds the favorite from the row's position tag.
        holder.itemView.setOnClickListener(itemClickListener);
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final Favorite schedule = favorites.get(i);
        viewHolder.itemView.setTag(i);
        FavoriteViewHolder holder = (FavoriteViewHolder) viewHolder;
        holder.priceText.setText("$" + schedule.price);
        holder.nameText.setText(schedule.proname);
        holder.codeText.setText(schedule.prono);
        // The status view is always hidden, and the price gets a literal "$" prefix rather than a
        // resource.
        holder.statusView.setVisibility(View.INVISIBLE);
        holder.removeButton.setOnClickListener(removeClickListener);
        holder.removeButton.setTag(i);
        Glide.with(context).load(schedule.pic).into(holder.imageView);

    }

    @Override
    public final int getItemCount() {
        return favorites.size();
    }

}
