/*
 * Inherits everything from ScreenUtils and declares no members of its own.
 */
package com.dw.btime.base_library.utils;

import com.dw.core.utils.ScreenUtils;

public class BTScreenUtils extends ScreenUtils {
}
