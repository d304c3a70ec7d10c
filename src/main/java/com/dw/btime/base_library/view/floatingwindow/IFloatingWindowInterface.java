/*
 * Declares hooks that run after a window is shown and after it is dismissed.
 */
package com.dw.btime.base_library.view.floatingwindow;

public interface IFloatingWindowInterface {

    void onAfterShow();

    void onAfterDismiss();

}
