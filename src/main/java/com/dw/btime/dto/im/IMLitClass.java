/*
 * Pairs a LitClass with its IMContactMember list, and orders such pairs by the class's order
 * value.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.litclass.LitClass;

import java.io.Serializable;
import java.util.List;

public class IMLitClass implements Serializable, Comparable<IMLitClass> {

    private LitClass litClass;

    private List<IMContactMember> members;

    public LitClass getLitClass() {
        return litClass;
    }
    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    public List<IMContactMember> getMembers() {
        return members;
    }
    public void setMembers(List<IMContactMember> members) {
        this.members = members;
    }

    /**
     * Both sides need litClass set. A null order sorts ahead of any set one, and two nulls compare
     * as equal. Set orders run in descending order: 5 against 2 takes the orderNow > orderAnother
     * branch and returns -1, so 5 comes before 2.
     */
    @Override
    public int compareTo(IMLitClass another) {
        int begin = 0;
        if (this.getLitClass().getOrder() == null) {
            begin--;
        }
        if (another.getLitClass().getOrder() == null) {
            begin++;
        }
        if (this.getLitClass().getOrder() != null && another.getLitClass().getOrder() != null) {
            int orderNow = this.getLitClass().getOrder();
            int orderAnother = another.getLitClass().getOrder();
            if (orderNow < orderAnother) {
                begin = 1;
            } else if (orderNow > orderAnother) {
                begin = -1;
            }
        }
        return begin;
    }
}
