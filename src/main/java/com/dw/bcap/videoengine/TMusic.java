package com.dw.bcap.videoengine;

/**
 * A music track of a TTheme. The native side fills the theme's list; the Java code only
 * passes it along.
 */
public class TMusic {
}
