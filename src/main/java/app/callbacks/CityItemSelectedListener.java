/*
 * Spinner listener that fills the area spinner when a city is chosen on EditMemberInfoActivity. It
 * stores the chosen city and looks up that city's area JSON array in the activity's fieldValues
 * map, which ProfileLoadCallback fills. It then rebuilds itemList from each entry's #text,
 * installs a new adapter and preselects the profile's saved area if one is found.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lanvizo.solrito.EditMemberInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final EditMemberInfoActivity activity;
    /**
     * Same list and order as the city spinner's adapter, so a spinner position indexes straight
     * into it.
     */
    private final List<String> cities;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.city = cities.get(position);
        String areas = this.activity.fieldValues.get(this.activity.city);
        // A city with no entry in fieldValues, or whose value fails to parse, leaves the area
        // spinner unchanged.
        if (areas != null) {
            JSONArray areaArray;
            try {
                areaArray = new JSONArray(areas);
            } catch (JSONException e) {
                e.printStackTrace();
                areaArray = null;
            }
            if (areaArray != null) {
                this.activity.itemList.clear();
                for (int i = 0; i < areaArray.length(); i++) {
                    JSONObject area = areaArray.optJSONObject(i);
                    this.activity.itemList.add(area.optString("#text"));
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_dropdown_item_1line, this.activity.itemList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.activity.areaSpinner.setAdapter(dataAdapter);
                this.activity.areaSpinner.setEnabled(true);
                for (int i2 = 0; i2 < this.activity.itemList.size(); i2++) {
                    // Only the first exact match is selected; with no match, the spinner keeps its
                    // default first position.
                    if (this.activity.profile.area.contentEquals(this.activity.itemList.get(i2))) {
                        this.activity.areaSpinner.setSelection(i2);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }

    public CityItemSelectedListener(EditMemberInfoActivity activity, ArrayList<String> cities) {
        this.activity = activity;
        this.cities = cities;
    }
}
