/*
 * Callbacks for a photo tap at an index and a text expand toggle, both keyed by aid.
 */
package com.dw.btime.pregnant.interfaces;

public interface OnPgntCheckListener {
    void onPhotoClick(long aid, int index);
    void onTextExpand(boolean expand, long aid);
}
