/*
 * Software-decoding choices, stored in PlayerParams and passed to the demo activity as a
 * serializable intent extra.
 */
package com.dw.player;

/**
 * 软解码
 */
public enum SoftDecodeType {

    DEFAULT,
    DISABLE,
    PREFER,
    ONLY

}
