package com.dw.btve.common;

/**
 * Pixel formats of the engine's bitmaps.
 */
public class TColorSpace {
    /** 32 bit RGB, bytes in B, G, R, A order. */
    public static final int TPAF_RGB32_B8G8R8A8 = 1;
}
