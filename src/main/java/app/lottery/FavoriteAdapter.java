package app.lottery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.holder.FavoriteViewHolder;
import app.solrito.util.AppUtils;

import com.bumptech.glide.Glide;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.Favorite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class is an Adapter for the RecyclerView in a UI that displays favorite items.
 */
public final class FavoriteAdapter extends RecyclerView.Adapter {

    public List<Favorite> favorites;
    public Context context;

    /**
     * OnClickListener for the item views in the RecyclerView.
     * This is used to define what happens when a item is clicked.
     */
    public View.OnClickListener clickListener = null;

    /**
     * On 200, the callback only reads items. Non-200 responses and failures show a message.
     * The row has already been removed locally by then, so no outcome restores it.
     */
    public Callback<BasicModel> deleteCallback =
            new Callback<BasicModel>() {

                @Override
                public void onResponse(Call<BasicModel> apiCall,
                                       Response<BasicModel> basicModelApiResponse) {

                    int statusCode = basicModelApiResponse.raw().code(); // http status code

                    if (statusCode == 200) {
                        BasicModel model = basicModelApiResponse.body();
                        Object obj = model.items;
                        obj.toString();

                    } else {
                        AppUtils.showResponseMessage(context, basicModelApiResponse);
                    }
                }

                @Override
                public void onFailure(Call<BasicModel> call, Throwable throwable) {
                    AppUtils.showNoNetworkDialog(context);
                }
            };

    /**
     * OnClickListener for the delete item views in the RecyclerView.
     * This defines what happens when a delete item is clicked.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the position stored at bind time. It stays valid because every delete
            // rebinds all rows.
            int position = (Integer) v.getTag();
            Favorite favorite = favorites.get(position);
            UsersApi usersApi = APIClient.getInstance().create(UsersApi.class);

            JSONObject requestObject = new JSONObject();
            try {
                // putOpt skips a null value, so a missing code, account or prono is left out of
                // the request instead of being sent as null.
                requestObject.putOpt("code", AppUtils.userName);
                requestObject.putOpt("account", AppUtils.account);
                requestObject.putOpt("type", "1");
                requestObject.putOpt("prono", favorite.prono);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The body is the encrypted JSON string.
            usersApi.deleteFavorite(
                    AppUtils.getBasicAuthHeader(),
                    AppUtils.encrypt(requestObject.toString())
            ).enqueue(deleteCallback);

            // The row is removed without waiting for the server. notifyDataSetChanged rebinds
            // every row, so every row's tag is refreshed after positions shift.
            favorites.remove(position);
            notifyDataSetChanged();
        }
    };

    /**
     * Constructor for FavoriteAdapter.
     * @param context Context used to load the item images.
     * @param favorites List of Favorite to be displayed in RecyclerView.
     */
    public FavoriteAdapter(Context context, ArrayList<Favorite> favorites) {
        this.favorites = favorites;
        this.context = context;
    }

    /**
     * Creates a new ViewHolder for a data item. The View for the item will be created by
     * inflating the layout file.
     * @param viewGroup The ViewGroup into which the new View will be added after it is bound to an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder of FavoriteViewHolder type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_favorite, viewGroup, false);
        // Read only at creation, so clickListener must be set before the first holders are made.
        rootView.setOnClickListener(clickListener);
        return new FavoriteViewHolder(rootView);
    }

    /**
     * Binds the data at the specified position to the views in the ViewHolder.
     * @param holder The ViewHolder which should be bound to the data.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Favorite favorite = favorites.get(position);

        // The tag is the bind-time position, used by clickListener to find the favorite.
        holder.itemView.setTag(position);
        FavoriteViewHolder favoriteHolder = (FavoriteViewHolder) holder;
        String priceText = "$" + favorite.price;
        favoriteHolder.priceText.setText(priceText);
        favoriteHolder.nameText.setText(favorite.proname);
        favoriteHolder.numberText.setText(favorite.prono);
        // extraView is hidden for every favorite.
        favoriteHolder.extraView.setVisibility(View.INVISIBLE);

        // Every row shares one delete listener. The tag set below tells it which favorite to
        // remove.
        favoriteHolder.deleteButton.setOnClickListener(deleteClickListener);
        favoriteHolder.deleteButton.setTag(position);

        Glide.with(context).load(favorite.pic).into(favoriteHolder.image);
    }

    /**
     * Method to get the total number of items in the data set.
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return favorites.size();
    }
}
