/*
 * Callback that reports a click by the position of the clicked item.
 */
package com.belrevan.interfaces;

public interface OnClickInterface {
    void onClick(int position);
}
