/*
 * Holds one search hot key for display. It holds either just a text key, or the id, type, status,
 * text, redirect url and tracking data copied from a HotKey, which update can later refresh in
 * place.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.community.HotKey;

public class CommunityHotKeyItem extends BaseItem {
    public long keyId;
    public int keyType;
    public int status;
    /**
     * Hides the inherited key field, so inside this class key is the hot-key text.
     */
    public String key;
    public String qbb6Url;

    public CommunityHotKeyItem(int type, String key) {
        super(type);
        this.key = key;
    }

    public CommunityHotKeyItem(int type, HotKey hotKey){
        super(type);

        if (hotKey != null){
            if (hotKey.getId() != null){
                keyId = hotKey.getId();
            }else {
                keyId = 0;
            }
            if (hotKey.getType() != null){
                keyType = hotKey.getType();
            }
            if (hotKey.getStatus() != null){
                status = hotKey.getStatus();
            }
            key = hotKey.getKey();
            qbb6Url = hotKey.getRedirectUrl();
            adTrackApiListV2 = hotKey.getTrackApiList();
            logTrackInfoV2 = hotKey.getLogTrackInfo();
        }
    }

    /**
     * Refreshes the item from a newer HotKey; a null argument changes nothing. A missing id resets
     * keyId to 0, while a missing type or status keeps the value already held.
     */
    public void update(HotKey hotKey){
        if (hotKey != null){
            if (hotKey.getId() != null){
                keyId = hotKey.getId();
            }else {
                keyId = 0;
            }
            if (hotKey.getType() != null){
                keyType = hotKey.getType();
            }
            if (hotKey.getStatus() != null){
                status = hotKey.getStatus();
            }
            key = hotKey.getKey();
            qbb6Url = hotKey.getRedirectUrl();
            adTrackApiListV2 = hotKey.getTrackApiList();
            logTrackInfoV2 = hotKey.getLogTrackInfo();
        }
    }


}
