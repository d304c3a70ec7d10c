/*
 * Integer codes 1 to 3 naming floating window kinds: dialog, overlay and ad overlay.
 */
package com.dw.btime.base_library.config;

public class BTFloatingWindowBaseConfig {

    public static class FloatingWindowType {
        public static final int FLOATING_WINDOW_TYPE_DIALOG = 1;
        public static final int FLOATING_WINDOW_TYPE_OVERLAY = 2;
        public static final int FLOATING_WINDOW_TYPE_AD_OVERLAY = 3;
    }
}
