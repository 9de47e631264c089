/*
 * Lists stores received as a JSON extra and lets the user narrow them with a five-column grid of
 * service icons. It returns the picked store's index. allStores keeps every parsed store, while
 * filteredStores, handed to the StoreAdapter, is cleared and refilled in place on each grid tap.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.api.model.Store;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.callbacks.BaseToolbarActivity;

import app.lottery.IconGridAdapter;
import app.lottery.StoreAdapter;

public class StoreListActivity extends BaseToolbarActivity {
  public RecyclerView gridRecyclerView;
  public RecyclerView storeRecyclerView;
  public IconGridAdapter gridAdapter;
  public LinearLayoutManager storeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

  public List<Store> allStores = new ArrayList<>();
  public ArrayList<Store> filteredStores = new ArrayList<>();

  public StoreAdapter storeAdapter;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_store_list);
    super.onCreate(savedInstanceState);
    titleView.setText("門市查詢");

    String listString = getIntent().getStringExtra("data");
    // A missing extra or the literal text null leaves both lists empty.
    if (TextUtils.isEmpty(listString) || listString.contentEquals("null")) {
      //stores is null
      storeAdapter = new StoreAdapter(this, filteredStores);
    } else {
      Gson gson = new Gson();
      try {
        allStores = (List<Store>) gson.fromJson(listString, new StoreListTypeToken().getType());
        for (Store store : allStores) {
          // This runs on every store before any filter reads mIntServiceList.
          store.updateService();
        }
        // filteredStores starts as a copy of every store, so the whole list shows until a filter
        // is chosen.
        filteredStores.addAll(allStores);
        storeAdapter = new StoreAdapter(this, filteredStores);
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
    }

    gridRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
    gridRecyclerView.setLayoutManager(layoutManager);

    gridAdapter = new IconGridAdapter(getResources().getStringArray(R.array.store_grid_menu));
    gridRecyclerView.setAdapter(gridAdapter);
    gridAdapter.itemClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A store is kept only if its mIntServiceList holds every selected value. With selections
        // 2 and 4, a store offering 1, 2 and 4 stays, and one offering 2 and 3 is dropped. With no
        // selection, containsAll of an empty list is true, so every store is kept.
        filteredStores.clear();
        List<?> selected = new ArrayList<>(gridAdapter.selections.values());
        for (Store store : allStores) {
          if (store.mIntServiceList.containsAll(selected)) {
            filteredStores.add(store);
          }
        }
        storeRecyclerView.getAdapter().notifyDataSetChanged();
      }
    };

    storeRecyclerView = (RecyclerView) findViewById(R.id.rv_store);
    storeRecyclerView.setLayoutManager(storeLayoutManager);
    storeRecyclerView.setAdapter(storeAdapter);

    ((StoreAdapter) storeRecyclerView.getAdapter()).itemClickListener =  new View.OnClickListener(){

      @Override
      public void onClick(View v){
        // The tag is read as a position in filteredStores, not in allStores.
        int position = (int) v.getTag();

        //回傳選擇之門市 (its position in the full list, which the map tab reads)
        Intent intent = new Intent();
        // indexOf matches by equals and returns the first hit. So filtered row 0 that is element 3
        // of allStores sends back 3.
        intent.putExtra("data",allStores.indexOf(filteredStores.get(position)));
        setResult(RESULT_OK, intent);
        finish();
      }
    };
  }
}
