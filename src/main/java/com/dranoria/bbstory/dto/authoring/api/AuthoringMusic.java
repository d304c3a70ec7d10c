package com.dranoria.bbstory.dto.authoring.api;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class AuthoringMusic implements Serializable {
    private static final long serialVersionUID = 5607102582290308753L;
}
