/*
 * Lists stores passed in as JSON through the "data" extra and lets the user narrow them with a
 * five-column grid of service tags. The parsed list is kept whole in allStores, while
 * filteredStores is the list given to the store adapter. Filtering clears and refills
 * filteredStores in place, then refreshes the adapter. Tapping a store returns its view tag as the
 * "data" extra with RESULT_OK and closes the screen.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.adapter.SmallGridAdapter;
import com.lanvizo.okpay.adapter.StoreAdapter;
import com.lanvizo.okpay.api.model.Store;

import java.util.ArrayList;
import java.util.List;

import m8.i_2;
import m8.u_2;

public class StoreListActivity extends TitleBarActivity {

    private LinearLayoutManager storeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private StoreAdapter storeAdapter;
    private RecyclerView storeRecycler;
    private RecyclerView menuRecycler;
    private SmallGridAdapter menuAdapter;

    /**
     * allStores is replaced by the parsed list, while filteredStores is the object passed to
     * StoreAdapter and is only cleared and refilled afterwards.
     */
    private List<Store> allStores = new ArrayList<Store>();
    private List<Store> filteredStores = new ArrayList<Store>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_store_list);
        super.onCreate(savedInstanceState);

        titleText.setText("門市查詢");

        /* Store Adapter */
        String json = getIntent().getStringExtra("data");

        // Generate store list for display
        if (!TextUtils.isEmpty(json) && !json.contentEquals("null")) {

            i_2 gson = androidx.activity.e_2.i();
            try {
                allStores = gson.c(json, new t8.a_2<List<Store>>() {} .getType());
                // updateService runs on every store before any filtering reads mIntServiceList.
                for (Store store : allStores) {
                    store.updateService();
                }

                // Initially nothing is filtered out, so the shown list matches the parsed one.
                filteredStores.addAll(allStores);

                storeAdapter = new StoreAdapter(this, filteredStores);

            } catch (u_2 e) {
                e.printStackTrace();
            }
        }
        // Store list is empty
        else {
            // An absent extra, an empty string or the literal text "null" gives an adapter over
            // the empty list.
            storeAdapter = new StoreAdapter(this, filteredStores);
        }


        /* Menu Adapter */
        menuRecycler = findViewById(R.id.recyclerview);
        menuRecycler.setLayoutManager(new GridLayoutManager(this, 5));

        String[] array = getResources().getStringArray(R.array.store_grid_menu);
        menuAdapter = new SmallGridAdapter(array);
        menuRecycler.setAdapter(menuAdapter);
        menuAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (int)view.getTag();

                // 根據所有選取的 tag 來過濾條件
                List<Integer> selectedTag = new ArrayList<Integer>( menuAdapter.selectedItems.values() );

                // Every tap rebuilds the list from allStores, keeping a store only if its services
                // include all selected tags. With no tag selected, containsAll is true for every
                // store, so all are shown again. With tags 1 and 3 selected, a store offering 1, 2
                // and 3 stays, while one offering only 1 is dropped.
                filteredStores.clear();
                for (Store store : allStores) {
                    if (store.mIntServiceList.containsAll(selectedTag)) {
                        filteredStores.add(store);
                    }
                }

                // Refreshes the whole store list after filteredStores has been rebuilt.
                storeRecycler.getAdapter().notifyDataSetChanged();
            }
        });


        /* Store Recycler */
        storeRecycler = findViewById(R.id.rv_store);
        storeRecycler.setLayoutManager(storeLayoutManager);
        storeRecycler.setAdapter(storeAdapter);
        ((StoreAdapter)storeRecycler.getAdapter()).setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                // The tapped row's integer tag is sent back as "data"; the caller receives it with
                // RESULT_OK when this screen finishes.
                int position = (int)view.getTag();
                intent.putExtra("data", position);

                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
