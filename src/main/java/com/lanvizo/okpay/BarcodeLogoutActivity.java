/*
 * Shows the mobile barcode passed in the "data" extra as an image and as text, and offers a logout
 * button. Logout first asks for confirmation. Confirming calls the inherited updateInvoiceCarrier
 * with an empty string, and cancelling only closes the dialog.
 */
package com.lanvizo.okpay;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvizo.okpay.utils.OkpayUtils;

public class BarcodeLogoutActivity extends InvoiceCarrierActivity {

    private ImageView barcodeImage;
    private TextView barcodeText;
    private TextView logoutButton;

    @Override
    public void onClick(View v) {

        super.onClick(v);

        if (v.equals(logoutButton)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(BarcodeLogoutActivity.this);
            builder.a.d = "登出載具帳號";
            builder.a.f = "登出後，載具資料將被清除";
            builder.c("確定", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    updateInvoiceCarrier("");
                }
            });

            builder.b("取消", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                }
            });

            builder.a().show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, and titleText is only used after that call
        // returns.
        setContentView(R.layout.activity_barcode_logout);
        super.onCreate(savedInstanceState);

        titleText.setText("手機條碼");
        
        barcodeImage = (ImageView) findViewById(R.id.iv_barcode);
        barcodeText = (TextView) findViewById(R.id.tv_barcode);

        logoutButton = (TextView) findViewById(R.id.tv_logout);
        logoutButton.setOnClickListener(this);

        String data = getIntent().getStringExtra("data");

        Bitmap barcodeBitmap = OkpayUtils.getBarcode(data);

        // When getBarcode returns null the image view is left as the layout defines it, while the
        // raw text is still shown.
        if (barcodeBitmap != null)
            barcodeImage.setImageBitmap(barcodeBitmap);
        barcodeText.setText(data);
    }
}
