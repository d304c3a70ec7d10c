/*
 * Holds the flag that keeps DWDialog's builder-based AlertDialogs to one at a time.
 */
package com.dw.btime.base_library.dialog;

public class DialogConfig {
    public static boolean sIsShowing = false;
}
