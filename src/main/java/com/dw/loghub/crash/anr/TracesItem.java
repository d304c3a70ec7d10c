package com.dw.loghub.crash.anr;

import java.util.ArrayList;
import java.util.List;

/**
 * traces文件中一个进程的段落
 */
public class TracesItem {
    private int pid;
    private String app;
    private List<String> contentList = new ArrayList<>();

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public List<String> getContentList() {
        return contentList;
    }

    public void setContentList(List<String> contentList) {
        this.contentList = contentList;
    }
}
