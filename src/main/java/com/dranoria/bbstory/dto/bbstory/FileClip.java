/*
 * Serializable reference to one file for a clip: a file string, the file's Date, two Long ids
 * named bid and ftid, and a string named firstTimeDes. It declares no serialVersionUID, so the JVM
 * derives one from the class layout, and any field change breaks older serialized forms.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;
import java.util.Date;

public class FileClip implements Serializable{
    private String file;
    /**
     * The Date is stored and returned by reference, so a caller that mutates it changes this clip
     * as well.
     */
    private Date fileDate;
    private Long bid;
    private Long ftid;
    private String firstTimeDes;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public Long getFtid() {
        return ftid;
    }

    public void setFtid(Long ftid) {
        this.ftid = ftid;
    }

    public String getFirstTimeDes() {
        return firstTimeDes;
    }

    public void setFirstTimeDes(String firstTimeDes) {
        this.firstTimeDes = firstTimeDes;
    }
}
