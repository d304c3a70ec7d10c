/*
 * Declares an empty Serializable type that holds no fields or behaviour.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class PTPostDataDisplayWindow implements Serializable {
}
