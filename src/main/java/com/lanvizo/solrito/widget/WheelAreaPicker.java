/*
 * Lays out two curved wheel pickers side by side, city on the left and area on the right, filled
 * from the Taiwan city and area JSON returned by AppUtils.readTaiwanJson. The constructor parses
 * that JSON into City objects, fills the city wheel, and shows the first city's areas. Choosing a
 * city refills the area wheel through setAreaData. The getters read the wheels' current positions
 * to report the chosen city, area and zip code.
 */
package com.lanvizo.solrito.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.lanvizo.solrito.model.Area;
import com.lanvizo.solrito.model.City;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;

public class WheelAreaPicker extends LinearLayout {
  
  /**
   * areaNames is one list object reused for every city: it is cleared and refilled, then passed to
   * the area wheel again.
   */
  public ArrayList areaNames, cityNames;
  public ArrayList<City> cities;
  public WheelPicker cityPicker;
  public WheelPicker areaPicker;
  public List<Area> currentAreas;
  public Context context;
  public LinearLayout.LayoutParams layoutParams;
  
  public WheelAreaPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Both pickers share this params object: width 0 with weight 2 gives each half of the row.
    layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
    layoutParams.setMargins(5, 5, 5, 5);
    setOrientation(HORIZONTAL);
    this.context = context;
    context.getAssets();
    cityNames = new ArrayList();
    areaNames = new ArrayList();
    cityPicker = new WheelPicker(context, null);
    areaPicker = new WheelPicker(context, null);
    // The city picker is added first, so it sits on the left.
    configurePicker(cityPicker);
    configurePicker(areaPicker);
  
    ArrayList<City> result = new ArrayList<>();
  
    // Expected shape is an object whose "taiwan" array holds entries with a "city" name and an
    // "area" array. Any exception stops parsing and keeps the cities read so far.
    try {
      JSONObject jsonObject = null;
      try {
        jsonObject = new JSONObject(AppUtils.readTaiwanJson(context));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      
      JSONArray json3 = jsonObject.optJSONArray("taiwan");
      for (int i = 0; i < json3.length(); i++) {
        JSONObject item = json3.optJSONObject(i);
        String value = item.optString("city");
        JSONArray city_json = item.optJSONArray("area");
        ArrayList<Area> areas = new ArrayList<>();
        for (int j = 0; j < city_json.length(); j++) {
          JSONObject json = city_json.optJSONObject(j);
          Area area = new Area(json);
          areas.add(area);
        }
        City city = new City();
        city.setName(value);
        city.setArea(areas);
        result.add(city);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    cities = result;
    for (City city : cities) {
      cityNames.add(city.getName());
    }
    cityPicker.setData(cityNames);
    // Requires at least one city; with an empty list cities.get(0) throws inside the constructor.
    setAreaData(0);
    cityPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
      @Override
      public void onItemSelected(WheelPicker picker, Object data, int position) {
        setAreaData(position);
      }
    });
  }
  
  public final void configurePicker(WheelPicker picker) {
    layoutParams.weight = 2.0f;
    // 18dp converted to pixels, rounded
    picker.setItemTextSize((int) (context.getResources().getDisplayMetrics().density * 18.0f + 0.5f));
    picker.setSelectedItemTextColor(Color.parseColor("#353535"));
    picker.setCurved(true);
    picker.setLayoutParams(layoutParams);
    addView(picker);
  }
  
  /**
   * Replaces currentAreas with the chosen city's areas and resets the area wheel to its first
   * entry.
   */
  private void setAreaData(int index) {
    currentAreas = cities.get(index).getArea();
    areaNames.clear();
    for (Area area : currentAreas) {
      areaNames.add(area.name);
    }
    areaPicker.setData(areaNames);
    areaPicker.setSelectedItemPosition(0);
  }
  
  /**
   * getArea and getZip index currentAreas, which follows the last setAreaData call, by the area
   * wheel's current position.
   */
  public String getArea() {
    return currentAreas.get(areaPicker.getCurrentItemPosition()).name;
  }
  
  public String getCity() {
    return cities.get(cityPicker.getCurrentItemPosition()).getName();
  }
  
  public String getZip() {
    return currentAreas.get(areaPicker.getCurrentItemPosition()).zip;
  }
}
