package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the AuthoringStickerList request.
 * Fields the server leaves out stay null.
 */
public class AuthoringStickerListRes extends CommonRes {
    private static final long serialVersionUID = 6289999291199162246L;

    private List<AuthoringSticker> stickers;

    public List<AuthoringSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<AuthoringSticker> stickers) {
        this.stickers = stickers;
    }
}
