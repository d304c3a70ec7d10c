/*
 * Empty Serializable type that declares no fields or methods of its own.
 */
package com.dw.btime.dto.hardware.secret;

import java.io.Serializable;

public class HDSecretWords implements Serializable {
}
