/*
 * Keeps text and the four boxes in step. appendDigit writes each digit into the box at the new
 * length, and deleteDigit blanks the box at the old length, so what the boxes show matches text
 * until a caller clears one without the other.
 */
package com.lanvizo.okpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Four boxes for the SMS security code, filled from OKpayKeyboard. The fourth digit hands the
 * code to the listener; callers clear the boxes and text themselves.
 */
public class SecurityCodeEditText extends LinearLayout {

    public interface InputFinishedListener {
        void onInputFinished(String code);
    }

    public TextView digit1, digit2, digit3, digit4;
    public StringBuilder text = new StringBuilder();
    /**
     * The same views as digit1 to digit4, held as an array so that a text length maps to a box
     * index.
     */
    private final TextView[] boxes;
    private InputFinishedListener listener;

    public SecurityCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxes = new TextView[4];
        for (int i = 0; i < 4; i++) {
            boxes[i] = new TextView(context);
            boxes[i].setGravity(Gravity.CENTER);
            boxes[i].setTextSize(22);
            addView(boxes[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        digit1 = boxes[0]; digit2 = boxes[1]; digit3 = boxes[2]; digit4 = boxes[3];
    }

    public void appendDigit(String digit) {
        if (text.length() < 4) {
            text.append(digit);
            // Unlike the password boxes, the digit itself is shown; the second digit goes into
            // boxes[1].
            boxes[text.length() - 1].setText(digit);
            // Called once, on the fourth digit; further digits are ignored until one is deleted or
            // text is cleared.
            if (text.length() == 4 && listener != null) {
                listener.onInputFinished(text.toString());
            }
        }
    }

    public void deleteDigit() {
        if (text.length() > 0) {
            // Blanks the box while the index still points at the last digit, then shortens text;
            // nothing happens when text is empty.
            boxes[text.length() - 1].setText("");
            text.deleteCharAt(text.length() - 1);
        }
    }

    public void setOnInputFinishedListener(InputFinishedListener listener) {
        this.listener = listener;
    }
}
