/*
 * Callbacks a dialog makes; implementers must supply only onRightButton.
 */
package com.solvito.newer.tiku.inter;

public interface OnDialogListener {

    void onRightButton();

    /** Back or a touch outside; a listener that doesn't care leaves it as is. */
    default void onOutCancel() {
    }
}
