/*
 * Six enum constants: three name stems, each with a B and a G suffix.
 */
package com.dw.btime.parent.view.growth_preterm;

public enum GrowthType {
    GHEIGHT_B,
    GWEIGHT_B,
    GHEAD_B,
    GHEIGHT_G,
    GWEIGHT_G,
    GHEAD_G
}
