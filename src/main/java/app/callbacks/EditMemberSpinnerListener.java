/*
 * Listens for spinner selections and copies the selected entry of the activity's itemList into its
 * area field; nothing else changes on selection.
 */
package app.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.lanvizo.solrito.EditMemberInfoActivity;

import java.util.ArrayList;

public final class EditMemberSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final EditMemberInfoActivity activity;

    public EditMemberSpinnerListener(EditMemberInfoActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        EditMemberInfoActivity activity = this.activity;
        // itemList is read from the activity on each selection, so a list set after this listener
        // was built is still the one used.
        ArrayList arrayList = activity.itemList;
        // A null itemList leaves area unchanged. Position must be a valid index into itemList.
        if (arrayList != null) {
            activity.area = (String) arrayList.get(position);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
