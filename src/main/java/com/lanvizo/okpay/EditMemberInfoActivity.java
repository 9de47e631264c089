/*
 * Shows the signed-in member's profile on one screen and lets it be edited in place. onResume
 * fetches the profile through ProfileApiTool, parses it into profile, and derives mode from which
 * fields are filled. showProfile then fills the read-only views and sets up the gender and
 * location spinners. The edit button toggles between display and edit states: the first tap copies
 * shown values into the inputs, and the second validates them, writes them back to profile and the
 * display views, and sends them with SetAdditionApiTool.patchSetAddition. The spinners report
 * their choices through the shared fields city, area and genderIndex, which the save step reads.
 */
package com.lanvizo.okpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;

import com.lanvizo.okpay.api.APIClient;
import com.lanvizo.okpay.api.ProfileApiTool;
import com.lanvizo.okpay.api.SetAdditionApiTool;
import com.lanvizo.okpay.api.model.Profile;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.GlideUtils;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import json.JsonParseException;
import json.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits titleText, showProgressDialog, dismissProgressDialog and a base onClick from
 * MemberEditActivity or its ancestors; this class adds the profile rows and their edit toggle.
 */
public class EditMemberInfoActivity extends MemberEditActivity {
    private String TAG = "EditMemberInfoActivity";

    private LinearLayout passwordContainer;
    private LinearLayout recommendContainer;
    private LinearLayout couponContainer;
    private LinearLayout nameContainer;
    private LinearLayout firstnameContainer;
    private LinearLayout lastnameContainer;
    private LinearLayout genderContainer;
    private LinearLayout birthdayContainer;
    private LinearLayout emailContainer;
    private LinearLayout addressContainer;
    private LinearLayout cityContainer;
    private LinearLayout areaContainer;
    private ImageView avatarView;
    private TextView displayName;
    private TextView displayEmail;
    private TextView displayGender;
    private TextView displayAddress;
    private TextView displayBirthday;
    private TextView birthdayInput;
    private Button editButton;
    private TextView fillInfoView;
    private TextView cellphoneView;

    private EditText nameInput;
    private EditText firstnameInput;
    private EditText lastnameInput;
    private EditText addressInput;
    private EditText emailInput;

    private View emptyView;
    private LinearLayout fillInfoContainer;
    private RelativeLayout genderSpinnerContainer;
    private Spinner genderSpinner;
    private RelativeLayout birthdayPickerContainer;

    private Spinner citySpinner, areaSpinner;
    private TextView updatePasswordView;
    private TextView updateRecommendView;
    private TextView displayRecommend;
    private TextView updateCouponView;
    private TextView displayCoupon;

    // How much of the profile has been filled in: nothing, name/birthday/gender, or everything incl. address
    private int MODE_NONE = 0;
    private int MODE_NAME = 1;
    private int MODE_FULL = 2;
    /**
     * mode is recomputed in onResume from the fetched profile and is only compared with <, >, >=
     * and == against these levels. A higher level therefore includes every lower one: in MODE_FULL
     * the name, birthday and gender rows are shown too.
     */
    private int mode = MODE_NONE;
    /**
     * True between the first tap of the edit button and a save whose checks all pass; it picks
     * which branch of the ibtn_edit case runs.
     */
    private boolean editing = false;
    /**
     * city and area hold the current spinner choices and are set only by the listeners in
     * setupLocationSpinners and loadAreas, so they stay null outside MODE_FULL. address holds the
     * saved street text and seeds addressInput when editing starts.
     */
    private String city;
    private String area;
    private String address;
    /**
     * Follows the gender spinner position, 0 for 男 and 1 for 女; the save request sends 女 only when
     * this is 1.
     */
    private int genderIndex = 0;

    /**
     * Replaced on each profile fetch. After a response arrives it is never null, because an empty
     * Profile is substituted when parsing fails.
     */
    private Profile profile;
    /**
     * One list is reused for every city: loadAreas clears and refills it, and the area listener
     * indexes into it by spinner position. cityAreas maps each city name to its areas still as raw
     * JSON text, parsed only when that city is chosen.
     */
    private List<String> areaList = new ArrayList<>();
    private HashMap<String, String> cityAreas = new HashMap<>();

