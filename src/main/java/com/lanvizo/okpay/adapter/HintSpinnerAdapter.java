/*
 * Feeds a list to a spinner dropdown with one-line rows but reports one item fewer, so the last
 * entry is never offered; an empty list still reports 0.
 */
package com.lanvizo.okpay.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public final class HintSpinnerAdapter<T> extends ArrayAdapter {

    public HintSpinnerAdapter(Context context, List<T> items) {
        super(context, android.R.layout.simple_dropdown_item_1line, items);
    }

    @Override
    public final int getCount() {
        int count = super.getCount();
        /* The last item is left out of the count */
        return count > 0 ? count - 1 : count;
    }
}
