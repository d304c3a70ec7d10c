/*
 * Extends BaseObject with one package entry: pkgId, bid, title, description, amount, tags, a
 * nested ChildbirthPackageGoods and several Integer codes. It appears in lists inside
 * ChildbirthPackageListBean and ChildbirthPackageListRes, and singly in ChildbirthPackageRes. The
 * setters store references directly, so goods and tags are shared with whoever passed them in.
 */
package com.dw.btime.dto.pregnant;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class ChildbirthPackage extends BaseObject {
    /**
     * amount is a String, not a number, so any arithmetic on it requires the caller to parse it
     * first.
     */
    private String amount;
    private Long bid;
    private String desc;
    private ChildbirthPackageGoods goods;
    /**
     * isAdd and isCheck are Integer codes rather than booleans. Unset values are null, and
     * unboxing them then throws NullPointerException.
     */
    private Integer isAdd;
    private Integer isCheck;
    private Long pkgId;
    /**
     * prepareNum is a boxed count, and this class enforces no lower bound on it.
     */
    private Integer prepareNum;
    private Integer status;
    private List<String> tags;
    private String title;
    private Integer type;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public ChildbirthPackageGoods getGoods() {
        return goods;
    }

    public void setGoods(ChildbirthPackageGoods goods) {
        this.goods = goods;
    }

    public Integer getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(Integer isAdd) {
        this.isAdd = isAdd;
    }

    public Integer getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(Integer isCheck) {
        this.isCheck = isCheck;
    }

    public Long getPkgId() {
        return pkgId;
    }

    public void setPkgId(Long pkgId) {
        this.pkgId = pkgId;
    }

    public Integer getPrepareNum() {
        return prepareNum;
    }

    public void setPrepareNum(Integer prepareNum) {
        this.prepareNum = prepareNum;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
