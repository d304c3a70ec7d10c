/*
 * Subclass of LoaderType that adds nothing of its own.
 */
package com.dw.btime.engine;

import com.dw.btime.base_library.config.LoaderType;

public class ImageLoader extends LoaderType {
}
