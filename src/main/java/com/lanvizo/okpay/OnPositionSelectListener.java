/*
 * Callback that takes an adapter position; CardViewHolder calls it when its row is clicked.
 */
package com.lanvizo.okpay;

public interface OnPositionSelectListener {
    public void onPositionSelected(int position);
}
