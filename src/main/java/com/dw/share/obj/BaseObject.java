/*
 * Base class for share payloads; holds only the jump URL they inherit.
 */
package com.dw.share.obj;

/**
 * object基类
 */
public class BaseObject {

    private String jumpUrl;

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
