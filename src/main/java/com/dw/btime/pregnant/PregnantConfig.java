/*
 * Two process-wide static flags, both starting false, that any code can read or set.
 */
package com.dw.btime.pregnant;

public class PregnantConfig {
    public static boolean needShowImprt = false;

    public static boolean mIsNewPgntBaby = false;
}
