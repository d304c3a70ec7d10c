package com.dw.bcap.videoengine;

/**
 * The font of a TMediaText. The native side fills it; the Java code only passes it along.
 */
public class TFont {
}
