package com.lanvizo.okpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvizo.solrito.api.MemberOfferApiTool;
import com.lanvizo.okpay.utils.OkpayUtils;

import app.callbacks.OfferNotificationCallback;

public class OfferNotificationActivity extends TitleBarActivity {
    private TextView titleView;
    private TextView messageView;
    private ImageView photoView;
    private String appName;
    private String collectId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_offer_notification);
        super.onCreate(savedInstanceState);
        titleText.setText("專屬訊息");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // "SolriToApp" is expected as "name|id". The split limit of 2 keeps any later '|' inside
        // collectId. For example, "app|12" gives collectId "12". "app|" splits to one part,
        // because trailing empty strings are dropped, so it is ignored.
        Object obj = bundle.get("SolriToApp");
        if (obj != null) {
            String [] appKid = obj.toString().split("\\|");
            if(appKid.length > 1){
                appName = obj.toString().split("\\|",2)[0];
                collectId = obj.toString().split("\\|",2)[1];
            }
        }
        // Falls back to the plain collect-id extra when "SolriToApp" gave no id.
        if ((collectId == null) || (collectId.equals("")))
            collectId = intent.getStringExtra("com.lanvizo.solrito.COLLECTID");


        // A missing, empty or non-numeric id closes the screen without any request.
        if (collectId != null && !collectId.equals("")) {
            if(OkpayUtils.isNumeric(collectId)){
                showProgressDialog();
                // OfferNotificationCallback looks the views up before filling them. Only the first
                // offer in the parsed list is shown.
                MemberOfferApiTool.getMemberOfferOneData(collectId,OfferNotificationActivity.this,new OfferNotificationCallback(OfferNotificationActivity.this));
            }else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Static accessors for the views filled in the success callback. They are null until that
     * callback runs.
     */
    public static TextView getTitleView(OfferNotificationActivity  offerNotificationActivity) {
        return offerNotificationActivity.titleView;
    }

    public static TextView setTitleView(OfferNotificationActivity   offerNotificationActivity, TextView textView) {
        offerNotificationActivity.titleView = textView;
        return offerNotificationActivity.titleView;
    }

    public static TextView getMessageView(OfferNotificationActivity  offerNotificationActivity) {
        return offerNotificationActivity.messageView;
    }

    public static TextView setMessageView(OfferNotificationActivity   offerNotificationActivity, TextView textView) {
        offerNotificationActivity.messageView = textView;
        return offerNotificationActivity.messageView;
    }

    public static ImageView setPhotoView(OfferNotificationActivity   offerNotificationActivity, ImageView imageView) {
        offerNotificationActivity.photoView = imageView;
        return offerNotificationActivity.photoView;
    }

    public static ImageView getPhotoView(OfferNotificationActivity  offerNotificationActivity) {
        return offerNotificationActivity.photoView;
    }
}
