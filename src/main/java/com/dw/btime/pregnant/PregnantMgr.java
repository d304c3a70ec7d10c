package com.dw.btime.pregnant;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.LongSparseArray;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibFM;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.parenting.ParentBabyDataRes;
import com.dw.btime.dto.parenting.ParentPost;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.dto.parenting.ParentingPregFMCard;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageListBean;
import com.dw.btime.dto.pregnant.ChildbirthPackageListRes;
import com.dw.btime.dto.pregnant.ChildbirthPackageRes;
import com.dw.btime.dto.pregnant.FetusInfo;
import com.dw.btime.dto.pregnant.NewPrenatalCareDataRes;
import com.dw.btime.dto.pregnant.ParentingPregCareCard;
import com.dw.btime.dto.pregnant.ParentingPregHomePageRes;
import com.dw.btime.dto.pregnant.ParentingPregTipCard;
import com.dw.btime.dto.pregnant.PregnantCard;
import com.dw.btime.dto.pregnant.PregnantCareDataUpdateExam;
import com.dw.btime.dto.pregnant.PregnantDailyNewsCard;
import com.dw.btime.dto.pregnant.PregnantDailyNewsItem;
import com.dw.btime.dto.pregnant.PregnantFeedsList;
import com.dw.btime.dto.pregnant.PregnantFeedsListRes;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.dto.pregnant.PregnantWeightListRes;
import com.dw.btime.dto.pregnant.PregnantWeightRes;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRange;
import com.dw.btime.dto.pregnant.PregnantWeightSuggestRangeListRes;
import com.dw.btime.dto.pregnant.PrenatalCareData;
import com.dw.btime.dto.pregnant.PrenatalCareDataListRes;
import com.dw.btime.dto.pregnant.PrenatalCareIndex;
import com.dw.btime.dto.pregnant.PrenatalCareIndexListRes;
import com.dw.btime.dto.pregnant.PrenatalCareItem;
import com.dw.btime.dto.pregnant.PrenatalCareItemListRes;
import com.dw.btime.dto.pregnant.PrenatalCareReportItem;
import com.dw.btime.dto.pregnant.PtPregPostCard;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.pregnant.dao.PgntWeightRecordDao;
import com.dw.btime.pregnant.dao.PrenatalCareDao;
import com.dw.btime.pregnant.dao.PrenatalCareIndexDao;
import com.dw.btime.pregnant.dao.PrenatalCareItemDao;
import com.dw.btime.treasury.dao.TreasuryAudioDao;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ParcelUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extends BaseMgr, which supplies mRPCClient and the init and uninit lifecycle overridden below.
 */
public class PregnantMgr extends BaseMgr {
    /**
     * Page size sent as count in weight-list sync, and the row limit when getPgntWeightList loads
     * from the database. A page that comes back with at least this many records makes
     * requestWeightListGet fetch the next page.
     */
    public static final int PGNT_WEIGHT_DATA_REQUEST_COUNT = 100;
    /**
     * MMKV id of the store opened in init. It holds the home page JSON and the per-baby weight
     * ranges, and clearPregSp wipes all of it.
     */
    public final static String PREGNANT_SP = "pregnant_sp";

    //孕期助手相关
    public static final String PREGNANT_WEIGHT_RANGE = "weight_range";

    /**
     * Sent as count by both birth-package list requests.
     */
    public final static int PGNT_BIRTH_PACKAGE_REQUEST_COUNT = 100;
    /**
     * Message.what value that messageListener treats as a one-baby weight refresh, with the baby
     * id in obj and the value checked by BabyDataUtils.isPregnancy in arg1; a message with another
     * what is read as a list of BabyData.
     */
    public static final int REFRESH_PREGNANT_WEIGHT = 101;
    private List<LibAudio> audioList;
    /**
     * Per-baby care records in ascending exam-date order as kept by addNewCareData.
     * getCareDataList fills entries lazily from PrenatalCareDao, and refreshCareData replaces them
     * wholesale with the server list.
     */
    private LongSparseArray<List<PrenatalCareData>> careDataCache;
    /**
     * Per-baby weight records. getPgntWeightList hands out these lists and sorts them in place,
     * and the synchronized helpers below change them.
     */
    private LongSparseArray<List<PregnantWeight>> weightCache;
    private LongSparseArray<Boolean> syncFlags;//是否正在同步到APP
    /**
     * Per-baby flag read by needSendMsg; a baby with no entry counts as true.
     */
    private LongSparseArray<Boolean> sendMsgFlags;
    /**
     * Per-baby flag written by getPgntWeightList, true when a record of type 1 was seen; hasBMI
     * reads it.
     */
    private LongSparseArray<Boolean> bmiFlags;

    private HashMap<String, FetusInfo> fetusInfoMap;
    private HashMap<String, String> stringMap;
    //孕期助手相关
    private LongSparseArray<List<PregnantWeightSuggestRange>> rangeListCache;
    /**
     * Opened in init before the home page migration there, which writes through it.
     */
    private MMKV pregnantSp;

    /**
     * Memory copy of the persisted home page response. getPtPregHomepageRes loads it lazily from
     * pregnantSp, and the update methods edit it in place before saving.
     */
    private ParentingPregHomePageRes cachedPtPregHomeRes;
    /**
     * Home page responses keyed by createKey(bid, pregDate), filled only by requestPregHome and
     * never written to storage.
     */
    private HashMap<String, ParentingPregHomePageRes> homePageResMap;
    /**
     * First pages of the must-read list keyed by createKey(bid, week), filled by
     * requestPgntMustReading when it is not loading more.
     */
    private HashMap<String, ParentingDailyNewsListRes> newsListMap;

    //孕期助手首页 在孕期相关内容的key: bid-week
    public static String createKey(long bid, int value) {
        // Example: bid 12 and value 30 give "12-30". requestPregHome passes a pregnancy day and
        // requestPgntMustReading a week, so both maps use this format.
        return String.format("%d-%d", bid, value);
    }

    private static PregnantMgr instance;

    public static PregnantMgr getInstance() {
        // Creates the instance on the first call. The constructor then registers the message
        // listener and runs init.
        if (instance == null) {
            instance = new PregnantMgr();
        }
        return instance;
    }

