/*
 * Stand-in for the spinner date picker library (not served): the picker view the dialog shows
 * and hands to its listener. The framework's picker does the work.
 */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

public class DatePicker extends android.widget.DatePicker {
    public DatePicker(Context context) {
        super(context);
    }
}
