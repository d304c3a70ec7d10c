/*
 * Holds the settings of one text block: its kind (plain text, date or age), direction, font,
 * alignment, line and per-column limits, size, typeface, window size and date format. Each value
 * is only stored and returned by a matching setter and getter; the class itself reads none of them
 * to lay out or draw. Callers must set each value before another part of the program reads it.
 */
package com.dw.btime.module.baopai.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dw.bcap.videoengine.TFont;

import java.text.SimpleDateFormat;

/**
 * 文字选择Layout
 */

public class TextContainer extends RelativeLayout {

    /**
     * Values for type; setType accepts any int and does not check it against these.
     */
    public static final int TEXT_TYPE_NORMAL = 0;   /*普通文字*/
    public static final int TEXT_TYPE_DATE = 1;     /*时间*/
    public static final int TEXT_TYPE_AGE = 2;      /*宝龄*/

    private int type;                   /*文字的类型，普通文字、时间、宝龄等*/
    /**
     * direction and align are plain ints with no constants defined here, so callers give them
     * their meaning.
     */
    private int direction;
    private TFont font;
    private int maxLineCount;
    private String content;
    private int align;
    /**
     * Returned as stored, so changing the format through any reference changes it for every
     * holder.
     */
    private SimpleDateFormat dateFormat;
    private int windowWidth, windowHeight;
    private Typeface typeface;
    private int maxCountPerCol;         /* 单列最大字数 */
    private float singleTextHeight;     /* 单个文字的高度 */
    private int textSize;               /* 文字大小 */

    public TextContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = maxLineCount;
    }

    public int getMaxLineCount() {
        return maxLineCount;
    }

    public void setFont(TFont font) {
        this.font = font;
    }

    public TFont getFont() {
        return font;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getAlign() {
        return align;
    }

    public void setWindowSize(int windowWidth, int windowHeight) {
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
    }

    /**
     * Returns a new array on each call, width at index 0 and height at index 1; writing to it does
     * not change the stored size.
     */
    public int[] getWindowSize() {
        return new int[] {windowWidth, windowHeight};
    }

    public void setDateFormat(SimpleDateFormat format) {
        this.dateFormat = format;
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setMaxCountPerCol(int maxCountPerCol) {
        this.maxCountPerCol = maxCountPerCol;
    }

    public int getMaxCountPerCol() {
        return maxCountPerCol;
    }

    public void setSingleTextHeight(float singleTextHeight) {
        this.singleTextHeight = singleTextHeight;
    }

    public float getSingleTextHeight() {
        return singleTextHeight;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }

}
