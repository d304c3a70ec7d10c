package com.dw.btime.dto.music;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ItemSource implements Serializable {
    private static final long serialVersionUID = 3796611862211720705L;
}
