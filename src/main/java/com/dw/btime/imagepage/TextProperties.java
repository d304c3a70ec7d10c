/*
 * Serializable style of a text layer; ImageLayerView uses color, size and alignment, and lays out
 * any alignment value besides right and center as start.
 */
package com.dw.btime.imagepage;

import java.io.Serializable;

public class TextProperties implements Serializable {


    public static final int  LEFT_ALIGNMENT        = 0;
    public static final int  RIGHT_ALIGNMENT       = 1;
    public static final int  CENTER_ALIGNMENT      = 2;

    public String            name;
    public float             size;
    public String            url;
    public boolean           bold;
    public boolean           italic;
    public float             wordSpace;
    public float             lineSpace;
    public String            color;
    public int               alignment;
}
