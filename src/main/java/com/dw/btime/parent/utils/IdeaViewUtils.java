/*
 * Exposes DWViewUtils helpers under this package's own class name.
 */
package com.dw.btime.parent.utils;

import com.dw.btime.base_library.utils.DWViewUtils;

public class IdeaViewUtils extends DWViewUtils {
}
