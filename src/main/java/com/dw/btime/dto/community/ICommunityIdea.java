/*
 * Groups idea (question and answer) codes in an interface. Interface fields are implicitly public
 * static final, and member classes of an interface are implicitly public and static, so the uneven
 * modifiers below do not change access.
 */
package com.dw.btime.dto.community;

public interface ICommunityIdea {
    int ANSWER_ITEM_TYPE_ANSWER = 1;

    class IdeaType {
        public final static int TYPE_QUESTION_DETAIL = 3;
        public final static int TYPE_ANSWER_DETAIL = 4;
        public final static int TYPE_ADD_QUESTION = 5;
    }

    class LikeStatus {
        public static final int NORMAL = 0;
        public static final int LIKE = 1;
        public static final int UNLIKE = 2;
    }

    public class ContentDataType {
        public static final int TEXT = 0;
        public static final int PICTURE = 1;
        public static final int VIDEO = 2;
    }
}
