/*
 * Collects a member's first name, last name, gender and birthday, and submits them through
 * SetAdditionApiTool.patchSetAddition with task 2. The send button is enabled only when all four
 * are filled, and updateSendButton rechecks this whenever the names, gender spinner or birthday
 * picker change. The gender spinner shows a trailing 性別 hint item that maps to gender -2. Pressing
 * next on the last-name field opens the spinner and marks a pending date picker, which opens once
 * a gender is chosen. On confirmation a reward alert is shown, and its button moves on to
 * SetMemberinfoLocationActivity and closes this screen.
 */
package com.lanvizo.okpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.lanvizo.okpay.adapter.HintSpinnerAdapter;
import com.lanvizo.okpay.api.SetAdditionApiTool;
import com.lanvizo.okpay.callback.ResultCallback;
import com.lanvizo.okpay.utils.OkpayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To get more information for members
 */
public class SetMemberinfoActivity extends MemberEditActivity {

    private AppCompatSpinner genderSpinner;
    private ImageView avatarView;
    private EditText firstNameInput, lastNameInput;
    private TextView sendButton, dateView;
    /**
     * -2 means no gender chosen yet, including while the 性別 hint is shown. Otherwise this holds the
     * spinner position: 0 男, 1 女.
     */
    private int gender = -2;
    /**
     * Set when the last-name field's next action opens the gender spinner, so the birthday picker
     * opens once after a gender is picked. It is cleared when that happens.
     */
    private boolean pendingDatePicker = false;

    /**
     * Stores the gender and returns the same value, so it can be used inline.
     */
    public static int setGender(SetMemberinfoActivity activity, int gender) {
        activity.gender = gender;
        return gender;
    }


    /**
     * The button is disabled first and enabled only when both names are non-empty, the date text
     * contains "-" (as a picked birthday does), and a real gender is chosen. For example, names
     * filled but the 性別 hint still selected (-2) leaves it disabled.
     */
    public static void updateSendButton(SetMemberinfoActivity activity) {
        activity.sendButton.setEnabled(false);

        String firstName = activity.firstNameInput.getEditableText().toString();
        String lastName = activity.lastNameInput.getEditableText().toString();
        String birth = activity.dateView.getText().toString();

        if (!TextUtils.isEmpty(firstName) &&
                !TextUtils.isEmpty(lastName) &&
                birth.contains("-") &&
                activity.gender != -2) {
            activity.sendButton.setEnabled(true);
        }
    }

    /**
     * Sets the pending flag and returns the value given.
     */
    public static boolean setPendingDatePicker(SetMemberinfoActivity activity, boolean v) {
        activity.pendingDatePicker = v;
        return v;
    }

    /**
     * Getter and Setter
     */
    public static AppCompatSpinner getGenderSpinner(SetMemberinfoActivity activity) {
        return activity.genderSpinner;
    }

    public static TextView getDateView(SetMemberinfoActivity activity) {
        return activity.dateView;
    }

    public static int getGender(SetMemberinfoActivity activity) {
        return activity.gender;
    }

    public static ImageView getAvatarView(SetMemberinfoActivity activity) {
        return activity.avatarView;
    }

    public static boolean isPendingDatePicker(SetMemberinfoActivity activity) {
        return activity.pendingDatePicker;
    }

    /**
     * 點擊生日欄位開啟生日選擇，否則送出會員資料
     */
    @Override
    public void onClick(View v) {
        // Runs the superclass click handling first, for every clicked view, before this class's
        // own handling.
        super.onClick(v);

        // 生日結果輸出至畫面
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onConfirm() {
            }

            @Override
            public void onSuccess(String result) {
                getDateView(SetMemberinfoActivity.this).setText(result);
                updateSendButton(SetMemberinfoActivity.this);
            }

            @Override
            public void onFailure() {
            }
        };

