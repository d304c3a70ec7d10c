/*
 * Builds and parses the string keys that link uploads to what they belong to. Task tags join a
 * type prefix and numeric ids with "##"; for example, getEventTag(3, 42, 0) gives
 * "Event##3##42##0", and getIds splits such a tag back into an Ids holder. Group ids are a
 * "flag_..._" marker followed by a single id, and parseIdFromGroupId strips the marker to read the
 * id back. The is... checks only test the leading prefix or marker, and they return false for null
 * or empty input.
 */
package com.dw.btime.config.upload;

import android.text.TextUtils;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;

public class UploadConstants {
    public static final String ACTIVITY_PREFIX = "Activity";
    public static final String EVENT_PREFIX = "Event";
    public static final String IM_PREFIX = "IM";
    public static final String COMMUNITY_PREFIX = "Community";
    public static final String IDEA_ANSWER_PREFIX = "IdeaAnswer";
    public static final String PARENT_TASK_COMMENT_PREFIX = "ParentTaskComment";

    public final static String TAG_DIVIDER = "##";
    public final static String GROUP_EVENT = "Group_Event";
    public final static String GROUP_ACTIVITY = "Group_Activity";
    public final static String GROUP_IM = "Group_Im";
    public final static String GROUP_COMMUNITY = "Group_Community";
    public final static String GROUP_IDEA_ANSWER = "Group_Idea";
    public final static String GROUP_PARENT_TASK_COMMENT = "Group_Parent_Task_Comment";
    public final static String GROUP_LITACTIVITY = "Group_Lit_Activity";

    /**
     * Four-part tag of prefix, two ids and index; getIds reads such a tag into id, id2 and index.
     */
    public static String getActivityTag(long pid, long actId, int index) {
        return ACTIVITY_PREFIX + TAG_DIVIDER + pid
                + TAG_DIVIDER + actId + TAG_DIVIDER + index;
    }

    public static String getEventTag(long pid, long eid, int index) {
        return EVENT_PREFIX + TAG_DIVIDER + pid
                + TAG_DIVIDER + eid + TAG_DIVIDER + index;
    }

    /**
     * Three-part tag; getIds reads it into id and index and leaves id2 null.
     */
    public static String getIMTag(long idIM, int index) {
        return IM_PREFIX + TAG_DIVIDER
                + idIM + TAG_DIVIDER + index;
    }
    public static String getCommunityTag(long idComment, int index) {
        return COMMUNITY_PREFIX + TAG_DIVIDER
                + idComment + TAG_DIVIDER + index;
    }

    public static String getParentTaskCommentTag(long parentTaskCommentId, int index) {
        return PARENT_TASK_COMMENT_PREFIX + TAG_DIVIDER
                + parentTaskCommentId + TAG_DIVIDER + index;
    }

    public static String getIdeaAnswerTag(long parentTaskCommentId, long ideaAnswerId, int index) {
        return IDEA_ANSWER_PREFIX + TAG_DIVIDER
                + parentTaskCommentId + TAG_DIVIDER + ideaAnswerId + TAG_DIVIDER + index;
    }

    /**
     * Only the start of the tag is compared, so any string beginning with the prefix matches.
     */
    public static boolean isActivityTag(String tag) {
        return !TextUtils.isEmpty(tag) ? tag.startsWith(ACTIVITY_PREFIX) : false;
    }

    public static boolean isEventTag(String tag) {
        return !TextUtils.isEmpty(tag) ? tag.startsWith(EVENT_PREFIX) : false;
    }

    public static boolean isIMTag(String tag) {
        return !TextUtils.isEmpty(tag) ? tag.startsWith(IM_PREFIX) : false;
    }
    public static boolean isCommunityTag(String tag) {
        return !TextUtils.isEmpty(tag) ? tag.startsWith(COMMUNITY_PREFIX) : false;
    }
    public static boolean isParentCommentTaskTag(String tag) {
        return !TextUtils.isEmpty(tag) ? tag.startsWith(PARENT_TASK_COMMENT_PREFIX) : false;
    }

    public static boolean isIdeaAnswerTag(String tag) {
        return !TextUtils.isEmpty(tag) ? tag.startsWith(IDEA_ANSWER_PREFIX) : false;
    }


    /**
     * 从groupid中获取出 ID
     */
    private static long parseIdFromGroupId(String groupId, String flag) {
        // Returns -1 when either argument is empty, when the group id lacks the marker, or when
        // the rest is not a number. For example, "flag_event_17" gives 17, while "flag_event_"
        // leaves an empty string that fails to parse and gives -1.
        long ret = -1;
        if (!TextUtils.isEmpty(flag) && !TextUtils.isEmpty(groupId) && groupId.startsWith(flag)) {
            // replace removes every occurrence of the marker, not only the leading one.
            String id = groupId.replace(flag, "");
            try {
                ret = Long.parseLong(id);
            } catch (Exception err) {
                if (DWUtils.DEBUG) {
                    BTLog.e("UploadConstants", "getMyIdFromGroupId: flag = " + flag + ", error : " + err.getMessage());
                }
                err.printStackTrace();
            }
        }
        return ret;
    }


    private static final String EVENT_FLAG = "flag_event_";

    /**
     * Pairs with getEventPidFromGroupId: getEventGroupId(17) gives "flag_event_17", which parses
     * back to 17.
     */
    public static String getEventGroupId(long pid) {
        return EVENT_FLAG + pid;
    }

    public static long getEventPidFromGroupId(String groupId) {
        return parseIdFromGroupId(groupId, EVENT_FLAG);
    }

