/*
 * First registration screen. It reads the terms URL and a banner image URL from extras, and if the
 * active network passes every check, it downloads the banner on a new thread and sets it on the UI
 * thread. Offline, both the banner and the start button are hidden, so the flow cannot go on.
 * Tapping start opens RegisterSecondActivity with only the terms URL, then finishes this screen.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RegisterFirstActivity extends TitleBarActivity {

    /**
     * Kept only so it can be forwarded to the next screen under the same key.
     */
    private String serviceContentUrl;
    private String bannerPicUrl;
    private ImageView bannerImageView;
    private LinearLayout startLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_first);
        super.onCreate(savedInstanceState);
        titleText.setText("註冊OKpay");
        Bundle bundle = getIntent().getExtras();
        serviceContentUrl=bundle.getString("service_content_url");
        bannerPicUrl=bundle.getString("banner_binding_picurl");

        bannerImageView=(ImageView) findViewById(R.id.iv_register);
        startLayout=(LinearLayout) findViewById(R.id.ll_start);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RegisterFirstActivity.this, RegisterSecondActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("service_content_url",serviceContentUrl);
                intent.putExtras(bundle);
                RegisterFirstActivity.this.startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                RegisterFirstActivity.this.finish();
            }
        });
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        boolean isConnected = false;
        //检查是否连接有效网络
        if(info != null && info.isConnected() && info.isAvailable() && info.isConnectedOrConnecting() && !info.isFailover()) {
            isConnected = true;
        }

        if(isConnected)
            new Thread(new Runnable() {
                public void run() {
                    // The download runs off the main thread, where blocking network I/O is not
                    // allowed.
                    final Bitmap bitmap = OKpayMainActivity.downloadBitmap(bannerPicUrl);

                    // 使用内部类使用得主线程可见final，才能使用。
                    RegisterFirstActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            bannerImageView.setImageBitmap(bitmap);

                        }
                    });
                }
            }).start();
        else{
            // Hiding the start layout too means the user cannot go on without a connection.
            bannerImageView.setVisibility(View.GONE);
            startLayout.setVisibility(View.GONE);
        }
    }


}
