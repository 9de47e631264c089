/*
 * Keeps passwordBuffer and the six boxes in step. addNumber fills the box at the new buffer length
 * and deleteNumber blanks the box at the old one, so the dots match the digits typed as long as
 * callers clear both together. OKpayKeyboard key taps are meant to drive these two methods.
 */
package com.lanvizo.okpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six boxes for the six-digit payment password, filled from OKpayKeyboard. Each typed digit shows
 * as a dot; the sixth digit hands the whole password to the listener. Callers clear the boxes and
 * passwordBuffer themselves.
 */
public class PasswordEditTextpay extends LinearLayout {

    public interface OnInputFinishedListener {
        void onInputFinished(String password);
    }

    public TextView textView1, textView2, textView3, textView4, textView5, textView6;
    public StringBuilder passwordBuffer = new StringBuilder();
    /**
     * The same six views as textView1 to textView6, held as an array so that a buffer length maps
     * straight to a box index.
     */
    private final TextView[] boxes;
    private OnInputFinishedListener listener;

    public PasswordEditTextpay(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxes = new TextView[6];
        for (int i = 0; i < 6; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(22);
            addView(boxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        textView1 = boxes[0]; textView2 = boxes[1]; textView3 = boxes[2];
        textView4 = boxes[3]; textView5 = boxes[4]; textView6 = boxes[5];
    }

    public void addNumber(String number) {
        if (passwordBuffer.length() < 6) {
            passwordBuffer.append(number);
            // The box index is the new length minus one, so the third digit lands in boxes[2];
            // only a dot is shown, never the digit.
            boxes[passwordBuffer.length() - 1].setText("●");
            // Fires once, when the sixth digit arrives; later calls do nothing until a digit is
            // deleted or the buffer is cleared.
            if (passwordBuffer.length() == 6 && listener != null) {
                listener.onInputFinished(passwordBuffer.toString());
            }
        }
    }

    public void deleteNumber() {
        if (passwordBuffer.length() > 0) {
            // The box is blanked before the character is removed, while length minus one still
            // points at the last filled box; an empty buffer is left alone.
            boxes[passwordBuffer.length() - 1].setText("");
            passwordBuffer.deleteCharAt(passwordBuffer.length() - 1);
        }
    }

    public void setOnInputFinishedListener(OnInputFinishedListener listener) {
        this.listener = listener;
    }
}
