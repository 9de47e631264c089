/*
 * Binds stores to rows that show the name, address, phone and a comma-separated list of service
 * names. Each row's tag holds its position, so the single itemClickListener, attached when rows
 * are created, can tell which store was tapped. Service codes in a store are 1-based indexes into
 * a string array resource.
 */
package app.lottery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.model.Store;

import app.lottery.holder.StoreViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *  商店Adapter
 * </pre>
 */
public final class StoreAdapter extends RecyclerView.Adapter {

    // 商店
    public List<Store> stores;

    // item監聽
    public View.OnClickListener itemClickListener = null;

    public Context context;

    /**
     * The given list is stored directly, not copied.
     */
    public StoreAdapter(Context context, ArrayList stores) {
        this.context = context;
        this.stores = stores;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        // The listener is read only here at creation, so it must be set before the list first
        // creates rows.
        view.setOnClickListener(itemClickListener);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        StoreViewHolder holder = (StoreViewHolder) viewHolder;
        // 將記錄的position標籤設給item
        holder.itemView.setTag(position);

        // 取得商店
        Store store = stores.get(position);

        String name = store.name;
        String address = "門市地址 : " + store.address;
        String phoneNo = "門市電話 : " + store.phoneNumber;
        String serviceName = "門市服務 : ";

        if (!TextUtils.isEmpty(store.service)) {
            // Codes are 1-based, so "1,3" yields the first and third array entries joined by a
            // comma. A code outside 1 to 10 adds no name but still adds its separator. A
            // non-numeric code throws NumberFormatException.
            String[] services = store.service.split(",");
            for (int i = 0; i < services.length; i++) {
                int position2 = Integer.valueOf(services[i]) - 1;
                if (position2 >= 0 && position2 <= 9) {
                    String sArr[] = context.getResources().getStringArray(R.array.service);
                    serviceName = serviceName + sArr[position2];
                }

                if (i + 1 < services.length) {
                    serviceName = serviceName + ",";
                }
            }
        }

        holder.serviceView.setText(serviceName);
        holder.phoneView.setText(phoneNo);
        holder.nameView.setText(name);
        holder.addressView.setText(address);
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

}
