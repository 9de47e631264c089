/*
 * Dropdown ArrayAdapter over a list that reports one fewer item than it holds, so the last entry
 * is never shown.
 */
package app.lottery;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * <pre>
 *  ArrayAdapter
 *  隱藏最後一個Item
 * </pre>
 */
public final class HideLastArrayAdapter<T> extends ArrayAdapter {

    public HideLastArrayAdapter(@NonNull Context context, List list) {
        super(context, android.R.layout.simple_dropdown_item_1line, list);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // A list of three items gives a count of 2, and an empty list stays at 0.
        return count > 0 ? count - 1 : count;
    }
}