    protected PregnantMgr() {
        // Field initialisers such as messageListener run after this super call and before the rest
        // of the constructor body, so the listener is already non-null when it is registered
        // below.
        super("RPC-PregnantMgr");
        // Registration happens only here. After uninit removes the listener, this instance stops
        // receiving weight refresh messages even if init runs again.
        DWMessageLoopMgr.getMessageLooper().registerReceiver("refresh_preg_weight", messageListener);
        init(LifeApplication.instance);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Must be opened before the migration below, because saveHomePageRes writes through
        // pregnantSp.
        pregnantSp = MMKV.mmkvWithID(PREGNANT_SP);
        // Moves a home page response held by ParentAstMgr into this store, then removes the old
        // copy so that later starts skip this step.
        ParentingPregHomePageRes oldPtPregHomeRes = ParentAstMgr.getInstance().getOldPtPregHomeRes();
        if (oldPtPregHomeRes != null) {
            Log.d("PregnantMgr", "迁移孕期home res");
            saveHomePageRes(oldPtPregHomeRes);
            ParentAstMgr.getInstance().removeOldPtPregHomeRes();
        }

        // Weight cache warm-up is handed to BTInitExecutor rather than done inline.
        // loadLocalWeights and the cache helpers it calls are synchronized on this manager.
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadLocalWeights();
            }
        });
    }

    @Override
    public void uninit() {
        super.uninit();
        // The null check keeps a second uninit from unregistering again.
        if (messageListener != null) {
            DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageListener);
            messageListener = null;
        }
    }

    //清空孕期的sp
    private void clearPregSp() {
        // Clears the entire MMKV store, including the home page JSON and every saved weight range.
        if (pregnantSp != null) {
            pregnantSp.edit().clear().apply();
        }
    }

    /**
     * Empties the four pregnancy tables. In-memory caches are left as they are, so deleteAll is
     * needed as well when both have to be reset.
     */
    public void deleteDB() {
        PrenatalCareDao.Instance().deleteAll();
        PrenatalCareItemDao.Instance().deleteAll();
        PrenatalCareIndexDao.Instance().deleteAll();
        PgntWeightRecordDao.Instance().deleteAll();
    }

    /**
     * Drops in-memory state and the MMKV store but leaves the database tables, which deleteDB
     * handles. Fields are set to null, not only cleared, and the lazy getters and put helpers
     * create them again on next use.
     */
    public void deleteAll() {
        if (weightCache != null) {
            weightCache.clear();
            weightCache = null;
        }
        if (syncFlags != null) {
            syncFlags.clear();
            syncFlags = null;
        }
        if (sendMsgFlags != null) {
            sendMsgFlags.clear();
            sendMsgFlags = null;
        }
        if (bmiFlags != null) {
            bmiFlags.clear();
            bmiFlags = null;
        }
        if (fetusInfoMap != null) {
            fetusInfoMap.clear();
            fetusInfoMap = null;
        }
        if (careDataCache != null) {
            careDataCache.clear();
            careDataCache = null;
        }

        if (stringMap != null) {
            stringMap.clear();
            stringMap = null;
        }

        if (audioList != null) {
            audioList.clear();
            audioList = null;
        }

        if (rangeListCache != null) {
            rangeListCache.clear();
            rangeListCache = null;
        }

        cachedPtPregHomeRes = null;
        if (homePageResMap != null) {
            homePageResMap.clear();
            homePageResMap = null;
        }
        if (newsListMap != null) {
            newsListMap.clear();
            newsListMap = null;
        }

        clearPregSp();
    }

    public static boolean isLocal(int type) {
        // Checks a raw local value: it must be positive and not 5. Example: 3 gives true, while 5
        // and 0 give false.
        return type > 0 && type != 5;
    }

    public void editTimeOnlyCareData(final PrenatalCareData careData) {
        if (careData == null) {
            return;
        }
        // Sends only the id, bid and new exam date. On success the database row is swapped for the
        // server copy with local 0. On failure local becomes 3 and the row is rewritten.
        PregnantCareDataUpdateExam exam = new PregnantCareDataUpdateExam(careData.getId(), careData.getBid(), careData.getExamDate());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                NewPrenatalCareDataRes res = (NewPrenatalCareDataRes) response;
                if (resultCode == 0) {
                    if (res != null && res.getData() != null) {
                        // Delete then insert, not update, so the row ends up as the server copy;
                        // the Bundle below reports the id that was sent as lcareid and the
                        // returned id as careid.
                        PrenatalCareDao.Instance().deleteCareData(careData);
                        res.getData().setLocal(0);
                        PrenatalCareDao.Instance().insertCareData(res.getData());
                    }
                } else {
                    careData.setLocal(3);
                    PrenatalCareDao.Instance().updateCareData(careData);
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                PregnantMgr mgr = PregnantMgr.getInstance();
                PrenatalCareData newData = null;
                if (resultCode == 0) {
                    NewPrenatalCareDataRes res = (NewPrenatalCareDataRes) response;
                    if (res != null) {
                        newData = res.getData();
                    }
                    // Replaces the cached entry matched by the old id. When the response carried
                    // no data, updateCareData returns without a change.
                    mgr.updateCareData(careData, newData);
                } else {
                    // updateCareData ignores a null new value, so the cache sees the failure only
                    // through this setLocal, which reaches the cached list when careData is the
                    // cached instance.
                    careData.setLocal(3);
                    mgr.updateCareData(careData, null);
                }
                // lcareid is put in every case; careid and bid are added only when the server
                // returned a record.
                data.putLong("lcareid", careData.getId());
                if (newData != null) {
                    data.putLong("careid", newData.getId());
                    data.putLong("bid", newData.getBid());
                }
            }
        };
        mRPCClient.runPostHttps("/pregnant/baby/data/update/examdate", null, exam, NewPrenatalCareDataRes.class, listener);
    }

    public static boolean isLocal(PrenatalCareReportItem item) {
        // A report item whose local value is null counts as not local; the item itself must be
        // non-null.
        Integer local = item.getLocal();
        return local != null && local > 0;
    }

    public List<PrenatalCareData> getCareDataList(long bid) {
        // Cache first, then PrenatalCareDao. A null list from the database is stored too, but get
        // returns null for it, so the next call queries again. The returned list is the cached
        // one, so callers that modify it change the cache.
        if (careDataCache != null) {
            List<PrenatalCareData> list = careDataCache.get(bid);
            if (list != null) {
                return list;
            }
        }
        List<PrenatalCareData> list = PrenatalCareDao.Instance().queryCareDatas(bid);
        if (careDataCache == null) {
            careDataCache = new LongSparseArray<>();
        }
        careDataCache.put(bid, list);
        return list;
    }

    public int getLocalCareDataCount(long bid) {
        // Reads the count straight from the database, not from the cache.
        return PrenatalCareDao.Instance().getLocalCareDataCount(bid);
    }

    public PrenatalCareData findPrenatalCareData(long bid, long id) {
        // Linear search by id in the baby's list, loaded first if needed. It returns null when no
        // record matches or the list is null.
        List<PrenatalCareData> list = getCareDataList(bid);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PrenatalCareData ele = list.get(i);
                if (ele != null && ele.getId() != null && ele.getId() == id) {
                    return ele;
                }
            }
        }
        return null;
    }

    public PrenatalCareData findLocalPrenatalCareData(long bid, long id) {
        // Same search as findPrenatalCareData, but the match must also pass IdeaUtils.isLocal.
        List<PrenatalCareData> list = getCareDataList(bid);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PrenatalCareData ele = list.get(i);
                if (ele != null && ele.getId() != null && ele.getId() == id && IdeaUtils.isLocal(ele)) {
                    return ele;
                }
            }
        }
        return null;
    }

    public void cancelEditLocalCareData(long bid, long id) {
        // Reverts a record from local state 6, which requestEditLocalCareData sets, back to 1. It
        // then persists the record, posts a care-data notification through the router and restarts
        // the upload when the network is up. Records in any other state are left as they are.
        PrenatalCareData data = findLocalPrenatalCareData(bid, id);
        if (data == null) {
            // Falls back to the database when the record is not cached. Such an object is not in
            // careDataCache, so only the table and the notification see the change.
            data = PrenatalCareDao.Instance().queryLocalCareData(bid, id);
        }
        if (data != null && data.getLocal() != null && data.getLocal() == 6) {
            data.setLocal(1);
            PrenatalCareDao.Instance().updateCareData(data);
            QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "postCareDataNotification", Void.class, data);
            if (DWNetWorkUtils.networkIsAvailable(LifeApplication.instance)) {
                startUpload();
            }
        }
    }

    public void updateCareDataStatus(long bid, long id, int status) {
        // Changes only the cached object's local value; nothing is written to the database.
        PrenatalCareData data = findPrenatalCareData(bid, id);
        if (data != null) {
            data.setLocal(status);
        }
    }

    public void deleteCareData(final PrenatalCareData careData) {
        if (careData == null) {
            return;
        }
        // Local records are removed from memory, handed to the router's uploadDeleteCareData, have
        // their file attachments deleted and are announced with a message. Server-side records are
        // deleted by a request, and leave the database and cache only when it succeeds.
        if (IdeaUtils.isLocal(careData)) {
            removeCareDataFromCache(careData);
            uploadDeleteCareData(careData);
            List<PrenatalCareReportItem> items = careData.getReportList();
            if (items != null && items.size() > 0) {
                for (PrenatalCareReportItem item : items) {
                    // Items that are local and of type 0 have their data turned into a file by
                    // FileDataUtils.createLocalFileData, and that file is deleted; other items
                    // keep their files.
                    if (isLocal(item) && item.getType() != null && item.getType() == 0) {
                        FileUtils.deleteFile(FileDataUtils.createLocalFileData(item.getData()));
                    }
                }
            }
            // Posted under the same name as the server delete path, with arg1 0 and careid in its
            // data, so receivers of that message also hear about local deletes.
            Message message = Message.obtain();
            message.arg1 = 0;
            message.getData().putLong("careid", careData.getId());
            DWMessageLoopMgr.getMessageLooper().sendMessage("/pregnant/baby/data/delete", message);
        } else {
            // uploadDeleteCareData is called here as well, before the server request is sent.
            uploadDeleteCareData(careData);
            // Null ids become 0 for both the request and the result Bundle.
            long bid = careData.getBid() != null ? careData.getBid() : 0;
            long careId = careData.getId() != null ? careData.getId() : 0;
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("bid", bid);
            params.put("itemid", careId);
            final long lcareId = careId;
            final long lbid = bid;
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

                @Override
                public void onResponse(int requestId, int resultCode, Object response) {
                    if (resultCode == 0) {
                        // The row is deleted only on success; on failure both database and cache
                        // keep the record.
                        PrenatalCareDao.Instance().deleteCareData(careData);
                    }
                }

                @Override
                public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                    if (resultCode == 0) {
                        removeCareDataFromCache(careData);
                    }
                    data.putLong("careid", lcareId);
                    data.putLong("bid", lbid);
                }
            };
            mRPCClient.runPostHttps("/pregnant/baby/data/delete", params, null, CommonRes.class, listener);
        }
    }

    private void uploadDeleteCareData(PrenatalCareData data) {
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "uploadDeleteCareData", Void.class, data);
    }

    public boolean addCareData(PrenatalCareData data) {
        // Writes to the database first and returns false if no row was inserted. Only then is the
        // cache updated and, when online, the upload started.
        boolean result = PrenatalCareDao.Instance().insertCareData(data) > 0;
        if (!result) {
            return false;
        }

        addNewCareData(data);

        if (DWNetWorkUtils.networkIsAvailable(LifeApplication.instance)) {
            startUpload();
        }
        return true;
    }

    /**
     * Inserts into the cached list in ascending exam-date order: the record goes before the first
     * element with a later date, otherwise at the end. Example: with dates Jan 1 and Jan 10, a new
     * Jan 5 record goes in at index 1. eTime is not reset per element, so an element without a
     * date reuses the previous date, and a new record without a date (cTime 0) goes before the
     * first dated element.
     */
    public void addNewCareData(PrenatalCareData data) {
        if (data == null) {
            return;
        }
        long bid = (data.getBid()) != null ? data.getBid() : 0;
        long cTime = data.getExamDate() != null ? data.getExamDate().getTime() : 0;
        List<PrenatalCareData> list = getCareDataList(bid);
        if (list == null) {
            list = new ArrayList<PrenatalCareData>();
        }
        boolean hasInsert = false;
        long eTime = 0;
        for (int i = 0; i < list.size(); i++) {
            PrenatalCareData ele = list.get(i);
            if (ele != null && ele.getExamDate() != null) {
                eTime = ele.getExamDate().getTime();
            }
            if (eTime != 0 && cTime < eTime) {
                list.add(i, data);
                hasInsert = true;
                break;
            }
        }
        if (!hasInsert) {
            list.add(data);
        }
        // Puts the list back so that a newly created list reaches the cache; this covers the case
        // where getCareDataList returned null.
        if (careDataCache == null) {
            careDataCache = new LongSparseArray<List<PrenatalCareData>>();
        }
        careDataCache.put(bid, list);
    }

    public void updateCareData(PrenatalCareData oldData, PrenatalCareData newData) {
        // Swaps the first cached entry whose id equals oldData's id for newData, keeping its
        // position. A null id or a null newData makes the call do nothing. Because the position
        // stays the same, a change of exam date needs removeCareDataFromCache plus addNewCareData
        // instead.
        if (oldData == null || oldData.getId() == null || oldData.getBid() == null
                || newData == null || newData.getId() == null) {
            return;
        }
        long bid = oldData.getBid() != null ? oldData.getBid() : 0;
        long careId = oldData.getId() != null ? oldData.getId() : 0;
        List<PrenatalCareData> list = getCareDataList(bid);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PrenatalCareData item = list.get(i);
                if (item != null && item.getId() != null
                        && item.getId() == careId) {
                    list.set(i, newData);
                    return;
                }
            }
        }
    }

    private void removeCareDataFromCache(PrenatalCareData careData) {
        // Removes the first cached entry with careData's id. A null bid or id becomes 0, which
        // then searches the list stored under 0.
        if (careData == null) {
            return;
        }
        long bid = careData.getBid() != null ? careData.getBid() : 0;
        long careId = careData.getId() != null ? careData.getId() : 0;
        List<PrenatalCareData> list = getCareDataList(bid);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                PrenatalCareData item = list.get(i);
                if (item != null && item.getId() != null
                        && item.getId() == careId) {
                    list.remove(i);
                    return;
                }
            }
        }
    }

    public int requestEditLocalCareData(long bid, long id) {
        // Asks the router provider whether the local record may be edited. On result 0 the cached
        // record is marked local 6, the state that cancelEditLocalCareData reverts.
        Integer result = QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "requestEditLocalCareData", Integer.class, bid, id);
        if (result != null && result == 0) {
            PrenatalCareData data = findLocalPrenatalCareData(bid, id);
            if (data != null) {
                data.setLocal(6);
            }
        }
        return V.ti(result, -1);
    }

    public boolean editCareData(PrenatalCareData oldData, PrenatalCareData newData, boolean upload) {
        // Local records are updated in their row. Others are deleted and reinserted, and the
        // method returns false if that insert writes nothing, leaving the cache untouched. oldData
        // and newData must be non-null.
        if (IdeaUtils.isLocal(oldData)) {
            PrenatalCareDao.Instance().updateCareData(newData);
        } else {
            PrenatalCareDao.Instance().deleteCareData(oldData);
            boolean result = PrenatalCareDao.Instance().insertCareData(newData) > 0;
            if (!result) {
                return false;
            }
        }

        long oTime = oldData.getExamDate() != null ? oldData.getExamDate().getTime() : 0;
        long nTime = newData.getExamDate() != null ? newData.getExamDate().getTime() : 0;

        // A changed exam date means the record has to move, so it is removed and re-inserted in
        // date order; an unchanged date lets it be replaced in place.
        if (oTime != nTime) {
            removeCareDataFromCache(oldData);
            addNewCareData(newData);
        } else {
            updateCareData(oldData, newData);
        }

        // With upload false the router upload is not started here.
        if (upload && DWNetWorkUtils.networkIsAvailable(LifeApplication.instance)) {
            startUpload();
        }
        return true;
    }

    public void startUpload() {
        // Uploading pending local care records is done by the router provider; this call only
        // triggers it.
        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "startPregnantUpload", Void.class);
    }

    public List<PrenatalCareIndex> getPrenatalCareIndexs() {
        // Reads the table that refreshDefaultCareIndex replaces.
        return PrenatalCareIndexDao.Instance().queryList();
    }

    public List<PrenatalCareItem> getPrenatalCareItems() {
        // Reads the table that refreshDefaultCareData replaces.
        return PrenatalCareItemDao.Instance().queryList();
    }

    public int refreshCareData(final long bid) {
        // Fetches the full care list for a baby; with bid 0 or less no bid is sent. On success the
        // database rows for bid are replaced, and the cache entry is set under bid, or under the
        // returned baby's BID when bid was not positive.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (bid > 0) {
            params.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                if (resultCode == 0) {
                    // Rows are deleted before the list is checked, so a success with no list
                    // leaves the baby with no stored records.
                    PrenatalCareDao.Instance().deleteCareDatas(bid);
                    PrenatalCareDataListRes res = (PrenatalCareDataListRes) response;
                    if (res != null && res.getList() != null) {
                        PrenatalCareDao.Instance().insertCareDatas(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                if (resultCode == 0) {
                    PrenatalCareDataListRes res = (PrenatalCareDataListRes) response;
                    if (res != null) {
                        if (careDataCache == null) {
                            careDataCache = new LongSparseArray<List<PrenatalCareData>>();
                        }
                        if (res.getList() != null) {
                            // With no bid in the request, the cache key comes from the response's
                            // baby data; a missing or non-positive BID skips caching.
                            if (bid > 0) {
                                careDataCache.put(bid, res.getList());
                            } else {
                                BabyData babyData = res.getBabyData();
                                if (babyData != null && babyData.getBID() != null
                                        && babyData.getBID() > 0) {

                                    careDataCache.put(babyData.getBID(), res.getList());
                                }
                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/pregnant/baby/data/list/get", params, PrenatalCareDataListRes.class, listener, null);
    }

    public int refreshDefaultCareData() {

        // Replaces the whole care item table with the server list on success; nothing is kept in
        // memory.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                if (resultCode == 0) {
                    PrenatalCareItemDao.Instance().deleteAll();
                    PrenatalCareItemListRes res = (PrenatalCareItemListRes) response;
                    if (res != null) {
                        PrenatalCareItemDao.Instance().insertList(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/pregnant/care/items/get", null, PrenatalCareItemListRes.class, listener, null);
    }

    public int refreshDefaultCareIndex() {

        // Same pattern as refreshDefaultCareData, applied to the care index table.
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                if (resultCode == 0) {
                    PrenatalCareIndexDao.Instance().deleteAll();
                    PrenatalCareIndexListRes res = (PrenatalCareIndexListRes) response;
                    if (res != null) {
                        PrenatalCareIndexDao.Instance().insertList(res.getList());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/pregnant/care/indexs/get", null, PrenatalCareIndexListRes.class, listener, null);
    }

    /**
     * 待产包计划
     */
    public int requestBirthPackageList(long bid, final Long startId, final Integer startIndex, final Long listId, final boolean isLoadMore) {
        // bid is sent only when positive. A null startIndex becomes 0, while startId and listId
        // are put even when null. The response is not stored here; afterResponse only tags the
        // Bundle with is_load_more.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (bid > 0) {
            params.put("bid", bid);
        }
        params.put("startId", startId);
        params.put("startIndex", startIndex == null ? 0 : startIndex);
        params.put("listId", listId);
        params.put("count", PGNT_BIRTH_PACKAGE_REQUEST_COUNT);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                if (data != null) {
                    data.putBoolean("is_load_more", isLoadMore);
                }
            }
        };
        return mRPCClient.runGetHttps("/pregnant/childbirth/package/list/for/baby/get", params, ChildbirthPackageListRes.class, listener, null);
    }

    public int requestAllBirthPackageList(long bid, final Long startId, final Integer startIndex, final Long listId, final boolean isLoadMore) {
        // Unlike requestBirthPackageList, bid is sent whatever its value and a different path is
        // called; paging values are handled the same way.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        params.put("startId", startId);
        params.put("startIndex", startIndex == null ? 0 : startIndex);
        params.put("listId", listId);
        params.put("count", PGNT_BIRTH_PACKAGE_REQUEST_COUNT);
        final CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                if (data != null) {
                    data.putBoolean("is_load_more", isLoadMore);
                }
            }
        };
        return mRPCClient.runGetHttps("/pregnant/childbirth/package/list/get", params, ChildbirthPackageListRes.class, listener, null);
    }

    public int requestOperateBirthPackage(ChildbirthPackage cil, final long bid, final long wpId, final boolean isAdd, final boolean isCheck) {
        // Wraps the single package in a ChildbirthPackageListBean as the POST body. bid, wpId,
        // isAdd and isCheck are not sent; they only travel back in the result Bundle.
        ChildbirthPackageListBean packageBean = new ChildbirthPackageListBean();
        List<ChildbirthPackage> packageList = new ArrayList<>();
        packageList.add(cil);
        packageBean.setPackages(packageList);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                if (data != null) {
                    data.putLong("bid", bid);
                    data.putLong("birth_package_id", wpId);
                    data.putBoolean("birth_package_is_add", isAdd);
                    data.putBoolean("birth_package_is_check", isCheck);
                }
            }
        };
        return mRPCClient.runPostHttps("/pregnant/childbirth/package/list/operate", null, packageBean, CommonRes.class, listener);
    }

    public int requestAddOrEditBirthPackage(ChildbirthPackage cil) {
        // Returns 0 without a request when cil is null. The package itself is the POST body, and
        // nothing is stored locally.
        if (cil == null) {
            return 0;
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runPostHttps("/pregnant/childbirth/package/add", null, cil, ChildbirthPackageRes.class, listener);
    }

    /**
     * 孕期助手体重
     */
    public int requestWeightAdd(PregnantWeight weight) {
        // A missing or zero bid returns 0 without sending a request.
        if (weight != null && weight.getBid() != null && weight.getBid() != 0) {
            final long bid = weight.getBid();
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int requestId, int resultCode, Object response) {
                    PregnantWeightRes res = (PregnantWeightRes) response;
                    if (res != null && resultCode == 0) {
                        // Weights of type 1, and weights with no type, are not written to the
                        // weight table; other types are inserted. The router then records the
                        // activity in its database.
                        if (res.getWeight() != null && res.getWeight().getType() != null && res.getWeight().getType() != 1) {
                            PgntWeightRecordDao.Instance().insert(res.getWeight());
                        }
                        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "addNewActivityByDB", Void.class, res);
                    }
                }

                @Override
                public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                    PregnantWeightRes res = (PregnantWeightRes) response;
                    if (res != null && resultCode == 0) {
                        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "addNewActivity", Void.class, res, bid);

                        PregnantWeight pregnantWeight = res.getWeight();
                        // For a type 1 weight, the stored last-update time is reset to 0 and the
                        // baby's records are deleted from table and cache. The next
                        // requestWeightListGet therefore sends no updateTime and pulls the full
                        // list, and until then this weight is the baby's only cached entry.
                        if (pregnantWeight != null && pregnantWeight.getType() != null && pregnantWeight.getType() == 1) {
                            if (bid != 0) {
                                PregnantSp.getInstance().updateLastUpdatePgntWeightTime(bid, 0L);
                                deletePgntWeightsByBid(bid);
                                addWeightToCache(pregnantWeight);
                            }
                        } else {
                            // Other types are appended to the cache without a check for a
                            // duplicate wid.
                            if (pregnantWeight != null) {
                                addWeightToCache(pregnantWeight);
                            }
                        }
                    }
                }
            };
            return mRPCClient.runPostHttps("/pregnant/weight/add", null, weight, PregnantWeightRes.class, listener);
        }
        return 0;
    }

    public int requestWeightUpdate(PregnantWeight weight) {
        // Same shape as requestWeightAdd, but updating: weights not of type 1 are updated in the
        // table and replaced in the cache.
        if (weight != null && weight.getBid() != null && weight.getBid() != 0) {
            final long bid = weight.getBid();
            CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
                @Override
                public void onResponse(int requestId, int resultCode, Object response) {
                    PregnantWeightRes res = (PregnantWeightRes) response;
                    if (res != null && resultCode == 0) {
                        if (res.getWeight() != null && res.getWeight().getType() != null && res.getWeight().getType() != 1) {
                            PgntWeightRecordDao.Instance().update(res.getWeight());
                        }
                        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "updateActivityByDB", Void.class, res);
                    }
                }

                @Override
                public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                    PregnantWeightRes res = (PregnantWeightRes) response;
                    if (res != null && resultCode == 0) {
                        QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "updateActivity", Void.class, res, bid);

                        PregnantWeight pregnantWeight = res.getWeight();
                        // A type 1 update clears the baby's records and resets the sync time as an
                        // add does, but does not put the weight back into the cache.
                        if (pregnantWeight != null && pregnantWeight.getType() != null && pregnantWeight.getType() == 1) {
                            if (bid != 0) {
                                PregnantSp.getInstance().updateLastUpdatePgntWeightTime(bid, 0L);
                                deletePgntWeightsByBid(bid);
                            }
                        } else {
                            // replaceWeightInCache does nothing when the wid is not cached, so an
                            // update for an uncached record is not added.
                            replaceWeightInCache(res.getWeight());
                        }
                    }
                }
            };
            return mRPCClient.runPostHttps("/pregnant/weight/update", null, weight, PregnantWeightRes.class, listener);
        }
        return 0;
    }

    public int requestWeightStatusUpdate(final long bid, final long wid, final int status) {
        // Changes a weight's status on the server. Only status 1 has local effects: the record is
        // deleted from table and cache and the matching activity is deleted through the router.
        // Other statuses only send the request.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("wid", wid);
        params.put("status", status);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                PregnantWeightRes res = (PregnantWeightRes) response;
                if (res != null && resultCode == 0 && status == 1) {
                    PregnantWeight weight = new PregnantWeight();
                    weight.setWid(wid);
                    weight.setBid(bid);
                    PgntWeightRecordDao.Instance().delete(weight);
                    QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "deleteActivityByDB", Void.class, res);
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                PregnantWeightRes res = (PregnantWeightRes) response;

                long actId = 0;
                if (res != null && resultCode == 0 && status == 1) {
                    // The router returns the id of the activity it deleted, reported as actid; it
                    // stays 0 when none comes back.
                    Long actIdL = QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "deleteActivity", Long.class, res, bid);
                    if (actIdL != null) {
                        actId = actIdL;
                    }

                    PregnantWeight weight = new PregnantWeight();
                    weight.setWid(wid);
                    weight.setBid(bid);
                    removeWeightFromCache(weight);
                }
                if (data != null) {
                    data.putLong("actid", actId);
                    data.putLong("wid", wid);
                }
            }
        };
        return mRPCClient.runPostHttps("/pregnant/weight/status/update", params, null, PregnantWeightRes.class, listener);
    }

    public boolean needSendMsg(long bid) {
        // Defaults to true for a baby without an entry.
        if (sendMsgFlags != null) {
            Boolean falg = sendMsgFlags.get(bid);
            if (falg != null) {
                return falg;
            }
        }
        return true;
    }

    public void updateSendMsgMap(long bid, boolean isSend) {
        if (sendMsgFlags == null) {
            sendMsgFlags = new LongSparseArray<>();
        }
        sendMsgFlags.put(bid, isSend);
    }

    /**
     * Replaces a cached record with the same wid in the baby's list. It returns false when there
     * is no list or no match, and callers then fall back to addWeightToCache.
     */
    private synchronized boolean replaceWeightInCache(PregnantWeight weight) {
        if (weight != null) {
            long bid = weight.getBid() == null ? 0 : weight.getBid();
            if (weightCache != null){
                List<PregnantWeight> list = weightCache.get(bid);
                if (list != null) {
                    return replaceWeightInList(list, weight);
                }
            }

        }
        return false;
    }

    private boolean replaceWeightInList(List<PregnantWeight> list, PregnantWeight weight) {
        if (weight == null || list == null) {
            return false;
        }
        // A wid that is null or 0 never matches, so such a weight is never replaced and callers
        // append it instead.
        long wid = weight.getWid() == null ? 0 : weight.getWid();
        for (int i = 0; i < list.size(); i++) {
            PregnantWeight item = list.get(i);
            if (item != null) {
                long id = item.getWid() == null ? 0 : item.getWid();
                if (wid > 0 && wid == id) {
                    list.set(i, weight);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Appends to the baby's list, creating the map and list as needed; a null bid files the weight
     * under 0.
     */
    private synchronized void addWeightToCache(PregnantWeight weight) {
        if (weight == null) {
            return;
        }
        if (weightCache == null) {
            weightCache = new LongSparseArray<>();
        }
        long bid = weight.getBid() == null ? 0 : weight.getBid();
        List<PregnantWeight> list = weightCache.get(bid);
        if (list == null) {
            list = new ArrayList<>();
            weightCache.put(bid, list);
        }
        list.add(weight);
    }

    /**
     * Removes the first record that matches both bid and wid. The item's own bid must be non-null
     * and equal, so a record with a null bid filed under key 0 is not removed.
     */
    private synchronized void removeWeightFromCache(PregnantWeight weight) {
        if (weight == null) {
            return;
        }
        if (weightCache == null) {
            return;
        }
        long wid = weight.getWid() == null ? 0 : weight.getWid();
        long bid = weight.getBid() == null ? 0 : weight.getBid();
        List<PregnantWeight> list = weightCache.get(bid);
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            PregnantWeight item = list.get(i);
            if (item != null && item.getBid() != null && item.getBid() == bid
                    && item.getWid() != null && item.getWid() == wid) {
                list.remove(i);
                return;
            }

        }
    }

    /**
     * Marks a weight sync for the baby as running or finished; requestWeightListGet sets it before
     * sending and clears it in afterResponse.
     */
    public void setSync(long babyId, boolean sync) {
        if (syncFlags == null) {
            syncFlags = new LongSparseArray<>();
        }
        syncFlags.put(babyId, sync);
    }

    public boolean isSync(long babyId) {
        // Returns false for a baby that was never marked.
        if (syncFlags != null) {
            Boolean sync = syncFlags.get(babyId);
            if (sync != null) {
                return sync;
            }
        }
        return false;
    }

    /**
     * Builds the weight cache from the table. For each stored baby id every record is read with no
     * row limit. Status 0 records are replaced or appended, status 1 records are removed, and
     * other statuses are skipped.
     */
    private synchronized void loadLocalWeights() {
        ArrayList<Long> bids = PgntWeightRecordDao.Instance().queryBids();
        if (bids == null) {
            return;
        }
        for (Long bid : bids) {
            if (bid == null) {
                continue;
            }
            List<PregnantWeight> weights = PgntWeightRecordDao.Instance().queryWeightRecordList(bid, null);
            if (weights == null || weights.isEmpty()) {
                continue;
            }
            for (PregnantWeight weight : weights) {
                if (weight == null) {
                    continue;
                } else {
                    int status = weight.getStatus() == null ? 0 : weight.getStatus();
                    if (status == 0) {
                        boolean replace = replaceWeightInCache(weight);
                        if (!replace) {
                            addWeightToCache(weight);
                        }
                        continue;
                    } else if (status == 1) {
                        removeWeightFromCache(weight);
                        continue;
                    }
                }
            }
        }
    }

    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            // REFRESH_PREGNANT_WEIGHT syncs one baby when its arg1 passes
            // BabyDataUtils.isPregnancy. Other messages are read as a list of babies, and each
            // pregnant one is synced.
            if (msg.what == REFRESH_PREGNANT_WEIGHT) {
                long bid = (long) msg.obj;
                boolean isPregnancy = BabyDataUtils.isPregnancy(msg.arg1);
                if (isPregnancy) {
                    requestWeightListGet(bid);
                }
            } else {
                List<BabyData> list = (List<BabyData>) msg.obj;
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        BabyData data = list.get(i);
                        if (BabyDataUtils.isPregnancy(data)) {
                            requestWeightListGet(data.getBID());
                        }
                    }
                }
            }
        }
    };

    public synchronized void deletePgntWeightsByBid(long bid) {
        // Removes the baby's weights from both table and cache; the add and update requests call
        // this after a type 1 weight.
        PgntWeightRecordDao.Instance().deleteByBid(bid);
        if (weightCache != null) {
            weightCache.remove(bid);
        }
    }

    /**
     * Returns the cached list, loading up to PGNT_WEIGHT_DATA_REQUEST_COUNT rows from the table
     * when it is missing or empty. It sorts that list in place, so the cache order follows the
     * last call's sortAsc. It also refreshes the flag read by hasBMI.
     */
    public synchronized List<PregnantWeight> getPgntWeightList(final long bid, final boolean sortAsc) {
        List<PregnantWeight> weights = null;
        if (weightCache != null) {
            weights = weightCache.get(bid);
        }
        // An empty cached list also triggers a database read, and whatever comes back is stored,
        // including null or empty.
        if (weights == null || weights.isEmpty()) {
            weights = PgntWeightRecordDao.Instance().queryWeightRecordList(bid, Integer.toString(PGNT_WEIGHT_DATA_REQUEST_COUNT));
            if (weightCache == null) {
                weightCache = new LongSparseArray<>();
            }
            weightCache.put(bid, weights);
        }
        if (weights == null) {
            return null;
        }
        // With one record the flag is whether that record has type 1; an empty list leaves the
        // flag unchanged.
        if (weights.size() == 1) {
            if (weights.get(0) != null && weights.get(0).getType() != null) {
                boolean hasBmi = weights.get(0).getType() == 1;
                setHasBmi(bid, hasBmi);
            } else {
                setHasBmi(bid, false);
            }

        } else if (weights.size() > 1) {
            // Reset first; the comparator sets it to true when it meets a type 1 record.
            setHasBmi(bid, false);
            Collections.sort(weights, new Comparator<Object>() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareWeights((PregnantWeight) lhs, (PregnantWeight) rhs);
                }

                // BMI 记录排在最前（升序）或最后（降序），其余按记录时间排序
                public int compareWeights(PregnantWeight pw1, PregnantWeight pw2) {
                    // A type 1 record sorts ahead of the others when ascending and after them when
                    // descending. Records of other types need a non-null recordTime.
                    if (pw1.getType() != null && pw1.getType() == 1) {
                        setHasBmi(bid, true);
                        return sortAsc ? -1 : 1;
                    } else if (pw2.getType() != null && pw2.getType() == 1) {
                        setHasBmi(bid, true);
                        return sortAsc ? 1 : -1;
                    }
                    // Example: times 10 and 20 with sortAsc false give diff -10 and result 1, so
                    // 20 comes first (newest first). With sortAsc true the result is negated and
                    // 10 comes first.
                    long diff = pw1.getRecordTime().getTime() - pw2.getRecordTime().getTime();
                    int result = diff > 0 ? -1 : (diff < 0 ? 1 : 0);
                    return sortAsc ? -result : result;
                }
            });
        }
        return weights;
    }

    public boolean hasBMI(long bid) {
        // Reports the flag from the last getPgntWeightList call for the baby; false before the
        // first call.
        if (bmiFlags == null) {
            return false;
        }
        Boolean hasBmi = bmiFlags.get(bid);
        return hasBmi != null && hasBmi;
    }

    private void setHasBmi(long bid, boolean hasBmi) {
        if (bmiFlags == null) {
            bmiFlags = new LongSparseArray<>();
        }
        bmiFlags.put(bid, hasBmi);
    }

    public int requestWeightListGet(final long bid) {
        return requestWeightListGet(bid, null, null, null);
    }

    public int requestWeightListGet(final long bid, final Integer startIndex, final Long startId, final Long listId) {
        // Incremental weight sync for one baby, returning 0 without a request while a sync for it
        // is running. The stored last-update time is sent only when positive, so after a reset to
        // 0 the server returns the whole list. Paging cursors are sent only when given.
        if (isSync(bid)) {
            return 0;
        }
        setSync(bid, true);
        long updateTime = PregnantSp.getInstance().getLastUpdatePgntWeightTimeByBID(bid);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bid", bid);
        params.put("count", PGNT_WEIGHT_DATA_REQUEST_COUNT);
        if (updateTime > 0) {
            params.put("updateTime", updateTime);
        }
        if (startIndex != null) {
            params.put("startIndex", startIndex);
        }
        if (startId != null) {
            params.put("startId", startId);
        }
        if (listId != null) {
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                PregnantWeightListRes res = (PregnantWeightListRes) response;
                if (res == null || resultCode != 0) {
                    return;
                }
                List<PregnantWeight> items = res.getWeights();
                if (items != null) {
                    for (PregnantWeight item : items) {
                        if (item == null) {
                            continue;
                        }
                        // Status 0 records are upserted: update first, then insert when no row
                        // changed. Status 1 records are deleted, and other statuses are ignored.
                        int status = item.getStatus() == null ? 0 : item.getStatus();
                        if (status == 0) {
                            int count = PgntWeightRecordDao.Instance().update(item);
                            if (count <= 0) {
                                PgntWeightRecordDao.Instance().insert(item);
                            }
                        } else if (status == 1) {
                            PgntWeightRecordDao.Instance().delete(item);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                // Cleared before the paging call below, which would otherwise return 0 at the
                // isSync check. It is also cleared on failure, so a later request can run.
                setSync(bid, false);
                int count = 0;
                if (resultCode == 0) {
                    PregnantWeightListRes res = (PregnantWeightListRes) response;
                    if (res != null) {
                        List<PregnantWeight> items = res.getWeights();
                        if (items != null && !items.isEmpty()) {
                            // count is the raw list size, so it includes null entries.
                            count = items.size();
                            for (PregnantWeight item : items) {
                                if (item == null) {
                                    continue;
                                }
                                int status = item.getStatus() == null ? 0 : item.getStatus();
                                if (status == 0) {
                                    boolean replace = replaceWeightInCache(item);
                                    if (!replace) {
                                        addWeightToCache(item);
                                    }
                                    continue;
                                } else if (status == 1) {
                                    removeWeightFromCache(item);
                                    continue;
                                }
                            }
                        }
                        // A full page means more may follow: the last item's updateTime is saved
                        // and the next page requested with the server's cursors. Example: 230
                        // changed records arrive as pages of 100, 100 and 30, and the third page
                        // only saves its time and stops.
                        if (count >= PGNT_WEIGHT_DATA_REQUEST_COUNT) {
                            PregnantWeight lastItem = items.get(items.size() - 1);
                            long updateTime = lastItem.getUpdateTime() == null ? 0 : lastItem.getUpdateTime();
                            PregnantSp.getInstance().updateLastUpdatePgntWeightTime(bid, updateTime);
                            requestWeightListGet(bid, res.getStartIndex(), res.getStartId(), res.getListId());
                        } else {
                            if (count > 0) {
                                PregnantWeight lastItem = items.get(items.size() - 1);
                                long updateTime = lastItem.getUpdateTime() == null ? 0 : lastItem.getUpdateTime();
                                PregnantSp.getInstance().updateLastUpdatePgntWeightTime(bid, updateTime);
                            }
                        }
                    }
                }
                // Receivers get the size of this page, 0 on failure or an empty page, and the baby
                // id.
                data.putInt("count", count);
                data.putLong("bid", bid);
            }
        };
        return mRPCClient.runGetHttps("/pregnant/weight/list/get", params, PregnantWeightListRes.class, listener, null);
    }

    /**
     * 获取孕期体重范围
     */
    public int requestWeightSuggestRangeList(final long bid) {
        // On success the full response JSON is saved in MMKV under rangeKey(bid), and a non-null
        // range list is cached in memory. onResponse does nothing.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                if (resultCode == 0) {
                    PregnantWeightSuggestRangeListRes res = (PregnantWeightSuggestRangeListRes) response;
                    if (res != null) {
                        List<PregnantWeightSuggestRange> ranges = res.getRanges();
                        saveRangeList(res, bid);
                        if (ranges != null) {
                            if (rangeListCache == null) {
                                rangeListCache = new LongSparseArray<>();
                            }
                            rangeListCache.put(bid, ranges);
                        }
                    }
                }
            }
        };
        return mRPCClient.runGetHttps("/pregnant/weight/suggest/range/list/get", params, PregnantWeightSuggestRangeListRes.class, listener, null);
    }

    private void saveRangeList(PregnantWeightSuggestRangeListRes res, long bid) {
        // Serialisation errors are printed and ignored, leaving the previously saved value.
        // Nothing is written when the JSON is empty or the store is not open.
        Gson gson = GsonUtil.createGson();
        try {
            String resStr = gson.toJson(res);
            if (!TextUtils.isEmpty(resStr) && pregnantSp != null) {
                pregnantSp.edit().putString(rangeKey(bid), resStr).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String rangeKey(long bid) {
        // Example: bid 12 gives "weight_range12".
        return PREGNANT_WEIGHT_RANGE + bid;
    }

    public List<PregnantWeightSuggestRange> getRangeList(long bid) {
        // Memory first, then the JSON saved by requestWeightSuggestRangeList. A parsed but empty
        // list is returned without being cached, so the store is read again next time. Missing or
        // unparsable JSON gives null.
        List<PregnantWeightSuggestRange> ranges;
        if (rangeListCache != null) {
            ranges = rangeListCache.get(bid);
            if (ranges != null) {
                return ranges;
            }
        }
        if (pregnantSp != null) {
            String resStr = pregnantSp.getString(rangeKey(bid), "");
            if (!TextUtils.isEmpty(resStr)) {
                Gson gson = GsonUtil.createGson();
                PregnantWeightSuggestRangeListRes res = null;
                try {
                    res = gson.fromJson(resStr, PregnantWeightSuggestRangeListRes.class);
                    if (res != null) {
                        ranges = res.getRanges();
                        if (ranges != null && ranges.size() > 0) {
                            if (rangeListCache == null) {
                                rangeListCache = new LongSparseArray<>();
                            }
                            rangeListCache.put(bid, ranges);
                        }
                        return ranges;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public int requestPregnantMorePostList(long bid, int startIndex, long listId, long startId) {
        // Each paging value is sent only when positive, so 0 leaves it out. The response is not
        // stored here.
        HashMap<String, Object> params = new HashMap<>();
        if (bid > 0) {
            params.put("bid", bid);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/parenting/pt/preg/post/list/get", params, PregnantFeedsListRes.class, listener, null);
    }


    private void saveHomePageRes(ParentingPregHomePageRes homePageRes) {
        // Updates the memory copy and overwrites the stored JSON under one fixed key. Callers are
        // the migration in init, refreshing home requests and the update methods below.
        if (homePageRes != null) {
            cachedPtPregHomeRes = homePageRes;
            Gson gson = GsonUtil.createGson();
            String resStr = gson.toJson(homePageRes);
            pregnantSp.edit().putString("key_new_parent_preg_main_res", resStr).apply();
        }
    }


    public ParentingPregHomePageRes getPtPregHomepageRes() {

        // Loads lazily from the store. If nothing is stored or parsing fails, the field stays null
        // and the next call tries again.
        if (cachedPtPregHomeRes == null) {
            String resStr = pregnantSp.getString("key_new_parent_preg_main_res", null);
            if (!TextUtils.isEmpty(resStr)) {
                try {
                    Gson gson = GsonUtil.createGson();
                    cachedPtPregHomeRes = gson.fromJson(resStr, ParentingPregHomePageRes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return cachedPtPregHomeRes;
    }

    public void removePtPregHomepageRes() {
        // Removes only the stored JSON; the memory copy stays until clearPtPregHomepageRes.
        pregnantSp.edit().remove("key_new_parent_preg_main_res").apply();
    }

    public void clearPtPregHomepageRes() {
        // Drops only the memory copy, so the next getPtPregHomepageRes reloads from the store.
        cachedPtPregHomeRes = null;
    }

    public void updateTopicIsLike(long postId, boolean isLike) {
        // This is the cached object, so the edits below change the memory copy at once; the save
        // at the end persists them. The method takes the first type 41 card with a non-empty feed
        // list and finds the type 1 item whose ParentPost id equals postId. It rewrites the JSON
        // at two levels, the item's data and then the card's data.
        ParentingPregHomePageRes res = getPtPregHomepageRes();
        if (res == null) {
            return;
        }
        List<PregnantCard> cardList = res.getCardList();
        boolean save = false;
        if (ArrayUtils.isNotEmpty(cardList)) {
            for (int i = 0; i < cardList.size(); i++) {
                PregnantCard card = cardList.get(i);
                if (card == null || TextUtils.isEmpty(card.getData())) {
                    continue;
                }

                int mType = card.getType() == null ? -1 : card.getType();
                if (mType == 41) {
                    Gson gson = GsonUtil.createGson();
                    PtPregPostCard postCard = GsonUtil.convertJsonToObj(card.getData(), PtPregPostCard.class);
                    if (postCard != null) {
                        PregnantFeedsList feedsList = postCard.getFeedsList();
                        if (feedsList != null) {
                            List<MItemData> items = feedsList.getList();
                            if (!ArrayUtils.isEmpty(items)) {
                                boolean has = false;
                                for (int j = 0; j < items.size(); j++) {
                                    MItemData data = items.get(j);
                                    if (isInvalidItem(data)) {
                                        continue;
                                    }
                                    if (data.getType().intValue() == 1) {
                                        ParentPost post = null;
                                        try {
                                            Gson gsonP = GsonUtil.createGson();
                                            post = gsonP.fromJson(data.getData(), ParentPost.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isOtherPost(postId, post)) {
                                            continue;
                                        }
                                        has = true;
                                        int likeNum = V.ti(post.getLikeNum());
                                        if (isLike) {
                                            post.setLikeNum(likeNum + 1);
                                        } else {
                                            // The count does not drop below 0: a count of 0 with
                                            // isLike false stays 0.
                                            post.setLikeNum(Math.max(likeNum - 1, 0));
                                        }
                                        try {
                                            Gson gsonP = GsonUtil.createGson();
                                            String mPostStr = gsonP.toJson(post);
                                            // The card holds its feed as JSON text, so the edited
                                            // post must be written back into the item's data
                                            // string.
                                            data.setData(mPostStr);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    }
                                }
                                if (has) {
                                    // Re-serialising the card makes the item change part of the
                                    // response that is saved.
                                    card.setData(gson.toJson(postCard));
                                    save = true;
                                }
                                // Leaves the card loop after the first type 41 card with items,
                                // whether or not the post was found.
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (save) {
            saveHomePageRes(res);
        }
    }


    public void updateTopicComment(long postId, boolean isAdd) {
        // Same walk as updateTopicIsLike, but for the comment count, which is kept at 0 or above.
        ParentingPregHomePageRes res = getPtPregHomepageRes();
        if (res == null) {
            return;
        }
        List<PregnantCard> cardList = res.getCardList();
        boolean save = false;
        if (ArrayUtils.isNotEmpty(cardList)) {
            for (int i = 0; i < cardList.size(); i++) {
                PregnantCard card = cardList.get(i);
                if (card == null || TextUtils.isEmpty(card.getData())) {
                    continue;
                }

                int mType = card.getType() == null ? -1 : card.getType();
                if (mType == 41) {
                    Gson gson = GsonUtil.createGson();
                    PtPregPostCard postCard = GsonUtil.convertJsonToObj(card.getData(), PtPregPostCard.class);
                    if (postCard != null) {
                        PregnantFeedsList feedsList = postCard.getFeedsList();
                        if (feedsList != null) {
                            List<MItemData> items = feedsList.getList();
                            if (!ArrayUtils.isEmpty(items)) {
                                boolean has = false;
                                for (int j = 0; j < items.size(); j++) {
                                    MItemData data = items.get(j);
                                    if (isInvalidItem(data)) {
                                        continue;
                                    }
                                    if (data.getType().intValue() == 1) {
                                        ParentPost post = null;
                                        try {
                                            Gson gsonP = GsonUtil.createGson();
                                            post = gsonP.fromJson(data.getData(), ParentPost.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isOtherPost(postId, post)) {
                                            continue;
                                        }
                                        has = true;
                                        int commentNum = V.ti(post.getCommentNum());
                                        if (isAdd) {
                                            post.setCommentNum(commentNum + 1);
                                        } else {
                                            post.setCommentNum(Math.max(commentNum - 1, 0));
                                        }
                                        try {
                                            Gson gsonP = GsonUtil.createGson();
                                            String mPostStr = gsonP.toJson(post);
                                            data.setData(mPostStr);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    }
                                }
                                if (has) {
                                    card.setData(gson.toJson(postCard));
                                    save = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (save) {
            saveHomePageRes(res);
        }
    }


    public void updateTopicReply(long postId, boolean isAdd) {
        // Same walk as updateTopicIsLike, but for the reply count, which is kept at 0 or above.
        ParentingPregHomePageRes res = getPtPregHomepageRes();
        if (res == null) {
            return;
        }
        List<PregnantCard> cardList = res.getCardList();
        boolean save = false;
        if (ArrayUtils.isNotEmpty(cardList)) {
            for (int i = 0; i < cardList.size(); i++) {
                PregnantCard card = cardList.get(i);
                if (card == null || TextUtils.isEmpty(card.getData())) {
                    continue;
                }
                int mType = V.ti(card.getType(), -1);
                if (mType == 41) {
                    Gson gson = GsonUtil.createGson();
                    PtPregPostCard postCard = GsonUtil.convertJsonToObj(card.getData(), PtPregPostCard.class);
                    if (postCard != null) {
                        PregnantFeedsList feedsList = postCard.getFeedsList();
                        if (feedsList != null) {
                            List<MItemData> items = feedsList.getList();
                            if (!ArrayUtils.isEmpty(items)) {
                                boolean has = false;
                                for (int j = 0; j < items.size(); j++) {
                                    MItemData data = items.get(j);
                                    if (isInvalidItem(data)) {
                                        continue;
                                    }
                                    if (data.getType().intValue() == 1 && !TextUtils.isEmpty(data.getData())) {
                                        ParentPost post = null;
                                        try {
                                            Gson gsonP = GsonUtil.createGson();
                                            post = gsonP.fromJson(data.getData(), ParentPost.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (isOtherPost(postId, post)) {
                                            continue;
                                        }
                                        has = true;
                                        int replyNum = V.ti(post.getReplyNum());
                                        if (isAdd) {
                                            post.setReplyNum(replyNum + 1);
                                        } else {
                                            post.setReplyNum(Math.max(replyNum - 1, 0));
                                        }
                                        try {
                                            Gson gsonP = GsonUtil.createGson();
                                            String mPostStr = gsonP.toJson(post);
                                            data.setData(mPostStr);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    }
                                }
                                if (has) {
                                    card.setData(gson.toJson(postCard));
                                    save = true;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (save) {
            saveHomePageRes(res);
        }
    }

    private boolean isInvalidItem(MItemData data) {
        // An item is skipped when it is null, has empty data or has no type.
        return data == null || TextUtils.isEmpty(data.getData()) || data.getType() == null;
    }

    private boolean isOtherPost(long postId, ParentPost post) {
        // True when the post did not parse, has no id or has a different id; the Long id is
        // unboxed for the comparison.
        return post == null || post.getId() == null || post.getId() != postId;
    }

    public void updateRemoveRemind() {
        // Clears careRemind in the first type 25 card that parses, then saves the home page; cards
        // of other types are untouched.
        ParentingPregHomePageRes res = getPtPregHomepageRes();
        if (res == null) {
            return;
        }
        List<PregnantCard> cardList = res.getCardList();
        boolean save = false;
        if (ArrayUtils.isNotEmpty(cardList)) {
            for (int i = 0; i < cardList.size(); i++) {
                PregnantCard card = cardList.get(i);
                if (card == null || TextUtils.isEmpty(card.getData())) {
                    continue;
                }

                int mType = card.getType() == null ? -1 : card.getType();
                if (mType == 25) {
                    Gson gson = GsonUtil.createGson();
                    ParentingPregCareCard careCard = GsonUtil.convertJsonToObj(card.getData(), ParentingPregCareCard.class);
                    if (careCard != null) {
                        careCard.setCareRemind(null);
                        card.setData(gson.toJson(careCard));
                        save = true;
                        break;
                    }
                }
            }
        }
        if (save) {
            saveHomePageRes(res);
        }
    }

    public ParentingPregHomePageRes getPgntHomePageRes(long bid, int value) {
        // Memory-only lookup in the map filled by requestPregHome; null when nothing is cached for
        // the key.
        if (homePageResMap != null) {
            String key = createKey(bid, value);
            if (homePageResMap.containsKey(key)) {
                return homePageResMap.get(key);
            }
        }
        return null;
    }

    public void updatePregDailyNewsReadState(long bid, long dnId, int fetusType) {
        // Marks one daily-news item as read in the stored home page. It acts only when the stored
        // response belongs to bid. It takes the first card whose type equals fetusType and sets
        // read to 1 on the item matching both bid and dnId. The card data is re-serialised even
        // when no item matched, but the home page is saved only when one did.
        boolean changed = false;

        ParentingPregHomePageRes ptPregHomepageRes = getPtPregHomepageRes();
        List<PregnantCard> cardList = null;
        BabyData babyData = null;
        if (ptPregHomepageRes != null) {
            cardList = ptPregHomepageRes.getCardList();
            babyData = ptPregHomepageRes.getBabyData();
        }

        if (isBabyMatch(bid, babyData)) {
            if (ArrayUtils.isNotEmpty(cardList)) {
                Gson gson = GsonUtil.createGson();
                for (PregnantCard pregnantCard : cardList) {
                    if (pregnantCard != null && pregnantCard.getType() != null
                            && pregnantCard.getType() == fetusType && pregnantCard.getData() != null) {

                        try {
                            PregnantDailyNewsCard dailyCard = gson.fromJson(pregnantCard.getData(), PregnantDailyNewsCard.class);
                            List<PregnantDailyNewsItem> items = dailyCard.getItems();
                            if (ArrayUtils.isNotEmpty(items)) {

                                for (PregnantDailyNewsItem item : items) {
                                    if (item != null && item.getBid() != null && item.getBid() == bid &&
                                            item.getDnId() != null && item.getDnId() == dnId) {
                                        item.setRead(1);
                                        changed = true;
                                        break;
                                    }
                                }

                                pregnantCard.setData(gson.toJson(dailyCard));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stops after the first matching card, including when parsing it failed.
                        break;
                    }
                }

            }
        }

        if (changed) {
            saveHomePageRes(ptPregHomepageRes);
        }
    }

    private boolean isBabyMatch(long bid, BabyData babyData) {
        // Needs a non-null BID equal to bid.
        return babyData != null && babyData.getBID() != null && babyData.getBID() == bid;
    }


    public ParentingDailyNewsListRes getPgntNewsList(long bid, int week) {
        // Memory-only; null until requestPgntMustReading stores a first page for the key.
        if (newsListMap == null) {
            return null;
        }
        String key = createKey(bid, week);
        return newsListMap.get(key);
    }

    public void clearPgntNewsList() {
        if (newsListMap != null) {
            newsListMap.clear();
            newsListMap = null;
        }
    }


    //加载孕期首页
    public int requestPregHome(final long bid, final int preDate, final boolean refresh, boolean hasPreDate) {
        // Requests the home page with device info as the POST body; preDate is sent only when
        // hasPreDate. onResponse records the request stamp, upserts the baby and stores the FM
        // audio. It persists the response as the stored home page only when refresh is set.
        // afterResponse caches every successful response in homePageResMap.
        HashMap<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        if (hasPreDate) {
            params.put("preDate", preDate);
        }

        DeviceInfo deviceInfo = BTDeviceInfoUtils.getDeviceInfo(LifeApplication.instance);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                if (resultCode == 0) {
                    DWApiCacheConfig.saveLastRequestStamp("/parenting/pt/preg/homepage/get/v2", bid);
                    ParentingPregHomePageRes res = (ParentingPregHomePageRes) response;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                        }

                        //保留一份音频
                        saveFmAudios(res);

                        if (refresh) {
                            saveHomePageRes(res);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
                // This local bid shadows the parameter, so the cache key and the Bundle use the
                // BID from the response's baby data, 0 when it is absent.
                long bid = 0;
                int pregDate = preDate;
                if (resultCode == 0) {
                    ParentingPregHomePageRes res = (ParentingPregHomePageRes) response;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                            bid = babyData.getBID() != null ? babyData.getBID() : 0;
                            //对孕期日刷新孕期日进行处理，使用后台的预产期根据当前时间获取对应的孕期日
                            if (refresh && babyData.getEdcTime() != null) {
                                // When refreshing, the day in the key is recomputed from the
                                // server's due date and the current time, so the caller's preDate
                                // is replaced.
                                long edcTime = babyData.getEdcTime().getTime();
                                pregDate = ParentDateUtils.calculatePregDate(edcTime, new Date());
                            }
                        }
                        // Example: BID 12 and day 200 give key "12-200"; a response without baby
                        // data is stored under "0-" plus the day.
                        String key = createKey(bid, pregDate);
                        if (homePageResMap == null) {
                            homePageResMap = new HashMap<>();
                        }
                        homePageResMap.put(key, res);

                        List<PregnantCard> cardList = res.getCardList();
                        if (cardList != null) {
                            for (int i = 0; i < cardList.size(); i++) {
                                PregnantCard pregnantCard = cardList.get(i);
                                if (pregnantCard != null && V.ti(pregnantCard.getType()) == 24) {

                                    ParentingPregTipCard tipCard = null;
                                    Gson gson = GsonUtil.createGson();
                                    try {
                                        tipCard = gson.fromJson(pregnantCard.getData(), ParentingPregTipCard.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (tipCard == null) {
                                        break;
                                    }
                                    tipCard.getFetusInfo();
                                    break;
                                }
                            }
                        }
                    }
                }
                data.putLong("bid", bid);
                data.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runPostHttps("/parenting/pt/preg/homepage/get/v2", params, deviceInfo, ParentingPregHomePageRes.class, listener);
    }

    private void saveFmAudios(ParentingPregHomePageRes res) {
        // Copies the audio list of each type 26 card into TreasuryAudioDao, inserting or updating
        // by album id and audio id. An exception is printed and skips the rest of that card's
        // audios, and the remaining cards are still processed.
        if (res != null) {
            if (ArrayUtils.isNotEmpty(res.getCardList())) {
                for(PregnantCard card : res.getCardList()) {
                    if (card!= null && !TextUtils.isEmpty(card.getData())) {
                        int mType = V.ti(card.getType());
                        if (mType == 26) {
                            ParentingPregFMCard fmCard = GsonUtil.<ParentingPregFMCard>convertJsonToObj(card.getData(), ParentingPregFMCard.class);
                            if (fmCard != null && fmCard.getFm() != null) {
                                LibFM fm = fmCard.getFm();
                                try {
                                    List<LibAudio> audios = fm.getAudioList();
                                    if (audios != null && !audios.isEmpty()) {
                                        for (int i = 0; i < audios.size(); i++) {
                                            LibAudio audio = audios.get(i);
                                            if (audio != null) {
                                                if (audio.getAlbumId() == null) {
                                                    // A missing album id is set to -200, so the audio
                                                    // passes the non-null check below and is stored
                                                    // under that pair.
                                                    audio.setAlbumId(-200);
                                                }
                                                if (audio.getAlbumId() != null && audio.getId() != null) {
                                                    LibAudio exists = TreasuryAudioDao.Instance().queryAudio(audio.getAlbumId(), audio.getId());
                                                    // The stored object is the one
                                                    // ParcelUtils.generateParcelable builds from the
                                                    // audio with LibAudio.CREATOR.
                                                    LibAudio target = ParcelUtils.generateParcelable(audio, LibAudio.CREATOR);
                                                    if (exists == null) {
                                                        TreasuryAudioDao.Instance().insertAudio(target, audio.getAlbumId());
                                                    } else {
                                                        TreasuryAudioDao.Instance().updateAudio(target, audio.getAlbumId(), audio.getId());
                                                    }

                                                }
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }

            }
        }
    }

    /**
     * 按孕周获取必读列表
     */
    public int requestPgntMustReading(final long bid, final int week, final int position, Integer startIndex,
                                      Long listId, Long startId, final int count, final boolean isLoadMore) {
        HashMap<String, Object> params = new HashMap<>();
        // Paging values are put as given, nulls included, and count comes from the caller.
        params.put("bid", bid);
        params.put("week", week);
        params.put("startIndex", startIndex);
        params.put("listId", listId);
        params.put("startId", startId);
        params.put("count", count);

        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {

            }

            @Override
            public void afterResponse(final int requestId, int resultCode, Object response, Bundle data) {
                if (resultCode == 0) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) response;
                    if (res != null) {
                        // Only a first page (isLoadMore false) replaces the cached entry for bid
                        // and week; load-more pages are not cached.
                        if (!isLoadMore) {
                            if (newsListMap == null) {
                                newsListMap = new HashMap<>();
                            }
                            String key = createKey(bid, week);
                            newsListMap.put(key, res);
                        }

                    }
                }

                if (data != null) {
                    // position and is_load_more are echoed back in the Bundle for the receiver.
                    data.putInt("position", position);
                    data.putBoolean("is_load_more", isLoadMore);
                }
            }
        };
        return mRPCClient.runGetHttps("/parenting/pregnant/news/list/get", params, ParentingDailyNewsListRes.class, listener, null);
    }


    public int requestSettingBaby(long bid) {
        HashMap<String, Object> params = new HashMap<>();
        // bid 0 is left out of the request. On success the returned baby is upserted into
        // BabyDataMgr, and nothing else is kept.
        if (bid != 0) {
            params.put("bid", bid);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                if (resultCode == 0) {
                    ParentBabyDataRes res = (ParentBabyDataRes) response;
                    if (res != null) {
                        BabyData babyData = res.getBabyData();
                        if (babyData != null) {
                            BabyDataMgr.getInstance().insertOrUpdateBaby(babyData);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle data) {
            }
        };
        return mRPCClient.runGetHttps("/pregnant/setting/baby/get", params, ParentBabyDataRes.class, listener, null);
    }

}
