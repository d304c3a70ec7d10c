package com.dranoria.bbstory.dto.authoring.api;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringSticker implements Serializable {
    private static final long serialVersionUID = 5786693668510855471L;
}
