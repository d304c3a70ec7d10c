/*
 * Keeps topics, posts, users and trial reports for the event feature in memory maps, backed by DAO
 * database tables, and refreshes both from server requests. Readers look in memory first, fall
 * back to the DAO, and then store what they found. Each refresh request has a listener whose
 * onResponse writes database rows and whose afterResponse updates the memory maps and fills the
 * result bundle. Post lists are keyed by an int built from a scope string and a topic id, so every
 * reader and writer of one list must pass the same scope and tid. New local posts are written to
 * the database and handed to an EventUploader, and deleting a post clears it from the database,
 * the upload queue and the cached lists for several scopes.
 */
package com.dw.btime.event.mgr;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import com.alipay.sdk.app.OpenAuthTask;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.dao.StickerDao;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.config.upload.FileUploadRunnable;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.EventPasterGroup;
import com.dw.btime.dto.commons.PasterInfo;
import com.dw.btime.dto.event.AlipayMutualSignRes;
import com.dw.btime.dto.event.EventPost;
import com.dw.btime.dto.event.EventPostItem;
import com.dw.btime.dto.event.EventPostListRes;
import com.dw.btime.dto.event.EventPostRes;
import com.dw.btime.dto.event.EventTopic;
import com.dw.btime.dto.event.EventTopicListRes;
import com.dw.btime.dto.event.EventTopicRes;
import com.dw.btime.dto.event.NewEventPostRes;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.event.TrialReportListRes;
import com.dw.btime.dto.event.TrialReportRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.event.dao.EventPostDao;
import com.dw.btime.event.dao.EventTopicDao;
import com.dw.btime.event.dao.EventUserDao;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton manager with a private constructor, so getInstance makes the only instance. Its caches
 * are plain fields created on first write and set back to null by the delete methods, which is why
 * every reader checks for null before use.
 */
public class EventMgr extends BaseMgr {
    /**
     * Page size sent as count by the topic post list, own post list and trial report requests, and
     * as postCount by refreshEventTopicOnly. afterResponse copies it into the bundle under
     * "count".
     */
    public static final int EVENT_POST_REQUEST_COUNT = 20;
    /**
     * Page size for refreshEventTopicList; afterResponse also puts it into the result bundle under
     * "count", whether or not the request succeeded.
     */
    public static final int EVENT_TOPIC_REQUEST_COUNT = 20;

    /**
     * Scope codes returned by getScopeValue. createPostKey multiplies them by 1000, so they must
     * stay distinct to keep the keys of different scopes apart.
     */
    public final static int EVENT_POST_ALL = 0;
    /**
     * Only the "all" scope has a string constant here; "hot", "latest", "owned" and "rank" appear
     * as literals throughout, and they must match the strings in getScopeValue exactly.
     */
    public final static String EVENT_POST_SCOPE_ALL = "all";
    public final static int EVENT_POST_LATEST = 1;
    public final static int EVENT_POST_HOT = 2;
    public final static int EVENT_POST_OWN = 3;
    public final static int EVENT_POST_RANK = 4;

    /**
     * Application context from LifeApplication.instance; it is passed to the uploader and used by
     * copyPhoto in uploadReportImg.
     */
    private Context context;
    private static EventMgr instance;

    /**
     * Created once in the constructor. deleteEventPost calls deletePost on it without a null
     * check, while getEventPost and deleteAll do check for null.
     */
    private EventUploader uploader;
    /**
     * Topic lists per scope string. getEventTopics stores the DAO result even when it is null, so
     * a key that maps to null still counts as cached, and the database is not read again for that
     * scope.
     */
    private ArrayMap<String, List<EventTopic>> topicCacheByScope;//<scope, List<EventTopic>>
    /**
     * Post lists keyed by createPostKey(scope, tid). A tid of 0 holds a scope-wide list; the
     * "owned" scope uses it for the user's own posts across topics.
     */
    private SparseArrayCompat<List<EventPost>> postCache;//<scope+tid, List<EventPost>>
    /**
     * uid to UserData. It is filled from the database by preloadUserCache and from the user list
     * of each post response, and it is touched only through the synchronized cacheUserList and
     * getEventUserData.
     */
    private LongSparseArray<UserData> userCache;//<uid, userData>

    /**
     * Topics loaded one at a time by refreshEventTopicOnly, kept apart from the per-scope lists
     * and matched by tid with a linear scan.
     */
    private List<EventTopic> skipTopicCache;
    /**
     * <tid,最后刷新时间>
     */
    private LongSparseArray<Long> skipTopicRefreshTimes;
    /**
     * Millisecond timestamp that starts at 0, so isNeedRefreshLocation returns true until
     * updateRefreshLocationTime has been called.
     */
    private long refreshLocationTime;
    private double currentLatitude;//纬度
    private double currentLongitude;//经度

    //短期内存中的数据（下次启动需要重重新刷新）
    //试用报告<topicId, List<TrialReport>>
    private ArrayMap<Long, List<TrialReport>> trialReportCache;
    /**
     * Default report from the last trial report refresh with clearCache set. It stays until the
     * next such refresh or deleteAll.
     */
    private TrialReport defaultReport;
    //<topicId, Long(postTag),Json(trialReport)>
    private ArrayMap<Long, LongSparseArray<String>> postTagTrialReportJson = new ArrayMap<>();

