/*
 * Implements both the after-show and after-dismiss hooks as empty methods.
 */
package com.dw.btime.base_library.view.floatingwindow;

public class BTFloatingWindowController implements IFloatingWindowInterface {

    @Override
    public void onAfterShow(){
    }

    @Override
    public void onAfterDismiss(){
    }
}
