/*
 * Shows a barcode at full screen, with the barcode and its text labels each rotated 90 degrees so
 * they read along the long side of a portrait screen. onCreate paints the barcode number and the
 * title labels onto one transparent bitmap the size of the screen, using createTextBitmap for each
 * label. It then builds and rotates the barcode itself into a second image view. Tapping the root
 * layout closes the screen. It expects the Barcode and TitleContent extras that
 * ActiveObtainContentActivity supplies.
 */
package com.lanvizo.solrito;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.solrito.util.AppUtils;

public class ActiveObtainBarcodeScale extends AppCompatActivity {
    /**
     * Screen size in pixels and the barcode's thickness of 100 dp, filled in onCreate and used for
     * all label placement.
     */
    public int screenWidth = 0, screenHeight = 0, barcodeHeight = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_active_obtain_barcode_scale);

        super.onCreate(savedInstanceState);

        // obtain information from detail page
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;
        this.barcodeHeight = (int)AppUtils.dpToPx(100, this);
        String barcodeContent = this.getIntent().getStringExtra("Barcode");
        String TitleContent = this.getIntent().getStringExtra("TitleContent");
        ImageView ivTextBitmap = findViewById(R.id.iv_barcode_text);
        Bitmap outBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        PaintFlagsDrawFilter setFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(setFilter);
        canvas.drawColor(getResources().getColor(R.color.transparent));
        // Labels sit around a central band barcodeHeight wide. On a 1080x1920 screen with
        // barcodeHeight 300, paddingEach is 150 and textBitmapWidth is 690, which is the band's
        // right edge.
        int paddingEach = barcodeHeight / 2;
        int textBitmapWidth = screenWidth / 2 + paddingEach;
        Bitmap bitMapNumber = createTextBitmap(28, barcodeContent);
        // Right-aligns the rotated number against the band's left edge and centres it vertically.
        // With the numbers above, its right edge lands at 540 - 150 = 390.
        canvas.drawBitmap(bitMapNumber, screenWidth / 2 - paddingEach - bitMapNumber.getWidth(), screenHeight / 2 - bitMapNumber.getHeight() /2, null);

        // TitleContent must not be null, because trim is called on it. The coupon title set in
        // ActiveObtainContentActivity.onClick gets a single label; any other title gets a fixed
        // product label plus the title.
        if (TitleContent.trim().equals("兌換卷條碼")) {
            Bitmap bitMapText = createTextBitmap(32, TitleContent);
            // In the example the right edge is at 690 + 270 = 960 and the top at 1920 / 11 = 174.
            canvas.drawBitmap(bitMapText, textBitmapWidth + screenWidth / 4 - bitMapText.getWidth(), screenHeight / 11, null);
        } else {
            Bitmap bitMapProductText = createTextBitmap(28, "商品條碼");
            // The two labels form columns to the right of the band: this one ends at 690 + 2 * 180
            // = 1050 and the title at 690 + 180 = 870, both with the same top.
            canvas.drawBitmap(bitMapProductText, textBitmapWidth + 2 * (screenWidth / 6) - bitMapProductText.getWidth(), screenHeight / 11, null);
            Bitmap bitMapText = createTextBitmap(32, TitleContent);
            canvas.drawBitmap(bitMapText, textBitmapWidth + screenWidth / 6 - bitMapText.getWidth(), screenHeight / 11, null);
        }
        canvas.save();
        ivTextBitmap.setImageBitmap(outBitmap);


        ImageView barcode = findViewById(R.id.iv_barcode_scale);
        int ceiling = (int)AppUtils.dpToPx(530, this) ;
        // The barcode runs along the screen height, capped at 530 dp, and is barcodeHeight thick.
        // After the 90 degree rotation below, its width becomes barcodeHeight, which matches the
        // band the labels leave free.
        Bitmap bmp = AppUtils.createBarcodeBitmap(barcodeContent, this.screenHeight < ceiling ? this.screenHeight : ceiling, barcodeHeight);

        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        barcode.setImageBitmap(bmp);

        // A tap anywhere on the root layout closes this screen and returns to the caller.
        findViewById(R.id.rl_barcode_scale_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActiveObtainBarcodeScale.this.finish();
            }
        });
    }

    /** 將螢幕亮度調到最亮 **/
    @Override
    public final void onStart() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1.0f;
        super.onStart();
    }

    /**
     * Renders text through an off-screen TextView. Measuring with UNSPECIFIED lets it take its
     * natural size, layout fixes its bounds, and the drawing cache is copied before it is
     * destroyed so the returned bitmap stays valid. textSize is in sp. The bitmap is rotated 90
     * degrees clockwise, so its width is the text's height, and callers subtract getWidth to
     * right-align it.
     */
    public final Bitmap createTextBitmap(int textSize, String text) {
        TextView textView = new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextSize(textSize);

        // 设置字体
        textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

        // 设置内容
        textView.setText(text);
        textView.setTextColor(Color.BLACK);

        // 启用TextView的绘图缓存
        textView.setDrawingCacheEnabled(true);

        // 测量TextView的大小
        textView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // 设置TextView的位置和大小
        textView.layout(0, 0, textView.getMeasuredWidth(),textView.getMeasuredHeight());

        // 构建TextView绘图缓存
        textView.buildDrawingCache();

        // copy the cache
        Bitmap bitmap = Bitmap.createBitmap(textView.getDrawingCache());

        // 清空绘图缓存
        textView.destroyDrawingCache();

        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 100 is the only one handled here; the first grant result decides which
        // toast is shown.
        if (requestCode == 100) {
            if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "已經拿到權限囉!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "權限FAIL", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
};
