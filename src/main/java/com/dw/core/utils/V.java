/*
 * Converts loosely typed values into primitives and strings: numbers are narrowed, strings are
 * trimmed and parsed, and null or unparsable input gives a default. The short names delegate to
 * the long ones, except tf and td, which parse on their own and accept only Number and String.
 */
package com.dw.core.utils;

import android.text.TextUtils;

import java.util.Date;

/**
 * 值转换：把可能为 null 的包装类型或字符串转成基本类型，null 或无法解析时给默认值。
 */
public class V {

    /**
     * 同 toInt：Integer、其它数字、数字字符串都可以，null 或无法解析时为 0
     */
    public static int ti(Object value) {
        return toInt(value, 0);
    }

    public static int ti(Object value, int def) {
        return toInt(value, def);
    }

    public static long tl(Object value) {
        return toLong(value, 0L);
    }

    public static long tl(Object value, long def) {
        return toLong(value, def);
    }

    public static boolean tb(Object value) {
        return toBool(value, false);
    }

    public static boolean tb(Object value, boolean def) {
        return toBool(value, def);
    }

    public static float tf(Object value) {
        return tf(value, 0f);
    }

    public static float tf(Object value, float def) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                // An empty trimmed string throws NumberFormatException here and yields def.
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /**
     * There is no default overload, so any failure gives 0.0.
     */
    public static double td(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0d;
            }
        }
        return 0d;
    }

    public static int toInt(Object value) {
        return toInt(value, 0);
    }

    /**
     * Numbers are narrowed, strings are parsed after trimming; anything else gives def.
     */
    public static int toInt(Object value, int def) {
        if (value instanceof Number) {
            // Narrowing truncates and keeps the low bits: 3.9 gives 3, and a Long of 2^32 + 5
            // gives 5.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (TextUtils.isEmpty(s)) {
                return def;
            }
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                try {
                    // Decimal strings fall through to Double: "12.7" gives 12, and values beyond
                    // int range saturate at Integer.MAX_VALUE or MIN_VALUE.
                    return (int) Double.parseDouble(s);
                } catch (NumberFormatException e1) {
                    return def;
                }
            }
        }
        if (value instanceof Boolean) {
            // Booleans map to 1 and 0; toLong has no such case and returns def for them.
            return (Boolean) value ? 1 : 0;
        }
        return def;
    }

    public static long toLong(Object value) {
        return toLong(value, 0L);
    }

    public static long toLong(Object value, long def) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if (TextUtils.isEmpty(s)) {
                return def;
            }
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                try {
                    // "3e2" fails Long.parseLong but gives 300 here.
                    return (long) Double.parseDouble(s);
                } catch (NumberFormatException e1) {
                    return def;
                }
            }
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return def;
    }

    public static boolean toBool(Object value) {
        return toBool(value, false);
    }

    /**
     * A Boolean is taken as is, a number is true when nonzero, a string is "true" (any case) or a
     * nonzero number.
     */
    public static boolean toBool(Object value, boolean def) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Compared as double, so 0.5 is true and 0.0 is false; NaN is not equal to 0, so NaN
            // is true.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
            try {
                // Only integer strings are read: "2" is true and "0" false, while "1.5", "yes" or
                // an empty string give def.
                return Integer.parseInt(s) != 0;
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static String getText(String text) {
        return getText(text, "");
    }

    public static String getText(String text, String def) {
        // Only null is replaced; unlike StringUtils.getText(text, def), an empty string is
        // returned as is.
        return text == null ? def : text;
    }

    public static long getTimestamp(Date date) {
        return getTimestamp(date, 0L);
    }

    public static long getTimestamp(Date date, long def) {
        return date == null ? def : date.getTime();
    }
}
