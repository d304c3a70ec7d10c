package com.dw.btime.dto.remind;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class ModFlagInfo implements Serializable {
    private static final long serialVersionUID = 5596036447178035737L;

    private Boolean flagNew;

    public Boolean getFlagNew() {
        return flagNew;
    }

    public void setFlagNew(Boolean flagNew) {
        this.flagNew = flagNew;
    }
}
