/*
 * Plain holder of view references for a load-more row.
 */
package com.dw.btime.base_library.adapter.holder;

import android.view.View;

public class MoreItemHolder {
    public View more;
    public View loading;
    public View arrow;
    public View progressBar;
}
