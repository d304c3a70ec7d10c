/*
 * Public-field text style: size, spacing, color, font file, italic and bold flags, and an int
 * alignment that the three constants code as 0, 1 and 2.
 */
package com.dw.btime.dto.img.book;

public class TextProperties {
    public static final int LEFT_ALIGNMENT = 0;
    public static final int RIGHT_ALIGNMENT = 1;
    public static final int CENTER_ALIGNMENT = 2;
    public float size;
    public float lineSpace;
    public float wordSpace;
    public String color;
    /** 字体url */
    public String url;
    /** 字体文件名称 */
    public String name;
    /** 是否为斜体*/
    public boolean italic;
    /** 字体是否加粗 */
    public boolean bold;
    public int alignment;
}
