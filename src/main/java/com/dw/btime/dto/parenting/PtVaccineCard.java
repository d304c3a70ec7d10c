/*
 * Describes one vaccine card on top of ParentingBaseCard: text, a single button title and url,
 * colour, photo and a list of Long ids in vacRecordIdList. Unlike PtRecordCard it has no completed
 * variants, so each visible element exists once.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class PtVaccineCard extends ParentingBaseCard {
    private String content;
    private String btnTitle;
    private String url;
    private Integer colorType;
    private String photo;
    /**
     * Stored by reference without a copy and null until set; the Long elements may also be null,
     * since the list type allows it.
     */
    private List<Long> vacRecordIdList;
    private String firstContent;
    public Integer cardContentType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getColorType() {
        return colorType;
    }

    public void setColorType(Integer colorType) {
        this.colorType = colorType;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public List<Long> getVacRecordIdList() {
        return vacRecordIdList;
    }

    public void setVacRecordIdList(List<Long> vacRecordIdList) {
        this.vacRecordIdList = vacRecordIdList;
    }

    public String getFirstContent() {
        return firstContent;
    }

    public void setFirstContent(String firstContent) {
        this.firstContent = firstContent;
    }

    public Integer getCardContentType() {
        return cardContentType;
    }

    public void setCardContentType(Integer cardContentType) {
        this.cardContentType = cardContentType;
    }
}
