/*
 * Serves as the single entry point for the parenting-assistant features: it builds RPC calls to
 * parenting endpoints through the inherited mRPCClient and keeps their results in three layers,
 * which are memory fields and maps, an MMKV store migrated once from SharedPreferences, and DAO
 * tables. Where a request caches anything, its onResponse writes to the DAO or store, while
 * afterResponse fills the memory caches and tags the result Bundle with extras such as "refresh"
 * or "alarm_baby_id". Homepage card JSON is patched in place and saved back through
 * savePtHomepageRes. It also maps audio progress around skipped segments and answers Flutter
 * date-picker and overlay-report messages.
 */
package com.dw.btime.parent.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.PopupWindow;

import androidx.collection.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBJumpSeekListener;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.course.dao.ChapterProgressDao;
import com.dw.btime.course.dao.CourseDetailDao;
import com.dw.btime.course.dao.CourseLastChapterDao;
import com.dw.btime.course.dao.ParentingCourseDao;
import com.dw.btime.dto.auc.AucRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.OverlayReportParam;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.overlay.OptAdOverlay;
import com.dw.btime.dto.parentassist.AssistantEvaluationAnswer;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizRes;
import com.dw.btime.dto.parentassist.AssistantEvaluationResultDetailRes;
import com.dw.btime.dto.parentassist.AssistantMilestone;
import com.dw.btime.dto.parenting.ChapterProgress;
import com.dw.btime.dto.parenting.CourseDurationBean;
import com.dw.btime.dto.parenting.CourseLastChapter;
import com.dw.btime.dto.parenting.DiaperAction;
import com.dw.btime.dto.parenting.DiaperActionRes;
import com.dw.btime.dto.parenting.FeedingAction;
import com.dw.btime.dto.parenting.FeedingActionRes;
import com.dw.btime.dto.parenting.FeedingFoodAction;
import com.dw.btime.dto.parenting.FeedingFoodActionRes;
import com.dw.btime.dto.parenting.FeedingRecordRes;
import com.dw.btime.dto.parenting.FeedingRecordScheduleRes;
import com.dw.btime.dto.parenting.FeedsListRes;
import com.dw.btime.dto.parenting.PTBabyFoodHomepageRes;
import com.dw.btime.dto.parenting.ParentingAggregateCard;
import com.dw.btime.dto.parenting.ParentingAggregateItem;
import com.dw.btime.dto.parenting.ParentingCard;
import com.dw.btime.dto.parenting.ParentingCourse;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.dto.parenting.ParentingCourseChapterDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseChapterRes;
import com.dw.btime.dto.parenting.ParentingCourseDetail;
import com.dw.btime.dto.parenting.ParentingCourseDetailModule;
import com.dw.btime.dto.parenting.ParentingCourseDetailRes;
import com.dw.btime.dto.parenting.ParentingCourseListRes;
import com.dw.btime.dto.parenting.ParentingDailyNewsCard;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.dto.parenting.ParentingHomepageBabyListRes;
import com.dw.btime.dto.parenting.ParentingShowBaby;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.dto.parenting.PretermLaborEvaluationComplete;
import com.dw.btime.dto.parenting.PretermLaborEvaluationRes;
import com.dw.btime.dto.parenting.PtBaby;
import com.dw.btime.dto.parenting.PtHomepageRes;
import com.dw.btime.dto.parenting.PtInteractionTaskAnswerParam;
import com.dw.btime.dto.parenting.PtInteractionTaskCard;
import com.dw.btime.dto.parenting.PtInteractionTaskComment;
import com.dw.btime.dto.parenting.PtInteractionTaskCommentListRes;
import com.dw.btime.dto.parenting.PtInteractionTaskCommentRes;
import com.dw.btime.dto.parenting.PtInteractionTaskDetailRes;
import com.dw.btime.dto.parenting.PtInteractionTaskDoneParam;
import com.dw.btime.dto.parenting.PtInteractionTaskDoneRes;
import com.dw.btime.dto.parenting.PtInteractionTaskPlan;
import com.dw.btime.dto.parenting.PtInteractionTaskPlanParam;
import com.dw.btime.dto.parenting.PtInteractionTaskPlanRes;
import com.dw.btime.dto.parenting.PtInteractionTaskReportRes;
import com.dw.btime.dto.parenting.PtInteractionTaskScheduleRes;
import com.dw.btime.dto.parenting.PtInteractionTaskSimpleListRes;
import com.dw.btime.dto.parenting.PtInteractionTaskSinglePlanRes;
import com.dw.btime.dto.parenting.PtInteractionTaskTabsRes;
import com.dw.btime.dto.parenting.PtMultiBabyRes;
import com.dw.btime.dto.parenting.PtRecordCard;
import com.dw.btime.dto.parenting.PtToolGroupRes;
import com.dw.btime.dto.parenting.PtUnitTypeRes;
import com.dw.btime.dto.parenting.SleepAction;
import com.dw.btime.dto.parenting.SleepActionRes;
import com.dw.btime.dto.pregnant.ParentingPregHomePageRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.overlay.OptOverlayMgr;
import com.dw.btime.parent.dao.ParentCommentDao;
import com.dw.btime.parent.dao.ParentingDailyNewsDao;
import com.dw.btime.parent.item.PointItem;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.view.ParentBabyFoodTimePickPopupWindow;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;
import com.tencent.mmkv.MMKV;

import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A process-wide singleton. It implements OnBBJumpSeekListener so that the music player can
 * convert positions between the UI timeline, which hides skipped segments, and the real media
 * timeline through the three correct* methods near the end.
 */
public class ParentAstMgr extends BaseMgr implements OnBBJumpSeekListener {
    /**
     * Created on the first getInstance call and then reused. The constructor both registers a
     * message receiver and runs init, so building a second instance would register those a second
     * time.
     */
    private static ParentAstMgr instance;
    /**
     * MMKV store with the ID "ParentAstMgr". It holds the JSON of the main-tab homepage, the
     * multi-baby homepage and the parent-type response, plus per-baby nurse record drafts and a
     * legacy pregnancy homepage key.
     */
    private MMKV kvStore;
    private ParentUploader uploader;
    /**
     * Held in a field so that uninit can unregister the same object it registered in init.
     */
    private BTMessageLooper.OnMessageListener reportListener;
    /**
     * In-memory copy of the main-tab homepage. It mirrors MAIN_REQUEST_KEY in kvStore, and
     * getPtHomepageRes loads it lazily from there when this field is null.
     */
    private PtHomepageRes ptHomepageRes;
    /**
     * In-memory copy of the multi-baby homepage, mirrored under MAIN_REQUEST_MULT_KEY and reloaded
     * lazily by getPtMultHomepageRes.
     */
    private PtMultiBabyRes ptMultiBabyRes;
    /**
     * In-memory copy of the parent-type response, mirrored under KEY_NEW_PARENT_TYPE_RES. A
     * successful type request replaces it and drops both homepage copies.
     */
    private PtUnitTypeRes newParentTypeRes;
    /**
     * Keyed by the decimal string of the long passed in, so a value of 7 is stored under "7". It
     * is created on the first update and set to null by deleteAll.
     */
    private HashMap<String, PointItem> taskMap;
    /**
     * Keyed the same way as taskMap, by String.valueOf(bid), and holds values written by
     * updatePoint.
     */
    private HashMap<String, Integer> pointMap;
    /**
     * Holds homepages for non-main tabs, keyed by bid, in memory only. deleteAll sets it to null,
     * so every reader goes through ensureSecondCache first.
     */
    private LongSparseArray<PtHomepageRes> secondHomepageCache = new LongSparseArray<>();
    /**
     * A plain holder that callers set and read through setTmpRes and getTmpRes. Nothing else in
     * this class touches it.
     */
    private AssistantEvaluationResultDetailRes tmpRes;
    private BTMessageLooper.OnMessageListener showDatePickerListener;


    /**
     * Bundle key that requestAucUrl's afterResponse uses to carry the caller's autoPlay flag to
     * whoever handles the result.
     */
    public static final String AUTO_PLAY = "to_auto_play";

    /**
     * Lazy creation with no synchronization. The first call runs the constructor, which registers
     * the date-picker receiver and then calls init with the application instance.
     */
    public static ParentAstMgr getInstance() {
        if (instance == null) {
            instance = new ParentAstMgr();

        }
        return instance;
    }

    protected ParentAstMgr() {
        // The string passed to BaseMgr names this manager's RPC client.
        super("RPC-ParentAssistMgr");
        // Registered before init runs, so Flutter date-picker messages are handled as soon as the
        // singleton exists.
        registerDatePickerListener();
        init(LifeApplication.instance);
    }

    /**
     * Bundle key under which sendPaySuccessMessage stores the course id.
     */
    public static final String KEY_COURSE_ID = "key_course_id";
    /**
     * Message name used by sendPaySuccessMessage when it broadcasts a successful course purchase
     * on the message looper.
     */
    public static final String KEY_ON_COURSE_PAY_SUCCESS = "key_course_pay_success";

