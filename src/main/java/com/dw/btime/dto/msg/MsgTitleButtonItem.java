package com.dw.btime.dto.msg;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgTitleButtonItem implements Serializable {
    private static final long serialVersionUID = 7001512608204737201L;
}