    /**
     * Used by emailInput. IME_NULL is the action reported for the Enter key on a hardware
     * keyboard. In either matching case the keyboard is hidden and true is returned so the action
     * is consumed; any other action returns false and gets the default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_NULL) {
                OkpayUtils.hideKeyboard(EditMemberInfoActivity.this);
                return true;
            }
            return false;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists when the base class's
        // onCreate runs; titleText, inherited from it, is used right after.
        setContentView(R.layout.activity_edit_memberinfo);
        super.onCreate(savedInstanceState);
        titleText.setText("基本資料");
        // ADJUST_PAN pans the window so a focused field stays above the soft keyboard, instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        passwordContainer = findViewById(R.id.ll_password_container);
        recommendContainer = findViewById(R.id.ll_recommend_container);
        emptyView = findViewById(R.id.empty_view);
        avatarView = findViewById(R.id.iv_avatar);
        cityContainer = findViewById(R.id.ll_city_container);
        areaContainer = findViewById(R.id.rl_area_container);
        firstnameContainer = findViewById(R.id.ll_firstname_container);
        lastnameContainer = findViewById(R.id.ll_lastname_container);
        birthdayContainer = findViewById(R.id.ll_birthday_container);
        nameContainer = findViewById(R.id.ll_name_container);
        genderContainer = findViewById(R.id.ll_gender_container);
        emailContainer = findViewById(R.id.ll_email_container);
        addressContainer = findViewById(R.id.ll_address_container);
        fillInfoContainer = findViewById(R.id.ll_fill_info_container);
        couponContainer = findViewById(R.id.ll_coupon_container);
        birthdayPickerContainer = findViewById(R.id.rl_birthday_picker);
        // Each tappable view registers the activity itself as listener, so all taps arrive in
        // onClick and are told apart by view id.
        birthdayPickerContainer.setOnClickListener(this);
        genderSpinnerContainer = findViewById(R.id.rl_sp_gender);
        genderSpinner = findViewById(R.id.sp_gender);
        citySpinner = findViewById(R.id.sp_city);
        areaSpinner = findViewById(R.id.sp_area);
        firstnameInput = findViewById(R.id.et_firstname);
        lastnameInput = findViewById(R.id.et_lastname);
        displayGender = findViewById(R.id.tv_display_gender);
        displayBirthday = findViewById(R.id.tv_display_birthday);
        birthdayInput = findViewById(R.id.tv_date);
        fillInfoView = findViewById(R.id.tv_fill_info);
        fillInfoView.setOnClickListener(this);
        cellphoneView = findViewById(R.id.tv_cellphone);
        // Left empty until showProfile writes the formatted phone number.
        cellphoneView.setText("");
        editButton = findViewById(R.id.ibtn_edit);
        editButton.setOnClickListener(this);
        displayName = findViewById(R.id.tv_display_name);
        displayAddress = findViewById(R.id.tv_display_address);
        displayEmail = findViewById(R.id.tv_display_email);
        nameInput = findViewById(R.id.et_name);
        addressInput = findViewById(R.id.et_address);
        emailInput = findViewById(R.id.et_email);
        // With the raw input type set to plain text, the soft keyboard offers a Done key for the
        // address field instead of a newline key.
        addressInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addressInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
        emailInput.setOnEditorActionListener(editorActionListener);
        updatePasswordView = findViewById(R.id.tv_update_password);
        updatePasswordView.setOnClickListener(this);
        updateRecommendView = findViewById(R.id.tv_update_recommend);
        updateRecommendView.setOnClickListener(this);
        displayRecommend = findViewById(R.id.tv_display_recommend);
        updateCouponView = findViewById(R.id.tv_update_coupon);
        updateCouponView.setOnClickListener(this);
        displayCoupon = findViewById(R.id.tv_display_coupon);

        // All profile rows start hidden. showProfile reveals the rows that fit mode once the
        // profile arrives, so no half-filled rows show while the request is in flight.
        couponContainer.setVisibility(View.GONE);
        birthdayContainer.setVisibility(View.GONE);
        genderContainer.setVisibility(View.GONE);
        nameContainer.setVisibility(View.GONE);
        emailContainer.setVisibility(View.GONE);
        addressContainer.setVisibility(View.GONE);
        firstnameContainer.setVisibility(View.GONE);
        lastnameContainer.setVisibility(View.GONE);
        areaContainer.setVisibility(View.GONE);
        cityContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the switch below only acts on this screen's
        // ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_birthday_picker:
                // Opens the date picker seeded with the stored birthday. The chosen date lands
                // only in birthdayInput and reaches displayBirthday and the request when the edit
                // is saved.
                OkpayUtils.callBirthdayPicker(this, profile.birthday, new ResultCallback() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onSuccess(String response) {
                        birthdayInput.setText(response);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
                break;
            case R.id.tv_fill_info: {
                Intent intent = new Intent();
                // Opens the next fill-in step: with no profile data the first screen, with only
                // the name filled the location screen. onResume refetches on return, which can
                // raise mode.
                switch (mode) {
                    case 0:
                        intent.setClass(this, SetMemberinfoActivity.class);
                        break;
                    case 1:
                        intent.setClass(this, SetMemberinfoLocationActivity.class);
                        break;
                }
                startActivity(intent);
            }
            break;
            case R.id.ibtn_edit:
                // First tap: enter edit state. Recommend, password and coupon rows are hidden
                // while editing.
                if (!editing) {
                    editing = true;
                    editButton.setText("儲存");
                    recommendContainer.setVisibility(View.GONE);
                    passwordContainer.setVisibility(View.GONE);
                    couponContainer.setVisibility(View.GONE);
                    // Once the name is filled, the combined name row is swapped for separate last
                    // and first name rows seeded from profile.
                    if (mode > MODE_NONE) {
                        lastnameContainer.setVisibility(View.VISIBLE);
                        firstnameContainer.setVisibility(View.VISIBLE);
                        nameContainer.setVisibility(View.GONE);

                        firstnameInput.setText(profile.firstname);
                        lastnameInput.setText(profile.lastname);
                    }
                    // The city and area spinners are shown only in MODE_FULL, the only mode in
                    // which setupLocationSpinners has filled them.
                    if (mode > MODE_NAME) {
                        cityContainer.setVisibility(View.VISIBLE);
                        areaContainer.setVisibility(View.VISIBLE);
                    }
                    // INVISIBLE rather than GONE keeps the row's space, so the rows below do not
                    // shift while editing.
                    fillInfoContainer.setVisibility(View.INVISIBLE);

                    // Inputs are seeded from the displayed text, so values saved earlier in this
                    // session carry over. The address comes from the field, because displayAddress
                    // also contains the city and area.
                    birthdayInput.setText(displayBirthday.getText().toString());
                    addressInput.setText(address);
                    nameInput.setText(displayName.getText().toString());
                    emailInput.setText(displayEmail.getText().toString());
                    genderSpinnerContainer.setVisibility(View.VISIBLE);
                    birthdayPickerContainer.setVisibility(View.VISIBLE);
                    nameInput.setVisibility(View.VISIBLE);
                    displayGender.setVisibility(View.INVISIBLE);
                    displayBirthday.setVisibility(View.INVISIBLE);
                    displayName.setVisibility(View.INVISIBLE);
                    emailInput.setVisibility(View.VISIBLE);
                    addressInput.setVisibility(View.VISIBLE);
                    displayEmail.setVisibility(View.INVISIBLE);
                    displayAddress.setVisibility(View.INVISIBLE);
                } else {
                    // Second tap: save. Each failed check below leaves the switch with editing
                    // still true, so the form stays open for correction.
                    recommendContainer.setVisibility(View.VISIBLE);
                    passwordContainer.setVisibility(View.VISIBLE);
                    couponContainer.setVisibility(View.GONE);
                    if (mode >= MODE_NAME && (!OkpayUtils.isValidInput(this, firstnameInput.getEditableText().toString())
                            || !OkpayUtils.isValidInput(this, lastnameInput.getEditableText().toString()))) {
                        break;
                    }
                    // The birthday counts as chosen only if its text contains '-': for example
                    // 1990-05-20 passes and an empty field fails.
                    if (mode >= MODE_NAME && !birthdayInput.getText().toString().contains("-")) {
                        Toast.makeText(this, "請選擇生日", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // Address and email are checked only in MODE_FULL, where those rows are shown.
                    if (mode >= MODE_FULL) {
                        String addr = addressInput.getEditableText().toString();
                        if (!OkpayUtils.isValidInput(this, addr)) {
                            break;
                        }

                        String email = emailInput.getEditableText().toString();
                        // An empty email fails this check, since the request built below is skipped
                        // when the email is empty.
                        if (!OkpayUtils.isValidEmail(this, email) || TextUtils.isEmpty(email)) {
                            break;
                        }
                    }

                    // All checks passed, so the screen returns to display state before the request
                    // is built.
                    editing = false;
                    editButton.setText("編輯");

                    // The fill-in prompt comes back only while the profile is incomplete.
                    if (mode < MODE_FULL) {
                        fillInfoContainer.setVisibility(View.VISIBLE);
                    }

                    if (mode > MODE_NONE) {
                        lastnameContainer.setVisibility(View.GONE);
                        firstnameContainer.setVisibility(View.GONE);
                        nameContainer.setVisibility(View.VISIBLE);

                        // The edited names are written into profile at once, so the combined name
                        // below and the request both use them.
                        profile.firstname = firstnameInput.getEditableText().toString();
                        profile.lastname = lastnameInput.getEditableText().toString();
                    }

                    // In MODE_FULL the location spinners are hidden again and the coupon row is
                    // restored.
                    if (mode > MODE_NAME) {
                        cityContainer.setVisibility(View.GONE);
                        areaContainer.setVisibility(View.GONE);
                        couponContainer.setVisibility(View.VISIBLE);
                    }

                    // displayBirthday gets the picked date in every mode, but profile.birthday
                    // changes only when it was non-empty and different. An empty stored birthday
                    // therefore stays empty here, while the request still sends the displayed
                    // value.
                    displayBirthday.setText(birthdayInput.getText().toString());
                    if (!TextUtils.isEmpty(profile.birthday) && !birthdayInput.getText().toString().contentEquals(profile.birthday)) {
                        profile.birthday = birthdayInput.getText().toString();
                    }
                    // Last name comes first with no separator; for example lastname Lee and
                    // firstname Ann show as LeeAnn.
                    displayName.setText(profile.lastname + profile.firstname);
                    // City and area come from the spinner choices and are joined to the street
                    // text with no separators.
                    displayAddress.setText(city + area + addressInput.getEditableText().toString());
                    displayEmail.setText(emailInput.getEditableText().toString());
                    genderSpinnerContainer.setVisibility(View.INVISIBLE);
                    birthdayPickerContainer.setVisibility(View.INVISIBLE);
                    displayGender.setVisibility(View.VISIBLE);
                    displayBirthday.setVisibility(View.VISIBLE);
                    nameInput.setVisibility(View.INVISIBLE);
                    displayName.setVisibility(View.VISIBLE);
                    emailInput.setVisibility(View.INVISIBLE);
                    addressInput.setVisibility(View.INVISIBLE);
                    displayEmail.setVisibility(View.VISIBLE);
                    displayAddress.setVisibility(View.VISIBLE);

                    // In MODE_NONE the save only restores display state; no request is sent.
                    if (mode != MODE_NONE) {
                        JSONObject setAdditionJson = new JSONObject();

                        // MODE_NAME and above send the account and code held in OkpayUtils with
                        // the name, gender and birthday.
                        if (mode >= MODE_NAME) {
                            String firstname = profile.firstname;
                            String lastname = profile.lastname;
                            String birthday = displayBirthday.getText().toString();

                            // Repeats the earlier checks on the stored values. If they fail, break
                            // skips the request even though the screen has already returned to
                            // display state.
                            if (TextUtils.isEmpty(firstname)
                                    || TextUtils.isEmpty(lastname)
                                    || !birthday.contains("-")) {
                                break;
                            }

                            try {
                                setAdditionJson.put("account", OkpayUtils.mAccount);
                                setAdditionJson.put("code", OkpayUtils.mCode);
                                setAdditionJson.put("firstname", firstname);
                                setAdditionJson.put("lastname", lastname);
                                // Position 1 maps to 女; any other index, including the default 0,
                                // maps to 男.
                                setAdditionJson.put("gender", (genderIndex == 1) ? "女" : "男");
                                setAdditionJson.put("birthday", birthday);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // MODE_FULL adds the contact and location fields to the same object, so
                        // one request body carries everything.
                        if (mode >= MODE_FULL) {
                            String email = emailInput.getEditableText().toString();
                            // address is updated from the field here, so the next edit starts from
                            // the saved street text.
                            address = addressInput.getEditableText().toString();

                            // city and area come from the spinner listeners. If no selection has
                            // fired they are null, and this check stops the request.
                            if (TextUtils.isEmpty(email)
                                    || TextUtils.isEmpty(address)
                                    || TextUtils.isEmpty(city)
                                    || TextUtils.isEmpty(area)) {
                                break;
                            }

                            try {
                                setAdditionJson.put("email", email);
                                setAdditionJson.put("city", city);
                                setAdditionJson.put("area", area);
                                setAdditionJson.put("address", address);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The dialog is dismissed in each callback. The server's response is
                        // otherwise ignored, and profile keeps the local edits either way.
                        showProgressDialog();
                        SetAdditionApiTool.patchSetAddition(EditMemberInfoActivity.this, setAdditionJson.toString(), new ResultCallback() {
                            @Override
                            public void onConfirm() {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onSuccess(String response) {
                                dismissProgressDialog();
                            }

                            @Override
                            public void onFailure() {
                                dismissProgressDialog();
                            }
                        });
                    }
                }
                break;
            case R.id.tv_update_password: {
                Intent intent = new Intent();
                intent.setClass(this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tv_update_recommend: {
                Intent intent = new Intent();
                intent.setClass(this, UpdateRecommendActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tv_update_coupon: {
                Intent intent = new Intent();
                intent.putExtra("data", "show_back_key");
                intent.setClass(this, SetMemberinfoCouponActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onResume() {
        // Refetches the profile each time the screen returns to the foreground, so changes made on
        // the fill-in, password, recommend or coupon screens show up.
        super.onResume();
        showProgressDialog();
        ProfileApiTool.getUserProfileData(this, new ResultCallback() {
            @Override
            public void onSuccess(String response) {
                JsonParser jsonParser = androidx.activity.e_2.i();
                try {
                    // If parsing throws, profile keeps its previous value: null on the first load,
                    // then replaced by an empty Profile just below.
                    profile = (Profile) jsonParser.parse(Profile.class, response);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (profile == null) {
                    profile = new Profile();
                }
                // A non-empty email gives MODE_FULL, otherwise a non-empty last name gives
                // MODE_NAME, otherwise MODE_NONE. For example, a last name with an empty email
                // yields MODE_NAME.
                if (!TextUtils.isEmpty(profile.email))
                    mode = MODE_FULL;
                else if (!TextUtils.isEmpty(profile.lastname)) {
                    mode = MODE_NAME;
                } else {
                    mode = MODE_NONE;
                }

                // showProfile is static and takes the activity explicitly, reading and writing its
                // fields through that.
                showProfile(EditMemberInfoActivity.this);

                dismissProgressDialog();
            }

            @Override
            public void onConfirm() {

            }

            @Override
            public void onFailure() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Fills the read-only views from profile and sets up rows and spinners for mode, with the
     * inputs hidden so the screen starts in display state. Because the checks use >=, MODE_FULL
     * runs both the full block and the name block, and the location spinners are set up before the
     * gender spinner.
     */
    private static void showProfile(EditMemberInfoActivity that) {
        if (!TextUtils.isEmpty(that.profile.avatar)) {
            // The avatar path from the profile is appended to APIClient.AVATAR_PREFIX. With no
            // avatar, the gender listener below picks a placeholder image instead.
            com.bumptech.glide.c_2.c(that)
                    .i(that)
                    .load(APIClient.AVATAR_PREFIX + that.profile.avatar)
                    .apply(GlideUtils.getAvatarOption())
                    .into(that.avatarView);
        }
        that.emptyView.setVisibility(View.GONE);
        that.birthdayPickerContainer.setVisibility(View.INVISIBLE);
        that.genderSpinnerContainer.setVisibility(View.INVISIBLE);
        that.emailInput.setVisibility(View.INVISIBLE);
        that.addressInput.setVisibility(View.INVISIBLE);
        that.nameInput.setVisibility(View.INVISIBLE);

        that.displayName.setText(that.profile.lastname + that.profile.firstname);
        that.displayAddress.setText(that.profile.city + that.profile.area + that.profile.address);
        that.displayEmail.setText(that.profile.email);
        that.displayGender.setText(that.profile.gender);
        that.displayBirthday.setText(that.profile.birthday);
        that.birthdayInput.setText(that.profile.birthday);
        // An existing recommend value hides its update link, so a recommend can only be added
        // while it is empty. The favorite type and coupon link below follow the same rule.
        if (TextUtils.isEmpty(that.profile.recommend)) {
            that.displayRecommend.setText("無");
        } else {
            that.updateRecommendView.setVisibility(View.INVISIBLE);
            that.displayRecommend.setText(that.profile.recommend);
        }

        if (TextUtils.isEmpty(that.profile.favoritetype)) {
            that.displayCoupon.setText("無");
        } else {
            that.updateCouponView.setVisibility(View.INVISIBLE);
            that.displayCoupon.setText(that.profile.getDisplayFavorite());
        }

        if (that.mode >= that.MODE_FULL) {
            that.fillInfoContainer.setVisibility(View.GONE);
            that.addressContainer.setVisibility(View.VISIBLE);
            that.emailContainer.setVisibility(View.VISIBLE);
            that.couponContainer.setVisibility(View.VISIBLE);

            // setupLocationSpinners selects profile.city. That city's listener then loads its
            // areas, and loadAreas selects profile.area.
            that.address = that.profile.address;
            that.setupLocationSpinners();
        }
        if (that.mode >= that.MODE_NAME) {
            that.birthdayContainer.setVisibility(View.VISIBLE);
            that.genderContainer.setVisibility(View.VISIBLE);
            that.nameContainer.setVisibility(View.VISIBLE);

            // The list order fixes the index mapping used by genderIndex and the save request: 0
            // is 男, 1 is 女.
            final List<String> genders = new ArrayList<>();
            genders.add("男");
            genders.add("女");
            ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(that, android.R.layout.simple_dropdown_item_1line, genders);
            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            that.genderSpinner = (AppCompatSpinner) that.findViewById(R.id.sp_gender);
            that.genderSpinner.setAdapter(genderAdapter);
            that.genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Also fires after setSelection below once the spinner lays out, so
                    // genderIndex, displayGender and the placeholder avatar follow the stored
                    // gender without a tap.
                    that.genderIndex = position;
                    that.displayGender.setText(genders.get(that.genderIndex));
                    if (TextUtils.isEmpty(that.profile.avatar)) {
                        switch (position) {
                            case 0:
                                that.avatarView.setImageResource(R.drawable.img_avatar_male);
                                break;
                            case 1:
                                that.avatarView.setImageResource(R.drawable.img_avatar_female);
                                break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Only 男 or male selects position 0; any other value, for example an empty gender,
            // selects 女.
            if (that.profile.gender.contentEquals("男") || that.profile.gender.contentEquals("male"))
                that.genderSpinner.setSelection(0);
            else {
                that.genderSpinner.setSelection(1);
            }
        }
        // emptyView is shown only in MODE_NAME; showProfile hides it at the start for every other
        // mode.
        if (that.mode == that.MODE_NAME) {
            that.emptyView.setVisibility(View.VISIBLE);
        }
        String formattedPhone = "";
        String phone = that.profile.phone;
        // Without a stored phone, the account from OkpayUtils is formatted instead.
        if (TextUtils.isEmpty(phone))
            phone = OkpayUtils.mAccount;
        // Groups the first four, the next three and the rest: 0912345678 becomes 0912-345-678.
        // Numbers shorter than ten characters leave the view empty.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 10)
            formattedPhone = phone.substring(0, 4) + "-" + phone.substring(4, 7) + "-" + phone.substring(7, phone.length());
        that.cellphoneView.setText(formattedPhone);
    }

    /**
     * Builds the city spinner from a bundled JSON asset and wires the city and area listeners that
     * keep city and area current. Choosing a city loads its areas through loadAreas; the area
     * spinner stays disabled until then.
     */
    private void setupLocationSpinners() {
        final List<String> cities = new ArrayList<>();
        String jsonString = OkpayUtils.loadJSONFromAsset(EditMemberInfoActivity.this);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            JSONArray taiwanAreas = jsonObject.optJSONArray("taiwan");
            // Each entry holds a city name and its areas. optString returns the area array as JSON
            // text, which cityAreas stores for loadAreas to parse later.
            for (int i = 0; i < taiwanAreas.length(); i++) {
                JSONObject city = taiwanAreas.optJSONObject(i);
                String cityName = city.optString("city");
                String areas = city.optString("area");
                cities.add(city.optString("city"));
                cityAreas.put(cityName, areas);
            }
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, cities);
            cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            citySpinner.setAdapter(cityAdapter);
            citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each city choice updates city and reloads areaList for that city, which
                    // resets the area spinner.
                    city = cities.get(position);
                    String areas = cityAreas.get(city);
                    if (areas != null) {
                        loadAreas(EditMemberInfoActivity.this, areas);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (areaList != null) {
                        // Reads the shared areaList by position, so it always refers to the list
                        // loadAreas filled last.
                        area = areaList.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Selecting the stored city makes the city listener fire, which loads that city's
            // areas and selects the stored area.
            for (int i = 0; i < cities.size(); i++) {
                if (profile.city.contentEquals(cities.get(i))) {
                    citySpinner.setSelection(i);
                    break;
                }
            }

            // Kept disabled until loadAreas has filled it for the chosen city.
            areaSpinner.setEnabled(false);
        } else {
            // When the asset cannot be parsed, the city spinner is disabled and city stays unset,
            // so a later save skips the request.
            citySpinner.setEnabled(false);
        }
    }

    /**
     * Parses one city's areas, an array of objects whose #text field holds the area name, and
     * refills areaList in place, because the area listener reads that same list. A new adapter is
     * attached, the spinner is enabled, and profile.area is selected if present. On a parse error
     * the old list and adapter stay.
     */
    private static void loadAreas(EditMemberInfoActivity that, String areas) {
        JSONArray areasjson = null;
        try {
            areasjson = new JSONArray(areas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (areasjson != null) {
            that.areaList.clear();
            for (int i = 0; i < areasjson.length(); i++) {
                JSONObject areaObject = areasjson.optJSONObject(i);
                that.areaList.add(areaObject.optString("#text"));
            }

            ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(that, android.R.layout.simple_dropdown_item_1line, that.areaList);
            areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            that.areaSpinner.setAdapter(areaAdapter);

            that.areaSpinner.setEnabled(true);
            // If profile.area is not in the new city's list, no explicit selection is made here.
            for (int i = 0; i < that.areaList.size(); i++) {
                if (that.profile.area.contentEquals(that.areaList.get(i))) {
                    that.areaSpinner.setSelection(i);
                    break;
                }
            }
        }
    }
}
