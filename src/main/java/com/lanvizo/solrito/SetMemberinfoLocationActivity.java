/*
 * Collects email, city, area and street address and sends them as a task 3 patch through
 * SetAdditionApiTool. onCreate builds the city list from the JSON returned by
 * AppUtils.readTaiwanJson, fills cityAreaMap with each city's area string, and gives both spinners
 * a trailing placeholder that starts selected. selectedCity and selectedArea are public and are
 * read by updateSendState and onClick, which accept only non-empty values and an area other than
 * the placeholder. After the patch, the reward dialog button opens SetMemberinfoCouponActivity and
 * finishes this screen.
 */
package com.lanvizo.solrito;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import app.auth.ResultHandler;
import app.callbacks.CitySelectedListener;
import app.callbacks.InputBackgroundWatcher;
import app.callbacks.MemberinfoLocationSelectListener;
import app.callbacks.SkipProfileActivity;
import app.lottery.HideLastArrayAdapter;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.SetAdditionApiTool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetMemberinfoLocationActivity extends SkipProfileActivity {

    public TextView sendButton;
    public EditText emailEdit, addressEdit;
    public AppCompatSpinner citySpinner, areaSpinner;
    public ArrayList cityList;
    /**
     * Maps each city name to its raw area string from the JSON; a city listed twice appears twice
     * in the spinner but keeps only its last area here.
     */
    public HashMap<String, String> cityAreaMap = new HashMap<>();
    /**
     * This class only reads these two; null counts as empty in the send checks, so send stays
     * disabled until both are set.
     */
    public String selectedCity;
    public String selectedArea;
    public boolean cityPicked = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set_memberinfo_location);
        super.onCreate(savedInstanceState);
        // Hidden so this step offers no way back through the toolbar.
        backButton.setVisibility(View.INVISIBLE);
        sendButton = (TextView) findViewById(R.id.tv_send);
        emailEdit = (EditText) findViewById(R.id.et_email);
        emailEdit.setOnEditorActionListener(editorActionListener);
        addressEdit = (EditText) findViewById(R.id.et_address);
        // The address field shows a done action and takes plain text; only the email field gets
        // the editor listener that opens the city spinner.
        addressEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addressEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
        areaSpinner = (AppCompatSpinner) findViewById(R.id.sp_area);
        citySpinner = (AppCompatSpinner) findViewById(R.id.sp_city);
        sendButton.setOnClickListener(this);
        // Registered before the city data is loaded, so the send click and both text watchers
        // still work when the early return below happens.
        addressEdit.addTextChangedListener(new InputBackgroundWatcher(addressEdit, validationListener));
        emailEdit.addTextChangedListener(new InputBackgroundWatcher(emailEdit, validationListener));

        ArrayList cities = new ArrayList<String>();
        JSONObject jsonBody = null;

        String taiwanJson = AppUtils.readTaiwanJson(this);
        try {
            jsonBody = new JSONObject(taiwanJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without the city data the city picker stays disabled
        if (jsonBody == null) {
            // Returning here also skips the area spinner setup, so it never receives an adapter.
            citySpinner.setEnabled(false);
            return;
        }
        JSONArray taiwanArray = jsonBody.optJSONArray("taiwan");
        // Each JSON entry adds its city to the spinner list in file order and its area string to
        // cityAreaMap.
        for (int i = 0; i < taiwanArray.length(); i++) {
            JSONObject tempObject = taiwanArray.optJSONObject(i);
            String city = tempObject.optString("city");
            String area = tempObject.optString("area");
            String cityItem = tempObject.optString("city");
            cities.add(cityItem);
            cityAreaMap.put(city, area);
        }

        // The placeholder is appended last and selected below; with 22 JSON entries the list has
        // 23 items and index 22 is the placeholder.
        cities.add("居住城市");
        ArrayAdapter<String> adapter_city = new HideLastArrayAdapter<>(this, cities);
        adapter_city.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter_city);
        int index = cities.size() - 1;
        citySpinner.setSelection(index, true);
        // CitySelectedListener receives this same list, so its positions match the adapter's.
        citySpinner.setOnItemSelectedListener(new CitySelectedListener(this, cities));

        // The area spinner starts with a filler entry plus the 區域 placeholder, selects the
        // placeholder at index 1 and is disabled; send stays off while selectedArea equals that
        // placeholder.
        ArrayList areaArray = new ArrayList<String>();
        areaArray.add("??");
        areaArray.add("區域");
        ArrayAdapter<String> adapter_area = new HideLastArrayAdapter<>(this, areaArray);
        adapter_area.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(adapter_area);
        index = areaArray.size() - 1;
        areaSpinner.setSelection(index, true);
        areaSpinner.setOnItemSelectedListener(new MemberinfoLocationSelectListener(this));
        areaSpinner.setEnabled(false);

    }

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean consumed = false;
            // Returning true only for IME next consumes it; instead of moving focus it opens the
            // city dropdown and hides the keyboard.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                citySpinner.performClick();
                cityPicked = true;
                AppUtils.hideKeyboard(SetMemberinfoLocationActivity.this);
                consumed = true;
            }
            return consumed;
        }
    };


    /**
     * Text changes in email or address report here; only onCancel acts, re-evaluating the send
     * button.
     */
    public ResultHandler validationListener = new ResultHandler() {
        @Override
        public void onChoose(String dateSelected) {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onCancel() {
            updateSendState(SetMemberinfoLocationActivity.this);
        }
    };

    /**
     * Requires non-empty email and address, a non-empty selectedCity, and a selectedArea that is
     * non-empty and not the placeholder. Email format is not checked here, so send can be enabled
     * for a malformed address, and onClick then rejects it with a toast.
     */
    public static void updateSendState(SetMemberinfoLocationActivity activity) {
        activity.sendButton.setEnabled(false);
        String emailString = activity.emailEdit.getEditableText().toString();
        String addressString = activity.addressEdit.getEditableText().toString();
        if (!TextUtils.isEmpty(emailString) && !TextUtils.isEmpty(addressString) && !TextUtils.isEmpty(activity.selectedCity) && !TextUtils.isEmpty(activity.selectedArea) && !activity.selectedArea.contentEquals("區域")) {
            activity.sendButton.setEnabled(true);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        String emailString = emailEdit.getEditableText().toString();
        String addressString = addressEdit.getEditableText().toString();
        // Same conditions as updateSendState, repeated because any click reaching here is treated
        // as a submit.
        if (TextUtils.isEmpty(emailString) || TextUtils.isEmpty(addressString) || TextUtils.isEmpty(selectedCity) || TextUtils.isEmpty(selectedArea)) {
            return;
        }
        if (selectedArea.contentEquals("區域")) return;
        boolean valid = true;
        // matches() needs the whole text to fit the pattern, so text with surrounding spaces
        // fails; only the toast is shown, and no progress has been started yet.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
            Toast.makeText(this, "您輸入的email格式不正確", Toast.LENGTH_LONG).show();
            valid = false;
        }
        if (!valid) return;
        showProgress();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", AppUtils.account);
            jsonObject.put("code", AppUtils.userName);
            jsonObject.put("email", emailString);
            jsonObject.put("address", addressString);
            jsonObject.put("city", selectedCity);
            jsonObject.put("area", selectedArea);
            // The area is sent as the selected string itself, not looked up in cityAreaMap.
            jsonObject.put("task", 3);
        } catch (JSONException JE) {
            JE.printStackTrace();
        }

        SetAdditionApiTool.patchSetAddition(this, jsonObject.toString(), new ResultHandler() {
            @Override
            public void onChoose(String dateSelected) {

            }

            @Override
            public void onReset() {
                dismissProgress();
            }

            @Override
            public void onCancel() {
                // The dialog button opens SetMemberinfoCouponActivity with no extras, which makes
                // that screen hide its back button, then finishes this one.
                showRewardDialog(600, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent dataIntent = new Intent();
                        dataIntent.setClass(SetMemberinfoLocationActivity.this, SetMemberinfoCouponActivity.class);
                        startActivity(dataIntent);
                        finish();
                    }
                });
            }
        });
    }
}
