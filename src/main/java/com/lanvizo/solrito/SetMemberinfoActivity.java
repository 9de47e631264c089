/*
 * Collects first name, last name, gender and birthday as a profile step and sends them as a task 2
 * patch through SetAdditionApiTool. The name watchers report to validationListener, and the date
 * picker reports to a handler inside onClick; both re-run updateSendState, which reads the widgets
 * and genderIndex to enable or disable send. A click on send checks the same conditions again
 * before building the JSON. The response handler either dismisses the progress indicator or shows
 * the reward dialog, whose button opens SetMemberinfoLocationActivity and finishes this screen.
 */
package com.lanvizo.solrito;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.auth.ResultHandler;
import app.callbacks.GenderSelectedListener;
import app.callbacks.InputBackgroundWatcher;
import app.callbacks.SkipProfileActivity;
import app.lottery.HideLastArrayAdapter;
import app.solrito.util.AppUtils;

import com.lanvizo.solrito.api.SetAdditionApiTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMemberinfoActivity extends SkipProfileActivity {

    public ImageView avatarView;
    public EditText firstNameEdit;
    public EditText lastNameEdit;
    public TextView sendButton;
    public AppCompatSpinner genderSpinner;
    /**
     * -2 is the no-gender value; while it holds, updateSendState keeps send disabled and onClick
     * returns early.
     */
    public int genderIndex = -2;
    public boolean genderPicked = false;
    public TextView birthdayView;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so any view lookup the base class does
        // there already finds it.
        setContentView(R.layout.activity_set_memberinfo);
        super.onCreate(savedInstanceState);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        firstNameEdit = (EditText) findViewById(R.id.et_firstname);
        lastNameEdit = (EditText) findViewById(R.id.et_lastname);
        sendButton = (TextView) findViewById(R.id.tv_send);
        birthdayView = (TextView) findViewById(R.id.tv_date);
        birthdayView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        lastNameEdit.setOnEditorActionListener(editorActionListener);

        // INVISIBLE rather than GONE keeps the toolbar layout unchanged while removing this way
        // back from the step.
        backButton.setVisibility(View.INVISIBLE);

        // The last entry is the placeholder shown before a gender is picked
        List<String> genderList = new ArrayList<>();
        genderList.add("男");
        genderList.add("女");
        genderList.add("性別");

        ArrayAdapter<String> adapter_genre = new HideLastArrayAdapter<>(this, genderList);
        adapter_genre.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner = (AppCompatSpinner) findViewById(R.id.sp_gender);
        genderSpinner.setAdapter(adapter_genre);
        // For this three-entry list the index is 2, so the placeholder is the initial choice; the
        // true flag asks the spinner to animate the change.
        int index = genderList.size() - 1;
        genderSpinner.setSelection(index, true);
        genderSpinner.setOnItemSelectedListener(new GenderSelectedListener(this));
        // Both name fields report to validationListener, whose onCancel re-evaluates the send
        // button.
        firstNameEdit.addTextChangedListener(new InputBackgroundWatcher(firstNameEdit, validationListener));
        lastNameEdit.addTextChangedListener(new InputBackgroundWatcher(lastNameEdit, validationListener));

    }

    /**
     * Only onCancel has a body; the other two callbacks are required by ResultHandler but do
     * nothing here.
     */
    public ResultHandler validationListener = new ResultHandler() {

        @Override
        public void onChoose(String dateSelected) {

        }

        @Override
        public void onReset() {

        }

        @Override
        public void onCancel() {
            updateSendState(SetMemberinfoActivity.this);
        }
    };

    /**
     * Static and taking the activity, so listeners holding only the activity can call it. It
     * disables first and re-enables only when both names are non-empty, the birthday text contains
     * a hyphen and genderIndex is not -2; for example names A and B with genderIndex 0 but a
     * birthday text with no hyphen stay disabled.
     */
    public static void updateSendState(SetMemberinfoActivity activity) {
        activity.sendButton.setEnabled(false);
        String firstNameString = activity.firstNameEdit.getEditableText().toString();
        String lastNameString = activity.lastNameEdit.getEditableText().toString();
        String birthday = activity.birthdayView.getText().toString();
        if (!TextUtils.isEmpty(firstNameString) && !TextUtils.isEmpty(lastNameString) && birthday.contains("-") && (activity.genderIndex != -2)) {
            activity.sendButton.setEnabled(true);
        }
    }

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true only for the IME next action consumes it; every other action returns
            // false and keeps the editor's default handling.
            boolean consumed = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Instead of moving focus, the next key on the last name opens the gender dropdown
                // and hides the keyboard.
                genderSpinner.performClick();
                genderPicked = true;
                AppUtils.hideKeyboard(SetMemberinfoActivity.this);
                consumed = true;
            }
            return consumed;
        }
    };

    @Override
    public void onClick(View v) {
        // The base handler runs first for every click, then this class branches on the clicked
        // view.
        super.onClick(v);
        if (v.equals(birthdayView)) {
            AppUtils.showDatePicker(this, "", new ResultHandler() {
                @Override
                public void onChoose(String dateSelected) {
                    // The picked string goes straight into birthdayView, and updateSendState then
                    // requires it to contain a hyphen.
                    birthdayView.setText(dateSelected);
                    updateSendState(SetMemberinfoActivity.this);
                }

                @Override
                public void onReset() {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {

            // Every click other than on birthdayView is treated as a submit, so these checks
            // repeat updateSendState instead of relying on the button's enabled state.
            String firstNameString = firstNameEdit.getEditableText().toString();
            String lastNameString = lastNameEdit.getEditableText().toString();
            String birthday = birthdayView.getText().toString();
            if (TextUtils.isEmpty(firstNameString) == false && TextUtils.isEmpty(lastNameString) == false && birthday.contains("-")) {

                // Checked after the text fields; with -2 the click ends silently, with no progress
                // or message.
                if (genderIndex == -2 ) {
                    return;
                }
                // Progress is shown before the request; only the onReset callback of the handler
                // below dismisses it.
                showProgress();
                JSONObject jsonObject = new JSONObject();
                // A JSONException is only printed; the request is still sent with whatever fields
                // were put before it.
                try {
                    jsonObject.put("account", AppUtils.account);
                    jsonObject.put("code", AppUtils.userName);
                    jsonObject.put("firstname", firstNameString);
                    jsonObject.put("lastname", lastNameString);
                    // genderIndex 1 sends the second list entry; 0 or any other value besides -2
                    // sends the first.
                    jsonObject.put("gender", ((genderIndex == 1) ? "女" : "男"));
                    jsonObject.put("birthday", birthday);
                    // This screen sends task 2; the location and coupon screens send 3 and 4
                    // through the same patchSetAddition call.
                    jsonObject.put("task", 2);
                } catch (JSONException JE) {
                    JE.printStackTrace();
                }

                SetAdditionApiTool.patchSetAddition(this, jsonObject.toString(), new ResultHandler() {
                    @Override
                    public void onChoose(String dateSelected) {

                    }

                    @Override
                    public void onReset() {
                        dismissProgress();
                    }

                    @Override
                    public void onCancel() {
                        // The dialog button starts SetMemberinfoLocationActivity and finishes this
                        // activity, so going back from the next screen does not return here.
                        showRewardDialog(600, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent dataIntent = new Intent();
                                dataIntent.setClass(SetMemberinfoActivity.this, SetMemberinfoLocationActivity.class);
                                startActivity(dataIntent);
                                finish();
                            }
                        });
                    }
                });
            }
        }

    }



}
