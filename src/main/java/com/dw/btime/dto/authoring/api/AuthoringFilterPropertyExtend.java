package com.dw.btime.dto.authoring.api;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringFilterPropertyExtend implements Serializable {
    private static final long serialVersionUID = 7185169951490657625L;
}
