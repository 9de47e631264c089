/*
 * Shows the bound invoice carrier code, passed as the data extra, both as text and as a CODE_128
 * barcode drawn with ZXing, and offers logout. Logout asks for confirmation first. Confirming
 * calls the inherited patchInvoiceCarrier with an empty string, while cancelling just closes the
 * dialog through CancelClickListener.
 */
package com.lanvizo.solrito;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvizo.okpay.InvoiceCarrierActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BarcodeLogoutActivity extends InvoiceCarrierActivity {
    public TextView logoutButton;
    public TextView barcodeText;
    public ImageView barcodeImage;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_barcode_logout);
        super.onCreate(savedInstanceState);

        this.titleView.setText("手機條碼");
        this.barcodeImage = findViewById(R.id.iv_barcode);
        this.barcodeText = findViewById(R.id.tv_barcode);

        this.logoutButton = findViewById(R.id.tv_logout);
        this.logoutButton.setOnClickListener(this);

        String barCodeStr = this.getIntent().getStringExtra("data");

        Bitmap bitmap = null;
        String contentsToEncode = barCodeStr;

        MultiFormatWriter barcodeEncoder = new MultiFormatWriter();
        try {
            int w;
            int h;
            BarcodeFormat barcodeFormat;

            // A 350 x 350 pixel canvas; the encoder fits the barcode into these bounds.
            h = w = 350;

            barcodeFormat = BarcodeFormat.CODE_128;
            BitMatrix bitmapMatrix = barcodeEncoder.encode(contentsToEncode, barcodeFormat, w, h, null);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);


            // Copies the matrix one pixel at a time, opaque black for set modules and opaque white
            // otherwise, which is 122,500 setPixel calls at this size.
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    bitmap.setPixel(x, y, bitmapMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        } catch (WriterException e) {
            // On an encoding failure the image stays unset, but the text below still shows the
            // code.
            e.printStackTrace();
        }

        if (bitmap != null) {
            this.barcodeImage.setImageBitmap(bitmap);
        }
        this.barcodeText.setText(barCodeStr);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.equals(this.logoutButton)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("登出載具帳號");
            builder.setMessage("登出後，載具資料將被清除");
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends an empty carrier string as the logout.
                    BarcodeLogoutActivity.this.patchInvoiceCarrier("");
                }
            });
            builder.setNegativeButton("取消", new CancelClickListener());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
