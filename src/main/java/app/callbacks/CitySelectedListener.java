/*
 * Handles a city choice on the location step. It records the city and looks up that city's areas,
 * stored as a JSON array string in the activity's cityAreaMap. It then rebuilds the area spinner
 * from each entry's "#text". It writes selectedCity, cityList and selectedArea on the shared
 * activity, then calls updateSendState so sending reflects the new choice.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.lanvizo.solrito.SetMemberinfoLocationActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the chosen city and fills the area spinner with its areas from taiwan.json. The areas
 * list becomes the activity's cityList, which MemberinfoLocationSelectListener reads by position.
 */
public final class CitySelectedListener implements AdapterView.OnItemSelectedListener {

    public final SetMemberinfoLocationActivity activity;
    public final List<String> cities;

    public CitySelectedListener(SetMemberinfoLocationActivity activity, ArrayList<String> cities) {
        this.activity = activity;
        this.cities = cities;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes cities, so this list must match the spinner's order.
        activity.selectedCity = cities.get(position);
        // The placeholder city has no areas, so the area spinner stays as it is.
        String areas = activity.cityAreaMap.get(activity.selectedCity);
        if (areas == null) {
            SetMemberinfoLocationActivity.updateSendState(activity);
            return;
        }
        ArrayList<String> areaList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(areas);
            for (int i = 0; i < array.length(); i++) {
                JSONObject area = array.optJSONObject(i);
                areaList.add(area.optString("#text"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed area string leaves the previous area list and spinner untouched, and
            // updateSendState is not called.
            return;
        }
        activity.cityList = areaList;
        // The old area belonged to the previous city, so the user must pick again.
        activity.selectedArea = null;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, areaList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.areaSpinner.setAdapter(adapter);
        activity.areaSpinner.setEnabled(true);
        SetMemberinfoLocationActivity.updateSendState(activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
