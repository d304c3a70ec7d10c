/*
 * Decides whether comments, answers, content items and prenatal-care records are local by checking
 * a nullable local marker. A marker counts as local when it is positive.
 */
package com.dw.btime.parent.utils;

import com.dw.btime.dto.idea.Answer;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.PtInteractionTaskComment;
import com.dw.btime.dto.pregnant.PrenatalCareData;

public class IdeaUtils {

    public static boolean isLocal(PtInteractionTaskComment comment) {
        // A null object or a missing marker counts as not local.
        if (comment != null && comment.getLocal() != null) {
            return isLocal(comment.getLocal());
        }
        return false;
    }

    public static boolean isLocal(Answer answer) {
        if (answer != null && answer.getLocal() != null) {
            return isLocal(answer.getLocal());
        }
        return false;
    }

    public static boolean isLocal(ContentData contentData) {
        if (contentData != null && contentData.getLocal() != null) {
            return isLocal(contentData.getLocal());
        }
        return false;
    }

    public static boolean isLocal(PrenatalCareData data) {
        Integer local = data.getLocal();
        // Unlike the other overloads, a marker of 5 also counts as not local here, and data itself
        // must not be null.
        if (local == null || local <= 0 || local == 5) {
            return false;
        }
        return true;
    }

    public static boolean isLocal(int local) {
        return local > 0;
    }
}
