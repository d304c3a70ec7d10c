/*
 * Carries a message payload: a list of MsgAttach entries, a MsgTitleInfo, and strings for content,
 * detail, file, fileForB2, title, titleDetail and url. Each accessor reads or writes one field
 * directly, with no checks between fields, so title and titleDetail, or file and fileForB2, may
 * each be set alone. For serialization to succeed, MsgTitleInfo and the list object must be
 * serializable; MsgAttach reaches Serializable through BaseObject only if BaseObject implements
 * it.
 */
package com.dw.btime.dto.msg;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class MsgData implements Serializable {
    /**
     * Keeping this constant unchanged lets earlier serialized messages still deserialize after
     * compatible field changes.
     */
    private static final long serialVersionUID = 771216795553633628L;

    /**
     * Stored by reference, so the caller's list and this message share the same entries; the list
     * may be null or empty.
     */
    private List<MsgAttach> attachList;
    private String content;
    private String detail;
    /**
     * file and fileForB2 are separate strings; neither is derived from the other here.
     */
    private String file;
    private String fileForB2;
    private String title;
    private String titleDetail;
    private MsgTitleInfo titleInfo;
    private String url;

    public List<MsgAttach> getAttachList() {
        return attachList;
    }

    public void setAttachList(List<MsgAttach> attachList) {
        this.attachList = attachList;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getFileForB2() {
        return fileForB2;
    }

    public void setFileForB2(String fileForB2) {
        this.fileForB2 = fileForB2;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleDetail() {
        return titleDetail;
    }

    public void setTitleDetail(String titleDetail) {
        this.titleDetail = titleDetail;
    }

    public MsgTitleInfo getTitleInfo() {
        return titleInfo;
    }

    public void setTitleInfo(MsgTitleInfo titleInfo) {
        this.titleInfo = titleInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
