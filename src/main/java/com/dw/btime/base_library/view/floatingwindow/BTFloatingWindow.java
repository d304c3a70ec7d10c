/*
 * Base floating window that stores the shown flag and the owner key, which BTFloatingWindowHelper
 * assigns and later uses to unregister the window.
 */
package com.dw.btime.base_library.view.floatingwindow;

public abstract class BTFloatingWindow implements IFloatingWindow {
    protected int hashCode;
    protected boolean show;

    @Override
    public boolean isShown() {
        return show;
    }

    @Override
    public void setShow(boolean show) {
        this.show = show;
    }

    @Override
    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    @Override
    public int getHashCode() {
        return hashCode;
    }

}
