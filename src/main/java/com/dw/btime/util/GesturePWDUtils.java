/*
 * Reads and writes the gesture-lock settings held by the engine's ConfigHandler: the password, the
 * on flag, the unlock-screen flag, the try count and a state value. Each call looks up the handler
 * again from BTEngine.singleton(), so none is cached here. The password is stored as the digit
 * string patternToString builds, and stringToPattern turns it back into cells for LockPatternView.
 */
package com.dw.btime.util;

import android.text.TextUtils;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class GesturePWDUtils {

    public static String getGesturePWD() {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        return ch.getLockScreenPwd();
    }

    public static void setGesturePWD(String str) {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        ch.setLockScreenPwd(str);
    }

    public static boolean isGesturePWDOpen() {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        return ch.isLockScreenOn();
    }

    public static void setGesturePWDOpen(boolean b) {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        ch.setLockScreenOn(b);
    }

    public static boolean isGesturePWDUnlockShow() {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        return ch.isLockScreenShow();
    }

    public static void setGesturePWDUnlockShow(boolean b) {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        ch.setLockScreenShow(b);
    }

    public static int getGestureUnlockTryCount() {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        return ch.getLockScreenTryCount();
    }

    public static void setGestureUnlockTryCount(int count) {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        ch.setLockScreenTryCount(count);
    }

    public static int getGesturePWDUnlockState() {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        return ch.getLockScreenState();
    }

    public static void setGesturePWDUnlockState(int state) {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        ch.setLockScreenState(state);
    }

    /**
     * Turns the lock off and resets the password to empty and the flag, try count and state to
     * their zero values in one call.
     */
    public static void clearGestureData() {
        ConfigHandler ch = BTEngine.singleton().getConfigHandler();
        ch.setLockScreenOn(false);
        ch.setLockScreenPwd("");
        ch.setLockScreenShow(false);
        ch.setLockScreenTryCount(0);
        ch.setLockScreenState(0);
    }

    // Encodes each cell as the digit row * 3 + column
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        // A null list gives an empty string.
        String str = "";
        if (pattern == null)
            return str;
        String cellString;
        int size = pattern.size();
        for (int i = 0; i < size; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Null cells are skipped, so they add no digit.
            if (cell == null)
                continue;
            int column = cell.getColumn();
            int row = cell.getRow();
            // Assumes a 3-column grid; for example cells (0,0), (1,1), (2,2) become 0, 4 and 8,
            // giving "048".
            int c = row * 3 + column;
            cellString = String.valueOf(c);
            str += cellString;
        }
        return str;
    }

    // Decodes each digit back into a cell: row = digit / 3, column = digit % 3
    public static List<LockPatternView.Cell> stringToPattern(String str) {
        // Returns null rather than an empty list for a null or empty string.
        if (TextUtils.isEmpty(str))
            return null;
        int strLen = str.length();
        List<LockPatternView.Cell> list = new ArrayList<>();
        String cellString;
        for (int i = 0; i < strLen; i++) {
            cellString = str.substring(i, i + 1);
            if (TextUtils.isEmpty(cellString))
                continue;
            // Any character that is not a digit makes Integer.valueOf throw NumberFormatException.
            int value = Integer.valueOf(cellString);
            if (value < 0)
                continue;
            // Inverse of the encoding; for example "5" gives row 1, column 2, and "048" gives back
            // (0,0), (1,1), (2,2).
            int row = value/3;
            int column = value%3;
            list.add(LockPatternView.Cell.of(row, column));
        }
        return list;
    }
}
