/*
 * Two constants, GFINE and GROUGH, for growth-related code.
 */
package com.dw.btime.util.growth;

public enum GrowthScratch {
    GFINE, GROUGH
}
