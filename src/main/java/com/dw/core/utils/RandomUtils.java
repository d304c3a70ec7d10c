/*
 * Produces random alphanumeric strings and bounded random integers from one shared Random
 * instance.
 */
package com.dw.core.utils;

import java.util.Random;

/**
 * 随机值
 */
public class RandomUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /**
     * 长度为 length 的字母数字串
     */
    public static String getRandomString(int length) {
        // A negative length gives an empty string: the capacity is clamped to 0 and the loop does
        // not run.
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * [min, max) 内的随机整数，max 不大于 min 时返回 min
     */
    public static int getRandomValue(int min, int max) {
        if (max <= min) {
            return min;
        }
        // For min 3 and max 7, nextInt(4) yields 0 to 3, so the result is 3 to 6.
        return min + RANDOM.nextInt(max - min);
    }
}
