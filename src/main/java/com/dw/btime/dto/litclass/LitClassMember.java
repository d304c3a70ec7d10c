/*
 * Holds a list of Student and a list of Teacher as two independent fields; each list is stored and
 * returned by the same reference, not copied.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;
import java.util.List;

public class LitClassMember implements Serializable {
    private List<Student> students;
    private List<Teacher> teachers;

    public List<Student> getStudents() {
        return students;
    }

    public void setStudents(List<Student> students) {
        this.students = students;
    }

    public List<Teacher> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        this.teachers = teachers;
    }
}
