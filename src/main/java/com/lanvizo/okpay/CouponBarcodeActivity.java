/*
 * Shows one coupon passed as the serializable data extra: its barcode as an image and as text, its
 * name, and its expiry date reduced to year, month and day, with the delete icon hidden. Opening
 * the screen also runs BarcodeWidgetProvider.onUpdate for every placed widget of that provider.
 */
package com.lanvizo.okpay;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvizo.okpay.api.model.Coupon;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CouponBarcodeActivity extends BaseActivity {
    private ImageView deleteView;
    private TextView nameView;
    private TextView expiredDateView;
    private TextView barcodeView;
    private ImageView barcodeImageView;

    /**
     * Parses with a pattern that reads hours as 12-hour hh and rebuilds the date through Calendar,
     * adding 1 to its zero-based month and using no zero padding, so month index 0 prints as 1 and
     * day 5 as 5. Time fields are dropped, and a string that fails to parse is printed and yields
     * an empty string.
     */
    private static String formatDate(String dateText) {
        final SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String ret = "";
        try {
            final Date date = sdf.parse(dateText);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            ret = calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coupon_barcode);

        super.onCreate(savedInstanceState);
        titleText.setText(R.string.coupon_barcode_title);

        deleteView = (ImageView) findViewById(R.id.iv_delete);

        nameView = (TextView) findViewById(R.id.tv_name);
        expiredDateView = (TextView) findViewById(R.id.tv_expired_date);

        barcodeView = (TextView) findViewById(R.id.tv_barcode);
        barcodeImageView = (ImageView) findViewById(R.id.iv_barcode);

        // The extra must hold a Coupon, since its fields are read directly below.
        Coupon cc = (Coupon) getIntent().getSerializableExtra("data");


        OkpayUtils.loadRectangleBarcodeIntoImageView(this, cc.barcode, barcodeImageView);
        // Widget ids are looked up for this provider and onUpdate is called on a new instance
        // directly, refreshing those widgets from here without sending a broadcast.
        ComponentName thisWidget = new ComponentName(getApplication(), BarcodeWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        BarcodeWidgetProvider barcodeWidgetProvider = new BarcodeWidgetProvider();
        barcodeWidgetProvider.onUpdate(this, AppWidgetManager.getInstance(this), appWidgetIds);

        barcodeView.setText(cc.barcode);
        expiredDateView.setText("優惠到期日 : " + formatDate(cc.expired_at));
        nameView.setText(cc.name);

        // With the delete icon hidden, this screen offers no way to remove the coupon.
        deleteView.setVisibility(View.INVISIBLE);
    }
}
