package com.dw.btime.dto.push;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class GuideMenuItem implements Serializable {
    private static final long serialVersionUID = 5519323725564102109L;
}
