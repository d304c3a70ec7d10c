package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class DetectInfo implements Serializable {
    private static final long serialVersionUID = 6294555439064561640L;

    private Faces faces;

    public Faces getFaces() {
        return faces;
    }

    public void setFaces(Faces faces) {
        this.faces = faces;
    }
}
