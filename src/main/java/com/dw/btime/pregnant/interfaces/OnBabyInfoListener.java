/*
 * Callbacks for a fetus-info view: loading its data, editing, and avatar taps.
 */
package com.dw.btime.pregnant.interfaces;

import com.dw.btime.dto.pregnant.FetusInfo;

public interface OnBabyInfoListener {
    void loadBabyInfo(FetusInfo babyItem);
    void onEdit();
    void onAvatarClick(FetusInfo mFetusInfo);
}
