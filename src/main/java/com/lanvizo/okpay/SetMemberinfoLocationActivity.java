/*
 * Collects a member's email, street address, city and district, and submits them with task 3
 * through SetAdditionApiTool.patchSetAddition. Cities and their district data come from a JSON
 * asset read in onCreate. Choosing a city passes that city's district text to loadAreas, which
 * rebuilds the second spinner. Each spinner list ends with a hint entry that is selected by
 * default. The send button is enabled only when both text fields are filled and the city and area
 * fields hold values, with area not equal to the hint. Pressing Next on the email keyboard chains
 * the city spinner, the district spinner and the address field through the areaClickPending flag.
 */
package com.lanvizo.okpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.lanvizo.okpay.adapter.HintSpinnerAdapter;
import com.lanvizo.okpay.api.SetAdditionApiTool;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetMemberinfoLocationActivity extends MemberEditActivity {

    private TextView sendButton;
    private EditText emailField;
    private EditText addressField;
    private AppCompatSpinner citySpinner;
    private AppCompatSpinner areaSpinner;

    /**
     * Last city and district picked in the spinners; both start null, and area is only set once a
     * city's district list has been loaded.
     */
    private String city;
    private String area;
    /**
     * District list currently bound to areaSpinner, with the hint last; it stays null until the
     * first successful loadAreas, and the area listener ignores selections until then.
     */
    private List<String> areas;

    /**
     * Maps each city name to its raw district text from the asset; a repeated city name keeps the
     * last entry.
     */
    private HashMap<String, String> cityAreaMap = new HashMap<String, String>();
    /**
     * Set when Next is pressed in the email field; loadAreas then opens the district list, and the
     * area listener clears the flag and moves focus to the address field.
     */
    private boolean areaClickPending = false;

    /**
     * Passed to setAmountWatcher for both text fields; only onConfirm acts, and it re-checks the
     * send button.
     */
    private ResultCallback inputChangeListener = new ResultCallback() {
        @Override
        public void onConfirm() {
            updateSendButton();
        }

        @Override
        public void onSuccess(String response) {

        }

        @Override
        public void onFailure() {

        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int type, KeyEvent keyEvent) {
            // Next starts the guided flow: it opens the city list, records that the district list
            // should follow, and hides the keyboard so the lists are visible; other actions are
            // returned unhandled.
            if (type == EditorInfo.IME_ACTION_NEXT) {
                citySpinner.performClick();
                areaClickPending = true;

                OkpayUtils.hideKeyboard(SetMemberinfoLocationActivity.this);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Disables first and re-enables only when every check passes, so any failed check leaves the
     * button off; for example, a chosen city with area still equal to the hint "區域" keeps it
     * disabled.
     */
    private void updateSendButton() {

        sendButton.setEnabled(false);

        String mail = emailField.getEditableText().toString();
        String address = addressField.getEditableText().toString();

        if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(area)) {
            if (!area.contentEquals("區域")) {
                sendButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        String mail = emailField.getEditableText().toString();
        String address = addressField.getEditableText().toString();

        // Repeats the checks of updateSendButton; an empty value, the hint district or an email
        // rejected by isValidEmail returns without sending a request.
        if (!TextUtils.isEmpty(mail) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(area)) {
            if (area.contentEquals("區域")) {
                return;
            }
            // 確認 email 是否合法
            if (!OkpayUtils.isValidEmail(this, mail)) {
                return;
            }

            // The progress dialog is dismissed only in onFailure; on confirm the flow continues
            // into the reward alert and this activity finishes.
            showProgressDialog();

            // 設定 location
            JSONObject payload = new JSONObject();
            try {
                payload.put("account", OkpayUtils.mAccount);
                payload.put("code", OkpayUtils.mCode);
                payload.put("email", mail);
                payload.put("address", address);
                payload.put("city", city);
                payload.put("area", area);
                payload.put("task", 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only onConfirm moves on: once the reward alert is acknowledged, the coupon step is
            // started and this screen finishes, so back navigation does not return here.
            SetAdditionApiTool.patchSetAddition(this, payload.toString(), new ResultCallback() {
                @Override
                public void onConfirm() {
                    showRewardAlert(600, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent();
                            intent.setClass(SetMemberinfoLocationActivity.this, SetMemberinfoCouponActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }

                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFailure() {
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the inherited backButton is then hidden so
        // this step shows no back control.
        setContentView(R.layout.activity_set_memberinfo_location);
        super.onCreate(savedInstanceState);

        backButton.setVisibility(View.INVISIBLE);

        sendButton = findViewById(R.id.tv_send);
        emailField = findViewById(R.id.et_email); emailField.setOnEditorActionListener(editorActionListener);
        // The address field gets a Done key and plain text input; it has no editor listener, so
        // Done does not open the spinners.
        addressField = findViewById(R.id.et_address); addressField.setImeOptions(EditorInfo.IME_ACTION_DONE); addressField.setRawInputType(InputType.TYPE_CLASS_TEXT);
        areaSpinner = findViewById(R.id.sp_area);
        citySpinner = findViewById(R.id.sp_city);

        sendButton.setOnClickListener(this);
        setAmountWatcher(addressField, inputChangeListener);
        setAmountWatcher(emailField, inputChangeListener);


        final List<String> cities = new ArrayList<String>();

        // Load taiwan city list
        JSONObject payload = null;
        try {
            payload = new JSONObject(OkpayUtils.loadJSONFromAsset(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the asset cannot be parsed, the city spinner is disabled and setup stops here,
        // leaving both spinners without listeners.
        if (payload == null) {
            citySpinner.setEnabled(false);
            return;
        }

        JSONArray resources = payload.optJSONArray("taiwan");

        // Each entry supplies a city name and its district data as text, which loadAreas later
        // parses as a JSON array.
        for (int i = 0; i < resources.length(); i++) {
            JSONObject json = resources.optJSONObject(i);
            String city = json.optString("city");
            String areaGroup = json.optString("area");

            cities.add(json.optString("city"));
            cityAreaMap.put(city, areaGroup);
        }

        // Bind city list to spinner
        cities.add("居住城市");
        ArrayAdapter<String> adapter = new HintSpinnerAdapter<String>(this, cities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);

        // 初始化預設值為 "居住城市"
        int defaultSelectedItemPosition = cities.size() - 1;
        // The hint is appended last and selected by index size-1; with 22 cities the list has 23
        // entries and the hint sits at index 22.
        citySpinner.setSelection(defaultSelectedItemPosition, true);


        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                city = cities.get(i);

                // Selecting the hint sets city to the hint text; it has no map entry, so the
                // district list is left unchanged.
                String area = cityAreaMap.get(city);
                if (area != null) {
                    loadAreas(area);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Bind area spinner
        List<String> areas = new ArrayList<String>();
        // This initial list only ends in the hint; because the field areas is still null, the area
        // listener ignores selections until a city has been loaded.
        areas.add("??");
        areas.add("區域");
        ArrayAdapter<String> areaAdapter = new HintSpinnerAdapter<String>(this, areas);
        areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        areaSpinner.setAdapter(areaAdapter);

        // 初始化預設值為 "區域"
        defaultSelectedItemPosition = areas.size() - 1;
        areaSpinner.setSelection(defaultSelectedItemPosition, true);
        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes the field list rather than the adapter's initial local list, so position
                // i matches the entries built in loadAreas.
                if (SetMemberinfoLocationActivity.this.areas != null) {
                    area = SetMemberinfoLocationActivity.this.areas.get(i);

                    // Ends the guided flow by moving focus to the address field once a district is
                    // picked.
                    if (areaClickPending) {
                        areaClickPending = false;
                        addressField.requestFocus();
                    }

                    updateSendButton();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Districts stay unselectable until loadAreas binds a real list and enables the spinner.
        areaSpinner.setEnabled(false);
    }

    // Load area according to the city
    private void loadAreas(String strAreas) {

        JSONArray areaArray = null;
        try {
            areaArray = new JSONArray(strAreas);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Malformed district text returns early, keeping the previous list and adapter.
        if (areaArray == null) {
            return;
        }

        areas = new ArrayList<String>();
        // Each district name is read from the "#text" key of its object; the hint is then appended
        // last, so 5 districts give 6 entries with the hint at index 5.
        for (int i = 0; i < areaArray.length(); i++) {
            JSONObject jAreas = areaArray.optJSONObject(i);
            areas.add(jAreas.optString("#text"));
        }

        // 在尾巴黏上 "區域"
        areas.add("區域");

        ArrayAdapter<String> adapter = new HintSpinnerAdapter<String>(this, areas);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter replaces the old one on every city change, and the hint is reselected so
        // no district from the previous city stays selected.
        areaSpinner.setAdapter(adapter);

        // 若有 pending click，就彈出 spinner 列表供使用者挑選
        int defaultSelectedItemPosition = areas.size() - 1;
        areaSpinner.setSelection(defaultSelectedItemPosition, true);
        areaSpinner.setEnabled(true);
        // The district list opens automatically only in the guided flow started from the email
        // field.
        if (areaClickPending) {
            areaSpinner.performClick();
        }
    }
}
