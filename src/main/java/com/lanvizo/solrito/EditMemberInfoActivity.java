/*
 * Shows the member's profile and switches it between read-only labels and editable inputs each
 * time the edit button is tapped, then sends the edited fields to the server through
 * SetAdditionApiTool. The stage field decides which field groups apply. At stage 0 nothing is
 * saved. From nameStage on, the name, gender and birthday are checked and sent. From addressStage
 * on, the email, city, area and address are added. onResume requests the profile on every resume
 * and hands this activity to ProfileLoadCallback. An email change runs from UpdateEmailActivity to
 * EmailCheckCallback and on to SMSCodeApiTool.emailVerify. The other links start their own
 * activities.
 */
package com.lanvizo.solrito;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.ProfileApiTool;
import com.lanvizo.solrito.api.SMSCodeApiTool;
import com.lanvizo.solrito.api.SetAdditionApiTool;
import com.lanvizo.solrito.api.model.Profile;

import java.util.ArrayList;
import java.util.HashMap;

import app.callbacks.ProfileLoadCallback;
import app.callbacks.SkipProfileActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EditMemberInfoActivity extends SkipProfileActivity {

    @Override
    public void onClick(View view) {

        // The base class handles the click first. The switch then acts on the view id, and an id
        // that is not listed does nothing.
        super.onClick(view);

        Intent intent;

        switch (view.getId()) {

            // One button toggles modes. While editing, it validates and saves; otherwise it turns
            // the labels into inputs. The editing flag and the button text (儲存 in edit mode, 編輯
            // otherwise) change together in both branches.
            case R.id.ibtn_edit:

                // setMemberInfoEdit
                if (editing == true) {

                    recommendContainer.setVisibility(View.VISIBLE);
                    passwordContainer.setVisibility(View.VISIBLE);
                    couponContainer.setVisibility(View.GONE);

                    // The checks run in this order: names, then birthday, then address. The first
                    // failure returns before editing is cleared, so the screen stays in edit mode
                    // and no save is attempted. validateAlphanumeric gets this activity along with
                    // the text.
                    if (stage >= nameStage) {
                        if (!AppUtils.validateAlphanumeric(this, firstnameInput.getEditableText().toString()) ||
                                !AppUtils.validateAlphanumeric(this, lastnameInput.getEditableText().toString())) {
                            return;
                        }
                    }
                    // A birthday counts as picked only when the input text holds a dash; text
                    // without one shows the 請選擇生日 toast and stops here.
                    if (stage >= nameStage && !birthdayInput.getText().toString().contains("-")) {
                        Toast.makeText(this, "請選擇生日", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (stage >= addressStage) {
                        if (!AppUtils.validateAlphanumeric(this, addressInput.getEditableText().toString())) {
                            return;
                        }
                    }

                    editing = false;
                    editButton.setText("編輯");

                    // A member below addressStage gets the fill-info prompt back, and its
                    // tv_fill_info link routes by stage.
                    if (stage < addressStage) {
                        fillInfoContainer.setVisibility(View.VISIBLE);
                    }

                    if (stage > 0) {

                        lastnameContainer.setVisibility(View.GONE);
                        firstnameContainer.setVisibility(View.GONE);
                        nameContainer.setVisibility(View.VISIBLE);

                        // The typed names are written into profile here, because saveMemberInfo
                        // reads the names from profile, not from the inputs.
                        profile.firstname = firstnameInput.getEditableText().toString();
                        profile.lastname = lastnameInput.getEditableText().toString();
                    }

                    // Only at a stage above nameStage are the city and area rows collapsed and the
                    // coupon row shown again.
                    if (stage > nameStage) {

                        cityContainer.setVisibility(View.GONE);
                        areaContainer.setVisibility(View.GONE);
                        couponContainer.setVisibility(View.VISIBLE);
                    }

                    // update data.
                    displayBirthday.setText(birthdayInput.getText().toString());
                    // profile.birthday is replaced only when it already holds a value and the
                    // picked date differs. When it was empty it stays empty. Saving is not
                    // affected, because saveMemberInfo reads the birthday from displayBirthday,
                    // which was set just above.
                    if (!TextUtils.isEmpty(profile.birthday)) {
                        if (!birthdayInput.getText().toString().contentEquals(profile.birthday)) {
                            // keep the newly picked date.
                            profile.birthday = birthdayInput.getText().toString();
                        }
                    }
                    // lastname comes first with no separator, so lastname A and firstname B show
                    // as AB.
                    displayName.setText(profile.lastname + profile.firstname);
                    // The label joins city, area and the typed address with no separator;
                    // savedAddress keeps only the typed part.
                    displayAddress.setText(city + area + addressInput.getEditableText().toString());

                    // show modify label.
                    genderPickerContainer.setVisibility(View.INVISIBLE);
                    birthdayPicker.setVisibility(View.INVISIBLE);

                    displayGender.setVisibility(View.VISIBLE);
                    displayBirthday.setVisibility(View.VISIBLE);

                    nameInput.setVisibility(View.INVISIBLE);
                    displayName.setVisibility(View.VISIBLE);
                    addressInput.setVisibility(View.INVISIBLE);

                    displayEmail.setVisibility(View.VISIBLE);
                    displayAddress.setVisibility(View.VISIBLE);
                    deleteMemberButton.setVisibility(View.VISIBLE);
                    emailContainer.setVisibility(View.VISIBLE);

                    // The save runs last because it reads profile and the labels just updated. The
                    // one exception is the address, which it takes from addressInput.
                    saveMemberInfo();

                } else {
                    // Entering edit mode hides the password, recommend and coupon rows. It then
                    // fills the inputs from profile, the labels and savedAddress.
                    editing = true;
                    editButton.setText("儲存");
                    recommendContainer.setVisibility(View.GONE);
                    passwordContainer.setVisibility(View.GONE);
                    couponContainer.setVisibility(View.GONE);

                    if (stage > 0) {
                        lastnameContainer.setVisibility(View.VISIBLE);
                        firstnameContainer.setVisibility(View.VISIBLE);
                        nameContainer.setVisibility(View.GONE);

                        firstnameInput.setText(profile.firstname);
                        lastnameInput.setText(profile.lastname);
                    }

                    if (stage > nameStage) {
                        cityContainer.setVisibility(View.VISIBLE);
                        areaContainer.setVisibility(View.VISIBLE);
                    }
                    fillInfoContainer.setVisibility(View.INVISIBLE);

                    // transform value the label to Edittext
                    birthdayInput.setText(displayBirthday.getText().toString());
                    // The address input is refilled from savedAddress rather than from
                    // displayAddress, because the label also holds city and area.
                    addressInput.setText(savedAddress);
                    nameInput.setText(displayName.getText().toString());


                    // show modify edittext.
                    genderPickerContainer.setVisibility(View.VISIBLE);
                    birthdayPicker.setVisibility(View.VISIBLE);

                    nameInput.setVisibility(View.VISIBLE);
                    addressInput.setVisibility(View.VISIBLE);

                    displayGender.setVisibility(View.INVISIBLE);
                    displayBirthday.setVisibility(View.INVISIBLE);
                    displayName.setVisibility(View.INVISIBLE);
                    displayEmail.setVisibility(View.INVISIBLE);
                    displayAddress.setVisibility(View.INVISIBLE);
                    deleteMemberButton.setVisibility(View.GONE);
                    emailContainer.setVisibility(View.GONE);
                }

                break;
            case R.id.rl_birthday_picker:
                // The picker opens on profile.birthday. A chosen date goes only into
                // birthdayInput, and it reaches profile and the server only when the edit button
                // is next tapped. Reset and cancel leave the input unchanged.
                AppUtils.showDatePicker(this, profile.birthday, new ResultHandler() {
                    @Override
                    public void onChoose(String date) {
                        birthdayInput.setText(date);
                    }

                    @Override
                    public void onReset() {
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;

            case R.id.tv_update_password:
                intent = new Intent();
                intent.setClass(this, UpdatePasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_update_recommend:
                intent = new Intent();
                intent.setClass(this, UpdateRecommendActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_delete_member:
                // deletion goes through customer service, so only show the contact dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("刪除會員請撥打0800-000000，將有客服人員為您服務。");
                dialog.setPositiveButton("確認", new CancelClickListener());
                dialog.create().show();
                break;

            // Stage 0 opens SetMemberinfoActivity and stage 1 opens SetMemberinfoLocationActivity.
            // For any other stage the intent gets no target class before startActivity.
            case R.id.tv_fill_info:
                intent = new Intent();
                switch (stage) {
                    case 0:
                        intent.setClass(this, SetMemberinfoActivity.class);
                        break;
                    case 1:
                        intent.setClass(this, SetMemberinfoLocationActivity.class);
                        break;
                    default:
                        break;
                }

                startActivity(intent);
                break;

            case R.id.tv_update_coupon:
                intent = new Intent();
                // The "data" extra carries the string show_back_key to
                // SetMemberinfoCouponActivity.
                intent.putExtra("data", "show_back_key");
                intent.setClass(this, SetMemberinfoCouponActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_update_email:
                // The outcome of UpdateEmailActivity comes back through updateEmailLauncher to
                // EmailCheckCallback.
                Intent normalIntent = new Intent(this.getApplicationContext(), UpdateEmailActivity.class);
                updateEmailLauncher.launch(normalIntent);
                break;
        }
    }

    public Button editButton;


    /**
     * This launcher is registered in a field initializer because registerForActivityResult has to
     * be called before the activity reaches STARTED.
     */
    public ActivityResultLauncher<Intent> updateEmailLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new EmailCheckCallback(this));

    /**
     * A static nested callback that holds an explicit reference to the activity. On RESULT_OK with
     * non-null data it reads the UPDATE_EMAIL extra and calls SMSCodeApiTool.emailVerify with the
     * activity, null and an EditMemberEmailCallback built from this callback and the new address.
     * Any other result code is ignored, as is a null data intent.
     */
    public static final class EmailCheckCallback implements ActivityResultCallback<ActivityResult> {
                        public final EditMemberInfoActivity activity;

                        public EmailCheckCallback(EditMemberInfoActivity activity) {
                            this.activity = activity;
                        }

                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                // There are no request codes
                                Intent data = result.getData();
                                if(data == null){
                                    return;
                                }
                                final String updateEmail = data.getStringExtra("UPDATE_EMAIL");

                                SMSCodeApiTool.emailVerify( activity,
                                        null,
                                        updateEmail,
                                        new EditMemberEmailCallback(this, updateEmail));
                            }
                        }
    }

    /**
     * Also registered while the activity is being constructed. On RESULT_OK with an UPDATE_EMAIL
     * extra, the label shows the new address and saveMemberInfo runs, because an address-stage
     * save takes the email from displayEmail.
     */
    public ActivityResultLauncher<Intent> emailUpdatedLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null
                                    && result.getData().getStringExtra("UPDATE_EMAIL") != null) {
                                displayEmail.setText(result.getData().getStringExtra("UPDATE_EMAIL"));
                                saveMemberInfo();
                            }
                        }
                    });

    /**
     * Builds one JSON payload from profile, the labels and the inputs, then sends it through
     * SetAdditionApiTool.patchSetAddition. Each stage block checks its own fields and returns
     * without sending anything and without a message if one is empty. At stage 2, for example, an
     * empty city stops the whole save, name fields included.
     */
    public final void saveMemberInfo() {

        if (stage == 0) {
            return;
        }
        JSONObject postItems = new JSONObject();

        String firstname;
        String lastname;
        String gender;
        String birthday;

        // name, gender and birthday
        if (stage >= nameStage) {
            {
                firstname = profile.firstname;
                lastname = profile.lastname;
            }

            // genderIndex 1 maps to 女; every other value, including the default 0, maps to 男.
            gender = (genderIndex == 1 ? "女" : "男");
            // The birthday is read from the label, which the edit branch sets from birthdayInput
            // before it calls this method.
            birthday = displayBirthday.getText().toString();

            if (TextUtils.isEmpty(firstname) ||
                    TextUtils.isEmpty(lastname) ||
                    (!birthday.contains("-"))) {
                return;
            }
            // account and code come from AppUtils. A JSONException is only printed, and the save
            // goes on with whatever keys were added.
            try {
                postItems.put("account", AppUtils.account);
                postItems.put("code", AppUtils.userName);
                postItems.put("firstname", firstname);
                postItems.put("lastname", lastname);
                postItems.put("gender", gender);
                postItems.put("birthday", birthday);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // email, city, area and address
        String email;
        String city;
        String area;
        String address;
        // At addressStage or above the payload also gets email, city, area and address. Stage 1
        // therefore sends six keys and stage 2 sends ten.
        if (stage >= addressStage) {

            city = this.city;
            area = this.area;
            // savedAddress is updated before the checks, so a save that returns below still keeps
            // the typed address for the next edit session.
            savedAddress = addressInput.getEditableText().toString();
            address = this.savedAddress;
            email = displayEmail.getText().toString();

            if (TextUtils.isEmpty(email) ||
                    TextUtils.isEmpty(address) ||
                    TextUtils.isEmpty(city) ||
                    TextUtils.isEmpty(area)) {
                return;
            }
            try {
                postItems.put("email", email);
                postItems.put("city", city);
                postItems.put("area", area);
                postItems.put("address", address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // invoke api
        showProgress();

        // The progress indicator appears only after validation has passed. Each of the three
        // handler outcomes dismisses it, and no view is refreshed afterwards.
        SetAdditionApiTool.patchSetAddition(this, postItems.toString(), new ResultHandler() {
            @Override
            public void onChoose(String value) {
                dismissProgress();
            }

            @Override
            public void onReset() {
                dismissProgress();
            }

            @Override
            public void onCancel() {
                dismissProgress();
            }
        });

    }

    public RelativeLayout birthdayPicker;
    public TextView displayBirthday;

    public LinearLayout passwordContainer;
    public LinearLayout recommendContainer;
    public TextView updateRecommendButton;
    public TextView displayRecommend;
    public LinearLayout couponContainer;
    public TextView updateCouponButton;
    public TextView displayCoupon;

    public LinearLayout lastnameContainer;
    public LinearLayout firstnameContainer;
    public LinearLayout nameContainer;
    public TextView deleteMemberButton;
    public LinearLayout emailContainer;
    public LinearLayout addressContainer;
    public LinearLayout cityContainer;
    public LinearLayout areaContainer;
    public LinearLayout fillInfoContainer;
    public LinearLayout genderContainer;
    public LinearLayout birthdayContainer;

    public Spinner genderSpinner;
    public Spinner citySpinner;
    public Spinner areaSpinner;
    public TextView displayGender;
    public TextView birthdayInput;
    public TextView cellphoneText;

    public TextView displayName;
    public EditText nameInput;
    public TextView displayEmail;
    public TextView displayAddress;
    public EditText addressInput;
    public EditText firstnameInput;
    public EditText lastnameInput;

    public ImageView avatarImage;
    public View emptyView;
    public RelativeLayout genderPickerContainer;

    /**
     * Typed address without city and area. It is kept between edit sessions to refill
     * addressInput.
     */
    public String savedAddress;
    /**
     * Read when edit mode starts and written with the typed names and any changed birthday when it
     * ends.
     */
    public Profile profile;

    /**
     * Stage thresholds: the name group applies at stage >= nameStage, and the address group at
     * stage >= addressStage. stage starts at 0, at which saveMemberInfo sends nothing.
     */
    public int nameStage = 1;
    public int addressStage = 2;
    public int stage = 0;
    /**
     * True while the inputs are shown. Only the edit button flips it.
     */
    public boolean editing = false;
    public ArrayList<String> itemList = new ArrayList<>();
    /**
     * city and area feed both the address label and the payload; an address-stage save requires
     * both to be non-empty.
     */
    public String city;
    public String area;
    public HashMap<String, String> fieldValues = new HashMap<String, String>();

    public int genderIndex = 0;

    @Override
    public final void onCreate(Bundle bundle) {

        // The layout is set before super.onCreate, and the inherited titleView is used right after
        // it.
        setContentView(R.layout.activity_edit_memberinfo);

        super.onCreate(bundle);

        titleView.setText("基本資料");
        // ADJUST_PAN shifts the window so the focused field stays visible instead of resizing the
        // layout when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        passwordContainer = findViewById(R.id.ll_password_container);
        recommendContainer = findViewById(R.id.ll_recommend_container);
        emptyView = findViewById(R.id.empty_view);
        avatarImage = findViewById(R.id.iv_avatar);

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

        birthdayPicker = findViewById(R.id.rl_birthday_picker);
        birthdayPicker.setOnClickListener(this);
        genderPickerContainer = findViewById(R.id.rl_sp_gender);
        genderSpinner = findViewById(R.id.sp_gender);
        citySpinner = findViewById(R.id.sp_city);
        areaSpinner = findViewById(R.id.sp_area);

        deleteMemberButton = findViewById(R.id.tv_delete_member);
        deleteMemberButton.setOnClickListener(this);
        firstnameInput = findViewById(R.id.et_firstname);
        lastnameInput = findViewById(R.id.et_lastname);
        displayGender = findViewById(R.id.tv_display_gender);
        displayBirthday = findViewById(R.id.tv_display_birthday);
        birthdayInput = findViewById(R.id.tv_date);

        TextView fillInfoButton = findViewById(R.id.tv_fill_info);
        fillInfoButton.setOnClickListener(this);

        cellphoneText = findViewById(R.id.tv_cellphone);
        cellphoneText.setText("");

        editButton = findViewById(R.id.ibtn_edit);
        editButton.setOnClickListener(this);

        displayName = findViewById(R.id.tv_display_name);
        displayAddress = findViewById(R.id.tv_display_address);
        displayEmail = findViewById(R.id.tv_display_email);

        nameInput = findViewById(R.id.et_name);
        addressInput = findViewById(R.id.et_address);
        // Setting the raw input type to plain text after the IME option lets the keyboard show a
        // Done key for the address field.
        addressInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addressInput.setRawInputType(InputType.TYPE_CLASS_TEXT);

        TextView passwordButton = findViewById(R.id.tv_update_password);
        passwordButton.setOnClickListener(this);

        // recommend
        updateRecommendButton = findViewById(R.id.tv_update_recommend);
        updateRecommendButton.setOnClickListener(this);
        displayRecommend = findViewById(R.id.tv_display_recommend);

        // coupon
        updateCouponButton = findViewById(R.id.tv_update_coupon);
        updateCouponButton.setOnClickListener(this);
        displayCoupon = findViewById(R.id.tv_display_coupon);

        // editable layout.
        couponContainer.setVisibility(View.GONE);
        // All editable containers start hidden. The edit toggle and the stage later decide which
        // ones appear.
        birthdayContainer.setVisibility(View.GONE);
        genderContainer.setVisibility(View.GONE);
        nameContainer.setVisibility(View.GONE);
        emailContainer.setVisibility(View.GONE);
        addressContainer.setVisibility(View.GONE);

        firstnameContainer.setVisibility(View.GONE);
        lastnameContainer.setVisibility(View.GONE);
        areaContainer.setVisibility(View.GONE);
        cityContainer.setVisibility(View.GONE);

        TextView updateEmailButton = findViewById(R.id.tv_update_email);
        updateEmailButton.setOnClickListener(this);
    }

    @Override
    public final void onResume() {

        // This runs on every resume, including a return from the update screens, so the profile is
        // fetched again each time. Progress is shown before the request, and ProfileLoadCallback
        // is given this activity.
        super.onResume();
        showProgress();

        ProfileApiTool.getUserProfileData( this, new ProfileLoadCallback(this));
    }
}
