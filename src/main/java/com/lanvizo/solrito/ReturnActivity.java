/*
 * Shows a return-request form for one order passed in the launching intent, and submits it.
 * onCreate parses a bundled JSON list of cities and their areas into cities and areasByCity. It
 * then hands a five-section list to ReturnSectionAdapter: order id, products, order summary,
 * return-address fields, and a refund section that depends on payment. As rows are bound,
 * EditHolder.bindField stores each row's EditText or Spinner in the activity's public fields, so
 * the activity always holds the live inputs. SubmitHolder reads those fields, validates them in a
 * fixed order, and builds a JSON body. It encrypts the body and posts it with a
 * ReturnOrderCallback tied to this activity.
 */
package com.lanvizo.solrito;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.model.Order;
import com.lanvizo.solrito.model.Product;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.NoOpClickListener;
import app.callbacks.ReturnOrderCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.solrito.util.AppUtils;

public class ReturnActivity extends BaseToolbarActivity {

    /**
     * Intent extra key holding the Order this screen works on; every section of the adapter reads
     * its counts, types or text from that order.
     */
    private static final String NAME_ORDER = "name_order";

    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    public ReturnSectionAdapter adapter;

    public RecyclerView recyclerView;

    public Order order;

    /**
     * City names in the order they appear in the JSON; this list backs the county spinner
     * directly, so spinner position i is cities.get(i).
     */
    public ArrayList cities = new ArrayList();
    /**
     * Maps each city name to its list of AreaEntry objects. A city listed twice in the JSON keeps
     * only its last area list here, while cities gets the name twice.
     */
    public HashMap areasByCity = new HashMap();
    /**
     * These input fields are never inflated by the activity itself; each one points at the view
     * that bindField last bound for that field, and stays null until that row has been bound at
     * least once.
     */
    public EditText receiverInput;
    public EditText phoneInput;
    public EditText emailInput;
    public EditText bankInput;
    public EditText accountNumberInput;
    public EditText accountNameInput;
    /**
     * Name of the chosen city; the area spinner is filled only while this is non-empty, and the
     * city is prefixed to the street address at submit.
     */
    public String city;
    public EditText addressInput;
    /**
     * Chosen area; submit refuses to send while this is null, and takes both the area name and the
     * zip from it.
     */
    public AreaEntry selectedArea;
    public Spinner areaSpinner;
    public Spinner countySpinner;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs; titleView, inherited from the base
        // toolbar activity, is used right after.
        setContentView(R.layout.activity_return);
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.return_title);
        // getParcelableExtra returns null when the extra is absent, and the adapter calls
        // order.getProducts() and order.getPayment() unguarded, so launchers must put the order
        // under NAME_ORDER.
        order = (Order) getIntent().getParcelableExtra(NAME_ORDER);
        // Both collections are emptied before parsing, so they hold only what this parse finds.
        this.cities.clear();
        this.areasByCity.clear();
        JSONObject jsonObject = null;
        try {
            // If the bundled text is not valid JSON, jsonObject stays null and both collections
            // stay empty; bindField then disables the county and area spinners.
            jsonObject = new JSONObject(AppUtils.readTaiwanJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonObject != null){
            // Each element of the "taiwan" array is one city: a "city" string and an "area" value
            // that holds a JSON array of areas.
            JSONArray jsonArray = jsonObject.optJSONArray("taiwan");
            for(int i=0; i<jsonArray.length();i++){
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                String cityName = jsonObject1.optString("city");
                // optString returns the area value as text whether it is stored as a nested array
                // or as a string, and new JSONArray below parses that text back into an array.
                String area = jsonObject1.optString("area");

                this.cities.add(jsonObject1.optString("city"));
                HashMap areaMap=this.areasByCity;
                ArrayList<AreaEntry> arrayList=new ArrayList();
                JSONArray jsonArray2=null;
                try {
                    // If the area text fails to parse, the city is still added, with an empty area
                    // list.
                    jsonArray2 = new JSONArray(area);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(jsonArray2 != null){
                    for(int j=0;j<jsonArray2.length();j++){
                        JSONObject areaObject=jsonArray2.optJSONObject(j);
                        // Each area object gives its display name under "#text" and its zip under
                        // "-zip"; optString yields an empty string for a missing key, so an entry
                        // is still created.
                        String postString= areaObject.optString("#text");
                        String zipString= areaObject.optString("-zip");
                        AreaEntry areaEntry=new AreaEntry(postString,zipString);
                        arrayList.add(areaEntry);
                    }
                }
                /* 将area置入市區 */
                areaMap.put(cityName,arrayList);
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The adapter reads order and the city collections from the activity, so it is built only
        // after both are set.
        adapter = new ReturnSectionAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Headers show even for empty sections, so the product section keeps its title when the
        // order has no products.
        adapter.shouldShowHeadersForEmptySections(true);
        recyclerView.setAdapter(adapter);

        // The keyboard starts hidden, and the window pans rather than resizes, so a focused edit
        // row near the bottom is moved into view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View view) {
        view.getId();
        super.onClick(view);
    }

    /**
     * Row view types. onCreateViewHolder builds a HeaderHolder for TYPE_HEADER, which
     * onBindHeaderViewHolder casts to. TYPE_EDIT is never returned by getItemViewType; any type at
     * or above TYPE_EDIT_BASE is mapped to it when building holders.
     */
    private static final int TYPE_HEADER = -2;
    private static final int TYPE_TEXT = 990;
    private static final int TYPE_PRODUCT = 991;
    private static final int TYPE_EDIT = 992;
    private static final int TYPE_PADDING = 993;
    private static final int TYPE_BUTTON = 994;
    // Edit rows use TYPE_EDIT_BASE plus their field key, so a recycled edit row only returns to
    // its own field.
    private static final int TYPE_EDIT_BASE = 1000;

    /**
     * One selectable area of a city; toString returns the area name, which is the text
     * ArrayAdapter shows for each spinner entry.
     */
    public final class AreaEntry{
        public String area;
        public String zip;

        public AreaEntry(String area,String zip){
            this.area=area;
            this.zip=zip;
        }

        @Override
        public final String toString() {
            return this.area;
        }
    }

    /**
     * Fills areaSpinner with the given AreaEntry list and enables it. Each call attaches a new
     * ReturnTypeSelectListener built with the same list, replacing any earlier listener.
     * areaSpinner must already have been bound by the area row, or this throws.
     */
    public static void SetAreaAdapter(ReturnActivity returnActivity, List list) {
        ArrayAdapter arrayAdapter = new ArrayAdapter(
                returnActivity,
                android.R.layout.simple_dropdown_item_1line,
                list
        );
        arrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        returnActivity.areaSpinner.setAdapter(arrayAdapter);
        returnActivity.areaSpinner.setEnabled(true);
        returnActivity.areaSpinner.setOnItemSelectedListener(new ReturnTypeSelectListener(returnActivity,list));
    }

    /**
     * Lays the form out as five fixed sections. Section 0 is the order id, 1 has one row per
     * product, 2 holds date, shipping and price, 3 has six address fields plus padding, and 4
     * holds refund rows whose count and types depend on order.getPayment().payMethod.
     */
    public final class ReturnSectionAdapter extends SectionedRecyclerViewAdapter {
        public final ReturnActivity returnActivity = ReturnActivity.this;

        private ReturnActivity getOwnerActivity() {
            return ReturnActivity.this;
        }

        public ReturnSectionAdapter() {
            super();
        }

        @Override
        public final int getSectionCount() {
            return 5;
        }

        @Override
        public final int getItemCount(int section) {
            switch (section) {
                case 0: {
                    return 1;
                }
                case 1: {
                    // The row count follows the product list size; with zero products only the
                    // section header shows.
                    return order.getProducts().size();
                }
                case 2: {
                    return 3;
                }
                case 3: {
                    return 7;
                }
                case 4: {
                    // payMethod 3 needs bank, account name and account number rows, plus padding
                    // and the submit button (5 rows); any other value gets one text row and the
                    // button (2 rows).
                    if (order.getPayment().payMethod == 3) {
                        return 5;
                    }
                    return 2;
                }
            }
            return 0;
        }

        @Override
        public final int getItemViewType(int section, int relativePosition, int absolutePosition) {
            // The base class's type is kept unless it is TYPE_UNKNOWN; only then are the
            // per-section types below chosen.
            int type = super.getItemViewType(section, relativePosition, absolutePosition);
            if (type == TYPE_UNKNOWN) {
                switch (section) {
                    case 0:
                        return TYPE_TEXT;
                    case 1:
                        return TYPE_PRODUCT;
                    case 2:
                        return TYPE_TEXT;
                    case 3:
                        if (relativePosition == 6) {
                            return TYPE_PADDING;
                        }
                        // Section 3 row 4 gets 1000 + 4 = 1004, which is TYPE_EDIT_BASE +
                        // FIELD_PHONE, because rows 0–5 line up with FIELD_RECEIVER through
                        // FIELD_EMAIL.
                        return TYPE_EDIT_BASE + relativePosition;
                    case 4:
                        if (order.getPayment().payMethod == 3) {
                            if (relativePosition == 3) {
                                return TYPE_PADDING;
                            } else if (relativePosition == 4) {
                                return TYPE_BUTTON;
                            }
                            // Refund rows 0–2 get 1006, 1007 and 1008, that is TYPE_EDIT_BASE +
                            // FIELD_BANK, FIELD_ACCOUNT_NAME and FIELD_ACCOUNT_NUMBER, matching
                            // what onBindViewHolder binds on those rows.
                            return TYPE_EDIT_BASE + FIELD_BANK + relativePosition;
                        }
                        // For other payment methods, row 0 is a text row and row 1 is the submit
                        // button.
                        if (relativePosition == 1) {
                            return TYPE_BUTTON;
                        }
                        return TYPE_TEXT;
                }
            }
            return type;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every encoded edit type collapses to one EditHolder layout. Any type with no case,
            // including TYPE_TEXT, gets a TextHolder.
            switch (viewType >= TYPE_EDIT_BASE ? TYPE_EDIT : viewType) {
                case TYPE_HEADER: {
                    return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_header, parent, false));
                }
                case TYPE_PRODUCT: {
                    return new ProductHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_product, parent, false));
                }
                case TYPE_EDIT: {
                    return new EditHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_edit, parent, false));
                }
                case TYPE_PADDING: {
                    return new PaddingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_padding, parent, false));
                }
                case TYPE_BUTTON: {
                    return new SubmitHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_button, parent, false));
                }
                default:
                    return new TextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_return_text, parent, false));
            }
        }

        @Override
        public final void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            int sectionType = section;
            String title = null;
            switch (sectionType) {
                case 0:
                    title = getString(R.string.return_header_0);
                    break;
                case 1:
                    title = getString(R.string.return_header_1);
                    break;
                case 2:
                    title = getString(R.string.return_header_2);
                    break;
                case 3:
                    title = getString(R.string.return_header_3);
                    break;
                case 4: {
                    switch (order.getPayment().payMethod) {
                        case 1: {
                            title = getString(R.string.return_header_4_1);
                            break;
                        }
                        case 2: {
                            title = getString(R.string.return_header_4_2);
                            break;
                        }
                        default: {
                            title = getString(R.string.return_header_4_0);
                            break;
                        }
                    }
                    break;
                }
            }
            headerHolder.titleView.setText(title);
        }

        @Override
        public final void onBindFooterViewHolder(SectionedViewHolder holder, int section) {

        }

        @Override
        public final void onBindViewHolder(SectionedViewHolder holder, int section, int relativePosition, int absolutePosition) {
            switch (section) {
                case 0: {
                    ((TextHolder)holder).textView.setText(order.getOrderID());
                    break;
                }
                case 1: {
                    Product product = order.getProducts().get(relativePosition);
                    ProductHolder productHolder = (ProductHolder)holder;
                    productHolder.nameView.setText(product.name);
                    // The amount goes to the amount_format string as text.
                    productHolder.amountView.setText(getOwnerActivity().getString(R.string.amount_format, String.valueOf(product.amount)));
                    break;
                }
                case 2: {
                    String text = null;
                    switch (relativePosition) {
                        case 0: {
                            // Each summary row fills order_title_value_format with a label string
                            // and a value from the order.
                            text = getOwnerActivity().getString(R.string.order_title_value_format, getOwnerActivity().getString(R.string.order_date), order.getDate());
                            break;
                        }
                        case 1: {
                            text = getOwnerActivity().getString(R.string.order_title_value_format, getOwnerActivity().getString(R.string.return_shipping), getOwnerActivity().getString(order.getShipmentAddress().getShippingTextResource()));
                            break;
                        }
                        case 2: {
                            text = getOwnerActivity().getString(R.string.order_title_value_format, getOwnerActivity().getString(R.string.order_price), formatPrice(order.getPriceText()));
                            break;
                        }
                    }
                    ((TextHolder)holder).textView.setText(text);
                    break;
                }
                case 3: {
                    if (relativePosition == 6) {
                        // padding row
                        break;
                    }
                    EditHolder editHolder = (EditHolder)holder;
                    switch (relativePosition) {
                        case 0: {
                            editHolder.bindField(getString(R.string.return_hint_receiver), InputType.TYPE_CLASS_TEXT, FIELD_RECEIVER);
                            break;
                        }
                        case 1: {
                            editHolder.bindField(getString(R.string.return_hint_county), InputType.TYPE_CLASS_TEXT, FIELD_COUNTY);
                            break;
                        }
                        case 2: {
                            editHolder.bindField(getString(R.string.return_hint_area), InputType.TYPE_CLASS_TEXT, FIELD_AREA);
                            break;
                        }
                        case 3: {
                            editHolder.bindField(getString(R.string.return_hint_address), InputType.TYPE_CLASS_TEXT, FIELD_ADDRESS);
                            break;
                        }
                        case 4: {
                            editHolder.bindField(getString(R.string.return_hint_phone), InputType.TYPE_CLASS_PHONE, FIELD_PHONE);
                            break;
                        }
                        case 5: {
                            editHolder.bindField(getString(R.string.return_hint_email), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, FIELD_EMAIL);
                            break;
                        }
                        default: {
                            // Field -1 matches no case in bindField, so this row gets a plain text
                            // input with no hint and is recorded nowhere.
                            editHolder.bindField(null, InputType.TYPE_CLASS_TEXT, -1);
                            break;
                        }
                    }
                    break;
                }
                case 4: {
                    if (order.getPayment().payMethod == 3) {
                        if (relativePosition == 3 || relativePosition == 4) {
                            // padding and button rows
                            break;
                        }
                        EditHolder editHolder = (EditHolder)holder;
                        switch (relativePosition) {
                            case 0: {
                                editHolder.bindField(getString(R.string.return_hint_bank), InputType.TYPE_CLASS_TEXT, FIELD_BANK);
                                break;
                            }
                            case 1: {
                                editHolder.bindField(getString(R.string.return_hint_account_name), InputType.TYPE_CLASS_TEXT, FIELD_ACCOUNT_NAME);
                                break;
                            }
                            case 2: {
                                editHolder.bindField(getString(R.string.return_hint_account_number), InputType.TYPE_CLASS_NUMBER, FIELD_ACCOUNT_NUMBER);
                                break;
                            }
                            default: {
                                editHolder.bindField(null, InputType.TYPE_CLASS_TEXT, -1);
                                break;
                            }
                        }
                    } else if (relativePosition == 0) {
                        // resStr stays 0 for any payMethod other than 1 or 2, and then the row's
                        // text is not set.
                        int resStr = 0;
                        switch (order.getPayment().payMethod) {
                            case 1: {
                                resStr = R.string.return_text_credit_card;
                                break;
                            }
                            case 2: {
                                resStr = R.string.return_text_all_pay;
                                break;
                            }
                        }
                        if (resStr == 0) {
                            break;
                        }
                        TextHolder textHolder = (TextHolder)holder;
                        textHolder.textView.setText(getString(resStr));
                    }
                    break;
                }
            }
        }

        public final class HeaderHolder extends SectionedViewHolder {

            public final TextView titleView;

            public HeaderHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.title);
            }
        }

        public final class TextHolder extends SectionedViewHolder {

            public final TextView textView;

            public TextHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.text);
            }
        }

        public final class ProductHolder extends SectionedViewHolder {

            public final TextView nameView;
            public final TextView amountView;

            public ProductHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                amountView = (TextView) itemView.findViewById(R.id.amount);
            }
        }

        /**
         * One row layout holding an EditText, a Spinner and an arrow icon. bindField shows either
         * the EditText alone or the Spinner with the arrow, and records the bound view in the
         * activity so submit can read it.
         */
        public final class EditHolder extends SectionedViewHolder {
            public final ReturnSectionAdapter sectionAdapter = ReturnSectionAdapter.this;

            public final EditText editText;
            public final Spinner spinner;
            public final ImageView arrowIcon;

            public EditHolder(View itemView) {
                super(itemView);
                editText = (EditText) itemView.findViewById(R.id.edittext);
                spinner = (Spinner) itemView.findViewById(R.id.spinner);
                arrowIcon = (ImageView) itemView.findViewById(R.id.arrow_down);
            }

            /**
             * Runs on every bind, so each call overwrites the activity's reference for its field
             * with this holder's view.
             */
            public void bindField(String hint, int inputType, int field) {
                boolean enabled = false;
                switch (field) {
                    case FIELD_RECEIVER: {
                        getOwnerActivity().receiverInput = editText;
                        break;
                    }
                    case FIELD_COUNTY: {
                        // With city data loaded, the county spinner is given the city list and a
                        // new ReturnSubTypeSelectListener holding this holder; with none, it is
                        // shown but disabled.
                        getSectionAdapter().getOwnerActivity().countySpinner= spinner;

                        if (getSectionAdapter().getOwnerActivity().areasByCity != null && getSectionAdapter().getOwnerActivity().areasByCity.size() !=0 )
                        {
                            getSectionAdapter().getOwnerActivity().countySpinner.setEnabled(true);
                            ArrayAdapter arrayAdapter = new ArrayAdapter(getSectionAdapter().getOwnerActivity(),
                                    android.R.layout.simple_dropdown_item_1line, getSectionAdapter().getOwnerActivity().cities);
                            arrayAdapter.setDropDownViewResource(
                                    android.R.layout.simple_spinner_dropdown_item
                            );
                            getSectionAdapter().getOwnerActivity().countySpinner.setAdapter(arrayAdapter);
                            getSectionAdapter().getOwnerActivity().countySpinner.setOnItemSelectedListener(new ReturnSubTypeSelectListener(this));
                        }
                        else
                        {
                            getSectionAdapter().getOwnerActivity().countySpinner.setEnabled(false);
                        }
                        break;
                    }
                    case FIELD_AREA: {
                        getSectionAdapter().getOwnerActivity().areaSpinner= spinner;

                        // The area list is set here only when a city is already chosen and has at
                        // least one area; otherwise the spinner is enabled but keeps whatever
                        // adapter it had.
                        if (getSectionAdapter().getOwnerActivity().areasByCity != null && getSectionAdapter().getOwnerActivity().areasByCity.size() !=0 ) {
                            getSectionAdapter().getOwnerActivity().areaSpinner.setEnabled(true);

                            if (!TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().city)) {
                                List arrayList = (List) getSectionAdapter().getOwnerActivity().areasByCity.get(getSectionAdapter().getOwnerActivity().city);
                                if (arrayList.size() != 0 && getSectionAdapter().getOwnerActivity().areaSpinner != null) {
                                    SetAreaAdapter(getSectionAdapter().getOwnerActivity(), arrayList);
                                }
                            }
                        }
                        else
                        {
                            getSectionAdapter().getOwnerActivity().areaSpinner.setEnabled(false);
                        }

                        break;
                    }
                    case FIELD_ADDRESS: {
                        getOwnerActivity().addressInput = editText;
                        break;
                    }
                    case FIELD_PHONE: {
                        getOwnerActivity().phoneInput = editText;
                        break;
                    }
                    case FIELD_EMAIL: {
                        getOwnerActivity().emailInput = editText;
                        break;
                    }
                    case FIELD_BANK: {
                        getOwnerActivity().bankInput = editText;
                        break;
                    }
                    case FIELD_ACCOUNT_NUMBER: {
                        getSectionAdapter().getOwnerActivity().accountNumberInput = editText;
                        // The account-number row is the only one given an editor action listener.
                        editText.setOnEditorActionListener(new ReturnEditorActionListener(this));
                        break;
                    }
                    case FIELD_ACCOUNT_NAME: {
                        getSectionAdapter().getOwnerActivity().accountNameInput = editText;
                        break;
                    }
                }
                this.editText.setHint(hint);
                this.editText.setInputType(inputType);
                // An empty field is reset to empty text; otherwise the cursor moves to the end of
                // the kept text, so a rebound row does not jump to its start.
                if (TextUtils.isEmpty(this.editText.getText())) {
                    this.editText.setText("");
                } else {
                    this.editText.setSelection(this.editText.getText().length());
                }
                // County and area rows show the spinner and arrow and hide the EditText; every
                // other field shows only the EditText.
                if(field == FIELD_COUNTY || field == FIELD_AREA)
                    enabled = true;
                if (enabled){
                    this.editText.setVisibility(View.GONE);
                    this.spinner.setVisibility(View.VISIBLE);
                    this.arrowIcon.setVisibility(View.VISIBLE);
                } else {
                    this.editText.setVisibility(View.VISIBLE);
                    this.spinner.setVisibility(View.GONE);
                    this.arrowIcon.setVisibility(View.GONE);
                }
            }

            private ReturnSectionAdapter getSectionAdapter() {
                return ReturnSectionAdapter.this;
            }
        }

        public final class PaddingHolder extends SectionedViewHolder {

            public PaddingHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * The submit row: a click validates the activity's bound inputs and, when all pass, posts
         * the return request.
         */
        public final class SubmitHolder extends SectionedViewHolder implements View.OnClickListener{

            public SubmitHolder(View itemView) {
                super(itemView);
                itemView.findViewById(R.id.button).setOnClickListener(this);
            }

            /**
             * Checks run in a fixed order and only the first failure is reported. First both
             * spinners must be bound and an area selected, then receiver, address, phone and email are checked, then,
             * for payMethod 3, bank, account name and account number.
             */
            @Override
            public final void onClick(View view) {
                String contextStr;
                // If either spinner is unbound or no area is selected, the county message wins,
                // whatever other fields are empty.
                if ((getSectionAdapter().getOwnerActivity().countySpinner != null) && (getSectionAdapter().getOwnerActivity().areaSpinner != null ) && (getSectionAdapter().getOwnerActivity().selectedArea != null)) {
                    if (TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().receiverInput.getText())) {
                        contextStr = getSectionAdapter().getOwnerActivity().getString(R.string.return_field_error_message_receiver);
                    } else if (TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().addressInput.getText())) {
                        contextStr = getSectionAdapter().getOwnerActivity().getString(R.string.return_field_error_message_address);
                    } else if (TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().phoneInput.getText())) {
                        contextStr = getSectionAdapter().getOwnerActivity().getString(R.string.return_field_error_message_phone);
                    } else {
                        // contextStr ends null only when receiver, address, phone and email are
                        // all filled, and that null is what lets the bank checks run.
                        contextStr = TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().emailInput.getText()) ? getSectionAdapter().getOwnerActivity().getString(R.string.return_field_error_message_email) : null;
                    }
                }
                else
                    contextStr = getSectionAdapter().getOwnerActivity().getString(R.string.return_field_error_message_county);
                if (TextUtils.isEmpty(contextStr)) {
                    Order order = getSectionAdapter().getOwnerActivity().order;
                    // The refund account fields are checked only for payMethod 3, in the order
                    // bank, account name, account number.
                    if (order.getPayment().payMethod == 3) {
                        if (TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().bankInput.getText())) {
                            contextStr = getSectionAdapter().getOwnerActivity().getString(R.string.return_field_error_message_bank);
                        } else if (TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().accountNameInput.getText())) {
                            contextStr = getSectionAdapter().getOwnerActivity().getString(R.string.return_field_error_message_account_name);
                        } else if (TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().accountNumberInput.getText())) {
                            contextStr = getSectionAdapter().getOwnerActivity().getString(R.string.return_field_error_message_account_number);
                        }
                    }
                }
                if (!TextUtils.isEmpty(contextStr)) {
                    // The first failing message is shown in an alert dialog and nothing is sent.
                    AppUtils.showAlertDialog(getSectionAdapter().getOwnerActivity(), null, contextStr, new NoOpClickListener());
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("account", AppUtils.account);
                        json.put("code", AppUtils.userName);

                        json.put("orderID", getSectionAdapter().getOwnerActivity().order.getOrderID());

                        json.put("name", getSectionAdapter().getOwnerActivity().receiverInput.getText().toString());

                        // City, area name and street text are joined with no separator; for
                        // example city "A", area "B" and street "C 1" give "ABC 1".
                        json.put("address", getSectionAdapter().getOwnerActivity().city + getSectionAdapter().getOwnerActivity().selectedArea.area + getSectionAdapter().getOwnerActivity().addressInput.getText().toString());
                        if (!TextUtils.isEmpty(getSectionAdapter().getOwnerActivity().phoneInput.getText())) {
                            json.put("phone", getSectionAdapter().getOwnerActivity().phoneInput.getText().toString());
                            // phone and mobile both carry the same phone text.
                            json.put("mobile", getSectionAdapter().getOwnerActivity().phoneInput.getText().toString());
                        }
                        json.put("email", getSectionAdapter().getOwnerActivity().emailInput.getText().toString());
                        json.put("zip", getSectionAdapter().getOwnerActivity().selectedArea.zip);
                        Order order2 = getSectionAdapter().getOwnerActivity().order;
                        if (order2.getPayment().payMethod == 3) {
                            json.put("bankName", getSectionAdapter().getOwnerActivity().bankInput.getText().toString());
                            json.put("bankAccountNo", getSectionAdapter().getOwnerActivity().accountNumberInput.getText().toString());
                            json.put("bankAccountName", getSectionAdapter().getOwnerActivity().accountNameInput.getText().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON failure returns before the progress indicator is shown, so no
                        // request is sent.
                        return;
                    }
                    // Progress is shown before the call is queued; the ReturnOrderCallback built
                    // from this activity receives the result.
                    getSectionAdapter().getOwnerActivity().showProgress();

                    String authHeader = AppUtils.getBasicAuthHeader();
                    // The JSON text is encrypted by AppUtils.encrypt, and that result is sent as
                    // the body, labelled as UTF-8 JSON, with a basic-auth header from AppUtils.
                    String encryptedBody = AppUtils.encrypt(json.toString());
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), encryptedBody);
                    // enqueue runs the request asynchronously, so onClick returns at once and the
                    // outcome is handled only in the callback.
                    APIClient.getInstance().create(UsersApi.class)
                            .postApplyOrderReturn(authHeader, requestBody)
                            .enqueue(new ReturnOrderCallback(getSectionAdapter().getOwnerActivity()));
                }
            }

            private ReturnSectionAdapter getSectionAdapter() {
                return ReturnSectionAdapter.this;
            }
        }
    }

    /**
     * getItemViewType treats this value from the base class as meaning no type was chosen.
     */
    private static final int TYPE_UNKNOWN = -1;

    /**
     * Field keys used by bindField and, added to TYPE_EDIT_BASE, as edit-row view types; section 3
     * rows 0–5 use keys 0–5 in order, and refund rows start at FIELD_BANK.
     */
    private static final int FIELD_RECEIVER = 0;
    private static final int FIELD_COUNTY = 1;
    private static final int FIELD_AREA = 2;
    private static final int FIELD_ADDRESS = 3;
    private static final int FIELD_PHONE = 4;
    private static final int FIELD_EMAIL = 5;
    private static final int FIELD_BANK = 6;
    private static final int FIELD_ACCOUNT_NAME = 7;
    private static final int FIELD_ACCOUNT_NUMBER = 8;

}
