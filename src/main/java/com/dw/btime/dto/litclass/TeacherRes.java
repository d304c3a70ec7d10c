/*
 * CommonRes subclass returning a single Teacher, held by reference and null until setTeacher
 * stores one.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class TeacherRes extends CommonRes {
    private Teacher teacher;

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }
}
