/*
 * Small working replacement for com.aigestudio.wheelpicker.WheelPicker (not served): a scrolling
 * item picker built on the framework NumberPicker, with the members the app calls.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelPicker extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setData(List<?> data) {
        this.data = data;
        String[] names = new String[Math.max(1, data.size())];
        names[0] = "";
        for (int i = 0; i < data.size(); i++) {
            names[i] = String.valueOf(data.get(i));
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
        setValue(0);
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }

    /**
     * Below API 29 the size is dropped here, while the library's WheelPicker, a view drawing its
     * own text, applies it on every version.
     */
    public void setItemTextSize(int size) {
        if (Build.VERSION.SDK_INT >= 29) setTextSize(size);
    }

    public void setSelectedItemTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) setTextColor(color);
    }

    /** The framework picker draws flat; the curve is a look only. */
    public void setCurved(boolean curved) {
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onItemSelected(WheelPicker.this, data.isEmpty() ? null : data.get(newVal), newVal);
            }
        });
    }
}
