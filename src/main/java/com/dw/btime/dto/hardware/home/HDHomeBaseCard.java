/*
 * Extends HDBaseObj and adds no fields or methods of its own.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.base.HDBaseObj;

public class HDHomeBaseCard extends HDBaseObj {
}
