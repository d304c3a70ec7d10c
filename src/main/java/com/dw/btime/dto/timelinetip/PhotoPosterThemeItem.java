package com.dw.btime.dto.timelinetip;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class PhotoPosterThemeItem implements Serializable {
    private static final long serialVersionUID = 3284364954111249218L;
}
