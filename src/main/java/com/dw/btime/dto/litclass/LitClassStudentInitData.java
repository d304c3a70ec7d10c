/*
 * Pairs one Parent with one Student in a single serializable holder; both start null, and each
 * setter stores the given reference as it is.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class LitClassStudentInitData implements Serializable {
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
