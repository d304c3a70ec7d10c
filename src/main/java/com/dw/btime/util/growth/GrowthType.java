/*
 * Six growth kinds, GHEIGHT, GWEIGHT and GHEAD, each with a _B and a _G variant.
 */
package com.dw.btime.util.growth;

public enum GrowthType {
    GHEIGHT_B, GWEIGHT_B, GHEAD_B, GHEIGHT_G, GWEIGHT_G, GHEAD_G
}
