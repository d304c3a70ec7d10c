/*
 * Groups habits for one weekday: the week number, the HDHabit list for that day and an HDTheme;
 * HDHabitFullListRes holds a list of these groups.
 */
package com.dw.btime.dto.hardware.habit;

import com.dw.btime.dto.hardware.audio.HDTheme;

import java.util.List;

public class HDHabitData {
    private Integer week;//星期几
    private List<HDHabit> list;
    private HDTheme theme;

    public List<HDHabit> getList() {
        return list;
    }

    public void setList(List<HDHabit> list) {
        this.list = list;
    }

    public Integer getWeek() {
        return week;
    }

    public void setWeek(Integer week) {
        this.week = week;
    }

    public HDTheme getTheme() {
        return theme;
    }

    public void setTheme(HDTheme theme) {
        this.theme = theme;
    }
}
