/*
 * Holds one int constant inside a nested WindowDilog holder class.
 */
package com.dw.btime.common.config;

public class ParentFloatingWindow {
    public static class WindowDilog {
        /**
         * Its value, 400, is different from every request code in ParentExInfo.
         */
        public static final int FW_DLG_CHANGE_MODEL = 400;
    }
}
