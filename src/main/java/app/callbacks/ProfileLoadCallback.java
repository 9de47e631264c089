/*
 * Fills EditMemberInfoActivity from a profile JSON delivered through ResultHandler.onChoose. It
 * parses the profile with Gson, falling back to an empty Profile, derives the activity's stage
 * from which fields are filled, and writes the display fields. It then opens more sections as the
 * stage allows: at or above addressStage it shows the email, address and coupon blocks and builds
 * the city and area spinners, and at or above nameStage it shows the name, gender and birthday
 * blocks. onReset only hides the progress, and onCancel does nothing.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;


import app.auth.ResultHandler;
import app.solrito.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvizo.solrito.EditMemberInfoActivity;
import com.lanvizo.solrito.R;
import com.lanvizo.solrito.api.APIClient;
import com.lanvizo.solrito.api.model.Profile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileLoadCallback implements ResultHandler {
    private final EditMemberInfoActivity activity;

    @Override
    public final void onChoose(String resultText) {
        Gson parser = new Gson();
        try {
            // A parse failure leaves whatever profile the activity already held; a null result,
            // for example from empty input, is replaced by an empty Profile below.
            this.activity.profile = parser.fromJson(resultText, Profile.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (this.activity.profile == null) {
            this.activity.profile = new Profile();
        }
        // Stage follows the deepest filled field: an email means addressStage, otherwise a last
        // name means nameStage, otherwise 0. For example, a profile with a last name but no email
        // lands in nameStage.
        if (!TextUtils.isEmpty(this.activity.profile.email)) {
            EditMemberInfoActivity editMemberInfoActivity = this.activity;
            editMemberInfoActivity.stage = editMemberInfoActivity.addressStage;
        } else if (!TextUtils.isEmpty(this.activity.profile.lastname)) {
            EditMemberInfoActivity editMemberInfoActivity2 = this.activity;
            editMemberInfoActivity2.stage = editMemberInfoActivity2.nameStage;
        } else {
            this.activity.stage = 0;
        }
        if (!TextUtils.isEmpty(this.activity.profile.avatar)) {
            // AVATAR_PREFIX is joined to the stored avatar value, and the loaded image is
            // circle-cropped into avatarImage.
            Glide.with(this.activity).load(APIClient.AVATAR_PREFIX + this.activity.profile.avatar).apply(RequestOptions.circleCropTransform()).into(this.activity.avatarImage);
        }
        this.activity.emptyView.setVisibility(View.GONE);
        this.activity.birthdayPicker.setVisibility(View.INVISIBLE);
        this.activity.genderPickerContainer.setVisibility(View.INVISIBLE);
        this.activity.addressInput.setVisibility(View.INVISIBLE);
        this.activity.nameInput.setVisibility(View.INVISIBLE);
        // Name and address are plain concatenations with no separators; for example, city, area
        // and address are joined back to back.
        this.activity.displayName.setText(this.activity.profile.lastname + this.activity.profile.firstname);
        this.activity.displayAddress.setText(this.activity.profile.city + this.activity.profile.area + this.activity.profile.address);
        this.activity.displayEmail.setText(this.activity.profile.email);
        this.activity.displayGender.setText(this.activity.profile.gender);
        this.activity.displayBirthday.setText(this.activity.profile.birthday);
        this.activity.birthdayInput.setText(this.activity.profile.birthday);
        // An existing recommend value hides its update button, so it cannot be changed from here;
        // an empty value shows the placeholder text instead.
        if (TextUtils.isEmpty(this.activity.profile.recommend)) {
            this.activity.displayRecommend.setText("無");
        } else {
            this.activity.updateRecommendButton.setVisibility(View.INVISIBLE);
            this.activity.displayRecommend.setText(this.activity.profile.recommend);
        }
        if (TextUtils.isEmpty(this.activity.profile.favoritetype)) {
            this.activity.displayCoupon.setText("無");
        } else {
            this.activity.updateCouponButton.setVisibility(View.INVISIBLE);
            this.activity.displayCoupon.setText(this.activity.profile.getDisplayFavorite());
        }
        // Sections are gated by comparing the stage with >=, so any stage at or above a threshold
        // also opens the sections for lower thresholds.
        if (this.activity.stage >= this.activity.addressStage) {
            this.activity.fillInfoContainer.setVisibility(View.GONE);
            this.activity.emailContainer.setVisibility(View.VISIBLE);
            this.activity.addressContainer.setVisibility(View.VISIBLE);
            this.activity.couponContainer.setVisibility(View.VISIBLE);
            EditMemberInfoActivity editMemberInfoActivity3 = this.activity;
            editMemberInfoActivity3.savedAddress = editMemberInfoActivity3.profile.address;
            // saveMemberInfo reads the address from the input, also outside edit mode (email update)
            editMemberInfoActivity3.addressInput.setText(editMemberInfoActivity3.savedAddress);
            ArrayList<String> cities = new ArrayList<>();
            JSONObject taiwan = null;
            try {
                taiwan = new JSONObject(AppUtils.readTaiwanJson(this.activity));
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (taiwan != null) {
                // Each entry adds its city to the spinner list and puts its raw area JSON string
                // into fieldValues, which CityItemSelectedListener parses when that city is
                // chosen.
                JSONArray taiwanJSONArray = taiwan.optJSONArray("taiwan");
                for (int idx = 0; idx < taiwanJSONArray.length(); idx++) {
                    JSONObject obj = taiwanJSONArray.optJSONObject(idx);
                    String cityName = obj.optString("city");
                    String areas = obj.optString("area");
                    cities.add(obj.optString("city"));
                    this.activity.fieldValues.put(cityName, areas);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_dropdown_item_1line, cities);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                this.activity.citySpinner.setAdapter(dataAdapter);
                // Listeners are attached before setSelection, so selecting the profile's city
                // below reaches CityItemSelectedListener, which fills the areas.
                this.activity.citySpinner.setOnItemSelectedListener(new CityItemSelectedListener(this.activity, cities));
                this.activity.areaSpinner.setOnItemSelectedListener(new EditMemberSpinnerListener(this.activity));
                for (int i = 0; i < cities.size(); i++) {
                    if (this.activity.profile.city.contentEquals(cities.get(i))) {
                        this.activity.citySpinner.setSelection(i);
                        break;
                    }
                }
                // The area spinner starts disabled; CityItemSelectedListener enables it once a
                // city's areas are loaded.
                this.activity.areaSpinner.setEnabled(false);
            } else {
                // Without the city JSON, the city spinner is disabled and no area can be chosen.
                this.activity.citySpinner.setEnabled(false);
            }
        }
        if (this.activity.stage >= this.activity.nameStage) {
            this.activity.birthdayContainer.setVisibility(View.VISIBLE);
            this.activity.genderContainer.setVisibility(View.VISIBLE);
            this.activity.nameContainer.setVisibility(View.VISIBLE);
            ArrayList<String> genders = new ArrayList<>();
            genders.add("男");
            genders.add("女");
            ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(this.activity, android.R.layout.simple_dropdown_item_1line, genders);
            genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            this.activity.genderSpinner = this.activity.findViewById(R.id.sp_gender);
            this.activity.genderSpinner.setAdapter(genderAdapter);
            this.activity.genderSpinner.setOnItemSelectedListener(new EditMemberGenderListener(this.activity, genders));
            // Either of the two male labels checked here selects position 0; every other value,
            // including an empty one, selects position 1.
            if (this.activity.profile.gender.contentEquals("男") || this.activity.profile.gender.contentEquals("male")) {
                this.activity.genderSpinner.setSelection(0);
            } else {
                this.activity.genderSpinner.setSelection(1);
            }
        }
        // Only the exact name stage shows emptyView; it was hidden above for every stage.
        if (this.activity.stage == this.activity.nameStage) {
            this.activity.emptyView.setVisibility(View.VISIBLE);
        }
        String full_phone = this.activity.profile.phone;
        if (TextUtils.isEmpty(full_phone)) {
            // Falls back to the static AppUtils.account when the profile has no phone.
            full_phone = AppUtils.account;
        }
        if (!TextUtils.isEmpty(full_phone) && full_phone.length() >= 10) {
            // Numbers of 10 or more characters are shown as groups of 4, 3 and the rest, so
            // 0912345678 becomes 0912-345-678; shorter values blank the field.
            this.activity.cellphoneText.setText(full_phone.substring(0, 4) + "-" + full_phone.substring(4, 7) + "-" + full_phone.substring(7, full_phone.length()));
        } else {
            this.activity.cellphoneText.setText("");
        }
        // Progress is dismissed only at the end, after every view has been filled.
        this.activity.dismissProgress();
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onReset() {
        // A reset only hides the progress, leaving the form as it was.
        this.activity.dismissProgress();
    }

    public ProfileLoadCallback(EditMemberInfoActivity activity) {
        this.activity = activity;
    }
}