    /**
     * 判断groupid是不是eventgroup
     */
    public static boolean isEventGroupId(String groupId) {
        return (!TextUtils.isEmpty(groupId) && groupId.startsWith(EVENT_FLAG)) ? true : false;
    }


    private static final String ACTIVITY_FLAG = "flag_activity_";

    public static String getActivityGroupId(long pid) {
        return ACTIVITY_FLAG + pid;
    }

    public static long getActIdFromGroupId(String groupId) {
        return parseIdFromGroupId(groupId, ACTIVITY_FLAG);
    }

    /**
     * 判断groupid是不是activitygroup
     */
    public static boolean isActivityGroupId(String groupId) {
        return (!TextUtils.isEmpty(groupId) && groupId.startsWith(ACTIVITY_FLAG)) ? true : false;
    }

    private static final String BID_FLAG = "flag_bid_";

    public static String getBidGroupId(long baoBeiId) {
        return BID_FLAG + baoBeiId;
    }

    public static long getBidFromGroupId(String groupId) {
        return parseIdFromGroupId(groupId, BID_FLAG);
    }

    public static boolean isBidGroupId(String groupId) {
        return (!TextUtils.isEmpty(groupId) && groupId.startsWith(BID_FLAG)) ? true : false;
    }

    private static final String IM_FLAG = "flag_im_";

    public static String getIMGroupId(long pid) {
        return IM_FLAG + pid;
    }

    public static boolean isIMGroupId(String groupId) {
        return (!TextUtils.isEmpty(groupId) && groupId.startsWith(IM_FLAG)) ? true : false;
    }


    private static final String COMMENT_FLAG = "flag_community_";

    public static String getCommunityGroupId(long commentId) {
        return COMMENT_FLAG + commentId ;
    }

    public static boolean isCommunityGroupId(String commentId) {
        return (!TextUtils.isEmpty(commentId) && commentId.startsWith(COMMENT_FLAG)) ?
                true : false;
    }


    private static final String PARENT_TASK_COMMENT_FLAG = "flag_parent_task_comment_";
    public static String getParentTaskCommentGroupId(long parentTaskCommentCid) {
        return PARENT_TASK_COMMENT_FLAG + parentTaskCommentCid;
    }

    public static boolean isParentTaskCommentGroupId(String groupId) {
        return (!TextUtils.isEmpty(groupId) && groupId.startsWith(PARENT_TASK_COMMENT_FLAG)) ?
                true : false;
    }


    private static final String IDEA_ANSWER_FLAG = "flag_idea_";
    public static String getIdeaAnswerGroupId(long ideaAnswerCid) {
        return IDEA_ANSWER_FLAG + ideaAnswerCid;
    }

    public static boolean isIdeaAnswerGroupId(String groupId) {
        return (!TextUtils.isEmpty(groupId) && groupId.startsWith(IDEA_ANSWER_FLAG)) ?
                true : false;
    }


    /**
     * Holds the numbers parsed from a tag. The fields are boxed so that null can mean missing or
     * unparseable.
     */
    public static class Ids {
        private Long id;
        private Long id2;
        private Integer index;

        public Ids() {
        }

        public Ids(long id) {
            this.id = id;
        }

        public Ids(long id, int index) {
            this.id = id;
            this.index = index;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }

        public void setId2(Long id2) {
            this.id2 = id2;
        }

        public Long getId2() {
            return id2;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }

        public Integer getIndex() {
            return index;
        }
    }

    public static Ids getActivityIds(String tag) {
        return getIds(tag, ACTIVITY_PREFIX);
    }

    public static Ids getEventIds(String tag) {
        return getIds(tag, EVENT_PREFIX);
    }

    public static Ids getIMIds(String tag) {
        return getIds(tag, IM_PREFIX);
    }

    public static Ids getCommunityIds(String tag) {
        return getIds(tag, COMMUNITY_PREFIX);
    }

    public static Ids getParentCommentTaskIds(String tag) {
        return getIds(tag, PARENT_TASK_COMMENT_PREFIX);
    }

    public static Ids getIdeaAnswerIds(String tag) {
        return getIds(tag, IDEA_ANSWER_PREFIX);
    }

    /**
     * Returns null for an empty tag, a tag not starting with PREFIX, or one with fewer than three
     * parts. Each number that fails to parse leaves its field null. Example: "IM##9##2" gives id 9
     * and index 2, while "Event##3##42##0" gives id 3, id2 42 and index 0.
     */
    public static Ids getIds(String tag, String PREFIX) {
        Ids ids = null;
        if (!TextUtils.isEmpty(tag) && tag.startsWith(PREFIX)) {
            // The divider contains no regex metacharacters, so split cuts exactly at "##".
            // Trailing empty parts are dropped, so "IM##9##" yields only two parts and the method
            // returns null.
            String[] retList = tag.split(TAG_DIVIDER);
            if (retList != null && retList.length >= 3) {
                ids = new Ids();
                long id = 0;
                try {
                    id = Long.valueOf(retList[1]);
                    ids.setId(id);
                } catch (Exception e) {
                }
                int index = 0;
                // Exactly four parts means a second id is present; any other count of three or
                // more reads the index from the third part.
                if (retList.length == 4) {
                    id = 0;
                    try {
                        id = Long.valueOf(retList[2]);
                        ids.setId2(id);
                    } catch (Exception e) {
                    }
                    index = 0;
                    try {
                        index = Integer.valueOf(retList[3]);
                        ids.setIndex(index);
                    } catch (Exception e) {
                    }
                } else {
                    index = 0;
                    try {
                        index = Integer.valueOf(retList[2]);
                        ids.setIndex(index);
                    } catch (Exception e) {
                    }
                }
            }
        }

        return ids;
    }
}
