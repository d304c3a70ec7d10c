/*
 * Integer box edges; TFace uses one as its face rectangle.
 */
package com.dw.fd;

public class TRect {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
