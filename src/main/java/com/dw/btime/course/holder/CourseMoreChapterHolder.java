/*
 * Shows a single line with a chapter count, formatted through a string resource; a count of zero
 * or less blanks the text so a recycled row keeps no stale number.
 */
package com.dw.btime.course.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.parent.R;

public class CourseMoreChapterHolder extends BaseRecyclerHolder {

    private TextView chapterNumTv;
    private Context context;

    public CourseMoreChapterHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        chapterNumTv = itemView.findViewById(R.id.chapter_num_tv);
    }

    /**
     * For example, 12 is passed as the format argument of
     * str_course_detail_chapter_more_num_format, while 0 or a negative count leaves the view
     * empty.
     */
    public void setChapterTv(int chapterNum) {
        if (chapterNum > 0) {
            chapterNumTv.setText(context.getResources().getString(R.string.str_course_detail_chapter_more_num_format, chapterNum));
        } else {
            chapterNumTv.setText("");
        }
    }
}
