package com.lanvizo.okpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvizo.okpay.api.MemberOfferApiTool;
import com.lanvizo.okpay.api.model.MemberOffer;
import com.lanvizo.okpay.callback.RequestCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import m8.i_2;
import m8.u_2;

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
                // The views are looked up inside the success callback, before being filled. Only
                // the first offer in the parsed list is shown.
                MemberOfferApiTool.getMemberOfferOneData(collectId,OfferNotificationActivity.this,new RequestCallback(){
                    @Override
                    public void onSuccessCallback(final String response, final Context context) {
                        i_2 parser= androidx.activity.e_2.i() ;
                        Type typeMemberOffer=new t8.a_2<List<MemberOffer>>(){
                        }.getType();
                        List<MemberOffer> offerList = new ArrayList<MemberOffer>();
                        try {
                            offerList =(List<MemberOffer>) parser.c(response,typeMemberOffer);
                            titleView = (TextView)findViewById(R.id.textOfferOneTitle);
                            messageView = (TextView)findViewById(R.id.textOfferOneMsg);
                            photoView = (ImageView) findViewById(R.id.imgOfferOne);
                            getTitleView(OfferNotificationActivity.this ).setText(offerList.get(0).getName());
                            getMessageView(OfferNotificationActivity.this ).setText(offerList.get(0).getContent());
                            // An empty photo URL shows the bundled no-image drawable. Otherwise
                            // the image is loaded from the URL.
                            if(TextUtils.isEmpty(offerList.get(0).getPhotourl())){
                                getPhotoView(OfferNotificationActivity.this ).setImageDrawable(c0.a_2.d(context,R.drawable.no_image_available));
                            }else{
                                com.bumptech.glide.c_2.c(context).g(context).load(offerList.get(0).getPhotourl()).into(getPhotoView(OfferNotificationActivity.this ));
                            }
                            ((TitleBarActivity)context).dismissProgressDialog();
                        }
                        catch(u_2 exception){
                            exception.printStackTrace();
                            return;
                        }
                    }

                    @Override
                    public void onFailureCallback(String onFailureMessage, Context context) {

                    }
                });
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
