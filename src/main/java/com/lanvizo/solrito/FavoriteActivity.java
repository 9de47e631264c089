/*
 * Loads the member's favorites from the server once in onCreate and shows them in a two-column
 * grid. Tapping one returns to MainActivity with that item's prourl. The request body holds code,
 * account and type 1; it is encrypted with AppUtils.encrypt and sent with the Basic auth header.
 * The response items are decrypted and parsed with Gson into the favorites list, which the adapter
 * shares.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lottery.FavoriteAdapter;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.Favorite;
import com.lanvizo.solrito.model.MyItemDecoration;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.callbacks.BaseToolbarActivity;

import ui.EmptyViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteActivity extends BaseToolbarActivity {

    @Override
    public final void onCreate(Bundle bundle) {

        setContentView(R.layout.activity_faborite);
        super.onCreate(bundle);

        titleView.setText("我的收藏");

        // The empty-state message is installed first. The response handler hides it only when at
        // least one favorite has been parsed.
        EmptyViewHelper.showEmptyMessage(getWindow().getDecorView(), "目前未有收藏商品");

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(favoritesAdapter);
        recyclerView.addItemDecoration(new MyItemDecoration());

        // Each item view's tag holds its position, which indexes favorites. MainActivity is
        // brought forward with CLEAR_TOP and gets the product url under "data", and then this
        // screen finishes.
        favoritesAdapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                final Favorite favorite = (Favorite) favorites.get(index);

                Intent intent = new Intent();
                intent.setClass(FavoriteActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("data", favorite.prourl);
                startActivity(intent);
                finish();
            }
        };

        final UsersApi api = APIClient.getInstance().create(UsersApi.class);

        String basicAuth = AppUtils.getBasicAuthHeader();

        JSONObject postItems = new JSONObject();

        try {
            postItems.put("code", AppUtils.userName);
            postItems.put("account", AppUtils.account);
            postItems.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON body is encrypted into one value before it goes into the call, alongside
        // the auth header.
        final Call<BasicModel> call = api.getFavorite(basicAuth, AppUtils.encrypt(postItems.toString()));

        showProgress();
        call.enqueue(new Callback<BasicModel>() {
            @Override
            public void onResponse(final Call<BasicModel> call, final Response<BasicModel> response) {

                dismissProgress();

                // Only HTTP 200 is parsed; any other code goes to showResponseMessage. The empty
                // view is made visible before parsing, so empty decrypted text or a
                // JsonSyntaxException leaves the empty message showing.
                if (response.raw().code() == HttpURLConnection.HTTP_OK) {
                    final BasicModel basicModel = response.body();
                    String rawText = AppUtils.decrypt(basicModel.items.toString());
                    EmptyViewHelper.emptyView.setVisibility(View.VISIBLE);
                    if (rawText != null && !rawText.isEmpty()) {
                        Gson parser = new Gson();

                        try {
                            // FavoriteListTypeToken supplies List<Favorite> as the target type,
                            // which a plain class literal cannot express because of erasure. The
                            // parsed items are appended to the shared list, and the adapter is
                            // told the whole data set changed.
                            List<Favorite> favoriteList = parser.fromJson(rawText, new FavoriteListTypeToken().getType());
                            favorites.addAll(favoriteList);
                            favoritesAdapter.notifyDataSetChanged();

                            if (favorites.size() > 0) {
                                EmptyViewHelper.emptyView.setVisibility(View.GONE);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppUtils.showResponseMessage(FavoriteActivity.this, response);
                }
            }

            @Override
            public void onFailure(final Call<BasicModel> call, final Throwable throwable) {
                // On a network failure the progress indicator is dismissed and the no-network
                // dialog is shown; the list stays as it was.
                dismissProgress();
                AppUtils.showNoNetworkDialog(FavoriteActivity.this);
            }
        });

    }

    /**
     * Raw list handed to the adapter when the activity is constructed. Data shows up later because
     * addAll fills this same instance.
     */
    public ArrayList favorites = new ArrayList<Favorite>();
    public FavoriteAdapter favoritesAdapter = new FavoriteAdapter(this, favorites);
    public RecyclerView recyclerView;
}
