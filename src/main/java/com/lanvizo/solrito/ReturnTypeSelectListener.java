/*
 * Stores the AreaEntry at the chosen position of the list passed in as the return activity's
 * selectedArea; the list must line up with the spinner's items, and clearing the selection keeps
 * the last value.
 */
package com.lanvizo.solrito;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class ReturnTypeSelectListener implements AdapterView.OnItemSelectedListener {
    public final List items;
    public final ReturnActivity returnActivity;

    public ReturnTypeSelectListener(ReturnActivity returnActivity, List items) {
        this.returnActivity = returnActivity;
        this.items = items;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.returnActivity.selectedArea = (ReturnActivity.AreaEntry)this.items.get(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
