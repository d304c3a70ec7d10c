/*
 * Bundles everything needed to render a goods header's tags: the tag list, the tag image size, the
 * description string, and the views for the full-reduction text, tag text, tag image and
 * description. Builder creates one instance up front, forwards each call to the matching setter
 * and returns itself for chaining. build returns that same instance, so calling build twice, or
 * calling a setter after build, affects one shared object.
 */
package com.dw.btime.mall.item;

import android.widget.ImageView;

import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.mall.HomePageTag;

import java.util.List;

/**
 * 头部标签的实体类
 */
public class MallGoodsTagsItem {
    private List<HomePageTag> tagList;
    /**
     * ivWidth and ivHeight are set together through Builder.setImageSize, and both stay 0 if it is
     * never called.
     */
    private int ivWidth;
    private int ivHeight;
    private MonitorTextView fullReductionTv;
    private MonitorTextView goodTagTv;
    private ImageView goodTagIv;
    private MonitorTextView goodDescTv;
    private String desc;


    public MonitorTextView getFullReductionTv() {
        return fullReductionTv;
    }

    public void setFullReductionTv(MonitorTextView fullReductionTv) {
        this.fullReductionTv = fullReductionTv;
    }

    public MonitorTextView getGoodTagTv() {
        return goodTagTv;
    }

    public void setGoodTagTv(MonitorTextView goodTagTv) {
        this.goodTagTv = goodTagTv;
    }

    public ImageView getGoodTagIv() {
        return goodTagIv;
    }

    public void setGoodTagIv(ImageView goodTagIv) {
        this.goodTagIv = goodTagIv;
    }

    public List<HomePageTag> getTagList() {
        return tagList;
    }

    public void setTagList(List<HomePageTag> tagList) {
        this.tagList = tagList;
    }

    public int getIvWidth() {
        return ivWidth;
    }

    public void setIvWidth(int ivWidth) {
        this.ivWidth = ivWidth;
    }

    public int getIvHeight() {
        return ivHeight;
    }

    public void setIvHeight(int ivHeight) {
        this.ivHeight = ivHeight;
    }

    public MonitorTextView getGoodDescTv() {
        return goodDescTv;
    }

    public void setGoodDescTv(MonitorTextView goodDescTv) {
        this.goodDescTv = goodDescTv;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The item is created in the constructor, so every Builder method writes straight into the
     * object that build will return.
     */
    public static class Builder {
        private MallGoodsTagsItem item;

        public Builder() {
            item = new MallGoodsTagsItem();
        }

        public Builder setFullReductionTv(MonitorTextView fullReductionTv) {
            item.setFullReductionTv(fullReductionTv);
            return this;
        }

        /**
         * Builder names differ from the item's setters. setGoodTagText fills goodTagTv,
         * setGoodTagImage fills goodTagIv, setDescTv fills goodDescTv, setDescStr fills desc and
         * setData fills tagList.
         */
        public Builder setGoodTagText(MonitorTextView goodTagText) {
            item.setGoodTagTv(goodTagText);
            return this;
        }

        public Builder setGoodTagImage(ImageView goodTagImage) {
            item.setGoodTagIv(goodTagImage);
            return this;
        }

        public Builder setDescTv(MonitorTextView descTv) {
            item.setGoodDescTv(descTv);
            return this;
        }

        public Builder setDescStr(String descStr) {
            item.setDesc(descStr);
            return this;
        }

        public Builder setData(List<HomePageTag> list) {
            item.setTagList(list);
            return this;
        }

        public Builder setImageSize(int width, int height) {
            item.setIvWidth(width);
            item.setIvHeight(height);
            return this;
        }

        /**
         * No field is checked here, so unset views and data come back as null and unset sizes as
         * 0.
         */
        public MallGoodsTagsItem build() {
            return item;
        }

    }
}
