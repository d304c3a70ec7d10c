/*
 * Adds a topic pattern, a bracketed-password pattern and an invite-code check to the inherited
 * regex helpers.
 */
package com.dw.btime.base_library.utils;

import java.util.regex.Pattern;

public class RegexUtils extends com.dw.core.utils.RegexUtils {

    /**
     * 匹配话题
     */
    public static final Pattern POST_TAG = Pattern.compile("#[^#\\r\\n]+#");

    /**
     * 匹配qbb密码
     */
    public static final Pattern QBB_PWD = Pattern.compile("〖([^\\s〖〗]+)〗");

    /**
     * 判断是否是邀请码
     *
     * @return boolean    满足返回true, 否则返回false
     */
    public static boolean isInvalidInviteCode(String code) {
        if (code == null) {
            return false;
        } else {
            // Trims before matching, so " 123456789 " returns true; 8 or 13 digits, or any letter,
            // returns false.
            return code.trim().matches("[0-9]{9,12}");
        }
    }
}
