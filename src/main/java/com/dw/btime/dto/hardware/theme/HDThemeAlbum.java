/*
 * Empty Serializable type that declares no fields or methods of its own.
 */
package com.dw.btime.dto.hardware.theme;

import java.io.Serializable;

public class HDThemeAlbum implements Serializable {
}
