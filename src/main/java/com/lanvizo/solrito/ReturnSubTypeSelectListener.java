/*
 * Takes the city at the selected spinner position from the return activity's cities list, stores
 * it as the current city, and refills the area spinner through SetAreaAdapter with that city's
 * areas.
 */
package com.lanvizo.solrito;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class ReturnSubTypeSelectListener implements AdapterView.OnItemSelectedListener {
    public final ReturnActivity.ReturnSectionAdapter.EditHolder holder;

    public ReturnSubTypeSelectListener(ReturnActivity.ReturnSectionAdapter.EditHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.holder.sectionAdapter.returnActivity.city = (String)this.holder.sectionAdapter.returnActivity.cities.get(position);
        List areas = (List)this.holder.sectionAdapter.returnActivity.areasByCity.get(this.holder.sectionAdapter.returnActivity.city);
        // Relies on every city having a list in areasByCity; an empty list or an absent
        // areaSpinner leaves the area choices as they were.
        if (areas.size() != 0 && this.holder.sectionAdapter.returnActivity.areaSpinner != null) {
            ReturnActivity.SetAreaAdapter(this.holder.sectionAdapter.returnActivity, areas);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
