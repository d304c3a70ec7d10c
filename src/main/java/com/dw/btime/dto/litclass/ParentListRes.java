/*
 * CommonRes subclass returning several Parent records together with one Student; both fields are
 * null until set and hold the caller's references.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ParentListRes extends CommonRes {
    private List<Parent> parents;
    private Student student;

    public List<Parent> getParents() {
        return parents;
    }

    public void setParents(List<Parent> parents) {
        this.parents = parents;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }
}
