/*
 * Shows one prize-claim record passed in as an ActiveObtainItem and decides, from its ObtainType
 * and GiftType codes, which barcode sections, images and click targets appear. onCreate fills the
 * text fields, picks a display case, and calls updateVisibility to hide sections and register
 * clicks. When a URL is given it also loads a notes page into a WebView. Clicks on barcode views
 * come back to onClick, which opens ActiveObtainBarcodeScale with the chosen barcode and title.
 * Without an item the screen closes at once.
 */
package com.lanvizo.solrito;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import app.callbacks.BaseToolbarActivity;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.model.ActiveObtainItem;

public class ActiveObtainContentActivity extends BaseToolbarActivity {

    /**
     * Sections toggled by updateVisibility; they must be assigned in onCreate before it is called.
     */
    public CardView barcodeCard = null;
    public RelativeLayout barcodeContent = null;
    public LinearLayout noteLayout = null;
    public ActiveObtainItem item;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_active_obtain_content);

        super.onCreate(savedInstanceState);
        titleView.setText("中獎領取");
        item = (ActiveObtainItem) this.getIntent().getSerializableExtra("ActiveObtainItem");
        if (item == null) {
            this.finish();
            return;
        }

        barcodeCard = findViewById(R.id.cv_obtain_open_product_barcode);
        barcodeContent = findViewById(R.id.rl_obtain_barcode_content);
        noteLayout = findViewById(R.id.ll_obtain_note);
        // Set only in the two cases that draw a coupon barcode.
        boolean success  = false;
        String ObtainType = item.ObtainType;
        String GiftType = item.GiftType;
        ((TextView) findViewById(R.id.tv_obtain_productName)).setText(item.GiftCaption);
        ((TextView) findViewById(R.id.tv_obtain_limit_date)).setText(item.ShowDate);
        ((TextView) findViewById(R.id.tv_obtain_barcode_content)).setText(item.CouponBarcode);
        ((TextView) findViewById(R.id.tv_obtain_invoice_num)).setText(item.InvoiceNum);

        Bitmap barcode = null;
        int width = getResources().getDisplayMetrics().widthPixels;
        // The coupon barcode spans the screen width and is 80 dp tall.
        int height =(int)AppUtils.dpToPx(80, this);

        // ObtainType must be non-null; GiftType is read only when ObtainType is T1 or T2. T1 cases
        // draw a barcode or show the gift, T2 shows a claimed badge, T3 shows an expired badge,
        // and anything else hides all barcode sections.
        if (ObtainType.equals("T1") && GiftType.equals("A")) {
            updateVisibility(0); // nothing need to hide
            barcode = AppUtils.createBarcodeBitmap(item.CouponBarcode, width, height);
            success = true;
        } else if (ObtainType.equals("T1") && GiftType.equals("B")) {
            updateVisibility(1); // hide the product barcode card
            barcode = AppUtils.createBarcodeBitmap(item.CouponBarcode, width, height);
            success = true;
        } else if (ObtainType.equals("T1") && GiftType.equals("C")) {
            // Picture gifts show their image instead of a barcode, and this path sets no click
            // listener on it.
            ImageView iv = findViewById(R.id.iv_obtain);
            Glide.with(iv).load(item.GiftPic).into(iv);
            updateVisibility(2);
            iv.setVisibility(View.VISIBLE);
        } else if (ObtainType.equals("T2") || ObtainType.equals("T3")) {
            ImageView iv = findViewById(R.id.iv_obtain);
            if (ObtainType.equals("T2")) {
                ((TextView) findViewById(R.id.tv_date_title)).setText("領取時間 : ");
                // Gift type D gets its own point-claimed badge; every other T2 gift gets the
                // general one.
                iv.setImageResource( GiftType.equals("D") ?
                        R.drawable.point_obtained : R.drawable.obtained);
            } else {
                iv.setImageResource(R.drawable.expired);
            }
            updateVisibility(2);
            iv.setVisibility(View.VISIBLE);
        } else {
            updateVisibility(2);
        }

        // Puts the coupon barcode into the shared iv_obtain view and makes it tappable so it opens
        // the enlarged barcode.
        if  (barcode != null) {
            ((ImageView)findViewById(R.id.iv_obtain)).setImageBitmap(barcode);
            findViewById(R.id.iv_obtain).setVisibility(View.VISIBLE);
            if (success) {
                findViewById(R.id.iv_obtain).setOnClickListener(this);
            }
        }

        String TakeNoteUrl = item.TakeNoteUrl;
        // The notes page loads only when a URL is given and the active network reports available;
        // otherwise the WebView stays empty.
        if (TakeNoteUrl != null && !TakeNoteUrl.isEmpty()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isNetwork = false;
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    isNetwork = networkInfo.isAvailable();
                }
            }
            if (isNetwork) {
                ((WebView) findViewById(R.id.wv_obtain_about)).getSettings().setJavaScriptEnabled(true);
                ((WebView) findViewById(R.id.wv_obtain_about)).loadUrl(item.TakeNoteUrl);
            }
        }
    }

    /**
     * Maps a case code to section visibility: 0 shows all three, 1 hides only the product barcode
     * card, 2 hides all three, and any other value changes nothing. Listeners are then attached
     * only to sections left visible, so this method never registers this activity on a hidden
     * section.
     */
    public final void updateVisibility(int hidePosition)
    {
        switch(hidePosition)
        {
            case 0:
                barcodeCard.setVisibility(View.VISIBLE);
                barcodeContent.setVisibility(View.VISIBLE);
                noteLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                barcodeCard.setVisibility(View.GONE);
                barcodeContent.setVisibility(View.VISIBLE);
                noteLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                barcodeCard.setVisibility(View.GONE);
                barcodeContent.setVisibility(View.GONE);
                noteLayout.setVisibility(View.GONE);
                break;
        }

        if (barcodeCard.getVisibility() == View.VISIBLE) {
            barcodeCard.setOnClickListener(this);
        }

        if (barcodeContent.getVisibility() == View.VISIBLE) {
            findViewById(R.id.iv_open_discount_barcode).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        String barcodeContent = null, TitleContent = null;
        // The product card opens item.Barcode under the gift caption. Both coupon views open
        // CouponBarcode under the coupon title, which ActiveObtainBarcodeScale lays out as a
        // single label.
        switch (view.getId())
        {
            case R.id.cv_obtain_open_product_barcode:
                barcodeContent = item.Barcode;
                TitleContent = item.GiftCaption;
                break;
            case R.id.iv_open_discount_barcode:
            case R.id.iv_obtain:
                barcodeContent = item.CouponBarcode;
                TitleContent = "兌換卷條碼";
                break;
            default:
                break;
        }
        // A null or blank barcode launches nothing, and so do clicks on any other view.
        if (barcodeContent != null && !barcodeContent.trim().isEmpty()) {
            Intent intent = new Intent(this, ActiveObtainBarcodeScale.class);
            intent.putExtra("Barcode", barcodeContent);
            intent.putExtra("TitleContent", TitleContent);
            startActivity(intent);
        }
    }
}
