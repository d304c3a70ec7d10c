/*
 * Content-type codes, each a distinct single bit: 1, 2, 4, 8, 16 and 32 for text, picture,
 * pictures, music, video and web.
 */
package com.dw.share;

public class ShareType {
    /**
     * OnBtShareCallback回调的type
     * 用于标识分享成功的类型
     */
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PIC = 1 << 1;
    public static final int TYPE_PICS = 1 << 2;
    public static final int TYPE_MUSIC = 1 << 3;
    public static final int TYPE_VIDEO = 1 << 4;
    public static final int TYPE_WEB = 1 << 5;
}
