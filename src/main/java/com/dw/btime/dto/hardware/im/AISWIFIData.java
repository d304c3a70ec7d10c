/*
 * Declares no fields or methods and implements no interface.
 */
package com.dw.btime.dto.hardware.im;

public class AISWIFIData {
}
