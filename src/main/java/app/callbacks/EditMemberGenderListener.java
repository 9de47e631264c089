/*
 * Listens for gender spinner selections on the edit-member activity: it records the position in
 * genderIndex, shows the matching label from items, and, only while the profile has no avatar,
 * swaps the placeholder avatar for that position.
 */
package app.callbacks;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.lanvizo.solrito.EditMemberInfoActivity;
import com.lanvizo.solrito.R;

import java.util.ArrayList;
import java.util.List;

public final class EditMemberGenderListener implements AdapterView.OnItemSelectedListener {

    public final EditMemberInfoActivity activity;
    /**
     * Labels indexed by spinner position; it must have an entry for every position the spinner can
     * report, or get throws.
     */
    public final List items;

    public EditMemberGenderListener(EditMemberInfoActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        EditMemberInfoActivity activity = this.activity;
        activity.genderIndex = position;
        activity.displayGender.setText((CharSequence) this.items.get(position));
        // A non-empty avatar is left alone. Otherwise position 0 sets the male placeholder, 1 the
        // female one, and any higher position keeps the image already shown.
        if (TextUtils.isEmpty(this.activity.profile.avatar)) {
            if (position != 0) {
                if (position == 1) {
                    this.activity.avatarImage.setImageResource(R.drawable.img_avatar_female);
                    return;
                }
                return;
            }
            this.activity.avatarImage.setImageResource(R.drawable.img_avatar_male);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
