/*
 * Base activity that wires a shared title row and adds small formatting and input helpers for
 * subclasses. onCreate looks up ibtn_back and tv_title after the parent's onCreate. It registers
 * the activity as the back button's listener, so onClick routes that button to onBackPressed.
 * Subclasses must call super.onCreate before they use backButton or titleText, and titleText is
 * not null-checked.
 */
package com.lanvizo.okpay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvizo.okpay.callback.ResultCallback;

/**
 * Base activity with a back button and a title text.
 */
public class TitleBarActivity extends BaseAuthActivity implements View.OnClickListener {

    /**
     * Back button; a click calls {@link #onBackPressed()}.
     */
    public ImageButton backButton;

    /**
     * Title text.
     */
    public TextView titleText;

    /**
     * Turns the amount into a decimal string and inserts it into the amount_format string
     * resource.
     */
    public final String formatAmount(int amount){ return getString(R.string.amount_format,String.valueOf(amount));}
    /**
     * After every edit the field's outline turns red when it holds text and gray when it is empty.
     * callback.onConfirm then runs if a callback was given; it receives no text, so it must read
     * the field itself.
     */
    public final void setAmountWatcher( EditText editText, final ResultCallback callback){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    editText.setBackgroundResource(R.drawable.bg_oval_empty_red);
                }else{
                    editText.setBackgroundResource(R.drawable.bg_oval_empty_gray);
                }

                if(callback!=null){
                    callback.onConfirm();
                }

            }
        });
    }
    /**
     * Prefixes the dollar_sign string resource, so "100" becomes that sign followed by "100"; the
     * amount is appended as given, with no formatting.
     */
    public final String withDollarSign(String amount){
        final StringBuilder sb = new StringBuilder(getString(R.string.dollar_sign));
        sb.append(amount);
        return sb.toString();
    }


    /** Hides the action bar, for screens that draw their own title row. */
    public final void hideTitleBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; any other view that uses this listener is ignored
        // unless a subclass overrides onClick.
        if ( v.equals(backButton) ) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        backButton = findViewById(R.id.ibtn_back);
        titleText = findViewById(R.id.tv_title);

        // A layout without ibtn_back gets no listener, and onClick then never sees a back click.
        if ( backButton != null ) {
            backButton.setOnClickListener(this);
        }

    }
}
