/*
 * Tracks which mall corner-icon image URL is the current red dot, storing one MallRedDotImgItem
 * record through the engine's shared-preferences manager. setRedDotIfValid accepts a new URL
 * unless it has already been retired, and moves any previous URL into the retired list.
 * getRedDotUrl reads the current URL, and setInvalidRedDot retires it and clears it. Each call
 * reads the record fresh, changes it and writes it back, so the state lives only in storage.
 */
package com.dw.btime.reddot;

import android.text.TextUtils;

import com.dw.btime.dto.MallRedDotImgItem;
import com.dw.btime.engine.BTEngine;

import java.util.ArrayList;
import java.util.List;

public class MallRedDotMgr {
    public static final String CORNERICON = "cornerIcon";


    private MallRedDotMgr() {

    }

    public static MallRedDotMgr getInstance() {
        return MallRedDotMgr.SingletonHolder.INSTANCE;
    }

    /**
     * Returns true when litemUrl is, or now becomes, the current red dot, and false for an empty
     * URL or a retired one. For example, with "a" stored, passing "b" appends "a" to the retired
     * list, stores "b" and returns true; passing "a" later returns false.
     */
    public boolean setRedDotIfValid(String litemUrl) {
        if (TextUtils.isEmpty(litemUrl)) {
            return false;
        }
        MallRedDotImgItem mallRedDotImg = BTEngine.singleton().getSpMgr().getMallRedDotImg();
        if (mallRedDotImg != null) {
            List<String> list = mallRedDotImg.getInvalidRedDots();
            if (list != null && list.contains(litemUrl)) {
                return false;
            }

            if (litemUrl.equals(mallRedDotImg.getUrl())) {
                return true;
            }
        }
        if (mallRedDotImg == null) {
            mallRedDotImg = new MallRedDotImgItem();
        }
        if (mallRedDotImg.getInvalidRedDots() == null) {
            mallRedDotImg.setInvalidRedDots(new ArrayList<String>());
        }

        if (!TextUtils.isEmpty(mallRedDotImg.getUrl())) {
            mallRedDotImg.getInvalidRedDots().add(mallRedDotImg.getUrl());
        }
        mallRedDotImg.setUrl(litemUrl);

        BTEngine.singleton().getSpMgr().setMallRedDotImg(mallRedDotImg);
        return true;
    }

    public String getRedDotUrl() {
        MallRedDotImgItem mallRedDotImgItem = BTEngine.singleton().getSpMgr().getMallRedDotImg();
        if (mallRedDotImgItem != null) {
            return mallRedDotImgItem.getUrl();
        }
        return null;
    }

    public void setInvalidRedDot() {
        MallRedDotImgItem mallRedDotImgItem = BTEngine.singleton().getSpMgr().getMallRedDotImg();
        if (mallRedDotImgItem != null && !TextUtils.isEmpty(mallRedDotImgItem.getUrl())) {
            String url = mallRedDotImgItem.getUrl();
            if (mallRedDotImgItem.getInvalidRedDots() == null) {
                mallRedDotImgItem.setInvalidRedDots(new ArrayList<String>());
            }
            if (mallRedDotImgItem.getInvalidRedDots() != null) {
                mallRedDotImgItem.getInvalidRedDots().add(url);
            }

            mallRedDotImgItem.setUrl(null);
            BTEngine.singleton().getSpMgr().setMallRedDotImg(mallRedDotImgItem);
        }
    }

    /**
     * Holder idiom: INSTANCE is built when this class is first loaded, which happens on the first
     * getInstance call.
     */
    static class SingletonHolder {
        private static MallRedDotMgr INSTANCE = new MallRedDotMgr();
    }
}
