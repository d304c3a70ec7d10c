/*
 * Names four quality levels, from low to original, with codes 1 to 4.
 */
package com.dranoria.upload.config;

/**
 * 清晰度
 */

public enum MediaQuality {
    //低，中，高，原图
    LOW(1), NORMAL(2),HIGH(3),ORIGIN(4);

    MediaQuality(int value) {
        this.mValue = value;
    }

    private int mValue;
}
