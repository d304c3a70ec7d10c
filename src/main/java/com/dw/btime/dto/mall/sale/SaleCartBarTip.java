package com.dw.btime.dto.mall.sale;

import java.io.Serializable;

/**
 * Holds two Long ids (id and sid) together with four strings: data, des, title and subTitle. The
 * two ids are separate fields, and nothing here relates them to each other. data stays raw text
 * and is not parsed here.
 */
public class SaleCartBarTip implements Serializable {
    private String data;
    private String des;
    private Long   id;
    /**
     * A boxed Long, so it stays null until set; unboxing it before then throws
     * NullPointerException.
     */
    private Long   sid;
    private String subTitle;
    private String title;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