    /**
     * 注册监听，用于响应flutter的选择时间请求
     */
    private void registerDatePickerListener() {
        // The looper callback hands the message to the main handler because the picker is a popup
        // window and has to be built on the UI thread. The message is captured as final so the
        // Runnable can read it later.
        showDatePickerListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleDatePickerMessage(msg);
                    }
                });
            }
        };
        // Receives messages named "showDatePicker". The sender is expected to put the time bounds
        // in the message data and a Flutter MethodChannel.Result in msg.obj.
        DWMessageLoopMgr.getMessageLooper().registerReceiver("showDatePicker", showDatePickerListener);
    }

    private void handleDatePickerMessage(Message msg) {
        // A null message is ignored, and no Flutter result is answered in that case.
        if (msg == null) {
            return;
        }

        // The picker is shown only when the top activity is a FlutterBoost container, because the
        // request comes from a Flutter page and the popup needs that activity's window.
        Activity activity = ActivityStack.getTopActivity();
        if (activity instanceof BoostFlutterActivity) {
            Bundle bundle = msg.getData();
            if (bundle == null) return;
            // Missing keys read as 0, which the range check below rejects.
            long startTime = bundle.getLong("startTime", 0);
            long endTime = bundle.getLong("endTime", 0);
            long selectTime = bundle.getLong("defaultTime", 0);
            String title = bundle.getString("title");
            // The range must be positive and non-empty, so for example start 100 and end 100
            // returns here.
            if (startTime <= 0 || endTime <= 0) return;
            if (startTime >= endTime) return;
            // Clamps the default into the range. With start 100 and end 200, a default of 0
            // becomes 100 and a default of 250 becomes 200.
            if (selectTime < startTime) selectTime = startTime;
            if (selectTime > endTime) selectTime = endTime;

            // The sender must place the Flutter result object here, otherwise the cast throws.
            MethodChannel.Result result = (MethodChannel.Result) msg.obj;
            ParentBabyFoodTimePickPopupWindow w = new ParentBabyFoodTimePickPopupWindow(activity);
            w.setStartTime(startTime);
            w.setEndTime(endTime);
            w.setSelectTime(selectTime);
            w.updateTitle(title);

            // A one-element array lets both anonymous callbacks share a mutable flag. Confirm
            // sends the chosen time and sets the flag, and dismiss sends -1 only if the flag is
            // still false. A cancelled picker therefore reports -1, while a confirmed one reports
            // the picked time.
            final boolean[] isConfirm = {false};

            w.setSelectCallback(new ParentBabyFoodTimePickPopupWindow.SelectCallback() {
                @Override
                public void confirm(long time) {
                    result.success(time);
                    isConfirm[0] = true;
                }
            });
            w.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (!isConfirm[0]) {
                        result.success(-1);
                    }
                }
            });
            // Runs after start, end and selected times are set, so the picker starts from the
            // clamped selection.
            w.initCurrentTime();
            // Anchored to the decor view so the popup sits at the bottom of the whole window.
            w.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Returns null until init has run. init creates a new uploader each time it is called.
     */
    public ParentUploader getUploader() {
        return this.uploader;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.uploader = new ParentUploader(context);
        // MMKV keeps data under this ID across launches, independently of the SharedPreferences
        // file with the same name.
        kvStore = MMKV.mmkvWithID("ParentAstMgr");
        // A store that reports no keys is treated as new. The old SharedPreferences file is
        // imported and then cleared, so later launches find keys and skip the import.
        if (kvStore.allKeys() == null){
            SharedPreferences sharedPreferences = context.getSharedPreferences("ParentAstMgr", Context.MODE_PRIVATE);
            kvStore.importFromSharedPreferences(sharedPreferences);
            sharedPreferences.edit().clear().apply();
        }

        // Handles overlay-report messages. arg1 1001 is ignored, and any other message must carry
        // an OverlayReportParam in obj, which is sent again through reportOverlayNeedAgain. A
        // wrong obj type throws a ClassCastException that is caught and printed.
        reportListener = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg.arg1 != 1001) {
                    try {
                        OverlayReportParam param = (OverlayReportParam) msg.obj;
                        reportOverlayNeedAgain(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The receiver name "report_msg_action" is the one uninit unregisters.
        DWMessageLoopMgr.getMessageLooper().registerReceiver("report_msg_action", reportListener);
    }

    @Override
    public void uninit() {
        super.uninit();
        // Removes only the overlay-report receiver. The date-picker receiver registered in the
        // constructor stays attached.
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver("report_msg_action", reportListener);
    }

    /**
     * Clears the course-detail, course-list and comment tables. Chapter progress, last-chapter and
     * daily-news rows are left in place.
     */
    public void deleteDB() {
        CourseDetailDao.Instance().deleteAll();
        ParentingCourseDao.Instance().deleteAll();
        ParentCommentDao.Instance().deleteAll();
    }

    /**
     * Resets account-scoped state. It cancels pending uploads, removes five store keys, drops the
     * homepage, type, task and point caches and calls clearCaches. Nurse drafts, the legacy
     * pregnancy key, dailyNewsMap, tmpRes and selfUser keep their values.
     */
    public void deleteAll() {
        if(secondHomepageCache != null){
            secondHomepageCache.clear();
        }
        if (uploader != null) {
            uploader.cancelAll();
        }
        if (kvStore != null) {
            // All five removals go through a single editor and a single apply.
            SharedPreferences.Editor editor = kvStore.edit();
            editor.remove(KEY_SKIP_TIME);
            editor.remove(KEY_BABY_LIST);
            editor.remove(MAIN_REQUEST_MULT_KEY);
            editor.remove(MAIN_REQUEST_KEY);
            editor.remove(KEY_NEW_PARENT_TYPE_RES);
            editor.apply();
        }
        ptHomepageRes = null;
        ptMultiBabyRes = null;
        newParentTypeRes = null;
        if(taskMap != null){
            taskMap.clear();
            taskMap = null;
        }
        if(secondHomepageCache != null){
            secondHomepageCache.clear();
            // Setting this to null means later readers rely on ensureSecondCache to create the
            // cache again.
            secondHomepageCache = null;
        }
        if(pointMap != null){
            pointMap.clear();
            pointMap = null;
        }
        // Course caches are emptied last, after the homepage state.
        clearCaches();
    }

    /**
     * kvStore key for the main-tab homepage JSON, written by savePtHomepageRes and read by
     * getPtHomepageRes.
     */
    private static final String MAIN_REQUEST_KEY = "key_new_parent_main_res";

    /**
     * Reads a legacy pregnancy-homepage key on every call, with no memory copy. It returns null
     * when the key is absent or the JSON fails to parse.
     */
    public ParentingPregHomePageRes getOldPtPregHomeRes() {
        String json = kvStore.getString("key_new_parent_preg_main_res", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = GsonUtil.createGson();
                return gson.fromJson(json, ParentingPregHomePageRes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Deletes that legacy key, so getOldPtPregHomeRes returns null from then on.
     */
    public void removeOldPtPregHomeRes() {
        kvStore.edit().remove("key_new_parent_preg_main_res").apply();
    }

    /**
     * kvStore key for the multi-baby homepage JSON.
     */
    private static final String MAIN_REQUEST_MULT_KEY = "key_new_parent_mult_main_res";

    /**
     * Removed by removeSkip and by deleteAll. Nothing in this class writes it.
     */
    private static final String KEY_SKIP_TIME = "evaluation_skip_time";

    private static final String KEY_BABY_LIST = "evaluation_baby_list";

    private static final String KEY_NEW_PARENT_TYPE_RES = "key_new_parent_type_res";

    /**
     * Course details keyed by courseId alone. It is filled by the course-detail, out-code and
     * chapter-detail responses and read by the player helpers.
     */
    private LongSparseArray<ParentingCourseDetail> musicCourseDetailCache;
    /**
     * Course lists keyed by TYPE_COURSE_QUALITY or TYPE_COURSE_MY. The same numbers select rows in
     * ParentingCourseDao.
     */
    private SparseArray<List<ParentingCourse>> courseListCache;
    /**
     * Course details keyed by buildCourseKey(courseId, secret), so one course fetched with
     * different secrets takes separate entries.
     */
    private HashMap<String, ParentingCourseDetail> courseDetailCache;
    /**
     * The current play list for each course. Each chapter carries its course id and name, stamped
     * by setChapterPlayList.
     */
    private HashMap<Long, List<ParentingCourseChapter>> chapterPlayListMap;

    /**
     * Purchase flags per course id. They are set from course or chapter details and read by
     * isHasBought.
     */
    private HashMap<Long, Boolean> hasBoughtMap;

    /**
     * Each course cache is cleared and set to null. Every getter creates its map again on demand,
     * so calling this at any time is harmless to readers.
     */
    private void clearCaches() {

        if (musicCourseDetailCache != null) {
            musicCourseDetailCache.clear();
            musicCourseDetailCache = null;
        }
        if (courseListCache != null) {
            courseListCache.clear();
            courseListCache = null;
        }
        if (courseDetailCache != null) {
            courseDetailCache.clear();
            courseDetailCache = null;
        }
        if (chapterPlayListMap != null) {
            chapterPlayListMap.clear();
            chapterPlayListMap = null;
        }
        if (hasBoughtMap != null) {
            hasBoughtMap.clear();
            hasBoughtMap = null;
        }
    }

    public void removeSkip() {
        if (kvStore != null) {
            kvStore.remove(KEY_SKIP_TIME);
        }
    }

    public void removeEvaluationBabyList() {
        if (kvStore != null) {
            kvStore.remove(KEY_BABY_LIST);
        }
    }

    /**
     * The listener adds no extras and caches nothing. The caller only gets back the RPC request
     * id.
     */
    public int requestEvaluationList(long bid, boolean quiz, boolean reFinished) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };

        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("quiz", quiz);
        param.put("reFinished", reFinished);
        String url = "/parenting/evaluation/quiz/info/list/get";
        return mRPCClient.runGetHttps(url, param, AssistantEvaluationQuizRes.class, listener, null);
    }

    /**
     * The answer is sent as the POST body.
     */
    public int requestEvaluationDone(AssistantEvaluationAnswer answer) {
        String url = "/parenting/evaluation/quiz/finish";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // A null finished flag counts as finished. Only an explicit false skips
                // sendParentRecord, and this check runs whatever the response code is.
                if(answer.getFinished() == null || answer.getFinished()){
                    ParentUtils.sendParentRecord();
                }
            }
        };
        return mRPCClient.runPostHttps(url, null, answer, AssistantEvaluationResultDetailRes.class, listener);
    }

    public int requestEvaluationDetail(long bid, boolean isDetail) {
        String url = "/parenting/evaluation/info/page/get";
        Map<String, Object> param = new HashMap<>();
        // A bid of 0 or below is left out of the query.
        if (bid > 0) {
            param.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // Tags the result so receivers can tell a detail request from other requests for
                // the same response type.
                parameter.putBoolean("isdetail", isDetail);
            }
        };
        return mRPCClient.runGetHttps(url, param, AssistantEvaluationResultDetailRes.class, listener, null);
    }

    /**
     * bid goes in the query, and the milestone list is the POST body.
     */
    public int requestMileStoneDateSet(long bid, List<AssistantMilestone> list) {
        String url = "/parenting/milestone/done/date/set";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runPostHttps(url, param, list, CommonRes.class, listener);
    }

    public void saveRecordNurse(long bid, FeedingAction action) {
        // One draft per baby. A bid of 42, for example, uses the key "key_record_nurse42".
        String key = "key_record_nurse" + bid;
        // A null action is ignored, so this method cannot clear a stored draft.
        if (kvStore != null && action != null) {
            Gson gson = GsonUtil.createGson();
            kvStore.edit().putString(key, gson.toJson(action)).apply();
        }
    }

    /**
     * Returns null when no draft is stored for the baby or when the stored JSON fails to parse.
     */
    public FeedingAction getRecordNurse(long bid) {
        String key = "key_record_nurse" + bid;
        if (kvStore != null) {
            String json = kvStore.getString(key, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    return gson.fromJson(json, FeedingAction.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Drops the DWApiCacheConfig entries for the pregnancy, single-baby and multi-baby homepage
     * endpoints. The request methods below write these entries through saveLastRequestStamp.
     */
    public void removePTLastRefreshTime(){
        DWApiCacheConfig.removeCache("/parenting/pt/preg/homepage/get/v2");
        DWApiCacheConfig.removeCache("/parenting/pt/homepage/get/v2");
        DWApiCacheConfig.removeCache("/parenting/pt/multi/baby/homepage/get");
    }

    /**
     * Same as removePTLastRefreshTime, except that the multi-baby endpoint entry is kept.
     */
    public void removePTAPILastRefreshTime(){
        DWApiCacheConfig.removeCache("/parenting/pt/preg/homepage/get/v2");
        DWApiCacheConfig.removeCache("/parenting/pt/homepage/get/v2");
    }

    /**
     * Daily-news lists keyed by baby or parenting-user id. It is filled from the DAO on a read
     * miss or replaced by a refreshed first page.
     */
    private HashMap<Long, List<ParentingDailyNewsItem>> dailyNewsMap = null;

    /**
     * Looks in memory first, then the DAO. A null DAO result is not cached, so the query repeats
     * on the next call, while an empty list is cached.
     */
    public List<ParentingDailyNewsItem> getDailyNewsItemList(long bid){
        if(dailyNewsMap != null && dailyNewsMap.get(bid) != null){
            return dailyNewsMap.get(bid);
        }else{
            if(dailyNewsMap == null){
                dailyNewsMap = new HashMap<>();
            }
            List<ParentingDailyNewsItem> list = ParentingDailyNewsDao.Instance().queryList(bid);
            if(list != null){
                dailyNewsMap.put(bid, list);
            }
            return list;
        }
    }

    /**
     * Sent as the page size by both course-list requests.
     */
    public static final int MAX_COURSE_COUNT = 20;
    public static final int MAX_DAILY_NEWS_COUNT = 20;

    public int requestParentingDailyNewsList(boolean refresh, final long puId, long listId, long startId, int startIndex, final int count, final int source, boolean unreadHistory){
        String url = "/parenting/news/list/get";
        Map<String, Object> param = new HashMap<>();
        // Each paging field is sent only when positive, so 0 means start from the beginning.
        if(puId > 0){
            param.put("puId", puId);
        }
        if(listId > 0){
            param.put("listId", listId);
        }
        if(startId > 0){
            param.put("startId", startId);
        }
        if(startIndex > 0){
            param.put("startIndex", startIndex);
        }
        // A negative source leaves the field out, while 0 is sent.
        if(source >= 0){
            param.put("source", source);
        }
        param.put("count", count);
        param.put("unreadHistory", unreadHistory);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if(code == 0){
                    // Only a refresh replaces the stored page. The DAO rows for this puId are
                    // deleted and the new list inserted, while load-more pages leave the DAO
                    // alone.
                    if(refresh){
                        ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) obj;
                        if(res != null && res.getList() != null){
                            ParentingDailyNewsDao.Instance().deleteAll(puId);
                            ParentingDailyNewsDao.Instance().insert(puId, res.getList());
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if(code == 0){
                    if(refresh){
                        ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) obj;
                        if(res != null && res.getList() != null){
                            if(dailyNewsMap == null){
                                dailyNewsMap = new HashMap<>();
                            }
                            // Keeps memory in step with the DAO write made in onResponse, again
                            // only for refresh.
                            dailyNewsMap.put(puId, res.getList());
                        }
                    }
                }
                // These extras are added whatever the response code, so receivers can always tell
                // a refresh from a load-more and know the source.
                parameter.putBoolean("refresh", refresh);
                parameter.putInt("key_parent_news_source", source);
            }
        };
        return mRPCClient.runGetHttps(url, param, ParentingDailyNewsListRes.class, listener, null);
    }

    public void setTmpRes(AssistantEvaluationResultDetailRes res) {
        tmpRes = res;
    }

    public AssistantEvaluationResultDetailRes getTmpRes() {
        return tmpRes;
    }

    /**
     * Drops both cached homepage JSON keys and the pregnancy homepage. It is called once a new
     * parent type is saved, so homepages stored under the old type are not read afterwards.
     */
    private void clearPregnantCache() {
        kvStore.edit()
                .remove(MAIN_REQUEST_KEY)
                .remove(MAIN_REQUEST_MULT_KEY)
                .apply();
        PregnantMgr.getInstance().removePtPregHomepageRes();
    }

    /**
     * Non-zero while a type request is in flight, and reset to 0 in afterResponse whatever the
     * result code.
     */
    private int pendingTypeRequestId = 0;
    /**
     * Non-null while a delayed type request is scheduled on the main handler.
     */
    private Runnable delayRequestRunnable = null;

    private void createDelayRunnable(){
        // The runnable sets the field back to null after firing, which allows the next debounce
        // window to start.
        delayRequestRunnable = new Runnable() {
            @Override
            public void run() {
                requestParentingNewParentType(true);
                delayRequestRunnable = null;
            }
        };
    }

    /**
     * Calls made while a request is scheduled are merged into it. Calls at 0, 100 and 300 ms, for
     * example, produce one request at 400 ms, and a call at 500 ms schedules a new one.
     */
    public void requestParentingNewParentTypeDelay400ms(){
        if(delayRequestRunnable == null) {
            createDelayRunnable();
            LifeApplication.mHandler.postDelayed(delayRequestRunnable, 400);
        }
    }

    public int requestParentingNewParentType(final boolean refresh) {
        // Deduplicates overlapping calls by returning the in-flight id instead of sending a second
        // request.
        if (pendingTypeRequestId != 0) {
            return pendingTypeRequestId;
        }

        String url = "/parenting/pt/homepage/type/get";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    PtUnitTypeRes res = (PtUnitTypeRes) obj;
                    if (res != null) {
                        // Stores the new type and drops the stored homepages, because those may
                        // belong to the previous type.
                        saveNewParentTypeRes(res);
                        clearPregnantCache();
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (code == 0) {
                    DWApiCacheConfig.saveLastRequestStamp("/parenting/pt/homepage/type/get", null);
                    PtUnitTypeRes res = (PtUnitTypeRes) obj;
                    if (res != null) {
                        // The in-memory homepages are nulled together, so the next reads fall back
                        // to the store, which clearPregnantCache has already cleared.
                        newParentTypeRes = res;
                        ptHomepageRes = null;
                        ptMultiBabyRes = null;
                        PregnantMgr.getInstance().clearPtPregHomepageRes();
                    }
                }
                // Reset before the refresh extra is added. It runs on failure too, so a failed
                // request does not block later ones.
                pendingTypeRequestId = 0;
                parameter.putBoolean("refresh", refresh);
            }
        };
        // The id is kept so that calls made before the response arrives get the same id back.
        pendingTypeRequestId = mRPCClient.runGetHttps(url, null, PtUnitTypeRes.class, listener, null);
        return pendingTypeRequestId;
    }

    private void saveNewParentTypeRes(PtUnitTypeRes res) {
        // A null response removes the stored key.
        if (res == null) {
            kvStore.edit().remove(KEY_NEW_PARENT_TYPE_RES).apply();
        } else {
            Gson gson = GsonUtil.createGson();
            kvStore.edit().putString(KEY_NEW_PARENT_TYPE_RES, gson.toJson(res)).apply();
        }
    }

    /**
     * Memory first, then the store. A parse failure leaves the field null, so the next call tries
     * the store again.
     */
    public PtUnitTypeRes getNewParentTypeRes() {
        if (newParentTypeRes == null) {
            Gson gson = GsonUtil.createGson();
            String json = kvStore.getString(KEY_NEW_PARENT_TYPE_RES, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    newParentTypeRes = gson.fromJson(json, PtUnitTypeRes.class);
                } catch (Exception e) {
                    newParentTypeRes = null;
                    e.printStackTrace();
                }
            }
        }
        return newParentTypeRes;
    }

    public void clearNewParentTypeRes() {
        // After this, getNewParentTypeRes reads the store again because the memory copy is null.
        kvStore.edit().putString(KEY_NEW_PARENT_TYPE_RES, null).apply();
        newParentTypeRes = null;
    }

    /**
     * Builds a "puId-type" key, so puId 5 with type 3 gives "5-3".
     */
    public static String createKey(long puId, int type) {
        return String.format("%d-%d", puId, type);
    }


    /**
     * Patches every card of type 38 in the chosen homepage. Each card's JSON is decoded, the
     * selected plan replaced and the JSON written back into the same card. The result is saved
     * through savePtHomepageRes, which persists only main-tab data to kvStore.
     */
    public void updateTaskCardInCache(PtInteractionTaskPlan plan, long bid, boolean isMainTab) {
        PtHomepageRes homepageRes;
        if (isMainTab) {
            homepageRes = getPtHomepageRes();
        } else {
            homepageRes = getPtHomepageSecond(bid);
        }

        // Nothing is saved when the chosen homepage is not cached.
        if (homepageRes == null) {
            return;
        }

        List<ParentingCard> card = homepageRes.getCardList();
        if (ArrayUtils.isNotEmpty(card)) {
            for (int i = 0; i < card.size(); i++) {
                ParentingCard parentingCard = card.get(i);
                if (parentingCard != null) {
                    if (parentingCard.getType() != null && parentingCard.getType() == 38) {
                        Gson gson = GsonUtil.createGson();
                        PtInteractionTaskCard ptCard = GsonUtil.convertJsonToObj(parentingCard.getData(),
                                PtInteractionTaskCard.class);
                        if (ptCard != null) {
                            // The plan replaces whatever selection the card held before, and a
                            // null plan clears it.
                            ptCard.setSelectPlan(plan);
                            String ptCardJson = gson.toJson(ptCard);
                            parentingCard.setData(ptCardJson);
                        }
                    }
                }
            }
        }

        savePtHomepageRes(homepageRes, bid, isMainTab);
    }

    /**
     * Marks every card of type 42 as completed (value 1) by re-serializing its data, then saves
     * the homepage as updateTaskCardInCache does.
     */
    public void updateRecordCard(long bid, boolean isMainTab) {
        PtHomepageRes homepageRes;
        if (isMainTab) {
            homepageRes = getPtHomepageRes();
        } else {
            homepageRes = getPtHomepageSecond(bid);
        }

        if (homepageRes == null) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        List<ParentingCard> card = homepageRes.getCardList();
        if (card != null && !card.isEmpty()) {
            for (int i = 0; i < card.size(); i++) {
                ParentingCard parentingCard = card.get(i);
                if (parentingCard != null && parentingCard.getType() != null && parentingCard.getType() == 42) {
                    PtRecordCard recordCard = GsonUtil.convertJsonToObj(parentingCard.getData(),
                            PtRecordCard.class);
                    if (recordCard != null) {
                        recordCard.setCompleted(1);
                        String aggregateJson = gson.toJson(recordCard);
                        parentingCard.setData(aggregateJson);
                    }
                }
            }
        }
        savePtHomepageRes(homepageRes, bid, isMainTab);
    }

    /**
     * Only a type-46 card whose cardIndex matches is touched. Inside it, every item with the given
     * itemId gets status 1. The card is re-serialized even if no item matched.
     */
    public void updateAggregateState(long bid, boolean isMainTab, int cardIndex, long itemId) {
        PtHomepageRes homepageRes;
        if (isMainTab) {
            homepageRes = getPtHomepageRes();
        } else {
            homepageRes = getPtHomepageSecond(bid);
        }
        if (homepageRes == null) {
            return;
        }

        List<ParentingCard> card = homepageRes.getCardList();
        Gson gson = GsonUtil.createGson();
        if (ArrayUtils.isNotEmpty(card)) {
            for (int i = 0; i < card.size(); i++) {
                ParentingCard parentingCard = card.get(i);
                if (parentingCard != null && parentingCard.getType() != null) {
                    if (parentingCard.getType() == 46 &&
                            parentingCard.getCardIndex() != null && parentingCard.getCardIndex() == cardIndex) {
                        ParentingAggregateCard aggregateCard = GsonUtil.convertJsonToObj(parentingCard.getData(),
                                ParentingAggregateCard.class);
                        if (aggregateCard != null && aggregateCard.getList() != null &&
                                !aggregateCard.getList().isEmpty()) {

                            for (ParentingAggregateItem item : aggregateCard.getList()) {
                                if (item != null && item.getItemId() != null && item.getItemId() == itemId) {
                                    item.setStatus(1);
                                }
                            }
                            String aggregateJson = gson.toJson(aggregateCard);
                            parentingCard.setData(aggregateJson);
                        }
                    }
                }
            }
        }

        savePtHomepageRes(homepageRes, bid, isMainTab);
    }

    /**
     * Looks in memory, then the DAO by course id only. DAO misses are not cached, so a later call
     * queries again.
     */
    public ParentingCourseDetail getMusicCourseDetail(long courseId) {
        if (musicCourseDetailCache == null) {
            musicCourseDetailCache = new LongSparseArray<>();
        }
        ParentingCourseDetail detail = musicCourseDetailCache.get(courseId);
        if (detail != null) {
            return detail;
        }
        detail = CourseDetailDao.Instance().query(courseId);
        if (detail != null) {
            musicCourseDetailCache.put(courseId, detail);
        }
        return detail;
    }

    /**
     * Static so that payment flows can call it without the manager. The message carries the course
     * id and whether it came from the course detail page, and nothing is sent if the looper is
     * unavailable.
     */
    public static void sendPaySuccessMessage(long courseId, boolean isFromCourseDetail) {
        BTMessageLooper looper = DWMessageLoopMgr.getMessageLooper();
        if (looper != null) {
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putLong(KEY_COURSE_ID, courseId);
            bundle.putBoolean("key_from_course_detail", isFromCourseDetail);
            message.setData(bundle);
            looper.sendMessage(ParentAstMgr.KEY_ON_COURSE_PAY_SUCCESS, message);
        }
    }

    /**
     * Returns false when the map has never been filled, for example right after clearCaches.
     */
    public boolean isHasBought(long courseId) {
        if (hasBoughtMap != null) {
            return V.tb(hasBoughtMap.get(courseId));
        }
        return false;
    }

    /**
     * Creates the map on the first write.
     */
    public void setHasBought(long courseId, boolean hasBought) {
        if (hasBoughtMap == null) {
            hasBoughtMap = new HashMap<>();
        }
        hasBoughtMap.put(courseId, hasBought);
    }

    /**
     * Returns null when no play list has been stored for the course, or when the maps have been
     * cleared.
     */
    public List<ParentingCourseChapter> getChapterPlayList(long courseId) {
        if (chapterPlayListMap != null) {
            return chapterPlayListMap.get(courseId);
        }
        return null;
    }

    /**
     * A linear scan of the stored play list. Chapters with a null id never match.
     */
    public ParentingCourseChapter getChapterById(long courseId, long chapterId) {
        List<ParentingCourseChapter> chapters = getChapterPlayList(courseId);
        if (chapters != null && !chapters.isEmpty()) {
            for (ParentingCourseChapter chapter : chapters) {
                if (chapter != null && chapter.getChapterId() != null &&
                        chapter.getChapterId() == chapterId) {
                    return chapter;
                }
            }
        }
        return null;
    }

    /**
     * Stamps each chapter with the course id and name so updateChapterInfo can find the list again
     * from a single chapter. The passed list object itself is stored, not a new one.
     */
    public void setChapterPlayList(long courseId, String courseName, List<ParentingCourseChapter> chapters) {
        if (chapterPlayListMap == null) {
            chapterPlayListMap = new HashMap<>();
        }
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i) != null) {
                    chapters.get(i).setCourseId(courseId);
                    chapters.get(i).setCourseName(courseName);
                }
            }
        }
        // A null list is stored as well, which makes getChapterPlayList return null for that
        // course.
        chapterPlayListMap.put(courseId, chapters);
    }

    /**
     * The same search as getChapterById but on a list the caller already holds. The
     * seek-correction methods use it.
     */
    private ParentingCourseChapter findChapterById(List<ParentingCourseChapter> chapters, long chapterId) {
        if (chapters != null) {
            for (ParentingCourseChapter chapter : chapters) {
                if (chapter != null && chapter.getChapterId() != null &&
                        chapter.getChapterId() == chapterId) {
                    return chapter;
                }
            }
        }
        return null;
    }

    /**
     * Works out the playable length. A positive seek duration wins; otherwise the skipped segment
     * lengths are subtracted from the full duration. For a duration of 600 with segments [60,90]
     * and [300,420], the result is 600-30-120 = 450.
     */
    public int getChapterDuration(ParentingCourseChapter chapter) {
        int duration = 0;
        if (chapter != null) {
            duration = V.ti(chapter.getSeekDuration());
            if (duration > 0) {
                return duration;
            }
            duration = V.ti(chapter.getDuration());
            if (duration > 0) {
                List<CourseDurationBean> seekList = chapter.getSeekList();
                if (ArrayUtils.isNotEmpty(seekList)) {
                    for (CourseDurationBean bean : seekList) {
                        // Segments missing either bound are ignored, and so are segments whose end
                        // is before their start.
                        if (bean == null || bean.getDurationEnd() == null || bean.getDurationStart() == null) {
                            continue;
                        }
                        int delta = bean.getDurationEnd() - bean.getDurationStart();
                        if (delta >= 0) {
                            duration -= delta;
                        }
                    }
                }
            }

        }
        return duration;
    }

    /**
     * Used both as SparseArray keys and as the DAO type value, so the two caches stay aligned.
     */
    public static final int TYPE_COURSE_QUALITY = 1;
    public static final int TYPE_COURSE_MY = 2;

    /**
     * Memory first, then the DAO. A null DAO result is not cached.
     */
    public List<ParentingCourse> getQualityCourseList() {
        if (courseListCache == null) {
            courseListCache = new SparseArray<>();
        }
        List<ParentingCourse> list = courseListCache.get(TYPE_COURSE_QUALITY);
        if (list != null) {
            return list;
        }
        list = ParentingCourseDao.Instance().queryList(TYPE_COURSE_QUALITY);
        if (list != null) {
            courseListCache.put(TYPE_COURSE_QUALITY, list);
        }
        return list;
    }

    /**
     * Same pattern as getQualityCourseList, for the user's own courses.
     */
    public List<ParentingCourse> getMyCourseList() {
        if (courseListCache == null) {
            courseListCache = new SparseArray<>();
        }
        List<ParentingCourse> list = courseListCache.get(TYPE_COURSE_MY);
        if (list != null) {
            return list;
        }
        list = ParentingCourseDao.Instance().queryList(TYPE_COURSE_MY);
        if (list != null) {
            courseListCache.put(TYPE_COURSE_MY, list);
        }
        return list;
    }

    /**
     * Formats the id and secret with an underscore. Course 12 with secret "abc" gives "12_abc",
     * and a null secret gives "12_null".
     */
    private static String buildCourseKey(long courseId, String secret) {
        return String.format("%s_%s", courseId, secret);
    }

    /**
     * Looks in memory under the combined key, then the DAO by id and secret, and caches hits only.
     */
    public ParentingCourseDetail getCourseDetail(long courseId, String secret) {
        String key = buildCourseKey(courseId, secret);
        if (courseDetailCache == null) {
            courseDetailCache = new HashMap<>();
        }
        ParentingCourseDetail detail = courseDetailCache.get(key);
        if (detail != null) {
            return detail;
        }
        detail = CourseDetailDao.Instance().query(courseId, secret);
        if (detail != null) {
            courseDetailCache.put(key, detail);
        }
        return detail;
    }

    /**
     * Rebuilds player state from a cached course detail. It updates the purchase flag, then takes
     * the first type-1 module whose JSON yields a non-empty chapter list as the play list.
     */
    private void refreshMusicCourse(long courseId) {
        ParentingCourseDetail detail = getMusicCourseDetail(courseId);
        if (detail != null) {
            String headPic = detail.getHeadPic();
            String name = detail.getName();
            boolean hasBought = V.tb(detail.getHasBought());
            setHasBought(courseId, hasBought);
            List<ParentingCourseDetailModule> modules = detail.getModules();
            GsonUtil.createGson();
            List<ParentingCourseChapter> chapters = null;
            if (modules != null && !modules.isEmpty()) {
                for (int i = 0; i < modules.size(); i++) {
                    ParentingCourseDetailModule module = modules.get(i);
                    if (module != null && module.getType() != null && !TextUtils.isEmpty(module.getData())) {
                        if (module.getType() == 1) {
                            Type typeC = new TypeToken<List<ParentingCourseChapter>>() {
                            }.getType();
                            chapters = GsonUtil.convertJsonToObj(module.getData(), typeC);
                            if (chapters != null && !chapters.isEmpty()) {
                                //目前只认第一个播放列表
                                setChapterPlayList(courseId, name, chapters);
                                // The break keeps any later type-1 modules from replacing the
                                // first valid list.
                                break;
                            }
                        }
                    }
                }
            }
            // The player is re-initialised only while music is playing. The current music id is
            // passed so playback stays on the same item, now with the updated purchase flag.
            if (BBMusicHelper.getBBState() == BBState.Playing && chapters != null) {
                List<BBMusicItem> items = ParentMusicItemFactory.generateBBMusicItemListWithChapter(chapters, headPic);
                if (items == null) {
                    return;
                }
                BBMusicHelper.initBBMusicItem(items, BBMusicHelper.getBBMusicId(), true, hasBought);
            }
        }
    }

    public int requestCourseDetail(final long courseId, final String secret, final boolean isBuy, final boolean isFromCourseDetail) {
        String url = "/parenting/course/detail/get";
        Map<String, Object> param = new HashMap<>();
        param.put("courseId", courseId);
        // The secret is optional, and an empty one is left out.
        if (!TextUtils.isEmpty(secret)) {
            param.put("secret", secret);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) obj;
                    if (res != null) {
                        // Old rows for this id and secret are deleted before the insert, so a
                        // response without a detail leaves no row.
                        CourseDetailDao.Instance().delete(courseId, secret);
                        ParentingCourseDetail detail = res.getCourseDetail();
                        if (detail != null) {
                            CourseDetailDao.Instance().insert(detail);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (code == 0) {
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) obj;
                    if (courseDetailCache == null) {
                        courseDetailCache = new HashMap<>();
                    }
                    if (musicCourseDetailCache == null) {
                        musicCourseDetailCache = new LongSparseArray<>();
                    }
                    String key = buildCourseKey(courseId, secret);
                    ParentingCourseDetail detail = res.getCourseDetail();
                    // A response without a detail removes both memory entries, matching the DAO
                    // delete in onResponse.
                    if (detail == null) {
                        courseDetailCache.remove(key);
                        musicCourseDetailCache.remove(courseId);
                    } else {
                        courseDetailCache.put(key, detail);
                        musicCourseDetailCache.put(courseId, detail);
                    }

                }
                // Runs whatever the response code. After a purchase, the player list is refreshed
                // from whatever detail is cached and the pay-success message is broadcast.
                if (isBuy) {
                    refreshMusicCourse(courseId);
                    sendPaySuccessMessage(courseId, isFromCourseDetail);
                }
            }
        };
        return mRPCClient.runGetHttps(url, param, ParentingCourseDetailRes.class, listener, null);
    }

    /**
     * Looks a course up by an outside code. The course id comes from the returned detail, so the
     * request needs no id.
     */
    public int requestCourseDetailByOutCode(String outCode) {
        String url = "/parenting/course/detail/get/by/outcode";
        Map<String, Object> param = new HashMap<>();
        param.put("outCode", outCode);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) obj;
                    if (res != null) {
                        ParentingCourseDetail detail = res.getCourseDetail();
                        if (detail != null) {
                            // A missing id becomes 0, and the DAO row for that id is replaced.
                            long courseId = detail.getCourseId() == null ? 0 : detail.getCourseId();
                            CourseDetailDao.Instance().delete(courseId);
                            CourseDetailDao.Instance().insert(detail);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (code == 0) {
                    if (courseDetailCache == null) {
                        courseDetailCache = new HashMap<>();
                    }
                    if (musicCourseDetailCache == null) {
                        musicCourseDetailCache = new LongSparseArray<>();
                    }
                    ParentingCourseDetailRes res = (ParentingCourseDetailRes) obj;
                    if (res != null) {
                        ParentingCourseDetail detail = res.getCourseDetail();
                        if (detail != null) {
                            long courseId = detail.getCourseId() == null ? 0 : detail.getCourseId();
                            // Keyed with the secret returned in the detail, so a later
                            // getCourseDetail call with the same id and secret finds it.
                            String key = buildCourseKey(courseId, detail.getSecret());
                            courseDetailCache.put(key, detail);
                            musicCourseDetailCache.put(courseId, detail);
                        }
                    }
                }
            }
        };

        return mRPCClient.runGetHttps(url, param, ParentingCourseDetailRes.class, listener, null);
    }

    /**
     * Only positive paging values are sent, and the page size is fixed at MAX_COURSE_COUNT.
     */
    public int requestQualityCourseList(final boolean refresh, final long puId, long listId, long startId, int startIndex) {
        String url = "/parenting/course/list/get";
        Map<String, Object> param = new HashMap<>();
        if (puId > 0) {
            param.put("puId", puId);
        }
        if (listId > 0) {
            param.put("listId", listId);
        }
        if (startId > 0) {
            param.put("startId", startId);
        }
        if (startIndex > 0) {
            param.put("startIndex", startIndex);
        }
        param.put("count", MAX_COURSE_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    ParentingCourseListRes res = (ParentingCourseListRes) obj;
                    if (res != null) {
                        // A refresh deletes the stored quality list even when the new list is
                        // null. Load-more pages never touch the DAO or the memory cache.
                        if (refresh) {
                            List<ParentingCourse> list = res.getCourses();
                            ParentingCourseDao.Instance().delete(TYPE_COURSE_QUALITY);
                            if (list != null) {
                                ParentingCourseDao.Instance().insertList(TYPE_COURSE_QUALITY, list);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (code == 0) {
                    ParentingCourseListRes res = (ParentingCourseListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            List<ParentingCourse> list = res.getCourses();
                            if (courseListCache == null) {
                                courseListCache = new SparseArray<>();
                            }
                            // A null list removes the memory entry, so the next read falls back to
                            // the now-empty DAO.
                            if (list == null) {
                                courseListCache.remove(TYPE_COURSE_QUALITY);
                            } else {
                                courseListCache.put(TYPE_COURSE_QUALITY, list);
                            }
                        }
                    }
                }
                parameter.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps(url, param, ParentingCourseListRes.class, listener, null);
    }

    /**
     * Mirrors requestQualityCourseList for the user's own courses, but it sends no puId and adds
     * no refresh extra.
     */
    public int requestMyCourseList(final boolean refresh, long listId, long startId, int startIndex) {
        String url = "/parenting/course/list/get/for/user";
        Map<String, Object> param = new HashMap<>();
        if (listId > 0) {
            param.put("listId", listId);
        }
        if (startId > 0) {
            param.put("startId", startId);
        }
        if (startIndex > 0) {
            param.put("startIndex", startIndex);
        }
        param.put("count", MAX_COURSE_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    ParentingCourseListRes res = (ParentingCourseListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            List<ParentingCourse> list = res.getCourses();
                            ParentingCourseDao.Instance().delete(TYPE_COURSE_MY);
                            if (list != null) {
                                ParentingCourseDao.Instance().insertList(TYPE_COURSE_MY, list);
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (code == 0) {
                    ParentingCourseListRes res = (ParentingCourseListRes) obj;
                    if (res != null) {
                        if (refresh) {
                            List<ParentingCourse> list = res.getCourses();
                            if (courseListCache == null) {
                                courseListCache = new SparseArray<>();
                            }
                            if (list == null) {
                                courseListCache.remove(TYPE_COURSE_MY);
                            } else {
                                courseListCache.put(TYPE_COURSE_MY, list);
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps(url, param, ParentingCourseListRes.class, listener, null);
    }

    public int requestChapter(final long chapterId, final String secret) {
        // The music bar loading state starts before the request. This method clears it only on
        // failure.
        ConfigUtils.showMusicBarLoading();
        String url = "/parenting/course/chapter/url/get";
        Map<String, Object> param = new HashMap<>();
        param.put("chapterId", chapterId);
        param.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // The id and secret are added whatever the code, so receivers can match the
                // response to the requested chapter.
                parameter.putLong("id", chapterId);
                parameter.putString("secret", secret);
                if (code == 0) {
                    ParentingCourseChapterRes res = (ParentingCourseChapterRes) obj;
                    if (res != null) {
                        ParentingCourseChapter chapter = res.getCourseChapter();
                        // Merges the returned URL and durations into the cached play-list entry so
                        // the player can use them.
                        updateChapterInfo(chapter);
                    }
                } else {
                    ConfigUtils.hideMusicBarLoading();
                }
            }
        };
        return mRPCClient.runGetHttps(url, param, ParentingCourseChapterRes.class, listener, null);
    }

    /**
     * Updates the first entry with the same chapter id in its course's play list. Nothing happens
     * when that list is not cached, and a null course id looks up course 0.
     */
    private void updateChapterInfo(ParentingCourseChapter chapter) {
        if (chapter == null) {
            return;
        }
        List<ParentingCourseChapter> chapters = getChapterPlayList(chapter.getCourseId() == null ? 0 : chapter.getCourseId());
        if (chapters != null) {
            long chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
            for (int i = 0; i < chapters.size(); i++) {
                ParentingCourseChapter item = chapters.get(i);
                if (item != null && item.getChapterId() != null && chapterId == item.getChapterId()) {
                    item.setDuration(chapter.getDuration());
                    item.setUrl(chapter.getUrl());
                    item.setMediaUrl(chapter.getMediaUrl());
                    item.setSeekDuration(chapter.getSeekDuration());
                    item.setSeekList(chapter.getSeekList());
                    // Playback fields are copied onto the existing entry object so that holders of
                    // the list see the new values.
                    break;
                }
            }
        }
    }

    /**
     * On success, the returned course fills the purchase flag, the play list and the music detail
     * cache in a single step.
     */
    public int requestChapterDetail(long chapterId, String secret) {
        String url = "/parenting/course/chapter/detail/get";
        Map<String, Object> param = new HashMap<>();
        param.put("chapterId", chapterId);
        param.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {

            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (code == 0) {
                    ParentingCourseChapterDetailRes res = (ParentingCourseChapterDetailRes) obj;
                    if (res != null) {
                        ParentingCourseDetail detail = res.getCourse();
                        if (detail != null) {
                            long courseId = detail.getCourseId() == null ? 0 : detail.getCourseId();
                            // A null purchase flag is stored as false, and a null name becomes an
                            // empty string.
                            setHasBought(courseId, detail.getHasBought() == null ? false : detail.getHasBought());
                            String courseName = detail.getName() == null ? "" : detail.getName();
                            setChapterPlayList(courseId, courseName, res.getChapters());
                            if (musicCourseDetailCache == null) {
                                musicCourseDetailCache = new LongSparseArray<>();
                            }
                            musicCourseDetailCache.put(courseId, detail);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps(url, param, ParentingCourseChapterDetailRes.class, listener, null);
    }

    public List<ChapterProgress> queryProgressListByCourseId(long courseId) {
        return ChapterProgressDao.Instance().queryList(courseId);
    }

    public ChapterProgress queryChapterProgress(long courseId, long chapterId) {
        return ChapterProgressDao.Instance().query(courseId, chapterId);
    }

    /**
     * Returns a resume position. It returns -1 when there is no record, the duration is 0, or at
     * least 99% has been played. With a duration of 600, a played time of 590 gives 98% and
     * returns 590, while 595 gives 99% and returns -1.
     */
    public int getCurrentChapterProgress(long courseId, long chapterId) {
        ChapterProgress chapterProgress = queryChapterProgress(courseId, chapterId);
        if (chapterProgress != null && chapterProgress.duration > 0) {
            int completionStatus = chapterProgress.playedTime * 100 / chapterProgress.duration;
            if (completionStatus < 99) {
                return chapterProgress.playedTime;
            }
        }
        return -1;
    }

    /**
     * Loads or creates the progress row and overwrites its duration and played time. The completed
     * flag only moves from 0 to 1, so the completion message fires once per chapter.
     */
    public int updateChapterProgress(final long courseId, final long chapterId, int duration, int playedTime) {
        ChapterProgress chapterProgress = ChapterProgressDao.Instance().query(courseId, chapterId);
        if (chapterProgress == null) {
            chapterProgress = new ChapterProgress();
        }

        chapterProgress.courseId = courseId;
        chapterProgress.chapterId = chapterId;
        chapterProgress.duration = duration;
        chapterProgress.playedTime = playedTime;
        // Integer percentage with a zero-duration guard, for example 594*100/600 = 99, which
        // counts as complete.
        if (chapterProgress.completed == 0 && duration> 0 && playedTime*100/duration >= 99) {
            chapterProgress.completed = 1;
            // The broadcast is posted to the main handler, and the DAO update below does not wait
            // for it.
            LifeApplication.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendChapterCompletedMessage(courseId, chapterId);
                }
            });
        }

        return ChapterProgressDao.Instance().update(chapterProgress);
    }

    private void sendChapterCompletedMessage(long courseId, long chapterId){
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        // The Bundle is attached before it is filled. Because the message holds a reference, the
        // values put afterwards still arrive.
        message.setData(bundle);
        bundle.putLong("course_id", courseId);
        bundle.putLong("chapter_id", chapterId);
        DWMessageLoopMgr.getMessageLooper().sendMessage("key_completed_chapter_play_state", message);
    }

    /**
     * Builds a fresh row. A duration of 0 counts as not completed, and otherwise it uses the same
     * 99% rule as updateChapterProgress.
     */
    public int insertChapterProgress(long courseId, long chapterId, int duration, int playedTime) {
        ChapterProgress chapterProgress = new ChapterProgress();

        chapterProgress.courseId = courseId;
        chapterProgress.chapterId = chapterId;
        chapterProgress.duration = duration;
        chapterProgress.playedTime = playedTime;
        if(duration == 0) {
            chapterProgress.completed = 0;
        } else if((playedTime *100/ duration) >= 99){
            chapterProgress.completed = 1;
        } else {
            chapterProgress.completed = 0;
        }
        return ChapterProgressDao.Instance().insert(chapterProgress);
    }

    /**
     * Adds up listening time across chapters. A completed chapter counts its full duration and any
     * other chapter its played time. Chapter A completed with duration 600 and chapter B played
     * 120 of 900 gives 720.
     */
    public int getCourseAllPlayedTime(long courseId) {
        int courseAllPlayedTime = 0;
        List<ChapterProgress> chapterProgressList = queryProgressListByCourseId(courseId);
        if (chapterProgressList != null && !chapterProgressList.isEmpty()){
            for(ChapterProgress chapterProgress : chapterProgressList){
                if(chapterProgress == null){
                    continue;
                }
                // 如果该节已播放完，直接累加该节课的总时长
                if (chapterProgress.completed == 1) {
                    courseAllPlayedTime += chapterProgress.duration;
                } else {
                    courseAllPlayedTime += chapterProgress.playedTime;
                }
            }
        }
        return courseAllPlayedTime;
    }

    /**
     * Writes a new object holding only the two ids and returns the DAO result.
     */
    public int updateCourseLastChapter(long courseId, long chapterId) {
        CourseLastChapter courseLastChapter = new CourseLastChapter();

        courseLastChapter.courseId = courseId;
        courseLastChapter.chapterId = chapterId;

        return CourseLastChapterDao.Instance().update(courseLastChapter);
    }

    public int insertCourseLastChapter(long courseId, long chapterId) {
        CourseLastChapter courseLastChapter = new CourseLastChapter();

        courseLastChapter.courseId = courseId;
        courseLastChapter.chapterId = chapterId;

        return CourseLastChapterDao.Instance().insert(courseLastChapter);
    }

    private CourseLastChapter queryCourseLastChapter(long courseId) {
        return CourseLastChapterDao.Instance().query(courseId);
    }

    /**
     * Returns -1 when the course has no stored last chapter.
     */
    public long queryCourseLastChapterId(long courseId) {
        CourseLastChapter courseLastChapter = queryCourseLastChapter(courseId);
        if (courseLastChapter != null) {
            return courseLastChapter.chapterId;
        }
        return -1;
    }

    /**
     * Converts a UI position, which excludes skipped segments, into a media position. It adds each
     * segment's length when the running value is past the segment start. The segments must be in
     * ascending order. With segments [60,90] and [300,420], UI 280 becomes 310 and then 430.
     */
    @Override
    public int correctUIToPlayer(int progress) {
        int jump = progress;
        long id = BBMusicHelper.getBBMusicId();
        long courseId = BBMusicHelper.getBBSetId();
        List<ParentingCourseChapter> chapters = getChapterPlayList(courseId);
        ParentingCourseChapter chapter = findChapterById(chapters, id);
        if (chapter != null) {
            List<CourseDurationBean> list = chapter.getSeekList();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    CourseDurationBean bean = list.get(i);
                    if (bean != null && bean.getDurationStart() != null && bean.getDurationEnd() != null &&
                            jump > bean.getDurationStart()) {
                        //跳过之后的进度
                        int delta = bean.getDurationEnd() - bean.getDurationStart();
                        jump += delta;
                    }
                }
            }
        }
        return jump;
    }

    /**
     * The inverse of correctUIToPlayer. Walking the segments from the last one, it subtracts each
     * length once the media position is at or past the segment end. With the same segments, media
     * 430 gives 310 and then 280.
     */
    @Override
    public int correctPlayerToUI(int progress) {
        int current = progress;
        BTLog.d("ParentAstMgr", "correctPlayerToUI: play current = " + progress);
        long id = BBMusicHelper.getBBMusicId();
        long courseId = BBMusicHelper.getBBSetId();
        List<ParentingCourseChapter> chapters = getChapterPlayList(courseId);
        ParentingCourseChapter chapter = findChapterById(chapters, id);
        if (chapter != null) {
            List<CourseDurationBean> list = chapter.getSeekList();
            if (list != null && !list.isEmpty()) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    CourseDurationBean bean = list.get(i);
                    if (bean != null && bean.getDurationStart() != null && bean.getDurationEnd() != null) {
                        if (current >= bean.getDurationEnd()) {
                            //跳过之后的进度
                            int delta = bean.getDurationEnd() - bean.getDurationStart();
                            current -= delta;
                        }
                    }
                }
            }
        }
        BTLog.d("ParentAstMgr", "correctPlayerToUI: ui current = " + current);
        return current;
    }

    /**
     * When the raw media position falls strictly inside a skipped segment, it moves to that
     * segment's end, so 75 within [60,90] becomes 90. Exact boundaries stay as they are, and the
     * last matching segment is used.
     */
    @Override
    public int correctPlayer(int progress) {
        int player = progress;
        long id = BBMusicHelper.getBBMusicId();
        long courseId = BBMusicHelper.getBBSetId();
        List<ParentingCourseChapter> chapters = getChapterPlayList(courseId);
        ParentingCourseChapter chapter = findChapterById(chapters, id);
        if (chapter != null) {
            List<CourseDurationBean> list = chapter.getSeekList();
            if (list != null && !list.isEmpty()) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    CourseDurationBean bean = list.get(i);
                    if (bean != null && bean.getDurationStart() != null && bean.getDurationEnd() != null &&
                            progress > bean.getDurationStart() && progress < bean.getDurationEnd()) {
                        BTLog.d("ParentAstMgr", "correctPlayer: jump = " + progress + ", seekTo = " + bean.getDurationEnd());
                        player = bean.getDurationEnd();
                        break;
                    }
                }
            }
        }
        return player;
    }

    /**
     * Converts the id to a string to match how updateTask stores keys.
     */
    public PointItem getTask(long id){
        if(taskMap != null){
            return taskMap.get(String.valueOf(id));
        }
        return null;
    }

    public Integer getPoint(long bid){
        if(pointMap != null){
            return pointMap.get(String.valueOf(bid));
        }
        return null;
    }

    /**
     * The key is String.valueOf(bid), which getTask produces from its id argument.
     */
    public void updateTask(long bid, PointItem task){
        if(taskMap == null){
            taskMap = new HashMap<>();
        }
        taskMap.put(String.valueOf(bid), task);
    }

    public void updatePoint(long bid, Integer point){
        if(pointMap == null){
            pointMap = new HashMap<>();
        }
        pointMap.put(String.valueOf(bid), point);
    }

    /**
     * pageLevel 0 marks the main tab. Only that level is written to kvStore and stamped in
     * DWApiCacheConfig, while other levels stay in the memory-only second cache. Device info is
     * sent as the POST body.
     */
    public int requestParentHome(final long bid, final int pageLevel) {
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("pageLevel", pageLevel);
        String url = "/parenting/pt/homepage/get/v2";
        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(LifeApplication.instance);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    PtHomepageRes res = (PtHomepageRes) obj;
                    savePtHomepageRes(res, bid, pageLevel == 0);
                    if (pageLevel == 0) {
                        DWApiCacheConfig.saveLastRequestStamp("/parenting/pt/homepage/get/v2", bid);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (code == 0) {
                    PtHomepageRes res = (PtHomepageRes) obj;
                    // The overlay download is skipped when the page carries a preterm-labor page.
                    // It is passed tag 1002 for OptOverlayMgr.
                    if (res != null && res.getPretermLaborPage() == null) {
                        OptAdOverlay ptOverlay = res.getPtOverlay();
                        if (ptOverlay != null) {
                            OptOverlayMgr.getInstance().downloadOptOverlay(ptOverlay, 1002);
                        }
                    }
                }
            }

        };
        return mRPCClient.runPostHttps(url, param, deviceInfo, PtHomepageRes.class, listener);
    }

    /**
     * Creates the second-tab cache again after deleteAll has set it to null.
     */
    private void ensureSecondCache(){
        if(secondHomepageCache == null){
            secondHomepageCache = new LongSparseArray<>();
        }
    }

    /**
     * A null response is ignored. The main tab goes to memory and to kvStore as JSON, other tabs
     * go only to the second-tab cache under bid, so they do not survive a restart.
     */
    private void savePtHomepageRes(PtHomepageRes res, long bid, boolean isMainTab) {
        if (res == null) {
            return;
        }
        if (isMainTab) {
            ptHomepageRes = res;
            Gson gson = GsonUtil.createGson();
            String json = gson.toJson(res);
            kvStore.edit().putString(MAIN_REQUEST_KEY, json).apply();
        } else {
            ensureSecondCache();
            secondHomepageCache.put(bid, res);
        }
    }

    /**
     * Clears the main homepage from memory and the store and empties the second-tab cache. The
     * multi-baby and type responses are not touched.
     */
    public void cleanPtHomeRes() {
        if (ptHomepageRes != null) {
            ptHomepageRes = null;
        }

        if (kvStore != null) {
            kvStore.edit().putString(MAIN_REQUEST_KEY, null).apply();
        }


        if (secondHomepageCache != null) {
            secondHomepageCache.clear();
        }
    }

    /**
     * Removes the first card of the given type from the chosen homepage and saves it. Stopping
     * after one removal avoids stepping past a shifted index. When no homepage is cached, the save
     * ignores the null.
     */
    public void updateHomePageResByDeleteRecord(long bid, boolean isMainTab, int type) {
        PtHomepageRes homepageRes;
        if (isMainTab) {
            homepageRes = getPtHomepageRes();
        } else {
            homepageRes = getPtHomepageSecond(bid);
        }
        if (homepageRes != null) {
            if (homepageRes.getCardList() != null) {
                List<ParentingCard> cardList = homepageRes.getCardList();
                for (int i = 0; i < homepageRes.getCardList().size(); i++) {
                    ParentingCard card = cardList.get(i);
                    if (card.getType() != null && card.getType() == type) {
                        homepageRes.getCardList().remove(card);
                        break;
                    }
                }
            }
        }

        savePtHomepageRes(homepageRes, bid, isMainTab);

    }

    /**
     * Loads lazily from kvStore. A parse failure leaves the field null, so the next call tries
     * again.
     */
    public PtHomepageRes getPtHomepageRes() {
        if (ptHomepageRes == null) {
            String json = kvStore.getString(MAIN_REQUEST_KEY, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    ptHomepageRes = gson.fromJson(json, PtHomepageRes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ptHomepageRes;
    }

    /**
     * Memory only, and returns null for a bid whose homepage was never loaded in this process.
     */
    public PtHomepageRes getPtHomepageSecond(long bid) {
        ensureSecondCache();
        return secondHomepageCache.get(bid);
    }

    public int requestMultHome() {
        String url = "/parenting/pt/multi/baby/homepage/get";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    PtMultiBabyRes res = (PtMultiBabyRes) obj;
                    // Saved in onResponse, which also stamps the request in DWApiCacheConfig.
                    // afterResponse does nothing here.
                    saveMultiBabyRes(res);
                    DWApiCacheConfig.saveLastRequestStamp("/parenting/pt/multi/baby/homepage/get", null);
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {

            }


        };
        return mRPCClient.runGetHttps(url, null, PtMultiBabyRes.class, listener, null);
    }

    /**
     * A null response is ignored, so a failed parse never wipes the stored copy.
     */
    private void saveMultiBabyRes(PtMultiBabyRes res) {
        if (res == null) {
            return;
        }
        ptMultiBabyRes = res;
        Gson gson = GsonUtil.createGson();
        String json = gson.toJson(res);
        kvStore.edit().putString(MAIN_REQUEST_MULT_KEY, json).apply();
    }


    public PtMultiBabyRes getPtMultHomepageRes() {
        if (ptMultiBabyRes == null) {
            String json = kvStore.getString(MAIN_REQUEST_MULT_KEY, null);
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    ptMultiBabyRes = gson.fromJson(json, PtMultiBabyRes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ptMultiBabyRes;
    }

    /**
     * Clears the "new" flag and the remind count of the first baby whose BID matches, then writes
     * the whole response back to kvStore. It returns false when nothing matched or nothing is
     * cached.
     */
    public boolean resetBabyItem(long bid) {
        PtMultiBabyRes res = getPtMultHomepageRes();
        if (res == null) {
            return false;
        }
        List<PtBaby> list = res.getBabyList();
        if (list == null || list.isEmpty()) {
            return false;
        }
        boolean refresh = false;
        for (PtBaby baby : list) {
            if (baby == null || baby.getBabyData() == null || baby.getBabyData().getBID() == null ||
                    baby.getBabyData().getBID() != bid) {
                continue;
            }
            baby.setBabyNew(false);
            baby.setRemindCount(0l);
            refresh = true;
            break;
        }
        if (refresh) {
            saveMultiBabyRes(res);
        }
        return refresh;
    }

    /**
     * bid is sent only when positive, and type is always sent.
     */
    public int requestNewParentingToolsV2(int type, long bid) {
        String url = "/parenting/pt/tool/get/v2";
        Map<String, Object> param = new HashMap<>();
        if (bid > 0) {
            param.put("bid", bid);
        }
        param.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runGetHttps(url, param, PtToolGroupRes.class, listener, null);
    }

    public int requestPTNewCardStatusChanged(final int type, final long itemId, final long bid,
                                             long planId, final int pregnant) {
        // Returns 0 without sending anything for a bid of 0 or below, so callers get 0 instead of
        // a request id.
        if (bid <= 0) {
            return 0;
        }
        String url = "/parenting/pt/card/item/status/changed";
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        param.put("itemId", itemId);
        param.put("pregnant", pregnant);
        param.put("bid", bid);
        if (planId > 0) {
            param.put("planId", planId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
                if (code == 0) {
                    // On success, pregnant == 1 routes the read mark to PregnantMgr, and any other
                    // value to this manager's cached homepage.
                    boolean isPreg = pregnant == 1;
                    updateDailyNewsReadState(isPreg, bid, itemId, type);
                }
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("itemId", itemId);
            }
        };
        return mRPCClient.runPostHttps(url, param, null, CommonRes.class, listener);
    }

    /**
     * Both id lists go in a request body object. The lists are passed as given, so null is sent as
     * is.
     */
    public int requestNewParentingHomePageBabySelect(final List<Long> visibleBids,
                                                     final List<Long> invisibleBids) {
        String url = "/parenting/pt/unit/baby/select";
        ParentingShowBaby showBaby = new ParentingShowBaby();
        showBaby.setVisibleBids(visibleBids);
        showBaby.setInvisibleBids(invisibleBids);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runPostHttps(url, null, showBaby, CommonRes.class, listener);
    }

    public int requestNewParentingHomePageBabyList() {
        String url = "/parenting/pt/homepage/baby/list/get/v2";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runGetHttps(url, null, ParentingHomepageBabyListRes.class, listener, null);
    }

    private void updateDailyNewsReadState(boolean isPregnant, final long bid, final long dnId,
                                          int type){
        if(isPregnant){
            PregnantMgr.getInstance().updatePregDailyNewsReadState(bid, dnId, type);
        }else{
            updateDailyNewsReadLocal(bid, dnId, type);
        }
    }

    /**
     * Marks one daily-news item as read. When a main-tab homepage is cached, only it is checked,
     * and the second-tab cache is used only if there is none. The cached homepage's baby must
     * match bid.
     */
    private void updateDailyNewsReadLocal(final long bid, final long dnId, int type) {
        boolean isMainTab = false;
        PtHomepageRes homepageRes = getPtHomepageRes();
        if (homepageRes == null) {
            homepageRes = getPtHomepageSecond(bid);
        } else {
            isMainTab = true;
        }
        List<ParentingCard> cardList = null;
        BabyData data = null;
        if (homepageRes != null) {
            cardList = homepageRes.getCardList();
            data = homepageRes.getBabyData();
        }
        boolean changed = false;
        if (isBabyMatch(bid, data) && ArrayUtils.isNotEmpty(cardList)) {
            Gson gson = GsonUtil.createGson();
            for (ParentingCard card : cardList) {
                // Only the first card of the requested type that has data is processed, because of
                // the break after the try block.
                if (!isCardType(type, card) || card.getData() == null) {
                    continue;
                }
                try {
                    ParentingDailyNewsCard dailyNewsCard =
                            gson.fromJson(card.getData(), ParentingDailyNewsCard.class);
                    List<ParentingDailyNewsItem> list = dailyNewsCard.getItems();
                    if (ArrayUtils.isNotEmpty(list)) {
                        for (ParentingDailyNewsItem item : list) {
                            if (item != null && item.getBid() != null && item.getBid() == bid &&
                                    item.getDnId() != null && item.getDnId() == dnId) {
                                changed = true;
                                item.setRead(1);
                                break;
                            }
                        }
                        // The card is re-serialized even when no item matched, but it is saved
                        // only when an item changed.
                        String res = gson.toJson(dailyNewsCard);
                        card.setData(res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        if (changed) {
            savePtHomepageRes(homepageRes, bid, isMainTab);
        }
    }

    private boolean isCardType(int type, ParentingCard card) {
        return card != null && card.getType() != null && card.getType() == type;
    }

    private boolean isBabyMatch(long bid, BabyData data) {
        return data != null && data.getBID() != null && data.getBID() == bid;
    }

    /**
     * A bid of 0 is put as a null value rather than left out. planId and selectedTime are added
     * only when positive.
     */
    public int requestTaskDetail(long bid, String taskId, long palnId, long selectedTime) {
        String url = "/parenting/pt/interaction/task/detail/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid == 0 ? null : bid);
        param.put("taskId", taskId);
        if (palnId > 0) {
            param.put("planId", palnId);
        }
        if (selectedTime > 0) {
            param.put("selectedTime", selectedTime);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };

        return mRPCClient.runGetHttps(url, param, PtInteractionTaskDetailRes.class, listener, null);
    }

    public int requestTaskCategory(final long bid) {
        String url = "/parenting/interactive/task/tabs";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // Tags the result with the baby id so that screens for other babies can ignore it.
                parameter.putLong("alarm_baby_id", bid);
            }
        };

        return mRPCClient.runGetHttps(url, param, PtInteractionTaskTabsRes.class, listener, null);
    }

    public int requestTaskList(final long bid, final long tabId, final Long listId,
                               final Long startId, final Integer startIndex) {
        String url = "/parenting/interactive/task/list";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("tabId", tabId);
        // Paging fields are boxed so that null means first page. Only non-null values are sent.
        if (listId != null) {
            param.put("listId", listId);
        }
        if (startId != null) {
            param.put("startId", startId);
        }
        if (startIndex != null) {
            param.put("startIndex", startIndex);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", bid);
            }
        };

        return mRPCClient.runGetHttps(url, param, PtInteractionTaskSimpleListRes.class, listener, null);
    }

    public int requestTaskAdd(final PtInteractionTaskPlanParam param) {
        String url = "/parenting/pt/interaction/task/plan/add/v2";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // param must not be null. It is the request body and is read here for the task_id
                // extra.
                parameter.putString("task_id", param.getTaskId());
            }
        };

        return mRPCClient.runPostHttps(url, null, param, PtInteractionTaskSinglePlanRes.class, listener);
    }

    public int requestCalendarSchedule(final long bid, long startTime, long endTime) {
        String url = "/parenting/pt/interaction/task/plan/date/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // Tagged with the baby id, like the other task requests.
                parameter.putLong("alarm_baby_id", bid);
            }
        };

        return mRPCClient.runGetHttps(url, param, PtInteractionTaskScheduleRes.class, listener, null);
    }

    public int requestPlanByDate(final long bid, long date) {
        String url = "/parenting/pt/interaction/task/plan/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("date", date);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", bid);
            }
        };

        return mRPCClient.runGetHttps(url, param, PtInteractionTaskPlanRes.class, listener, null);
    }

    public int requestTaskRecordDone(PtInteractionTaskDoneParam param) {
        String url = "/parenting/pt/interaction/task/record/done";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };

        // The done parameters are posted as the body. No extras are added and nothing is cached.
        return mRPCClient.runPostHttps(url, null, param, PtInteractionTaskDoneRes.class, listener);

    }

    public int requestTaskRecordReset(PtInteractionTaskDoneParam param) {
        String url = "/parenting/pt/interaction/task/record/reset";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };

        // Uses the same parameter type as requestTaskRecordDone but posts to the reset endpoint,
        // and the result is a plain CommonRes.
        return mRPCClient.runPostHttps(url, null, param, CommonRes.class, listener);
    }

    public int requestTaskAnswerAdd(PtInteractionTaskAnswerParam param) {
        String url = "/parenting/pt/interaction/task/answer/add";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };

        return mRPCClient.runPostHttps(url, null, param, CommonRes.class, listener);
    }

    /**
     * The bid is sent only when positive, and paging values only when non-null.
     */
    public int requestIdeaLoadMore(long bid, Integer startIndex,
                                   Long listId, Long startId) {
        String url = "/idea/pearenting/hot/question/list";
        Map<String, Object> param = new HashMap<>();
        if(bid > 0) {
            param.put("bid", bid);
        }
        if(startIndex != null) {
            param.put("startIndex", startIndex);
        }
        if(listId != null) {
            param.put("listId", listId);
        }
        if(startId != null) {
            param.put("startId", startId);
        }

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };

        return mRPCClient.runGetHttps(url, param, FeedsListRes.class, listener, null);
    }

    public int requestPtCardClose(final long bid, Integer closeType) {
        String url = "/parenting/pt/card/close";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        // A null closeType is left out of the query.
        if(closeType != null) {
            param.put("closeType", closeType);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };

        return mRPCClient.runPostHttps(url, param, null, CommonRes.class, listener);
    }

    public int requestPtBabyFoodHomepage(long bid, long cid){
        String url = "/parenting/pt/baby/food/homepage/get";
        Map<String, Object> param = new HashMap<>();
        // bid is sent only when positive, while cid is sent whenever it is zero or more, so only a
        // negative cid is left out.
        if(bid > 0) {
            param.put("bid", bid);
        }
        if(cid >= 0) {
            param.put("cid", cid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("bid", bid);
            }
        };

        return mRPCClient.runGetHttps(url, param, PTBabyFoodHomepageRes.class, listener, null);
    }

    /**
     * 请求url的鉴权数据
     */
    public int requestAucUrl(String url, boolean autoPlay) {
        // The target URL is URI-encoded before it goes into the query. AUTO_PLAY carries the
        // caller's flag to the receiver of the result.
        String urlPath = "/auc/geturl";
        HashMap<String, Object> param = new HashMap<>(1);
        param.put("url", CloudCommandUtils.paramURIEncode(url));
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putBoolean(AUTO_PLAY, autoPlay);
            }
        };
        return mRPCClient.runPostHttps(urlPath, param, null, AucRes.class, listener);
    }

    public int requestCommentLike(final long commentId, String taskId, final boolean like, final long bid) {
        String url = "/parenting/pt/interactive/task/comment/like";
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("commentId", commentId);
        param.put("taskId", taskId);
        param.put("like", like);
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // Both the comment id and the like flag are returned, so the receiver can update
                // the right comment in the right direction.
                parameter.putLong("parent_comment_id",commentId);
                parameter.putBoolean("community_post_like",like);
            }
        };
        return mRPCClient.runPostHttps(url, param, null, PtInteractionTaskCommentRes.class, listener);
    }

    public int requestCommentDelete(final long commentId) {
        String url = "/parenting/pt/interactive/task/comment/del";
        HashMap<String, Object> param = new HashMap<>(1);
        param.put("commentId", commentId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // The comment id is returned, so the receiver can remove it from its list.
                parameter.putLong("parent_comment_id",commentId);
            }
        };
        return mRPCClient.runPostHttps(url, param, null, PtInteractionTaskCommentRes.class, listener);
    }

    public int requestCommentList(String taskId, int startIndex, long bid){
        String url = "/parenting/pt/interaction/task/comment/list";
        HashMap<String, Object> param = new HashMap<>(4);
        param.put("taskId", taskId);
        // A negative startIndex leaves the field out. The page size is fixed at 20, and this call
        // uses the runGetHttps overload without the final argument.
        if(startIndex >= 0) {
            param.put("startIndex", startIndex);
        }
        param.put("count", 20);
        param.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runGetHttps(url, param, PtInteractionTaskCommentListRes.class, listener);
    }

    /**
     * Stores the comment in the database before queuing it. A failed insert returns false and
     * queues nothing. Otherwise the comment joins the uploader cache and uploading starts only
     * when the network is available, but the method still returns true offline.
     */
    public boolean addParentComment(PtInteractionTaskComment comment) {
        int count = ParentCommentDao.Instance().insert(comment);
        if (count <= 0) {
            return false;
        } else {
            uploader.addCommentToCache(comment);
            if(DWNetWorkUtils.networkIsAvailable(LifeApplication.instance)) {
                startUpload();
            }
            return true;
        }
    }

    /**
     * The uploader is created in init, so this must run after init.
     */
    public void startUpload() {
        this.uploader.start();
    }

    /**
     * Does nothing and returns false when offline. Otherwise each comment is marked local and its
     * row rewritten before one upload pass starts. The list must not be null.
     */
    public boolean reUploadComments(List<PtInteractionTaskComment> list) {
        if (DWNetWorkUtils.networkIsAvailable(LifeApplication.instance)) {
            for (PtInteractionTaskComment comment : list) {
                localizeComment(comment);
                ParentCommentDao.Instance().update(comment);
            }
            startUpload();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the comment for a new upload. The comment is marked local, and each local content
     * item of type 1 gets its file data rebuilt with the retry count set to 0.
     */
    private void localizeComment(PtInteractionTaskComment comment) {
        if (comment == null) {
            return;
        }
        comment.setLocal(1);
        List<ContentData> list = comment.getContentDatas();
        if (list != null) {
            Gson gson = GsonUtil.createGson();
            for (ContentData data : list) {
                if (IdeaUtils.isLocal(data)) {
                    if (data.getType() != null && data.getType() == 1) {
                        // When createLocalFileData returns null, the item keeps its original data
                        // and flags.
                        LocalFileData fileData = FileDataUtils.createLocalFileData(data.getData());
                        if (fileData != null) {
                            fileData.setUploadRetries(0);
                            data.setLocal(1);
                            data.setData(gson.toJson(fileData));
                        }
                    }
                }
            }
        }
    }

    /**
     * The caller supplies the listener, so this manager does not process the response.
     */
    public int createParentComment(PtInteractionTaskComment comment, CloudCommand.OnResponseListener listener){
        String url = "/parenting/pt/interactive/task/comment/add";
        return mRPCClient.runPostHttps(url,null,comment, PtInteractionTaskCommentRes.class,listener);
    }

    public static final String MSG_REFRESH_BY_RECORD = "msg_refresh_by_record";
    /**
     * Posted to the main handler. The Bundle goes in msg.obj, not in setData, so receivers must
     * read obj.
     */
    public void sendMsgRefreshByRecord(final long puId, final long time) {
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putLong("alarm_baby_id", puId);
                bundle.putLong("time", time);
                msg.obj = bundle;
                DWMessageLoopMgr.getMessageLooper().sendMessage(MSG_REFRESH_BY_RECORD, msg);
            }
        });
    }

    /**
     * Built once from the current user data and then reused, so later profile edits are not
     * reflected. It stays null and is rebuilt on the next call while no user is available.
     */
    private ParentingUser selfUser;
    public ParentingUser getSelfUser() {
        if (selfUser == null) {
            UserDataMgr mUserDataMgr = UserDataMgr.getInstance();
            UserData userData = mUserDataMgr.getUser();
            if (userData != null) {
                selfUser = new ParentingUser();
                selfUser.setUid(userData.getUID());
                selfUser.setAvatar(userData.getAvatar());
                selfUser.setBabyType(userData.getBabyType());
                selfUser.setBabyBirth(userData.getBabyBirthday());
                selfUser.setDisplayName(userData.getScreenName());
                selfUser.setUserDesc(userData.getUserDesc());
                selfUser.setLevel(userData.getLevel());
            }
        }
        return selfUser;
    }

    /**
     * 请求任务报告
     */
    public int requestTaskReport(final long bid, final String taskId) {
        // The baby id and task id are both added, so the report screen can match the response.
        String url = "/parenting/pt/interaction/task/report/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        param.put("taskId", taskId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", bid);
                parameter.putString("task_id", taskId);
            }
        };

        return mRPCClient.runGetHttps(url, param, PtInteractionTaskReportRes.class, listener, null);
    }

    public int requestPretermEvaluation(final long puId) {
        // The puId argument is sent as the bid query field.
        String url = "/parenting/preterm/labor/evaluation/quiz/list/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", puId);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", puId);
            }
        };

        return mRPCClient.runGetHttps(url, param, PretermLaborEvaluationRes.class, listener, null);
    }

    public int requestPretermEvaluationDone(final PretermLaborEvaluationComplete complete) {
        String url = "/parenting/preterm/labor/evaluation/quiz/done";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // The baby id comes from the completion body and is added only when present.
                if (complete != null && complete.getBid() != null) {
                    parameter.putLong("alarm_baby_id", complete.getBid());
                }
            }
        };

        return mRPCClient.runPostHttps(url, null, complete, CommonRes.class, listener);
    }

    /**
     * 获取哺乳记录
     */
    public int requestRecordNurse(final long bid, long rid) {
        // Like the other record getters, it returns 0 without sending anything for a bid of 0 or
        // below. rid is added only when positive.
        if (bid <= 0) {
            return 0;
        }
        String url = "/parenting/feeding/record/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        if (rid > 0) {
            param.put("rid", rid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", bid);
            }
        };
        return mRPCClient.runGetHttps(url, param, FeedingActionRes.class, listener, null);
    }

    public int requestUpdateRecordNurse(final FeedingAction action) {
        String url = "/parenting/feeding/record/update";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // The tag is added only when the action and its bid are present, since the action
                // is also the request body.
                if (action != null && action.getBid() != null) {
                    parameter.putLong("alarm_baby_id", action.getBid());
                }
            }
        };
        return mRPCClient.runPostHttps(url, null, action, CommonRes.class, listener);
    }

    public int requestDeleteRecordNurse(long rid) {
        // A non-positive record id returns 0 and sends nothing.
        if (rid <= 0) {
            return 0;
        }
        String url = "/parenting/feeding/record/delete";
        Map<String, Object> param = new HashMap<>();
        param.put("rid", rid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runPostHttps(url, param, null, CommonRes.class, listener);
    }

    /**
     * 尿布
     */
    public int requestRecordDiaper(final long bid, long rid){
        // Same guard and tagging as requestRecordNurse, for diaper records.
        if (bid <= 0) {
            return 0;
        }
        String url = "/parenting/diaper/record/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        if (rid > 0) {
            param.put("rid", rid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", bid);
            }
        };
        return mRPCClient.runGetHttps(url, param, DiaperActionRes.class, listener, null);
    }

    public int requestUpdateRecordDiaper(final DiaperAction action){
        String url = "/parenting/diaper/record/update";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                // The baby id tag is taken from the posted action.
                if (action != null && action.getBid() != null) {
                    parameter.putLong("alarm_baby_id", action.getBid());
                }
            }
        };
        return mRPCClient.runPostHttps(url, null, action, CommonRes.class, listener);
    }

    public int requestDeleteRecordDiaper(long rid) {
        // A non-positive record id returns 0 and sends nothing.
        if (rid <= 0) {
            return 0;
        }
        String url = "/parenting/diaper/record/delete";
        Map<String, Object> param = new HashMap<>();
        param.put("rid", rid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runPostHttps(url, param, null, CommonRes.class, listener);
    }

    /**
     * 睡眠
     */
    public int requestRecordSleep(final long bid, long rid){
        // Same guard and tagging as requestRecordNurse, for sleep records.
        if (bid <= 0) {
            return 0;
        }
        String url = "/parenting/sleep/record/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        if (rid > 0) {
            param.put("rid", rid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", bid);
            }
        };
        return mRPCClient.runGetHttps(url, param, SleepActionRes.class, listener, null);
    }

    public int requestUpdateRecordSleep(final SleepAction action){
        String url = "/parenting/sleep/record/update";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (action != null && action.getBid() != null) {
                    parameter.putLong("alarm_baby_id", action.getBid());
                }
            }
        };
        return mRPCClient.runPostHttps(url, null, action, CommonRes.class, listener);
    }

    public int requestDeleteRecordSleep(long rid) {
        // A non-positive record id returns 0 and sends nothing.
        if (rid <= 0) {
            return 0;
        }
        String url = "/parenting/sleep/record/delete";
        Map<String, Object> param = new HashMap<>();
        param.put("rid", rid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runPostHttps(url, param, null, CommonRes.class, listener);
    }

    /**
     * 辅食
     */
    public int requestRecordFood(final long bid, long rid){
        // Same guard and tagging as requestRecordNurse, for food records.
        if (bid <= 0) {
            return 0;
        }
        String url = "/parenting/feeding/food/record/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        if (rid > 0) {
            param.put("rid", rid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", bid);
            }
        };
        return mRPCClient.runGetHttps(url, param, FeedingFoodActionRes.class, listener, null);
    }

    public int requestUpdateRecordFood(final FeedingFoodAction action){
        String url = "/parenting/feeding/food/record/update";
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                if (action != null && action.getBid() != null) {
                    parameter.putLong("alarm_baby_id", action.getBid());
                }
            }
        };
        return mRPCClient.runPostHttps(url, null, action, CommonRes.class, listener);
    }

    public int requestDeleteRecordFood(long rid) {
        // A non-positive record id returns 0 and sends nothing.
        if (rid <= 0) {
            return 0;
        }
        String url = "/parenting/feeding/food/record/delete";
        Map<String, Object> param = new HashMap<>();
        param.put("rid", rid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runPostHttps(url, param, null, CommonRes.class, listener);
    }

    /**
     * 获取某天的哺乳，尿布，睡眠，辅食所有记录的列表
     */
    public int requestRecordList(final long bid, final long date) {
        // Unlike the single-record getters, there is no guard on bid. The date is sent only when
        // positive, and both values go back as extras.
        String url = "/parenting/feeding/record/plan/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        if (date > 0) {
            param.put("date", date);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
                parameter.putLong("alarm_baby_id", bid);
                parameter.putLong("time", date);
            }
        };
        return mRPCClient.runGetHttps(url, param, FeedingRecordRes.class, listener, null);
    }

    public int requestRecordCalendarPlan(long bid, long startTime, long endTime) {
        // Returns 0 without sending anything for a bid of 0 or below. Each time bound is sent only
        // when positive.
        if (bid <= 0) {
            return 0;
        }
        String url = "/parenting/feeding/record/plan/date/get";
        Map<String, Object> param = new HashMap<>();
        param.put("bid", bid);
        if (startTime > 0) {
            param.put("startTime", startTime);
        }
        if (endTime > 0) {
            param.put("endTime", endTime);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int code, Object obj) {
            }

            @Override
            public void afterResponse(int requestId, int code, Object obj, Bundle parameter) {
            }
        };
        return mRPCClient.runGetHttps(url, param, FeedingRecordScheduleRes.class, listener, null);
    }

    /**
     * rpc上传弹窗重试
     */
    public int reportOverlayNeedAgain(OverlayReportParam param) {
        // Sends the report with no response listener. This is the call reportListener makes for
        // each report message it receives.
        String url = "/parenting/pregnant/overlay/report";
        return mRPCClient.runPostHttps(url, null, param, CommonRes.class, null);
    }
}
