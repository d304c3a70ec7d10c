/*
 * Contract for banners whose close button can be enabled and given a listener.
 */
package com.dw.btime.base_library.view;

import android.view.View;

public interface AllowBannerClose {
    void setOnCloseBtnClick(View.OnClickListener listener);
    void setCloseable(boolean closable);
}
