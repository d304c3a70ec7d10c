/*
 * Empty Serializable type that declares no fields or methods of its own.
 */
package com.dw.btime.dto.hardware.home;

import java.io.Serializable;

public class HDHomeToolsItem implements Serializable {
}
