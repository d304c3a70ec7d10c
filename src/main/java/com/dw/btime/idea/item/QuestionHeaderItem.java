/*
 * Builds a question header row from a QuestionDetail, keeping its answer count, with a null count
 * read as 0, and its text entries joined into contentDes with a blank line between them. Type 1,
 * type 2 and untyped entries are skipped, and any exception while joining is printed and leaves
 * contentDes empty.
 */
package com.dw.btime.idea.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.idea.QuestionDetail;

import java.util.List;

public class QuestionHeaderItem extends BaseItem {
    public String contentDes = "";
    public QuestionDetail mQuestion;
    public int answerNum;
    public boolean showAnswerNum = true;
    public List<ContentData> contentList;

    /**
     * question must be non-null, because it is dereferenced immediately.
     */
    public QuestionHeaderItem(QuestionDetail question, int type) {
        super(type);
        mQuestion = question;
        answerNum = mQuestion.getAnswerNum() == null ? 0 : mQuestion.getAnswerNum();
        if (mQuestion.getContentDatas() != null) {
            try {
                contentList = mQuestion.getContentDatas();
                StringBuilder contentDesBuilder = new StringBuilder("");
                boolean firstData = true;
                for (int i = 0; contentList != null && i < contentList.size(); i++) {
                    ContentData contentData = contentList.get(i);
                    if (contentData.getType() == null) {
                        continue;
                    }
                    if (contentData.getType() == 1) {
                        continue;
                    } else if (contentData.getType() == 2) {
                        continue;
                    } else if (firstData) {
                        //第一个文字内容，特殊处理，前面没有换行
                        if (contentData.getData() != null) {
                            contentDesBuilder.append(contentData.getData());
                            firstData = false;
                        }
                    } else if (contentData.getData() != null) {
                        contentDesBuilder.append("\n\n");
                        contentDesBuilder.append(contentData.getData());
                    }
                }
                contentDes = contentDesBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
