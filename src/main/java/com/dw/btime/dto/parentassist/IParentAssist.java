/*
 * Groups int code constants into nested final classes, one class per set of codes, with names that
 * match fields in the parent-assist DTOs such as dateType and pageType. It has no fields or
 * methods of its own.
 */
package com.dw.btime.dto.parentassist;

public class IParentAssist {
    public static final class AssistantTaskItemDoneStatusForClient {
        /**
         * DONE is 0, so an int left at its default value reads as DONE, not RESET.
         */
        public static final int DONE = 0;
        public static final int RESET = 1;
    }

    public static final class MilestoneOptionType {
        public static final int UNKNOWN = 0;
        public static final int NEGATIVE = 1;
        public static final int POSITIVE = 2;
    }

    public static final class MilestoneCompletedTimeEditable {
        /**
         * EDITABLE is 0, so an int left at its default value means editable, not read-only.
         */
        public static final int EDITABLE = 0;
        public static final int READONLY = 1;
    }

    public static final class MilestoneDateType {
        public static final int NORMAL = 0;
        public static final int UNKNOWN = 1;
        public static final int UNSET = 2;
    }

    public static final class EvaluationPageType {
        public static final int EVALUATION_RESULT = 0;
        public static final int PRECENT_PAGE = 1;
        public static final int PAGE_YOUNG = 2;
        public static final int PAGE_OLD = 3;
        public static final int BABYLIST_PAGE = 4;
    }

    public static final class ParentingMilestoneBabyListStatus {
        /**
         * NORMAL is 0, the default value of an int field.
         */
        public static final int NORMAL = 0;
        public static final int NO_BABY = 1;
        public static final int NO_CR_BABY = 2;
    }
}
