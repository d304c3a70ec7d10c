/*
 * Lets a child view tell the pager whether it can scroll horizontally in a direction.
 */
package com.dw.btime.base_library.view;

public interface ExtendedViewImpl {
    boolean canScrollHorizontallyFroyo(int direction);
}
