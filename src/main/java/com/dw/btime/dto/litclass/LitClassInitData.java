/*
 * Pairs one LitClass with one Teacher in a serializable value; both references are kept as set,
 * and either may be null.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class LitClassInitData implements Serializable {
    private LitClass litClass;
    private Teacher teacher;

    public LitClass getLitClass() {
        return litClass;
    }

    public void setLitClass(LitClass litClass) {
        this.litClass = litClass;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }
}
