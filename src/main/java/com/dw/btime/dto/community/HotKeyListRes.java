/*
 * Response with one default HotKey and a list of HotKey entries. Nothing here checks whether
 * keyDefault also appears in keyList.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HotKeyListRes extends CommonRes {
    private HotKey       keyDefault;
    private List<HotKey> keyList;

    public HotKey getKeyDefault() {
        return keyDefault;
    }

    public void setKeyDefault(HotKey keyDefault) {
        this.keyDefault = keyDefault;
    }

    public List<HotKey> getKeyList() {
        return keyList;
    }

    public void setKeyList(List<HotKey> keyList) {
        this.keyList = keyList;
    }
}
