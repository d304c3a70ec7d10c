/*
 * Checks whether values are null or empty, where empty means a zero-length CharSequence, an empty
 * Collection or Map, or a zero-length object array. The public checks walk a varargs array and
 * stop at the first element that settles the answer.
 */
package com.dw.core.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 判空：null、空字符串、空集合、空 Map、空数组都算空
 */
public class NullUtils {

    private static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o instanceof Object[]) {
            return ((Object[]) o).length == 0;
        }
        // Any other type, including a primitive array such as an empty int[] and the number 0, is
        // never empty.
        return false;
    }

    /**
     * Only null counts here, so an empty string passes; a null argument array itself gives true.
     */
    public static boolean isAnyNull(Object... objects) {
        if (objects == null) {
            return true;
        }
        for (Object o : objects) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean allEmpty(Object... objects) {
        // A null or zero-length argument array leaves the loop unrun, so allEmpty() with no
        // arguments is true.
        if (objects != null) {
            for (Object o : objects) {
                if (!isEmpty(o)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean allNotEmpty(Object... objects) {
        if (objects == null) {
            return false;
        }
        for (Object o : objects) {
            if (isEmpty(o)) {
                return false;
            }
        }
        return true;
    }
}
