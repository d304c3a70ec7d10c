/*
 * Represents one habit tag from HDHabit. update fills the record fields, using -1 for missing ids
 * and IHDHabit constants for a missing type, status or selection. divider and last are layout
 * flags that only their setters change, so they survive later updates.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.hardware.habit.HDHabit;
import com.dw.btime.dto.hardware.habit.IHDHabit;

/**
 * 习惯标签
 */
public class HdHabitItem extends BaseItem {
    private long id;
    private String content;      //标签内容
    private int type;         //标签类型
    private long uid;
    private long hdUid;

    private int status;      //状态
    /**
     * Held as an int taking IHDHabit.HabitIsSelect values rather than a boolean; a missing value
     * becomes NOT_SELECT.
     */
    private int isSelect;    //是否选中

    private boolean divider;
    private boolean last;

    public HdHabitItem(int itemType, HDHabit hdHabit) {
        super(itemType);
        // A null hdHabit leaves every field at its Java default, so type, status and isSelect are
        // 0 instead of being set from the IHDHabit defaults.
        update(hdHabit);
    }

    public void update(HDHabit hdHabit) {
        if(hdHabit == null) {
            return;
        }
        // Missing id, uid and hdUid all become -1.
        id = hdHabit.getId() == null ? -1 : hdHabit.getId();
        content = hdHabit.getContent();
        type = hdHabit.getType() == null ? IHDHabit.HabitType.DEFAULT : hdHabit.getType();
        uid = hdHabit.getUid() == null ? -1 : hdHabit.getUid();
        hdUid = hdHabit.getHdUid() == null ? -1 : hdHabit.getHdUid();
        status = hdHabit.getStatus() == null ? IHDHabit.HabitStatus.NORMAL : hdHabit.getStatus();
        isSelect = hdHabit.getIsSelect() == null ? IHDHabit.HabitIsSelect.NOT_SELECT : hdHabit.getIsSelect();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getHdUid() {
        return hdUid;
    }

    public void setHdUid(long hdUid) {
        this.hdUid = hdUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }
}
