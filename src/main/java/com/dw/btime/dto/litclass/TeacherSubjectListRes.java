/*
 * CommonRes subclass carrying a list of TeacherSubject options; the list is stored and returned as
 * the same reference, so a caller's edits show through.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class TeacherSubjectListRes extends CommonRes {
    private List<TeacherSubject> teacherSubjects;

    public List<TeacherSubject> getTeacherSubjects() {
        return teacherSubjects;
    }

    public void setTeacherSubjects(List<TeacherSubject> teacherSubjects) {
        this.teacherSubjects = teacherSubjects;
    }
}
