/*
 * Holds an activity and a comment together with a year and month. All four values are set in the
 * constructor and can be changed through plain getters and setters.
 */
package com.dw.btime.view;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.Comment;

public class CommentEx {
    private int year;
    private int month;
    private Activity activity;
    private Comment comment;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    /**
     * Values are stored as given, with no null checks and no range check on year or month.
     */
    public CommentEx(Activity activity, Comment comment, int year, int month) {
        this.activity = activity;
        this.comment = comment;
        this.year = year;
        this.month = month;
    }
}
