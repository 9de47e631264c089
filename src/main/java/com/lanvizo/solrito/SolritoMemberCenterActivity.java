/*
 * Runs the member center screen, which shows the member's point and cash balances, name, masked
 * barcode and avatar. It also offers a menu grid, a coupon dialog, avatar upload and logout. Each
 * onResume posts an encrypted bonus request handled by BonusCallback and a profile fetch handled
 * by ProfileCallback; the static showBonus and refreshProfile write results into the activity's
 * public view fields. Changing the avatar chains three steps: the gallery pick returns under 1001,
 * the crop under 203, and the cropped file is then uploaded as multipart data and shown once the
 * server accepts it.
 */
package com.lanvizo.solrito;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.auth.CouponDialog;
import app.auth.ResultHandler;

import app.callbacks.BaseToolbarActivity;
import app.callbacks.BonusCallback;
import app.callbacks.MemberCenterLogoutCallback;
import app.callbacks.ProfileCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.ProfileApiTool;
import com.lanvizo.solrito.api.UsersApi;
import com.lanvizo.solrito.api.model.BasicModel;
import com.lanvizo.solrito.api.model.Bonus;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.DecimalFormat;

import app.lottery.GridAdapter;
import app.lottery.MenuGridAdapter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.solrito.util.AppUtils;

