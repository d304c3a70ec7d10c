package com.dw.btime.dto.music;

/**
 * Where an audio item comes from; the code is the number the server sends in an item's source.
 */
public enum ItemSource {
    QBB(0),
    QINGTING_FM(1),
    XIMALAYA(2);

    private final int code;

    ItemSource(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
