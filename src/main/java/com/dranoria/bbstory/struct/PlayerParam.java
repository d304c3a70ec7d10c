/*
 * Holds player inputs in public fields: SDK version, music and template locations, music info,
 * text infos, and photo infos split into head, body and tail lists.
 */
package com.dranoria.bbstory.struct;

import com.dw.babystory.TMusicInfo;
import com.dw.babystory.TPhotoInfo;
import com.dw.babystory.TTextInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayerParam {
    public int sdkVersion;
    public String musicDir;
    public String templatePath;
    public TMusicInfo musicInfo;
    public List<TPhotoInfo> headPhotoInfos;
    public List<TPhotoInfo> photoInfos;
    public List<TPhotoInfo> tailPhotoInfos;
    public List<TTextInfo> textInfos;

    /**
     * Joins the head, body and tail photos in that order into a new list, skipping null lists; the
     * result is empty if all three are null.
     */
    public List<TPhotoInfo> getAllPhotoInfos() {
        List<TPhotoInfo> allPhotoInfos = new ArrayList<TPhotoInfo>();
        if (headPhotoInfos != null)
            allPhotoInfos.addAll(headPhotoInfos);
        if (photoInfos != null)
            allPhotoInfos.addAll(photoInfos);
        if (tailPhotoInfos != null)
            allPhotoInfos.addAll(tailPhotoInfos);
        return allPhotoInfos;
    }
}
