/*
 * Plain settings object with public fields for a growth book: print and request page limits,
 * shared and per-item text properties, left and right frames, and integer margins. Numeric fields
 * default to 0 and object fields to null.
 */
package com.dw.btime.dto.img.book;

import com.dw.btime.dto.img.BTRect;

import java.util.List;

public class GrowthBookInfo {
    /** 最小打印页数 */
    public int minPrintPages;
    /** 最大打印页数 */
    public int maxPrintPages;
    /** 最大请求页数 */
    public int maxRequestPages;
    /** 三个子项字体的通用属性 */
    public List<TextProperties> fontList;
    /** json字符串中省略的左右两页的留边框 */
    public BTRect leftFrame;
    public BTRect rightFrame;
    /**
     * 日期的字体及对齐方式
     */
    public TextProperties dateFont;
    public TextProperties ageFont;
    /**年龄相对日期的topmargin*/
    public int ageTopMargin;
    public TextProperties desFont;
    public int photoTopMargin;
    public int dateMargin;
    /**文字相对于图片的topmargin*/
    public int desTopMargin;
}
