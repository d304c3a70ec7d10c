/*
 * Callbacks for share-panel item clicks and for cancelling the panel.
 */
package com.dw.btime.view.share;

import android.view.View;

public interface OnShareClickListener {
    void onShareClick(View view, int position);
    void onCancelClick(View view);
}
