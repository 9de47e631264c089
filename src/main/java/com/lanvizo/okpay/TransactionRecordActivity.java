/*
 * Shows a paged list of transaction records filtered by payment source and by date range. onCreate
 * wires a type spinner and a period spinner. Their selections rewrite the shared paymentSource,
 * startDate and endDate fields, then call requestTransactions for page 1, while the previous and
 * next buttons re-request the same filter one page away. requestTransactions posts the filter as
 * an encoded JSON body through Retrofit and decodes the reply. It updates currentPage, totalPages
 * and the page-button visibility, then hands parsed TransRecord lists to setRecords, which refills
 * the list the RecyclerView adapter shares. A custom range picked in a dialog is appended to the
 * period spinner as an extra entry at index 4, and the static methods at the end read and write
 * the activity's private state from outside.
 */
package com.lanvizo.okpay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.lanvizo.okpay.adapter.TransactionAdapter;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.NetworkInfoTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.okpay.api.model.TransRecord;
import com.lanvizo.okpay.message.DefaultMessageView;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.lanvizo.solrito.InputPasswordWarnActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionRecordActivity extends TitleBarActivity {
    private Spinner typeSpinner;
    private Spinner periodSpinner;
    private RecyclerView.LayoutManager layoutManager;
    private TransactionAdapter recordAdapter;
    /**
     * The same list instance is given to recordAdapter in onCreate, so it has to be changed in
     * place with clear and add rather than replaced; a new list assigned here would leave the
     * adapter showing the old one.
     */
    private List<TransRecord> records = new ArrayList<>();
    /**
     * startDate and endDate hold yyyy/MM/dd text and are sent unchanged as DateStart and DateEnd.
     * currentPage and totalPages keep the server's strings and are compared as strings, so "05"
     * would not match "5".
     */
    public String startDate, endDate, totalPages;
    private TextView tvPreviousPage,tvNextPage;
    /**
     * Used both to produce the range strings and to parse picker output. Parse accepts one-digit
     * months and days, and format writes them back with two digits.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Captured once when the activity is built. Every preset range and the picker's lower bound
     * are computed from this instant, so they do not move if the screen stays open past midnight.
     */
    public Date today = new Date();
    /**
     * Shared scratch calendar: each user calls setTime before add, so no earlier arithmetic
     * carries into the next computation.
     */
    public Calendar calendar = Calendar.getInstance();
    private String[] periodOptions; //spinner:periodSpinner
    private List<String> periodList, periodItems;
    private ArrayAdapter<String> periodAdapter;
    /**
     * Position the period spinner showed when it was last touched, recorded before the new choice
     * is applied; Cancel in the custom-range dialog restores it.
     */
    private int selectedPeriod = 0; //spinner:periodSpinner
    public Dialog datePickerDialog;
    /**
     * Payment-source code sent as PaymentSource. It survives period changes and paging, so those
     * requests keep the current type filter.
     */
    public String paymentSource = "ALL";
    public TextView tvStartDate,tvEndDate,btnCancel, btnConfirm;
    /**
     * Page number as text from the last successful reply, starting at "1"; the page buttons parse
     * it and add or subtract one.
     */
    public String currentPage = "1";
    private int savedPeriod = 0;
    /**
     * Both flags start true so that the first onItemSelected each spinner fires after its adapter
     * is attached is ignored. The first load comes from the explicit request at the end of
     * onCreate instead.
     */
    private Boolean skipTypeSelection = true;
    private Boolean skipPeriodSelection = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_transaction_record);
        super.onCreate(savedInstanceState);
        // The callback in requestTransactions dismisses the progress dialog, so each
        // showProgressDialog in this class is paired with a requestTransactions call.
        showProgressDialog();
        titleText.setText("交易紀錄");

        typeSpinner = findViewById(R.id.spnType);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (skipTypeSelection) {
                    skipTypeSelection = false;
                }
                else {
                    // The position maps to a source code in spinner order; a position above 3
                    // leaves paymentSource unchanged. A new type always restarts at page 1 with
                    // the current startDate and endDate, for example position 2 sends the third
                    // code with the last range still applied.
                    switch (position) {
                        case 0:
                            paymentSource = "ALL";
                            break;
                        case 1:
                            paymentSource = "SOLRITO";
                            break;
                        case 2:
                            paymentSource = "OKMINI";
                            break;
                        case 3:
                            paymentSource = "OKmall";
                    }

                    //type選擇按鈕事件 END
                    //call API Start

                    showProgressDialog();
                    requestTransactions(startDate, endDate, "1", paymentSource);

                    //call API END
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });//typeSpinner.setOnItemSelectedListener

        periodSpinner = findViewById(R.id.spnPeriod);

        periodSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch arrives before the selection changes, so this stores the position being
                // left. Returning false lets the spinner still open its dropdown.
                selectedPeriod = periodSpinner.getSelectedItemPosition();
                return false;
            }
        });
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (skipPeriodSelection) {
                    skipPeriodSelection = false;
                    //初次進入, true, 改為fasle
                } else {
                    // Presets 0 to 2 set startDate 7 days, 1 month or 3 months before today and
                    // endDate to today. Calendar clamps month arithmetic to the shorter month, so
                    // one month back from day 31 lands on day 30 of a 30-day month.
                    switch (position) {
                        case 0:
                            calendar.setTime(today);
                            calendar.add(Calendar.DATE, -7);
                            Date tempOneWeek = calendar.getTime();
                            startDate = dateFormat.format(tempOneWeek);
                            endDate = dateFormat.format(today);
                            break;

                        case 1:
                            calendar.setTime(today);
                            calendar.add(Calendar.MONTH, -1);
                            Date tempOneMonth = calendar.getTime();
                            startDate = dateFormat.format(tempOneMonth);
                            endDate = dateFormat.format(today);
                            break;

                        case 2:
                            calendar.setTime(today);
                            calendar.add(Calendar.MONTH, -3);
                            Date tempThreeMonth = calendar.getTime();
                            startDate = dateFormat.format(tempThreeMonth);
                            endDate = dateFormat.format(today);
                            break;

                        // Custom range: the dialog layout is inflated again on every selection, so
                        // the text views and listeners are new each time and earlier picks are
                        // gone. The return at the end skips the request below, which for this case
                        // runs only from Confirm.
                        case 3:
                            datePickerDialog.setContentView(R.layout.dialog_okpay_datepicker);
                            tvStartDate = (TextView) datePickerDialog.findViewById(R.id.tv_startDate);
                            tvEndDate = (TextView) datePickerDialog.findViewById(R.id.tv_endDate);
                            btnCancel = (TextView) datePickerDialog.findViewById(R.id.btnCancel);
                            btnConfirm = (TextView) datePickerDialog.findViewById(R.id.btnConfirm);
                            tvStartDate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // year, month and day are read from the current moment before
                                    // newCalendar is reset to today minus three months, so the
                                    // picker offers only dates from three months back up to today.
                                    Calendar newCalendar = Calendar.getInstance();
                                    int year = newCalendar.get(Calendar.YEAR);
                                    int month = newCalendar.get(Calendar.MONTH);
                                    int day = newCalendar.get(Calendar.DAY_OF_MONTH);

                                    //rangeLimit
                                    newCalendar.setTime(today);
                                    newCalendar.add(Calendar.MONTH, -3);
                                    int maxyear = newCalendar.get(Calendar.YEAR);
                                    int maxmonth = newCalendar.get(Calendar.MONTH);
                                    int maxday = newCalendar.get(Calendar.DAY_OF_MONTH);

                                    new GregorianCalendar(1980, 0, 1);
                                    new GregorianCalendar(1900, 0, 1);
                                    new GregorianCalendar(2100, 0, 1);
                                    Context context = TransactionRecordActivity.this;
                                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                            String Year = String.valueOf(year);
                                            String Month = String.valueOf(month + 1);
                                            String Day = String.valueOf(dayOfMonth);
                                            String originalDate = Year + "/" + Month + "/" + Day;
                                            try {
                                                Date newDate = dateFormat.parse(originalDate);
                                                tvStartDate.setText(dateFormat.format(newDate));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    // A GregorianCalendar built from year, month and day is
                                    // midnight of that day, so the default and the upper bound are
                                    // today at 00:00 and the lower bound is midnight three months
                                    // earlier.
                                    GregorianCalendar defaultDate = new GregorianCalendar(year, month, day);
                                    GregorianCalendar maxDate = new GregorianCalendar(year, month, day);
                                    GregorianCalendar minDate = new GregorianCalendar(maxyear, maxmonth, maxday);
                                    if (context == null) {
                                        throw new IllegalArgumentException("Context must not be null");
                                    }
                                    if (maxDate.getTime().getTime() <= minDate.getTime().getTime()) {
                                        throw new IllegalArgumentException("Max date is not after Min date");
                                    }
                                    // The library dialog takes the default date, then the minimum,
                                    // then the maximum.
                                    new DatePickerDialog(context, dateSetListener, defaultDate, minDate, maxDate).show();
                                }
                            });
                            // Mirrors the start picker but writes into tvEndDate. Both pickers
                            // share the same three-month window; start and end are checked against
                            // each other only on Confirm.
                            tvEndDate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Calendar newCalendar = Calendar.getInstance();
                                    int year = newCalendar.get(Calendar.YEAR);
                                    int month = newCalendar.get(Calendar.MONTH);
                                    int day = newCalendar.get(Calendar.DAY_OF_MONTH);

                                    //rangeLimit
                                    newCalendar.setTime(today);
                                    newCalendar.add(Calendar.MONTH, -3);
                                    int maxyear = newCalendar.get(Calendar.YEAR);
                                    int maxmonth = newCalendar.get(Calendar.MONTH);
                                    int maxday = newCalendar.get(Calendar.DAY_OF_MONTH);

                                    new GregorianCalendar(1980, 0, 1);
                                    new GregorianCalendar(1900, 0, 1);
                                    new GregorianCalendar(2100, 0, 1);
                                    Context context = TransactionRecordActivity.this;
                                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                                            String Year = String.valueOf(year);
                                            String Month = String.valueOf(month + 1);
                                            String Day = String.valueOf(dayOfMonth);
                                            String originalDate = Year + "/" + Month + "/" + Day;
                                            try {
                                                Date newDate = dateFormat.parse(originalDate);
                                                tvEndDate.setText(dateFormat.format(newDate));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    GregorianCalendar defaultDate = new GregorianCalendar(year, month, day);
                                    GregorianCalendar maxDate = new GregorianCalendar(year, month, day);
                                    GregorianCalendar minDate = new GregorianCalendar(maxyear, maxmonth, maxday);
                                    if (context == null) {
                                        throw new IllegalArgumentException("Context must not be null");
                                    }
                                    if (maxDate.getTime().getTime() <= minDate.getTime().getTime()) {
                                        throw new IllegalArgumentException("Max date is not after Min date");
                                    }
                                    new DatePickerDialog(context, dateSetListener, defaultDate, minDate, maxDate).show();
                                }
                            });


                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Restoring a position of 0 to 2 fires the period listener and
                                    // reloads that preset. Restoring 4 fires it with position 4,
                                    // which requests nothing and keeps the previous custom range,
                                    // and restoring 3 fires nothing because 3 is already selected.
                                    periodSpinner.setSelection(selectedPeriod);
                                    datePickerDialog.dismiss();
                                }
                            });

                            btnConfirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dates are read back from the dialog's text views. If
                                    // either one fails to parse, the exception leaves one or both
                                    // temporaries null and the both-dates-required alert runs
                                    // instead.
                                    startDate = tvStartDate.getText().toString();
                                    endDate = tvEndDate.getText().toString();

                                    Date tempStartDate = null, tempEndDate = null;
                                    try {
                                        tempStartDate = dateFormat.parse(startDate);
                                        tempEndDate = dateFormat.parse(endDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if(tempStartDate != null && tempEndDate != null){
                                        // Rejects a start later than the end; equal dates pass,
                                        // giving a one-day range.
                                        if (!tempStartDate.before(tempEndDate) && !tempStartDate.equals(tempEndDate)) {
                                            AlertDialog.Builder errorMsg = new AlertDialog.Builder(TransactionRecordActivity.this);
                                            errorMsg.setMessage("起始日不得大於結束日");
                                            errorMsg.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                            errorMsg.show();
                                        } else {
                                            // Window rule: the start may be no earlier than the
                                            // end minus three months. For example, with the end on
                                            // day 20 of a month, a start on day 20 three months
                                            // earlier equals maxDate and is accepted, while day 19
                                            // is rejected.
                                            calendar.setTime(tempEndDate);
                                            calendar.add(Calendar.MONTH, -3);
                                            Date maxDate = calendar.getTime();
                                            if(!tempStartDate.after(maxDate) && !tempStartDate.equals(maxDate)) {
                                                AlertDialog.Builder errorMsg = new AlertDialog.Builder(TransactionRecordActivity.this);
                                                errorMsg.setMessage("僅可查詢最早3個月內的交易");
                                                errorMsg.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                errorMsg.show();
                                            }
                                            else{
                                                // Index 4 is where a custom range lives, so an
                                                // existing one is dropped first and only the latest
                                                // range is kept. setSelection(4) relies on the new
                                                // entry landing there, and it fires the period
                                                // listener with position 4, which requests nothing,
                                                // so the request below is the only one.
                                                if(periodItems.size() >=5){
                                                    periodItems.remove(4);
                                                    periodAdapter.notifyDataSetChanged();
                                                }
                                                String newPeriodItem = startDate + "~" + endDate;
                                                periodItems.add(newPeriodItem);
                                                periodAdapter.notifyDataSetChanged();
                                                periodSpinner.setSelection(4);
                                                //post start&enddate, call API
                                                showProgressDialog();
                                                requestTransactions(startDate, endDate, "1", paymentSource);
                                                // The dialog is dismissed only on this path; the
                                                // three error alerts leave it open so the dates can
                                                // be corrected.
                                                datePickerDialog.dismiss();
                                            }
                                        }
                                    } else {
                                        AlertDialog.Builder errorMsg = new AlertDialog.Builder(TransactionRecordActivity.this);
                                        errorMsg.setMessage("起始日與結束日皆必須選擇");
                                        errorMsg.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        errorMsg.show();
                                    }
                                }
                            });
                            datePickerDialog.show();
                            return;
                    }
                    // position 4 holds the custom date range entry
                    if (position != 4) {
                        // Choosing a preset removes any custom entry so the list returns to its
                        // defaults, then reloads page 1 with the dates just set and the current
                        // type.
                        if(periodItems.size() >=5){
                            periodItems.remove(4);
                            periodAdapter.notifyDataSetChanged();
                        }
                        showProgressDialog();
                        requestTransactions(startDate, endDate, "1", paymentSource);
                    }
                }
            }//onItemSelect end
                @Override
                public void onNothingSelected (AdapterView < ? > adapterView){
                }
            });//periodSpinner.setOnItemSelectedListener



        //page button click
        tvPreviousPage = findViewById(R.id.tv_previousPage);
        tvPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                // Page arithmetic works on the server's last Page value, for example "3" becomes
                // "2". The response handler hides or makes invisible whichever button would point
                // past the first or last page. A non-numeric currentPage would make
                // Integer.valueOf throw NumberFormatException.
                requestTransactions(startDate, endDate, Integer.toString(Integer.valueOf(currentPage) - 1) ,paymentSource);
            }
        });
        tvNextPage = findViewById(R.id.tv_nextPage);
        tvNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                requestTransactions(startDate, endDate, Integer.toString(Integer.valueOf(currentPage) + 1) ,paymentSource);
            }
        });

        //Default period list
        periodOptions = getResources().getStringArray(R.array.spn_list_period);
        // Arrays.asList gives a fixed-size view of the resource array. periodItems is a mutable
        // copy that can gain and lose the custom entry, while periodList keeps the defaults.
        periodList = Arrays.asList(periodOptions);
        periodItems = new ArrayList<>(periodList);

        // Starting range matches preset 0: the last seven days up to today.
        calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.DATE, -7);
        Date tempOneWeek = calendar.getTime();
        startDate = dateFormat.format(tempOneWeek);
        endDate = dateFormat.format(today);

        //spinner adapter
        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this,R.array.spn_list_type,R.layout.spinner_item_transaction);
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_transaction);
        typeSpinner.setAdapter(typeAdapter);

        // Backed by periodItems itself, so every add or remove on that list needs
        // notifyDataSetChanged before the spinner shows it.
        periodAdapter = new ArrayAdapter<>(this,R.layout.spinner_item_transaction,periodItems);
        periodAdapter.setDropDownViewResource(R.layout.spinner_dropdown_transaction);
        periodSpinner.setAdapter(periodAdapter);

        // Created empty here; its content and listeners are attached only when the custom period
        // is chosen.
        datePickerDialog = new Dialog(TransactionRecordActivity.this);

        //recycleview design
        RecyclerView recycle = (RecyclerView)findViewById(R.id.rc_transaction);
        recycle.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycle.setLayoutManager(layoutManager);
        DividerItemDecoration mDivider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mDivider.setDrawable(getResources().getDrawable(R.drawable.vertical_divider));
        recycle.addItemDecoration(mDivider);
        recordAdapter = new TransactionAdapter(this);
        recordAdapter.records = records;
        recycle.setAdapter(recordAdapter);

        // Initial load of page 1 for the last week across all sources; this is the request that
        // pairs with the progress dialog shown at the start of onCreate.
        requestTransactions(startDate, endDate, "1", "ALL");
    }

    // Shows the empty-state message when there are no records, hides it otherwise
    private void showEmptyState() {
        // The message view is shown on every call. Its container is made visible when records is
        // empty and hidden otherwise, so what is shown follows the current list size.
        DefaultMessageView.show(getWindow().getDecorView(), "查無交易紀錄");
        if (records.size() <= 0) {
            DefaultMessageView.container.setVisibility(View.VISIBLE);
        }
        else {
            DefaultMessageView.hide();
        }
    }

    /**
     * source and target are the start and end dates, page is a 1-based page number as text and
     * type is the payment-source code. The fields are filled only when OkpayUtils.mAccount is
     * non-empty; otherwise an empty JSON object is encoded and sent. Results arrive later in the
     * callback, which dismisses the progress dialog on every path.
     */
    private void requestTransactions(String source, String target, String page, String type){
        JSONObject _postDataObj = new JSONObject();
        if (!TextUtils.isEmpty(OkpayUtils.mAccount)) {
            try {
                _postDataObj.putOpt("MemberID", OkpayUtils.mMemberID);
                _postDataObj.putOpt("PaymentSource", type);
                _postDataObj.putOpt("Page", page);
                _postDataObj.putOpt("DateStart", source);
                _postDataObj.putOpt("DateEnd", target);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The request JSON goes through OkpayUtils.encodeParameters and is sent as the raw body
        // with a JSON UTF-8 media type.
        String _encryptStr = OkpayUtils.encodeParameters(_postDataObj.toString());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),_encryptStr);
        APIClient.getInstanceWS().create(UsersApi.class).postGetPaymentList(body).enqueue(new Callback<BasicModel>() {

            @Override
            public void onFailure(Call<BasicModel> call, Throwable t) {
                dismissProgressDialog();
                // isFinishing keeps a dialog from being shown on an activity that is already
                // closing. NetworkInfoTool picks between the busy and the no-connection message;
                // both are non-cancelable and finish the screen on OK.
                if (!isFinishing()) {

                    if(NetworkInfoTool.Isnetwork(TransactionRecordActivity.this)){
                        AlertDialog.Builder confirm = new AlertDialog.Builder(TransactionRecordActivity.this);
                        confirm.setCancelable(false);
                        confirm.setMessage("系統忙碌中，請稍後再試。");
                        confirm.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        confirm.show();
                    }else {
                        AlertDialog.Builder confirm = new AlertDialog.Builder(TransactionRecordActivity.this);
                        confirm.setCancelable(false);
                        confirm.setMessage("目前無網路連線，請檢查網路連線狀態");
                        confirm.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        confirm.show();
                    }
                }
            }

            @Override
            public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                // Only HTTP 200 is parsed; any other status shows the busy message and closes the
                // screen. A null body or empty items ends quietly, with only the progress dialog
                // dismissed.
                if (response.code() == 200) {
                    BasicModel result = response.body();
                    if (result == null) {
                        dismissProgressDialog();
                        return;
                    }
                    if (result.items != null && !TextUtils.isEmpty(result.items.toString())) {
                        // items is decoded back to JSON text before parsing. If that text is not
                        // valid JSON, the load stops after dismissing the progress dialog and
                        // leaves the list unchanged.
                        String resultStr = OkpayUtils.decodeApiresult(result.items.toString());
                        JSONObject resultObj = null;
                        try {
                            resultObj = new JSONObject(resultStr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dismissProgressDialog();
                            return;
                        }
                        // ResultCode "1000" means success. An empty array in ResultData hides both
                        // page buttons and empties the list.
                        if (resultObj.optString("ResultCode").equals("1000")) {
                            dismissProgressDialog();
                            if (resultObj.optString("ResultData") == null || resultObj.optString("ResultData").equals("[]")) {
                                tvNextPage.setVisibility(View.GONE);
                                tvPreviousPage.setVisibility(View.GONE);
                                records.clear();
                                setRecords(TransactionRecordActivity.this, records);
                            }else {
                                // Button visibility follows the server's paging. A single page
                                // hides both buttons with GONE. On the last page next becomes
                                // INVISIBLE so previous keeps its place, and on page 1 previous
                                // becomes INVISIBLE. For example, Page "5" of TotalPages "5" shows
                                // only previous, and Page "2" of "5" shows both.
                                currentPage = resultObj.optString("Page");
                                totalPages = resultObj.optString("TotalPages");
                                if (totalPages.equals("1")) {
                                    tvNextPage.setVisibility(View.GONE);
                                    tvPreviousPage.setVisibility(View.GONE);
                                }else if(currentPage.equals(totalPages)){
                                    tvNextPage.setVisibility(View.INVISIBLE);
                                    tvPreviousPage.setVisibility(View.VISIBLE);
                                }else if(currentPage.equals("1")){
                                    tvPreviousPage.setVisibility(View.INVISIBLE);
                                    tvNextPage.setVisibility(View.VISIBLE);
                                }else {
                                    tvNextPage.setVisibility(View.VISIBLE);
                                    tvPreviousPage.setVisibility(View.VISIBLE);
                                }
                                // ResultData is parsed with Gson into TransRecord objects. A
                                // syntax error is only logged, which leaves the current list and
                                // the just-updated page buttons as they are.
                                Gson parser = new Gson();
                                Type listType = new TypeToken<List<TransRecord>>() {}.getType();
                                List<TransRecord> recordArray;
                                try {
                                    recordArray = (List<TransRecord>) parser.fromJson(resultObj.optString("ResultData"), listType);
                                    setRecords(TransactionRecordActivity.this, recordArray);
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            dismissProgressDialog();
                            String resultCode = resultObj.optString("ResultCode");
                            // These five codes pass the server's message and code to
                            // InputPasswordWarnActivity and close this screen. Any other code
                            // shows ResultMessage in a non-cancelable alert whose OK also closes
                            // it.
                            switch (resultCode) {
                                case "1140":
                                case "1500":
                                case "1502":
                                case "1503":
                                case "2300":
                                    Intent intent = new Intent(TransactionRecordActivity.this, InputPasswordWarnActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("status_messae", resultObj.optString("ResultMessage"));
                                    bundle.putString("status_code", resultObj.optString("ResultCode"));
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                    break;
                                default:
                                    AlertDialog.Builder verificationFailed = new AlertDialog.Builder(TransactionRecordActivity.this);
                                    verificationFailed.setCancelable(false);
                                    verificationFailed.setMessage(resultObj.optString("ResultMessage"));
                                    verificationFailed.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    finish();
                                                }

                                            });
                                    verificationFailed.show();
                                            break;
                            }
                        }
                    } else {
                        dismissProgressDialog();
                    }
                } else {
                    dismissProgressDialog();
                    if (!isFinishing()) {
                        AlertDialog.Builder confirm = new AlertDialog.Builder(TransactionRecordActivity.this);
                        confirm.setCancelable(false);
                        confirm.setMessage("系統忙碌中，請稍後再試。");
                        confirm.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        confirm.show();
                    }
                }
            }
        });
    }

    /**
     * Copies list into activity.records in place and refreshes the adapter. A null or empty list
     * ends with an empty list and the empty-state message showing. Because records is cleared
     * before copying, passing activity.records itself works only when it is already empty, as in
     * the empty ResultData branch.
     */
    public static void setRecords(TransactionRecordActivity activity, List list) {
        if (list == null || list.size() <= 0)
            activity.showEmptyState();
        activity.records.clear();
        if (list != null) {
            for (TransRecord item : (List<TransRecord>) list) {
                activity.records.add(item);
            }
        }
        activity.recordAdapter.notifyDataSetChanged();
        activity.showEmptyState();
    }

    /**
     * The static accessors from here on give callers holding an instance access to private fields.
     * Each setter returns the value it just assigned.
     */
    public static int setSelectedPeriod(TransactionRecordActivity activity, int i) {
        return activity.selectedPeriod = i;
    }

    public static Boolean getSkipTypeSelection(TransactionRecordActivity activity) {
        return activity.skipTypeSelection;
    }

    /**
     * Setting true makes the next type-spinner callback do nothing but reset the flag, so a
     * programmatic setSelection after it sends no request.
     */
    public static Boolean setSkipTypeSelection(TransactionRecordActivity activity, Boolean i) {
        return activity.skipTypeSelection = i;
    }

    /**
     * Delegates to the private instance method; the argument order is start date, end date, page,
     * then payment source.
     */
    public static void requestTransactions(TransactionRecordActivity activity, String startDate, String endDate, String page, String paymentSource) {
        activity.requestTransactions(startDate, endDate, page, paymentSource);
    }

    public static Spinner getPeriodSpinner(TransactionRecordActivity activity) {
        return activity.periodSpinner;
    }

    /**
     * Same contract as the type flag: true makes the next period callback do nothing but reset the
     * flag.
     */
    public static Boolean setSkipPeriodSelection(TransactionRecordActivity activity, Boolean i) {
        return activity.skipPeriodSelection = i;
    }

    public static Boolean getSkipPeriodSelection(TransactionRecordActivity activity) {
        return activity.skipPeriodSelection;
    }

    /**
     * Returns the live list behind periodAdapter; changes show only after notifyDataSetChanged on
     * the adapter from getPeriodAdapter.
     */
    public static List getPeriodItems(TransactionRecordActivity activity) {
        return activity.periodItems;
    }

    public static ArrayAdapter getPeriodAdapter(TransactionRecordActivity activity) {
        return activity.periodAdapter;
    }

    /**
     * Only the response callback changes the visibility of this view and of the previous-page
     * view.
     */
    public static TextView getNextPageView(TransactionRecordActivity activity) {
        return activity.tvNextPage;
    }

    public static TextView getPreviousPageView(TransactionRecordActivity activity) {
        return activity.tvPreviousPage;
    }

    /**
     * The live list the adapter displays; changes made through it need notifyDataSetChanged on
     * recordAdapter to appear.
     */
    public static List getRecords(TransactionRecordActivity activity) {
        return activity.records;
    }

    /**
     * Null until the custom period has been chosen once, because the dialog views are looked up
     * only then; afterwards this and getEndDateView return the views from the latest inflation.
     */
    public static TextView getStartDateView(TransactionRecordActivity activity) {
        return activity.tvStartDate;
    }

    public static TextView getEndDateView(TransactionRecordActivity activity) {
        return activity.tvEndDate;
    }

    /**
     * The position stored on the last spinner touch, which Cancel restores.
     */
    public static int getSelectedPeriod(TransactionRecordActivity activity) {
        return activity.selectedPeriod;
    }

    /**
     * Has no content until the custom period is first chosen.
     */
    public static Dialog getDatePickerDialog(TransactionRecordActivity activity) {
        return activity.datePickerDialog;
    }

    /**
     * The fixed-size list of default period labels. Adding to it or removing from it throws
     * UnsupportedOperationException, unlike the list from getPeriodItems.
     */
    public static List getPeriodList(TransactionRecordActivity activity) {
        return activity.periodList;
    }

}
