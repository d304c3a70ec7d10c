/*
 * Manages babies and their relatives against the server. Each request method fills a parameter
 * map, sends it through mRPCClient with an OnResponseListener and returns the request id; in the
 * listeners, onResponse mostly writes DAO tables, while afterResponse updates BabyDataMgr, the
 * in-memory caches and the result Bundle. Relatives are cached per baby id in relativeMap, which
 * is filled lazily from RelativeDao and patched by the add, remove and update calls. The
 * constructor subscribes to 'refresh_relative_list', so sendRefreshMsg leads back into
 * refreshRelativeList for any baby whose relative count no longer matches the cache. Duplicate
 * babies (same nickname, gender and birth day) are found by pairwise scans and recorded in Config
 * as a 'bidA-bidB' key. init must run before getBabyMoment and the photo uploads, because they
 * read the stored Context.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.BabyRelationHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TimelineGoUploadHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.cloudcommand.CloudCommandHelper;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.upload.FileUploadRunnable;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.BabyInfo;
import com.dw.btime.dto.baby.BabyInfoListRes;
import com.dw.btime.dto.baby.BabyMegerRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.InvitationRelative;
import com.dw.btime.dto.baby.InvitationRelativeRes;
import com.dw.btime.dto.baby.InviteContentInfo;
import com.dw.btime.dto.baby.InviteContentListRes;
import com.dw.btime.dto.baby.NewBabyRes;
import com.dw.btime.dto.baby.QrCode;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.RelationshipCodeListRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.baby.RelativeInfo;
import com.dw.btime.dto.baby.RelativeListRes;
import com.dw.btime.dto.baby.RelativeRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.StringRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.dto.litclass.LitClassAndBabyListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.engine.dao.GrowthDao;
import com.dw.btime.engine.dao.RelativeDao;
import com.dw.btime.engine.dao.ToolBabyDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.mediapicker.MediaDateItem;
import com.dw.btime.merge.MergeItem;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.pregnant.PregnantSp;
import com.dw.btime.pregnant.dao.PgntWeightRecordDao;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BabyUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BabyMgr extends BaseMgr {

    /**
     * Plain holder that is set and read only through the accessor pair below; no request in this
     * class changes it.
     */
    private BabyData bindBaby;

    public BabyData getBindBaby() {
        return bindBaby;
    }

    public void setBindBaby(BabyData bindBaby) {
        this.bindBaby = bindBaby;
    }

    /**
     * Maps the stored relationship through ConfigUtils.getRelaCode and accepts only codes 0 and 1.
     * A null baby or a null relationship yields false, so callers need no null check of their own.
     */
    public static boolean isMomOrDad(BabyData babyData) {
        boolean rtn = false;
        int relationshipInt;
        if (babyData != null && babyData.getRelationship() != null) {
            relationshipInt = ConfigUtils.getRelaCode(babyData.getRelationship());
            if (relationshipInt == 1 || relationshipInt == 0) {
                rtn = true;
            }
        }
        return rtn;
    }

    /**
     * Callback for uploadCover and uploadAvatar. rc is the server code, or one of the local codes
     * 100, 106 and 107 set in those methods. requestId is 0 when the temp file could not be
     * created, and fileData is null on every local failure.
     */
    public interface FileUploadListener {
        void onFileUpload(int rc, int requestId, FileData fileData);
    }

    /**
     * Last relative suggestions delivered by /baby/new or /baby/born. The value is kept until
     * resetRelativeInfos, and a response without the list leaves the previous value in place.
     */
    private List<RelativeInfo> relativeInfos;
    /**
     * Separate slot that only the setter and getter below touch; createBaby and requestBabyBorn
     * write relativeInfos, not this field.
     */
    private List<RelativeInfo> copyRelativeInfos;

    private Context context;
    /**
     * Per-baby relationship options from /baby/relative/code/list, keyed by bid. The map is
     * created lazily by checkRelationshipCodeArray, so every access goes through that call first.
     */
    private LongSparseArray<List<RelationshipCode>> relationshipCodeMap;
    /**
     * In-memory relative lists keyed by bid. They are filled lazily from RelativeDao by
     * getRelativeList and patched by the request listeners. getRelativeList hands out the cached
     * list object itself, so removing from a returned list also changes the cache.
     */
    private LongSparseArray<List<Relative>> relativeMap = new LongSparseArray<>();
    //转让亲友列表
    private LongSparseArray<List<Relative>> transferRelativeMap = new LongSparseArray<>();
    public static final int MAX_REQUEST_COUNT = 20;
    /**
     * Static, so it is shared by every BabyMgr instance. It holds invite text templates per bid
     * from getInviteContentInfo and is created with capacity 5 on first use.
     */
    public static LongSparseArray<List<InviteContentInfo>> inviteContentInfos;
    /**
     * Time of the last successful template fetch per bid, in System.currentTimeMillis units; it is
     * written only when the request succeeds.
     */
    public static LongSparseArray<Long> lastGetInviteContentInfoTimeMap;
    /**
     * Receives 'refresh_relative_list' broadcasts, which sendRefreshMsg and
     * sendRefreshMsgSingleBaby send with a List<BabyData> in msg.obj. For each baby whose server
     * relative count differs from the cached list size, it reloads that baby's relatives from the
     * server.
     */
    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            // The unchecked cast relies on every sender of this message putting a List<BabyData>
            // in obj.
            List<BabyData> babyList = (List<BabyData>) msg.obj;
            if (babyList != null && babyList.size() > 0) {
                BabyData babyData;
                for (int i = 0; i < babyList.size(); i++) {
                    babyData = babyList.get(i);
                    if (isRelativeCountChanged(babyData)) {
                        //家人数量改变了，要重新获取家人，这里只用于更新家人列表数据
                        refreshRelativeList(babyData.getBID(), true);
                    }
                }
            }
        }
    };

    /**
     * Compares relativesNum from the baby record (null counts as 0) with the size of
     * getRelativeList, which may read RelativeDao when the cache has no usable entry. Example:
     * relativesNum 3 with two cached relatives returns true; relativesNum null with no stored
     * relatives returns false. A null BID is looked up as bid 0.
     */
    private boolean isRelativeCountChanged(BabyData babyData) {
        if (babyData == null) {
            return false;
        }
        long currentBabyId = 0;
        int newCount;
        if (babyData.getBID() != null) {
            currentBabyId = babyData.getBID();
        }
        if (babyData.getRelativesNum() != null) {
            newCount = babyData.getRelativesNum();
        } else {
            newCount = 0;
        }
        List<Relative> relativeList = getRelativeList(currentBabyId);
        int count = relativeList == null ? 0 : relativeList.size();
        if (newCount != count) {
            return true;
        }
        return false;
    }

    /**
     * Package-private constructor. It registers the listener at construction, before init has set
     * context; uninit is the call that unregisters it.
     */
    BabyMgr() {
        super("RPC-BabyMgr");
        BTEngine.singleton().getMessageLooper().registerReceiver("refresh_relative_list", messageListener);
    }

    /**
     * Builds milestone labels for the media picker: birth, 30 days, 99 days, then each birthday
     * reached so far. The list is newest first because every item is inserted at index 0. It
     * returns null for an unknown baby or a birthday in the future, and it stops early at the
     * first milestone not yet reached.
     */
    public ArrayList<MediaDateItem> getBabyMoment(long babyId) {
        ArrayList<MediaDateItem> list = null;
        BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
        if (babyData != null) {
            long startTime = 0;
            long endTime = 0;
            // A missing birthday leaves startTime at 0, so the future-birthday check below passes.
            if (babyData.getBirthday() != null) {
                startTime = babyData.getBirthday().getTime();
            }
            if (startTime > System.currentTimeMillis()) {
                return null;
            }
            // birthTime keeps the raw birthday for the yearly loop, because startTime is reused
            // for each milestone.
            long birthTime = startTime;
            list = new ArrayList<>();
            SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.data_format_1));
            String showDateString;
            showDateString = context.getResources().getString(R.string.growth_come_into_the_world);
            showDateString += context.getResources().getString(R.string.comma);
            showDateString += dateFormat.format(new Date(startTime));
            // endTime is 0 for every item built here, so each entry carries only its start time.
            MediaDateItem metaItem = new MediaDateItem(startTime, endTime, showDateString);
            list.add(0, metaItem);

            // Both the birthday and today go through DateUtils.getCustomTimeInMillis with zero
            // time fields, so the milestone checks compare values normalized the same way.
            long customStartTime = DateUtils.getCustomTimeInMillis(babyData.getBirthday(), 0, 0, 0, 0);
            long customCurrentTime = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);

            // 满月：出生后第 30 天
            startTime = customStartTime + 30 * 86400000L;
            endTime = 0;
            // Example: a birthday of 1 March 2021 gives 31 March 2021 for this item. Before that
            // date the method returns only the birth entry.
            if (startTime <= customCurrentTime) {
                showDateString = context.getResources().getString(R.string.growth_age_manyue);
                showDateString += "-";
                showDateString += dateFormat.format(new Date(startTime));
                metaItem = new MediaDateItem(startTime, endTime, showDateString);
                list.add(0, metaItem);
            } else {
                return list;
            }

            // 百天：出生后第 99 天
            startTime = customStartTime + 99 * 86400000L;
            endTime = 0;
            // With the same birthday, 99 days of 86,400,000 ms lands on 8 June 2021. Until then
            // the list holds only the birth and 30-day items.
            if (startTime <= customCurrentTime) {
                showDateString = context.getResources().getString(R.string.str_timelinestatis_days100);
                showDateString += "-";
                showDateString += dateFormat.format(new Date(startTime));
                metaItem = new MediaDateItem(startTime, endTime, showDateString);
                list.add(0, metaItem);
            } else {
                return list;
            }

            // Yearly items are considered only after the 99-day milestone has passed. age comes
            // from getAgeInYears, so only completed years produce a birthday item.
            int age = getAgeInYears(birthTime);
            if (age > 0) {
                for (int i = 0; i < age; i++) {
                    // Birthday i+1 is found with Calendar.add on the normalized birthday. Calendar
                    // clamps the day, so a 29 February birthday falls on 28 February in common
                    // years.
                    startTime = getBirthdayYearMillis(birthTime, i + 1);
                    endTime = 0;
                    // A computed birthday after today ends the walk, and the items already added
                    // are kept.
                    if (startTime > customCurrentTime) {
                        return list;
                    }
                    showDateString = context.getResources().getString(R.string.growth_age_nyears_birthday, i + 1);
                    showDateString += context.getResources().getString(R.string.comma);
                    showDateString += dateFormat.format(new Date(startTime));
                    metaItem = new MediaDateItem(startTime, endTime, showDateString);
                    list.add(0, metaItem);
                }
            }
        }
        return list;
    }

    /**
     * Returns the normalized birthday moved forward by year years. The result is normalized again
     * so that it compares cleanly with customCurrentTime in getBabyMoment.
     */
    private long getBirthdayYearMillis(long milli, int year) {
        long customBirth = DateUtils.getCustomTimeInMillis(new Date(milli), 0, 0, 0, 0);
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTimeInMillis(customBirth);
        birthCal.add(Calendar.YEAR, year);
        return DateUtils.getCustomTimeInMillis(birthCal.getTime(), 0, 0, 0, 0);
    }

    /**
     * Counts completed years by subtracting the calendar fields of the normalized birthday from
     * those of today, then borrowing. A negative day difference takes one month, and a negative
     * month difference takes one year. Example: born 20 June 2019, today 10 June 2021 gives days
     * -10, then months 0-1 = -1, so years drops from 2 to 1. Only years is returned.
     */
    private int getAgeInYears(long birthMillis) {
        int years;
        int months;
        int days;

        long customBirth = DateUtils.getCustomTimeInMillis(new Date(birthMillis), 0, 0, 0, 0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(customBirth);
        int birthY = c.get(Calendar.YEAR);
        int birthM = c.get(Calendar.MONTH);
        int birthD = c.get(Calendar.DAY_OF_MONTH);

        long customCurrent = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        c = Calendar.getInstance();
        c.setTimeInMillis(customCurrent);
        int curY = c.get(Calendar.YEAR);
        int curM = c.get(Calendar.MONTH);
        int curD = c.get(Calendar.DAY_OF_MONTH);

        days = curD - birthD;
        months = curM - birthM;
        years = curY - birthY;

        if (days < 0) {
            months--;
            c.add(Calendar.MONTH, -1);

            if (c.getActualMaximum(Calendar.DAY_OF_MONTH) > birthD) {

                int maxDaysLastMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                int daysToAddLastMonth = maxDaysLastMonth - birthD;
                days = curD + daysToAddLastMonth;
            } else {
                days = curD - birthD;
            }
        }

        // A negative month difference, including one produced by the day borrow above, means this
        // year's birthday has not come yet, so one year is taken off.
        if (months < 0) {
            months = months + 12;
            years--;
            months = months % 12;
        }

        return years;
    }

    /**
     * 初始化。
     *
     * @param context
     */
    @Override
    public void init(Context context) {
        super.init(context);
        // getBabyMoment, uploadCover and uploadAvatar read this context, so none of them may run
        // before init.
        this.context = context;
    }

    /**
     * 反初始化。
     */
    @Override
    public void uninit() {
        super.uninit();
        // The listener is nulled after unregistering, so a second uninit does nothing. The
        // constructor is the only place that registers it, so after uninit this manager no longer
        // reacts to relative-count broadcasts.
        if (messageListener != null) {
            BTEngine.singleton().getMessageLooper().unregisterReceiver(messageListener);
            messageListener = null;
        }
    }

    /**
     * Lazily creates relationshipCodeMap. Both the reader and the response handler for relation
     * codes call this first, so neither sees null.
     */
    public void checkRelationshipCodeArray() {
        if (relationshipCodeMap == null) {
            relationshipCodeMap = new LongSparseArray<>();
        }
    }

    /**
     * Prepares and uploads a cover image in two background steps. A new thread copies the photo
     * into a temp file scaled to at most 1280x1280 at quality 85, then a second thread runs
     * FileUploadRunnable against the 'file' farm. The request id is returned at once, and the
     * listener receives the outcome later.
     */
    public int uploadCover(final String path, final FileUploadListener listener) {

        String fileExt = BTFileUtils.getFileType(path);
        if (fileExt == null) {
            fileExt = null;
        }
        int retExt = fundamental.T_UNKNOWN;
        try {
            retExt = fundamental.getimagefomat(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the format probe reports HEIF, the temp file gets a .jpg suffix. A failing probe
        // leaves T_UNKNOWN and keeps the source extension.
        if (retExt == fundamental.T_HEIF) {
            fileExt = ".jpg";
        }

        // File.createTempFile reserves a unique name in the default temp directory; a null suffix
        // gives .tmp. If creation fails, the listener gets code 100 with request id 0, and the
        // method returns 0 without starting any thread.
        File tempImageFile = null;
        try {
            tempImageFile = File.createTempFile("cover", fileExt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tempImageFile == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }

        final String tempPath = tempImageFile.getAbsolutePath();
        final int requestId = mRPCClient.generateRequestID();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The reserved empty file is removed first, so copyPhoto writes to a path that
                // does not exist yet.
                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                boolean copy = false;
                try {
                    int maxWidth = 1280;
                    int maxHeight = 1280;
                    boolean smallImg = false;
                    UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                    String userName = userData == null ? "" : userData.getScreenName();
                    // copyPhoto scales the image to the bounds and passes the user's screen name,
                    // which is empty when there is no user data. An OutOfMemoryException leaves
                    // copy false.
                    copy = DWBitmapUtils.copyPhoto(context, path, tempPath, maxWidth, maxHeight,
                            85, smallImg, 0, 0, null, userName);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }

                // A failed copy reports code 106 with the real request id and removes any partial
                // temp file, and no upload starts.
                if (!copy) {
                    if (listener != null) {
                        listener.onFileUpload(106, requestId, null);
                    }
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    return;
                }
                // The file type comes from the extension of the source path, not from the temp
                // file name.
                String fileExt = BTFileUtils.getFileType(path);
                LocalFileData localFileData = new LocalFileData();
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileExt));
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("file");
                FileUploadRunnable runnable = new FileUploadRunnable(localFileData, new com.dw.btime.config.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, FileDataRes res, String key) {
                        int errorCode;
                        FileData fileData = null;
                        // On success, the temp file is moved to the large-image cache path (the
                        // second element from ImageUrlUtil.getLargeImageUrl) and registered with
                        // FileCacheMgr, so that path then holds the uploaded picture locally. A
                        // null response becomes code 107.
                        if (res != null) {
                            errorCode = res.getRc();
                            fileData = res.getFileData();
                            if (errorCode == 0 && fileData != null) {
                                String[] strings = ImageUrlUtil.getLargeImageUrl(fileData);
                                if (strings != null) {
                                    File tempFile = new File(localFileData.getUploadTempPath());
                                    tempFile.renameTo(new File(strings[1]));
                                    FileCacheMgr.Instance().addFile(strings[1]);
                                }
                            }
                        } else {
                            errorCode = 107;
                        }
                        if (listener != null) {
                            listener.onFileUpload(errorCode, requestId, fileData);
                        }
                        // After a successful rename nothing is left at tempPath. This delete
                        // therefore clears the file only when the upload failed or the rename did
                        // not happen.
                        File tempFile = new File(tempPath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }

                    // Progress and the request-id variant are ignored, so callers get only the
                    // final result.
                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, int requestId) {

                    }

                    @Override
                    public void onUploadProgress(LocalFileData localFileData, int progress) {

                    }
                });
                Thread thread = new Thread(runnable);
                thread.start();
            }
        });
        thread.start();

        return requestId;
    }

    /**
     * Same two-thread flow as uploadCover, with three differences: the temp file is prefixed
     * avatar, the image is bounded to 640x640, and the upload goes to the 'avatar' farm. Codes
     * 100, 106 and 107 stand for the same local failures.
     */
    public int uploadAvatar(final String path, final FileUploadListener listener) {

        String fileExt = BTFileUtils.getFileType(path);
        if (fileExt == null) {
            fileExt = null;
        }
        int retExt = fundamental.T_UNKNOWN;
        try {
            retExt = fundamental.getimagefomat(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (retExt == fundamental.T_HEIF) {
            fileExt = ".jpg";
        }

        File tempImageFile = null;
        try {
            tempImageFile = File.createTempFile("avatar", fileExt);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tempImageFile == null) {
            if (listener != null) {
                listener.onFileUpload(100, 0, null);
            }
            return 0;
        }

        final String tempPath = tempImageFile.getAbsolutePath();
        final int requestId = mRPCClient.generateRequestID();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                boolean copy = false;
                try {
                    int maxWidth = 640;
                    int maxHeight = 640;
                    boolean smallImg = false;
                    UserData userData = BTEngine.singleton().getUserMgr().getUserData();
                    String userName = userData == null ? "" : userData.getScreenName();
                    copy = DWBitmapUtils.copyPhoto(context, path, tempPath, maxWidth, maxHeight,
                            85, smallImg, 0, 0, null, userName);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }

                if (!copy) {
                    if (listener != null) {
                        listener.onFileUpload(106, requestId, null);
                    }
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    return;
                }
                String fileExt = BTFileUtils.getFileType(path);
                LocalFileData localFileData = new LocalFileData();
                localFileData.setFileType(BTEngine.singleton().getConfig().getFileTypeByExt(fileExt));
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("avatar");
                FileUploadRunnable runnable = new FileUploadRunnable(localFileData, new com.dw.btime.config.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, FileDataRes res, String key) {
                        int errorCode;
                        FileData fileData = null;
                        if (res != null) {
                            errorCode = res.getRc();
                            fileData = res.getFileData();
                            if (errorCode == 0 && fileData != null) {
                                String[] strings = ImageUrlUtil.getLargeImageUrl(fileData);
                                if (strings != null) {
                                    File tempFile = new File(localFileData.getUploadTempPath());
                                    tempFile.renameTo(new File(strings[1]));
                                    FileCacheMgr.Instance().addFile(strings[1]);
                                }
                            }
                        } else {
                            errorCode = 107;
                        }
                        if (listener != null) {
                            listener.onFileUpload(errorCode, requestId, fileData);
                        }
                        File tempFile = new File(tempPath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, int requestId) {

                    }

                    @Override
                    public void onUploadProgress(LocalFileData localFileData, int progress) {

                    }
                });
                Thread thread = new Thread(runnable);
                thread.start();
            }
        });
        thread.start();

        return requestId;
    }

    /**
     * Sends the create-baby result code as the Rc value of an app-monitor event. It runs for every
     * response, failures included.
     */
    private void reportCreateBabyResult(int type) {
        HashMap<String, String> map = new HashMap<>();
        String variable = "Rc";
        String value = String.valueOf(type);
        map.put(variable, value);
        AliAnalytics.logAppMonitor("Baby_New_API", "Page_AppMonitor", map);
    }

    /**
     * Posts babyData to /baby/new, with the URI-encoded invitationValue as the title parameter.
     * onResponse stores the new baby and rechecks for duplicates. afterResponse logs the code,
     * keeps any relative suggestions for getRelativeInfos, flags a pregnancy baby in
     * PregnantConfig and asks for the new baby's invite code.
     */
    public int createBaby(final BabyData babyData, String invitationValue) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("title", CloudCommandUtils.paramURIEncode(invitationValue));
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    NewBabyRes res = (NewBabyRes) data;
                    BabyData newData = null;
                    if (res != null) {
                        newData = res.getBabyData();
                    }
                    if (newData != null) {
                        BabyDataMgr.getInstance().insertOrUpdateBaby(newData);
                        checkRepeatedBabys2Merge();
                    }
                    if (ParentSp.getInstance().getNewParentBabyItemLocalTime() == -1) {
                        ParentSp.getInstance().setNewParentBabyItemLocalTime(0);
                    }
                    BTEngine.singleton().getMsgMgr().getUnreadCount("all", false);
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                reportCreateBabyResult(errorCode);
                if (errorCode == 0) {
                    ParentAstMgr ast = ParentAstMgr.getInstance();
                    NewBabyRes res = (NewBabyRes) data;
                    BabyData newData = null;
                    if (res != null) {
                        newData = res.getBabyData();
                        if (res.getRelativeInfos() != null) {
                            relativeInfos = res.getRelativeInfos();
                        }
                        boolean isPgnBaby = BabyDataUtils.isPregnancy(newData);
                        if (isPgnBaby) {
                            PregnantConfig.mIsNewPgntBaby = true;
                        }
                    }
                    // A response without a BID still requests an invite code, for bid 0.
                    long babyId = 0;
                    if (newData != null && newData.getBID() != null) {
                        babyId = newData.getBID();
                    }
                    requestInviteCodeByBid(babyId);
                    ast.removePTLastRefreshTime();
                    // Pregnancy babies skip the delayed parenting-type request; the PT refresh
                    // time is cleared either way.
                    boolean isPregnancy = BabyDataUtils.isPregnancy(newData);
                    if (!isPregnancy) {
                        ast.requestParentingNewParentTypeDelay400ms();
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/new", params, babyData,
                NewBabyRes.class, listener);
    }

    /**
     * Lists the other non-pregnancy babies whose raw relationship value equals relationship and
     * whose right is 0 or 1. Entries with a null relationship, right or BID are skipped, and so is
     * bid itself. Unlike getSameRelationShipBabies, the relationship is compared without mapping,
     * and 0 is not a wildcard.
     */
    public List<BabyData> getSameRelationShipBabyList(int relationship, long bid) {
        List<BabyData> babys = BabyDataMgr.getInstance().getBabyList();
        List<BabyData> babyLst = new ArrayList<>();
        if (babys != null && babys.size() > 0) {
            for (int i = 0; i < babys.size(); i++) {
                BabyData data = babys.get(i);

                if (data == null) {
                    continue;
                }

                if (data.getRelationship() == null) {
                    continue;
                }

                if (data.getRight() == null) {
                    continue;
                }

                if (data.getBID() == null) {
                    continue;
                }

                // Unboxing the Long makes this a value comparison, so the excluded baby is matched
                // by its number.
                if (data.getBID() == bid) {
                    continue;
                }

                boolean isPgn = BabyDataUtils.isPregnancy(data);
                if (isPgn) {
                    continue;
                }

                int relation = data.getRelationship();
                int right = data.getRight();

                if (relation != relationship) {
                    continue;
                }

                if (right != 0 && right != 1) {
                    continue;
                }

                babyLst.add(data);
            }
        }
        return babyLst;
    }

    public List<RelativeInfo> getRelativeInfos() {
        return relativeInfos;
    }

    /**
     * Clears the suggestions kept from the last create or born response. getRelativeInfos then
     * returns null until another such response arrives.
     */
    public void resetRelativeInfos() {
        relativeInfos = null;
    }

    public void setCopyRelativeInfos(List<RelativeInfo> relativeInfos) {
        this.copyRelativeInfos = relativeInfos;
    }

    public List<RelativeInfo> getCopyRelativeInfos() {
        return copyRelativeInfos;
    }

    /**
     * Filters datas to babies that ConfigUtils.closeRelative accepts and that are not pregnancy
     * babies. It returns null, not an empty list, when datas is null or nothing matches.
     */
    public List<BabyData> getParentBabys(List<BabyData> datas) {
        List<BabyData> parentBabys = null;
        if (datas != null) {
            BabyData data;
            for (int i = 0; i < datas.size(); i++) {
                data = datas.get(i);
                if (ConfigUtils.closeRelative(data)) {
                    boolean isPgn = BabyDataUtils.isPregnancy(data);
                    if (isPgn) {
                        continue;
                    }
                    if (parentBabys == null) {
                        parentBabys = new ArrayList<>();
                    }
                    parentBabys.add(data);
                }
            }
        }
        return parentBabys;
    }

    /**
     * Keeps non-null babies that have a relationship set and a right of 0 or 1 from
     * BabyDataUtils.getBabyRight; pregnancy babies are not excluded here. Returns null when
     * nothing matches.
     */
    public List<BabyData> getShareRightBabys(List<BabyData> babys) {
        List<BabyData> shareBabys = null;
        if (babys != null) {
            BabyData baby;
            for (int i = 0; i < babys.size(); i++) {
                baby = babys.get(i);
                if (baby != null) {
                    int right = BabyDataUtils.getBabyRight(baby);
                    if (baby.getRelationship() != null && (right == 1 || right == 0)) {
                        if (shareBabys == null) {
                            shareBabys = new ArrayList<>();
                        }
                        shareBabys.add(baby);
                    }
                }

            }
        }
        return shareBabys;
    }

    /**
     * Applies the same relationship and right 0-or-1 test as getShareRightBabys, but to the full
     * list from BabyDataMgr. A null result means either that no baby qualifies or that no list
     * exists.
     */
    public List<BabyData> getAllowAddActBabies() {
        List<BabyData> shareBabys = null;
        List<BabyData> babyLst = BabyDataMgr.getInstance().getBabyList();
        if (babyLst != null) {
            BabyData data;
            for (int i = 0; i < babyLst.size(); i++) {
                data = babyLst.get(i);
                if (data != null
                        && data.getRelationship() != null
                        && (BabyDataUtils.getBabyRight(data) == 1 || BabyDataUtils.getBabyRight(data) == 0)) {
                    if (shareBabys == null) {
                        shareBabys = new ArrayList<>();
                    }
                    shareBabys.add(data);
                }
            }
        }
        return shareBabys;
    }

    /**
     * Wraps one baby in a list and posts the same Message to four channels: vaccine, growth,
     * pregnancy weight and relatives. The relatives channel reaches this class's own
     * messageListener. A null baby sends nothing.
     */
    public void sendRefreshMsgSingleBaby(BabyData babyData) {
        if (babyData == null) {
            return;
        }
        ArrayList<BabyData> list = new ArrayList<>(1);
        list.add(babyData);
        Message msg = Message.obtain();
        msg.arg1 = 0;
        msg.obj = list;
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_vacc_list", msg);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_growth_list", msg);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_preg_weight", msg);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_relative_list", msg);
    }

    /**
     * Posts the list to the vaccine and relative channels only. The relative channel makes
     * messageListener reload relatives for each baby whose count changed. A null or empty list
     * sends nothing.
     */
    public void sendRefreshMsg(List<BabyData> babys) {
        if (babys == null || babys.isEmpty()) {
            return;
        }
        Message msg = Message.obtain();
        msg.arg1 = 0;
        msg.obj = babys;

        BTEngine.singleton().getMessageLooper().sendMessage("refresh_vacc_list", msg);
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_relative_list", msg);
    }

    /**
     * Clears local data for babies the server no longer returns: relatives in the database and
     * cache, activities, vaccines, growth records and pregnancy weights, each by bid. Entries with
     * a null BID are skipped.
     */
    private void deleteBabyRelatedData(List<BabyData> deleteBabys) {
        if (deleteBabys == null || deleteBabys.isEmpty()) {
            return;
        }
        long babyID;
        ActivityMgr activityMgr = BTEngine.singleton().getActivityMgr();
        VaccineMgr vaccineMgr = BTEngine.singleton().getVaccineMgr();
        GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
        PregnantMgr pregnantMgr = PregnantMgr.getInstance();
        for (BabyData data : deleteBabys) {
            if (data != null && data.getBID() != null) {
                babyID = data.getBID();
                deleteRelativeByBid(babyID);
                activityMgr.deleteActivityByBid(babyID);
                vaccineMgr.deleteVaccByBid(babyID);
                growthMgr.deleteGrouthByBid(babyID);
                pregnantMgr.deletePgntWeightsByBid(babyID);
            }
        }
    }

    /**
     * Drops every stored relative of the baby from RelativeDao and removes the whole cache entry,
     * so the next getRelativeList reads the database again.
     */
    public void deleteRelativeByBid(long bid) {
        RelativeDao.Instance().deletebyBid(bid);
        if (relativeMap != null) {
            relativeMap.remove(bid);
        }
    }

    /**
     * Notifies observers of 'refresh_msg_group_list' with an empty Message.
     */
    private void sendRefreshMsgGroupList() {
        Message msg = Message.obtain();
        BTEngine.singleton().getMessageLooper().sendMessage("refresh_msg_group_list", msg);
    }

    /**
     * Sets status 1 on the stored message group of each baby and writes it back through
     * UserMsgGroupDao. Babies without a stored group, or with a null BID, are skipped.
     */
    private void markMsgGroupsRead(List<BabyData> babyDatas) {
        if (babyDatas == null) {
            return;
        }
        for (BabyData data : babyDatas) {
            if (data == null) {
                continue;
            }
            if (data.getBID() == null) {
                continue;
            }
            long bid = data.getBID();
            UserMsgGroupInfo userMsgGroupInfo = UserMsgGroupDao.Instance().queryByBid(bid);
            if (userMsgGroupInfo != null) {
                //标记为已读
                userMsgGroupInfo.setStatus(1);
                UserMsgGroupDao.Instance().update(userMsgGroupInfo);
            }
        }
    }

    /**
     * Sets status 1 on the in-memory groups held by MsgMgr, without a database write. It
     * broadcasts a group-list refresh only when at least one group changed.
     */
    private void updateMsgGroupStatus(List<BabyData> babyDatas) {
        if (babyDatas == null) {
            return;
        }
        boolean mark = false;
        for (BabyData data : babyDatas) {
            if (data == null) {
                continue;
            }
            if (data.getBID() == null) {
                continue;
            }
            long bid = data.getBID();
            UserMsgGroupInfo userMsgGroupInfo = BTEngine.singleton().getMsgMgr().getUserMsgGroupByBid(bid);
            if (userMsgGroupInfo != null) {
                userMsgGroupInfo.setStatus(1);
                mark = true;
            }
        }
        if (mark) {
            sendRefreshMsgGroupList();
        }
    }

    /**
     * Posts the edited babyData to /baby/info/update. onResponse clears the stored merge key when
     * it names this baby, then rescans for duplicates. On success afterResponse clears pregnancy
     * weights for pregnancy babies and saves the record. On every outcome it also adds
     * update_babyinfo_type and bid to params and broadcasts an update for bid. A null baby or BID
     * sends bid 0.
     */
    public int updateBabyData(final BabyData babyData, final int updateType) {
        long babyId = 0;
        if (babyData != null && babyData.getBID() != null) {
            babyId = babyData.getBID();
        }
        final long bid = babyId;
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    if (babyData != null && babyData.getBID() != null) {
                        Config config = BTEngine.singleton().getConfig();
                        String mergeKey = config.getRepeatedBabysNeed2Merge();
                        boolean contains = false;
                        // Example: a stored key '12-34' gives ids [12, 34]. Editing baby 34
                        // removes the key, and because updateRepeatedBabys2Merge skips its search
                        // while a key is stored, the call below then searches all pairs again with
                        // the edited data.
                        long[] ids = makeBids(mergeKey);
                        if (ids != null) {
                            for (int i = 0; i < ids.length; i++) {
                                long id = ids[i];
                                if (id == babyData.getBID()) {
                                    contains = true;
                                    break;
                                }
                            }
                        }
                        if (contains) {
                            config.setRepeatedBabysNeed2Merge(null);
                        }
                    }
                    checkRepeatedBabys2Merge();
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    ParentAstMgr ptMgr = ParentAstMgr.getInstance();
                    ptMgr.removePTLastRefreshTime();
                    if (babyData != null
                            && babyData.getBID() != null
                            && babyData.getBID() != 0) {
                        boolean isPregnancy = BabyDataUtils.isPregnancy(babyData);
                        // For a pregnancy baby, the last weight-sync time for this bid is reset to
                        // 0 together with deleting its local weight records.
                        if (isPregnancy) {
                            PregnantSp.getInstance().updateLastUpdatePgntWeightTime(babyData.getBID(), 0L);
                            PregnantMgr.getInstance().deletePgntWeightsByBid(babyData.getBID());
                        }
                    }
                    BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                }

                params.putInt("update_babyinfo_type", updateType);
                params.putLong("bid", bid);

                BabyUtils.sendBabyDataUpdate(bid);
            }
        };
        return mRPCClient.runPostHttps("/baby/info/update", null, babyData,
                BabyDataRes.class, listener);
    }

    /**
     * Posts the relative list as the body of /baby/relative/add/batch. The listener does nothing,
     * so no local cache or database change follows.
     */
    public int addRelativeBatch(List<RelativeInfo> relativeInfos) {

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {

            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {

            }
        };
        return mRPCClient.runPostHttps("/baby/relative/add/batch", null, relativeInfos,
                CommonRes.class, listener);

    }

    /**
     * Joins the current user to a baby by invite code. The code is trimmed, cleared of blanks by
     * Utils.replaceBlank and URI-encoded, while params keeps the raw pWord as invite_id. Empty
     * input returns -1 and sends no request. On success the relative is stored in the database and
     * the cache, and the baby record is saved.
     */
    public int addCurUser(String pWord) {
        if (TextUtils.isEmpty(pWord)) return -1;
        HashMap<String, Object> params = new HashMap<>();
        String inviteCode = pWord.trim();
        inviteCode = CloudCommandUtils.paramURIEncode(Utils.replaceBlank(inviteCode));
        params.put("inviteCode", inviteCode);

        final String inviteCodeFinal = pWord;
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    BindRelativeRes res = (BindRelativeRes) data;
                    if (res != null) {
                        Relative relative = res.getRelative();
                        RelativeDao.Instance().insert(relative);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                boolean isNewBaby = false;
                if (errorCode == 0) {
                    ParentAstMgr ast = ParentAstMgr.getInstance();
                    ast.removePTLastRefreshTime();
                    BindRelativeRes res = (BindRelativeRes) data;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();

                        if (babyData != null) {
                            long bid = 0;
                            if (babyData.getBID() != null) {
                                bid = babyData.getBID();
                            }
                            addRelativeToCache(bid, res.getRelative());

                            BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
                            // isNewBaby must be computed before insertOrUpdateBaby, because
                            // afterwards the baby would always be found in the list. It reaches
                            // params as invite_is_new_baby.
                            isNewBaby = !BabyDataUtils.isExistInList(BabyDataMgr.getInstance().getBabyList(), bid);
                            babyDataMgr.insertOrUpdateBaby(babyData);

                            // A positive relativeship triggers the delayed parenting-type request;
                            // 0 or less skips it.
                            int relativeships = BabyDataUtils.getRelativeship(babyData);
                            if (relativeships > 0) {
                                ast.requestParentingNewParentTypeDelay400ms();
                            }
                        }
                    }
                }
                params.putBoolean("invite_is_new_baby", isNewBaby);
                params.putString("invite_id", inviteCodeFinal);
            }
        };
        return mRPCClient.runPostHttps("/baby/relative/add/current_user", params, null,
                BindRelativeRes.class, listener);
    }

    /**
     * Removes one relative from bid. relative must be non-null, since its ID and UID are read at
     * once. On success the row is deleted by ID. If the removed relative is the current user the
     * baby is deleted locally; otherwise the returned baby record replaces the stored one. The UID
     * is then taken out of the cache and out of the baby's act-visible list.
     */
    public int removeRelative(long bid, final Relative relative, boolean secretReset) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("id", relative.getID());
        params.put("secretReset", secretReset);
        final long curBabyID = bid;
        final UserMgr userMgr = BTEngine.singleton().getUserMgr();

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    RelativeDao.Instance().delete(relative.getID());
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    if (userMgr.getUID() == V.toLong(relative.getUID())) {
                        BabyDataMgr.getInstance().deleteBaby(curBabyID);
                        BTEngine.singleton().getActivityMgr().deleteUploaderActivity(curBabyID);
                    } else {
                        BabyDataRes res = (BabyDataRes) data;
                        BabyData babyData = null;
                        if (res != null) {
                            babyData = res.getBabyData();
                            if (babyData != null) {
                                BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                            }
                        }
                    }

                    long uid = 0;
                    if (relative.getUID() != null) {
                        uid = relative.getUID();
                    }

                    Config config = BTEngine.singleton().getConfig();

                    removeRelativeFromCache(curBabyID, uid);

                    // Only a positive UID is searched in the visible list. The first matching
                    // entry is removed, and the list is saved back only when something changed.
                    if (uid > 0) {
                        ArrayList<Long> actVisible = config.getActVisibleList(curBabyID);
                        boolean isUpdate = false;
                        if (actVisible != null) {
                            for (int i = 0; i < actVisible.size(); i++) {
                                Long curUid = actVisible.get(i);
                                if (curUid != null && curUid == uid) {
                                    actVisible.remove(i);
                                    isUpdate = true;
                                    break;
                                }
                            }
                        }
                        if (isUpdate) {
                            config.setActVisibleList(curBabyID, actVisible);
                        }
                    }
                }
                // relative_uid is put in params on every outcome, failures included.
                params.putLong("relative_uid", V.toLong(relative.getUID()));
            }
        };

        return mRPCClient.runPostHttps("/baby/relative/remove/check", params, null,
                BabyDataRes.class, listener);
    }

    /**
     * Removes uid (the current user when null) from bid through the same check endpoint as
     * removeRelative. When right is 1 and the server answers with a non-empty relatives list,
     * nothing is deleted: afterResponse stores that list as transfer candidates and leaves
     * requestRelativeRemoveAndTransferManager to finish the removal. Otherwise the relative is
     * removed, and for the current user all local data of the baby goes too.
     */
    public int removeRelativeWithBaby(final long bid, Long uid, final int right) {

        final UserMgr mUserMgr = BTEngine.singleton().getUserMgr();
        final long mUid;
        if (uid == null) {
            mUid = mUserMgr.getUID();
        } else {
            mUid = uid;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("uid", mUid);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    boolean deleteRelative = true;
                    if (data != null) {
                        BabyDataRes res = (BabyDataRes) data;
                        if (res.getRelatives() != null) {
                            List<Relative> relativeList = res.getRelatives();
                            // onResponse and afterResponse apply the same test to the same
                            // response, so the database side and the cache side agree on whether
                            // anything is deleted.
                            if (right == 1 && relativeList != null && !relativeList.isEmpty()) {
                                //不删除数据
                                deleteRelative = false;
                            }
                        }
                    }
                    if (deleteRelative) {
                        RelativeDao.Instance().deleteByUid(bid, mUid);
                        //删除了自己的家庭成员，就相当于删除了这个宝宝
                        if (mUserMgr.getUID() == mUid) {
                            checkRepeatedBabys2Merge();
                            GrowthDao.Instance().deleteByBid(bid);
                            PgntWeightRecordDao.Instance().deleteByBid(bid);
                            //删除上传时间
                            PregnantSp.getInstance().removeLastUpdatePgntWeightTimeByBID(bid);
                            BTEngine.singleton().getActivityMgr().removeActivitiesInDbAndCancelUpload(bid);
                            BTEngine.singleton().getConfig().removeLastUpdateGrowthTimeByBID(bid);
                        }
                        if (bid > 0) {
                            UserMsgGroupInfo userMsgGroupInfo = UserMsgGroupDao.Instance().queryByBid(bid);
                            if (userMsgGroupInfo != null) {
                                //标记为已读
                                userMsgGroupInfo.setStatus(1);
                                UserMsgGroupDao.Instance().update(userMsgGroupInfo);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                boolean deleteRelative = false;
                if (errorCode == 0) {
                    deleteRelative = true;
                    if (data != null) {
                        BabyDataRes res = (BabyDataRes) data;
                        if (res.getRelatives() != null) {
                            List<Relative> relativeList = res.getRelatives();
                            if (right == 1 && relativeList != null && !relativeList.isEmpty()) {
                                //不删除数据
                                deleteRelative = false;
                                putTransferRelativeList(bid, relativeList);
                                params.putInt("right", right);
                                params.putLong("bid", bid);
                            }
                        }
                    }
                }
                if (deleteRelative) {
                    // A completed removal clears every transfer candidate, not only this baby's,
                    // because clearTransferRelativeList resets the whole map.
                    clearTransferRelativeList();
                    ParentAstMgr ast = ParentAstMgr.getInstance();
                    ast.removePTLastRefreshTime();
                    ast.requestParentingNewParentTypeDelay400ms();

                    if (mUserMgr.getUID() == mUid) {
                        BabyDataMgr.getInstance().deleteBaby(bid);
                        BTEngine.singleton().getActivityMgr().deleteUploaderActivity(bid);
                        BTEngine.singleton().getActivityMgr().removeActivitiesInCache(bid);
                        BTEngine.singleton().getGrowthMgr().removeGrowthListInCache(bid);
                        // The unread-count reload is posted to MyApplication.mHandler with an 800
                        // ms delay rather than run here.
                        MyApplication.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BTEngine.singleton().getMsgMgr().getUnreadCount("all", false);
                            }
                        }, 800);
                    } else {
                        // For another member only the count is adjusted, clamped at 0. Example:
                        // relativesNum 3 becomes 2, while a null count becomes -1 and is stored as
                        // 0.
                        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                        if (babyData != null) {
                            int reLativesNum = babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum();
                            reLativesNum--;
                            if (reLativesNum >= 0) {
                                babyData.setRelativesNum(reLativesNum);
                            } else {
                                babyData.setRelativesNum(0);
                            }
                            BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                        }
                    }
                    if (bid > 0) {
                        UserMsgGroupInfo userMsgGroupInfo = BTEngine.singleton().getMsgMgr().getUserMsgGroupByBid(bid);
                        if (userMsgGroupInfo != null) {
                            userMsgGroupInfo.setStatus(1);
                        }
                    }
                }
                // bid and right go into params on every outcome, so observers always learn which
                // baby the request was for.
                params.putLong("bid", bid);
                params.putInt("right", right);
            }
        };

        return mRPCClient.runPostHttps("/baby/relative/remove/check", params, null,
                BabyDataRes.class, listener);
    }

    /**
     * Removes uid from bid and hands management to transferUid. On success the relatives of bid
     * are cleared from the database and the whole cache entry is dropped. If uid is the current
     * user, the baby and its local data are removed; otherwise its relative count drops by one,
     * clamped at 0. Error 7024 leaves the data in place and stores the returned relatives as
     * transfer candidates. The request id is not returned.
     */
    public void requestRelativeRemoveAndTransferManager(final long bid, final long uid, final long transferUid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("uid", uid);
        //转让权限者uid
        params.put("transferUid", transferUid);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    RelativeDao.Instance().deleteByUid(bid, uid);
                    if (BTEngine.singleton().getUserMgr().getUID() == uid) {
                        //所有活动主动取消上传
                        BTEngine.singleton().getActivityMgr().removeActivitiesInDbAndCancelUpload(bid);
                        checkRepeatedBabys2Merge();
                        GrowthDao.Instance().deleteByBid(bid);
                        PgntWeightRecordDao.Instance().deleteByBid(bid);
                        //删除上传时间
                        PregnantSp.getInstance().removeLastUpdatePgntWeightTimeByBID(bid);
                        BTEngine.singleton().getConfig().removeLastUpdateGrowthTimeByBID(bid);
                        if (bid > 0) {
                            UserMsgGroupInfo userMsgGroupInfo = UserMsgGroupDao.Instance().queryByBid(bid);
                            if (userMsgGroupInfo != null) {
                                //标记为已读
                                userMsgGroupInfo.setStatus(1);
                                UserMsgGroupDao.Instance().update(userMsgGroupInfo);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    // The whole cached list for bid is dropped, so the next getRelativeList
                    // rebuilds it from RelativeDao.
                    relativeMap.remove(bid);
                    ParentAstMgr ast = ParentAstMgr.getInstance();
                    ast.removePTLastRefreshTime();
                    ast.requestParentingNewParentTypeDelay400ms();

                    if (BTEngine.singleton().getUserMgr().getUID() == uid) {
                        BTEngine.singleton().getActivityMgr().removeActivitiesInCache(bid);
                        BabyDataMgr.getInstance().deleteBaby(bid);
                        //更新未读数
                        BTEngine.singleton().getMsgMgr().getUnreadCount("all", false);

                        BTEngine.singleton().getActivityMgr().deleteUploaderActivity(bid);
                        //清除成长信息缓存，对宝宝进行了删除操作
                        BTEngine.singleton().getGrowthMgr().removeGrowthListInCache(bid);

                    } else {
                        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                        if (babyData != null) {
                            int reLativesNum = babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum();
                            reLativesNum--;
                            if (reLativesNum >= 0) {
                                babyData.setRelativesNum(reLativesNum);
                            } else {
                                babyData.setRelativesNum(0);
                            }
                            BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                        }
                    }
                    if (bid > 0) {
                        UserMsgGroupInfo userMsgGroupInfo = BTEngine.singleton().getMsgMgr().getUserMsgGroupByBid(bid);
                        if (userMsgGroupInfo != null) {
                            userMsgGroupInfo.setStatus(1);
                        }
                    }
                    clearTransferRelativeList();
                } else if (errorCode == 7024) {
                    //不删除数据
                    BabyDataRes res = (BabyDataRes) data;
                    if (res.getRelatives() != null
                            && !res.getRelatives().isEmpty()) {
                        putTransferRelativeList(bid, res.getRelatives());
                    }
                }
                params.putLong("bid", bid);
            }
        };

        mRPCClient.runPostHttps("/baby/relative/remove/and/transfer/manager", params, null,
                BabyDataRes.class, listener);
    }

    /**
     * Transfer candidates live per bid in transferRelativeMap, which the remove calls fill and
     * clearTransferRelativeList sets to null. This getter returns null when there is no entry or
     * after a clear.
     */
    public List<Relative> getTransferRelativeList(long bid) {
        if (transferRelativeMap != null) {
            List<Relative> list = transferRelativeMap.get(bid);
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * A null list is ignored, so existing candidates for bid are kept; the map is recreated if a
     * clear had nulled it.
     */
    public void putTransferRelativeList(long bid, List<Relative> list) {
        if (list != null) {
            if (transferRelativeMap == null) {
                transferRelativeMap = new LongSparseArray<>();
            }
            transferRelativeMap.put(bid, list);
        }
    }

    public void clearTransferRelativeList() {
        if (transferRelativeMap != null) {
            transferRelativeMap.clear();
            transferRelativeMap = null;
        }
    }

    /**
     * Serves the cached list when it is non-empty. An absent or empty entry falls back to
     * RelativeDao.queryRelativeList, and that result is cached. A baby with no relatives therefore
     * reaches the database on every call.
     */
    public List<Relative> getRelativeList(long babyId) {
        List<Relative> list = null;
        if (relativeMap != null) {
            try {
                list = relativeMap.get(babyId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (list == null || list.isEmpty()) {
                list = null;
            } else {
                return list;
            }
        }

        list = RelativeDao.Instance().queryRelativeList(babyId);
        if (relativeMap == null) {
            relativeMap = new LongSparseArray<>();
        }
        relativeMap.put(babyId, list);
        return list;
    }

    /**
     * Looks in the cached list first. It falls back to RelativeDao.queryRelative only when the
     * cache has no entry for bid or no matching UID, and it does not add the result to the cache.
     */
    public Relative getRelative(long bid, long uid) {

        //先从缓存获取
        if (relativeMap != null) {
            List<Relative> list = relativeMap.get(bid);
            if (list != null) {
                Relative relative = findRelativeByUid(uid, list);
                if (relative != null) {
                    return relative;
                }
            }
        }

        return RelativeDao.Instance().queryRelative(bid, uid);
    }

    /**
     * Fetches one relative of bid by uid. On success it upserts the relative in the database
     * (update, then insert when no row changed) and in the cache, replacing a cached entry with
     * the same ID. ERR_RELATIONSHIP_NOT_EXISTED deletes the relative from both.
     */
    public int requestRelative(long bid, long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("uid", uid);

        final long babyId = bid;
        final long relativeUid = uid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    RelativeRes res = (RelativeRes) data;
                    if (res == null) return;
                    Relative relative = res.getRelative();
                    if (relative != null && relative.getID() != null) {
                        int updateCount = RelativeDao.Instance().update(relative);
                        if (updateCount > 0) {
                            //更新成功
                        } else {
                            RelativeDao.Instance().insert(relative);
                        }
                    }
                } else if (errorCode == ConfigErrorCode.ERR_RELATIONSHIP_NOT_EXISTED) {
                    RelativeDao.Instance().deleteByUid(babyId, relativeUid);
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    RelativeRes res = (RelativeRes) data;
                    if (res == null) return;
                    Relative relative = res.getRelative();

                    if (relativeMap == null) {
                        relativeMap = new LongSparseArray<>();
                    }
                    // A replaced relative is removed and then appended, so it moves to the end of
                    // the cached list. When bid has no cached list yet, a new list holding only
                    // this relative is cached, and getRelativeList then returns that single entry
                    // without reading the database.
                    if (relative != null) {
                        List<Relative> list = relativeMap.get(babyId);
                        if (list != null && !list.isEmpty()) {
                            Relative relativeDel = null;
                            for (int i = 0; i < list.size(); i++) {
                                relativeDel = list.get(i);
                                if (relativeDel != null && relativeDel.getID() != null && relative.getID() != null) {
                                    if (relativeDel.getID().longValue() == relative.getID().longValue()) {
                                        list.remove(i);
                                        break;
                                    }
                                }
                            }

                            list.add(relative);
                        } else {
                            list = new ArrayList<>();
                            list.add(relative);
                            relativeMap.put(babyId, list);
                        }
                    }
                } else if (errorCode == ConfigErrorCode.ERR_RELATIONSHIP_NOT_EXISTED) {
                    if (relativeMap != null) {
                        List<Relative> list = relativeMap.get(babyId);
                        if (list != null) {
                            Relative relative = findRelativeByUid(relativeUid, list);
                            if (relative != null) {
                                list.remove(relative);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/baby/relative/get/specified_user", params,
                RelativeRes.class, listener, null);
    }

    /**
     * Appends relative to bid's cached list unless a relative with the same UID is already there;
     * a null relative or UID is ignored. Because an existing UID is kept, replacing an entry needs
     * removeRelativeFromCache first, as updateRelativeInfo does.
     */
    public void addRelativeToCache(long babyId, Relative relative) {
        if (relative == null || relative.getUID() == null) {
            return;
        }
        long uid = relative.getUID();
        if (relativeMap == null) {
            relativeMap = new LongSparseArray<>();
        }

        List<Relative> list = relativeMap.get(babyId);
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!containsRelativeUid(list, uid)) {
            list.add(relative);
        }
        relativeMap.put(babyId, list);
    }

    /**
     * Matches by UID value through unboxing; null entries and null UIDs never match.
     */
    private boolean containsRelativeUid(List<Relative> list, long uid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Relative relative = list.get(i);
                if (relative != null && relative.getUID() != null && relative.getUID() == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A baby without a cached list is left alone, and no empty entry is created.
     */
    private void removeRelativeFromCache(long babyId, long uid) {
        if (relativeMap != null) {
            List<Relative> list = relativeMap.get(babyId);
            removeRelativeByUid(uid, list);
        }
    }

    /**
     * Removes only the first entry with the UID; any later duplicates stay in the list.
     */
    private void removeRelativeByUid(long uid, List<Relative> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Relative relative = list.get(i);
                if (relative != null && relative.getUID() != null && relative.getUID() == uid) {
                    list.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first entry whose UID matches, or null for a null list or no match.
     */
    private Relative findRelativeByUid(long uid, List<Relative> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Relative relative = list.get(i);
                if (relative != null && relative.getUID() != null && relative.getUID() == uid) {
                    return relative;
                }
            }
        }
        return null;
    }

    /**
     * Reloads the relatives of bid from the server. onResponse replaces all database rows for bid.
     * afterResponse caches the server list and sets the baby's relativesNum to its size, or 0 when
     * the list is null or empty. Saving that count makes isRelativeCountChanged agree with the
     * cache afterwards. bid and the isAsk flag, as refresh, go into params on every outcome.
     */
    public int refreshRelativeList(long bid, boolean isAsk) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        final long babyId = bid;
        final boolean mIsAsk = isAsk;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    RelativeListRes res = (RelativeListRes) data;
                    if (res == null) return;
                    ArrayList<Relative> list = res.getList();
                    RelativeDao.Instance().deletebyBid(babyId);
                    RelativeDao.Instance().insert(list);
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    ArrayList<Relative> relList = null;
                    RelativeListRes res = (RelativeListRes) data;
                    if (res != null) {
                        relList = res.getList();

                        if (relativeMap == null) {
                            relativeMap = new LongSparseArray<>();
                        }
                        relativeMap.put(babyId, relList);
                    }

                    BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
                    if (babyData != null) {
                        if (relList != null && relList.size() > 0)
                            babyData.setRelativesNum(relList.size());
                        else
                            babyData.setRelativesNum(0);
                        BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                    }
                }
                params.putLong("bid", babyId);
                params.putBoolean("refresh", mIsAsk);
            }
        };
        return mRPCClient.runGetHttps("/baby/relative/list/get", params,
                RelativeListRes.class, listener, null);
    }


    /**
     * Clears the in-memory state this manager keeps (visit times, relation codes, relatives and
     * transfer candidates), clears BabyDataMgr's cache and resets two static flags of other
     * helpers.
     */
    public void deleteAll() {
        BabyDataMgr.getInstance().deleteCache();
        if (lastVisitTimeMap != null)
            lastVisitTimeMap.clear();
        if (relationshipCodeMap != null)
            relationshipCodeMap.clear();
        if (relativeMap != null) {
            relativeMap.clear();
        }
        clearTransferRelativeList();
        BabyRelationHelper.showCreateRelativeDialogFromResume = false;
        TimelineGoUploadHelper.hasCheckedOldUserNewFd = false;
    }

    /**
     * Separate from deleteAll: this clears only the ToolBabyDao table.
     */
    public void deleteDB() {
        ToolBabyDao.Instance().deleteAll();
    }

    /**
     * Shorthand with isAsk false, so no refresh broadcast follows the update.
     */
    public int updateRelativeInfo(Relative mRelative, boolean isNew, boolean isByHostOwn) {
        return updateRelativeInfo(mRelative, isNew, isByHostOwn, false);
    }

    /**
     * Posts mRelative to /baby/relative/info/update, and all the work happens in afterResponse.
     * isNew marks a relative being created, which gets an upsert and a delayed parenting request.
     * Otherwise the relative counts as new only if its previous record lacked a positive
     * relationship or a title. The baby's relative count goes up by one for a new relative unless
     * isByHostOwn is set. The current user's relationship and right are copied onto the baby.
     */
    public int updateRelativeInfo(Relative mRelative, boolean isNew, boolean isByHostOwn, boolean isAsk) {

        final boolean isNewRelative = isNew;
        final boolean mIsByHostOwn = isByHostOwn;
        final boolean mIsAsk = isAsk;

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                //nothing to do
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    boolean isNew = false;
                    RelativeRes res = (RelativeRes) data;
                    if (ParentSp.getInstance().getNewParentBabyItemLocalTime() == -1) {
                        ParentSp.getInstance().setNewParentBabyItemLocalTime(0);
                    }
                    if (res != null) {
                        Relative curRelative = res.getRelative();
                        if (curRelative != null) {
                            if (isNewRelative) {
                                int updateCount = RelativeDao.Instance().update(curRelative);
                                if (updateCount > 0) {
                                    //更新成功
                                } else {
                                    RelativeDao.Instance().insert(curRelative);
                                }
                                ParentAstMgr ast = ParentAstMgr.getInstance();
                                ast.requestParentingNewParentTypeDelay400ms();
                                isNew = false;
                            } else {
                                isNew = true;
                                // getRelative must run before the database update below so that it
                                // still sees the previous record. Example: a previous relationship
                                // of 0, or an empty title, makes this update count as a newly
                                // completed relative.
                                Relative preRelative = getRelative(curRelative.getBID(), curRelative.getUID());
                                if (preRelative != null && preRelative.getRelationship() != null && preRelative.getRelationship() > 0 && !TextUtils.isEmpty(preRelative.getTitle())) {
                                    isNew = false;
                                }
                                RelativeDao.Instance().update(curRelative);
                            }
                            BabyData babyData = BabyDataMgr.getInstance().getBaby(curRelative.getBID());
                            if (babyData != null) {
                                if ((isNew || isNewRelative) && !mIsByHostOwn)
                                    babyData.setRelativesNum((babyData.getRelativesNum() == null ? 0 : babyData.getRelativesNum()) + 1);
                                if (curRelative.getUID() != null && curRelative.getUID() == BTEngine.singleton().getUserMgr().getUID()) {
                                    babyData.setRelationship(curRelative.getRelationship());
                                    babyData.setRight(curRelative.getRight());
                                }
                                BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                                long bid = V.toLong(babyData.getBID());
                                long uid = V.toLong(curRelative.getUID());

                                // For an existing relative the old cache entry is removed first,
                                // because addRelativeToCache keeps an existing UID and would
                                // otherwise leave the stale object in place.
                                if (!isNewRelative) {
                                    removeRelativeFromCache(bid, uid);
                                }
                                // With isAsk the full baby list is broadcast, which also lets
                                // messageListener reload relatives for any baby whose count now
                                // differs.
                                if (mIsAsk) {
                                    sendRefreshMsg(BabyDataMgr.getInstance().getBabyList());
                                    BabyUtils.sendRefreshBabyListNewRed(bid);
                                }
                                addRelativeToCache(bid, curRelative);
                            }
                        }
                    }

                    BTEngine.singleton().getMsgMgr().getUnreadCount("all", false);
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/relative/info/update", null, mRelative,
                RelativeRes.class, listener);
    }

    /**
     * Reports a visit to bid at most once per 30 minutes (1,800,000 ms) per bid in this process. A
     * bid of 0 or less, or a throttled call, returns 0 without a request. The time is recorded
     * before sending, so a failed request still blocks retries for that window. On success the
     * current user's relative gets a new visit time in the database.
     */
    public int updateVisitNum(long bid) {
        if (bid <= 0) return 0;
        long curTime = System.currentTimeMillis();

        //30分钟内只执行一次数据更新动作
        long preTime = getLastVisitTime(bid);
        // Example: a visit at 10:00 followed by another at 10:20 gives a difference of 1,200,000
        // ms, which is below the window, so the second call sends nothing.
        if ((curTime - preTime) < 60 * 30 * 1000) {
            return 0;
        }

        putLastVisitTime(bid, curTime);

        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);

        final long mBid = bid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // Listener fields are initialized when the listener is built, so the relative is
            // looked up at call time, from the cache or the database. A null result skips the
            // database write.
            long uid = BTEngine.singleton().getUserMgr().getUID();
            Relative relative = getRelative(mBid, uid);

            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0 && relative != null) {
                    relative.setVisitTime(new Date());
                    RelativeDao.Instance().update(relative);
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {

            }
        };

        return mRPCClient.runPostHttps("/baby/relative/visited", params, null,
                CommonRes.class, listener);

    }

    /**
     * Per-bid time of the last visit report. It is kept only in memory and cleared by deleteAll,
     * so the 30-minute throttle starts over with each process.
     */
    private LongSparseArray<Long> lastVisitTimeMap;

    private void putLastVisitTime(long bid, long time) {
        if (lastVisitTimeMap == null) {
            lastVisitTimeMap = new LongSparseArray<>();
        }
        lastVisitTimeMap.put(bid, time);
    }

    private long getLastVisitTime(long bid) {
        Long pTime = lastVisitTimeMap == null ? null : lastVisitTimeMap.get(bid);
        long preTime = V.toLong(pTime);
        return preTime;
    }

    /**
     * Saves baby locally only; no request is sent, and null is ignored.
     */
    public void updateBabyLocal(BabyData baby) {
        if (baby == null) return;
        BabyDataMgr.getInstance().insertOrUpdateBaby(baby);
    }

    /**
     * Runs /baby/info/get synchronously and waits for the result, so call it off the main thread.
     * It returns the response only when it is a BabyDataRes, otherwise null, and unlike
     * refreshBabyData it stores nothing locally.
     */
    public BabyDataRes refreshBabyDataSyn(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        Object resultData = mRPCClient.runGetSync("/baby/info/get", params,
                BabyDataRes.class, true);
        if (resultData instanceof BabyDataRes) {
            return (BabyDataRes) resultData;
        }
        return null;
    }

    /**
     * Asynchronous counterpart: afterResponse saves the returned baby record on success. Failures
     * change nothing, and params gets no entries.
     */
    public int refreshBabyData(final long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                //nothing to do
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                BabyData babyData = null;
                if (errorCode == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null) {
                        babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/baby/info/get", params,
                BabyDataRes.class, listener, null);
    }

    /**
     * On success, stores the request time for babyId through ApiCacheConfig; failures leave the
     * previous stamp.
     */
    public int requestDataAsk(long bid) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);

        final long babyId = bid;
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    ApiCacheConfig.saveLastDataAskRequestStamp(babyId);
                }
            }
        };
        return mRPCClient.runPostHttps("/acti/data/ask", params, null,
                CommonRes.class, listener);
    }

    /**
     * The listener ignores the result, so no local state depends on this request.
     */
    public int requestRecordAsk(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runPostHttps("/acti/data/hurry", params, null,
                CommonRes.class, listener);
    }

    /**
     * Starts merging fromBid into toBid for uid. The listener does no local work, so no baby data
     * changes here.
     */
    public int requestMergeBaby(long uid, long fromBid, long toBid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("from", fromBid);
        params.put("to", toBid);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runPostHttps("/baby/meger/start", params, null,
                BabyMegerRes.class, listener);
    }

    /**
     * Checks the same from/to pair through GET; the listener does nothing locally.
     */
    public int requestCheckMergeBaby(long uid, long fromBid, long toBid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("from", fromBid);
        params.put("to", toBid);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runGetHttps("/baby/meger/check", params,
                BabyMegerRes.class, listener, null);
    }

    /**
     * Sent with no listener, so nothing happens locally on any result.
     */
    public int requestInviteCodeSend(long bid, int uiRelaCode, int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("type", uiRelaCode);
        params.put("sendCode", type);
        return mRPCClient.runPostHttps("/baby/invitecode/send", params,
                null, CommonRes.class, null);
    }

    /**
     * Posts babyData to /baby/born. On success it requests the parenting type, keeps any relative
     * suggestions the same way createBaby does, saves the returned baby and reloads unread counts.
     * Failures change nothing.
     */
    public int requestBabyBorn(BabyData babyData) {
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    ParentAstMgr ast = ParentAstMgr.getInstance();
                    ast.requestParentingNewParentTypeDelay400ms();
                    ast.removePTLastRefreshTime();

                    BabyDataRes res = (BabyDataRes) data;
                    BabyData newData = null;
                    if (res != null) {
                        if (res.getRelativeInfos() != null)
                            relativeInfos = res.getRelativeInfos();

                        newData = res.getBabyData();
                        if (newData != null) {
                            BabyDataMgr.getInstance().insertOrUpdateBaby(newData);
                        }
                    }
                    BTEngine.singleton().getMsgMgr().getUnreadCount("all", false);
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/born", null, babyData,
                BabyDataRes.class, listener);
    }

    /**
     * On success, writes uids unchanged into the baby's pCareVisible field. If the baby is not
     * stored locally, the server change is not mirrored.
     */
    public int requestPcareUpdate(final long bid, String uids) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("uids", uids);

        final String uidsFinal = uids;
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                    if (babyData != null) {
                        babyData.setpCareVisible(uidsFinal);
                        BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/pcare/data/visible/update", params, null,
                CommonRes.class, listener);
    }

    /**
     * With merging switched off, the stored key is cleared and no search runs. Otherwise the whole
     * local baby list is searched.
     */
    private void checkRepeatedBabys2Merge() {
        boolean isOpen = BtimeSwitcher.isBabyMergeOpened();
        if (!isOpen) {
            //移除合并标记
            BTEngine.singleton().getConfig().setRepeatedBabysNeed2Merge(null);
            return;
        }
        List<BabyData> mDBabys = BabyDataMgr.getInstance().getBabyList();
        updateRepeatedBabys2Merge(mDBabys);
    }

    /**
     * Looks for a pair of duplicate babies and stores its key in Config. The search is skipped
     * while a key is already stored. A pair qualifies when buildMergeKey accepts it, its key is
     * not in the not-to-merge list, Utils.hasBothAllRightAndCreator accepts both bids and neither
     * baby is a pregnancy baby.
     */
    public void updateRepeatedBabys2Merge(List<BabyData> babyList) {
        if (babyList == null || babyList.isEmpty()) return;
        Config config = BTEngine.singleton().getConfig();
        String mergeKey = config.getRepeatedBabysNeed2Merge();
        boolean isFound = !TextUtils.isEmpty(mergeKey);
        //已经找到了就不再查找了
        if (!isFound) {
            for (int i = 0; i < babyList.size(); i++) {
                for (int j = i + 1; j < babyList.size(); j++) {
                    BabyData one = babyList.get(i);
                    BabyData two = babyList.get(j);
                    mergeKey = buildMergeKey(one, two);
                    //当前组合不能进行合并的情况下，继续进行合并比较
                    if (TextUtils.isEmpty(mergeKey) || isInNotMergeList(mergeKey)) {
                        continue;
                    }
                    //进行所有者和创建者正确与否的判断
                    //进行怀孕宝宝的判断
                    long[] bids = makeBids(mergeKey);
                    if (bids != null) {
                        boolean rightsCorrect = Utils.hasBothAllRightAndCreator(bids[0], bids[1]);
                        if (rightsCorrect) {
                            boolean isPgn0 = BabyDataUtils.isPregnancy(bids[0]);
                            boolean isPgn1 = BabyDataUtils.isPregnancy(bids[1]);
                            if (!isPgn0 && !isPgn1) {
                                config.setRepeatedBabysNeed2Merge(mergeKey);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds merge suggestions from a list that must hold only BabyItem entries, since each entry
     * is cast. Each item i is paired with the first later item that has a valid key, passes the
     * rights check and is not pregnancy, unless item i was already taken as the second half of an
     * earlier pair. Example: duplicates A, B, C give one MergeItem (A, B); B is then skipped as a
     * first item, so C stays unpaired. The not-to-merge list is not consulted.
     */
    public List<MergeItem> calculateMergeForActivity(List<BaseItem> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<MergeItem> rstList = new ArrayList<>();
        HashMap<Long, BabyItem> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            boolean find = false;
            for (int j = i + 1; j < list.size(); j++) {
                BabyItem one = (BabyItem) list.get(i);
                BabyItem two = (BabyItem) list.get(j);
                String key = buildItemMergeKey(one, two);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                long[] bids = makeBids(key);
                if (!Utils.hasBothAllRightAndCreator(bids[0], bids[1])) {
                    continue;
                }
                //进行怀孕宝宝的判断
                boolean isPgn0 = BabyDataUtils.isPregnancy(bids[0]);
                boolean isPgn1 = BabyDataUtils.isPregnancy(bids[1]);
                if (isPgn0 || isPgn1) {
                    continue;
                }
                BabyItem hadItem = map.get(bids[0]);
                if (hadItem == null) {
                    find = true;
                }
                if (find) {
                    MergeItem mergeItem = new MergeItem(0, one, two);
                    rstList.add(mergeItem);
                    map.put(bids[1], two);
                    break;
                }
            }
        }
        return rstList;
    }

    /**
     * Uses the same pair test as calculateMergeForActivity but returns true at the first
     * qualifying pair. Stored not-to-merge keys are not consulted here either.
     */
    public boolean calculateMergeForDialog(List<BaseItem> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                String key = buildItemMergeKey((BabyItem) list.get(i), (BabyItem) list.get(j));
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                long[] bids = makeBids(key);
                if (!Utils.hasBothAllRightAndCreator(bids[0], bids[1])) {
                    continue;
                }
                //进行怀孕宝宝的判断
                boolean isPgn0 = BabyDataUtils.isPregnancy(bids[0]);
                boolean isPgn1 = BabyDataUtils.isPregnancy(bids[1]);
                if (!isPgn0 && !isPgn1) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Exact string match against Config's not-to-merge keys, so order matters: '12-34' does not
     * match '34-12'.
     */
    private boolean isInNotMergeList(String mergeKey) {
        Config config = BTEngine.singleton().getConfig();
        List<String> list = config.getRepeatedBabysNot2Merge();
        boolean contains = false;
        if (list != null && !list.isEmpty()) {
            for (String s : list) {
                if (s.equals(mergeKey)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Returns 'oneBid-twoBid' when the babies have distinct non-zero BIDs, equal nicknames and
     * genders, and birthdays on the same day by getDayStartMillis. TextUtils.equals treats two
     * nulls as equal. A missing birthday or any mismatch gives null. Example: bids 12 and 34,
     * named alike, same gender, born the same day, give '12-34'.
     */
    private String buildMergeKey(BabyData one, BabyData two) {
        if (one == null || two == null) {
            return null;
        }
        long oneBid = 0, twoBid = 0;
        if (one.getBID() != null) {
            oneBid = one.getBID();
        }
        if (two.getBID() != null) {
            twoBid = two.getBID();
        }
        if (oneBid == 0 || twoBid == 0 || oneBid == twoBid) {
            return null;
        }
        String oneName = one.getNickName();
        String twoName = two.getNickName();
        String oneGender = one.getGender();
        String twoGender = two.getGender();
        long oneBirthday = getDayStartMillis(one.getBirthday());
        long twoBirthday = getDayStartMillis(two.getBirthday());
        if (oneBirthday == 0 || twoBirthday == 0) {
            return null;
        }

        if (!TextUtils.equals(oneName, twoName)) {
            return null;
        }
        if (!TextUtils.equals(oneGender, twoGender)) {
            return null;
        }
        if (oneBirthday != twoBirthday) {
            return null;
        }
        return oneBid + "-" + twoBid;
    }

    /**
     * Same rules as buildMergeKey, read from the BabyItem fields; the key keeps the argument
     * order.
     */
    private String buildItemMergeKey(BabyItem one, BabyItem two) {
        if (one == null || two == null) {
            return null;
        }
        long oneBid = one.babyId;
        long twoBid = two.babyId;
        if (oneBid == 0 || twoBid == 0 || oneBid == twoBid) {
            return null;
        }
        String oneName = one.nickName;
        String twoName = two.nickName;
        String oneGender = one.gender;
        String twoGender = two.gender;
        long oneBirthday = getDayStartMillis(one.birthday);
        long twoBirthday = getDayStartMillis(two.birthday);
        if (oneBirthday == 0 || twoBirthday == 0) {
            return null;
        }

        if (!TextUtils.equals(oneName, twoName)) {
            return null;
        }
        if (!TextUtils.equals(oneGender, twoGender)) {
            return null;
        }
        if (oneBirthday != twoBirthday) {
            return null;
        }
        return oneBid + "-" + twoBid;
    }

    /**
     * Passes the date's own year, month and day to DateUtils.getCustomTimeInMillis with zero time
     * parts. A null date gives 0, which the key builders treat as no birthday.
     */
    private long getDayStartMillis(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        long millis = DateUtils.getCustomTimeInMillis(date,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
        return millis;
    }

    /**
     * Parses 'a-b' into [a, b]. An empty key or any parse failure returns [0, 0]. Example: '12-34'
     * gives [12, 34], while 'abc' gives [0, 0].
     */
    public long[] makeBids(String mergeKey) {
        long[] arr = new long[2];
        if (TextUtils.isEmpty(mergeKey)) {
            return arr;
        }
        try {
            String[] strArr = mergeKey.split("-");
            return new long[]{Long.valueOf(strArr[0]), Long.valueOf(strArr[1])};
        } catch (Exception ignored) {
        }
        return arr;
    }

    /**
     * Pins (top true) or unpins bid. On success the baby order from the response is saved. On
     * failure the local order is put back: null after a failed pin, or the passed order after a
     * failed unpin, so order must be the value held before the change.
     */
    public int requestBabyUp(final long bid, final boolean top, final int order) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("top", top);

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                if (errorCode == 0) {
                    BabyDataRes res = (BabyDataRes) data;
                    if (res != null && res.getBabyData() != null && babyData != null) {
                        babyData.setBabyOrder(res.getBabyData().getBabyOrder());
                        BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                    }
                } else {
                    //请求失败，需要更改置顶状态
                    if (babyData != null) {
                        if (top) {
                            babyData.setBabyOrder(null);
                        } else {
                            babyData.setBabyOrder(order);
                        }
                        BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/top/set", params, null,
                BabyDataRes.class, listener);
    }

    /**
     * Shorthand with checkTimelineBaby false.
     */
    public int refreshBabyAndLitClassList() {
        return refreshBabyAndLitClassList(false);
    }

    /**
     * Reloads the full baby and class lists. onResponse replaces the local baby list and works out
     * which babies vanished. For those babies it clears relatives, per-baby timestamps, related
     * data and message groups, then rechecks duplicates and broadcasts a refresh. afterResponse
     * finishes the class update, marks the in-memory message groups, drops the user from the
     * cached relatives of vanished babies and rescans media. params always gets baby_update_ids
     * and checkTimelineBaby.
     */
    public int refreshBabyAndLitClassList(final boolean checkTimelineBaby) {

        final long uid = BTEngine.singleton().getUserMgr().getUID();

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            // These listener fields carry results from onResponse to afterResponse, so
            // afterResponse depends on onResponse having run first for the same response.
            List<BabyData> deletedbabys;
            List<LitClass> droppedLitClasses;
            ArrayList<String> updateIds = new ArrayList<>();

            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    LitClassAndBabyListRes res = (LitClassAndBabyListRes) data;
                    if (res != null) {
                        ArrayList<BabyData> list = res.getBabyDatas();
                        List<BabyData> oldBabyDatas;
                        oldBabyDatas = BabyDataMgr.getInstance().getBabyList();
                        if (list != null) {
                            BabyData newData = null;
                            for (int i = 0; i < list.size(); i++) {
                                newData = list.get(i);
                                if (newData != null) {
                                    long newBabyId = 0;
                                    if (newData.getBID() != null) {
                                        newBabyId = newData.getBID();
                                    }
                                    // New ids are collected only when an earlier list exists, so
                                    // the first load reports an empty baby_update_ids. Example: an
                                    // old list [1, 2] and a new list [1, 2, 3] give ['3'].
                                    if (oldBabyDatas != null && !oldBabyDatas.isEmpty()
                                            && !BabyDataUtils.isExistInList(oldBabyDatas, newBabyId)) {
                                        updateIds.add(String.valueOf(newBabyId));
                                    }
                                }
                            }
                        }


                        // Class results go to LitClassMgr here; the classes it reports as dropped
                        // are passed back to it in afterResponse.
                        droppedLitClasses = BTEngine.singleton().getLitClassMgr().onResponseLitClass(res.getLitClasses());
                        // oldBabyDatas was read before setBabyDataList below, which is what lets
                        // findDelBabys compare the old list with the new one.
                        deletedbabys = BabyDataUtils.findDelBabys(list, oldBabyDatas);
                        if (deletedbabys != null) {
                            for (int i = 0; i < deletedbabys.size(); i++) {
                                BabyData baby = deletedbabys.get(i);
                                if (baby != null) {
                                    RelativeDao.Instance().deleteByUid(baby.getBID(), uid);
                                }
                            }
                        }
                        BabyDataMgr.getInstance().setBabyDataList(list);

                        Config configMgr;
                        configMgr = BTEngine.singleton().getConfig();
                        configMgr.removeLastPushOtherTimeByBID(deletedbabys);
                        //疫苗Last Upload Time
                        configMgr.removeVaccTimeByBID(deletedbabys);
                        //Last refresh Growth Config　Time
                        configMgr.removeGrowthTimeByBID(deletedbabys);
                        //成长观察、抢先体验 LastModel Time
                        ParentSp.getInstance().removeChangeModelTimeByBID(deletedbabys);
                        //同步权限
                        configMgr.removeActVisibleByBID(deletedbabys);
                        //成长测量
                        configMgr.removeLastUpdateGrowthTimeByBID(deletedbabys);
                        //怀孕体重记录
                        PregnantSp.getInstance().removeLastUpdatePgntWeightTimeByBID(deletedbabys);

                        deleteBabyRelatedData(deletedbabys);
                        //标记消息组已读
                        markMsgGroupsRead(deletedbabys);
                        checkRepeatedBabys2Merge();

                        sendRefreshMsg(list);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    LitClassAndBabyListRes res = (LitClassAndBabyListRes) data;
                    if (res != null) {
                        BTEngine.singleton().getLitClassMgr().afterResponseLitClass(res.getLitClasses(), droppedLitClasses, params);
                    }
                    updateMsgGroupStatus(deletedbabys);
                    if (deletedbabys != null) {
                        BabyData babyData;
                        long bid;
                        for (int i = 0; i < deletedbabys.size(); i++) {
                            babyData = deletedbabys.get(i);
                            if (babyData != null) {
                                bid = 0;
                                if (babyData.getBID() != null) {
                                    bid = babyData.getBID();
                                }
                                removeRelativeFromCache(bid, uid);
                            }
                        }
                    }
                    FDMgr.instance().scanMediaStore();
                }
                params.putStringArrayList("baby_update_ids", updateIds);
                params.putBoolean("checkTimelineBaby", checkTimelineBaby);
            }
        };
        return mRPCClient.runGetHttps("/baby/and/litclass/list/get", null,
                LitClassAndBabyListRes.class, listener, null);
    }

    /**
     * A negative type returns 0 without a request. Baby records are saved only when the response
     * echoes the requested type, so an answer for another type is ignored.
     */
    public int requestBabyListForTools(final int type) {
        if (type < 0) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    BabyInfoListRes res = (BabyInfoListRes) data;
                    if (res != null && res.getList() != null && res.getType() != null) {
                        int resType = res.getType();
                        if (resType == type) {
                            if (!res.getList().isEmpty()) {
                                BabyDataMgr locMgr = BabyDataMgr.getInstance();
                                for (BabyInfo babyInfo : res.getList()) {
                                    if (babyInfo != null && babyInfo.getBabyData() != null) {
                                        locMgr.insertOrUpdateBaby(babyInfo.getBabyData());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/baby/info/list/get", params,
                BabyInfoListRes.class, listener, null);
    }

    /**
     * Asks for the invite code of bid; the result is not stored here. createBaby calls this after
     * a baby is created.
     */
    public int requestInviteCodeByBid(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runGetHttps("/baby/info/inviteCode/get", params,
                StringRes.class, listener, null);
    }

    /**
     * POST counterpart that resets the code; no local state changes.
     */
    public int resetInviteCodeByBid(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runPostHttps("/baby/v1/invitation/code/reset", params, null,
                StringRes.class, listener);
    }

    /**
     * Returns true as soon as one baby is in the new-baby list from SpMgr (compared as decimal
     * strings) or has a relativeship of 0 or less. Returns false when there is no baby list. A
     * null BID is checked as '0'.
     */
    public static boolean hasRelationshipUnfinishedBaby() {
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();

        ArrayList<String> newbabys = BTEngine.singleton().getSpMgr().getNewBabyList();

        if (babyDatas == null) {
            return false;
        }

        for (BabyData babyData : babyDatas) {
            if (babyData == null) {
                continue;
            }

            long curBabyId = babyData.getBID() == null ? 0 : babyData.getBID();
            boolean isNewBaby = containsBid(newbabys, curBabyId);

            if (isNewBaby || BabyDataUtils.getRelativeship(babyData) <= 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsBid(ArrayList<String> newbabys, long curBabyId) {
        if (newbabys == null) {
            return false;
        }
        return newbabys.contains(String.valueOf(curBabyId));
    }

    /**
     * Decides from one group of babies: those with relation code 0 or 1 when any exist, otherwise
     * those with code 2 or 3. Every baby in that group must be a pregnancy baby, and when the full
     * list has more than one entry, isPregnant42Weeks must also be false for all of them. Example:
     * a code-0 pregnancy baby plus a born code-2 baby returns true while isPregnant42Weeks is
     * false for the first.
     */
    public static boolean isAllBabyPregnant() {
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();
        if (!ArrayUtils.isNotEmpty(babyDatas)) {
            return false;
        }
        int size = babyDatas.size();
        List<BabyData> otherBabys = new ArrayList<>();
        List<BabyData> momOrDadBabys = new ArrayList<>();

        boolean isAll16Weeks = true;
        boolean notHas42weeks = true;
        boolean notHasRelartionBaby = true;

        for (BabyData data : babyDatas) {
            if (data == null || data.getRelationship() == null) {
                continue;
            }

            int relation = ConfigUtils.getRelaCode(data.getRelationship());

            if (ArrayUtils.isAny(relation, 0, 1)) {
                momOrDadBabys.add(data);
            } else if (ArrayUtils.isAny(relation, 2, 3)) {
                otherBabys.add(data);
            }

            if (isAll16Weeks) {
                boolean isPgn = BabyDataUtils.isPregnancy(data);
                if (!isPgn) {
                    isAll16Weeks = false;
                }
            }

            if (notHas42weeks) {
                boolean isPgn42Weeks = BTDateUtils.isPregnant42Weeks(data);
                if (isPgn42Weeks) {
                    notHas42weeks = false;
                }
            }

            notHasRelartionBaby = false;
        }

        if (momOrDadBabys.isEmpty()) {
            if (otherBabys.isEmpty()) {
                // With no baby of code 0 to 3, the loop values stand, except when no baby had a
                // relationship at all; then the result is false.
                if (notHasRelartionBaby) {
                    isAll16Weeks = false;
                }
            } else {
                boolean is16WeeksOverParent = true;
                for (BabyData data : otherBabys) {
                    boolean isPgn = BabyDataUtils.isPregnancy(data);
                    if (!isPgn) {
                        is16WeeksOverParent = false;
                        break;
                    }
                }
                if (is16WeeksOverParent) {
                    notHas42weeks = true;
                    for (BabyData data : otherBabys) {
                        if (BTDateUtils.isPregnant42Weeks(data)) {
                            notHas42weeks = false;
                            break;
                        }
                    }
                } else {
                    notHas42weeks = true;
                }

                isAll16Weeks = is16WeeksOverParent;
            }
        } else {
            boolean is16WeeksOverParent = true;
            for (BabyData data : momOrDadBabys) {
                boolean isPgn = BabyDataUtils.isPregnancy(data);
                if (!isPgn) {
                    is16WeeksOverParent = false;
                    break;
                }
            }
            if (is16WeeksOverParent) {
                notHas42weeks = true;
                for (BabyData data : momOrDadBabys) {
                    if (BTDateUtils.isPregnant42Weeks(data)) {
                        notHas42weeks = false;
                        break;
                    }
                }
            } else {
                notHas42weeks = true;
            }

            isAll16Weeks = is16WeeksOverParent;
        }

        // size counts every entry, including skipped ones, so the 42-week test applies whenever
        // the stored list has two or more entries.
        if (size > 1) {
            return isAll16Weeks && notHas42weeks;
        } else {
            return isAll16Weeks;
        }
    }

    /**
     * Lists babies other than babyId that are not pregnancy babies and whose right is 0 or 1. A
     * relationship above 0 also requires an equal BabyDataUtils.getRelativeship, while 0 or less
     * accepts any. Returns null only when there is no baby list.
     */
    public static List<BabyData> getSameRelationShipBabies(int relationship, long babyId) {
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();
        if (babyDatas == null) {
            return null;
        }
        List<BabyData> rLst = new ArrayList<>();
        for (BabyData data : babyDatas) {
            boolean isOwnOrConfirm = BabyDataUtils.getBabyRight(data) == 1 || BabyDataUtils.getBabyRight(data) == 0;
            boolean isTargetBaby = false;
            if (data != null && data.getBID() != null && data.getBID() == babyId) {
                isTargetBaby = true;
            }
            boolean isPregnant = BabyDataUtils.isPregnancy(data);
            if (isTargetBaby || isPregnant || !isOwnOrConfirm) {
                continue;
            }
            if (relationship > 0) {
                if (relationship != BabyDataUtils.getRelativeship(data)) {
                    continue;
                }
            }
            rLst.add(data);
        }
        return rLst;
    }

    /**
     * Fetches the QR code for bid; nothing is cached locally.
     */
    public int getQrCode(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runGetHttps("/baby/qr/code/get", params,
                StringRes.class, listener, null);
    }

    /**
     * GET request that resets the QR code; nothing is cached locally.
     */
    public int resetQrCode(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runGetHttps("/baby/qr/code/reset", params,
                StringRes.class, listener, null);
    }

    /**
     * On success, records the fetch time and, when the response carries templates, stores them in
     * the static map for bid. A null template list keeps any earlier entry.
     */
    public int getInviteContentInfo(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        final long babyBid = bid;
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    if (lastGetInviteContentInfoTimeMap == null) {
                        lastGetInviteContentInfoTimeMap = new LongSparseArray<>(5);
                    }
                    lastGetInviteContentInfoTimeMap.put(babyBid, System.currentTimeMillis());
                    InviteContentListRes res = (InviteContentListRes) data;
                    if (res != null) {
                        if (inviteContentInfos == null) {
                            inviteContentInfos = new LongSparseArray<>(5);
                        }
                        if (res.getInviteContentInfos() != null) {
                            inviteContentInfos.put(babyBid, res.getInviteContentInfos());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runGetHttps("/baby/invite/temp/get", params,
                InviteContentListRes.class, listener, null);
    }

    /**
     * Posts the scanned code. For a type 1 answer that includes a baby, the baby is saved only if
     * it is not stored locally yet, so an existing record is never overwritten here. A missing BID
     * is looked up as -1.
     */
    public int getQrCodeScanResult(String qrCode) {
        final QrCode codeObj = new QrCode();
        codeObj.setQrCode(qrCode);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    InvitationRelativeRes res = (InvitationRelativeRes) data;
                    if (res != null) {
                        int type = res.getType() == null ? -1 : res.getType();
                        BabyData qr_babyData = res.getBabyData();
                        if (type == 1 && qr_babyData != null) {
                            long babyBid = qr_babyData.getBID() == null ? -1 : qr_babyData.getBID();
                            //查看本地已有该宝宝，已添加过
                            BabyData babyData = BabyDataMgr.getInstance().getBaby(babyBid);
                            if (babyData == null) {
                                BabyDataMgr.getInstance().insertOrUpdateBaby(qr_babyData);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/qr/code/scan", null,
                codeObj, InvitationRelativeRes.class, listener);
    }

    /**
     * Adds the user as a relative through a scanned invitation. Before the relative is stored in
     * the database, a non-null visit count is bumped by one and a missing visit time is set to
     * now; afterResponse does the same before caching it. afterResponse also saves the baby,
     * notifies the baby list and requests parenting and unread updates, but only when the response
     * has a baby with a BID.
     */
    public int qrCodeScanAddRelative(InvitationRelative relativeObj) {
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
                if (errorCode == 0) {
                    InvitationRelativeRes res = (InvitationRelativeRes) data;
                    if (res != null) {
                        Relative relative = res.getRelative();
                        if (relative != null) {
                            if (relative.getVisitNum() != null) {
                                relative.setVisitNum(relative.getVisitNum() + 1);
                            }
                            if (relative.getVisitTime() == null) {
                                relative.setVisitTime(new Date());
                            }
                            RelativeDao.Instance().insert(relative);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    InvitationRelativeRes res = (InvitationRelativeRes) data;
                    if (res != null && res.getBabyData() != null && res.getBabyData().getBID() != null) {
                        long babyBid = res.getBabyData().getBID();
                        Relative relative = res.getRelative();
                        if (relative != null) {
                            if (relative.getVisitNum() != null) {
                                relative.setVisitNum(relative.getVisitNum() + 1);
                            }
                            if (relative.getVisitTime() == null) {
                                relative.setVisitTime(new Date());
                            }
                            addRelativeToCache(babyBid, relative);
                            BabyUtils.sendUpdateBabyListRelation(babyBid);
                        }
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                        }
                        ParentAstMgr ast = ParentAstMgr.getInstance();
                        ast.removePTLastRefreshTime();
                        ast.requestParentingNewParentTypeDelay400ms();
                        BTEngine.singleton().getMsgMgr().getUnreadCount("all", false);
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/baby/scan/qr/code/add/relative", null,
                relativeObj, InvitationRelativeRes.class, listener);
    }

    /**
     * Returns the last viewed baby when its right is 1. Otherwise it returns the first listed baby
     * with right 1 and a BID, or 0 when there is none. Example: a last viewed baby with right 0
     * and a list [right 0, right 1 with bid 7] returns 7.
     */
    public long getLastViewBaby() {
        long lastCliBID = BabyDataMgr.getInstance().getLastViewBaby();
        BabyData currentData = BabyDataMgr.getInstance().getBaby(lastCliBID);
        boolean isOK = BabyDataUtils.getBabyRight(currentData) == 1;
        if (isOK) {
            return lastCliBID;
        }
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();
        long newBabyID = 0;
        if (babyDatas == null || babyDatas.isEmpty()) {
            return newBabyID;
        }

        for (int i = 0; i < babyDatas.size(); i++) {
            BabyData curData = babyDatas.get(i);
            if (curData == null || curData.getBID() == null) {
                continue;
            }
            if (BabyDataUtils.getBabyRight(curData) == 1) {
                newBabyID = curData.getBID();
                break;
            }
        }
        return newBabyID;
    }

    /**
     * Binds bid to tvCode; the listener does nothing locally.
     */
    public int requestBindTvCodeBid(long bid, String tvCode) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("tvCode", tvCode);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
            }
        };
        return mRPCClient.runGetHttps("/baby/tv/invite/info/bind", params,
                CommonRes.class, listener);
    }

    /**
     * 获取针对当前bid，包含的所有选项
     */
    public List<RelationshipCode> getRelationshipCodeListByBid(long babyBid) {
        // Returns the options cached by requestRelativeCodeList, or null before they arrive.
        checkRelationshipCodeArray();
        List<RelationshipCode> codes = relationshipCodeMap.get(babyBid);
        return codes;
    }

    /**
     * A bid of 0 or less returns 0 with no request. The language parameter comes from
     * CloudCommandHelper. On success the list replaces the cached one for bid, even when the
     * response list is null.
     */
    public int requestRelativeCodeList(final long bid) {
        if (bid <= 0) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("lang", CloudCommandHelper.getInstance().getLangUrlParam());

        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int errorCode, Object data) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object data, Bundle params) {
                if (errorCode == 0) {
                    RelationshipCodeListRes res = (RelationshipCodeListRes) data;
                    if (res != null) {
                        checkRelationshipCodeArray();
                        relationshipCodeMap.put(bid, res.getList());
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/baby/relative/code/list", params,
                RelationshipCodeListRes.class, listener);
    }


}
