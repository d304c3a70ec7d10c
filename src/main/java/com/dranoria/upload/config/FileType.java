/*
 * Names image, video and audio file kinds, with codes 1, 2 and 3.
 */
package com.dranoria.upload.config;

/**
 * 文件类型
 */

public enum FileType {
    IMAGE(1),VIDEO(2),AUDIO(3);
    FileType(int value) {
        this.mValue = value;
    }

    private int mValue;
}
