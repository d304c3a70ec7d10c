/*
 * Carries a story's type, its TemplateInfo and a timing value as three boxed fields with plain
 * accessors; no method checks, converts or defaults any of them.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class BBStoryData implements Serializable {
    private static final long serialVersionUID = 854057365683043285L;

    /**
     * Boxed types keep an absent value as null instead of 0, so unboxing one without a null check
     * throws.
     */
    private Integer storyType;
    private TemplateInfo templateInfo;
    private Long timing;

    public Integer getStoryType() {
        return storyType;
    }

    public void setStoryType(Integer storyType) {
        this.storyType = storyType;
    }

    public TemplateInfo getTemplateInfo() {
        return templateInfo;
    }

    public void setTemplateInfo(TemplateInfo templateInfo) {
        this.templateInfo = templateInfo;
    }

    public Long getTiming() {
        return timing;
    }

    public void setTiming(Long timing) {
        this.timing = timing;
    }
}
