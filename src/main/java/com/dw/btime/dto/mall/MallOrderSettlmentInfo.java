/*
 * Pairs a title with a detail string; both are stored unchanged, and the class keeps no other
 * state.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallOrderSettlmentInfo implements Serializable {
    private String detail;
    private String title;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
