/*
 * One device request. Its commands are sent from the head of cmdList, readStatusCode -1 means no
 * status byte is awaited, and sendCount counts every write.
 */
package com.dw.btime.hd.connect.config;

import com.dw.btime.hd.connect.ble.HdBleCmdItem;

import java.util.List;

public class HdBleRequest {

    public int requestId;
    public byte type;
    public byte subclass;
    public byte[] value;
    public List<HdBleCmdItem> cmdList;

    public int readStatusCode = -1;
    public int sendCount = 0;
    public String pageNameId;
}
