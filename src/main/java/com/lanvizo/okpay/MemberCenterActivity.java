/*
 * Shows the signed-in member's page: name, masked barcode, avatar and points, plus a menu grid
 * that leads to other screens. Each onResume fetches the points balance and the profile; the
 * profile is stored in the shared OkpayUtils.mUserProfile and drawn by refreshProfile, which also
 * redraws the barcode home-screen widgets. Changing the avatar runs as a chain: camera button, a
 * storage permission request if needed, the gallery picker (request 1001), the crop screen
 * (request 203), then an upload. Logout and password checks post encoded JSON built from
 * OkpayUtils.mCode and OkpayUtils.mAccount with OkpayUtils.getAuthHeader(), and show a progress
 * dialog until the reply arrives.
 */
package com.lanvizo.okpay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.z_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvizo.okpay.adapter.BaseGridAdapter;
import com.lanvizo.okpay.adapter.MenuGridAdapter;
import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.ProfileApiTool;
import com.lanvizo.okpay.api.UsersApi;
import com.lanvizo.okpay.api.model.BasicModel;
import com.lanvizo.okpay.api.model.Bonus;
import com.lanvizo.okpay.api.model.Profile;
import com.lanvizo.okpay.callback.CouponDialogFragment;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.GlideUtils;
import com.lanvizo.okpay.utils.OkpayUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;

import ga.a0;
import ga.c0_2;
import ga.d0_2;
import ga.v_2;
import ga.w_2;

import java.io.File;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import wa.e0_2;

/**
 * Handles its own clicks in onClick for the gift text, camera icon and logout button; the menu
 * grid gets a separate listener in onCreate.
 */
public class MemberCenterActivity extends TitleBarActivity {
    private TextView nameText;
    private RecyclerView menuRecyclerView;
    private Button logoutButton;
    private TextView giftText;
    private TextView pointsText;
    private TextView pointsPostfixText;
    private ImageView avatorImage;
    private ImageView cameraButton;
    private ImageView barcodeImage;
    private TextView barcodeText;
    /**
     * Current point total as an integer: set from the server by showBonus, raised by coupon
     * redemptions, and shown through setPointsText.
     */
    private int points = 0;
    /**
     * Groups thousands with commas and shows no fraction digits, so 1234567 displays as
     * "1,234,567".
     */
    private DecimalFormat pointsFormat = new DecimalFormat("#,###");

    /**
     * Receives the bonus string from the server, which must parse as an integer or Integer.valueOf
     * throws NumberFormatException. Showing the postfix here reveals it only once a balance is
     * known, since onCreate hides it.
     */
    private void showBonus(String point) {
        pointsPostfixText.setVisibility(View.VISIBLE);
        points = Integer.valueOf(point);
        setPointsText(point);
    }

