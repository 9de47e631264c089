/*
 * Shows a return form for one order and sends the return request. The order arrives in the intent
 * under "name_order", and onCreate loads city and district lists from an app asset before it
 * builds a sectioned RecyclerView. The adapter picks each row's layout by section and row, and
 * edit rows register their EditText and Spinner views in the activity's fields while they are
 * being bound. A TextWatcher copies typed text into fieldTexts so a rebound row shows it again,
 * and selecting a county fills the area spinner, whose selection sets the district. The submit
 * button checks the registered views, posts a JSON request and, on success, hands the order back
 * to the caller.
 */
package com.lanvizo.okpay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.z_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.model.Order;
import com.lanvizo.okpay.model.Product;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnActivity extends BaseActivity {

    private static final String TAG = "ReturnActivity";

    /**
     * Section numbers run from 1 to 6. Adapter code turns a zero-based section index into a number
     * through values(), so index 0 is ORDER and index 4 is PAYMENT; COUNT is never reached as a
     * section because getSectionCount stops below it.
     */
    public static final class Section {
        public static final int ORDER = 1;
        public static final int PRODUCTS = 2;
        public static final int ORDER_INFO = 3;
        public static final int ADDRESS_FORM = 4;
        public static final int PAYMENT = 5;
        public static final int COUNT = 6;

        private static final int[] VALUES = new int[]{1, 2, 3, 4, 5, 6};

        /**
         * Returns a copy, so a caller that changes the array it gets cannot change VALUES for
         * later lookups.
         */
        public static int[] values() {
            int[] ret = VALUES;
            return ret.clone();
        }

        protected Section() {
        }
    }

    private RecyclerView recyclerView;
    private ReturnAdapter adapter;
    private Order order;
    private EditText receiverField;
    private EditText countyField;
    private EditText areaField;
    private EditText addressField;
    private EditText phoneField;
    private EditText emailField;
    private EditText bankField;
    private EditText accountNameField;
    private EditText accountNumberField;
    private Spinner countySpinner;
    private Spinner areaSpinner;
    /**
     * The area picked in the area spinner. submit reads its name for the address and its zip for
     * the "zip" field.
     */
    private Area2 district;
    /**
     * City name picked in the county spinner. It is the key into districtsByCity and the start of
     * the submitted address.
     */
    private String city;
    /**
     * City names in the order the asset lists them. Position i in the county spinner is
     * cities.get(i), because this same list backs the spinner's adapter.
     */
    private List<String> cities = new ArrayList<>();
    /**
     * Districts for each city name. If the asset repeats a city name, cities lists it twice but
     * the map keeps only the list read last.
     */
    private Map<String, List<Area2>> districtsByCity = new HashMap<>();
    /**
     * Text typed into each edit field, indexed by the field number passed to bindEditRow: 0
     * receiver, 1 county, 2 area, 3 address, 4 phone, 5 email, 6 bank, 7 account name, 8 account
     * number. A rebound row reads its slot to show what was typed before.
     */
    private final String[] fieldTexts = new String[9];


    /**
     * One district with its display name and zip code. toString returns the name, and that is the
     * text the ArrayAdapter in populateAreaSpinner shows for each entry.
     */
    public final class Area2 {
        public String name;
        public String zip;

        private Area2(String name2, String zip2) {
            this.name = name2;
            this.zip = zip2;
        }

        @Override
        public final String toString() {
            return this.name;
        }
    }


    /**
     * Sectioned adapter over the order and the return form. Every row count, view type and binding
     * first maps the section index through Section.values(), so all three methods must agree on
     * the same section numbers.
     */
    public final class ReturnAdapter extends k2.d {
        final ReturnActivity activity() {
            return ReturnActivity.this;
        }

        @Override
        public final int getSectionCount() {
            // Gives five sections, indices 0 to 4, which map to ORDER through PAYMENT.
            return Section.COUNT - 1;
        }

        @Override
        public final int getItemCount(int section) {
            switch (Section.values()[section]) {
                case Section.ORDER:
                    return 1;
                case Section.PRODUCTS:
                    return order.getProducts().size();
                case Section.ORDER_INFO:
                    return 3;
                case Section.PAYMENT:
                    if (order.getPayment().payMethod == 3) {
                        return 5;
                    }
                    return 2;
                case Section.ADDRESS_FORM:
                    return 7;
            }
            return 0;
        }

        /**
         * Header row whose title comes from getHeaderTitle.
         */
        public final class HeaderHolder extends k2.e_2 {
            private final TextView titleView = (TextView) this.itemView.findViewById(R.id.title);

            public HeaderHolder(View v) {
                super(v);
            }

            /**
             * section is already the Section number from 1 to 5, not the zero-based index;
             * onBindHeaderViewHolder converts it first.
             */
            public static void bindTitle(HeaderHolder holder, int section) {
                holder.titleView.setText(ReturnActivity.getHeaderTitle(holder.adapter().activity(), section));
            }

            private ReturnAdapter adapter() {
                return ReturnAdapter.this;
            }
        }

        public final class TextHolder extends k2.e_2 {
            private final TextView textView = (TextView) this.itemView.findViewById(R.id.text);

            public TextHolder(View v) {
                super(v);
            }

            public static void bindText(TextHolder holder, String text) {
                holder.textView.setText(text);
            }
        }

        public final class ProductHolder extends k2.e_2 {
            private final TextView nameView = (TextView) this.itemView.findViewById(R.id.name);
            private final TextView amountView = (TextView) this.itemView.findViewById(R.id.amount);

            public ProductHolder(View v) {
                super(v);
            }

            public static void bindProduct(ProductHolder holder, Product prod) {
                holder.nameView.setText(prod.name);
                // The amount text comes from the activity's formatAmount, not from the raw product
                // value.
                holder.amountView.setText(holder.adapter().activity().formatAmount(prod.amount));
            }

            private ReturnAdapter adapter() {
                return ReturnAdapter.this;
            }
        }

        /**
         * Empty row for view type 993. It separates the bank fields from the button and ends the
         * address section, and it binds nothing.
         */
        public final class PaddingHolder extends k2.e_2 {
            public PaddingHolder(View v) {
                super(v);
            }
        }

        /**
         * Row that shows either an EditText or a Spinner with a down arrow. field is the
         * fieldTexts slot this row writes to. It is -1 while the row is being rebound and for rows
         * that have no slot.
         */
        public final class EditHolder extends k2.e_2 {
            private final Button button = (Button) this.itemView.findViewById(R.id.button);
            private final EditText editText = (EditText) this.itemView.findViewById(R.id.edittext);
            private final Spinner spinner = (Spinner) this.itemView.findViewById(R.id.spinner);
            private final ImageView arrowView = (ImageView) this.itemView.findViewById(R.id.arrow_down);
            private int field = -1;

            public EditHolder(View v) {
                super(v);
                this.editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Writes only while field is set. bindEditRow clears field before it calls
                        // setText, so text set during binding is not stored in any slot.
                        if (field >= 0) {
                            adapter().activity().fieldTexts[field] = s.toString();
                        }
                    }
                });
            }

            /**
             * Binds the row to the form field given by {@code field}; county and area rows show a spinner
             * instead of the text field.
             */
            public static void bindEditRow(EditHolder holder, String hint, int inputType, int field) {
                // useSpinner stays true only for fields 1 and 2; every other case clears it.
                boolean useSpinner = true;
                final ReturnActivity activity = holder.adapter().activity();
                switch (field) {
                    case 0:
                        ReturnActivity.setReceiverField(activity, holder.editText);
                        useSpinner = false;
                        break;
                    case 1:
                        ReturnActivity.setCountyField(activity, holder.editText);
                        ReturnActivity.setCountySpinner(activity, holder.spinner);
                        // The county spinner is enabled and filled only when the asset gave at
                        // least one city. Otherwise it stays disabled and has no entries.
                        if (ReturnActivity.getDistrictsByCity(activity) != null
                                && ReturnActivity.getDistrictsByCity(activity).size() != 0) {
                            ReturnActivity.getCountySpinner(activity).setEnabled(true);
                            ArrayAdapter<String> countyAdapter = new ArrayAdapter<>(activity,
                                    android.R.layout.simple_dropdown_item_1line, ReturnActivity.getCities(activity));
                            countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            ReturnActivity.getCountySpinner(activity).setAdapter(countyAdapter);
                            // Picking a county stores the city and refills the area spinner with
                            // that city's districts, but only once the area row has been bound and
                            // has registered its spinner.
                            ReturnActivity.getCountySpinner(activity).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    ReturnActivity.setCity(activity, (String) ReturnActivity.getCities(activity).get(i));
                                    List list = (List) ReturnActivity.getDistrictsByCity(activity).get(ReturnActivity.getCity(activity));
                                    if (list.size() != 0 && ReturnActivity.getAreaSpinner(activity) != null) {
                                        ReturnActivity.populateAreaSpinner(activity, list);
                                    }
                                }

                                @Override
                                public final void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });
                            break;
                        }
                        ReturnActivity.getCountySpinner(activity).setEnabled(false);
                        break;
                    case 2:
                        ReturnActivity.setAreaField(activity, holder.editText);
                        ReturnActivity.setAreaSpinner(activity, holder.spinner);
                        if (ReturnActivity.getDistrictsByCity(activity) != null
                                && ReturnActivity.getDistrictsByCity(activity).size() != 0) {
                            ReturnActivity.getAreaSpinner(activity).setEnabled(true);
                            // The area list is filled by whichever happens second: this bind, when
                            // a city was already picked, or the county selection, when the area
                            // spinner was already registered.
                            if (!TextUtils.isEmpty(ReturnActivity.getCity(activity))) {
                                List list = (List) ReturnActivity.getDistrictsByCity(activity).get(ReturnActivity.getCity(activity));
                                if (list.size() != 0 && ReturnActivity.getAreaSpinner(activity) != null) {
                                    ReturnActivity.populateAreaSpinner(activity, list);
                                }
                            }
                            break;
                        }
                        ReturnActivity.getAreaSpinner(activity).setEnabled(false);
                        break;
                    case 3:
                        ReturnActivity.setAddressField(activity, holder.editText);
                        useSpinner = false;
                        break;
                    case 4:
                        ReturnActivity.setPhoneField(activity, holder.editText);
                        useSpinner = false;
                        break;
                    case 5:
                        ReturnActivity.setEmailField(activity, holder.editText);
                        useSpinner = false;
                        break;
                    case 6:
                        ReturnActivity.setBankField(activity, holder.editText);
                        useSpinner = false;
                        break;
                    case 7:
                        ReturnActivity.setAccountNameField(activity, holder.editText);
                        useSpinner = false;
                        break;
                    case 8:
                        ReturnActivity.setAccountNumberField(activity, holder.editText);
                        // Only the account number row, the last bank field, gets this listener.
                        // Returning false for any other action leaves the default editor handling
                        // in place.
                        ReturnActivity.getAccountNumberField(activity).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                                // done, next, go or the enter key close the keyboard
                                if (actionId != 6 && actionId != 5 && actionId != 2 && (event == null || event.getKeyCode() != 66)) {
                                    return false;
                                }
                                OkpayUtils.hideKeyboard(activity);
                                return true;
                            }
                        });
                        useSpinner = false;
                        break;
                    default:
                        useSpinner = false;
                        break;
                }
                // Clearing field first keeps the TextWatcher from copying the text set below into
                // the slot of the field this row showed before. For example, a row that last
                // showed field 3 with "X" and is now bound to field 4 with nothing saved calls
                // setText(""). The watcher skips because field is -1, so slot 3 keeps "X", and
                // field becomes 4 only after that.
                holder.field = -1;
                holder.editText.setHint(hint);
                holder.editText.setInputType(inputType);
                // The text field shows the text last typed for this field, or is emptied when
                // there is none.
                String text = field >= 0 ? activity.fieldTexts[field] : null;
                if (TextUtils.isEmpty(text)) {
                    holder.editText.setText("");
                } else {
                    holder.editText.setText(text);
                }
                holder.field = field;
                // Spinner rows hide the EditText, so the typed-text slots 1 and 2 are not used for
                // input. The chosen city and district live in the city and district fields
                // instead.
                if (useSpinner) {
                    holder.editText.setVisibility(View.GONE);
                    holder.spinner.setVisibility(View.VISIBLE);
                    holder.arrowView.setVisibility(View.VISIBLE);
                    return;
                }
                holder.editText.setVisibility(View.VISIBLE);
                holder.spinner.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.GONE);
            }

            private ReturnAdapter adapter() {
                return ReturnAdapter.this;
            }
        }

        /**
         * Row holding the submit button; a click runs submit on the activity.
         */
        public final class ButtonHolder extends k2.e_2 implements View.OnClickListener {
            public ButtonHolder(View v) {
                super(v);
                this.itemView.findViewById(R.id.button).setOnClickListener(this);
            }

            @Override
            public final void onClick(View v) {
                ReturnActivity.submit(ReturnActivity.this);
            }
        }

        @Override
        public final int getItemViewType(int s, int i, int previous) {
            // Any value other than -1 from the base adapter is returned unchanged. Otherwise the
            // type picks the layout in onCreateViewHolder: 990 text, 991 product, 992 edit, 993
            // padding, 994 button. For example, payMethod 3 at row 4 gives 994, and any other
            // payMethod at row 1 gives 994.
            int myViewType = super.getItemViewType(s, i, previous);
            if (myViewType != -1) {
                return myViewType;
            }
            switch (Section.values()[s]) {
                case Section.ORDER:
                    return 990;
                case Section.PRODUCTS:
                    return 991;
                case Section.ORDER_INFO:
                    return 990;
                case Section.PAYMENT:
                    if (order.getPayment().payMethod == 3) {
                        if (i == 3) {
                            return 993;
                        }
                        if (i == 4) {
                            return 994;
                        }
                        return 992;
                    } else if (i == 1) {
                        return 994;
                    } else {
                        return 990;
                    }
                case Section.ADDRESS_FORM:
                    if (i == 6) {
                        return 993;
                    }
                    return 992;
                default:
                    return myViewType;
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // -2 gets the header layout. 990 and any type not listed fall through to the text row.
            switch (viewType) {
                case -2:
                    view = androidx.activity.e_2.e(parent, R.layout.item_return_header, parent, false);
                    return new HeaderHolder(view);
                case 991:
                    view = androidx.activity.e_2.e(parent, R.layout.item_return_product, parent, false);
                    return new ProductHolder(view);
                case 992:
                    view = androidx.activity.e_2.e(parent, R.layout.item_return_edit, parent, false);
                    return new EditHolder(view);
                case 993:
                    view = androidx.activity.e_2.e(parent, R.layout.item_return_padding, parent, false);
                    return new PaddingHolder(view);
                case 994:
                    view = androidx.activity.e_2.e(parent, R.layout.item_return_button, parent, false);
                    return new ButtonHolder(view);
                default:
                    view = androidx.activity.e_2.e(parent, R.layout.item_return_text, parent, false);
                    return new TextHolder(view);
            }
        }

        @Override
        public final void onBindHeaderViewHolder(k2.e_2 holder, int section, boolean expanded) {
            // Converts the zero-based index to the Section number before the title lookup.
            HeaderHolder.bindTitle((HeaderHolder) holder, Section.values()[section]);
        }

        @Override
        public final void onBindFooterViewHolder(k2.e_2 holder, int section) {
        }

        @Override
        public final void onBindViewHolder(k2.e_2 holder, int section, int position, int what) {
            String tv = null;
            int i;
            // Rows that set no input type of their own use 1.
            int inputType = 1;
            switch (Section.values()[section]) {
                case Section.ORDER:
                    TextHolder.bindText((TextHolder) holder, order.getOrderID());
                    return;
                case Section.PRODUCTS:
                    ProductHolder.bindProduct((ProductHolder) holder, (Product) order.getProducts().get(position));
                    return;
                case Section.ORDER_INFO:
                    if (position == 0) {
                        TextHolder.bindText((TextHolder) holder, getString(R.string.order_title_value_format, getString(R.string.order_date), order.getDate()));
                        return;
                    } else if (position == 1) {
                        TextHolder.bindText((TextHolder) holder, getString(R.string.order_title_value_format, getString(R.string.return_shipping), getString(order.getShipmentAddress().getShippingTextResource())));
                        return;
                    } else if (position == 2) {
                        TextHolder.bindText((TextHolder) holder, getString(R.string.order_title_value_format, getString(R.string.order_price), formatPrice(order.getPriceText())));
                        return;
                    } else {
                        TextHolder.bindText((TextHolder) holder, null);
                        return;
                    }
                case Section.PAYMENT:
                    // For payMethod 3, rows 0 to 2 bind edit fields 6 to 8 with the bank hints.
                    // Rows 3 and 4 are the padding and the button, which need no binding, so the
                    // method returns early.
                    if (order.getPayment().payMethod == 3) {
                        if (position == 0) {
                            tv = getString(R.string.return_hint_bank);
                            i = 6;
                        } else if (position == 1) {
                            tv = getString(R.string.return_hint_account_name);
                            i = 7;
                        } else if (position == 2) {
                            tv = getString(R.string.return_hint_account_number);
                            inputType = 2;
                            i = 8;
                        } else if (position != 3 && position != 4) {
                            i = -1;
                            inputType = 1;
                        } else {
                            return;
                        }
                        EditHolder.bindEditRow((EditHolder) holder, tv, inputType, i);
                        return;
                    } else if (order.getPayment().payMethod == 1) {
                        if (position == 0) {
                            TextHolder.bindText((TextHolder) holder, getString(R.string.return_text_credit_card));
                            return;
                        } else {
                            return;
                        }
                    } else if (order.getPayment().payMethod == 2 && position == 0) {
                        TextHolder.bindText((TextHolder) holder, getString(R.string.return_text_all_pay));
                        return;
                    } else {
                        return;
                    }
                case Section.ADDRESS_FORM:
                    // Positions 0 to 5 bind to the fieldTexts slots with the same numbers.
                    // Position 6 is the padding row and returns without binding.
                    switch (position) {
                        case 0:
                            i = 0;
                            tv = getString(R.string.return_hint_receiver);
                            break;
                        case 1:
                            i = 1;
                            tv = getString(R.string.return_hint_county);
                            break;
                        case 2:
                            i = 2;
                            tv = getString(R.string.return_hint_area);
                            break;
                        case 3:
                            i = 3;
                            tv = getString(R.string.return_hint_address);
                            break;
                        case 4:
                            tv = getString(R.string.return_hint_phone);
                            i = 4;
                            inputType = 3;
                            break;
                        case 5:
                            tv = getString(R.string.return_hint_email);
                            i = 5;
                            // 33 is TYPE_CLASS_TEXT plus the email-address variation value (32).
                            inputType = 33;
                            break;
                        case 6:
                            return;
                        default:
                            i = -1;
                            inputType = 1;
                            break;
                    }
                    EditHolder.bindEditRow((EditHolder) holder, tv, inputType, i);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Passes clicks on to the base activity.
        v.getId();
        super.onClick(v);
    }

    /**
     * Rebuilds cities and districtsByCity from the JSON asset and returns false if that text does
     * not parse. It expects a top-level "taiwan" array of objects, each with a "city" name and an
     * "area" value. Both collections are cleared first, so a second call replaces the data instead
     * of adding to it.
     */
    private boolean loadCities() {
        JSONArray city;
        this.cities.clear();
        this.districtsByCity.clear();
        JSONObject jSONObject = null;
        try {
            jSONObject = new JSONObject(OkpayUtils.loadJSONFromAsset(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jSONObject == null) {
            return false;
        }
        city = jSONObject.optJSONArray("taiwan");
        for (int i = 0; i < city.length(); i++) {
            JSONObject obj = city.optJSONObject(i);
            String cityName = obj.optString("city");
            // optString gives the "area" value as JSON text, which parseDistricts parses back into
            // an array.
            String districts = obj.optString("area");
            this.cities.add(obj.optString("city"));
            this.districtsByCity.put(cityName, parseDistricts(districts));
        }
        return true;
    }

    /**
     * Turns JSON array text whose objects hold a "#text" name and a "-zip" code into Area2
     * entries, in order. Text that does not parse yields an empty list, which leaves the city with
     * no area entries.
     */
    private List<Area2> parseDistricts(String json) {
        List<Area2> districts = new ArrayList<>();
        JSONArray array = null;
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (array == null) {
            return districts;
        }
        for (int j = 0; j < array.length(); j++) {
            JSONObject obj = array.optJSONObject(j);
            districts.add(new Area2(obj.optString("#text"), obj.optString("-zip")));
        }
        return districts;
    }

    /**
     * Opens the return screen for the order. On success the screen finishes with the updated order
     * under "name_order", and the caller's onActivityResult sees it with request code 9998.
     */
    public static final void start(Activity activity, Order order) {
        Intent intent = new Intent(activity, ReturnActivity.class);
        intent.putExtra("name_order", order);
        activity.startActivityForResult(intent, 9998);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_return);
        super.onCreate(savedInstanceState);
        this.titleText.setText(R.string.return_title);
        // Reads the order under the same key that start() wrote.
        this.order = (Order) getIntent().getParcelableExtra("name_order");
        // City data is loaded before the adapter is attached, so the first bind of the county and
        // area rows finds the lists filled.
        loadCities();
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        this.adapter = new ReturnAdapter();
        // Vertical, non-reversed list.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        // Edit rows are not pooled, so each EditText stays with a single field.
        this.recyclerView.getRecycledViewPool().setMaxRecycledViews(992, 0);
        this.adapter.shouldShowHeadersForEmptySections(true);
        this.recyclerView.setAdapter(this.adapter);
        getWindow().setSoftInputMode(34);
    }

    /**
     * Validates the return form and sends the return request for the order.
     */
    public static void submit(final ReturnActivity _this) {
        // Checks run in a fixed order, and the first failing check sets the message shown in the
        // alert. The bank checks run only when every earlier check passed and payMethod is 3.
        String error;

        // Both spinners are registered only after the county and area rows have been bound. If
        // either is still null, the county error is shown.
        if (_this.countySpinner == null || _this.areaSpinner == null) {
            error = _this.getString(R.string.return_field_error_message_county);
        } else if (TextUtils.isEmpty(_this.receiverField.getText())) {
            error = _this.getString(R.string.return_field_error_message_receiver);
        } else if (TextUtils.isEmpty(_this.addressField.getText())) {
            error = _this.getString(R.string.return_field_error_message_address);
        } else if (TextUtils.isEmpty(_this.phoneField.getText())) {
            error = _this.getString(R.string.return_field_error_message_phone);
        } else if (TextUtils.isEmpty(_this.emailField.getText())) {
            error = _this.getString(R.string.return_field_error_message_email);
        } else {
            error = null;
        }

        if (TextUtils.isEmpty(error) && _this.order.getPayment().payMethod == 3) {
            if (TextUtils.isEmpty(_this.bankField.getText())) {
                error = _this.getString(R.string.return_field_error_message_bank);
            } else if (TextUtils.isEmpty(_this.accountNameField.getText())) {
                error = _this.getString(R.string.return_field_error_message_account_name);
            } else if (TextUtils.isEmpty(_this.accountNumberField.getText())) {
                error = _this.getString(R.string.return_field_error_message_account_number);
            }
        }

        if (TextUtils.isEmpty(error)) {
            // In the payload, "address" joins the city, the district name and the typed address
            // with no separator: "A" + "B" + "12 Road" gives "AB12 Road". The phone is sent as
            // both "phone" and "mobile", and the bank fields are added only for payMethod 3.
            JSONObject json = new JSONObject();
            try {
                json.put("account", OkpayUtils.mAccount);
                json.put("code", OkpayUtils.mCode);
                json.put("orderID", _this.order.getOrderID());
                json.put("name", _this.receiverField.getText().toString());
                json.put("address", _this.city + _this.district.name + _this.addressField.getText().toString());
                if (!TextUtils.isEmpty(_this.phoneField.getText())) {
                    json.put("phone", _this.phoneField.getText().toString());
                    json.put("mobile", _this.phoneField.getText().toString());
                }
                json.put("email", _this.emailField.getText().toString());
                json.put("zip", _this.district.zip);
                if (_this.order.getPayment().payMethod == 3) {
                    json.put("bankName", _this.bankField.getText().toString());
                    json.put("bankAccountNo", _this.accountNumberField.getText().toString());
                    json.put("bankAccountName", _this.accountNameField.getText().toString());
                }
            } catch (JSONException ex) {
                // A failure while building the JSON ends submit before the progress dialog is
                // shown, so there is nothing to dismiss.
                ex.printStackTrace();
                return;
            }
            // The dialog stays up until one of the two callbacks dismisses it.
            _this.showProgressDialog();

            String authHeader = OkpayUtils.getAuthHeader();
            // The JSON text passes through OkpayUtils.encodeParameters before it becomes the
            // request body with the JSON content type.
            ga.c0_2 body = z_2.b(ga.v_2.g, "application/json; charset=utf-8", OkpayUtils.encodeParameters(json.toString()));

            UsersApi lgnReq = APIClient.getInstance().b(UsersApi.class);
            lgnReq.postApplyOrderReturn(authHeader, body).n(new wa.d<BasicModel>() {
                @Override
                public void onFailure(wa.b_2<BasicModel> call, Throwable throwable) {
                    // A failure only dismisses the dialog; no alert is shown and the form keeps
                    // its input.
                    _this.dismissProgressDialog();
                    ReturnActivity.getTag();
                }

                @Override
                public void onResponse(wa.b_2<BasicModel> call, wa.e0_2<BasicModel> response) {
                    _this.dismissProgressDialog();
                    ga.e0_2 rawResp = response.a;
                    // When d_3 is 200 a success alert is shown. Any other value shows rawResp.c as
                    // the message and leaves the screen open so the user can change the form and
                    // submit again.
                    if (rawResp.d_3 == 200) {
                        OkpayUtils.showAlert(_this, null, _this.getString(R.string.return_order_success), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the success alert sets the order status to 8. It then
                                // finishes with result code -1 (RESULT_OK) and the order under
                                // "name_order", the key start used.
                                ReturnActivity.getOrder(_this).status = 8;
                                Intent intent = new Intent();
                                intent.putExtra("name_order", ReturnActivity.getOrder(_this));
                                _this.setResult(-1, intent);
                                _this.finish();
                            }
                        });
                    } else {
                        OkpayUtils.showAlert(_this, null, rawResp.c, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                }
            });
            return;
        }
        OkpayUtils.showAlert(_this, null, error, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Static accessors used by the adapter's holders and listeners; each setter stores the value
     * and returns it unchanged.
     */
    public static EditText setCountyField(ReturnActivity x0, EditText x1) {
        x0.countyField = x1;
        return x1;
    }

    public static EditText setAddressField(ReturnActivity x0, EditText x1) {
        x0.addressField = x1;
        return x1;
    }

    public static Order getOrder(ReturnActivity x0) {
        return x0.order;
    }

    public static EditText setReceiverField(ReturnActivity x0, EditText x1) {
        x0.receiverField = x1;
        return x1;
    }

    public static Spinner setCountySpinner(ReturnActivity x0, Spinner x1) {
        x0.countySpinner = x1;
        return x1;
    }

    public static String getTag() {
        return TAG;
    }

    public static Map getDistrictsByCity(ReturnActivity x0) {
        return x0.districtsByCity;
    }

    public static List getCities(ReturnActivity x0) {
        return x0.cities;
    }

    public static Spinner getCountySpinner(ReturnActivity x0) {
        return x0.countySpinner;
    }

    public static String getCity(ReturnActivity x0) {
        return x0.city;
    }

    public static Spinner getAreaSpinner(ReturnActivity x0) {
        return x0.areaSpinner;
    }

    public static Area2 setDistrict(ReturnActivity x0, Area2 x1) {
        x0.district = x1;
        return x1;
    }

    public static EditText setPhoneField(ReturnActivity x0, EditText x1) {
        x0.phoneField = x1;
        return x1;
    }

    public static String setCity(ReturnActivity x0, String x1) {
        x0.city = x1;
        return x1;
    }

    public static EditText setEmailField(ReturnActivity x0, EditText x1) {
        x0.emailField = x1;
        return x1;
    }

    public static EditText setAreaField(ReturnActivity x0, EditText x1) {
        x0.areaField = x1;
        return x1;
    }

    public static Spinner setAreaSpinner(ReturnActivity x0, Spinner x1) {
        x0.areaSpinner = x1;
        return x1;
    }

    public static EditText getAccountNumberField(ReturnActivity x0) {
        return x0.accountNumberField;
    }

    public static EditText setAccountNumberField(ReturnActivity x0, EditText x1) {
        x0.accountNumberField = x1;
        return x1;
    }

    public static EditText setBankField(ReturnActivity x0, EditText x1) {
        x0.bankField = x1;
        return x1;
    }

    public static EditText setAccountNameField(ReturnActivity x0, EditText x1) {
        x0.accountNameField = x1;
        return x1;
    }

    /**
     * Replaces the area spinner's entries with the given districts, enables the spinner and keeps
     * district in step with the selection. The listener holds the same list that backs the
     * adapter, so position i picks the entry on screen.
     */
    public static void populateAreaSpinner(final ReturnActivity activity, final List<Area2> districts) {
        ArrayAdapter<Area2> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, districts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.areaSpinner.setAdapter(adapter);
        activity.areaSpinner.setEnabled(true);
        activity.areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setDistrict(activity, (Area2) districts.get(i));
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Maps a Section number from 1 to 5 to header text. The section 5 header depends on payMethod:
     * 2 and 1 each have their own text, and every other value, 3 included, uses the third. Any
     * number outside 1 to 5 returns null.
     */
    public static String getHeaderTitle(ReturnActivity activity, int section) {
        int resId;
        switch (section) {
            case 1:
                resId = R.string.return_header_0;
                break;
            case 2:
                resId = R.string.return_header_1;
                break;
            case 3:
                resId = R.string.return_header_2;
                break;
            case 4:
                resId = R.string.return_header_3;
                break;
            case 5:
                int payMethod = activity.order.getPayment().payMethod;
                if (payMethod == 2) {
                    resId = R.string.return_header_4_2;
                } else if (payMethod == 1) {
                    resId = R.string.return_header_4_1;
                } else {
                    resId = R.string.return_header_4_0;
                }
                break;
            default:
                return null;
        }
        return activity.getString(resId);
    }
}
