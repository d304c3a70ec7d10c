/*
 * Contract for windows tracked by BTFloatingWindowHelper, which stores the owner key and reads the
 * shown flag and the type.
 */
package com.dw.btime.base_library.view.floatingwindow;

public interface IFloatingWindow {

    int getHashCode();

    void setHashCode(int hashCode);

    void showWindow();

    boolean isShown();

    void setShow(boolean show);

    // 用于区分不同的浮层
    int getWindowType();

}
