/*
 * Integer x and y coordinates; TFace keeps a list of these.
 */
package com.dw.fd;

public class TPoint {
    public int x;
    public int y;
}
