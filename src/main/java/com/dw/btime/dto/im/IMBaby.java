/*
 * Pairs a baby's data with its list of QIN contacts, and orders such pairs by babyOrder when they
 * are sorted.
 */
package com.dw.btime.dto.im;

import com.dw.baby.dto.BabyData;

import java.io.Serializable;
import java.util.List;

public class  IMBaby implements Serializable, Comparable<IMBaby> {

    private static final long serialVersionUID = -6652946506282489261L;

    private BabyData babyData;

    private List<IMContactQin> qinList;

    public BabyData getBabyData() {
        return babyData;
    }
    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public List<IMContactQin> getQinList() {
        return qinList;
    }

    public void setQinList(List<IMContactQin> qinList) {
        this.qinList = qinList;
    }

    /**
     * Both sides need babyData set, because calling getBabyOrder on a null babyData throws
     * NullPointerException. A null order sorts first: null against 2 gives -1+0=-1, and two nulls
     * give -1+1=0. Two set orders sort in descending order: 3 against 1 returns -1, so sorting 1,
     * 3, null yields null, 3, 1.
     */
    @Override
    public int compareTo(IMBaby another) {
        int begin = 0;
        if (this.getBabyData().getBabyOrder() == null) {
            begin--;
        }
        if (another.getBabyData().getBabyOrder() == null) {
            begin++;
        }
        if (this.getBabyData().getBabyOrder() != null && another.getBabyData().getBabyOrder() != null) {
            int orderNow = this.getBabyData().getBabyOrder();
            int orderAnother = another.getBabyData().getBabyOrder();
            if (orderNow > orderAnother) {
                begin = -1;
            } else if (orderNow < orderAnother) {
                begin = 1;
            }
        }
        return begin;
    }
}
