/*
 * BaseObject subclass that groups one mainItem with a list of mixItems, plus an id and a guide
 * word; each entry uses the nested ItemVO type. The main item is kept apart from the list, and
 * nothing stops it from also appearing in mixItems.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class ItemDetailMixVO extends BaseObject {
    private String       guideWord;
    private Long         id;
    private ItemVO       mainItem;
    private List<ItemVO> mixItems;

    public String getGuideWord() {
        return guideWord;
    }

    public void setGuideWord(String guideWord) {
        this.guideWord = guideWord;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ItemVO getMainItem() {
        return mainItem;
    }

    public void setMainItem(ItemVO mainItem) {
        this.mainItem = mainItem;
    }

    public List<ItemVO> getMixItems() {
        return mixItems;
    }

    public void setMixItems(List<ItemVO> mixItems) {
        this.mixItems = mixItems;
    }

    /**
     * Static nested class, so instances need no enclosing ItemDetailMixVO; each one holds a
     * description, an image and a jump URL as plain strings.
     */
    public static class ItemVO extends BaseObject {
        private String desc;
        private String img;
        private String jumpUrl;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        public void setJumpUrl(String jumpUrl) {
            this.jumpUrl = jumpUrl;
        }
    }
}
