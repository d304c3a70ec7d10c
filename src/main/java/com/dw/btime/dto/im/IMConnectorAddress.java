package com.dw.btime.dto.im;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class IMConnectorAddress implements Serializable {
    private static final long serialVersionUID = 1378256970541849107L;
}
