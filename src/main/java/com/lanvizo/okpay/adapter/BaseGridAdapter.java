/*
 * Base RecyclerView adapter for grids of labelled cells. It inflates item_grid for each holder,
 * attaches one shared click listener and tags each cell with its position. The cell's content is
 * left to the subclass's bindItem.
 */
package com.lanvizo.okpay.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.R;
import com.lanvizo.okpay.viewholder.BaseViewHolder;

public abstract class BaseGridAdapter extends RecyclerView.Adapter {
    public String[] items;
    public View.OnClickListener itemClickListener = null;

    public BaseViewHolder createViewHolder(ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_grid, parent, false);
        // The listener is attached only when a holder is created, so setItemClickListener must be
        // called before the grid lays out its cells; later calls do not reach existing cells.
        view.setOnClickListener(itemClickListener);
        return new BaseViewHolder(view);
    }

    public BaseGridAdapter(String[] list) {
        items = list;
    }

    public final void setItemClickListener(View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The position tag lets the shared click listener find the clicked entry, for example
        // items[(int) v.getTag()].
        viewHolder.itemView.setTag(i);
        bindItem(viewHolder, i);
    }

    public abstract void bindItem(RecyclerView.ViewHolder viewHolder, int i);
}
