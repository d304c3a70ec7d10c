/*
 * Empty Serializable type that declares no fields or methods of its own.
 */
package com.dw.btime.dto.hardware.edify;

import java.io.Serializable;

public class HDEdifyAlbum implements Serializable {
}
