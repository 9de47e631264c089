/*
 * Shows one coupon's name, barcode, barcode image and expiry date, taken from a Coupon passed in
 * the launching intent. While building the screen it also broadcasts an update to every placed
 * OkAppWidget. It raises window brightness in onStart.
 */
package com.lanvizo.solrito;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.Coupon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.callbacks.BaseToolbarActivity;

public class CouponBarcodeActivity extends BaseToolbarActivity {

    @Override
    public final void onCreate(Bundle bundle) {

        // The layout is set before super.onCreate, and the inherited titleView is used only after
        // super.onCreate has returned.
        setContentView(R.layout.activity_coupon_barcode);
        super.onCreate(bundle);
        titleView.setText(R.string.coupon_barcode_title);

        deleteIconView = findViewById(R.id.iv_delete);
        nameView = findViewById(R.id.tv_name);
        expiredDateView = findViewById(R.id.tv_expired_date);

        barcodeText = findViewById(R.id.tv_barcode);
        barcodeImage = findViewById(R.id.iv_barcode);

        // The Coupon arrives as a Serializable extra under "data"; the barcode, expired_at and
        // name used below all come from it.
        Coupon coupon = (Coupon) getIntent().getSerializableExtra("data");

        // show barcode image
        AppUtils.showBarcodeIn(this, coupon.barcode, barcodeImage);
        // The ids of every widget bound to the OkAppWidget provider are collected here and sent
        // below; with no widget placed the array is empty.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        // start update
        int[] itemIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplication(), OkAppWidget.class));


        // An explicit ACTION_APPWIDGET_UPDATE broadcast to OkAppWidget carrying those ids makes
        // the framework deliver an update for each listed widget.
        Intent intent = new Intent(getApplicationContext(), OkAppWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, itemIds);
        getApplicationContext().sendBroadcast(intent);

        barcodeText.setText(coupon.barcode);
        String dateString = "";
        String format = "yyyy-MM-dd hh:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // expired_at is parsed with the pattern above and rebuilt as year/month/day.
            // Calendar.MONTH is zero-based, hence the +1, and no zero padding is added, so month
            // 03 and day 05 show as 3/5. On ParseException dateString stays empty and the label
            // shows only its prefix.
            Date date = sdf.parse(coupon.expired_at);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateString = (calendar.get(Calendar.YEAR) + "/"
                    + (calendar.get(Calendar.MONTH) + 1) + "/"
                    + calendar.get(Calendar.DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        expiredDateView.setText( "優惠到期日 : " + dateString);
        nameView.setText(coupon.name);
        deleteIconView.setVisibility( View.INVISIBLE);
    }

    @Override
    public final void onStart() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Requests the top of the 0 to 1 window brightness range while this screen is shown.
        lp.screenBrightness = 1.F;
        super.onStart();
    }

    public ImageView deleteIconView;
    public TextView nameView;
    public TextView expiredDateView;
    public ImageView barcodeImage;
    public TextView barcodeText;
}
