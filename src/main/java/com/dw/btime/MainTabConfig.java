/*
 * Holds two process-wide static flags, and resetAll sets both back to false.
 */
package com.dw.btime;

public class MainTabConfig {
    public static boolean forceCreateInviteTip = false;
    public static boolean isAcceptInvite = false;

    public static void resetAll() {
        forceCreateInviteTip = false;
        isAcceptInvite = false;
    }
}
