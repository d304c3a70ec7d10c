/*
 * CommonRes subclass carrying a flat list of AuthoringSticker items. The list is stored and
 * returned by reference without copying.
 */
package com.dranoria.bbstory.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class AuthoringStickerListRes extends CommonRes{

    private List<AuthoringSticker> stickers;

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<AuthoringSticker> stickers) {
        this.stickers = stickers;
    }
}
