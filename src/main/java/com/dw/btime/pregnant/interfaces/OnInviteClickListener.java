/*
 * Callback fired with the invite tip item that was clicked.
 */
package com.dw.btime.pregnant.interfaces;

import com.dw.btime.pregnant.item.NewPregInviteTipItem;

public interface OnInviteClickListener {
    void onInviteClick(NewPregInviteTipItem item);

}