    /**
     * Static and driven entirely by OkpayUtils.mUserProfile, so it must run only after that
     * profile is set to a non-null value; onResume checks this before calling it.
     */
    public static void refreshProfile(final MemberCenterActivity instance){
          // Appends "**" to the last name, so a lastname of "Lee" shows as "Lee**".
          String userName = OkpayUtils.mUserProfile.lastname + "**";
      instance.nameText.setText(userName);
      if (!TextUtils.isEmpty(OkpayUtils.mUserProfile.barcode)) {
            OkpayUtils.loadRectangleBarcodeIntoImageView(instance, OkpayUtils.mUserProfile.barcode, instance.barcodeImage);

            // 更新widget
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(instance.getApplication());
            // Finds every placed BarcodeWidgetProvider widget and calls onUpdate on a fresh
            // provider instance with those ids, so the widgets redraw right after the barcode is
            // shown here.
            ComponentName widgetComponent = new ComponentName(instance.getApplication(), BarcodeWidgetProvider.class);
            int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);

            BarcodeWidgetProvider widgetProvider = new BarcodeWidgetProvider();
            widgetProvider.onUpdate(instance, AppWidgetManager.getInstance(instance), widgetIds);

            String barcode = OkpayUtils.mUserProfile.barcode;
            // Replaces the characters at indexes 4 to 8 with five asterisks, so "1234567890123"
            // becomes "1234*****0123". The barcode needs at least nine characters or substring
            // throws.
            barcode = barcode.substring(0, 4) + "*****" + barcode.substring(9, barcode.length());
            instance.barcodeText.setText(barcode);
        }
        // The network image is used only while the activity is not finishing and an avatar name
        // exists; in every other case, including a finishing activity, a bundled drawable is
        // chosen by gender.
        if (!instance.isFinishing() && !TextUtils.isEmpty(OkpayUtils.mUserProfile.avatar)) {
            com.bumptech.glide.c_2.c(instance).i(instance)
                    .load(APIClient.AVATAR_PREFIX + OkpayUtils.mUserProfile.avatar)
                    .apply(GlideUtils.getAvatarOption())
                    .into(instance.avatorImage);
        } else{
            // An empty gender gives the blank avatar, "男" or "male" gives the male one, and any
            // other value gives the female one.
            if(TextUtils.isEmpty(OkpayUtils.mUserProfile.gender)) {
                instance.avatorImage.setImageResource(R.drawable.img_avatar_empty);
            } else if (OkpayUtils.mUserProfile.gender.contentEquals("男") || OkpayUtils.mUserProfile.gender.contentEquals("male")){
                instance.avatorImage.setImageResource(R.drawable.img_avatar_male);
            } else {
                instance.avatorImage.setImageResource(R.drawable.img_avatar_female);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the gallery pick started by pickImage and 203 is the crop screen started
        // below, so for one avatar change the two branches run in that order.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // handle result of pick image chooser
                Uri imageUri = data.getData();
                CropImageOptions cropOptions = new CropImageOptions();
                cropOptions.I = 500;
                cropOptions.J = 500;
                cropOptions.K = 3;
                cropOptions.m = 500;
                cropOptions.n = 500;
                cropOptions.l = true;
                cropOptions.i();
                cropOptions.i();

                // The source URI and the options travel inside a nested Bundle under "bundle",
                // using the crop library's extra keys, and the crop result comes back here as
                // request 203.
                Intent intent = new Intent();
                intent.setClass(MemberCenterActivity.this, CropImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", imageUri);
                bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropOptions);
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 203);
            }
        } else if (requestCode == 203) {
            // The crop result is read only when data is present; it arrives under
            // "CROP_IMAGE_EXTRA_RESULT".
            CropImage.ActivityResult cropResult = null;
            if (data != null) {
                cropResult = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
            }
            // handle result of CropImageActivity
            if (resultCode == RESULT_OK) {
                CropImageView.CropResult result = cropResult;
                // The upload happens only when the result carries a URI, and the file is opened
                // from that URI's path.
                if ((result).b != null) {
                    final Uri uri_1 = (result).b;
                    final File avatorFile = new File(uri_1.getPath());
                    // Builds a multipart upload: the cropped file as a part named after the file,
                    // plus account and code parts, all typed multipart/form-data. They are sent in
                    // the order code, account, avatar, with the auth header.
                    v_2 multipartType = v_2.a_2.b("multipart/form-data");
                    a0 avatorBody = new a0(avatorFile, multipartType);
                    w_2.c_2 avatorPart = w_2.c_2.a(avatorFile.getName(), avatorBody);

                    c0_2 accountPart = d0_2.c(v_2.a_2.b("multipart/form-data"), OkpayUtils.mAccount);
                    c0_2 codePart = d0_2.c(v_2.a_2.b("multipart/form-data"), OkpayUtils.mCode);
                    APIClient.getInstance().b(UsersApi.class)
                            .postAvatar(OkpayUtils.getAuthHeader(), codePart, accountPart, avatorPart)
                            .n(new wa.d<BasicModel>() {
                                @Override
                                public void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> apiResponse) {
                                    // Only response code 200 replaces the on-screen avatar,
                                    // loading the local cropped file with a circle crop rather
                                    // than fetching it again from the server. Any other code shows
                                    // an error toast and keeps the old image.
                                    if (apiResponse.a.d_3 == 200) {
                                        com.bumptech.glide.c_2.c(MemberCenterActivity.this).i(MemberCenterActivity.this)
                                                .load(avatorFile).apply(h3.h_2.circleCropTransform()).into(avatorImage);
                                    } else {
                                        OkpayUtils.showApiResponseErrorToast(MemberCenterActivity.this, apiResponse);
                                    }
                                }

                                @Override
                                public void onFailure(wa.b_2<BasicModel> call, Throwable throwable) {
                                    // On a network failure the old avatar stays and an alert is
                                    // shown.
                                    OkpayUtils.showNetworkErrorAlert(MemberCenterActivity.this);
                                }
                            });
                }
            }
        }
    }

    /**
     * Pick image to crop
     */
    private void pickImage() {
        // Opens the system picker on external images; its answer returns to onActivityResult as
        // request 1001.
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);
    }


    // 彈出密碼確認dialog，驗證通過後開啟會員資料編輯頁
    public static void showPasswordDialog(MemberCenterActivity instance) {
        final MemberCenterActivity activity = instance;
        @SuppressLint("InflateParams") View view = LayoutInflater.from(activity).inflate(R.layout.dialog_check_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.a.o = view;
        // The password field is kept so that the confirm listener can read its text when pressed.
        final EditText pass = view.findViewById(R.id.et_password);
        builder.a.k = false;
        builder.a.i = builder.a.a.getText(R.string.cancel);
        builder.a.j = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
        builder.a.g = builder.a.a.getText(R.string.confirm);
        builder.a.h = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm passes the typed text, which may be empty, straight to
                        // verifyPassword with no local check.
                        verifyPassword(activity, pass.getEditableText().toString());
                    }
                };

        AlertDialog dialog = builder.a();
        dialog.show();
    }
    /**
     * Sends the code, account and typed password as encoded JSON; the progress dialog shown first
     * is dismissed in both callbacks. Only a 200 response opens EditMemberInfoActivity; any other
     * code shows an error toast and the user stays here.
     */
    public static void verifyPassword(final MemberCenterActivity instance, String pass) {
        final MemberCenterActivity activity = instance;
        JSONObject object = new JSONObject();
        try {
            // putOpt skips null values, so a null code or account is left out of the JSON rather
            // than sent as null.
            object.putOpt("code", OkpayUtils.mCode);
            object.putOpt("account", OkpayUtils.mAccount);
            object.putOpt("password", pass);

        } catch (JSONException e) {
            // The exception is only printed, and the request still goes out with whatever fields
            // were set.
            e.printStackTrace();
        }

        instance.showProgressDialog();
        String payload = OkpayUtils.encodeParameters(object.toString());
        APIClient.getInstance().b(UsersApi.class)
                .postCheckPassword(OkpayUtils.getAuthHeader(), d0_2.c(v_2.a_2.b("application/json; charset=utf-8"), payload))
                .n(new wa.d<BasicModel>() {
                    @Override
                    public void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> apiResponse) {
                        instance.dismissProgressDialog();
                        if (apiResponse.a.d_3 == 200) {
                            Intent intent = new Intent();
                            intent.setClass(activity, EditMemberInfoActivity.class);
                            activity.startActivity(intent);
                        } else {
                            OkpayUtils.showApiResponseErrorToast(activity, apiResponse);
                        }
                    }

                    @Override
                    public void onFailure(wa.b_2<BasicModel> call, Throwable throwable) {
                        instance.dismissProgressDialog();
                        OkpayUtils.showNetworkErrorAlert(activity);
                    }
                });

    }

    private ResultCallback couponListener = new ResultCallback() {  // 禮物折扣碼兌換成功後，加上取得的點數
        @Override
        public void onSuccess(String code) {
            // Treats the callback string as the point count and adds it to the local total without
            // fetching again: 1000 plus "250" gives 1250, shown as "1,250". Non-integer text makes
            // Integer.valueOf throw.
            points += Integer.valueOf(code);
            MemberCenterActivity.this.setPointsText(String.valueOf(points));
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onConfirm() {
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The coupon dialog gets couponListener, so a successful redemption updates the total
        // shown on this screen.
        if (view.getId() == R.id.tv_gift) {
            CouponDialogFragment dialog = new CouponDialogFragment();
            dialog.listener = couponListener;
            dialog.show(getSupportFragmentManager(), "CouponDialogFragment");
        } else if (view.getId() == R.id.btn_logout) {

            // The widget cleanup below runs before the logout request, so the widget loses its
            // barcode even when the server refuses or the network fails.
            showProgressDialog();

            // 刪除存給widget用的barcode檔
            OkpayUtils.delBarcodeFromFile(this,"OkWidgetBarcode");

            // 更新widget
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            ComponentName widgetComponent = new ComponentName(this, BarcodeWidgetProvider.class);
            int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);

            BarcodeWidgetProvider widgetProvider = new BarcodeWidgetProvider();
            widgetProvider.onUpdate(this, AppWidgetManager.getInstance(this), widgetIds);

            // The body is the code and account JSON, encoded by encodeParameters and sent as text
            // with the auth header.
            final JSONObject object = new JSONObject();
            try {
                object.putOpt("code", OkpayUtils.mCode);
                object.putOpt("account", OkpayUtils.mAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = OkpayUtils.encodeParameters(object.toString());
            c0_2 body = z_2.b(v_2.g, "application/text; charset=utf-8", json);
            String authorization = OkpayUtils.getAuthHeader();
            APIClient.getInstance().b(UsersApi.class)
                    .postLogout(authorization, body)
                    .n(new wa.d<BasicModel>() {
                        @Override
                        public void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> apiResponse) {
                            MemberCenterActivity.this.dismissProgressDialog();

                            // On 200 the activity returns RESULT_OK to its caller and finishes;
                            // any other code keeps the user here with an error toast.
                            if (apiResponse.a.d_3 == 200) {
                                setResult(RESULT_OK);
                                MemberCenterActivity.this.finish();
                            } else {
                                OkpayUtils.showApiResponseErrorToast(MemberCenterActivity.this, apiResponse);
                            }
                        }

                        @Override
                        public void onFailure(wa.b_2<BasicModel> call, Throwable throwable) {
                            MemberCenterActivity.this.dismissProgressDialog();
                            OkpayUtils.showNetworkErrorAlert(MemberCenterActivity.this);
                        }
                    });
        } else if (view.equals(cameraButton)) {
            // When read access is not granted, asks for read and write storage with request 1002,
            // which onRequestPermissionsResult handles; otherwise it goes straight to the picker.
            if (c0.a_2.a(MemberCenterActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                b0.a_2.e(MemberCenterActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1002);
            } else {
                pickImage();
            }
        }
    }

    /**
     * Parses the string as a double so that any numeric string can be formatted, then applies
     * pointsFormat: "12345" shows as "12,345". Non-numeric text throws NumberFormatException.
     */
    private void setPointsText(String p) {
        String ponitString = pointsFormat.format(Double.parseDouble(p));
        pointsText.setText(ponitString);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and titleText is used only after super returns.
        setContentView(R.layout.activity_member_center);
        super.onCreate(savedInstanceState);
        titleText.setText("個人專區");
        nameText = findViewById(R.id.tv_name_devide_serial);
        menuRecyclerView = findViewById(R.id.recyclerview);
        giftText = findViewById(R.id.tv_gift);
        pointsText = findViewById(R.id.tv_ok_point);
        avatorImage = findViewById(R.id.iv_avatar);
        barcodeImage = findViewById(R.id.iv_barcode);
        barcodeText = findViewById(R.id.tv_barcode);
        pointsPostfixText = findViewById(R.id.tv_ok_point_postfix);
        // The views are cleared and the points postfix hidden until the requests started in
        // onResume fill them.
        nameText.setText("");
        pointsText.setText("");
        barcodeImage.setImageBitmap(null);
        pointsPostfixText.setVisibility(View.GONE);
        cameraButton = findViewById(R.id.iv_camera);
        cameraButton.setOnClickListener(this);
        giftText.setOnClickListener(this);

        // Labels come from the member_center_grid_menu array, laid out in four columns; each item
        // view's tag holds its position, which the listener casts to int.
        BaseGridAdapter gridAdapter = new MenuGridAdapter(getResources().getStringArray(R.array.member_center_grid_menu));
        menuRecyclerView.setLayoutManager(new GridLayoutManager(4));
        menuRecyclerView.setAdapter(gridAdapter);
        gridAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                Intent intent = new Intent();
                // Click listener
                switch (position) {
                    case 1:
                        OrderActivity.startOrderActivity(MemberCenterActivity.this);
                        return;
                    case 2:
                        CardActivity.start(MemberCenterActivity.this);
                        return;
                    case 3:
                        intent.setClass(MemberCenterActivity.this, FavoriteActivity.class);
                        break;
                    case 4:
                        intent.setClass(MemberCenterActivity.this, MyCouponListActivity.class);
                        break;
                    case 5:
                        intent.setClass(MemberCenterActivity.this, MemberOfferActivity.class);
                        break;
                    case 6:
                        if (!TextUtils.isEmpty(OkpayUtils.mUserProfile.invoice_carrier)) {
                            intent.putExtra("data", OkpayUtils.mUserProfile.invoice_carrier);
                            intent.setClass(MemberCenterActivity.this, BarcodeLogoutActivity.class);
                        } else {
                            intent.setClass(MemberCenterActivity.this, BarcodeLoginActivity.class);
                        }
                        break;
                    // Position 7 shows the password dialog and then falls through into default,
                    // which sets the intent to null so nothing else starts; EditMemberInfoActivity
                    // opens only after verifyPassword succeeds.
                    case 7:
                        showPasswordDialog(MemberCenterActivity.this);  // 開啟一個會員資訊修改
                    default:
                        intent = null;
                        break;
                    case 8:
                        intent.setClass(MemberCenterActivity.this, AboutUsActivity.class);
                        break;
                    case 0:
                        intent.setClass(MemberCenterActivity.this, OKpayMainActivity.class);
                        break;
                    case 9:
                        intent.setClass(MemberCenterActivity.this, SettingActivity.class);
                        break;
                }

                // Only cases that set a class reach this point with a non-null intent; unknown
                // positions end up null through default.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
        logoutButton = findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1002: {
                // Only the first result, the read permission, decides whether the picker opens; a
                // denial does nothing. Other request codes go to super.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            }
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, so points and profile reload after visits to other
        // screens such as the profile editor. Both requests start together, but only the bonus
        // callbacks dismiss the progress dialog.
        super.onResume();

        // Bonus api
        showProgressDialog();
        final UsersApi usersApi = APIClient.getInstance().b(UsersApi.class);
        JSONObject object = new JSONObject();
        try {
            // channel_member_id carries the account; the JSON is encoded and sent with the auth
            // header.
            object.put("code", OkpayUtils.mCode);
            object.put("channel_member_id", OkpayUtils.mAccount);
            object.put("channel", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        usersApi.getBonus(OkpayUtils.getAuthHeader(), OkpayUtils.encodeParameters(object.toString())).n(new wa.d<BasicModel>() {
            @Override
            public void onResponse(wa.b_2<BasicModel> call, e0_2<BasicModel> apiResponse) {
                MemberCenterActivity.this.dismissProgressDialog();

                if (apiResponse.a.d_3 == 200) {
                    // A String items value is decoded with decodeApiresult and parsed into Bonus,
                    // and a null parse result changes nothing. Missing or non-string items show
                    // "0".
                    Object items = apiResponse.b.items;
                    if (items != null && items instanceof String) {
                        String json = OkpayUtils.decodeApiresult(items.toString());

                        Bonus bonusObject = (Bonus) new m8.i_2().b(Bonus.class, json);
                        if (bonusObject != null) {
                            showBonus(bonusObject.bonus);
                        }
                    } else {
                        showBonus("0");
                    }

                } else {
                    OkpayUtils.showApiResponseErrorToast(MemberCenterActivity.this, apiResponse);
                }
            }

            @Override
            public void onFailure(wa.b_2<BasicModel> call, Throwable throwable) {
                MemberCenterActivity.this.dismissProgressDialog();
                OkpayUtils.showNetworkErrorAlert(MemberCenterActivity.this);
            }
        });


        // Profile api
        ProfileApiTool.getUserProfileData(MemberCenterActivity.this, new ResultCallback() {
                @Override
                public void onSuccess(final String json) {
                    // The parsed profile replaces the shared OkpayUtils.mUserProfile even when it
                    // is null, and refreshProfile runs only for a non-null profile. A parse error
                    // caught here is printed and leaves both the profile and the screen unchanged.
                    m8.i_2 jsonParser = androidx.activity.e_2.i();
                    try {
                        OkpayUtils.mUserProfile = (Profile) jsonParser.b(Profile.class, json);
                        if (OkpayUtils.mUserProfile != null) {
                            refreshProfile(MemberCenterActivity.this);
                        }
                    } catch (m8.u_2 e) {
                        e.printStackTrace();
                    }


                }

                // A failed profile request is ignored, so whatever is already shown stays.
                @Override
                public void onFailure() {
                }

                @Override
                public void onConfirm() {
                }
            });

    }

}