public class SolritoMemberCenterActivity extends BaseToolbarActivity {
    /**
     * The view fields are filled in onCreate; showBonus and refreshProfile write to them and would
     * meet null views if run before that.
     */
    public TextView nameView;
    public ImageView avatarView;
    public TextView okPointView;
    public TextView cashView;
    public RecyclerView gridRecycler;
    public TextView giftView;
    public TextView barcodeText;
    public ImageView barcodeImage;
    public TextView okPointPostfixView;
    public TextView cashPostfixView;
    public ImageView cameraButton;
    /**
     * Formats balances with thousands separators and no decimals, so 12345 becomes "12,345" and
     * 1234.6 becomes "1,235".
     */
    public DecimalFormat pointFormat = new DecimalFormat("#,###");
    /**
     * The chosen merchantNumber is not sent; a choice in the coupon dialog only reloads the
     * balances with the same request body onResume builds.
     */
    public ResultHandler couponDialogListener = new ResultHandler() {
        @Override
        public void onChoose(String merchantNumber) {
            showProgress();
            UsersApi api = APIClient.getInstance().create(UsersApi.class);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", AppUtils.userName);
                jsonObject.put("channel_member_id", AppUtils.account);
                // Channel 2, together with the member code and account, makes up the body, which
                // is encrypted before the call.
                jsonObject.put("channel", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Call<BasicModel> call = api.getBonus(AppUtils.getBasicAuthHeader(), AppUtils.encrypt(jsonObject.toString()));
            call.enqueue(new Callback<BasicModel>() {
                @Override
                public void onFailure(Call<BasicModel> call, Throwable t) {
                    // The progress indicator is dismissed on both outcomes before anything else is
                    // shown.
                    dismissProgress();
                    AppUtils.showNoNetworkDialog(SolritoMemberCenterActivity.this);
                }

                @Override
                public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                    dismissProgress();
                    // Only HTTP 200 counts as success; any other status is reported through
                    // showResponseMessage.
                    if (response.raw().code() == 200) {
                        Object object = response.body().items;
                        // items must be an encrypted String holding Bonus JSON. A null or
                        // non-String items shows zero for both balances, while JSON that parses to
                        // null leaves the views unchanged.
                        if (object != null && object instanceof String) {
                            String uncryptData = AppUtils.decrypt(object.toString());
                            Bonus bonus = new Gson().fromJson(uncryptData, Bonus.class);
                            if (bonus != null) {
                                showBonus(SolritoMemberCenterActivity.this, bonus.bonus, bonus.cash);
                            }
                        } else {
                            showBonus(SolritoMemberCenterActivity.this, "0", "0");
                        }
                    } else {
                        AppUtils.showResponseMessage(SolritoMemberCenterActivity.this, response);
                    }
                }
            });
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onReset() {

        }
    };

    /**
     * Both strings must parse as numbers or Double.parseDouble throws NumberFormatException; the
     * postfix views that onCreate hid are revealed here along with the values.
     */
    public static void showBonus(SolritoMemberCenterActivity activity, String point, String cash) {
        activity.okPointPostfixView.setVisibility(View.VISIBLE);
        String num = activity.pointFormat.format(Double.parseDouble(point));
        activity.okPointView.setText(num);
        activity.cashPostfixView.setVisibility(View.VISIBLE);
        num = activity.pointFormat.format(Double.parseDouble(cash));
        activity.cashView.setText(num);
    }

    public static void refreshProfile(SolritoMemberCenterActivity activity) {
        String lastName = AppUtils.profile.lastname + "**";
        activity.nameView.setText(lastName);
        //barcode
        if (!TextUtils.isEmpty(AppUtils.profile.barcode)) {
            AppUtils.showBarcodeIn(activity, AppUtils.profile.barcode, activity.barcodeImage);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity.getApplication());
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(activity.getApplication(), OkAppWidget.class));
            Intent updateIntent = new Intent(activity.getApplicationContext(), OkAppWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            activity.getApplicationContext().sendBroadcast(updateIntent);

            String barcode = AppUtils.profile.barcode;
            // Characters 4 to 8 are replaced by five asterisks and the length is kept, so
            // "1234567890123" becomes "1234*****0123"; the barcode needs at least nine characters
            // or substring throws.
            barcode = barcode.substring(0, 4) + "*****" + barcode.substring(9, barcode.length());
            activity.barcodeText.setText(barcode);

        }
        //avatar
        if (!activity.isFinishing() && !TextUtils.isEmpty(AppUtils.profile.avatar)) {
            Glide.with(activity)
                    .load(APIClient.AVATAR_PREFIX + AppUtils.profile.avatar)
                    .apply(RequestOptions.circleCropTransform())
                    .into(activity.avatarView);
        } else {
            // male/female
            if (TextUtils.isEmpty(AppUtils.profile.gender)) {
                activity.avatarView.setImageResource(R.drawable.img_avatar_empty);
            } else {
                // "男" or "male" selects the male image, any other non-empty gender selects the
                // female one, and an empty or null gender selects the empty avatar.
                if (AppUtils.profile.gender.contentEquals("男") || AppUtils.profile.gender.contentEquals("male")) {
                    activity.avatarView.setImageResource(R.drawable.img_avatar_male);
                } else {
                    activity.avatarView.setImageResource(R.drawable.img_avatar_female);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the gallery pick, started from the camera button or after permission
        // 1002 is granted; a pick that does not end in RESULT_OK does nothing.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // The crop is fixed to a square and resized to fit 500 by 500 pixels before it
                // comes back.
                CropImageOptions e = new CropImageOptions();
                e.outputRequestWidth = 500;
                e.outputRequestHeight = 500;
                e.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_FIT;
                e.aspectRatioX = 500;
                e.aspectRatioY = 500;
                e.fixAspectRatio = true;
                e.validate();
                e.validate();

                //to CropImageActivity
                Intent intent = new Intent();
                intent.setClass(this, CropImageActivity.class);
                Bundle b = new Bundle();
                b.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri);
                b.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", e);
                intent.putExtra("bundle", b);
                startActivityForResult(intent, 203);
            }
        } else if (requestCode == 203) {
            CropImageView.CropResult result = null;
            // With RESULT_OK the crop result must be present in data, because getUri is then
            // called on it.
            if (data != null) {
                result = (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            }
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                if (resultUri != null) {
                    // The URI's path is used directly as a local file path for the upload and for
                    // the later display.
                    final File file = new File(resultUri.getPath());
                    RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    // The image goes under form field "image" with its file name, and the user
                    // name and account go as separate parts, passed in the order postAvatar takes
                    // them.
                    MultipartBody.Part part = MultipartBody.Part.createFormData("image", file.getName(), fileRequestBody);
                    RequestBody accountRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppUtils.account);
                    RequestBody userNameRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), AppUtils.userName);
                    Call<BasicModel> call = APIClient.getInstance().create(UsersApi.class).postAvatar(
                            AppUtils.getBasicAuthHeader(),
                            userNameRequestBody,
                            accountRequestBody,
                            part);
                    call.enqueue(new Callback<BasicModel>() {
                        @Override
                        public void onFailure(Call<BasicModel> call, Throwable t) {
                            AppUtils.showNoNetworkDialog(SolritoMemberCenterActivity.this);
                        }

                        @Override
                        public void onResponse(Call<BasicModel> call, Response<BasicModel> response) {
                            // After a 200 reply the avatar is drawn from the local cropped file
                            // with a circle crop, without a reload from the server.
                            if (response.raw().code() == 200) {
                                Glide.with(SolritoMemberCenterActivity.this)
                                        .load(file)
                                        .apply(RequestOptions.circleCropTransform())
                                        .into(avatarView);
                            } else {
                                AppUtils.showResponseMessage(SolritoMemberCenterActivity.this, response);
                            }
                        }
                    });

                }
            } else if (resultCode == 204) {
                result.getClass();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles each click first; then the gift, logout and camera views are
        // matched below.
        super.onClick(v);
        if (v.getId() == R.id.tv_gift) {
            // The dialog reports the user's choice to couponDialogListener, which reloads the
            // balances.
            CouponDialog d = new CouponDialog();
            d.couponListener = this.couponDialogListener;
            d.show(getSupportFragmentManager(), "CouponDialogFragment");
        } else if (v.getId() == R.id.btn_logout) {
            // Barcode images are deleted and widgets refreshed locally before the server replies;
            // MemberCenterLogoutCallback then handles the reply. The same steps run in
            // OkMallToOkPayHub's logout branch.
            showProgress();
            AppUtils.deleteBarcodeImages(SolritoMemberCenterActivity.this);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(SolritoMemberCenterActivity.this);
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(SolritoMemberCenterActivity.this, OkAppWidget.class));
            Intent updateIntent = new Intent(getApplicationContext(), OkAppWidget.class);
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            SolritoMemberCenterActivity.this.getApplicationContext().sendBroadcast(updateIntent);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("code", AppUtils.userName);
                jsonObject.putOpt("account", AppUtils.account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String cryptData = AppUtils.encrypt(jsonObject.toString());
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), cryptData);
            String authHeader = AppUtils.getBasicAuthHeader();
            APIClient.getInstance().create(UsersApi.class).postLogout(authHeader, requestBody)
                    .enqueue(new MemberCenterLogoutCallback(this));
        } else if (v.equals(this.cameraButton)) {
            // The camera button opens the gallery picker directly, and its result comes back under
            // 1001.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and titleView from the base class is used only
        // after that call.
        setContentView(R.layout.solrito_activity_member_center);
        super.onCreate(savedInstanceState);
        titleView.setText("個人專區");
        nameView = (TextView) findViewById(R.id.tv_name_devide_serial);
        gridRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        giftView = (TextView) findViewById(R.id.tv_gift);
        okPointView = (TextView) findViewById(R.id.tv_ok_point);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        barcodeImage = (ImageView) findViewById(R.id.iv_barcode);
        barcodeText = (TextView) findViewById(R.id.tv_barcode);
        okPointPostfixView = (TextView) findViewById(R.id.tv_ok_point_postfix);
        cashPostfixView = (TextView) findViewById(R.id.tv_cash_postfix);
        cashView = (TextView) findViewById(R.id.tv_cash);
        // The name, point text and barcode image are cleared and the point postfix hidden until
        // showBonus and refreshProfile fill them in.
        nameView.setText("");
        okPointView.setText("");
        barcodeImage.setImageBitmap(null);
        okPointPostfixView.setVisibility(View.GONE);
        this.cameraButton = (ImageView) findViewById(R.id.iv_camera);
        cameraButton.setOnClickListener(this);
        giftView.setOnClickListener(this);
        // Menu labels come from member_center_grid_menu, laid out four to a row; the listener
        // below maps each cell's position to a screen.
        GridAdapter adapter = new MenuGridAdapter(getResources().getStringArray(R.array.member_center_grid_menu));
        RecyclerView.LayoutManager mLayoutManger = new GridLayoutManager(this, 4);
        gridRecycler.setLayoutManager(mLayoutManger);
        gridRecycler.setAdapter(adapter);
        adapter.itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cell's tag must hold its Integer position. A position outside 0 to 9 opens
                // nothing.
                int position = (int) v.getTag();
                Intent intent = null;
                switch (position) {
                    case 0:
                        //to OkmarttohubActivity
                        intent = new Intent();
                        intent.setClass(SolritoMemberCenterActivity.this, OKmarttohubActivity.class);
                        break;
                    case 1:
                        //to trade records
                        Intent tradingRecordIntent = new Intent();
                        tradingRecordIntent.setClass(getApplicationContext(), WebViewActivity.class);
                        tradingRecordIntent.putExtra("data", "https://portal.shop.example/trade");
                        tradingRecordIntent.putExtra("title", "");
                        tradingRecordIntent.putExtra("toggle", "toggle");
                        tradingRecordIntent.putExtra("inkNeedBrowser", true);
                        tradingRecordIntent.putExtra("FUNCTION", SolritoMemberCenterActivity.this.getClass().getSimpleName());
                        tradingRecordIntent.putExtra("HIDDEN_TOOLBAR", true);
                        SolritoMemberCenterActivity.this.startActivity(tradingRecordIntent);
                        return;
                    case 2:
                        //to active
                        intent = new Intent();
                        intent.setClass(SolritoMemberCenterActivity.this, ActiveCenterActivity.class);
                        break;
                    case 3:
                        //to my_coupon
                        intent = new Intent();
                        intent.setClass(SolritoMemberCenterActivity.this, MyCouponListActivity.class);
                        break;
                    case 4:
                        //to offer
                        intent = new Intent();
                        intent.setClass(SolritoMemberCenterActivity.this, MemberOfferActivity.class);
                        break;
                    case 5:
                        //to einvoice_registration
                        intent = new Intent();
                        intent.setClass(SolritoMemberCenterActivity.this, InvoiceCarrierListActivity.class);
                        break;
                    case 6:
                        //to share
                        intent = new Intent();
                        intent.setClass(SolritoMemberCenterActivity.this, ShareActivity.class);
                        break;
                    case 7:
                        //to game
                        intent = new Intent();
                        intent.setClass(SolritoMemberCenterActivity.this, GameActivity.class);
                        break;
                    // Cases 8 and 9 start their screens through helpers and return.
                    case 8:
                        OrderActivity.startOrderActivity(SolritoMemberCenterActivity.this);
                        return;
                    case 9:
                        CardActivity.start(SolritoMemberCenterActivity.this);
                        return;
                }
                if (intent != null) {
                    SolritoMemberCenterActivity.this.startActivity(intent);
                }
            }
        };
        ((Button) findViewById(R.id.btn_logout)).setOnClickListener(this);
        // The settings button opens SettingActivity with no extras.
        View settingView = findViewById(R.id.ibtn_setting);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(SolritoMemberCenterActivity.this, SettingActivity.class);
                SolritoMemberCenterActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public final void onStart() {
        // Full brightness, 1.0f being the top of the 0 to 1 range, is written into the window
        // attributes before super.onStart.
        getWindow().getAttributes().screenBrightness = 1.0f;
        super.onStart();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002:
                // A granted 1002 permission opens the same gallery pick as the camera button; a
                // denial or an empty result array does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 1001);
                }
                break;
            // Any other request code goes to the base class.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Every resume reloads both the balances and the profile, so changes made on other screens
        // appear when the user returns.
        showProgress();
        UsersApi api = APIClient.getInstance().create(UsersApi.class);
        JSONObject jsonObject = new JSONObject();
        try {
            // The body matches the one couponDialogListener sends: member code, account as
            // channel_member_id and channel 2, encrypted before the call.
            jsonObject.put("code", AppUtils.userName);
            jsonObject.put("channel_member_id", AppUtils.account);
            jsonObject.put("channel", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Call<BasicModel> call = api.getBonus(AppUtils.getBasicAuthHeader(), AppUtils.encrypt(jsonObject.toString()));
        call.enqueue(new BonusCallback(this));
        ProfileApiTool.getUserProfileData(this, new ProfileCallback(this));
    }
}
