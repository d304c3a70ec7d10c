/*
 * Holds the -1 marker that Util's sample-size math reads as no limit.
 */
package com.dw.btime.module.baopai.mediapicker;

public interface IImage {
    int UNCONSTRAINED = -1;
}
