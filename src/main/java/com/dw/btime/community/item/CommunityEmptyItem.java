/*
 * Holds the texts and topic-button flag for an empty-state list item, keeping emptyText and
 * myEmptyText as separate values. The fields are public and also have getters and setters, and the
 * constructor sets only the item type.
 */
package com.dw.btime.community.item;

import com.dw.btime.base_library.base.BaseItem;

public class CommunityEmptyItem extends BaseItem {
    public String emptyText;
    public String myEmptyText;
    public boolean isShowTopicBtn;

    public CommunityEmptyItem(int type) {
        super(type);
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }

    public String getMyEmptyText() {
        return myEmptyText;
    }

    public void setMyEmptyText(String myEmptyText) {
        this.myEmptyText = myEmptyText;
    }

    public boolean isShowTopicBtn() {
        return isShowTopicBtn;
    }

    public void setShowTopicBtn(boolean showTopicBtn) {
        isShowTopicBtn = showTopicBtn;
    }
}
