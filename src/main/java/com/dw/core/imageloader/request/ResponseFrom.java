/*
 * Names where a response's result was obtained; NONE is Response's unset default.
 */
package com.dw.core.imageloader.request;

public enum ResponseFrom {
    NONE,
    MEMORY,
    RESULT,
    ORIGINAL,
    NET
}
