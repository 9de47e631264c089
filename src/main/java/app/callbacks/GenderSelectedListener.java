package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.lanvizo.solrito.SetMemberinfoActivity;

/**
 * Records the chosen gender on the first profile step; the trailing placeholder ("性別") counts as
 * no choice and leaves genderIndex at -2.
 */
public final class GenderSelectedListener implements AdapterView.OnItemSelectedListener {

    public final SetMemberinfoActivity activity;

    public GenderSelectedListener(SetMemberinfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The placeholder is the last entry, which HideLastArrayAdapter hides from the list.
        if (position < parent.getAdapter().getCount()) {
            activity.genderIndex = position;
        }
        SetMemberinfoActivity.updateSendState(activity);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
