/*
 * CommonRes subclass that carries a list of BBStoryThemePreviewInfo entries. The list is returned
 * by reference and is null until the setter is called.
 */
package com.dranoria.bbstory.dto.bbstory;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class BBStoryThemePreviewInfoListRes extends CommonRes {

    private List<BBStoryThemePreviewInfo> previewInfoList;

    public List<BBStoryThemePreviewInfo> getPreviewInfoList() {
        return previewInfoList;
    }

    public void setPreviewInfoList(List<BBStoryThemePreviewInfo> previewInfoList) {
        this.previewInfoList = previewInfoList;
    }
}