        // dateView and sendButton are the two views registered to this listener, so any view other
        // than dateView is treated as a send.
        if (v.equals(dateView)) {
            OkpayUtils.callBirthdayPicker(this, "", callback);
        } else {
            String firstName = firstNameInput.getEditableText().toString();
            String lastName = lastNameInput.getEditableText().toString();
            String birth = dateView.getText().toString();

            // 判斷資料不能為空才可送出
            if (TextUtils.isEmpty(firstName)
                    || TextUtils.isEmpty(lastName)
                    || !birth.contains("-")) {
                // Repeats the send-button checks here, so a click with incomplete data sends
                // nothing.
                return;
            } else if (gender == -2)
                //沒選擇性別
                return;

            // The progress dialog stays up until the alert's button closes the screen, or until
            // onFailure dismisses it.
            showProgressDialog();

            JSONObject body = new JSONObject();
            try {
                body.put("account", OkpayUtils.mAccount);
                body.put("code", OkpayUtils.mCode);
                body.put("firstname", firstName);
                body.put("lastname", lastName);
                // Spinner position 1 is sent as 女. Any other stored value reaching this point,
                // which can only be 0, is sent as 男.
                body.put("gender", (gender == 1) ? "女" : "男");
                body.put("birthday", birth);
                // Task 2 marks this request as the member-info step of patchSetAddition. The
                // coupon screen uses task 4.
                body.put("task", 2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SetAdditionApiTool.patchSetAddition(this, body.toString(), new ResultCallback() {

                @Override
                public void onConfirm() {

                    // Shows the reward alert with 600. The next screen opens only from the alert's
                    // button.
                    showRewardAlert(600, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(SetMemberinfoActivity.this, SetMemberinfoLocationActivity.class);
                            startActivity(intent);
                            // Closed after starting the location screen, so back navigation does
                            // not return to this form.
                            finish();
                        }
                    });
                }

                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onFailure() {
                    // On failure only the progress dialog is removed, and the entered data stays
                    // for a retry.
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, like the other screens built on
        // MemberEditActivity.
        setContentView(R.layout.activity_set_memberinfo);
        super.onCreate(savedInstanceState);

        avatarView = findViewById(R.id.iv_avatar);
        firstNameInput = findViewById(R.id.et_firstname);
        lastNameInput = findViewById(R.id.et_lastname);
        sendButton = findViewById(R.id.tv_send);
        dateView = findViewById(R.id.tv_date);

        // One handler serves both views. onClick tells them apart by comparing with dateView.
        dateView.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Lets the keyboard's next action on the last-name field open the gender spinner.
        lastNameInput.setOnEditorActionListener(editorActionListener);
        //隱藏返回按鈕
        backButton.setVisibility(View.INVISIBLE);
        // 設定性別下拉選單
        List<String> genderSources = new ArrayList<>();
        // The hint 性別 is placed last, so the real choices keep positions 0 and 1, which gender
        // stores directly.
        genderSources.add("男");
        genderSources.add("女");
        genderSources.add("性別");

        // HintSpinnerAdapter is given all three items, including the trailing hint.
        ArrayAdapter<String> adapter = new HintSpinnerAdapter<>(this, genderSources);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        genderSpinner = findViewById(R.id.sp_gender);
        genderSpinner.setAdapter(adapter);
        // Starts on the hint item at position 2. This may already fire onItemSelected, which sets
        // gender to -2.
        genderSpinner.setSelection(genderSources.size()-1, true);
        genderSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The last position (2, the hint) maps to -2, and other positions are
                        // stored as is. For example, choosing 女 at position 1 stores 1.
                        setGender(SetMemberinfoActivity.this,
                                (position == genderSources.size() - 1) ? -2 : position);

                        // Only gender 0 shows the male avatar. Both 1 and the -2 hint show the
                        // female image.
                        if (getGender(SetMemberinfoActivity.this) == 0)
                            getAvatarView(SetMemberinfoActivity.this).setImageResource(R.drawable.img_avatar_male);
                        else
                            getAvatarView(SetMemberinfoActivity.this).setImageResource(R.drawable.img_avatar_female);

                        // Opens the birthday picker once after the next-action path, clearing the
                        // flag first so later selections do not reopen it.
                        if (isPendingDatePicker(SetMemberinfoActivity.this)) {
                            setPendingDatePicker(SetMemberinfoActivity.this, false);
                            getDateView(SetMemberinfoActivity.this).performClick();
                        }
                        // 姓名、性別、生日皆已填寫時啟用送出
                        updateSendButton(SetMemberinfoActivity.this);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        // Both name fields share one callback, whose onConfirm rechecks the send button on each
        // change.
        ResultCallback callback = requestCallback;

        setAmountWatcher(firstNameInput, callback);
        setAmountWatcher(lastNameInput, callback);
    }

    /**
     * 姓名欄位變更時更新送出按鈕
     */
    private ResultCallback requestCallback = new ResultCallback() {

        // setAmountWatcher reports name edits through onConfirm, which reruns the four-field
        // check.
        @Override
        public void onConfirm() {
            updateSendButton(SetMemberinfoActivity.this);
        }
        @Override
        public void onSuccess(String result) {
        }
        @Override
        public void onFailure() {
        }
    };


    /**
     * 姓氏輸入後按下一步，開啟性別選單，選擇後再開啟生日選擇
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the next action is consumed. Other actions return false and keep their default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {

                genderSpinner.performClick();
                // Set right after opening the spinner, so the selection made in that dropdown
                // triggers the birthday picker.
                setPendingDatePicker(SetMemberinfoActivity.this, true);
                OkpayUtils.hideKeyboard(SetMemberinfoActivity.this);
                return true;
            }
            return false;
        }
    };
}
