/*
 * Response wrapping one AdPreviewItem alongside the common fields of CommonRes; previewItem stays
 * null until it is set.
 */
package com.dw.btime.dto;

import com.dw.btime.dto.commons.CommonRes;

public class AdPreviewItemRes extends CommonRes{
    private AdPreviewItem previewItem;

    public AdPreviewItem getPreviewItem() {
        return previewItem;
    }

    public void setPreviewItem(AdPreviewItem previewItem) {
        this.previewItem = previewItem;
    }
}
