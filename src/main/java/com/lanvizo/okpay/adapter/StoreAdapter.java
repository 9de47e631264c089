/*
 * Lists stores with name, address, phone and a services line. The services line is built from the
 * store's comma-separated service numbers, each looked up in the service string array resource.
 * Row clicks go to one shared listener, which can read the row position from the view's tag.
 */
package com.lanvizo.okpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.R;
import com.lanvizo.okpay.api.model.Store;
import com.lanvizo.okpay.viewholder.StoreViewHolder;

import java.util.List;

public final class StoreAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Store> stores;
    public View.OnClickListener itemClickListener = null;

    public StoreAdapter(Context context, List<Store> stores) {
        this.context = context;
        this.stores = stores;
    }

    public final void setOnItemClickListener(View.OnClickListener listener){
        this.itemClickListener = listener;
    }

    @Override
    public final int getItemCount() {
        return stores.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        // The listener is attached when the row view is created, so setOnItemClickListener must be
        // called before rows exist; rows created earlier keep the old listener.
        view.setOnClickListener(itemClickListener);
        StoreViewHolder vh = new StoreViewHolder(view);
        return vh;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        StoreViewHolder vh = (StoreViewHolder)holder;
        // Lets the shared click listener tell which row was tapped.
        vh.itemView.setTag(position);
        Store store = stores.get(position);
        final String storeName = store.name;
        final String storeAddress = "門市地址 : "+store.address;
        final String storePhoneNumber = "門市電話 : "+store.phoneNumber;
        String storeServices = "門市服務 : ";
        if(!TextUtils.isEmpty(store.service)) {
            final String[] storeService = store.service.split(",");

            for (int i = 0; i < storeService.length; i++) {
                // Service numbers are 1-based, and each must parse as an integer or
                // Integer.valueOf throws NumberFormatException. For example, "1,3" gives indexes 0
                // and 2, so array entries 0 and 2 are joined by a comma.
                int temp = Integer.valueOf(storeService[i]) - 1;
                //要判斷temp是否大於或等於零或是小於或等於9
                if (temp >= 0 && temp <= 9) {
                    storeServices += context.getResources().getStringArray(R.array.service)[temp];
                }

                // The comma is added even when an out-of-range number was skipped, so "1,20" ends
                // with a comma.
                if (i + 1 < storeService.length){
                    storeServices += ",";
                }
            }
        }
        vh.serviceView.setText(storeServices);
        vh.phoneView.setText(storePhoneNumber);
        vh.nameView.setText(storeName);
        vh.addressView.setText(storeAddress);
    }
}
