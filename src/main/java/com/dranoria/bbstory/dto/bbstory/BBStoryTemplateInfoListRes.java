package com.dranoria.bbstory.dto.bbstory;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the BBStoryTemplateInfoList request.
 * Fields the server leaves out stay null.
 */
public class BBStoryTemplateInfoListRes extends CommonRes {
    private static final long serialVersionUID = 6056454134195498943L;

    private List<TemplateInfo> templateInfoList;

    public List<TemplateInfo> getTemplateInfoList() {
        return templateInfoList;
    }

    public void setTemplateInfoList(List<TemplateInfo> templateInfoList) {
        this.templateInfoList = templateInfoList;
    }
}
