/*
 * Supported push vendors, each with a fixed integer code returned by getType.
 */
package com.dw.push;

public enum PushType {

    GETUI(3),
    HUAWEI(6),
    XINGE(8),
    XIAOMI(4);

    private int type;

    PushType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
