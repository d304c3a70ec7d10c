/*
 * Static helpers for class activities and homework. They reorder and filter teacher jobs, subjects
 * and class types by server flags, and merge server-loaded and still-uploading activities into one
 * time-ordered list. They reset upload retry state on local activities and homework, and replace
 * cached parents, teachers, students and homework by id in the caller's own list. Other helpers
 * read item type codes from an activity's item list, build favor records from its liked-item JSON,
 * and push a notice to a class chat room through the engine's IM, message and class managers. Most
 * methods skip null lists and null elements instead of failing.
 */
package com.dw.btime.litclass;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.dw.btime.dto.litclass.HomeWorkSubmitDataItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.LitClassOptionData;
import com.dw.btime.dto.litclass.LitClassRes;
import com.dw.btime.dto.litclass.LitClassType;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.litclass.Student;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.litclass.TeacherJob;
import com.dw.btime.dto.litclass.TeacherSubject;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.dao.LitFavorFileDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.qbburl.Qbb6UrlHelper;
import com.dw.btime.util.BTShareUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LitClassUtils {
    /**
     * Finds the first item of type 2 in the activity's item list and parses its data into
     * FileData. It returns the first URL that ImageUrlUtil gives for that data. It returns null if
     * the activity, the item, the parsed data or the URL array is missing.
     */
    public static String getAudioUrl(Activity activity) {
        String audioUrl = null;
        if (activity != null) {
            ActivityItem item = getLitActiItem(activity.getItemList(), 2);
            if (item != null) {
                FileData fileData = FileDataUtils.createFileData(item.getData());
                if (fileData != null) {
                    String[] fileUrl = ImageUrlUtil.getFileUrl(fileData);
                    // Only the first entry of the URL array is used.
                    audioUrl = fileUrl == null ? null : fileUrl[0];
                }
            }
        }

        return audioUrl;

    }

    /**
     * Reorders the list in place so that subjects whose serverDefinate is 1 come first and those
     * with 2 follow, each group keeping its relative order. Null entries and entries with any
     * other value, including a null flag read as 0, are removed. Example: flags [2, 1, 0, 1]
     * become [1, 1, 2].
     */
    static void sortTeacherSubjects(List<TeacherSubject> ssList) {
        if (ssList != null && !ssList.isEmpty()) {
            List<TeacherSubject> include = new ArrayList<>();
            List<TeacherSubject> other = new ArrayList<>();
            for (TeacherSubject ss : ssList) {
                if (ss == null) {
                    continue;
                }
                int serverDefine = ss.getServerDefinate() == null ? 0 : ss.getServerDefinate();
                if (serverDefine == 1) {
                    include.add(ss);
                } else if (serverDefine == 2) {
                    other.add(ss);
                }
            }
            // The list is cleared only after the loop has finished reading it, because clearing or
            // adding during the for-each would lose the entries or throw
            // ConcurrentModificationException.
            ssList.clear();
            ssList.addAll(include);
            ssList.addAll(other);
        }
    }

    /**
     * Same in-place partition as sortTeacherSubjects: class types flagged 1 come first, then those
     * flagged 2, and all others are removed.
     */
    static void sortLitClassTypes(List<LitClassType> classTypeList) {
        if (classTypeList != null && !classTypeList.isEmpty()) {
            List<LitClassType> include = new ArrayList<>();
            List<LitClassType> other = new ArrayList<>();
            for (LitClassType ss : classTypeList) {
                if (ss == null) {
                    continue;
                }
                int serverDefine = ss.getServerDefinate() == null ? 0 : ss.getServerDefinate();
                if (serverDefine == 1) {
                    include.add(ss);
                } else if (serverDefine == 2) {
                    other.add(ss);
                }
            }
            classTypeList.clear();
            classTypeList.addAll(include);
            classTypeList.addAll(other);
        }
    }

    /**
     * Same in-place partition for teacher jobs: jobs flagged 1 come first, then those flagged 2,
     * and all others, including null entries, are removed.
     */
    static void sortTeacherJobs(List<TeacherJob> ssList) {
        if (ssList != null && !ssList.isEmpty()) {
            List<TeacherJob> include = new ArrayList<>();
            List<TeacherJob> other = new ArrayList<>();
            for (TeacherJob ss : ssList) {
                if (ss == null) {
                    continue;
                }
                int serverDefine = ss.getServerDefinate() == null ? 0 : ss.getServerDefinate();
                if (serverDefine == 1) {
                    include.add(ss);
                } else if (serverDefine == 2) {
                    other.add(ss);
                }
            }
            ssList.clear();
            ssList.addAll(include);
            ssList.addAll(other);
        }
    }

    /**
     * Selects the jobs that apply to the chosen class option, or returns null for an empty job
     * list or a null option. When the option's serverDefinate is 2, it keeps jobs that pass the
     * define check. Otherwise it keeps jobs whose supportClassType JSON string list contains the
     * option's content. In both branches, jobs whose supportClassType yields 2 are gathered apart
     * and appended after the matches.
     */
    public static List<TeacherJob> getJobByLitClassType(List<TeacherJob> jobs,
                                                        LitClassOptionData classOptionData) {
        if (ArrayUtils.isEmpty(jobs) || classOptionData == null) {
            return null;
        }
        List<TeacherJob> selectJobs = new ArrayList<>();
        if (classOptionData.getServerDefinate() == 2) {
            List<TeacherJob> includeAll = new ArrayList<>();
            for (int i = 0; i < jobs.size(); i++) {
                TeacherJob item = jobs.get(i);
                if (item == null) {
                    continue;
                }
                // A job whose supportClassType yields 2 goes to the trailing group. Any other job
                // must pass the define check to be kept.
                int supportClassType = V.ti(item.getSupportClassType());
                if (supportClassType == 2) {
                    includeAll.add(item);
                } else if (V.tb(item.getDefine())) {
                    selectJobs.add(item);
                }
            }
            // Appending after the loop puts the trailing group last while each group keeps its
            // order. Example: [A match, B flagged 2, C match] gives [A, C, B].
            if (!includeAll.isEmpty()) {
                selectJobs.addAll(includeAll);
            }
        } else {
            List<TeacherJob> includeAll = new ArrayList<>();
            for (int i = 0; i < jobs.size(); i++) {
                TeacherJob item = jobs.get(i);
                if (item == null) {
                    continue;
                }
                int supportClassType = V.ti(item.getSupportClassType());
                if (supportClassType == 2) {
                    includeAll.add(item);
                } else {
                    // There is nothing to compare when either the job's support list or the
                    // option's content is empty, so the job is skipped.
                    if (TextUtils.isEmpty(item.getSupportClassType())
                            || TextUtils.isEmpty(classOptionData.getContent())) {
                        continue;
                    }
                    // The anonymous TypeToken subclass keeps the List<String> generic type at
                    // runtime, so Gson builds a list of strings rather than a raw list.
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> fromJson = null;
                    try {
                        // A malformed string leaves fromJson null, and this job is skipped instead
                        // of aborting the whole filter.
                        fromJson = GsonUtil.createGson().fromJson(item.getSupportClassType(), type);
                    } catch (Exception e) {
                    }
                    if (ArrayUtils.isNotEmpty(fromJson)) {
                        // Matching is exact string equality. A support list of ["a","b"] matches
                        // content "b" but not "B".
                        if (fromJson.contains(classOptionData.getContent())) {
                            selectJobs.add(item);
                        }
                    }
                }
            }
            if (!includeAll.isEmpty()) {
                selectJobs.addAll(includeAll);
            }
        }
        return selectJobs;
    }

    /**
     * Same selection as getJobByLitClassType, applied to subjects: returns null for empty input,
     * otherwise the matches followed by the trailing group flagged 2.
     */
    public static List<TeacherSubject> getSubByLitClassType(List<TeacherSubject> jobs,
                                                            LitClassOptionData classOptionData) {
        if (ArrayUtils.isEmpty(jobs) || classOptionData == null) {
            return null;
        }
        List<TeacherSubject> selectJobs = new ArrayList<>();
        if (classOptionData.getServerDefinate() == 2) {
            List<TeacherSubject> includeAll = new ArrayList<>();
            for (int i = 0; i < jobs.size(); i++) {
                TeacherSubject item = jobs.get(i);
                if (item == null) {
                    continue;
                }
                int supportClassType = V.ti(item.getSupportClassType());
                if (supportClassType == 2) {
                    includeAll.add(item);
                } else if (V.tb(item.getDefine())) {
                    selectJobs.add(item);
                }
            }
            if (!includeAll.isEmpty()) {
                selectJobs.addAll(includeAll);
            }
        } else {
            List<TeacherSubject> includeAll = new ArrayList<>();
            for (int i = 0; i < jobs.size(); i++) {
                TeacherSubject item = jobs.get(i);
                if (item == null) {
                    continue;
                }
                // In this branch the trailing group is picked by the subject's serverDefinate
                // value.
                int supportClassType = V.ti(item.getServerDefinate());
                if (supportClassType == 2) {
                    includeAll.add(item);
                } else {
                    if (TextUtils.isEmpty(item.getSupportClassType())
                            || TextUtils.isEmpty(classOptionData.getContent())) {
                        continue;
                    }
                    // The same JSON string-list parsing as in the job filter; on a parse failure
                    // the subject is skipped.
                    String supportClassType1 = item.getSupportClassType();
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> fromJson = null;
                    try {
                        fromJson = GsonUtil.createGson().fromJson(supportClassType1, type);
                    } catch (Exception e) {
                    }
                    if (ArrayUtils.isNotEmpty(fromJson)) {
                        if (fromJson.contains(classOptionData.getContent())) {
                            selectJobs.add(item);
                        }
                    }
                }
            }
            if (!includeAll.isEmpty()) {
                selectJobs.addAll(includeAll);
            }
        }
        return selectJobs;
    }

    /**
     * Replaces, in place, the first cached homework whose hid equals old's hid with updateData,
     * and stops there. A null hid on old is compared as 0. Cached entries with a null hid are
     * never replaced. If nothing matches, the cache is unchanged.
     */
    public static void updateHomeworkInCache(HomeWorkSubmitData old,
                                             HomeWorkSubmitData updateData,
                                             List<HomeWorkSubmitData> cache) {
        if (cache == null || old == null || updateData == null) {
            return;
        }
        long oldHid = old.getHid() == null ? 0 : old.getHid().longValue();
        for (int i = 0; i < cache.size(); i++) {
            HomeWorkSubmitData item = cache.get(i);
            if (item == null || item.getHid() == null) {
                continue;
            }
            long hid = item.getHid().longValue();
            if (hid == oldHid) {
                cache.set(i, updateData);
                break;
            }
        }
    }

    /**
     * Marks the homework local with a retry count of 0. For every local item of type 0, 1 or 2, it
     * also resets the upload retries stored in that item's data. Items that are not local, or
     * whose data does not parse into LocalFileData, are left unchanged.
     */
    public static void resetUploadRetry(HomeWorkSubmitData homeWork) {
        if (homeWork != null) {
            homeWork.setLocal(1);
            homeWork.setRetryCount(0);
            List<HomeWorkSubmitDataItem> itemList = homeWork.getItemList();
            if (itemList != null) {
                // One Gson instance is created before the loop and reused to write back every
                // item.
                Gson gson = GsonUtil.createGson();
                for (HomeWorkSubmitDataItem item : itemList) {
                    if (item == null || !isLocal(item)) {
                        continue;
                    }
                    if (item.getType() != null) {
                        if (item.getType() == 2
                                || item.getType() == 0
                                || item.getType() == 1) {
                            LocalFileData fileData = FileDataUtils
                                    .createLocalFileData(item.getData());
                            if (fileData != null) {
                                fileData.setUploadRetries(0);
                                item.setLocal(1);
                                // fileData is a parsed copy of the item's JSON, so the reset retry
                                // count persists only because it is serialized back into the item
                                // here.
                                item.setData(gson.toJson(fileData));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only a local value above 0 counts as local. A null activity, a null flag, 0, or a negative
     * value such as -1 gives false.
     */
    public static boolean isLocal(Activity activity) {
        if (activity != null) {
            Integer local = activity.getLocal();
            if (local != null && local > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the Activity overload, this one requires a non-null item; callers in this class check
     * for null first.
     */
    public static boolean isLocal(ActivityItem item) {
        Integer local = item.getLocal();
        return local != null && local > 0;
    }

    /**
     * The -1 that updateLastUpload writes reads as not local here.
     */
    public static boolean isLocal(HomeWorkSubmitData homework) {
        if (homework != null) {
            Integer local = homework.getLocal();
            if (local != null && local > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The item must be non-null. resetUploadRetry checks this before calling.
     */
    public static boolean isLocal(HomeWorkSubmitDataItem item) {
        Integer local = item.getLocal();
        return local != null && local > 0;
    }

    public static boolean isLocal(int value) {
        return value > 0;
    }

    /**
     * Returns true only when isEdit is exactly 0. A null activity or null flag gives false.
     */
    public static boolean isEdit(Activity activity) {
        if (activity != null) {
            Integer local = activity.getIsEdit();
            if (local != null && local == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the Activity overload: true only for an isEdit value of exactly 0.
     */
    public static boolean isEdit(HomeWorkSubmitData submitData) {
        if (submitData != null) {
            Integer local = submitData.getIsEdit();
            if (local != null && local == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the five has-flags from the item list. All flags are cleared first so that a
     * stale true from earlier content does not survive. Item types 0, 1, 2, 4 and 3 then set
     * photo, video, audio, notice and praise. Items with a null type or any other code are
     * ignored. List elements must be non-null.
     */
    public static void checkActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.setHasPhoto(false);
        activity.setHasVideo(false);
        activity.setHasAudio(false);
        activity.setHasNotice(false);
        activity.setHasPraise(false);
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null) {
            for (ActivityItem item : itemList) {
                if (item.getType() == null) {
                    continue;
                }
                if (item.getType() == 0) {
                    activity.setHasPhoto(true);
                } else if (item.getType() == 1) {
                    activity.setHasVideo(true);
                } else if (item.getType() == 2) {
                    activity.setHasAudio(true);
                } else if (item.getType() == 4) {
                    activity.setHasNotice(true);
                } else if (item.getType() == 3) {
                    activity.setHasPraise(true);
                }
            }
        }
    }

    /**
     * Returns true as soon as any item has type 4. A null activity or null list gives false.
     * Elements must be non-null.
     */
    public static boolean isNotice(Activity activity) {
        if (activity == null) {
            return false;
        }
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); ++i) {
                if (itemList.get(i).getType() != null &&
                        itemList.get(i).getType() == 4) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Same scan as isNotice, but it looks for an item of type 7.
     */
    public static boolean isWork(Activity activity) {
        if (activity == null) {
            return false;
        }
        List<ActivityItem> itemList = activity.getItemList();
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); ++i) {
                if (itemList.get(i).getType() != null
                        && itemList.get(i).getType() == 7) {
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Matches by numeric actid. A null activity, null list or null actid gives false, and list
     * entries without an actid are skipped.
     */
    private static boolean containsActivity(Activity activity, List<Activity> aList) {
        if (aList != null && activity != null && activity.getActid() != null) {
            for (Activity item : aList) {
                if (item != null && item.getActid() != null) {
                    if (activity.getActid().longValue() == item.getActid().longValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Merges server activities (active) with local uploading ones as a two-pointer merge on
     * actiTime, taking the later head first; ties go to the uploading head. The result is
     * time-ordered only when both inputs are already sorted newest first. An active entry whose
     * actid also appears in uploading is dropped, so the local copy stands in for it. Every
     * accepted entry goes through addActivityByFilter. The method returns null if either list is
     * null.
     */
    public static List<Activity> mergeActivityList(List<Activity> active,
                                                   List<Activity> uploading, boolean isNotice, boolean isWork) {
        ArrayList<Activity> newArr = new ArrayList<>();
        if (active != null && uploading != null) {
            int activeIndex = 0;
            int uploadingIndex = 0;
            int activeCount = active.size();
            int uploadingCount = uploading.size();
            // activeIndex advances at the bottom of each pass. Each branch that consumes an
            // uploading entry uses continue, so it skips that increment.
            for (; activeIndex < activeCount || uploadingIndex < uploadingCount; ) {
                if (uploadingIndex < uploadingCount) {
                    // The active list is used up, so the remaining uploading entries are drained
                    // one per pass.
                    if (activeIndex >= activeCount) {
                        Activity actItem = uploading.get(uploadingIndex);
                        addActivityByFilter(isNotice, isWork, newArr, actItem);
                        uploadingIndex++;
                        continue;
                    } else {
                        Activity activeAct = active.get(activeIndex);
                        Activity uploadingAct = uploading.get(uploadingIndex);
                        if (activeAct != null && uploadingAct != null) {
                            // Heads without a time cannot be compared. The uploading head is
                            // emitted, and the same active head is tried again on the next pass.
                            if (activeAct.getActiTime() == null || uploadingAct.getActiTime() == null) {
                                addActivityByFilter(isNotice, isWork, newArr, uploadingAct);
                                uploadingIndex++;
                                continue;
                            } else {
                                // Example: an active head at 200 and an uploading head at 150 emit
                                // the active one, unless its actid is in uploading, and advance
                                // activeIndex. At 100 against 150, the uploading head goes first.
                                // Equal times also favor uploading.
                                if (activeAct.getActiTime() > uploadingAct.getActiTime()) {
                                    if (!containsActivity(activeAct, uploading)) {
                                        addActivityByFilter(isNotice, isWork, newArr, activeAct);
                                    }
                                } else {
                                    addActivityByFilter(isNotice, isWork, newArr, uploadingAct);
                                    uploadingIndex++;
                                    continue;
                                }
                            }
                        } else {
                            // A null active head with a real uploading head emits the uploading
                            // one and keeps activeIndex, so the null head is reached again and
                            // skipped once uploading runs out.
                            if (activeAct == null && uploadingAct != null) {
                                addActivityByFilter(isNotice, isWork, newArr, uploadingAct);
                                uploadingIndex++;
                                continue;
                            } else if (activeAct == null) {
                                // both null: skip this active entry
                            } else { // uploadingAct == null
                                // The null uploading head is not consumed here. It stays at the
                                // front until the active list runs out, and is then drained by the
                                // branch above.
                                if (!containsActivity(activeAct, uploading)) {
                                    addActivityByFilter(isNotice, isWork, newArr, activeAct);
                                }
                            }
                        }
                    }
                } else {
                    // The uploading list is used up, so the remaining active entries are emitted,
                    // still skipping any whose actid is in uploading.
                    Activity activeAct = active.get(activeIndex);
                    if (!containsActivity(activeAct, uploading)) {
                        addActivityByFilter(isNotice, isWork, newArr, activeAct);
                    }
                }
                activeIndex++;
            }
            return newArr;
        }
        return null;
    }

    /**
     * isNotice takes precedence over isWork. When both flags are false, every entry is added
     * unfiltered. A null entry fails both type checks.
     */
    private static void addActivityByFilter(boolean isNotice, boolean isWork,
                                            ArrayList<Activity> newArr, Activity actItem) {
        if (newArr == null) {
            return;
        }
        if (isNotice) {
            if (isNotice(actItem)) {
                newArr.add(actItem);
            }
        } else if (isWork) {
            if (isWork(actItem)) {
                newArr.add(actItem);
            }
        } else {
            newArr.add(actItem);
        }
    }


    /**
     * Same reset as the homework overload. The activity becomes local with a retry count of 0, and
     * each local item of type 0, 1 or 2 gets its stored upload retries set to 0 and its data
     * rewritten as JSON.
     */
    public static void resetUploadRetry(Activity activity) {
        if (activity != null) {
            activity.setLocal(1);
            activity.setRetryCount(0);
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null) {
                Gson gson = GsonUtil.createGson();
                for (ActivityItem item : itemList) {
                    if (item == null || !isLocal(item)) {
                        continue;
                    }
                    if (item.getType() != null) {
                        if (item.getType() == 2
                                || item.getType() == 0
                                || item.getType() == 1) {
                            LocalFileData fileData = FileDataUtils
                                    .createLocalFileData(item.getData());
                            if (fileData != null) {
                                fileData.setUploadRetries(0);
                                item.setLocal(1);
                                item.setData(gson.toJson(fileData));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search by class id. Entries that are null or lack a cid are skipped.
     */
    public static boolean contains(List<LitClass> mClassList, long id) {
        if (mClassList != null) {
            for (int i = 0; i < mClassList.size(); i++) {
                LitClass item = mClassList.get(i);
                if (item != null && item.getCid() != null) {
                    // The Long cid is unboxed because id is a primitive, so the values are
                    // compared numerically rather than by reference.
                    if (item.getCid() == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the first parent with the same uid, in place, and returns true. It returns false
     * for null arguments, a null uid, or no match.
     */
    public static boolean updateParentInCache(List<Parent> parents, Parent parent) {
        if (parent == null || parent.getUid() == null || parents == null) {
            return false;
        }
        for (int i = 0; i < parents.size(); i++) {
            Parent item = parents.get(i);
            if (item == null || item.getUid() == null) {
                continue;
            }
            // Both uids are Long objects. Comparing them with == would compare references, so
            // longValue is used to compare the values.
            if (item.getUid().longValue() == parent.getUid().longValue()) {
                parents.set(i, parent);
                return true;
            }
        }
        return false;
    }

    /**
     * Same in-place replacement by uid as updateParentInCache, for teachers.
     */
    public static boolean updateTeacherInCache(List<Teacher> teachers, Teacher teacher) {
        if (teacher == null || teacher.getUid() == null || teachers == null) {
            return false;
        }
        for (int i = 0; i < teachers.size(); i++) {
            Teacher item = teachers.get(i);
            if (item == null || item.getUid() == null) {
                continue;
            }
            if (item.getUid().longValue() == teacher.getUid().longValue()) {
                teachers.set(i, teacher);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the same list object when it is null or empty, and otherwise a new list of the
     * parents whose sid equals sid. Parents without a sid are left out.
     */
    public static List<Parent> getParentListBySid(List<Parent> parents, long sid) {
        if (parents == null || parents.isEmpty()) {
            return parents;
        }
        List<Parent> selectParents = new ArrayList<>();
        for (Parent parent : parents) {
            if (parent == null || parent.getSid() == null) {
                continue;
            }
            if (parent.getSid() == sid) {
                selectParents.add(parent);
            }
        }
        return selectParents;
    }

    /**
     * Replaces the first student with the same sid, in place, and reports whether a replacement
     * happened.
     */
    public static boolean updateStudentInCache(List<Student> students, Student student) {
        if (student == null || student.getSid() == null || students == null) {
            return false;
        }
        for (int i = 0; i < students.size(); i++) {
            Student item = students.get(i);
            if (item == null || item.getSid() == null) {
                continue;
            }
            if (item.getSid().longValue() == student.getSid().longValue()) {
                students.set(i, student);
                return true;
            }
        }
        return false;
    }

    public static class UpdateType {
    }

    /**
     * Joins the three ids with underscores. Example: 12, 34, 5 gives "12_34_5".
     */
    public static String createKey(long cid, long actid, long sid) {
        return String.format("%s_%s_%s", cid, actid, sid);
    }

    /**
     * Null ids become 0, so a homework with only cid 12 yields "12_0_0". It returns null only for
     * a null homework.
     */
    public static String getHomeWorkKey(HomeWorkSubmitData homeData) {
        if (homeData == null) {
            return null;
        }
        long cid = homeData.getCid() == null ? 0 : homeData.getCid();
        long actid = homeData.getActid() == null ? 0 : homeData.getActid();
        long sid = homeData.getSid() == null ? 0 : homeData.getSid();
        return createKey(cid, actid, sid);
    }

    /**
     * If any entry in lastUploadings has the same hid as item, item's local flag is set to -1,
     * which isLocal reads as not local. A null hid on item compares as 0. item must be non-null
     * whenever the list is non-empty.
     */
    public static void updateLastUpload(List<HomeWorkSubmitData> lastUploadings,
                                        HomeWorkSubmitData item) {
        if (lastUploadings != null && !lastUploadings.isEmpty()) {
            long toHid = item.getHid() == null ? 0 : item.getHid();

            // There is only one loop, so this labeled break behaves like a plain break.
            loop:
            for (HomeWorkSubmitData uploadItem : lastUploadings) {
                if (uploadItem == null || uploadItem.getHid() == null) {
                    continue;
                }
                long uploadHid = uploadItem.getHid();
                if (uploadHid == toHid) {
                    item.setLocal(-1);
                    break loop;
                }
            }
        }
    }

    /**
     * Sends a notice to the class chat room, but only for activities with at least one item of
     * type 4 whose notice data passes the pushToIM check. The message carries the first file
     * item's URL, or its gson data when the URL is empty, as the image. It also carries the notice
     * title string, the activity's inner URL or a generated detail URL, a description and a
     * media-based url type. Before sending, the room id is added to the IM notice room cache.
     */
    public static void sendNoticeIMMsg(Activity activity, Context context) {
        if (activity == null) {
            return;
        }
        // Returns early unless the item count for type 4 is above 0.
        int count = Utils.getlitActiItemCount(activity.getItemList(), 4);
        boolean isNoticeItem = count > 0;
        if (!isNoticeItem) {
            return;
        }
        // noticeData and fileItemList are read from this view item. The method returns if
        // noticeData is absent.
        LitActivityItem litActiItem = new LitActivityItem(0, activity, context);
        if (litActiItem.noticeData == null) { // 作为保护
            return;
        }
        if (!V.tb(litActiItem.noticeData.getPushToIM())) {
            return;
        }
        //  图片prop
        String imageProp = null;
        List<FileItem> fileItemList = litActiItem.fileItemList;
        if (fileItemList != null && fileItemList.size() > 0) {
            FileItem imageFile = null;
            if (fileItemList.size() > 0) {
                imageFile = fileItemList.get(0);
            }
            if (imageFile != null) {
                imageProp = TextUtils.isEmpty(imageFile.url) ? imageFile.gsonData : imageFile.url;
            }
        }
        //  标题
        String title = context.getResources().getString(R.string.str_lit_class_notice);
        //  url
        String url = activity.getInnerUrl();
        //  rid
        long classId = activity.getCid() == null ? 0 : activity.getCid();
        // The room id comes from the cached class. A missing class gives room id 0, which is still
        // used for the cache entry and the send.
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(classId);
        long roomdId = litClass == null ? 0 : V.tl(litClass.getRoomId());
        //  文字描述
        String des = activity.getDes();
        // When the activity has no text, the notice share description string is used instead.
        if (TextUtils.isEmpty(des)) {
            des = context.getResources().getString(R.string.str_lit_class_share_des_notice);
        }
        //  类型
        boolean hasPhoto = Utils.getlitActiItemCount(activity.getItemList(), 0) > 0;
        boolean hasVideo = Utils.getlitActiItemCount(activity.getItemList(), 1) > 0;
        boolean hasAudio = Utils.getlitActiItemCount(activity.getItemList(), 2) > 0;
        // urlType is 3 for audio with photo, 1 for audio alone, 4 for video without audio, 2 for
        // photo alone, and 0 otherwise. Example: photo and video without audio give 4, because
        // video is checked before photo.
        int urlType = 0;
        if (hasAudio) {
            if (hasPhoto) {
                urlType = 3;
            } else {
                urlType = 1;
            }
            if (TextUtils.isEmpty(des)) {
                des = context.getResources().getString(R.string.str_im_share_audio_des);
            }
        } else {
            if (hasVideo) {
                if (TextUtils.isEmpty(des)) {
                    des = context.getResources().getString(R.string.str_im_share_video_des);
                }
                urlType = 4;
            } else {
                if (hasPhoto) {
                    if (TextUtils.isEmpty(des)) {
                        des = context.getResources().getString(R.string.str_im_share_image_des);
                    }
                    urlType = 2;
                }
            }
        }
        // When the activity has no inner URL, a detail URL is built from the class id, actid and
        // secret.
        if (TextUtils.isEmpty(url)) {
            url = Qbb6UrlHelper.generateLitActivityDetailQbb6Url(classId, activity.getActid(),
                    activity.getSecret(), true);
        }

        BTEngine.singleton().getImMgr().addNoticeRoomListCache(roomdId);
        BTShareUtils.sendIMShare(title, imageProp, des, url, 8,
                urlType, 1, roomdId, null, null);

    }

    /**
     * Asks the IM manager to reload the room, then its user list, both by the same room id.
     */
    public static void refreshRoomAndUserList(long roomId) {
        BTEngine.singleton().getImMgr().requestIMRoom(roomId, true);
        BTEngine.singleton().getImMgr().requestUserList(roomId);
    }

    /**
     * The Long entry is unboxed against the primitive itemId, so values compare numerically. A
     * null or empty list gives false.
     */
    public static boolean isLikedActiItem(List<Long> likedItems,
                                          long itemId) {
        if (likedItems != null && !likedItems.isEmpty()) {
            for (int i = 0; i < likedItems.size(); i++) {
                Long item = likedItems.get(i);
                if (item != null && item == itemId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null room id becomes 0 and is still passed to removeIMRoomInDB. It returns silently when
     * the response or its class is null.
     */
    public static void removeIMRoomInDb(LitClassRes classRes) {
        if (classRes == null) {
            return;
        }
        LitClass litClass = classRes.getLitClass();
        if (litClass == null) {
            return;
        }
        long roomId = litClass.getRoomId() == null ? 0 : litClass.getRoomId();
        BTEngine.singleton().getImMgr().removeIMRoomInDB(roomId);
    }

    /**
     * Same room id lookup as removeIMRoomInDb, but the room is removed from the IM manager's cache
     * instead.
     */
    public static void removeImRoomInCache(LitClassRes classRes) {
        if (classRes == null) {
            return;
        }
        LitClass litClass = classRes.getLitClass();
        if (litClass == null) {
            return;
        }
        long roomId = litClass.getRoomId() == null ? 0 : litClass.getRoomId();
        BTEngine.singleton().getImMgr().removeIMRoomInCache(roomId);
    }

    /**
     * Same room id lookup; this removes the room id from the notice room cache that
     * sendNoticeIMMsg fills.
     */
    public static void removeNoticeRoomList(LitClassRes classRes) {
        if (classRes == null) {
            return;
        }
        LitClass litClass = classRes.getLitClass();
        if (litClass == null) {
            return;
        }
        long roomId = litClass.getRoomId() == null ? 0 : litClass.getRoomId();
        BTEngine.singleton().getImMgr().deleteNoticeRoomListCache(roomId);
    }

    /**
     * Finds the first user message group whose cid equals classId, sets its status to 1, and
     * writes it through the DAO. Groups missing a cid, gid or group type are skipped. Only the
     * first match is changed.
     */
    public static void removeGroupInDb(long classId) {
        List<UserMsgGroupInfo> userGroups = BTEngine.singleton().getMsgMgr().getUserMsgGroups();
        if (userGroups != null) {
            for (UserMsgGroupInfo groupInfo : userGroups) {
                if (groupInfo == null || groupInfo.getCid() == null ||
                        groupInfo.getGid() == null || groupInfo.getGroupType() == null) {
                    continue;
                }
                if (groupInfo.getCid() == classId) {
                    groupInfo.setStatus(1);
                    UserMsgGroupDao.Instance().update(groupInfo);
                    break;
                }
            }
        }
    }

    /**
     * Parses likeItems as a JSON list of longs and builds one favor record for each item of type 0
     * or 1 whose itemid is in that list. Each record copies the activity's actid, cid and
     * actiTime, with nulls as 0. Example: likes "[5,9]" with items 5 (type 0), 7 (type 0) and 9
     * (type 2) gives a single record for item 5. The method returns null rather than an empty list
     * when there is nothing to record.
     */
    public static List<LitFavorFileDao.LitFavorItem> convertActivityToFavorItem(
            Activity activity) {
        if (activity != null) {
            String likeItems = activity.getLikeItems();
            if (TextUtils.isEmpty(likeItems)) {
                return null;
            }
            long actId = activity.getActid() == null ? 0 : activity.getActid();
            long cid = activity.getCid() == null ? 0 : activity.getCid();
            long actiTime = activity.getActiTime() == null ? 0 : activity.getActiTime();
            List<Long> likeItemIds;
            try {
                Type type = new TypeToken<List<Long>>() {
                }.getType();
                likeItemIds = GsonUtil.createGson().fromJson(likeItems, type);
            } catch (Exception e) {
                e.printStackTrace();
                likeItemIds = null;
            }
            List<ActivityItem> itemList = activity.getItemList();
            if (itemList != null && !itemList.isEmpty()) {
                List<LitFavorFileDao.LitFavorItem> result = null;
                for (int i = 0; i < itemList.size(); i++) {
                    ActivityItem actItem = itemList.get(i);
                    if (actItem != null && actItem.getItemid() != null
                            && actItem.getType() != null && isLikedActiItem(likeItemIds,
                            actItem.getItemid()) && (actItem.getType() == 0
                            || actItem.getType() == 1)) {
                        LitFavorFileDao.LitFavorItem litFavorItem =
                                new LitFavorFileDao.LitFavorItem();
                        litFavorItem.actId = actId;
                        litFavorItem.cid = cid;
                        litFavorItem.actiTime = actiTime;
                        litFavorItem.itemId = actItem.getItemid();
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(litFavorItem);
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * A match needs only the same cid and actId; itemId is not compared, so any record from the
     * same activity counts.
     */
    public static boolean containsFavItem(List<LitFavorFileDao.LitFavorItem> litFavorItems,
                                          LitFavorFileDao.LitFavorItem favorItem) {
        if (litFavorItems != null && !litFavorItems.isEmpty() && favorItem != null) {
            for (int i = 0; i < litFavorItems.size(); i++) {
                LitFavorFileDao.LitFavorItem item = litFavorItems.get(i);
                if (item != null && item.cid == favorItem.cid
                        && item.actId == favorItem.actId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts "refresh_litclass_activity" on the engine's message looper with the class id stored
     * under "lit_class_id". Receivers must read that same key.
     */
    public static void sendRefreshLitClass(long classId) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("lit_class_id", classId);
        msg.setData(bundle);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_litclass_activity",
                msg);
    }

    /**
     * Returns the first non-null item whose type equals type, or null if there is none.
     */
    public static HomeWorkSubmitDataItem getHomeworkSubmitDataItem(List<HomeWorkSubmitDataItem>
                                                                           itemList, int type) {
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                HomeWorkSubmitDataItem item = itemList.get(i);
                if (item != null && item.getType() != null && item.getType() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Counts the non-null items of the given type. A null list counts as 0.
     */
    public static int getHomeworkSubmitItemCount(List<HomeWorkSubmitDataItem>
                                                         itemList, int type) {
        int count = 0;
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                HomeWorkSubmitDataItem item = itemList.get(i);
                if (item != null && item.getType() != null && item.getType() == type) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * CLASS_TYPE has no initializer, so it is 0. All four fields are public, static and non-final,
     * so any caller can change them.
     */
    public static class ISelect {
        public static int NONE = -1;
        public static int TEACH_JOB = 1;
        public static int TEACH_SUB = 2;
        public static int CLASS_TYPE;
    }

    /**
     * Adds a space after the 4th, 8th and 12th characters. Example: "1234567890123456" becomes
     * "1234 5678 9012 3456". A 19-character string gets no further spaces after the third, and
     * "1234" becomes "1234 " with a trailing space. Null or empty input is returned unchanged.
     */
    public static String formatCard(String card) {
        if (TextUtils.isEmpty(card)) {
            return card;
        }
        try {
            char[] chars = card.toCharArray();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                builder.append(c);
                if (i == 3 || i == 7 || i == 11) {
                    builder.append(" ");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return card;
    }

    /**
     * Returns a new list, never null, holding the non-null items of type 0 in their original
     * order.
     */
    public static List<ActivityItem> filterLitClassItem(List<ActivityItem> itemList) {
        List<ActivityItem> result = new ArrayList<>();
        if (itemList != null && !itemList.isEmpty()) {
            for (ActivityItem item : itemList) {
                if (item != null && item.getType() != null
                        && item.getType() == 0) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Same selection as filterLitClassItem: a new list of the type 0 items.
     */
    public static List<ActivityItem> filterLitItem(List<ActivityItem> itemList) {
        List<ActivityItem> result = new ArrayList<>();
        if (itemList != null && !itemList.isEmpty()) {
            for (ActivityItem item : itemList) {
                if (item != null && item.getType() != null
                        && item.getType() == 0) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Homework version of the same filter. It returns a new list of the type 0 items, empty for
     * null input.
     */
    public static List<HomeWorkSubmitDataItem> filterWorkItem(List<HomeWorkSubmitDataItem>
                                                                      itemList) {
        List<HomeWorkSubmitDataItem> result = new ArrayList<>();
        if (itemList != null && !itemList.isEmpty()) {
            for (HomeWorkSubmitDataItem item : itemList) {
                if (item != null && item.getType() != null
                        && item.getType() == 0) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Unlike the filter methods, this returns null rather than an empty list when no item has the
     * given type.
     */
    public static List<ActivityItem> getLitActiItems(List<ActivityItem> activityItems, int type) {
        List<ActivityItem> result = null;
        if (activityItems != null) {
            for (int i = 0; i < activityItems.size(); i++) {
                ActivityItem item = activityItems.get(i);
                if (item != null && item.getType() != null && item.getType() == type) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Overload choice matters here. An int argument, such as the 2 passed in getAudioUrl, selects
     * this type lookup, while a long argument selects the item id lookup below.
     */
    public static ActivityItem getLitActiItem(List<ActivityItem> activityItems, int type) {
        if (activityItems != null) {
            for (int i = 0; i < activityItems.size(); i++) {
                ActivityItem item = activityItems.get(i);
                if (item != null && item.getType() != null && item.getType() == type) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first item whose numeric itemid equals itemId, or null if there is none.
     */
    public static ActivityItem getLitActiItem(List<ActivityItem> activityItems, long itemId) {
        if (activityItems != null) {
            for (int i = 0; i < activityItems.size(); i++) {
                ActivityItem item = activityItems.get(i);
                if (item != null && item.getItemid() != null && item.getItemid() == itemId) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the cached class by id and applies the default below when it is not found.
     */
    public static int getLitClassRight(long cid) {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
        return getLitClassRight(litClass);
    }

    /**
     * Returns the class's right value, or 3 when the class or its right is null.
     */
    public static int getLitClassRight(LitClass litClass) {
        if (litClass == null) {
            return 3;
        } else {
            return litClass.getRight() == null ? 3 : litClass
                    .getRight();
        }
    }

    /**
     * Looks up the cached class and returns its relationship, falling back to 2.
     */
    public static int getLitClassShip(long cid) {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
        return getLitClassShip(litClass);
    }

    /**
     * Returns the relationship with the class, or 2 when the class or the value is null.
     */
    public static int getLitClassShip(LitClass litClass) {
        if (litClass == null) {
            return 2;
        } else {
            return litClass.getRelShipWithClass() == null ? 2 :
                    litClass.getRelShipWithClass();
        }
    }

    /**
     * Returns the student's relationship, or 0 when the class, its student or the relationship is
     * null.
     */
    public static int getLitClassStuShip(LitClass litClass) {
        if (litClass == null) {
            return 0;
        } else {
            return litClass.getStudent() == null ? 0 : (litClass.getStudent().getRelationship() ==
                    null ? 0 : litClass.getStudent().getRelationship());
        }
    }

    public static boolean hasLitClassStu(LitClass litClass) {
        return litClass != null && litClass.getStudent() != null;
    }

    /**
     * A null Boolean counts as false, so only an explicit true shows the overlay.
     */
    public static boolean needShowOverlay(LitClass litClass) {
        return litClass != null && litClass.getNeedShowOverlay() != null
                && litClass.getNeedShowOverlay();
    }

    /**
     * Both photo and video give 7 and photo alone gives 1. Every other case, including neither,
     * gives 2.
     */
    public static int getActStatisType(boolean hasPhoto, boolean hasVideo) {
        if (hasPhoto && hasVideo) {
            return 7;
        }
        if (hasPhoto) {
            return 1;
        }else {
            return 2;
        }
    }
}
