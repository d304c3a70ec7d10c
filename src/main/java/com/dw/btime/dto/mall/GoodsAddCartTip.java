/*
 * BaseObject subclass holding a description, a list of picture strings and a qbb6Url string; the
 * pics list is shared by reference between the setter, the field and the getter.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class GoodsAddCartTip extends BaseObject {
    private String       desc;
    private List<String> pics;
    private String       qbb6Url;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }
}
