/*
 * CommonRes subclass that carries a list of TeacherJob options, null until setTeacherJobs is
 * called.
 */
package com.dw.btime.dto.litclass;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class TeacherJobListRes extends CommonRes {
    private List<TeacherJob> teacherJobs;

    public List<TeacherJob> getTeacherJobs() {
        return teacherJobs;
    }

    public void setTeacherJobs(List<TeacherJob> teacherJobs) {
        this.teacherJobs = teacherJobs;
    }
}
