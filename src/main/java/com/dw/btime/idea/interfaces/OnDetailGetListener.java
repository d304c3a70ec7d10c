/*
 * Callbacks that hand over one loaded question or answer with its list position and total count,
 * and toggle a bottom bar by ask and answer flags.
 */
package com.dw.btime.idea.interfaces;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.Question;

public interface OnDetailGetListener {
    void onGetDetail(int type, Question question, boolean isHeader, int listPosition, int totalCount, Answer answer);
    void showBottomBar(boolean isAsk, boolean isAnswer);
}
