/*
 * Shows why a payment failed, using the "TradeResult" extra, and offers two exits. Home starts
 * OKpayMainActivity with clear-top, passing the incoming extras plus "goback" set to 1. The
 * transaction-list button just finishes the screen with RESULT_OK.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PayResultFailActivity extends AppCompatActivity {
    private TextView failMessage;
    private LinearLayout navHome;
    private LinearLayout navTransList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result_fail);
        this.navHome = (LinearLayout) findViewById(R.id.ll_nav_home);
        this.navHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PayResultFailActivity.this, OKpayMainActivity.class);
                // Assumes the launching intent carried extras; "goback" is added to them before
                // they are forwarded.
                Bundle bGoBack = PayResultFailActivity.this.getIntent().getExtras();
                bGoBack.putInt("goback", 1);
                intent.putExtras(bGoBack);
                // Home finishes with RESULT_CANCELED and the transaction-list button with RESULT_OK,
                // so the caller can tell the two exits apart.
                PayResultFailActivity.this.setResult(RESULT_CANCELED);
                // Clear-top brings back an existing main activity on the back stack and removes
                // the screens above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PayResultFailActivity.this.startActivity(intent);
                PayResultFailActivity.this.finish();
            }
        });
        this.navTransList = (LinearLayout) findViewById(R.id.ll_nav_transList);
        this.navTransList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayResultFailActivity.this.setResult(RESULT_OK);
                PayResultFailActivity.this.finish();
            }
        });
        // The extras bundle must be present here, and it is read again by the Home handler.
        Bundle bundle = getIntent().getExtras();
        this.failMessage = (TextView) findViewById(R.id.tv_failmessge);
        this.failMessage.setText(bundle.getString("TradeResult"));
    }


}
