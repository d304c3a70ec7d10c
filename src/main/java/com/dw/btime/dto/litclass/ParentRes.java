/*
 * CommonRes subclass pairing a single Parent with a single Student, the same pair
 * LitClassStudentInitData holds, but as a response type.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

public class ParentRes extends CommonRes {
    private Parent parent;
    private Student student;

    public Parent getParent() {
        return parent;
    }

    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }
}
