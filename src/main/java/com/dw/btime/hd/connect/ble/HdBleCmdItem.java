/*
 * Plain holder for one BLE command: a type byte, a subclass byte, a byte payload and a sender
 * type.
 */
package com.dw.btime.hd.connect.ble;

public class HdBleCmdItem {
    public byte type;
    public byte subclass;
    public byte[] value;
    public int senderType;

    public HdBleCmdItem(byte type, byte subclass, byte[] value) {
        // Leaves senderType at 0.
        this(type, subclass, value, 0);
    }

    public HdBleCmdItem(byte type, byte subclass, byte[] value, int senderType) {
        this.type = type;
        this.subclass = subclass;
        this.value = value;
        this.senderType = senderType;
    }
}
