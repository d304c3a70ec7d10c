package com.dw.btime.dto.file;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class Faces implements Serializable {
    private static final long serialVersionUID = 4041292467203366704L;

    private List<FaceInfo> faceInfos;

    public List<FaceInfo> getFaceInfos() {
        return faceInfos;
    }

    public void setFaceInfos(List<FaceInfo> faceInfos) {
        this.faceInfos = faceInfos;
    }
}
