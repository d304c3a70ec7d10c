/*
 * Null-tolerant list checks delegated to ArrayUtils, so callers in this package need not import it
 * directly.
 */
package com.dw.btime.config.utils;

import com.dw.core.utils.ArrayUtils;

import java.util.List;

public class CollectionUtils {

    //判断列表是否为空
    public static boolean isNullOrEmpty(List<?> list) {
        return ArrayUtils.isEmpty(list);
    }

    //判断列表是否非空
    public static boolean notEmpty(List<?> list) {
        return ArrayUtils.isNotEmpty(list);
    }

    //判断位置是否在列表范围内
    public static boolean isValidPosition(int position, List<?> list) {
        // The argument order is swapped for ArrayUtils.inRange, which takes the list first.
        return ArrayUtils.inRange(list, position);
    }

}
