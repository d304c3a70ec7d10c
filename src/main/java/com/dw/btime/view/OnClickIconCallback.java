package com.dw.btime.view;

import android.view.View;

/**
 * What an icon of an emoji key bar does when clicked.
 */
public interface OnClickIconCallback {
    void onClick(View v);
}
