/*
 * Describes one recipe in the library, extending LibBaseItem with its name, two descriptions,
 * icons, a meal label, timestamps, two start/end pairs, a local data id, a link and categories.
 * Each field has one getter and one setter with no validation, so no pair is checked against the
 * other, and a value that was never set stays null. Lists and dates are stored as the references
 * passed in.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibBaseItem;

import java.util.Date;
import java.util.List;

public class LibRecipe extends LibBaseItem {
    private Integer startUnit;
    private Integer unit;
    private String name;
    private String mainDes;
    private String supDes;
    private String icon;
    private String meal;
    private Date createTime;
    private Date updateTime;
    //适应月龄开始
    private Integer babyStart;
    //适应月龄结束
    private Integer babyEnd;
    /**
     * preStart and preEnd form a second start/end pair next to babyStart and babyEnd, and they are
     * not checked either.
     */
    private Integer preStart;
    private Integer preEnd;
    //菜谱本地数据id
    private Integer rdid;
    private String url;
    /**
     * Uses the same Category type as LibFood, stored by reference.
     */
    private List<Category> categories;
    private String thumb;
    /**
     * Kept as a String, so a caller that needs a number has to parse it.
     */
    private String lengthWidthRatio;
    private String parentingIcon;

    public String getLengthWidthRatio() {
        return lengthWidthRatio;
    }

    public void setLengthWidthRatio(String lengthWidthRatio) {
        this.lengthWidthRatio = lengthWidthRatio;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Integer getStartUnit() {
        return startUnit;
    }

    public void setStartUnit(Integer startUnit) {
        this.startUnit = startUnit;
    }

    public Integer getUnit() {
        return unit;
    }

    public void setUnit(Integer unit) {
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainDes() {
        return mainDes;
    }

    public void setMainDes(String mainDes) {
        this.mainDes = mainDes;
    }

    public String getSupDes() {
        return supDes;
    }

    public void setSupDes(String supDes) {
        this.supDes = supDes;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMeal() {
        return meal;
    }

    public void setMeal(String meal) {
        this.meal = meal;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Stores the Date reference itself; changing that Date later also changes this recipe's
     * createTime, and the same holds for updateTime.
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getBabyStart() {
        return babyStart;
    }

    /**
     * Neither this setter nor setBabyEnd rejects null, negative values, or an end below the start.
     */
    public void setBabyStart(Integer babyStart) {
        this.babyStart = babyStart;
    }

    public Integer getBabyEnd() {
        return babyEnd;
    }

    public void setBabyEnd(Integer babyEnd) {
        this.babyEnd = babyEnd;
    }

    public Integer getPreStart() {
        return preStart;
    }

    public void setPreStart(Integer preStart) {
        this.preStart = preStart;
    }

    public Integer getPreEnd() {
        return preEnd;
    }

    public void setPreEnd(Integer preEnd) {
        this.preEnd = preEnd;
    }

    public Integer getRdid() {
        return rdid;
    }

    /**
     * An Integer, unlike the Long ids bid, listId and startId elsewhere in this package, so it
     * cannot hold values above Integer.MAX_VALUE.
     */
    public void setRdid(Integer rdid) {
        this.rdid = rdid;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getParentingIcon() {
        return parentingIcon;
    }

    public void setParentingIcon(String parentingIcon) {
        this.parentingIcon = parentingIcon;
    }
}