    /**
     * Latitude and longitude are only stored and returned through these accessors; nothing else in
     * this class reads them.
     */
    public double getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(double currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(double currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    /**
     * Creates the instance on the first call, with LifeApplication.instance as the context; later
     * calls return the same object.
     */
    public static EventMgr getInstance() {
        if (instance == null) {
            instance = new EventMgr(LifeApplication.instance);
        }
        return instance;
    }

    /**
     * The name passed to BaseMgr labels its RPC client. The user preload is queued before the
     * uploader exists and runs through BTInitExecutor, so userCache may still be empty right after
     * construction.
     */
    private EventMgr(Context context) {
        super("RPC-EventMgr");
        this.context = context;
        preloadUserCache();
        uploader = new EventUploader(context);
        init(context);
    }

    /**
     * Loads every stored user through the DAO inside a Runnable handed to BTInitExecutor.
     * cacheUserList is synchronized, so this merge and the user lists added by responses do not
     * interleave inside the map.
     */
    private void preloadUserCache(){
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<UserData> userDatas = EventUserDao.Instance().queryAllUserList();
                cacheUserList(userDatas);
            }
        });
    }


    /**
     * Only delegates to BaseMgr. The caches are released by deleteAll and deleteMemoryCache, not
     * by uninit.
     */
    @Override
    public void init(Context context) {
        super.init(context);

    }

    @Override
    public void uninit() {
        super.uninit();

    }

    /**
     * Calling equals on the literal makes a null scope safe: it falls through to -1, as every
     * unrecognised string does.
     */
    public static int getScopeValue(String scope) {
        if (EVENT_POST_SCOPE_ALL.equals(scope)) {
            return EVENT_POST_ALL;
        } else if ("hot".equals(scope)) {
            return EVENT_POST_HOT;
        } else if ("latest".equals(scope)) {
            return EVENT_POST_LATEST;
        } else if ("owned".equals(scope)) {
            return EVENT_POST_OWN;
        } else if ("rank".equals(scope)) {
            return EVENT_POST_RANK;
        }
        return -1;
    }

    /**
     * Example: ("hot", 5) gives 2*1000+5 = 2005, ("owned", 0) gives 3000, and ("all", 42) gives
     * 42. An unknown scope gives tid - 1000. The sum is computed as a long and then cast to int.
     */
    public static int createPostKey(final String scope, long tid) {
        return (int) (getScopeValue(scope) * 1000 + tid);
    }

    /**
     * Skips a null list, null entries and entries without a uid. A later entry with the same uid
     * replaces the earlier one. The map is created on the first valid user.
     */
    private synchronized void cacheUserList(List<UserData> userDatas) {
        if (userDatas != null) {
            for (int i = 0; i < userDatas.size(); i++) {
                UserData userData = userDatas.get(i);
                if (userData != null && userData.getUID() != null) {
                    if (userCache == null) userCache = new LongSparseArray<>();
                    userCache.put(userData.getUID(), userData);
                }
            }
        }
    }

    /**
     * Returns null both before any user has been cached and when the uid is absent.
     */
    public synchronized UserData getEventUserData(long uid) {
        if (userCache == null)
            return null;
        return userCache.get(uid);
    }

    /**
     * 删除内存缓存
     */
    public void deleteMemoryCache() {
        // Drops only the topic and post lists. Users, skip topics, trial reports and the uploader
        // are untouched, and the nulled fields make the next read go back to the database.
        if (topicCacheByScope != null) {
            topicCacheByScope.clear();
            topicCacheByScope = null;
        }
        if (postCache != null) {
            postCache.clear();
            postCache = null;
        }
    }

    /**
     * 删除DB数据库，不删除内存缓存
     */
    public void deleteDB() {
        // Clears the three event tables but leaves the memory caches, so lists already cached keep
        // being served until deleteMemoryCache or deleteAll runs.
        EventTopicDao.Instance().deleteAll();
        EventPostDao.Instance().deleteAll();
        EventUserDao.Instance().deleteAll();
    }

    //整个类删除，不包含本地数据库缓存
    public void deleteAll() {
        // Starts with deleteMemoryCache, then clears every other cache and cancels all uploads.
        // postTagTrialReportJson is emptied but kept non-null, because cachePostTagTrialReport
        // returns early when it is null. The database is left as it is.
        deleteMemoryCache();
        if (userCache != null) {
            userCache.clear();
            userCache = null;
        }

        if (skipTopicCache != null) {
            skipTopicCache.clear();
            skipTopicCache = null;
        }

        if (skipTopicRefreshTimes != null) {
            skipTopicRefreshTimes.clear();
            skipTopicRefreshTimes = null;
        }

        if (trialReportCache != null) {
            trialReportCache.clear();
            trialReportCache = null;
        }
        if (postTagTrialReportJson != null) {
            postTagTrialReportJson.clear();
        }
        defaultReport = null;
        if (uploader != null) uploader.cancelAll();
    }


    /**
     * True only when the DAO returns a non-empty list of not-yet-uploaded posts for this tid.
     */
    public boolean hasLocalPost(long tid) {
        List<EventPost> localTopicPosts = EventPostDao.Instance().queryLocalPostList(tid);
        return localTopicPosts != null && !localTopicPosts.isEmpty();
    }

    /**
     * Memory first, and an empty cached list counts as a miss. On a miss, "latest" puts local
     * posts ahead of cloud posts, "owned" merges the two by create time, and any other scope uses
     * cloud posts only. Only a non-empty result is cached, so an empty topic queries the database
     * on every call. The method can return null.
     */
    public List<EventPost> getEventPosts(long tid, String scope) {
        int postTopicKey = createPostKey(scope, tid);
        List<EventPost> eventPosts = null;
        if (postCache != null) {
            eventPosts = postCache.get(postTopicKey);
        }

        if (eventPosts == null || eventPosts.isEmpty()) {
            //从本地数据库重新读取
            List<EventPost> cloudPosts = EventPostDao.Instance().queryCloudPosts(tid, scope);
            if ("latest".equals(scope)) {
                List<EventPost> localTopicPosts = EventPostDao.Instance().queryLocalPostList(tid);
                if (localTopicPosts != null && !localTopicPosts.isEmpty()) {
                    if (cloudPosts == null) cloudPosts = new ArrayList<>();
                    // addAll at index 0 changes the list the DAO returned and puts local posts
                    // ahead of every cloud post, whatever their times.
                    cloudPosts.addAll(0, localTopicPosts);
                    eventPosts = cloudPosts;
                } else {
                    eventPosts = cloudPosts;
                }
            } else if ("owned".equals(scope)) {
                List<EventPost> localTopicPosts = EventPostDao.Instance().queryLocalPostList(tid);
                // Example: cloud times [50, 30] and local [40] merge to [50, 40, 30], as traced in
                // mergePostLists.
                eventPosts = mergePostLists(cloudPosts, localTopicPosts);
            } else {
                eventPosts = cloudPosts;
            }
        }
        // The list object stored here is the same one returned to the caller, so later cache edits
        // such as a like or a removal show up in the caller's list.
        if (eventPosts != null && !eventPosts.isEmpty()) {
            if (postCache == null) {
                postCache = new SparseArrayCompat<>();
            }
            postCache.put(postTopicKey, eventPosts);
        }
        return eventPosts;

    }

    /**
     * Merges two lists that are each newest first into one list. The local post wins ties and is
     * also taken when either create time is null. Example: cloud [50, 30] and local [40]: 50 > 40
     * adds cloud 50; 30 > 40 fails, so local 40 is added; local is then used up and cloud 30
     * follows, giving [50, 40, 30]. If one list is null the other is returned as it is, and if
     * both are null the result is null.
     */
    private List<EventPost> mergePostLists(List<EventPost> cloudPosts, List<EventPost> localTopicPosts) {
        if (cloudPosts != null && localTopicPosts != null) {
            int cloudPostCount = cloudPosts.size();
            int localPostCount = localTopicPosts.size();
            int ci = 0, li = 0;
            List<EventPost> eventPosts = new ArrayList<>();
            // Each pass adds one element and advances only the index it took from. A null cloud
            // entry is skipped, so the result can be shorter than the two inputs together.
            while (ci < cloudPostCount || li < localPostCount) {
                if (li < localPostCount) {
                    // Cloud list used up: the rest of the local posts are appended in their own
                    // order.
                    if (ci >= cloudPostCount) {
                        eventPosts.add(localTopicPosts.get(li++));
                        continue;
                    }
                    EventPost cloudPost = cloudPosts.get(ci);
                    EventPost localPost = localTopicPosts.get(li);
                    if (cloudPost != null && localPost != null) {
                        if (cloudPost.getCreateTime() != null && localPost.getCreateTime() != null) {
                            // A cloud post is taken only when it is strictly newer; the shared
                            // ci++ at the bottom of the loop advances the cloud index.
                            if (cloudPost.getCreateTime().getTime() > localPost.getCreateTime().getTime()) {
                                eventPosts.add(cloudPost);
                            } else {
                                eventPosts.add(localPost);
                                li++;
                                continue;
                            }
                        } else {
                            eventPosts.add(localPost);
                            li++;
                            continue;
                        }
                    } else if (cloudPost == null && localPost != null) {
                        eventPosts.add(localPost);
                        li++;
                        continue;
                    } else if (cloudPost == null) {
                        ci++;
                        continue;
                    } else {
                        eventPosts.add(cloudPost);
                    }
                } else {
                    eventPosts.add(cloudPosts.get(ci));
                }
                ci++;
            }
            return eventPosts;
        } else if (cloudPosts != null) {
            return cloudPosts;
        } else if (localTopicPosts != null) {
            return localTopicPosts;
        }
        return null;
    }

    /**
     * 获取某个帖子
     */
    public EventPost getEventPost(final String scope, long tid, long pid) {
        // On a cache hit the cached object is returned. Otherwise the post is read from the
        // database and appended to the end of that cached list, which is created if absent. A null
        // database result is not cached.
        int postTopicKey = createPostKey(scope, tid);
        EventPost eventPost = null;
        if (postCache != null) {
            List<EventPost> posts = postCache.get(postTopicKey);
            eventPost = findPostInList(posts, pid);
            if (eventPost != null) return eventPost;
        }
        //从数据库中查找，并更新到缓存中去
        EventPost post = EventPostDao.Instance().queryPost(pid, tid, scope);
        boolean atHead = false;
        cachePost(scope, tid, post, atHead);
        return post;
    }

    public void updateEventPost(final String scope, final EventPost post, EventPost newPost) {
        // Does nothing unless the old post has both a tid and a pid. Only memory is changed; the
        // database row stays as it was.
        if (post == null || post.getTid() == null || post.getPid() == null) return;
        int postTopicKey = createPostKey(scope, post.getTid());
        // The tid 0 key is the scope-wide list, so a post shown both in its topic and in that list
        // is replaced in both.
        int totalPostKey = createPostKey(scope, 0);
        if (postCache != null) {
            List<EventPost> posts = postCache.get(postTopicKey);
            if (posts != null) {
                for (int i = 0; i < posts.size(); i++) {
                    EventPost eventPost = posts.get(i);
                    // Only the first entry with the matching pid is replaced, and it becomes
                    // newPost even if newPost is null.
                    if (eventPost != null && eventPost.getPid() != null && eventPost.getPid().longValue() == post.getPid().longValue()) {
                        posts.set(i, newPost);
                        break;
                    }
                }
                postCache.put(postTopicKey, posts);
            }
            posts = postCache.get(totalPostKey);
            if (posts != null) {
                for (int i = 0; i < posts.size(); i++) {
                    EventPost eventPost = posts.get(i);
                    if (eventPost != null && eventPost.getPid() != null && eventPost.getPid().longValue() == post.getPid().longValue()) {
                        posts.set(i, newPost);
                        break;
                    }
                }
                postCache.put(totalPostKey, posts);
            }
        }
    }

    public void updateEventPostStatus(final String scope, long tid, long pid, int status) {
        // Sets the local status on the cached object in the topic list and in the scope's tid 0
        // list. If one object sits in both lists, setting it twice is harmless. The database is
        // not updated.
        int postTopicKey = createPostKey(scope, tid);
        int totalPostKey = createPostKey(scope, 0);
        if (postCache != null) {
            List<EventPost> posts = postCache.get(postTopicKey);
            EventPost thisEvent = findPostInList(posts, pid);
            if (thisEvent != null) {
                thisEvent.setLocal(status);
            }
            posts = postCache.get(totalPostKey);
            thisEvent = findPostInList(posts, pid);
            if (thisEvent != null) {
                thisEvent.setLocal(status);
            }
        }
    }

    /**
     * Linear search that returns the first post whose pid unboxes equal to the given id; a null
     * list or no match gives null.
     */
    private EventPost findPostInList(List<EventPost> posts, long pid) {
        if (posts != null) {
            for (int i = 0; i < posts.size(); i++) {
                EventPost thisPost = posts.get(i);
                if (thisPost != null && thisPost.getPid() != null && thisPost.getPid() == pid) {
                    return thisPost;
                }
            }
        }
        return null;
    }

    /**
     * Looks up a post the uploader is tracking by its server id; returns null when there is no
     * uploader.
     */
    public EventPost getEventPost(long serverId) {
        if (uploader != null)
            return uploader.getPost(serverId);
        return null;
    }


    /**
     * Creates the map and the list if needed and inserts at the head when atFirst is true,
     * otherwise at the tail. It does not check for duplicates, so caching the same pid twice gives
     * two entries.
     */
    private void cachePost(final String scope, long tid, final EventPost post, boolean atFirst) {
        if (post == null) return;
        if (postCache == null) {
            postCache = new SparseArrayCompat<>();
        }
        int postTopicKey = createPostKey(scope, tid);
        List<EventPost> posts = postCache.get(postTopicKey);
        if (posts == null) {
            posts = new ArrayList<>();
        }
        if (atFirst) {
            posts.add(0, post);
        } else {
            posts.add(post);
        }

        postCache.put(postTopicKey, posts);
    }

    /**
     * Removes only the first matching pid. The list stays mapped even when it becomes empty, and
     * getEventPosts treats that as a miss and reloads from the database.
     */
    private void removeCachedPost(String scope, long tid, long pid) {
        if (postCache != null) {
            int postTopicKey = createPostKey(scope, tid);
            List<EventPost> posts = postCache.get(postTopicKey);
            if (posts != null) {
                for (int i = 0; i < posts.size(); i++) {
                    EventPost eventPost = posts.get(i);
                    if (eventPost != null && eventPost.getPid() != null && eventPost.getPid() == pid) {
                        posts.remove(i);
                        break;
                    }
                }
                postCache.put(postTopicKey, posts);
            }
        }
    }

    /**
     * The first request for a scope reads the DAO and caches the result, even null. After that
     * only memory is used until deleteMemoryCache or a refresh replaces the list.
     */
    public List<EventTopic> getEventTopics(final String scope) {
        List<EventTopic> topics = null;
        if (topicCacheByScope != null && topicCacheByScope.containsKey(scope)) {
            topics = topicCacheByScope.get(scope);
        } else {
            //从本地数据库读取
            topics = EventTopicDao.Instance().queryTopics(scope);
            if (topicCacheByScope == null)
                topicCacheByScope = new ArrayMap<>();
            topicCacheByScope.put(scope, topics);
        }
        return topics;
    }


    public void updateTopicInCache(EventTopic eventTopic) {
        // Replaces by tid, in memory only, in the "all" and "owned" lists. Other scopes, the skip
        // cache and the database are left to their own update calls.
        if (eventTopic == null || eventTopic.getTid() == null) return;
        long tid = eventTopic.getTid();
        if (topicCacheByScope != null) {
            List<EventTopic> topics = topicCacheByScope.get("all");
            if (topics != null) {
                for (int i = 0; i < topics.size(); i++) {
                    EventTopic topicItem = topics.get(i);
                    if (topicItem != null && topicItem.getTid() != null && topicItem.getTid() == tid) {
                        topics.set(i, eventTopic);
                        break;
                    }
                }
            }
            topics = topicCacheByScope.get("owned");
            if (topics != null) {
                for (int i = 0; i < topics.size(); i++) {
                    EventTopic topicItem = topics.get(i);
                    if (topicItem != null && topicItem.getTid() != null && topicItem.getTid() == tid) {
                        topics.set(i, eventTopic);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Records when a single topic was last fetched, so isNeedRefreshSkipTopic can limit refreshes
     * to one per hour.
     */
    private void putSkipRefreshTime(long tid, long lastRefreshTime) {
        if (skipTopicRefreshTimes == null) {
            skipTopicRefreshTimes = new LongSparseArray<>();
        }
        skipTopicRefreshTimes.put(tid, lastRefreshTime);
    }

    /**
     * Works in whole minutes. Example: 3,599,999 ms ago gives 59 minutes, which is under 60, so no
     * refresh; 60 minutes or more, or no recorded time, returns true.
     */
    public boolean isNeedRefreshSkipTopic(long tid) {
        if (skipTopicRefreshTimes == null) return true;
        Long lastRefreshTime = skipTopicRefreshTimes.get(tid);
        if (lastRefreshTime != null) {
            long now = System.currentTimeMillis();
            long diff = now - lastRefreshTime;
            diff = diff / 1000 / 60;
            if (diff < 60) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works in whole hours. Example: 23 h 59 min gives 23, so no refresh; 24 or more returns true.
     * With refreshLocationTime still 0 the difference is huge, so the first check returns true.
     */
    public boolean isNeedRefreshLocation() {
        long now = System.currentTimeMillis();
        long diff = now - refreshLocationTime;
        diff = diff / 1000 / 60 / 60;
        if (diff < 24) {
            return false;
        }
        return true;
    }

    public void updateRefreshLocationTime(long refreshTime) {
        this.refreshLocationTime = refreshTime;
    }

    /**
     * Memory only; there is no database fallback for skip topics.
     */
    public EventTopic getSkipEventTopic(long tid) {
        if (skipTopicCache == null) return null;
        for (int i = 0; i < skipTopicCache.size(); i++) {
            EventTopic eventTopic = skipTopicCache.get(i);
            if (eventTopic != null && eventTopic.getTid() != null && eventTopic.getTid() == tid) {
                return eventTopic;
            }
        }
        return null;

    }

    public void updateEventTopicInSkipCache(EventTopic eventTopic) {
        if (eventTopic == null) return;
        // A topic with no tid is matched as tid 0. It replaces an existing entry only, and nothing
        // is added when the tid is not cached.
        long tid = eventTopic.getTid() == null ? 0 : eventTopic.getTid();
        if (skipTopicCache != null) {
            for (int i = 0; i < skipTopicCache.size(); i++) {
                EventTopic tmpTopic = skipTopicCache.get(i);
                if (tmpTopic != null && tmpTopic.getTid() != null && tmpTopic.getTid() == tid) {
                    skipTopicCache.set(i, eventTopic);
                    break;
                }
            }
        }
    }

    /**
     * Insert or update: the first entry with the same tid is replaced, otherwise the topic is
     * appended. A missing tid is treated as 0.
     */
    public void addEventTopicInSkipCache(EventTopic topic) {
        if (topic == null) return;
        if (skipTopicCache == null) skipTopicCache = new ArrayList<>();
        boolean added = false;
        long tid = topic.getTid() == null ? 0 : topic.getTid();
        for (int i = 0; i < skipTopicCache.size(); i++) {
            EventTopic eventTopic = skipTopicCache.get(i);
            if (eventTopic != null && eventTopic.getTid() != null && eventTopic.getTid() == tid) {
                skipTopicCache.set(i, topic);
                added = true;
                break;
            }
        }
        if (!added) {
            skipTopicCache.add(topic);
        }
    }

    /**
     * Tries "all" and then "owned", each in memory and then in the database. A database hit is
     * appended to that scope's cached list.
     */
    public EventTopic getEventTopic(long tid) {
        EventTopic topic = getTopicWithFallback("all", tid);
        if (topic != null) return topic;
        return getTopicWithFallback("owned", tid);
    }

    /**
     * Removes the first topic with the same tid from one scope's memory list. The database and
     * other scopes keep it.
     */
    public void deleteEventTopic(String scope, EventTopic topic) {
        if (topic == null) return;
        long tid = topic.getTid() == null ? 0 : topic.getTid();
        if (topicCacheByScope != null) {
            List<EventTopic> topics = topicCacheByScope.get(scope);
            if (topics != null) {
                for (int i = 0; i < topics.size(); i++) {
                    EventTopic eventTopic = topics.get(i);
                    if (eventTopic != null && eventTopic.getTid() != null && eventTopic.getTid() == tid) {
                        topics.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * If the scope list is in memory but lacks the tid, the database is still queried, and the hit
     * is appended by cacheTopic.
     */
    private EventTopic getTopicWithFallback(String scope, long tid) {
        EventTopic eventTopic = null;
        if (topicCacheByScope != null) {
            List<EventTopic> topics = topicCacheByScope.get(scope);
            eventTopic = findTopicInList(topics, tid);
            if (eventTopic != null) return eventTopic;
        }
        eventTopic = EventTopicDao.Instance().queryTopic(tid, scope);
        if (eventTopic != null) {
            cacheTopic(scope, eventTopic);
        }
        return eventTopic;
    }


    /**
     * Linear search by tid; a null list or no match gives null.
     */
    private EventTopic findTopicInList(List<EventTopic> topics, long tid) {
        if (topics != null) {
            for (int i = 0; i < topics.size(); i++) {
                EventTopic eventTopic = topics.get(i);
                if (eventTopic != null && eventTopic.getTid() != null && eventTopic.getTid() == tid) {
                    return eventTopic;
                }
            }
        }
        return null;
    }

    /**
     * Same search order as getEventTopic but memory only, so a topic that is only in the database
     * gives null here.
     */
    public EventTopic getEventTopicFromCache(long tid) {
        EventTopic eventTopic = null;
        if (topicCacheByScope != null) {
            List<EventTopic> topics = topicCacheByScope.get("all");
            eventTopic = findTopicInList(topics, tid);
            if (eventTopic != null) return eventTopic;
            topics = topicCacheByScope.get("owned");
            eventTopic = findTopicInList(topics, tid);
            if (eventTopic != null) return eventTopic;
        }
        return null;
    }


    /**
     * Local posts are the ones not yet uploaded; tid 0 is passed by refreshOwnEventPostList.
     */
    private List<EventPost> queryLocalPosts(long tid) {
        return EventPostDao.Instance().queryLocalPostList(tid);
    }

    public int getLocalPostCount() {
        return EventPostDao.Instance().getLocalPostCount();
    }

    /**
     * Appends without checking for duplicates. The list is removed and put again under the same
     * key, which also stores a newly created list.
     */
    private void cacheTopic(String scope, EventTopic eventTopic) {
        if (eventTopic == null) return;
        //插入到缓存中去
        if (topicCacheByScope == null) {
            topicCacheByScope = new ArrayMap<>();
        }
        List<EventTopic> topics = topicCacheByScope.get(scope);
        if (topics == null) {
            topics = new ArrayList<>();
        }
        topics.add(eventTopic);
        topicCacheByScope.remove(scope);
        topicCacheByScope.put(scope, topics);
    }

    public TrialReport getDefaultReport() {
        return defaultReport;
    }

    /**
     * Null when nothing is cached for the topic; a cached null list is returned as null too.
     */
    public List<TrialReport> getTrialReports(long topicId) {
        if (trialReportCache != null) {
            if (trialReportCache.containsKey(topicId)) {
                return trialReportCache.get(topicId);
            }
        }
        return null;
    }

    /**
     * Does nothing for null JSON. A null postTag still creates the topic's inner map but stores
     * nothing. The inner map is keyed by postTag, and getTrialReport later looks it up with a
     * trial report id.
     */
    public void cachePostTagTrialReport(long topicId, Long postTag, String json) {
        if (postTagTrialReportJson == null || json == null) return;
        LongSparseArray<String> trialReportJsons = postTagTrialReportJson.get(topicId);
        if (trialReportJsons == null) {
            trialReportJsons = new LongSparseArray<>();
            postTagTrialReportJson.put(topicId, trialReportJsons);
        }
        if (postTag != null) trialReportJsons.put(postTag, json);
    }

    /**
     * Reads the cached report list first. If that misses, the stored JSON is parsed again with
     * Gson on every call, so each fallback returns a new object that is not linked to any cache.
     */
    public TrialReport getTrialReport(long topicId, long trialReportId) {
        List<TrialReport> reports = getTrialReports(topicId);
        TrialReport report = findTrialReportInList(reports, trialReportId);
        if (report == null) {
            if (postTagTrialReportJson != null) {
                LongSparseArray<String> reportJsons = postTagTrialReportJson.get(topicId);
                if (reportJsons != null) {
                    String json = reportJsons.get(trialReportId);
                    if (!TextUtils.isEmpty(json)) {
                        return GsonUtil.convertJsonToObj(json, TrialReport.class);
                    }
                }
            }
        }
        return report;
    }

    private TrialReport findTrialReportInList(List<TrialReport> reports, long trialReportId) {
        if (reports != null) {
            for (int i = 0; i < reports.size(); i++) {
                TrialReport trialReport = reports.get(i);
                if (trialReport != null && trialReport.getId() != null && trialReport.getId().longValue() == trialReportId) {
                    return trialReport;
                }
            }
        }
        return null;
    }

    /**
     * Removes the topic's report list only; the postTag JSON map and defaultReport stay.
     */
    public void clearTrialReport(long topicId) {
        if (trialReportCache != null) {
            if (trialReportCache.containsKey(topicId)) {
                trialReportCache.remove(topicId);
            }
        }
    }

    /**
     * A null local value counts as not local, and any positive value counts as local.
     */
    public static boolean isLocal(EventPostItem item) {
        Integer local = item.getLocal();
        return local != null && local > 0;
    }

    public static boolean isLocal(int local) {
        return local > 0;
    }

    public static boolean isLocal(EventPost post) {
        Integer local = post.getLocal();
        return local != null && local > 0;
    }

    /**
     * Writes the post under the "latest" key first. If the DAO returns an id of 0 or less, nothing
     * is cached and no upload starts. Otherwise the post goes to the head of the memory list and
     * the uploader is started.
     */
    public void addEventPost(EventPost post) {
        int scopeKey = EventMgr.createPostKey("latest", post.getTid());
        long postId = EventPostDao.Instance().insertPost(scopeKey, post);
        if (postId <= 0) return;
        cachePost("latest", post.getTid(), post, true);
        startUpload();
    }

    public void reuploadEventPost(EventPost post) {
        // Marks the post as local again (1) before updating its row, so readers of local posts
        // pick it up. As in addEventPost, a result of 0 or less skips the upload.
        post.setLocal(1);
        int scopeKey = EventMgr.createPostKey("latest", post.getTid());
        long postId = EventPostDao.Instance().updatePost(scopeKey, post);
        if (postId <= 0) return;
        startUpload();
    }

    /**
     * Local posts are removed here without a server call. Uploaded posts are removed on the server
     * first and then from the database and caches in the response listener.
     */
    public void deleteEventPost(final EventPost post) {
        if (post == null) return;
        final long pid = post.getPid() == null ? 0 : post.getPid();
        // Removes the row, the cached copies in "owned", "latest", "hot" and the owned tid 0 list,
        // and the upload task, and then deletes the item files that were never uploaded.
        if (isLocal(post)) {
            EventPostDao.Instance().deleteAt(post);
            removeCachedPost("owned", post.getTid(), post.getPid());
            removeCachedPost("latest", post.getTid(), post.getPid());
            removeCachedPost("hot", post.getTid(), post.getPid());
            removeCachedPost("owned", 0, post.getPid());
            uploader.deletePost(post);
            List<EventPostItem> items = post.getItemList();
            if (items != null && items.size() > 0) {
                for (EventPostItem item : items) {
                    if (isLocal(item)) {
                        // Type 1 deletes only a source file under the video cache dir, so files
                        // the user picked elsewhere are left in place. Type 0 deletes the image's
                        // local files, and other types delete nothing.
                        if (item.getType() == null) continue;
                        // 1: 视频，只删除缓存目录下的源文件；0: 图片
                        if (item.getType() == 1) {
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                            if (localFileData != null) {
                                String srcPath = localFileData.getSrcFilePath();
                                if (!TextUtils.isEmpty(srcPath) && srcPath.startsWith(FileConfig.getVideoCacheDir())) {
                                    FileUtils.deleteFile(srcPath);
                                }
                            }
                        } else if (item.getType() == 0) {
                            LocalFileData localFileData = FileDataUtils.createLocalFileData(item.getData());
                            FileUtils.deleteFile(localFileData);
                        }
                        continue;
                    }
                }
            }
            // Sends the same "/event/post/delete" route the server request uses, with arg1 0 and
            // the pid in the data, so local and server deletes reach the same handlers.
            Message msg = Message.obtain();
            msg.arg1 = 0;
            msg.getData().putLong("event_post_id", post.getPid());
            DWMessageLoopMgr.getMessageLooper().sendMessage("/event/post/delete", msg);
            return;
        }
        // The upload task is dropped before the server answers, whatever the result.
        uploader.deletePost(post);
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", post.getPid());
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
                if (rc == 0) {
                    // Deletes the row and updates the topic's row in the database: found in "all"
                    // or else "owned", hasJoin set to false, and postNum reduced by one but never
                    // below 0, so a null count becomes 0.
                    EventPostDao.Instance().deleteAt(post);
                    long tid = post.getTid() == null ? 0 : (post.getTid());
                    EventTopic eventTopic = EventTopicDao.Instance().queryTopic(tid, "all");
                    if (eventTopic == null) {
                        eventTopic = EventTopicDao.Instance().queryTopic(tid, "owned");
                    }
                    if (eventTopic != null) {
                        eventTopic.setHasJoin(false);
                        int postNum = eventTopic.getPostNum() == null ? 0 : (eventTopic.getPostNum() - 1);
                        if (postNum < 0) postNum = 0;
                        eventTopic.setPostNum(postNum);
                        EventTopicDao.Instance().updateAllTopic(eventTopic);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                // Applies the same removals and topic changes to memory, taking the topic from the
                // scope lists or else the skip cache and writing it back to both.
                if (rc == 0) {
                    removeCachedPost("owned", post.getTid(), post.getPid());
                    removeCachedPost("latest", post.getTid(), post.getPid());
                    removeCachedPost("hot", post.getTid(), post.getPid());
                    removeCachedPost("owned", 0, post.getPid());
                    long tid = post.getTid() == null ? 0 : (post.getTid());
                    EventTopic eventTopic = getEventTopicFromCache(tid);
                    if (eventTopic == null) {
                        eventTopic = getSkipEventTopic(tid);
                    }
                    if (eventTopic != null) {
                        eventTopic.setHasJoin(false);
                        int postNum = eventTopic.getPostNum() == null ? 0 : (eventTopic.getPostNum() - 1);
                        if (postNum < 0) postNum = 0;
                        eventTopic.setPostNum(postNum);
                        updateTopicInCache(eventTopic);
                        updateEventTopicInSkipCache(eventTopic);
                    }
                }
                // The pid is put into the bundle even when rc is not 0, so handlers can tell which
                // post the reply is for.
                bundle.putLong("event_post_id", post.getPid());
            }
        };
        mRPCClient.runPostHttps("/event/post/delete", params, null, CommonRes.class, listener);
    }

    public void startUpload() {
        // No null check here, unlike getEventPost; the uploader is created in the constructor.
        uploader.start();
    }

    /**
     * start is sent only when positive, so 0 asks for the first page. With clearCache the rows and
     * the "all" list are replaced; without it the page is appended in memory only and never
     * written to the database.
     */
    public int refreshEventTopicList(long start, final boolean clearCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", EVENT_TOPIC_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
                if (rc == 0) {
                    EventTopicListRes eventTopicListRes = (EventTopicListRes) arg2;
                    if (eventTopicListRes != null) {
                        List<EventTopic> eventTopics = eventTopicListRes.getList();
                        // deleteAll runs on the topic table before the insert, so the rows written
                        // afterwards are those of this page under "all".
                        if (clearCache) {
                            EventTopicDao.Instance().deleteAll();
                            EventTopicDao.Instance().insertTopics("all", eventTopics);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                if (rc == 0) {
                    EventTopicListRes eventTopicListRes = (EventTopicListRes) arg2;
                    if (eventTopicListRes != null) {
                        List<EventTopic> eventTopics = eventTopicListRes.getList();
                        if (clearCache) {
                            // The response list replaces the cached "all" list even when it is
                            // null.
                            if (topicCacheByScope == null)
                                topicCacheByScope = new ArrayMap<>();
                            topicCacheByScope.remove("all");
                            topicCacheByScope.put("all", eventTopics);
                        } else if (eventTopics != null) {
                            if (topicCacheByScope == null)
                                topicCacheByScope = new ArrayMap<>();
                            List<EventTopic> cacheTopics = topicCacheByScope.get("all");
                            if (cacheTopics == null) cacheTopics = new ArrayList<>();
                            cacheTopics.addAll(eventTopics);
                            topicCacheByScope.remove("all");
                            topicCacheByScope.put("all", cacheTopics);
                        }
                    }
                }
                // The requested page size, not the number of topics received, goes into the
                // bundle.
                bundle.putInt("count", EVENT_TOPIC_REQUEST_COUNT); // 请求有几个条目
            }
        };
        return mRPCClient.runGetHttps("/event/topic/list/get", params, EventTopicListRes.class, listener, null);
    }

    /**
     * Fetches one page of a topic's posts in one scope. On clearCache the database, users and
     * stickers are replaced and memory gets the server page merged with local posts; later pages
     * are appended in memory only.
     */
    public int refreshEventPostList(final long tid, final String scope, long start, final boolean clearCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("scope", scope);
        params.put("count", EVENT_POST_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
                if (rc == 0) {
                    EventPostListRes eventTopicListRes = (EventPostListRes) arg2;
                    if (eventTopicListRes != null) {
                        if (clearCache) {
                            // The old rows for this scope and tid are removed before the new ones
                            // are stored under createPostKey(scope, tid).
                            EventPostDao.Instance().deletePostByScope(scope, tid);
                            List<EventPost> posts = eventTopicListRes.getList();

                            int scopeKey = createPostKey(scope, tid);

                            EventPostDao.Instance().insertPosts(scopeKey, posts);

                            // The user rows are replaced for the whole scope, not just this tid.
                            EventUserDao.Instance().deteleAllByScope(scope);
                            List<UserData> usesrs = eventTopicListRes.getUserList();
                            EventUserDao.Instance().insertList(usesrs, scope);

                            // Only the first topic in the response is used. Its sticker list
                            // stored with tid and 0 is deleted even when the topic has no sticker
                            // group. When a group is present its description is saved, and a
                            // non-empty sticker list is stored and sent to BTStickerEngine for
                            // download.
                            List<EventTopic> eventTopicList = eventTopicListRes.getTopicList();
                            if (eventTopicList != null && !eventTopicList.isEmpty()) {
                                EventTopic topic = eventTopicList.get(0);
                                if (topic != null) {
                                    long topicId = topic.getTid() == null ? 0 : topic.getTid();
                                    StickerDao.Instance().deletePasterList(topicId, 0);
                                    EventPasterGroup eventPasterGroup = topic.getEventPasterGroup();
                                    if (eventPasterGroup != null) {
                                        List<PasterInfo> pasterInfos = eventPasterGroup.getPasterInfoJson();
                                        EventSp.getInstance().saveStickerDescription(topicId, 0, eventPasterGroup.getDesc());
                                        if (pasterInfos != null && !pasterInfos.isEmpty()) {
                                            StickerDao.Instance().insertPasterList(pasterInfos, topicId, 0);
                                            BTStickerEngine.getInstance().downloadStickerList(pasterInfos);
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                if (rc == 0) {
                    EventPostListRes eventTopicListRes = (EventPostListRes) arg2;
                    int postScopeKey = createPostKey(scope, tid);
                    if (eventTopicListRes != null) {
                        cacheUserList(eventTopicListRes.getUserList());
                        List<EventPost> posts = eventTopicListRes.getList();
                        // The users are cached whatever clearCache is. On the first page, local
                        // posts for the tid are merged into the server list by create time, as in
                        // mergePostLists.
                        if (clearCache) {
                            if (postCache == null) {
                                postCache = new SparseArrayCompat<>();
                            }
                            List<EventPost> localPosts = EventPostDao.Instance().queryLocalPostList(tid);
                            List<EventPost> postList = mergePostLists(posts, localPosts);
                            postCache.put(postScopeKey, postList);
                        } else {//后续分页加载增加
                            if (posts != null) {
                                if (postCache == null) {
                                    postCache = new SparseArrayCompat<>();
                                }
                                List<EventPost> cachePosts = postCache.get(postScopeKey);
                                if (cachePosts == null) {
                                    cachePosts = new ArrayList<>();
                                }
                                cachePosts.addAll(posts);
                                postCache.put(postScopeKey, cachePosts);
                            }
                        }
                    }
                }
                bundle.putInt("count", EVENT_POST_REQUEST_COUNT); // 请求有几个条目
            }
        };
        return mRPCClient.runGetHttps("/event/topic/post/list/get", params, EventPostListRes.class, listener, null);
    }

    /**
     * Same flow as refreshEventPostList for "owned" with tid 0, and it also replaces or appends
     * the owned topic list that comes with the response.
     */
    public int refreshOwnEventPostList(long start, final boolean clearCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", EVENT_POST_REQUEST_COUNT);
        if (start > 0) {
            params.put("start", start);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
                if (rc == 0) {
                    EventPostListRes eventTopicListRes = (EventPostListRes) arg2;
                    if (eventTopicListRes != null) {
                        if (clearCache) {
                            // Topic rows, post rows and user rows for "owned" are each deleted and
                            // then inserted again from the response.
                            EventTopicDao.Instance().deleteTopicByScope("owned");
                            EventTopicDao.Instance().insertTopics("owned", eventTopicListRes.getTopicList());
                            EventPostDao.Instance().deletePostByScope("owned", 0);
                            List<EventPost> posts = eventTopicListRes.getList();
                            int scopeKey = createPostKey("owned", 0);
                            EventPostDao.Instance().insertPosts(scopeKey, posts);
                            EventUserDao.Instance().deteleAllByScope("owned");
                            List<UserData> uses = eventTopicListRes.getUserList();
                            EventUserDao.Instance().insertList(uses, "owned");
                        }
                    }
                }

            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                if (rc == 0) {
                    EventPostListRes eventTopicListRes = (EventPostListRes) arg2;
                    int postScopeKey = createPostKey("owned", 0);
                    // Local posts are read with tid 0 before the result is checked, although only
                    // the clearCache branch uses them.
                    List<EventPost> localPosts = queryLocalPosts(0);
                    if (eventTopicListRes != null) {
                        cacheUserList(eventTopicListRes.getUserList());
                        List<EventPost> posts = eventTopicListRes.getList();
                        List<EventTopic> eventTopics = eventTopicListRes.getTopicList();
                        if (clearCache) {
                            if (postCache == null) {
                                postCache = new SparseArrayCompat<>();
                            }
                            List<EventPost> postList = mergePostLists(posts, localPosts);
                            postCache.put(postScopeKey, postList);
                            if (topicCacheByScope == null)
                                topicCacheByScope = new ArrayMap<>();
                            // The response's topic list replaces the owned list even when it is
                            // null.
                            topicCacheByScope.remove("owned");
                            topicCacheByScope.put("owned", eventTopics);
                        } else {//后续分页加载增加
                            if (posts != null) {
                                if (postCache == null) {
                                    postCache = new SparseArrayCompat<>();
                                }
                                List<EventPost> cachePosts = postCache.get(postScopeKey);
                                if (cachePosts == null) {
                                    cachePosts = new ArrayList<>();
                                }
                                cachePosts.addAll(posts);
                                postCache.put(postScopeKey, cachePosts);
                            }
                            if (eventTopics != null) {
                                if (topicCacheByScope == null)
                                    topicCacheByScope = new ArrayMap<>();
                                List<EventTopic> cacheTopics = topicCacheByScope.get("owned");
                                if (cacheTopics == null) cacheTopics = new ArrayList<>();
                                cacheTopics.addAll(eventTopics);
                                topicCacheByScope.remove("owned");
                                topicCacheByScope.put("owned", cacheTopics);
                            }

                        }
                    }
                }
                bundle.putInt("count", EVENT_POST_REQUEST_COUNT); // 请求有几个条目
            }
        };
        return mRPCClient.runGetHttps("/event/owned/post/list/get", params, EventPostListRes.class, listener, null);
    }

    /**
     * Both rc 0 and rc 15004 mark the post as liked; only rc 0 increases the count. Example:
     * likeNum 3 with rc 0 becomes 4. With rc 15004 it stays 3, and the rows are written only if
     * the post was not already marked liked.
     */
    public int requestAddLike(final String scope, final long tid, final long pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
                if (rc == 0 || rc == 15004) {
                    EventPost post = EventPostDao.Instance().queryPost(pid, tid, scope);
                    if (post != null) {
                        boolean hasChagned = false;
                        int likeNum = post.getLikeNum() == null ? 0 : post.getLikeNum();
                        // A negative stored count is clamped to 0 before the increment.
                        if (likeNum < 0) {
                            likeNum = 0;
                        }
                        if (rc == 0) {
                            hasChagned = true;
                            post.setLikeNum(likeNum + 1);
                        }
                        boolean oldLiked = post.getLiked() == null ? false : post.getLiked();
                        if (!hasChagned) {
                            hasChagned = !oldLiked;
                        }
                        if (hasChagned) {
                            post.setLiked(true);
                            // The same post is written under the hot, latest and owned keys for
                            // the tid and under the owned tid 0 key, so whichever list shows it
                            // reads the new state.
                            EventPostDao.Instance().updatePost(createPostKey("hot", tid), post);
                            EventPostDao.Instance().updatePost(createPostKey("latest", tid), post);
                            EventPostDao.Instance().updatePost(createPostKey("owned", tid), post);
                            EventPostDao.Instance().updatePost(createPostKey("owned", 0), post);
                        }
                    }
                }

            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                if (rc == 0 || rc == 15004) {
                    // Memory is updated by looking the post up in the same four cached lists. A
                    // cached post with a null likeNum is marked liked but keeps its null count.
                    if (postCache != null) {
                        int keyHot = createPostKey("hot", tid);
                        List<EventPost> hosts = postCache.get(keyHot);
                        EventPost hotPost = findPostInList(hosts, pid);
                        if (hotPost != null) {
                            if (rc == 0 && hotPost.getLikeNum() != null) {
                                hotPost.setLikeNum(hotPost.getLikeNum() + 1);
                            }
                            hotPost.setLiked(true);
                        }

                        int keyLatest = createPostKey("latest", tid);
                        List<EventPost> latests = postCache.get(keyLatest);
                        EventPost latestPost = findPostInList(latests, pid);
                        if (latestPost != null) {
                            if (rc == 0 && latestPost.getLikeNum() != null) {
                                latestPost.setLikeNum(latestPost.getLikeNum() + 1);
                            }
                            latestPost.setLiked(true);
                        }

                        int keyOwn = createPostKey("owned", tid);
                        List<EventPost> owns = postCache.get(keyOwn);
                        EventPost ownPost = findPostInList(owns, pid);
                        if (ownPost != null) {
                            if (rc == 0 && ownPost.getLikeNum() != null) {
                                ownPost.setLikeNum(ownPost.getLikeNum() + 1);
                            }
                            ownPost.setLiked(true);
                        }

                        int keyOwnAll = createPostKey("owned", 0);
                        List<EventPost> allOwns = postCache.get(keyOwnAll);
                        EventPost ownPost2 = findPostInList(allOwns, pid);
                        if (ownPost2 != null) {
                            if (rc == 0 && ownPost2.getLikeNum() != null) {
                                ownPost2.setLikeNum(ownPost2.getLikeNum() + 1);
                            }
                            ownPost2.setLiked(true);
                        }
                    }
                }
                // The pid goes into the bundle whatever the result.
                bundle.putLong("event_post_id", pid);
            }
        };
        return mRPCClient.runPostHttps("/event/post/like", params, null, CommonRes.class, listener);
    }

    /**
     * Fire-and-forget request without a listener; no cache or database changes.
     */
    public int requestAddVisit(long pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        return mRPCClient.runPostHttps("/event/post/visit", params, null, CommonRes.class, null);
    }

    /**
     * Sends the post as the request body. On success the post from the server is stored, not the
     * argument, and the topic's count and joined flag are updated in the database and then in
     * memory.
     */
    public int requestCreatePost(final EventPost post) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
                if (rc == 0) {
                    NewEventPostRes newEventPostRes = (NewEventPostRes) arg2;
                    long tid = post.getTid() == null ? 0 : (post.getTid());
                    // The stored row comes from the response, and its tid is taken from the
                    // argument post.
                    if (newEventPostRes != null && newEventPostRes.getPost() != null) {
                        EventPostDao.Instance().insertPost(createPostKey("latest", tid), newEventPostRes.getPost());
                    }
                    EventTopic eventTopic = EventTopicDao.Instance().queryTopic(tid, "all");
                    if (eventTopic == null) {
                        eventTopic = EventTopicDao.Instance().queryTopic(tid, "owned");
                    }
                    if (eventTopic != null) {
                        eventTopic.setHasJoin(true);
                        // A null postNum counts as 0, so the first post gives 1.
                        int postNum = (eventTopic.getPostNum() == null ? 0 : eventTopic.getPostNum()) + 1;
                        eventTopic.setPostNum(postNum);
                        EventTopicDao.Instance().updateAllTopic(eventTopic);
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                EventPost newPost = null;
                if (rc == 0) {
                    NewEventPostRes newEventPostRes = (NewEventPostRes) arg2;
                    if (newEventPostRes != null) {
                        newPost = newEventPostRes.getPost();
                        long tid = post.getTid() == null ? 0 : (post.getTid());
                        // The server copy goes to the head of the "latest" list. cachePost ignores
                        // a null post, but the topic count is still raised.
                        cachePost("latest", tid, newPost, true);
                        EventTopic eventTopic = getEventTopicFromCache(tid);
                        if (eventTopic == null) {
                            eventTopic = getSkipEventTopic(tid);
                        }
                        if (eventTopic != null) {
                            int postNum = (eventTopic.getPostNum() == null ? 0 : eventTopic.getPostNum()) + 1;
                            eventTopic.setPostNum(postNum);
                            eventTopic.setHasJoin(true);
                            updateTopicInCache(eventTopic);
                            updateEventTopicInSkipCache(eventTopic);
                        }
                    }
                }
                // The ids are put into the bundle only when the server returned a post.
                if (newPost != null) {
                    bundle.putLong("event_post_id", newPost.getPid());
                    bundle.putLong("event_topic_id", newPost.getTid());

                }
            }
        };
        return mRPCClient.runPostHttps("/event/post/new", null, post, NewEventPostRes.class, listener);
    }

    /**
     * Fetches one topic with its first page of posts, using the secret parameter. A topic whose
     * status equals 2 keeps its posts under "rank"; any other topic, or a missing topic or status,
     * uses "latest". onResponse and afterResponse must make this choice the same way so the
     * database and memory keys agree.
     */
    public int refreshEventTopicOnly(final long tid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("secret", secret);
        params.put("postCount", EVENT_POST_REQUEST_COUNT);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
                if (rc == 0) {
                    EventTopicRes eventTopicRes = (EventTopicRes) arg2;
                    if (eventTopicRes != null) {
                        EventTopic eventTopic = eventTopicRes.getTopic();
                        // 状态为2时按排行保存，否则按最新保存
                        String scope = eventTopic == null || eventTopic.getStatus() == null || eventTopic.getStatus() != 2 ? "latest" : "rank";
                        // Replaces the rows for this scope and tid and the users for the whole
                        // scope.
                        EventPostDao.Instance().deletePostByScope(scope, tid);
                        List<EventPost> posts = eventTopicRes.getPostList();
                        int scopeKey = EventMgr.createPostKey(scope, tid);
                        EventPostDao.Instance().insertPosts(scopeKey, posts);
                        EventUserDao.Instance().deteleAllByScope(scope);
                        List<UserData> usesrs = eventTopicRes.getUserList();
                        EventUserDao.Instance().insertList(usesrs, scope);
                    }
                }

            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                if (rc == 0) {
                    EventTopicRes eventTopicRes = (EventTopicRes) arg2;
                    if (eventTopicRes != null) {
                        EventTopic eventTopic = eventTopicRes.getTopic();
                        String scope = eventTopic == null || eventTopic.getStatus() == null || eventTopic.getStatus() != 2 ? "latest" : "rank";
                        int scopeKey = EventMgr.createPostKey(scope, tid);
                        cacheUserList(eventTopicRes.getUserList());
                        //缓存话题
                        addEventTopicInSkipCache(eventTopic);
                        //更新话题列表缓存（如果有）
                        updateTopicInCache(eventTopic);
                        List<EventPost> posts = eventTopicRes.getPostList();
                        if (postCache == null) {
                            postCache = new SparseArrayCompat<>();
                        }
                        postCache.put(scopeKey, posts);
                    }
                    // The refresh time is recorded only on success, so a failed fetch can be
                    // retried at once.
                    putSkipRefreshTime(tid, System.currentTimeMillis());
                }
            }
        };
        return mRPCClient.runGetHttps("/event/topic/get", params, EventTopicRes.class, listener, null);
    }

    /**
     * Fetches one post by id with its topic and users. Nothing is written to the database; only
     * the user cache and the "all" topic list change.
     */
    public int refreshEventPostById(long pid, String secret) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("secret", secret);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {

            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                boolean topicRefreshed = false;
                if (rc == 0) {
                    EventPostRes eventPostRes = (EventPostRes) arg2;
                    if (eventPostRes != null) {
                        EventTopic eventTopic = eventPostRes.getEventTopic();
                        cacheUserList(eventPostRes.getUserList());
                        if (eventTopic != null) {
                            long tid = eventTopic.getTid() == null ? 0 : eventTopic.getTid();
                            if (topicCacheByScope != null) {
                                List<EventTopic> topics = topicCacheByScope.get("all");
                                if (topics != null) {
                                    for (int i = 0; i < topics.size(); i++) {
                                        EventTopic thisTopic = topics.get(i);
                                        // An existing "all" entry with the same tid is replaced;
                                        // otherwise the topic is appended by cacheTopic.
                                        if (thisTopic != null && thisTopic.getTid() != null && thisTopic.getTid() == tid) {
                                            topics.set(i, eventTopic);
                                            topicRefreshed = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            //直接插入到话题列表缓存中去
                            if (!topicRefreshed) {
                                cacheTopic("all", eventTopic);
                            }
                        }
                    }
                }
                // clear_cache is true when no "all" entry was replaced, including on failure or a
                // response without a topic.
                bundle.putBoolean("clear_cache", !topicRefreshed);
            }
        };
        return mRPCClient.runGetHttps("/event/post/get/by/id", params, EventPostRes.class, listener, null);
    }

    /**
     * Pages through a topic's trial reports. The first page (clearCache) updates or inserts the
     * topic row, sets defaultReport and replaces the cached list; later pages are appended in
     * memory.
     */
    public int refreshTrialReports(final long tid, String secret, long pageStart, final boolean clearCache) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", EVENT_POST_REQUEST_COUNT);
        params.put("tid", tid);
        params.put("secret", secret);
        if (pageStart > 0) {
            params.put("start", pageStart);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
                if (rc == 0 && clearCache) {
                    TrialReportListRes eventTopicListRes = (TrialReportListRes) arg2;
                    if (eventTopicListRes != null) {
                        EventTopic eventTopic = eventTopicListRes.getEventTopic();
                        if (eventTopic != null) {
                            // Updates first and inserts under "all" only when no row was changed,
                            // so a topic is not stored twice.
                            int updatedRow = EventTopicDao.Instance().updateAllTopic(eventTopic);
                            if (updatedRow <= 0) {
                                EventTopicDao.Instance().insertTopic(eventTopic, "all");
                            }
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                if (rc == 0) {
                    TrialReportListRes eventTopicListRes = (TrialReportListRes) arg2;
                    if (eventTopicListRes != null) {
                        List<TrialReport> reports = eventTopicListRes.getReportList();

                        if (clearCache) {
                            //更新至内存缓存
                            EventTopic eventTopic = eventTopicListRes.getEventTopic();

                            if (eventTopic != null && eventTopic.getTid() != null) {
                                // getEventTopic can read the row that onResponse just wrote and
                                // cache it, so the update branch is the usual path.
                                if (getEventTopic(eventTopic.getTid()) == null) {
                                    cacheTopic("all", eventTopic);
                                } else {
                                    updateTopicInCache(eventTopic);
                                }
                            }

                            defaultReport = eventTopicListRes.getTrialReport();

                            if (trialReportCache == null)
                                trialReportCache = new ArrayMap<>();
                            // The list is stored under the tid that was requested, not the
                            // response topic's id, and it may be null.
                            trialReportCache.remove(tid);
                            trialReportCache.put(tid, reports);
                        } else if (reports != null) {
                            if (trialReportCache == null)
                                trialReportCache = new ArrayMap<>();
                            List<TrialReport> cacheReports = trialReportCache.get(tid);
                            if (cacheReports == null) cacheReports = new ArrayList<>();
                            cacheReports.addAll(reports);
                            trialReportCache.remove(tid);
                            trialReportCache.put(tid, cacheReports);
                        }

                    }
                }
                bundle.putInt("count", EVENT_POST_REQUEST_COUNT); // 请求有几个条目
            }
        };
        return mRPCClient.runGetHttps("/event/trial/reports/get", params, TrialReportListRes.class, listener, null);
    }

    /**
     * Submits a new trial report. On success the server copy goes to the head of its topic's
     * cached list. A report with no tid, or a tid of 0 or less, is not cached.
     */
    public int refreshAddTrialReport(TrialReport report) {
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
                if (rc == 0) {
                    TrialReportRes eventTopicRes = (TrialReportRes) arg2;

                    if (eventTopicRes != null) {

                        TrialReport trialReport = eventTopicRes.getTrialReport();

                        if (trialReport != null) {
                            long topicId = trialReport.getTid() == null ? 0 : trialReport.getTid();
                            if (topicId > 0) {
                                if (trialReportCache == null)
                                    trialReportCache = new ArrayMap<>();
                                List<TrialReport> reports = trialReportCache.get(topicId);
                                if (reports == null) reports = new ArrayList<>();
                                reports.add(0, trialReport);
                                trialReportCache.remove(topicId);
                                trialReportCache.put(topicId, reports);

                            }
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/event/trial/report/add", null, report, TrialReportRes.class, listener);
    }

    /**
     * Receives the result of uploadReportImg. retCode is the server rc on a completed upload, or
     * one of the local codes 100, 106 or 107 set in that method.
     */
    public interface FileUploadListener {
        void onFileUpload(int retCode, int requestId, String filePath, FileData fileData);
    }

    /**
     * Returns at once. A request id is returned, or 0 if the temp file could not be made, and the
     * copy and upload then run on new threads. The listener is called exactly once on each path
     * the code shows, and the copied temp file is removed or moved afterwards.
     */
    public int uploadReportImg(final String path, final EventMgr.FileUploadListener fileUploadListener) {
        String suffix = FileUtils.getFileType(path);
        // If the format probe throws, the format stays unknown and the file's own suffix is used.
        int imageFormat = fundamental.T_UNKNOWN;
        try {
            imageFormat = fundamental.getimagefomat(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == suffix) {
            suffix = null;
        }
        // A HEIF source gets a ".jpg" temp file name.
        if (imageFormat == fundamental.T_HEIF) {
            suffix = ".jpg";
        }
        File file = null;
        try {
            file = File.createTempFile("event_report", suffix);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reports code 100 with request id 0 and returns 0, so the caller gets no usable id.
        if (null == file) {
            if (fileUploadListener != null) {
                fileUploadListener.onFileUpload(100, 0, path, null);
            }
            return 0;

        }

        final String tempPath = file.getAbsolutePath();
        // The id is generated before the work starts so that the caller and every later callback
        // share it.
        final int requestID = mRPCClient.generateRequestID();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copyEd = false;
                File targetFile = new File(tempPath);
                // createTempFile already made an empty file; deleting it leaves the path free for
                // copyPhoto.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                try {
                    UserData userData = UserDataMgr.getInstance().getUser();
                    String nickName = userData == null ? "" : userData.getScreenName();
                    // Copies the photo into the temp path with the arguments 800, 800 and 85 and
                    // the current user's screen name, or an empty string when no user is logged
                    // in. An OutOfMemoryException leaves copyEd false.
                    copyEd = DWBitmapUtils.copyPhoto(context, path, tempPath, 800,
                            800, 85
                            , false, 0, 0, null, nickName);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                // A failed copy reports 106 and removes any partial file.
                if (!copyEd) {
                    if (fileUploadListener != null) {
                        fileUploadListener.onFileUpload(106, requestID, path, null);
                    }
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    return;
                }
                LocalFileData localFileData = new LocalFileData();
                String fileSuffix = FileUtils.getFileType(path);
                // The file type comes from the original path's extension, not the temp file's, and
                // the farm is set to "event".
                int fileType = FarmMgr.getInstance().getFileTypeByExt(fileSuffix);
                localFileData.setFileType(fileType);
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("event");
                FileUploadRunnable imgUploadRunnable = new FileUploadRunnable(localFileData, new com.dw.btime.config.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, FileDataRes res, String md5) {
                        // 107 is reported when no response arrives. Otherwise the response rc and
                        // file data are passed on.
                        int retCode = 107;
                        FileData fileData = null;
                        if (res != null) {
                            retCode = res.getRc();
                            fileData = res.getFileData();
                            if (retCode == 0 && fileData != null) {
                                // On success the temp file is renamed to the second path given by
                                // getLargeImageUrl and registered with FileCacheMgr, so the
                                // uploaded image is already in the local image cache.
                                String[] amNameData = DWImageUrlUtil.getLargeImageUrl(fileData);
                                if (amNameData != null) {
                                    File tmpFile = new File(localFileData.getUploadTempPath());
                                    File targetFile = new File(amNameData[1]);
                                    tmpFile.renameTo(targetFile);
                                    FileCacheMgr.Instance().addFile(amNameData[1]);
                                }
                            }
                        }
                        if (fileUploadListener != null) {
                            fileUploadListener.onFileUpload(retCode, requestID, path, fileData);
                        }
                        // Deletes the temp file only if it is still there, which is the case when
                        // the rename did not happen.
                        File tmpFile = new File(tempPath);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData localFileData, int retCode) {

                    }

                    @Override
                    public void onUploadProgress(LocalFileData localFileData, int progress) {

                    }
                });
                // The upload runs on a second new thread started from the copy thread.
                Thread uploadThread = new Thread(imgUploadRunnable);
                uploadThread.start();
            }
        });
        thread.start();
        return requestID;
    }

    //黑名单
    public int addUserToBlackListByOpt(long uId, boolean clearAll) {
        // Posts the uid and the cleanAll flag to the forum blacklist route. The listener is empty,
        // so callers learn the result only through the request id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uId);
        params.put("cleanAll", clearAll);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/forum/opt/blacklist/add", params, null, CommonRes.class, listener);
    }

    /**
     * Uses the same route and body as requestCreatePost but with the caller's listener, so no
     * database or cache updates happen here.
     */
    public int createPost(final EventPost post, final CloudCommand.OnResponseListener listener) {
        return mRPCClient.runPostHttps("/event/post/new", null, post, NewEventPostRes.class, listener);
    }

    /**
     * 发起支付宝免密签约授权
     *
     * @return 请求ID
     */
    public int requestMutualSign() {
        // Requests signing parameters with signType "MUTUAL". The empty listener leaves the
        // AlipayMutualSignRes result to whatever observes the returned request id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("signType", "MUTUAL");
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestID, int rc, Object arg2) {
            }

            @Override
            public void afterResponse(int requestID, int rc, Object arg2, Bundle bundle) {
            }
        };
        return mRPCClient.runPostHttps("/event/alipay/client/signing", params, null, AlipayMutualSignRes.class, listener);
    }

    public void jumpToAlipayToMutualSign(Activity activity, String params, OpenAuthTask.Callback callback) {
        //端外发起支付宝签约授权，类型为Deduct
        Map<String, String> map = new HashMap<>();
        // The signing string is passed under "sign_params" to the Alipay OpenAuthTask with the
        // Deduct business type, and the result is returned through the caller's callback.
        map.put("sign_params", params);
        new OpenAuthTask(activity).execute("YOUR_ALIPAY_SCHEME", OpenAuthTask.BizType.Deduct, map, callback, true);
    }

}
