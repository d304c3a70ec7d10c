/*
 * Empty Serializable type that declares no fields or behaviour of its own.
 */
package com.dw.btime.dto.hardware.audio;

import java.io.Serializable;

public class HDTools implements Serializable {
}
