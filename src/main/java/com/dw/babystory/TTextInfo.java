package com.dw.babystory;

import java.util.ArrayList;

/**
 * 插入文字信息
 */
public final class TTextInfo {
    public ArrayList<String> texts; //!< text lines
    public int startIndex;        //!< init start for add texts
    public int duration;          //!< text display duration
}
