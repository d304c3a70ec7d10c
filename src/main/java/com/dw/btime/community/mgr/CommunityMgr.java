/*
 * Acts as the shared manager for the community feature. It sends the community HTTP requests
 * through the inherited mRPCClient and keeps in-memory caches of categories, per-cid feed items,
 * users, replies and local posts. Feed lists are persisted to an MMKV store, and categories and
 * local posts to DAOs. Feed items are MItemData entries matched by id and type; their data field
 * holds JSON, and type 1 is parsed as a Post to find its cid and post id. Many request listeners
 * write persistent state in onResponse, update memory caches in afterResponse and post a named
 * message through DWMessageLoopMgr. deleteAll resets most of this shared state and clears the MMKV
 * store.
 */
package com.dw.btime.community.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.dao.CommunityCategoryDao;
import com.dw.btime.community.dao.CommunityPostDao;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.view.CommunityIds;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.dao.StickerDao;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.helper.FileCacheMgr;
import com.dw.btime.config.media.BTStickerEngine;
import com.dw.btime.config.upload.FileUploadRunnable;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.EventPasterGroup;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.dw.btime.dto.community.CategoryFeedsListRes;
import com.dw.btime.dto.community.CategoryPageParams;
import com.dw.btime.dto.community.CategorySimple;
import com.dw.btime.dto.community.CategorySimpleListRes;
import com.dw.btime.dto.community.ChildbirthPackagePostListRes;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentFeedListRes;
import com.dw.btime.dto.community.CommentListRes;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.FeedsItemDataList;
import com.dw.btime.dto.community.FeedsItemListRes;
import com.dw.btime.dto.community.HotKey;
import com.dw.btime.dto.community.HotKeyListRes;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.ItemDataListRes;
import com.dw.btime.dto.community.ItemDataRes;
import com.dw.btime.dto.community.LikedUserListRes;
import com.dw.btime.dto.community.PageRequestParams;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostDataListRes;
import com.dw.btime.dto.community.PostDetailFeed;
import com.dw.btime.dto.community.PostDetailFeedRes;
import com.dw.btime.dto.community.PostItemDataListRes;
import com.dw.btime.dto.community.PostListRes;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.PostTagListRes;
import com.dw.btime.dto.community.PostTagUserClockRes;
import com.dw.btime.dto.community.PostVideoTagDetailRes;
import com.dw.btime.dto.community.PostVideoTageDetailFeedsRes;
import com.dw.btime.dto.community.RecommendUsers;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.dto.community.SearchItemDataListRes;
import com.dw.btime.dto.community.SearchItemListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.dto.community.UserListRes;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.dto.community.opt.PostSearchBean;
import com.dw.btime.dto.community.opt.UserIdentityOpt;
import com.dw.btime.dto.community.opt.UserIdentityOptListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.engine.dao.HistoryDao;
import com.dw.btime.engine.net.CloudCommandUtils;
import com.dw.btime.module.qbb_fun.farm.FarmMgr;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dranoria.image.fundamental;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Extends BaseMgr, whose mRPCClient carries every request below; the constructor names that client
 * and runs init.
 */
public class CommunityMgr extends BaseMgr {
    /**
     * Created on the first getInstance call. The constructor is public, so any other instance gets
     * its own in-memory caches.
     */
    private static CommunityMgr instance;
    public static final String SHOW_NEW_TOPIC_AFTER_FOLLOW = "show_new_topic_after_follow";
    private Context context;
    private CommunityUploader uploader;
    private MMKV sp;
    public static final String CLEAR_FOLLOW_RED = "clear_follow_red";
    /**
     * MMKV key under which setCommunitySearchHotKeys stores the hot key list as JSON and
     * getCommunitySearchHotKeys reads it back.
     */
    private static final String SEARCH_COMMUNITY_HOT_KEYS = "search_community_hot_keys";
    public static final int TYPE_CLICK_SPAN_POST_TAG = 1;
    /**
     * 默认圈子cid，大于0时请求圈子列表会记录其刷新时间
     */
    public static long defaultCid = 0;

    /**
     * 热门圈子是否正在请求
     */
    public static boolean isHotCidRequesting = false;

    public static boolean isNeedShowRecommDlg = false;

    //固定使用的cid
    public static final long OWNER = -1005;//自己的帖子
    public static final long MSG_CID = -1000;//我的消息
    public static final long MSG_FOLLOW = -1001;//关注
    public static final long MSG_LIKE = -1002;//收到的赞
    public static final long TRACK_CONTENT = -1003;
    public static final long TRACK_LIKE = -1004;

    public static final long CID_TAG_DETAIL = -1006;//Tag详情
    public static final long CID_FEEDS_VIDEO = -1007;//视频流详情

    public static final long DEFAULT_CID = -6000;
    /**
     * Cap used by removeMoreItemDataCache when trimming each cid's item list, and the page size
     * sent by requestUserCollectPost.
     */
    public static final int MAX_SINGLE_LIST_COUNT = 20;
    public static final int REQUEST_EXPORTOR_COUNT = 100;
    /**
     * REQUEST_REPLY_COUNT, REQUEST_COMMENT_COUNT, REQUEST_USER_COUNT and REQUEST_USER_LIKED_COUNT
     * are sent as the count parameter of the reply, comment, following/fans and liked-user list
     * requests.
     */
    public static final int REQUEST_REPLY_COUNT = 20;
    public static final int REQUEST_COMMENT_COUNT = 20;
    public static final int REQUEST_USER_COUNT = 20;
    public static final int REQUEST_MSG_COUNT = 20;
    public static final int REQUEST_USER_LIKED_COUNT = 20;
    /**
     * 存本地搜索历史个数
     */
    public static final int MAX_HIS_NUM = 20;
    /**
     * Page size sent by requestSearchItems and requestCommunitySearchItems, and echoed in
     * requestSearchItems' bundle under count.
     */
    public static final int REQUEST_SEARCH_ITEM_COUNT = 20;
    /**
     * Page size sent by the paged requestPostTagList.
     */
    public static final int REQUEST_POST_TAG_COUNT = 20;
    /**
     * Maps cid to the SystemClock.elapsedRealtime() reading taken when a category list request
     * started for it. Elapsed time since boot is unaffected by wall-clock changes, but it restarts
     * after a reboot.
     */
    private LongSparseArray<Long> categoryRefreshTimes;
    /**
     * Category list from the last successful requestCategories, or from CommunityCategoryDao when
     * getCategoryList finds it null or empty.
     */
    private List<CategorySimple> categoryList;
    /**
     * Locally created posts. The most recently added is at index 0. It is loaded lazily from
     * CommunityPostDao by getNeedAddPosts and getFailedPosts.
     */
    private List<Post> localPostCache;
    /**
     * 一个cid下，所有post item
     */
    private LongSparseArray<List<MItemData>> itemDataListCache = null;
    /**
     * Per-cid FeedsItemDataList as last saved or decoded from MMKV. saveFeedsList keeps this map
     * and the MMKV copy in step, and the patching helpers edit these objects in place before
     * saving them again.
     */
    private LongSparseArray<FeedsItemDataList> feedsListCache = null;
    /**
     * Users collected from search results, keyed by uid, for getUserFromSearchCache.
     */
    private LongSparseArray<User> searchUserCache = null;
    /**
     * Height of one text line, measured on the first getContentTvSingleHeight call; 0 means not
     * yet measured.
     */
    private int singleLineHeight;
    /**
     * Operation post list built by requestOptPostList: replaced on refresh, appended on load-more.
     */
    private List<Post> operPostList;
    /**
     * Community view of the current user. It is built lazily from UserDataMgr, replaced by
     * requestCategories responses and mutated in place by the follow and post counters.
     */
    private User selfUser;
    /**
     * Memory copy of the hot search keys. An empty list counts as not loaded, so
     * getCommunitySearchHotKeys rereads MMKV.
     */
    private List<HotKey> communityHotKeys = null;
    private List<UserIdentityOpt> operUserIdentityCache = null;
    /**
     * Reply lists keyed by comment id. requestCommentDetail replaces an entry, requestReplyList
     * appends a page, requestReplyAdd prepends a reply and removeReplyFromCache drops one.
     */
    private LongSparseArray<List<Reply>> replyListCache = null;
    /**
     * Last user list from requestRecommUsers; each success replaces it rather than merging.
     */
    private List<User> recommUsers;
    //TAG首页数据
    private LongSparseArray<PostTagDetailCategoryRes> postTagHomeInfoCache = new LongSparseArray<>();
    /** 是否账号访问数为零 */
    public boolean isVisitNumZero = false;
    /**
     * 按cid缓存的用户
     */
    private LongSparseArray<LongSparseArray<User>> userCacheByCid = null;

    /**
     * Any positive status counts as local; 0 and negative values do not.
     */
    public static boolean isLocal(int status) {
        return status > 0;
    }

    /**
     * Wipes only the category and post tables; the memory caches and MMKV keep their contents.
     */
    public void deleteDB() {
        CommunityCategoryDao.Instance().deleteAll();
        CommunityPostDao.Instance().deleteAll();
    }

    /**
     * An empty avatar is ignored, so a blank value never overwrites the current one. getSelfUser
     * may first build the user from UserDataMgr.
     */
    public void updateOwnUserAvatar(String avatar) {
        User su = getSelfUser();
        if (su != null && !TextUtils.isEmpty(avatar)) {
            su.setAvatar(avatar);
        }
    }

    /**
     * A null post or a null local status counts as not local.
     */
    public static boolean isLocal(Post post) {
        if (post == null || post.getLocal() == null) {
            return false;
        }
        return isLocal(post.getLocal());
    }

    /**
     * True for any positive status other than 3. 3 is the value getPostLocalState counts as
     * failed.
     */
    public static boolean isLocalNotFail(Post post) {
        if (post == null || post.getLocal() == null) {
            return false;
        }
        return isLocal(post.getLocal()) && post.getLocal() != 3;
    }

    /**
     * Unlike isLocalNotFail, a status of 0 or below also passes. Only a null post, a null status
     * or status 3 returns false.
     */
    public static boolean isNotFailed(Post post) {
        return !(post == null || post.getLocal() == null) && post.getLocal() != 3;
    }

    /**
     * True only for status exactly 3; since 3 is positive, such a post is also local.
     */
    public static boolean isLocalAndFail(Post post) {
        if (post == null || post.getLocal() == null) {
            return false;
        }
        return isLocal(post.getLocal()) && post.getLocal() == 3;
    }

    /**
     * Same positivity rule, applied to a PostData's local field.
     */
    public static boolean isLocal(PostData pd) {
        if (pd == null || pd.getLocal() == null) {
            return false;
        }
        return isLocal(pd.getLocal());
    }

    /**
     * Resets shared state. The post tag cache is emptied but kept. The other caches are cleared
     * and set to null so they are rebuilt lazily. The line height is remeasured on next use,
     * stickers are cleared, queued uploads are cancelled, and every key in the MMKV store is
     * removed, including saved feed lists and hot keys.
     */
    public void deleteAll() {
        isVisitNumZero = false;
        if (postTagHomeInfoCache != null) {
            postTagHomeInfoCache.clear();
        }
        if (categoryList != null) {
            categoryList.clear();
            categoryList = null;
        }
        if (itemDataListCache != null) {
            itemDataListCache.clear();
            itemDataListCache = null;
        }
        if (userCacheByCid != null) {
            userCacheByCid.clear();
            userCacheByCid = null;
        }
        if (feedsListCache != null) {
            feedsListCache.clear();
            feedsListCache = null;
        }
        clearSearchUserCache();
        if (localPostCache != null) {
            localPostCache.clear();
            localPostCache = null;
        }
        singleLineHeight = 0;
        BTStickerEngine.getInstance().deleteAll();
        isHotCidRequesting = false;
        if (uploader != null) {
            uploader.cancelAll();
        }
        if (sp != null) {
            sp.edit().clear().apply();
        }
    }

    /**
     * Creates the instance on the first call; the constructor initialises it at once with the
     * application context.
     */
    public static CommunityMgr getInstance() {
        if (instance == null) {
            instance = new CommunityMgr();
        }
        return instance;
    }

    /**
     * Sorts in place, newest first. A CommunityPostItem is dated by createTime and a
     * CommunityIdeaQuestionItem by answerItem.mCreateTime. Any other item, a null answerItem or a
     * null time compares as equal to its partner.
     */
    public static void sortCommunityPostAndIdea(List<BaseItem> list){
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((BaseItem) o1, (BaseItem) o2);
            }

            // The local names are crossed: rightTime holds the first item's time and leftTime the
            // second's, so every branch returns second.compareTo(first). A first item from day 1
            // and a second from day 2 gives a positive result, which puts the later item first.
            public int compareItems(BaseItem left, BaseItem right) {
                if (left instanceof CommunityPostItem) {
                    CommunityPostItem leftPostItem = (CommunityPostItem) left;
                    Date rightTime = leftPostItem.createTime;
                    if (right instanceof CommunityPostItem) {
                        CommunityPostItem rightPostItem = (CommunityPostItem) right;
                        Date leftTime = rightPostItem.createTime;
                        if (rightTime != null && leftTime != null) {
                            return leftTime.compareTo(rightTime);
                        } else {
                            return 0;
                        }
                    } else if (right instanceof CommunityIdeaQuestionItem) {
                        CommunityIdeaQuestionItem leftIdeaItem = (CommunityIdeaQuestionItem) right;
                        if (leftIdeaItem.answerItem == null) {
                            return 0;
                        }
                        Date leftTime = leftIdeaItem.answerItem.mCreateTime;
                        if (rightTime != null && leftTime != null) {
                            return leftTime.compareTo(rightTime);
                        } else {
                            return 0;
                        }
                    }
                } else if (left instanceof CommunityIdeaQuestionItem) {
                    CommunityIdeaQuestionItem rightIdeaItem = (CommunityIdeaQuestionItem) left;
                    if (rightIdeaItem.answerItem == null) {
                        return 0;
                    }
                    Date rightTime = rightIdeaItem.answerItem.mCreateTime;
                    if (right instanceof CommunityPostItem) {
                        CommunityPostItem leftPostItem = (CommunityPostItem) right;
                        Date leftTime = leftPostItem.createTime;
                        if (rightTime != null && leftTime != null) {
                            return leftTime.compareTo(rightTime);
                        } else {
                            return 0;
                        }
                    } else if (right instanceof CommunityIdeaQuestionItem) {
                        CommunityIdeaQuestionItem leftIdeaItem = (CommunityIdeaQuestionItem) right;
                        if (leftIdeaItem.answerItem == null) {
                            return 0;
                        }
                        Date leftTime = leftIdeaItem.answerItem.mCreateTime;
                        if (rightTime != null && leftTime != null) {
                            return leftTime.compareTo(rightTime);
                        }
                        return 0;
                    } else {
                        return 0;
                    }
                }
                // Reached when the first item is neither of the two handled types.
                return 0;
            }
        });
    }

    /**
     * Names the RPC client and initialises with the application-wide context, so an instance can
     * send requests as soon as it exists.
     */
    public CommunityMgr() {
        super("CommunityMgr-RPC");
        init(LifeApplication.instance);
    }

    /**
     * Creates the uploader and the MMKV store "CommunitySp". The upload, feed-list and hot-key
     * methods use both.
     */
    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        uploader = new CommunityUploader(context);
        sp = MMKV.mmkvWithID("CommunitySp");
    }

    /**
     * Drops only the in-memory reply cache and hot keys. The hot keys saved in MMKV survive, so
     * the next getCommunitySearchHotKeys reloads them.
     */
    public void deleteTmpCache() {
        deleteReplyList();
        if (communityHotKeys != null) {
            communityHotKeys.clear();
        }
    }

    /**
     * Trims every cid list in itemDataListCache in place to its first MAX_SINGLE_LIST_COUNT items.
     * Pages appended by load-more are dropped and the head of each list stays. An exception
     * partway through stops the trimming and is only printed.
     */
    public void removeMoreItemDataCache() {
        if (itemDataListCache == null) {
            return;
        }
        try {
            int size = itemDataListCache.size();
            if (size == 0) {
                return;
            }
            List<MItemData> list;
            // list > single list size,remove others
            long key;
            for (int i = 0; i < size; i++) {
                key = itemDataListCache.keyAt(i);
                list = itemDataListCache.get(key);
                if (list != null && list.size() > MAX_SINGLE_LIST_COUNT) {
                    if (ConfigUtils.DEBUG) {
                        BTLog.d("Cache", "remove cid " + key);
                    }
                    // Removing from the tail backwards keeps the remaining indices stable. A list
                    // of 35 loses indices 34 down to 20 and keeps 20 items.
                    for (int j = list.size() - 1; j >= MAX_SINGLE_LIST_COUNT; j--) {
                        list.remove(j);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Measures the app name string once at size 20f across the full screen width, then returns the
     * cached value. With a null context and nothing cached, it returns 0.
     */
    public int getContentTvSingleHeight(Context context) {
        if (singleLineHeight <= 0 && context != null) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            singleLineHeight = DWViewUtils.measureTextViewHeight(context, context.getResources().getString(R.string.app_name), 20f, width);
        }
        return singleLineHeight;
    }

    /**
     * 获取本地热门搜索key缓存
     *
     * @return
     */
    public List<HotKey> getCommunitySearchHotKeys() {
        // The memory copy is used only when it is non-empty; otherwise the JSON under
        // SEARCH_COMMUNITY_HOT_KEYS is parsed. An absent key returns null. A parse failure leaves
        // communityHotKeys unchanged, so the result may be the earlier empty list or null.
        if (communityHotKeys != null && !communityHotKeys.isEmpty()) {
            return communityHotKeys;
        }
        String keysStr = sp.getString(SEARCH_COMMUNITY_HOT_KEYS, "");
        if (keysStr.length() <= 0) {
            return null;
        }
        Gson gson = GsonUtil.createGson();
        // The TypeToken keeps the List<HotKey> element type, which erasure would otherwise lose,
        // so Gson builds HotKey objects instead of maps.
        Type type = new TypeToken<List<HotKey>>() {
        }.getType();
        try {
            communityHotKeys = gson.fromJson(keysStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return communityHotKeys;
    }

    /**
     * 设置本地热门搜索key缓存
     *
     * @param list
     */
    public void setCommunitySearchHotKeys(List<HotKey> list) {
        // Sets the memory copy first, then serialises the list. A null list or a serialisation
        // failure leaves keysStr empty, and then the key is removed instead of saving an empty
        // string.
        this.communityHotKeys = list;
        String keysStr = "";
        if (list != null) {
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<HotKey>>() {
                }.getType();
                keysStr = gson.toJson(list, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SharedPreferences.Editor editor = sp.edit();
        if (!TextUtils.isEmpty(keysStr)) {
            editor.putString(SEARCH_COMMUNITY_HOT_KEYS, keysStr);
        } else {
            editor.remove(SEARCH_COMMUNITY_HOT_KEYS);
        }
        editor.commit();
    }

    /**
     * History entries of type 7, the value every search-history method in this class passes to
     * HistoryDao.
     */
    public List<String> getCommunitySearchKeys() {
        List<String> allList = HistoryDao.Instance().queryAllList(7);
        return allList;
    }


    /**
     * Delegates to HistoryDao.update with the same type 7 and returns its result unchanged.
     */
    public int updateSearchKey(String key) {
        return HistoryDao.Instance().update(key, 7);
    }

    /**
     * Keeps the history at MAX_HIS_NUM entries. When the stored count plus the new key would
     * exceed the cap, the last entry of the queried list is deleted before inserting. With 20
     * stored, 21 > 20, so one is dropped and the total stays 20. An empty key is ignored.
     */
    public void saveCommunitySearchKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        List<String> list = HistoryDao.Instance().queryAllList(7);
        int count = 0;
        String oldestKey = "";
        if (list != null && !list.isEmpty()) {
            count = list.size();
            oldestKey = list.get(list.size() - 1);
        }
        if (count + 1 > MAX_HIS_NUM) {
            HistoryDao.Instance().delete(7, oldestKey);
        }
        HistoryDao.Instance().insert(key, 7);
    }

    /**
     * Deletes all type 7 history entries.
     */
    public void deleteCommunitySearchKeys() {
        HistoryDao.Instance().delete(7);
    }

    public void deleteCommunitySearchKey(String key) {
        HistoryDao.Instance().delete(7, key);
    }

    /**
     * Relation 1 or 2 adds one to the follow count; any other relation subtracts one. A null count
     * starts from 0 and the result never goes below 0, so an unfollow at 0 stays 0.
     */
    private void updateSelfFollowNum(int relation) {
        User su = getSelfUser();
        if (su != null) {
            int num = su.getFollowNum() != null ? su.getFollowNum() : 0;
            if (relation == 1 || relation == 2) {
                num++;
            } else {
                num--;
            }
            if (num < 0) {
                num = 0;
            }
            su.setFollowNum(num);
        }
    }

    /**
     * Changes only the fields given a non-empty value. If there is no self user, nothing is
     * updated.
     */
    public void updateUser(String avatar, String name, String gender) {
        User su = getSelfUser();
        if (su == null) {
            return;
        }
        if (!TextUtils.isEmpty(avatar)) {
            su.setAvatar(avatar);
        }
        if (!TextUtils.isEmpty(name)) {
            su.setDisplayName(name);
        }
        if (!TextUtils.isEmpty(gender)) {
            su.setGender(gender);
        }
    }

    /**
     * Returns the list object stored in the cache, so callers see later additions and removals
     * made by the request callbacks.
     */
    public List<Reply> getReplyList(long commentId) {
        if (replyListCache != null) {
            return replyListCache.get(commentId);
        }
        return null;
    }

    public void deleteReplyList() {
        if (replyListCache != null) {
            replyListCache.clear();
            replyListCache = null;
        }
    }


    /**
     * Removes the first reply whose id matches and stops. An absent comment entry or reply id
     * leaves the cache untouched.
     */
    private void removeReplyFromCache(long commentId, long replyId) {
        List<Reply> list = null;
        if (replyListCache != null) {
            list = replyListCache.get(commentId);
        }
        if (list != null) {
            Reply reply;
            for (int i = 0; i < list.size(); i++) {
                reply = list.get(i);
                if (reply != null && reply.getId() != null && reply.getId() == replyId) {
                    list.remove(i);
                    return;
                }
            }
        }
    }


    /**
     * Falls back to the category table whenever memory is null or empty, so an empty list always
     * triggers a DB read.
     */
    public List<CategorySimple> getCategoryList() {
        if (categoryList == null || categoryList.isEmpty()) {
            categoryList = CommunityCategoryDao.Instance().queryCategories();
        }
        return categoryList;
    }

    /**
     * Memory only; null until getCategoryList or requestCategories fills it.
     */
    public List<CategorySimple> getCategoryListInMemory() {
        return categoryList;
    }

    /**
     * Reads memory first. On a miss it decodes the FeedsItemDataList that saveFeedsList stored in
     * MMKV under item_list_on_cid_new plus the cid, puts it into feedsListCache and shares its
     * item list with itemDataListCache. Returns null when neither holds data, and the decode is
     * retried on every later miss.
     */
    public List<MItemData> getItemDataList(long cid) {
        if (itemDataListCache == null) {
            itemDataListCache = new LongSparseArray<>();
        }

        List<MItemData> datas = itemDataListCache.get(cid);
        if (datas == null) {
            if (feedsListCache == null) {
                feedsListCache = new LongSparseArray<>();
            }
            FeedsItemDataList feedsList = (FeedsItemDataList) sp.decodeParcelable("item_list_on_cid_new" + cid, FeedsItemDataList.class);
            if (feedsList != null) {
                feedsListCache.put(cid, feedsList);
                datas = feedsList.getList();
            }
            // Only a non-null list is cached, so a stored feed list with a null item list is
            // decoded again next time.
            if (datas != null) {
                itemDataListCache.put(cid, datas);
            }
        }
        return datas;
    }

    /**
     * The cid argument is not used. Every cid list is scanned, and in each one the first item with
     * the same id and type is replaced or removed, so an item shown under several cids changes
     * everywhere.
     */
    private void updateItemDataInCache(long cid, MItemData itemData, boolean updateExists) {
        if (itemDataListCache != null) {
            for (int i = 0; i < itemDataListCache.size(); i++) {
                List<MItemData> list = itemDataListCache.valueAt(i);
                replaceItemInList(list, itemData, updateExists);
            }
        }
    }

    //update into cache
    private void updatePostInCache(Post post) {
        // Looks only in the list of the post's own cid (0 when null). The first type 1 item whose
        // embedded post id matches gets the post serialised again as JSON, so cached items keep
        // their JSON form.
        if (post == null) {
            return;
        }
        long postCid = 0;
        if (post.getCid() != null) {
            postCid = post.getCid();
        }
        long pid = 0;
        if (post.getId() != null) {
            pid = post.getId();
        }
        if (itemDataListCache == null) {
            itemDataListCache = new LongSparseArray<>();
        }
        List<MItemData> list = itemDataListCache.get(postCid);
        Gson gson = GsonUtil.createGson();
        if (list == null) {
            return;
        }
        long tmpPid;
        int itemType = 0;
        Post tmpPost = null;
        for (int i = 0; i < list.size(); i++) {
            MItemData item = list.get(i);
            if (item == null) {
                continue;
            }
            if (item.getType() != null) {
                itemType = item.getType();
            }
            if (!TextUtils.isEmpty(item.getData()) && itemType == 1) {
                try {
                    tmpPost = gson.fromJson(item.getData(), Post.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tmpPost == null) {
                    continue;
                }
                if (tmpPost.getId() == null) {
                    continue;
                }
                tmpPid = tmpPost.getId();
                if (tmpPid == pid) {
                    item.setData(gson.toJson(post));
                    break;
                }
            }
        }
    }

    /**
     * Pushes fresh item data into the persisted feed lists. Each item's cid comes from its
     * embedded post, and updateFeedsItemData patches the matching entry in that cid's
     * FeedsItemDataList and saves it to MMKV. cid and itemType are not reset per item, so a
     * non-post item is matched in the list of the previous post's cid, or cid 0 if no post came
     * before.
     */
    private void updateItemsInCache(List<MItemData> list) {
        if (list == null) {
            return;
        }
        Post post = null;
        long cid = 0;
        int itemType = 0;
        Gson gson = GsonUtil.createGson();
        for (MItemData item : list) {
            if (item == null) {
                continue;
            }
            if (item.getType() != null) {
                itemType = item.getType();
            }
            if (!TextUtils.isEmpty(item.getData()) && itemType == 1) {
                try {
                    post = gson.fromJson(item.getData(), Post.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (post == null) {
                    continue;
                }
                if (post.getCid() != null) {
                    cid = post.getCid();
                }
            }
            updateFeedsItemData(item, cid);
        }
    }


    /**
     * Upserts each item into itemDataListCache under the cid of its embedded post. An existing
     * item with the same id and type is replaced in place; otherwise the item is appended. A type
     * 1 item whose data fails to parse is skipped. Any other item is filed under the cid carried
     * over from the previous post, starting at 0.
     */
    private void cacheItemDataList(List<MItemData> list) {
        if (list == null) {
            return;
        }
        long cid = 0;
        for (MItemData item : list) {
            if (item == null) {
                continue;
            }
            // A null id defaults to 0 and a null type to -1, the same defaults applied to the
            // cached items below.
            long itemId = V.tl(item.getId(), 0L);
            int itemType = V.ti(item.getType(), -1);

            if (!TextUtils.isEmpty(item.getData()) && itemType == 1) {
                Post post = GsonUtil.convertJsonToObj(item.getData(), Post.class);
                if(post==null){
                    continue;
                }
                cid = V.tl(post.getCid(), 0L);
            }
            int tmpType;
            long tmpId;
            if (itemDataListCache == null) {
                itemDataListCache = new LongSparseArray<>();
            }
            List<MItemData> itemList = itemDataListCache.get(cid);
            if (itemList == null) {
                itemList = new ArrayList<>();
                itemDataListCache.put(cid, itemList);
            }
            boolean ext = false;
            for (int i = 0; i < itemList.size(); i++) {
                MItemData tmpItem = itemList.get(i);
                if (tmpItem == null) {
                    continue;
                }
                tmpId = V.tl(tmpItem.getId(), 0L);
                tmpType = V.ti(tmpItem.getType(), -1);
                // A cached entry whose type defaulted to -1 never matches.
                if (tmpId != -1 && tmpType != -1) {
                    if (tmpId == itemId && tmpType == itemType) {
                        itemList.set(i, item);
                        ext = true;
                        break;
                    }
                }
            }
            if (!ext) {
                itemList.add(item);
            }
        }
    }

    /**
     * Single-item upsert with the same id and type matching as cacheItemDataList. Here a type 1
     * item with unparsable data is not skipped; it is filed under cid 0, as is any non-post item.
     */
    public void updatePostItem(MItemData mItem) {
        if (mItem == null) {
            return;
        }
        long cid = 0;
        long pid;
        int type = -1;
        long postId = 0;
        int tmpType = -1;
        Post post = null;
        Gson gson = GsonUtil.createGson();


        if (mItem.getId() != null) {
            pid = mItem.getId();
        } else {
            pid = 0;
        }
        if (mItem.getType() != null) {
            type = mItem.getType();
        }
        if (!TextUtils.isEmpty(mItem.getData()) && type == 1) {
            try {
                post = gson.fromJson(mItem.getData(), Post.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (post != null && post.getCid() != null) {
                cid = post.getCid();
            }
        }

        if (itemDataListCache == null) {
            itemDataListCache = new LongSparseArray<>();
        }
        List<MItemData> itemList = itemDataListCache.get(cid);

        if (itemList == null) {
            itemList = new ArrayList<>();
            itemDataListCache.put(cid, itemList);
        }
        boolean ext = false;
        for (int i = 0; i < itemList.size(); i++) {
            MItemData tmpItem = itemList.get(i);
            if (tmpItem == null) {
                continue;
            }
            if (tmpItem.getId() != null) {
                postId = tmpItem.getId();
            }
            if (tmpItem.getType() != null) {
                tmpType = tmpItem.getType();
            }
            if (postId != -1 && tmpType != -1) {
                if (postId == pid && tmpType == type) {
                    itemList.set(i, mItem);
                    ext = true;
                    break;
                }
            }
        }
        if (!ext) {
            itemList.add(mItem);
        }
    }

    /**
     * Matches on both id and type and acts on the first match only: update true swaps in itemData,
     * false removes the entry. A target or entry with a null id or type never matches.
     */
    private void replaceItemInList(List<MItemData> list, MItemData itemData, boolean update) {
        if (itemData == null || itemData.getType() == null || itemData.getId() == null || list == null) {
            return;
        }
        for (int j = 0; j < list.size(); j++) {
            MItemData tmpItem = list.get(j);
            if (tmpItem != null && tmpItem.getType() != null && tmpItem.getId() != null) {
                if (itemData.getId().longValue() == tmpItem.getId().longValue()
                        && itemData.getType().intValue() == tmpItem.getType().intValue()) {
                    if (update) {
                        list.set(j, itemData);
                    } else {
                        list.remove(j);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Bundles a paging cursor (start index, list id, start id, load-more flag) and stores it per
     * cid through CommunitySp. listId is stored as lastId.
     */
    public static void setCommunityIds(long cid, Integer startIndex, Long listId, Long startId, Boolean loadMore) {
        CommunityIds ids = new CommunityIds();
        ids.startIndex = startIndex;
        ids.lastId = listId;
        ids.startId = startId;
        ids.loadMore = loadMore;
        CommunitySp.getInstance().setCommunityIds(cid, ids);
    }


    /**
     * Stores the cursor that came with a category's embedded feed list, keyed by that category's
     * cid.
     */
    private void saveCommunityIds(FeedsItemDataList feedsItemDataList, long cid) {
        if (feedsItemDataList != null) {
            setCommunityIds(cid, feedsItemDataList.getStartIndex(), feedsItemDataList.getListId(), feedsItemDataList.getStartId(), feedsItemDataList.getLoadMore());
        }
    }


    /**
     * Drops the request stamp that cacheCategoryItems and requestItemListByCid save for the item
     * list path.
     */
    public void removeItemAPIRefreshTime() {
        DWApiCacheConfig.removeCache("/community/category/item/list/get");
    }

    /**
     * For each category carrying a feed list, saves its paging cursor. When the feed list has
     * items, it also stamps the item list API for that cid and makes those items the cid's memory
     * list, replacing any earlier pages.
     */
    private void cacheCategoryItems(List<CategorySimple> categories) {
        if (categories == null) {
            return;
        }
        FeedsItemDataList feedsItemDataList;
        for (CategorySimple cc : categories) {
            if (cc != null && cc.getId() != null && cc.getFeedsItemDataList() != null) {
                long cid = cc.getId();
                feedsItemDataList = cc.getFeedsItemDataList();
                if (feedsItemDataList != null) {
                    saveCommunityIds(feedsItemDataList, cid);
                    if (feedsItemDataList.getList() != null) {
                        DWApiCacheConfig.saveLastRequestStamp("/community/category/item/list/get", cid);
                        if (itemDataListCache == null) {
                            itemDataListCache = new LongSparseArray<>();
                        }
                        itemDataListCache.put(cid, feedsItemDataList.getList());
                    }
                }
            }
        }
    }

    /**
     * Persists each category's feed list through saveFeedsList, merging its users into the per-cid
     * user map; requestCategories calls this from onResponse.
     */
    private void cacheCategoryUsers(List<CategorySimple> categories) {
        if (categories == null) {
            return;
        }
        FeedsItemDataList feedsList;
        for (CategorySimple c : categories) {
            if (c != null && c.getId() != null && c.getFeedsItemDataList() != null) {
                long cid = c.getId();
                feedsList = c.getFeedsItemDataList();
                if (feedsList != null && feedsList.getList() != null) {
                    saveFeedsList(true, cid, feedsList);
                }
            }
        }
    }

    /**
     * Single write path for feed lists. With updateUsers, the list's users are merged into
     * userCacheByCid by uid, later users replacing earlier ones. The list is then kept in
     * feedsListCache and encoded to MMKV under the key that getItemDataList and getUserListInSp
     * decode.
     */
    private void saveFeedsList(boolean updateUsers, long cid, FeedsItemDataList list) {
        if (list == null) {
            return;
        }
        if (updateUsers) {
            if (userCacheByCid == null) {
                userCacheByCid = new LongSparseArray<>();
            }
            LongSparseArray<User> cidUsers = userCacheByCid.get(cid);
            if (cidUsers == null) {
                // A new map is stored below even when the list carries no users, so the cid always
                // gets an entry.
                cidUsers = new LongSparseArray<>();
            }
            List<User> listInfos = list.getUserInfos();
            if (listInfos != null) {
                for (User u : listInfos) {
                    if (u != null && u.getUid() != null) {
                        cidUsers.put(u.getUid(), u);
                    }
                }
            }
            userCacheByCid.put(cid, cidUsers);
        }
        if (feedsListCache == null) {
            feedsListCache = new LongSparseArray<>();
        }
        feedsListCache.put(cid, list);
        sp.encode("item_list_on_cid_new" + cid, list);
    }

    /**
     * Keys each user by uid. uid is not reset per user, so a user with a null uid overwrites the
     * entry of the previous user's uid, or uid 0 if it comes first.
     */
    public void addUserListToSearchCache(List<User> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (searchUserCache == null) {
            searchUserCache = new LongSparseArray<>();
        }
        long uid = 0L;
        for (int i = 0; i < list.size(); i++) {
            User tmpU = list.get(i);
            if (tmpU != null) {
                if (tmpU.getUid() != null) {
                    uid = tmpU.getUid();
                }
                BTLog.d("CommunityMgr", "addUserListToSearchCache: uid=====>" + uid);
                searchUserCache.put(uid, tmpU);
            }
        }
    }

    /**
     * Copies target's data into the first cached feed item of that cid with equal id and type,
     * then saves the whole list, which also writes it to MMKV; without a match nothing is saved. A
     * null id or type on the target becomes MIN_VALUE while a cached null becomes 0, so null
     * fields on the two sides never match each other.
     */
    private void updateFeedsItemData(MItemData target, long cid) {
        long targetId = Long.MIN_VALUE;
        if (target.getId() != null) {
            targetId = target.getId();
        }
        int targetType = Integer.MIN_VALUE;
        if (target.getType() != null) {
            targetType = target.getType();
        }
        long id;
        int type;
        boolean valid = false;
        FeedsItemDataList feedsList = null;
        if (feedsListCache != null) {
            feedsList = feedsListCache.get(cid);
        }
        if (feedsList != null) {
            List<MItemData> list = feedsList.getList();
            for (MItemData mItem : list) {
                if (mItem == null) {
                    continue;
                }
                id = 0;
                if (mItem.getId() != null) {
                    id = mItem.getId();
                }
                type = 0;
                if (mItem.getType() != null) {
                    type = mItem.getType();
                }
                if (id == targetId && type == targetType) {
                    mItem.setData(target.getData());
                    valid = true;
                    break;
                }
            }
            if (valid) {
                saveFeedsList(false, cid, feedsList);
            }
        }
    }

    /**
     * Same id and type matching as updateFeedsItemData, but the first match is removed. The break
     * right after the removal means the for-each never advances over the changed list. The list is
     * saved again only when something was removed.
     */
    private void removeFeedsItem(long cid, MItemData target) {
        long targetId = Long.MIN_VALUE;
        if (target.getId() != null) {
            targetId = target.getId();
        }
        int targetType = Integer.MIN_VALUE;
        if (target.getType() != null) {
            targetType = target.getType();
        }
        FeedsItemDataList feedsList = null;
        if (feedsListCache != null) {
            feedsList = feedsListCache.get(cid);
        }
        if (feedsList != null) {
            boolean valid = false;
            List<MItemData> list = feedsList.getList();
            long id;
            int type;
            for (MItemData mItem : list) {
                if (mItem == null) {
                    continue;
                }
                id = 0;
                if (mItem.getId() != null) {
                    id = mItem.getId();
                }
                type = 0;
                if (mItem.getType() != null) {
                    type = mItem.getType();
                }
                if (id == targetId && type == targetType) {
                    list.remove(mItem);
                    valid = true;
                    break;
                }
            }
            if (valid) {
                saveFeedsList(false, cid, feedsList);
            }
        }
    }

    /**
     * Always decodes from MMKV rather than reading memory, replaces the feedsListCache entry with
     * the decoded object and returns its users, or null when nothing is stored.
     */
    public List<User> getUserListInSp(long cid) {
        if (feedsListCache == null) {
            feedsListCache = new LongSparseArray<>();
        }
        List<User> array = null;
        FeedsItemDataList feedsList = (FeedsItemDataList) sp.decodeParcelable("item_list_on_cid_new" + cid, FeedsItemDataList.class);
        if (feedsList != null) {
            feedsListCache.put(cid, feedsList);
            array = feedsList.getUserInfos();
        }
        return array;
    }

    /**
     * Removes the post carried by itemData from every cid list, matching by the post id parsed
     * from each item's JSON rather than by item id. If itemData is not type 1 or its data is
     * empty, pid stays 0 and the first type 1 item whose post id is 0 is removed. Unparsable post
     * data returns early.
     */
    private void removeItemFromCaches(MItemData itemData) {
        if (itemDataListCache == null || itemData == null) {
            return;
        }
        long pid;
        int itemType = 0;
        if (itemData.getType() != null) {
            itemType = itemData.getType();
        }
        Post tmpPost = null;
        pid = 0;
        Gson gson = GsonUtil.createGson();
        if (!TextUtils.isEmpty(itemData.getData()) && itemType == 1) {
            try {
                tmpPost = gson.fromJson(itemData.getData(), Post.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tmpPost == null) {
                return;
            }
            if (tmpPost.getId() != null) {
                pid = tmpPost.getId();
            }
        }
        int size = itemDataListCache.size();
        for (int i = 0; i < size; i++) {
            List<MItemData> list = itemDataListCache.valueAt(i);
            if (list != null) {
                removePostFromList(list, pid);
            }
        }
    }

    /**
     * Removes only the first type 1 item whose parsed post id equals pid.
     */
    private void removePostFromList(List<MItemData> list, long pid) {
        if (list == null) {
            return;
        }
        int itemType = 0;
        Post tmpPost = null;
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < list.size(); i++) {
            MItemData item = list.get(i);
            if (item == null) {
                continue;
            }
            if (item.getType() != null) {
                itemType = item.getType();
            }
            if (!TextUtils.isEmpty(item.getData()) && itemType == 1) {
                try {
                    tmpPost = gson.fromJson(item.getData(), Post.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tmpPost != null && tmpPost.getId() != null && tmpPost.getId() == pid) {
                    list.remove(i);
                    break;
                }
            }
        }
    }

    public List<Post> getOperList() {
        return operPostList;
    }

    /**
     * Clearing and nulling means the next load-more in requestOptPostList starts a fresh list.
     */
    public void clearOperList() {
        if (operPostList != null) {
            operPostList.clear();
            operPostList = null;
        }
    }

    /**
     * Looks up the name of category cid in the memory list only. Returns null when categories are
     * not loaded or no id matches.
     */
    public String getOperTag(long cid) {
        if (categoryList == null) {
            return null;
        }
        CategorySimple cc;
        for (int i = 0; i < categoryList.size(); i++) {
            cc = categoryList.get(i);
            if (cc == null || cc.getId() == null) {
                continue;
            }
            if (cc.getId() == cid) {
                return cc.getName();
            }
        }
        return null;
    }

    public List<UserIdentityOpt> getOperUserIDCache() {
        return operUserIdentityCache;
    }

    public void clearOperUserIDCache() {
        if (operUserIdentityCache != null) {
            operUserIdentityCache.clear();
            operUserIdentityCache = null;
        }
    }

    /**
     * Removes the first operation post with that id; entries with a null id are skipped.
     */
    public void removeOperPost(long id) {
        if (operPostList == null) {
            return;
        }
        Post tmpPost;
        long pid;
        for (int i = 0; i < operPostList.size(); i++) {
            tmpPost = operPostList.get(i);
            if (tmpPost == null || tmpPost.getId() == null) {
                continue;
            }
            pid = tmpPost.getId();
            if (pid == id) {
                operPostList.remove(i);
                break;
            }
        }
    }

    /**
     * Sets the relation on that user in every cached feed list, then saves each list again. Each
     * save merges its users back into userCacheByCid and writes the list to MMKV, even when the
     * uid is not in that list.
     */
    private void updateUserRelation(long uid, int relation) {
        if (feedsListCache == null) {
            return;
        }
        long cid;
        FeedsItemDataList feedsList;
        for (int i = 0; i < feedsListCache.size(); i++) {
            cid = feedsListCache.keyAt(i);
            feedsList = feedsListCache.get(cid);
            if (feedsList == null) {
                continue;
            }
            List<User> users = feedsList.getUserInfos();
            if (users == null) {
                users = new ArrayList<>();
            }
            for (User u : users) {
                if (u != null && u.getUid() != null) {
                    if (uid == u.getUid()) {
                        u.setRelation(relation);
                    }
                }
            }
            saveFeedsList(true, cid, feedsList);
        }
    }

    /**
     * Touches only the cids whose user map already holds this uid. The user replaces the old
     * entry, then the feed list's user list is rebuilt from the map's values and saved.
     * LongSparseArray keeps its keys sorted, so the rebuilt list is in ascending uid order, not
     * its earlier order.
     */
    private void updateCachedUser(User u) {
        if (u == null || u.getUid() == null) {
            return;
        }
        if (userCacheByCid == null) {
            return;
        }
        long cid;
        LongSparseArray<User> cidUsers;
        FeedsItemDataList feedsList;
        List<User> users;
        for (int i = 0; i < userCacheByCid.size(); i++) {
            cid = userCacheByCid.keyAt(i);
            cidUsers = userCacheByCid.get(cid);
            if (cidUsers == null || !cidUsers.containsKey((long) u.getUid())) {
                continue;
            }
            cidUsers.put(u.getUid(), u);

            feedsList = feedsListCache.get(cid);
            if (feedsList == null) {
                continue;
            }
            users = feedsList.getUserInfos();
            if (users != null) {
                users.clear();
            } else {
                users = new ArrayList<>();
            }
            for (int j = 0; j < cidUsers.size(); j++) {
                users.add(cidUsers.valueAt(j));
            }
            feedsList.setUserInfos(users);
            saveFeedsList(false, cid, feedsList);
        }
    }

    /**
     * Builds the community user from UserDataMgr's profile the first time one is available and
     * keeps it. While no profile exists it returns null and retries on each call.
     */
    public User getSelfUser() {
        if (selfUser == null) {
            UserData user = UserDataMgr.getInstance().getUser();
            if (user != null) {
                selfUser = new User();
                selfUser.setUid(user.getUID());
                selfUser.setAvatar(user.getAvatar());
                selfUser.setBabyType(user.getBabyType());
                selfUser.setBabyBirth(user.getBabyBirthday());
                selfUser.setDisplayName(user.getScreenName());
                selfUser.setUserDesc(user.getUserDesc());
                selfUser.setLevel(user.getLevel());
            }
        }
        return selfUser;
    }

    public void setSelfUser(User selfUser) {
        this.selfUser = selfUser;
    }

    public User getUserFromSearchCache(long uid) {
        if (searchUserCache != null) {
            return searchUserCache.get(uid);
        }
        return null;
    }

    public void clearSearchUserCache() {
        if (searchUserCache != null) {
            searchUserCache.clear();
            searchUserCache = null;
        }
    }

    /**
     * Changes the local status of the first matching post in memory only; the post table is not
     * written here.
     */
    public void updatePostStatus(long id, int status) {
        if (localPostCache == null) {
            return;
        }
        long pId;
        Post localPost;
        for (int i = 0; i < localPostCache.size(); i++) {
            localPost = localPostCache.get(i);
            if (localPost != null && localPost.getId() != null) {
                pId = localPost.getId();
                if (pId == id) {
                    localPost.setLocal(status);
                    break;
                }
            }
        }
    }

    /**
     * Searches only the local posts in memory; a post never added or loaded into localPostCache
     * returns null.
     */
    public Post getPost(long id) {
        if (localPostCache == null) {
            return null;
        }
        long pId;
        Post localPost;
        for (int i = 0; i < localPostCache.size(); i++) {
            localPost = localPostCache.get(i);
            if (localPost != null && localPost.getId() != null) {
                pId = localPost.getId();
                if (pId == id) {
                    return localPost;
                }
            }
        }
        return null;
    }

    /**
     * Puts newPost at the position of the post whose id is oldId, keeping list order.
     */
    public void updateLocalCache(long oldId, Post newPost) {
        if (localPostCache == null || newPost == null) {
            return;
        }
        long pId;
        for (int i = 0; i < localPostCache.size(); i++) {
            pId = V.toLong(localPostCache.get(i).getId());
            if (pId == oldId) {
                localPostCache.set(i, newPost);
                break;
            }
        }
    }

    /**
     * Same replacement as updateLocalCache, but the old id comes from oldPost (0 when null) and
     * entries with null ids are skipped.
     */
    public void updatePost(Post oldPost, Post newPost) {
        if (localPostCache == null || oldPost == null || newPost == null) {
            return;
        }
        Post post;
        long pId = 0;
        if (oldPost.getId() != null) {
            pId = oldPost.getId();
        }
        for (int i = 0; i < localPostCache.size(); i++) {
            post = localPostCache.get(i);
            if (post != null && post.getId() != null && post.getId() == pId) {
                localPostCache.set(i, newPost);
                break;
            }
        }
    }

    /**
     * Drops posts whose local status is null, 0 or below, keeping only those still local; null
     * entries stay. Matches are gathered first and removed with removeAll, so the list is never
     * changed while it is being iterated.
     */
    public void removeLocal() {
        try {
            if (localPostCache == null) {
                return;
            }
            List<Post> list = new ArrayList<>();
            for (Post p : localPostCache) {
                if (p == null) {
                    continue;
                }
                if (p.getLocal() == null || p.getLocal() <= 0) {
                    list.add(p);
                }
            }
            localPostCache.removeAll(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Post> loadLocalPosts() {
        return CommunityPostDao.Instance().queryLocalPostList();
    }

    /**
     * waiting, failed, uploading
     */
    public int[] getPostLocalState() {
        // Counts posts from a fresh DAO query, not from the memory cache. A null or 0 status
        // counts as waiting, 3 as failed, and 1 or 2 as uploading; other values are not counted. A
        // null query result returns all zeros.
        int[] data = new int[3];
        int sleep = 0;
        int fail = 0;
        int upload = 0;
        List<Post> list = loadLocalPosts();
        if (list == null) {
            return data;
        }
        Post p;
        for (int i = 0; i < list.size(); i++) {
            p = list.get(i);
            if (p != null) {
                Integer local = p.getLocal();
                if (local == null || local == 0) {
                    sleep++;
                } else if (local == 3) {
                    fail++;
                } else if (local == 1 || local == 2) {
                    upload++;
                }
            }
        }
        data[0] = sleep;
        data[1] = fail;
        data[2] = upload;
        return data;
    }

    /**
     * Loads localPostCache from the DAO on first use, then returns every post that passes
     * isNotFailed, that is, one with a status other than 3. Returns null when there are no local
     * posts, and otherwise a list that may be empty.
     */
    public List<Post> getNeedAddPosts() {
        if (localPostCache == null) {
            localPostCache = CommunityPostDao.Instance().queryLocalPostList();
        }
        if (localPostCache == null || localPostCache.isEmpty()) {
            return null;
        }
        List<Post> list = new ArrayList<>();
        Post post;
        for (int i = 0; i < localPostCache.size(); i++) {
            post = localPostCache.get(i);
            if (post == null) {
                continue;
            }
            if (!isNotFailed(post)) {
                continue;
            }
            list.add(post);
        }
        return list;
    }


    /**
     * Same lazy load; returns only posts with status 3, or null when the cache is empty.
     */
    public List<Post> getFailedPosts() {
        if (localPostCache == null) {
            localPostCache = CommunityPostDao.Instance().queryLocalPostList();
        }
        if (localPostCache == null || localPostCache.isEmpty()) {
            return null;
        }
        List<Post> list = new ArrayList<>();
        Post post;
        for (int i = 0; i < localPostCache.size(); i++) {
            post = localPostCache.get(i);
            if (post == null) {
                continue;
            }
            if (!isLocalAndFail(post)) {
                continue;
            }
            list.add(post);
        }
        return list;
    }

    /**
     * Inserts at the head, which is the post getFirstPost returns.
     */
    private void addLocalPost(Post post) {
        if (post == null) {
            return;
        }
        if (localPostCache == null) {
            localPostCache = new ArrayList<>();
        }
        localPostCache.add(0, post);
    }

    public Post getFirstPost() {
        if (localPostCache == null || localPostCache.isEmpty()) {
            return null;
        }
        return localPostCache.get(0);
    }

    /**
     * Puts the post and its files back to status 1 and writes it to the table. Returns false only
     * when the DAO updated no row. The uploader is started only when the network is available;
     * otherwise the post stays queued with status 1.
     */
    public boolean reuploadPost(Post post) {
        boolean ext;
        prepareLocalPost(post);
        ext = CommunityPostDao.Instance().update(post) > 0;
        if (!ext) {
            return false;
        }
        if (DWNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    public int getLocalPostCount() {
        return CommunityPostDao.Instance().getLocalPostCount();
    }

    /**
     * Marks the post status 1. Each local PostData of type 1 has its LocalFileData rebuilt with
     * upload retries reset to 0, is marked 1 and is stored back as JSON. Entries whose data yields
     * no LocalFileData are left as they are.
     */
    private void prepareLocalPost(Post post) {
        if (post == null) {
            return;
        }
        post.setLocal(1);
        List<PostData> dataList = post.getPostDataList();
        if (dataList != null) {
            Gson gson = GsonUtil.createGson();
            for (PostData pd : dataList) {
                if (!isLocal(pd)) {
                    continue;
                }
                if (pd.getType() == null || pd.getType() != 1) {
                    continue;
                }
                LocalFileData localFileData = FileDataUtils.createLocalFileData(pd.getData());
                if (localFileData != null) {
                    localFileData.setUploadRetries(0);
                    pd.setLocal(1);
                    pd.setData(gson.toJson(localFileData));
                }
            }
        }
    }

    /**
     * Inserts into the post table first and only then into memory, so a failed insert leaves
     * nothing half-added. It then clears isVisitNumZero and starts the uploader only when the
     * network is available.
     */
    public boolean addCommunityPost(Post post) {
        boolean ext = CommunityPostDao.Instance().insert(post) > 0;
        if (!ext) {
            return false;
        }
        addLocalPost(post);
        isVisitNumZero = false;
        if (DWNetWorkUtils.networkIsAvailable(context)) {
            startUpload();
        }
        return true;
    }

    /**
     * Removes the first cached post with the same id; a null id is treated as 0.
     */
    private void removeLocalPost(Post post) {
        if (post == null) {
            return;
        }
        long pId = 0;
        if (post.getId() != null) {
            pId = post.getId();
        }
        if (localPostCache != null) {
            Post tmpPost;
            long tmpPid;
            for (int i = 0; i < localPostCache.size(); i++) {
                tmpPost = localPostCache.get(i);
                if (tmpPost != null && tmpPost.getId() != null) {
                    tmpPid = tmpPost.getId();
                    if (tmpPid == pId) {
                        localPostCache.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ids of 0 or below are ignored.
     */
    private void removeLocalPostById(long id) {
        if (id <= 0 || localPostCache == null) {
            return;
        }
        Post post;
        long pId;
        for (int i = 0; i < localPostCache.size(); i++) {
            post = localPostCache.get(i);
            if (post != null && post.getId() != null) {
                pId = post.getId();
                if (pId == id) {
                    localPostCache.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * A local post is removed from memory, the table and the uploader, its local type 1 files are
     * deleted, and POST_STATE_DELETE is sent at once with arg1 0. A server post is also dropped
     * from the uploader and then deleted through the delete API. On status 0, onResponse deletes
     * the table row and afterResponse removes the memory entry; the message is always sent with
     * the status.
     */
    public void deleteCommunityPost(final Post post) {
        if (post == null) {
            return;
        }
        if (isLocal(post)) {
            removeLocalPost(post);
            CommunityPostDao.Instance().deletePost(post);
            uploader.deletePost(post);
            List<PostData> list = post.getPostDataList();
            if (list != null && list.size() > 0) {
                GsonUtil.createGson();
                for (PostData pd : list) {
                    if (!isLocal(pd)) {
                        continue;
                    }
                    if (pd.getType() == null || pd.getType() != 1) {
                        continue;
                    }
                    LocalFileData localFileData = FileDataUtils.createLocalFileData(pd.getData());
                    FileUtils.deleteFile(localFileData);
                }
            }
            Message msg = Message.obtain();
            msg.arg1 = 0;
            Bundle bundle = msg.getData();
            bundle.putLong("community_post_id", post.getId());
            DWMessageLoopMgr.getMessageLooper().sendMessage("POST_STATE_DELETE", msg);
        } else {
            uploader.deletePost(post);
            long pid = 0;
            if (post.getId() != null) {
                pid = post.getId();
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("pid", pid);
            final long pidf = pid;
            CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {

                @Override
                public void onResponse(int id, int status, Object response) {
                    if (status == 0) {
                        CommunityPostDao.Instance().deletePost(post);
                    }
                }

                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public void afterResponse(int id, int status, Object response, Bundle bundle) {
                    if (status == 0) {
                        removeLocalPost(post);
                    }
                    bundle.putLong("community_post_id", pidf);
                    Message msg = Message.obtain();
                    msg.arg1 = status;
                    msg.obj = response;
                    msg.setData(bundle);
                    DWMessageLoopMgr.getMessageLooper().sendMessage("POST_STATE_DELETE", msg);
                }
            };

            mRPCClient.runPostHttps("/community/post/delete", params, null,
                    ItemDataRes.class, response);
        }
    }

    public void startUpload() {
        uploader.start();
    }

    /**
     * 上次刷新该圈子开始时间
     *
     * @param cid 圈子id
     * @return
     */
    public long getCategoryRefreshTime(long cid) {
        // Returns 0 when no refresh was recorded for cid. Otherwise it returns an elapsedRealtime
        // reading, comparable only with other elapsedRealtime readings.
        long time = 0;
        if (categoryRefreshTimes != null) {
            Long t = categoryRefreshTimes.get(cid);
            if (t != null) {
                time = t;
            }
        }
        return time;
    }

    private void recordCategoryRefreshTime(long cid) {
        if (categoryRefreshTimes == null) {
            categoryRefreshTimes = new LongSparseArray<>();
        }
        categoryRefreshTimes.put(cid, SystemClock.elapsedRealtime());
    }

    /**
     * Records the refresh time of the first category flagged default and stops; if no category is
     * flagged, nothing is recorded.
     */
    private void recordDefaultCategoryRefresh(List<CategorySimple> list) {
        if (list == null) {
            return;
        }
        CategorySimple cc;
        for (int i = 0; i < list.size(); i++) {
            cc = list.get(i);
            if (cc == null || cc.getId() == null || cc.getDefault() == null) {
                continue;
            }
            if (cc.getDefault()) {
                recordCategoryRefreshTime(cc.getId());
                return;
            }
        }
    }

    /**
     * 请求圈子列表
     *
     * @param cid     圈子id
     * @param refresh 是否刷新
     * @return
     */
    public int requestCategories(final long cid, final boolean refresh) {
        // The time is recorded when the request starts, not when it finishes. A positive cid is
        // sent as a parameter and timed. Otherwise a positive defaultCid is only timed, with no
        // parameter. With neither, afterResponse times whichever category the response flags as
        // default.
        HashMap<String, Object> params = null;
        final boolean hasCid;
        if (cid > 0) {
            hasCid = true;
            params = new HashMap<>();
            params.put("cid", cid);
            recordCategoryRefreshTime(cid);
        } else if (CommunityMgr.defaultCid > 0) {
            hasCid = true;
            recordCategoryRefreshTime(CommunityMgr.defaultCid);
        } else {
            hasCid = false;
        }

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int status, Object response) {
                // On success with a list, the category table is replaced with exactly the returned
                // categories and each category's feed list is persisted. A visit count of 0 for
                // the returned user sets isVisitNumZero and the recommend-user flag.
                if (status == 0) {
                    CategorySimpleListRes res = (CategorySimpleListRes) response;
                    if (res != null) {
                        if (res.getList() != null) {
                            CommunityCategoryDao.Instance().deleteAll();
                            CommunityCategoryDao.Instance().insertCategories(res.getList());
                            cacheCategoryUsers(res.getList());
                        }
                        if (res.getUser() != null && res.getUser().getVisitNum() != null && res.getUser().getVisitNum() == 0) {
                            isVisitNumZero = true;
                            CommunitySp.getInstance().setCommunityShowRecommUserFlag(true);
                        }
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                // The stamp for the category list path is saved only on refresh. The response user
                // replaces selfUser, counters included, and the response list replaces
                // categoryList and the cid item lists. The requested cid goes into the bundle
                // whatever the status.
                if (status == 0) {
                    if (refresh) {
                        DWApiCacheConfig.saveLastRequestStamp("/community/category/list/get/v2", null);
                    }
                    CategorySimpleListRes listRes = (CategorySimpleListRes) response;
                    if (listRes != null) {
                        if (listRes.getUser() != null) {
                            selfUser = listRes.getUser();
                        }
                        if (listRes.getList() != null) {
                            if (!hasCid) {//记录默认圈子的刷新时间
                                recordDefaultCategoryRefresh(listRes.getList());
                            }
                            categoryList = listRes.getList();
                            cacheCategoryItems(listRes.getList());
                        }
                    }
                }
                bundle.putLong("community_category_id", cid);
            }
        };

        return mRPCClient.runGetHttps("/community/category/list/get/v2", params, CategorySimpleListRes.class, response, null);
    }

    /**
     * 获取单个贴子列表
     *
     * @param cid        圈子id
     * @param startIndex
     * @param listId
     * @param startId
     * @param refresh     是否刷新
     * @param countCache
     * @return
     */
    public int requestItemListByCid(final long cid, Integer startIndex, Long listId, Long startId, final boolean refresh, boolean countCache) {
        // Same request with ignoreAd false.
        return requestItemListByCid(cid, startIndex, listId, startId, refresh, countCache, false);
    }

    /**
     * 获取单个贴子列表
     *
     * @param cid        圈子id
     * @param startIndex
     * @param listId
     * @param startId
     * @param refresh     是否刷新
     * @param countCache
     * @param ignoreAd    是否需要过滤广告
     * @return
     */
    public int requestItemListByCid(final long cid, Integer startIndex, Long listId,
                                    Long startId, final boolean refresh, boolean countCache,
                                    boolean ignoreAd) {
        // Paging fields left null are not set, so the body carries only the cursor parts the
        // caller supplied.
        CategoryPageParams params = new CategoryPageParams();
        params.setCid(cid);
        params.setIgnoreAd(ignoreAd);
        if (startIndex != null) {
            params.setStartIndex(startIndex);
        }
        if (listId != null) {
            params.setListId(listId);
        }
        if (startId != null) {
            params.setStartId(startId);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int status, Object response) {
                // Only a refresh is persisted to MMKV with its users; load-more pages stay in
                // memory only.
                if (status == 0) {
                    CategoryFeedsListRes res = (CategoryFeedsListRes) response;
                    if (res != null) {
                        FeedsItemDataList list = res.getItemDataList();
                        if (list != null && refresh && list.getList() != null) {
                            saveFeedsList(true, cid, list);
                        }
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                // A refresh replaces the cid list; a load-more page is appended to it, and the
                // list is created if absent. The stamp is saved on any success, even when the
                // response carries no list.
                if (status == 0) {
                    CategoryFeedsListRes feedsListRes = (CategoryFeedsListRes) response;
                    FeedsItemDataList list;
                    if (feedsListRes != null) {
                        list = feedsListRes.getItemDataList();
                        if (list != null && list.getList() != null) {
                            if (refresh) {
                                if (itemDataListCache == null) {
                                    itemDataListCache = new LongSparseArray<>();
                                }
                                itemDataListCache.put(cid, list.getList());
                            } else {
                                if (itemDataListCache == null) {
                                    itemDataListCache = new LongSparseArray<>();
                                }
                                //load more
                                List<MItemData> moreList = itemDataListCache.get(cid);
                                if (moreList == null) {
                                    moreList = new ArrayList<>();
                                }
                                // When a list already exists, addAll extends that stored list
                                // directly; put is what stores a newly created one.
                                moreList.addAll(list.getList());
                                itemDataListCache.put(cid, moreList);
                            }
                        }
                    }
                    DWApiCacheConfig.saveLastRequestStamp("/community/category/item/list/get", cid);
                }
                bundle.putBoolean("refresh", refresh);
                bundle.putLong("community_cid", cid);
                // Clears the flag raised before sending, whatever the status.
                if (cid == 2) {
                    isHotCidRequesting = false;
                }
            }
        };
        // Only cid 2 raises isHotCidRequesting, the flag documented above as the hot-category
        // request flag.
        if (cid == 2) {
            isHotCidRequesting = true;
        }

        return mRPCClient.runPostHttps("/community/category/item/list/get", null, params, CategoryFeedsListRes.class, response);
    }

    /**
     * @param cid
     * @param pid
     * @param like 是否是喜欢状态
     */
    public int requestPostLike(final long cid, final long pid, final boolean like) {
        // On success, onResponse writes the returned item into the cid's persisted feed list and
        // afterResponse writes it into every memory item list. POST_STATE_LIKE is then sent with
        // the status, pid and like flag.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("like", like);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    ItemDataRes rp = (ItemDataRes) response;
                    if (rp != null && rp.getItemData() != null) {
                        updateFeedsItemData(rp.getItemData(), cid);
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    ItemDataRes iRes = (ItemDataRes) response;
                    if (iRes.getItemData() != null) {
                        updateItemDataInCache(cid, iRes.getItemData(), true);
                    }
                }
                bundle.putLong("community_post_id", pid);
                bundle.putBoolean("community_post_like", like);
                Message msg = Message.obtain();
                msg.arg1 = status;
                msg.obj = response;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("POST_STATE_LIKE", msg);
            }
        };

        return mRPCClient.runPostHttps("/community/post/like", params, null,
                ItemDataRes.class, response);
    }


    /**
     * 目前用于关注/取关
     *
     * @param cid
     * @param uid
     * @param follow
     * @param countCache
     * @return
     */
    public int requestUserFollow(final long cid, final long uid, final boolean follow, final boolean countCache) {
        // On success, the returned relation (0 when absent) is written into every cached feed
        // list, adjusts selfUser's follow count and is broadcast as USER_FOLLOW_STATE.
        // afterResponse also puts it into the bundle.
        HashMap<String, Object> params = new HashMap<String, Object>(2);
        params.put("uid", uid);
        params.put("follow", follow);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    UserRelationRes urr = (UserRelationRes) response;
                    int relation = 0;
                    if (urr != null && urr.getRelation() != null) {
                        relation = urr.getRelation();
                    }
                    updateUserRelation(uid, relation);
                    updateSelfFollowNum(relation);
                    sendUserFollowBroadcast(relation, uid);
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    UserRelationRes res = (UserRelationRes) response;
                    bundle.putInt("community_follow_ship", res != null && res.getRelation() != null ? res.getRelation() : 0);
                }
                bundle.putBoolean("need_refresh", countCache);
                bundle.putLong("uid", uid);
                // cid goes into the bundle under the community_post_id key.
                bundle.putLong("community_post_id", cid);
            }
        };
        return mRPCClient.runPostHttps("/community/user/follow", params, null, UserRelationRes.class, response);
    }

    /**
     * Relation 1 or 2 is reported as followed, the same test updateSelfFollowNum uses.
     */
    private void sendUserFollowBroadcast(int relation, long uid) {
        boolean follow = relation == 1 || relation == 2;
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putLong("uid", uid);
        bundle.putBoolean("key_follow", follow);
        message.setData(bundle);

        DWMessageLoopMgr.getMessageLooper().sendMessage("USER_FOLLOW_STATE", message);
    }


    /**
     * The first argument is forwarded as cid, with need_refresh set to true.
     */
    public int requestUserFollow(final long pid, final long uid, final boolean follow) {
        return requestUserFollow(pid, uid, follow, true);
    }

    /**
     * 获取贴子详情
     *
     * @param pid
     * @return
     */
    public int requestsPostDetail(final long pid) {
        // On success, onResponse uses the post's host to refresh any per-cid user entry that
        // already exists. afterResponse replaces the post's JSON in its cid's memory list.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    PostDetailFeedRes res = (PostDetailFeedRes) response;
                    if (res != null) {
                        PostDetailFeed dFeed = res.getPostDetailFeed();
                        if (dFeed != null && dFeed.getHost() != null) {
                            updateCachedUser(dFeed.getHost());//user
                        }
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    PostDetailFeedRes res = (PostDetailFeedRes) response;
                    if (res != null) {
                        PostDetailFeed dFeed = res.getPostDetailFeed();
                        if (dFeed != null) {
                            updatePostInCache(dFeed.getPost());//post
                        }
                    }
                }
                bundle.putLong("community_post_id", pid);
            }
        };
        return mRPCClient.runGetHttps("/community/post/detail/feed/get", params, PostDetailFeedRes.class, response, null);
    }

    /**
     * 删除贴子
     *
     * @param cid
     * @param pid
     * @return
     */
    public int requestDeletePost(final long cid, final long pid) {
        // On success the item is removed from the cid's persisted feed list, from every memory
        // list (first by item id and type, then by post id) and from the local post cache.
        // selfUser's post count drops by one but not below 0. POST_STATE_DELETE carries cid, pid
        // and the status in every case.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    ItemDataRes iRes = (ItemDataRes) response;
                    if (iRes.getItemData() != null) {
                        MItemData itemData = iRes.getItemData();
                        removeFeedsItem(cid, itemData);
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    ItemDataRes res = (ItemDataRes) response;
                    if (res.getItemData() != null) {
                        updateItemDataInCache(cid, res.getItemData(), false);
                        removeItemFromCaches(res.getItemData());
                    }
                    User user = getSelfUser();
                    if (user != null) {
                        int num = user.getPostNum() != null ? user.getPostNum() : 0;
                        num--;
                        if (num < 0) {
                            num = 0;
                        }
                        user.setPostNum(num);
                    }
                    removeLocalPostById(pid);
                }
                bundle.putLong("community_cid", cid);
                bundle.putLong("community_post_id", pid);
                Message msg = Message.obtain();
                msg.arg1 = status;
                msg.obj = response;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("POST_STATE_DELETE", msg);
            }
        };

        return mRPCClient.runPostHttps("/community/post/delete", params, null,
                ItemDataRes.class, response);
    }

    /**
     * The caller supplies the listener and the post is sent as the body; nothing is cached here.
     */
    public int requestCreatePost(Post post, CloudCommand.OnResponseListener response) {
        return mRPCClient.runPostHttps("/community/post/add", null, post, PostRes.class, response);
    }

    /**
     * 评论喜欢状态
     *
     * @param commentId
     * @param pid
     * @param like
     * @return
     */
    public int requestCommentLike(final long commentId, final long pid, final boolean like) {
        // No cache is changed; only the ids and the like flag go into the bundle.
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("pid", pid);
        params.put("like", like);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object response) {

            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_post_id", pid);
                bundle.putBoolean("community_comment_like", like);
            }
        };
        return mRPCClient.runPostHttps("/community/comment/like", params, null, CommonRes.class, response);
    }

    /**
     * POST_STATE_COMMENT_ADD is sent with the status only when the comment has a post id; nothing
     * is cached.
     */
    public int requestCommentAdd(Comment comment) {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object response) {
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (comment != null && comment.getPid() != null) {
                    bundle.putLong("community_post_id", comment.getPid());
                    Message msg = Message.obtain();
                    msg.arg1 = status;
                    msg.obj = response;
                    msg.setData(bundle);
                    DWMessageLoopMgr.getMessageLooper().sendMessage("POST_STATE_COMMENT_ADD", msg);
                }
            }
        };
        return mRPCClient.runPostHttps("/community/comment/add", null, comment, CommentRes.class, response);
    }

    /**
     * 评论举报
     *
     * @param commentId
     * @return
     */
    public int requestCommentReport(final long commentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/comment/complain", params, null, CommonRes.class, response);
    }

    /**
     * Posts the complaint as the body with an empty listener; only the request id comes back from
     * this method.
     */
    public int submitReport(Complain complain) {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/audit/complain/add", null, complain, CommonRes.class, response);
    }

    /**
     * commentLen passes through as reply_num in the POST_STATE_COMMENT_DELETE message; no cache is
     * touched.
     */
    public int requestCommentDelete(final int commentLen, final long commentId, final long pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_post_id", pid);
                bundle.putInt("reply_num", commentLen);
                Message msg = Message.obtain();
                msg.arg1 = status;
                msg.obj = response;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("POST_STATE_COMMENT_DELETE", msg);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/comment/delete", params, null, CommentRes.class, response);
    }


    public int requestReplyAdd(final long pid, Reply reply, final boolean addReply) {
        HashMap<String, Object> params = new HashMap<>();
        // withRecentList is always the opposite of addReply.
        params.put("withRecentList", !addReply);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                // With addReply and success, the first reply in the response is stored in the
                // cached list for its comment id (0 when absent), and the list is created if
                // needed. The message carries that comment id, which otherwise stays 0.
                long commentId = 0;
                if (status == 0 && addReply) {
                    ReplyListRes rlRes = (ReplyListRes) response;
                    if (rlRes != null) {
                        Reply reply;
                        List<Reply> replyList = rlRes.getList();
                        if (ArrayUtils.isNotEmpty(replyList)) {
                            reply = replyList.get(0);
                            if (reply != null && reply.getCommentId() != null) {
                                commentId = reply.getCommentId();
                            }
                            if (replyListCache == null) {
                                replyListCache = new LongSparseArray<>();
                            }
                            List<Reply> list = replyListCache.get(commentId);
                            if (list == null) {
                                list = new ArrayList<>();
                                replyListCache.put(commentId, list);
                            }
                            // The reply just added goes to the head of the list.
                            list.add(0, reply);
                        }
                    }
                }
                bundle.putBoolean("community_need_reply_add", addReply);
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_post_id", pid);
                Message msg = Message.obtain();
                msg.arg1 = status;
                msg.obj = response;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("POST_STATE_REPLY_ADD", msg);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/reply/add", params, reply, ReplyListRes.class, response);
    }

    /**
     * The cached reply is removed only when replyAdd is true and the call succeeded; the message
     * is sent in every case.
     */
    public int requestReplyDelete(final long pid, final long commentId, final long replyId, final boolean replyAdd) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("rid", replyId);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0 && replyAdd) {
                    removeReplyFromCache(commentId, replyId);
                }
                bundle.putLong("community_comment_id", commentId);
                bundle.putLong("community_reply_id", replyId);
                bundle.putLong("community_post_id", pid);
                Message msg = Message.obtain();
                msg.arg1 = status;
                msg.obj = response;
                msg.setData(bundle);
                DWMessageLoopMgr.getMessageLooper().sendMessage("POST_STATE_REPLY_DELETE", msg);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/reply/delete", params, null, ReplyListRes.class, response);
    }


    /**
     * startId is sent only when positive, so 0 requests the first page.
     */
    public int requestUserLikedList(final long pid, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("count", REQUEST_USER_LIKED_COUNT);
        params.put("pid", pid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_post_id", pid);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/post/like/user/get", params, LikedUserListRes.class, response, null);
    }

    /**
     * The first page is requested when startId is 0 or below; count is REQUEST_COMMENT_COUNT.
     */
    public int requestCommentList(final long pid, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_COMMENT_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_post_id", pid);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/comment/list/get", params, CommentListRes.class, response, null);
    }

    /**
     * Both cursor parts are optional and are sent only when non-null.
     */
    public int requestCommentFeedsList(final long pid, Long stratId, Integer startInt) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        if (stratId != null) {
            params.put("startId", stratId);
        }
        if (startInt != null) {
            params.put("startIndex", startInt);
        }
        params.put("count", REQUEST_COMMENT_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_post_id", pid);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/comment/feed/list/get", params, CommentFeedListRes.class, response, null);
    }


    /**
     * On success, the comment's reply list replaces whatever was cached for commentId.
     * requestReplyList then appends further pages to that same entry.
     */
    public int requestCommentDetail(final long commentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    CommentRes cRes = (CommentRes) response;
                    if (cRes != null && cRes.getComment() != null && cRes.getComment().getReplyList() != null) {
                        if (replyListCache == null) {
                            replyListCache = new LongSparseArray<>();
                        }
                        replyListCache.put(commentId, cRes.getComment().getReplyList());
                    }
                }
                bundle.putLong("community_comment_id", commentId);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/comment/detail/get", params, CommentRes.class, response, null);
    }

    /**
     * The cid argument is sent as commentId and keys the reply cache; each successful page is
     * appended to the end of that list.
     */
    public int requestReplyList(final long cid, long startId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", cid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_REPLY_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    ReplyListRes rlRes = (ReplyListRes) response;
                    if (rlRes != null && rlRes.getList() != null) {
                        if (replyListCache == null) {
                            replyListCache = new LongSparseArray<>();
                        }
                        List<Reply> list = replyListCache.get(cid);
                        if (list == null) {
                            list = new ArrayList<>();
                            replyListCache.put(cid, list);
                        }
                        list.addAll(rlRes.getList());
                    }
                }
                bundle.putLong("community_comment_id", cid);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/reply/list/get", params, ReplyListRes.class, response, null);
    }

    /**
     * 收藏或取消收藏帖子
     *
     * @param cid
     * @param pid
     * @param collect
     * @return
     */
    public int requestPostCollect(final long cid, final long pid, final boolean collect) {
        // Same cache flow as requestPostLike, without a broadcast. The returned item is saved into
        // the cid's feed list and replaces the matching item in every memory list.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("collect", collect);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {

            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    ItemDataRes rp = (ItemDataRes) response;
                    if (rp.getItemData() != null) {
                        updateFeedsItemData(rp.getItemData(), cid);
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    ItemDataRes iRes = (ItemDataRes) response;
                    if (iRes.getItemData() != null) {
                        updateItemDataInCache(cid, iRes.getItemData(), true);
                    }
                }
                bundle.putLong("community_post_id", pid);
                bundle.putBoolean("community_post_collect", collect);
            }
        };
        return mRPCClient.runPostHttps("/community/post/collect", params, null, ItemDataRes.class, response);

    }

    /**
     * 获取用户收藏帖子
     *
     * @param uid
     * @param startId
     * @return
     */
    public int requestUserCollectPost(final long uid, final long startId) {
        // The first page is requested when startId is not positive. onResponse patches the
        // persisted feed lists with the returned items, and afterResponse upserts them into memory
        // by post cid.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", MAX_SINGLE_LIST_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    ItemDataList itemDataList;
                    ItemDataListRes itemRes = (ItemDataListRes) response;
                    if (itemRes != null) {
                        itemDataList = itemRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            updateItemsInCache(itemDataList.getList());
                        }
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    ItemDataList itemDataList;
                    ItemDataListRes itemRes = (ItemDataListRes) response;
                    if (itemRes != null) {
                        itemDataList = itemRes.getDataList();
                        if (itemDataList != null && itemDataList.getList() != null) {
                            cacheItemDataList(itemDataList.getList());
                        }
                    }
                }
                bundle.putLong("uid", uid);
            }
        };
        return mRPCClient.runGetHttps("/community/collected/post/get", params, ItemDataListRes.class, response, null);
    }

    /**
     * 获取用户关注的人
     *
     * @param uid
     * @param startId
     * @return
     */
    public int requestFollowedUsers(final long uid, final long startId) {
        // Paging as in the other user lists; only uid goes into the bundle.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_USER_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("uid", uid);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }

        };
        return mRPCClient.runGetHttps("/community/user/following/get", params, UserListRes.class, response, null);
    }

    /**
     * 获取用户的粉丝
     *
     * @param uid
     * @param startId
     * @return
     */
    public int requestFanUsers(final long uid, final long startId) {
        // Same shape as requestFollowedUsers, against the fans path.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_USER_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("uid", uid);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }

        };
        return mRPCClient.runGetHttps("/community/user/fans/get", params, UserListRes.class, response, null);
    }

    public List<User> getRecommUsers() {
        return recommUsers;
    }

    /**
     * 获取推荐用户
     *
     * @param start
     * @param autoLogin
     * @return
     */
    public int requestRecommUsers(final int start, final boolean autoLogin, final long rqC) {
        // Replaces recommUsers on success. The request stamp is saved under key rqC only when rqC
        // is 1 and autoLogin is false, so the two-argument overload, which passes -1, never saves
        // it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("start", start);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    UserListRes uListRes = (UserListRes) response;
                    if (uListRes != null) {
                        recommUsers = uListRes.getUserList();
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    if (rqC == 1 && !autoLogin) {
                        DWApiCacheConfig.saveLastRequestStamp("/community/recommend/user/get", rqC);
                    }
                }
                bundle.putBoolean("community_from_welcome", autoLogin);
            }
        };
        return mRPCClient.runGetHttps("/community/recommend/user/get", params, UserListRes.class, response, null);
    }

    public int requestRecommUsers(final int start, final boolean autoLogin) {
        return requestRecommUsers(start, autoLogin, -1);
    }


    /**
     * 一键关注
     *
     * @param list
     * @return
     */
    public int requestUsersFollow(final ArrayList<Long> list, final boolean recomm, final boolean tabFollow) {
        // noHiddenUids carries the recomm flag and the uid list is the body. On success the follow
        // count grows by the list size, null entries included, and is then raised to at least 1.
        HashMap<String, Object> params = new HashMap<>();
        params.put("noHiddenUids", recomm);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    //update selfuser
                    User su = getSelfUser();
                    if (list != null && su != null) {
                        int count = list.size();
                        int num = su.getFollowNum() != null ? su.getFollowNum() : 0;
                        num += count;
                        if (num < 0) {
                            num = 0;
                        }
                        su.setFollowNum(num);
                    }
                    if (su != null && su.getFollowNum() <= 0) {
                        su.setFollowNum(1);
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    if (bundle != null) {
                        // uids is sized to the whole list, but non-null ids are packed from the
                        // front, so with null entries the trailing slots stay 0. The keys are
                        // added only when the list is non-empty.
                        long[] uids = null;
                        if (CollectionUtils.notEmpty(list)) {
                            uids = new long[list.size()];
                            int len = 0;
                            for (int i = 0; i < list.size(); i++) {
                                Long u = list.get(i);
                                if (u != null) {
                                    uids[len++] = u;
                                }
                            }
                        }
                        if (uids != null) {
                            bundle.putLongArray("key_follow_recomm_user", uids);
                            bundle.putBoolean("key_need_refresh_follow_tab", tabFollow);
                        }
                    }
                }
            }
        };
        return mRPCClient.runPostHttps("/community/user/batch/follow", params, list, CommonRes.class, response);
    }

    /**
     * Defaults to recomm true and tabFollow false.
     */
    public int requestUsersFollow(ArrayList<Long> list) {
        return requestUsersFollow(list, true, false);
    }

    /**
     * A successful non-null key list replaces both the memory and MMKV copies through
     * setCommunitySearchHotKeys; type always goes into the bundle.
     */
    public int requestHotKey(final int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    HotKeyListRes hotKeyListRes = (HotKeyListRes) response;
                    if (hotKeyListRes != null && hotKeyListRes.getKeyList() != null) {
                        setCommunitySearchHotKeys(hotKeyListRes.getKeyList());
                    }
                }
                bundle.putInt("type", type);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/search/hot/keys/get", params, HotKeyListRes.class, response, null);
    }

    /**
     * 搜索贴子，用户
     *
     * @param type
     * @param target
     * @param start
     * @param fromCommunity 是否是在"精彩用户推荐"里点击"查看更多用户"跳到搜索页面的
     * @return
     */
    public int requestSearchItems(final int type, String target, final int start, final boolean fromCommunity) {
        // The search text goes in the body as a SearchKey, while type and paging are parameters.
        // Returned items are upserted into itemDataListCache by post cid, so search results can
        // change the cid lists that other screens read.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        SearchKey sk = new SearchKey();
        sk.setKey(target);
        params.put("start", start);
        params.put("count", REQUEST_SEARCH_ITEM_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    SearchItemListRes searchRes = (SearchItemListRes) response;
                    if (searchRes != null) {
                        ItemDataList dList = searchRes.getItemDataList();
                        if (dList != null && dList.getList() != null) {
                            cacheItemDataList(dList.getList());
                        }
                    }
                }
                bundle.putBoolean("from_community_user_recomm", fromCommunity);
                bundle.putInt("count", REQUEST_SEARCH_ITEM_COUNT);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/search/items/list", params, sk, SearchItemListRes.class, response);
    }

    /**
     * 获取热门评论
     *
     * @param pid
     * @param startId
     * @return
     */
    public int requestHotCommentList(final long pid, long startId) {
        // Paging as in requestCommentList, against the hot comment path.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        if (startId > 0) {
            params.put("startId", startId);
        }
        params.put("count", REQUEST_COMMENT_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_post_id", pid);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/hot/comment/list/get", params, CommentListRes.class, response, null);
    }

    /**
     * Reports result 100 and returns 0 at once if no temp file can be created. Otherwise it
     * returns a new request id and works on a new thread: it copies the image into the temp file,
     * then uploads it from a second thread. A failed copy reports 106; the upload reports the
     * server rc, or 107 when fileDataRes is null.
     */
    public int uploadImg(final String path, final FileUploadListener callback) {
        final String ext = FileUtils.getFileType(path);

        // If format detection throws, T_UNKNOWN is kept. HEIF input gets a .jpg temp suffix; any
        // other format keeps the path's own extension.
        int imageFormat = fundamental.T_UNKNOWN;
        try {
            imageFormat = fundamental.getimagefomat(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String suffix = ext;
        if (imageFormat == fundamental.T_HEIF) {
            suffix = ".jpg";
        }
        File tmpFile = null;
        try {
            tmpFile = File.createTempFile("forum", suffix);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tmpFile == null) {
            if (callback != null) {
                callback.onFileUpload(100, 0, path, null);
            }
            return 0;
        }
        final String tempPath = tmpFile.getAbsolutePath();
        final int requestId = mRPCClient.generateRequestID();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean rs = false;
                // Removes the empty file createTempFile made, so the path exists only if the copy
                // below writes it; the failure branch checks for that file.
                File sticker = new File(tempPath);
                if (sticker.exists()) {
                    sticker.delete();
                }
                // The size bounds come from the source image: max from calculateMinWidth and min
                // from getWidth. copyPhoto also receives the user's screen name, which is empty
                // when there is no user.
                int param[] = DWBitmapUtils.getImageSize(path, false);
                float max = ConfigUtils.calculateMinWidth(param);
                float min = DWUtils.getWidth(param, max);
                try {
                    UserData user = UserDataMgr.getInstance().getUser();
                    String nick = "";
                    if (user != null) {
                        nick = user.getScreenName();
                    }
                    rs = DWBitmapUtils.copyPhoto(context, path, tempPath,
                            (int) min, (int) max, 85, false, 0, 0,
                            null, nick);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                if (!rs) {
                    if (callback != null) {
                        callback.onFileUpload(106, requestId, path, null);
                    }
                    if (sticker.exists()) {
                        sticker.delete();
                    }
                    return;
                }
                LocalFileData localFileData = new LocalFileData();
                String fileExt = FileUtils.getFileType(path);
                // The file type comes from the original path's extension, not from the .jpg suffix
                // chosen for HEIF input.
                localFileData.setFileType(FarmMgr.getInstance().getFileTypeByExt(fileExt));
                localFileData.setUploadTempPath(tempPath);
                localFileData.setFarm("forum");
                FileUploadRunnable runnable = new FileUploadRunnable(localFileData, new com.dw.btime.config.upload.FileUploadListener() {
                    @Override
                    public void onFileUploadDone(LocalFileData localData, FileDataRes fileDataRes, String info) {
                        // 107 is kept when fileDataRes is null; otherwise its rc is reported. On
                        // rc 0 with large-image URLs, the temp file is renamed to the second URL
                        // path and registered with FileCacheMgr.
                        int result = 107;
                        FileData fileData = null;
                        if (fileDataRes != null) {
                            result = fileDataRes.getRc();
                            fileData = fileDataRes.getFileData();
                            if (result == 0) {
                                if (fileData != null) {
                                    String[] urls = DWImageUrlUtil.getLargeImageUrl(fileData);
                                    if (urls != null) {
                                        File tmpFile = new File(localData.getUploadTempPath());
                                        File newFile = new File(urls[1]);
                                        tmpFile.renameTo(newFile);
                                        FileCacheMgr.Instance().addFile(urls[1]);
                                    }
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onFileUpload(result, requestId, path, fileData);
                        }
                        // After a successful rename nothing is left at the temp path. In every
                        // other outcome the temp copy is deleted here, after the callback.
                        File tmpFile = new File(tempPath);
                        if (tmpFile.exists()) {
                            tmpFile.delete();
                        }
                    }

                    @Override
                    public void onFileUploadDone(LocalFileData localData, int result) {

                    }

                    @Override
                    public void onUploadProgress(LocalFileData localData, int progress) {

                    }
                });

                Thread thread = new Thread(runnable);
                thread.start();

            }
        }).start();
        // Returned before the worker threads finish, so the callback arrives later.
        return requestId;
    }

    /**
     * 获取运营贴子列表
     *
     * @return
     */
    public int requestOptPostList(PostSearchBean searchBean, final boolean refresh) {
        // isClient is always sent and searchBean is the body. A refresh replaces operPostList with
        // the response list, a load-more appends to it, and a failure leaves it alone.
        HashMap<String, Object> params = new HashMap<>();
        params.put("isClient", true);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    PostListRes postListRes = (PostListRes) response;
                    if (postListRes != null && postListRes.getPostList() != null) {
                        if (refresh) {
                            operPostList = postListRes.getPostList();
                        } else {
                            if (operPostList == null) {
                                operPostList = new ArrayList<>();
                            }
                            operPostList.addAll(postListRes.getPostList());
                        }
                    }
                }
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/opt/post/list/get", params, searchBean, PostListRes.class, response);
    }

    /**
     * from is sent as the string 1; pid, type and cid only go into the bundle, and no cache is
     * updated.
     */
    public int requestOptUpdatePost(List<Post> list, final long pid, final int type, final long cid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("from", "1");
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_post_id", pid);
                bundle.putInt("operate_state", type);
                bundle.putLong("community_cid", cid);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };

        return mRPCClient.runPostHttps("/community/opt/post/list/update", params, list, CommonRes.class, response);
    }


    /**
     * On success, operUserIdentityCache is replaced with the response list, even when that list is
     * null.
     */
    public int requestUserIdentityList() {
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    UserIdentityOptListRes listRes = (UserIdentityOptListRes) response;
                    if (listRes != null) {
                        operUserIdentityCache = listRes.getList();
                    }
                }
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };

        return mRPCClient.runGetHttps("/community/opt/user/identity/list/get", null, UserIdentityOptListRes.class, response, null);
    }

    /**
     * black carries pullToBlack; only the comment id returns in the bundle.
     */
    public int requestOptCommentDelete(final long commentId, final boolean pullToBlack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        params.put("black", pullToBlack);

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };

        return mRPCClient.runPostHttps("/community/opt/comment/delete", params, null, CommonRes.class, response);
    }

    public int requestOptReplyDelete(final long replyId, final boolean pullToBlack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("replyId", replyId);
        params.put("black", pullToBlack);

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };

        return mRPCClient.runPostHttps("/community/opt/reply/delete", params, null, CommonRes.class, response);
    }

    /**
     * Sends pid, black and the same from value as requestOptUpdatePost; the listener does nothing.
     */
    public int requestOptPostDelete(final long pid, final boolean pullToBlack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        params.put("black", pullToBlack);
        params.put("from", "1");

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };

        return mRPCClient.runPostHttps("/community/opt/post/delete", params, null, CommonRes.class, response);
    }

    /**
     * @param startId
     * @param startIndex
     * @param listId
     * @param refresh    是否刷新
     * @return
     */
    public int requestPostTagList(long startId, int startIndex, long listId, final boolean refresh) {
        // Each cursor part is sent only when positive, so all zeros requests the first page.
        // refresh comes back in the bundle so the caller can tell a refresh from a load-more.
        HashMap<String, Object> params = new HashMap<>();
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex > 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        params.put("count", REQUEST_POST_TAG_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putBoolean("refresh", refresh);

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/list/get", params, PostTagListRes.class, response, null);
    }

    /**
     * Finds each RegexUtils.POST_TAG match in the item's text, marks the item highlighted and adds
     * a clickable span over the match. The span's payload is the PostTag whose title equals the
     * match minus its first and last character, or that bare text when no tag matches. Returns
     * whether any match was found; text without # is skipped.
     */
    public static boolean matchPostTags(BTClickSpanTextView tv, CommunityPostItem item, int color) {
        if (tv == null || item == null) {
            return false;
        }
        boolean exist = false;
        CharSequence cs = item.charSequence;
        List<PostTag> tagList = item.postTagList;

        if (!TextUtils.isEmpty(cs) && cs.toString().contains("#")) {
            String tmpHighlight;
            String tmpTagT;
            Matcher m = RegexUtils.POST_TAG.matcher(cs);
            PostTag matchedTag;
            int start;
            int end;
            while (m.find()) {
                exist = true;
                item.isHighlight = exist;
                start = m.start();
                end = m.end();
                tmpHighlight = cs.subSequence(start + 1, end - 1).toString();
                matchedTag = null;
                if (tagList != null && !tagList.isEmpty()) {
                    for (PostTag pt : tagList) {
                        if (pt != null && !TextUtils.isEmpty(pt.getTitle())) {
                            tmpTagT = pt.getTitle();
                            if (tmpTagT.equals(tmpHighlight)) {
                                matchedTag = pt;
                                break;
                            }
                        }
                    }
                }
                // 17 is the span flag that matchPostTagsOnlyColor also uses.
                tv.addClickableSpan(color, start, end, 17, matchedTag != null ? matchedTag : tmpHighlight);
            }
        }
        return exist;
    }

    /**
     * Splits text into consecutive pieces that alternate between gaps and matches, so joining them
     * rebuilds the text. If the matches cover indices 2 to 5 of a 7-character text, the pieces are
     * 0 to 2, 2 to 5 and 5 to 7. With no match, end stays 0 and the whole text is the only piece;
     * empty text gives null.
     */
    public static List<String> matchPostTag(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        Matcher m = RegexUtils.POST_TAG.matcher(text);
        boolean first = true;
        int start = -1;
        int end = 0;
        int lastIndex = 0;
        while (m.find()) {
            start = m.start();
            end = m.end();
            // The first branch takes the text before the first match. Later gaps run from the
            // previous match's end, and touching matches add no empty piece.
            if (start > 0 && first) {
                String no = text.substring(0, start);
                if (!TextUtils.isEmpty(no)) {
                    list.add(no);
                }
            } else if (start > lastIndex) {
                String no = text.substring(lastIndex, start);
                if (!TextUtils.isEmpty(no)) {
                    list.add(no);
                }
            }

            String yes = text.substring(start, end);
            if (!TextUtils.isEmpty(yes)) {
                list.add(yes);
            }
            lastIndex = end;
            first = false;
        }
        if (end < text.length()) {
            String no = text.substring(end, text.length());
            if (!TextUtils.isEmpty(no)) {
                list.add(no);
            }
        }
        return list;
    }

    /**
     * Colours the same matches as matchPostTags but makes them neither clickable nor linked to
     * tags; only isHighlight is set on the item.
     */
    public static void matchPostTagsOnlyColor(BTClickSpanTextView tv, CommunityPostItem item, int color) {
        if (tv == null || item == null) {
            return;
        }
        boolean exist = false;
        CharSequence cs = item.charSequence;
        if (!TextUtils.isEmpty(cs) && cs.toString().contains("#")) {
            Matcher m = RegexUtils.POST_TAG.matcher(cs);
            int start;
            int end;
            while (m.find()) {
                exist = true;
                item.isHighlight = exist;
                start = m.start();
                end = m.end();
                tv.addForegroundColorSpan(color, start, end, 17);
            }
        }
    }


    /**
     * tid is sent only when positive.
     */
    public int requestPostTagList(long tagId) {
        HashMap<String, Object> params = new HashMap<>();
        if (tagId > 0) {
            params.put("tid", tagId);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
            }

            @Override
            public void onResponse(int id, int status, Object response) {
            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/post/prepared/tag/list/get", params, PostTagListRes.class, response, null);
    }


    /**
     * get brand user info
     *
     * @param uid
     * @param cid      category id
     * @param needRule
     */
    public int requestCommunityBrandUserHomeInfo(final long uid, final long cid, int needRule) {
        // type is sent for any non-negative needRule, and cid only when positive. For categories
        // of type 0, onResponse patches the persisted feed lists with the items and afterResponse
        // upserts them into the memory lists. The returned brand user refreshes existing per-cid
        // user entries.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        if (needRule >= 0) {
            params.put("type", needRule);
        }

        if (cid > 0) {
            params.put("cid", cid);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    BrandUserInfoRes brandUserInfoRes = (BrandUserInfoRes) response;
                    if (brandUserInfoRes != null) {
                        List<UserInfoCategory> list;
                        UserInfoCategory info;
                        list = brandUserInfoRes.getCategoryList();
                        if (ArrayUtils.isNotEmpty(list)) {
                            for (int i = 0; i < list.size(); i++) {
                                info = list.get(i);
                                if (info != null) {
                                    ItemDataList dataList;
                                    dataList = info.getItemDataList();
                                    if (dataList != null) {
                                        if (info.getType() != null && info.getType() == 0 &&
                                                dataList.getList() != null) {
                                            updateItemsInCache(dataList.getList());
                                        }
                                    }
                                }
                            }
                        }
                        //user
                        if (brandUserInfoRes.getUser() != null) {
                            User us = brandUserInfoRes.getUser().getUser();
                            updateCachedUser(us);
                        }
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    BrandUserInfoRes brandUserInfoRes = (BrandUserInfoRes) response;
                    if (brandUserInfoRes != null) {
                        List<UserInfoCategory> list;
                        UserInfoCategory info;
                        list = brandUserInfoRes.getCategoryList();
                        if (ArrayUtils.isNotEmpty(list)) {
                            for (int i = 0; i < list.size(); i++) {
                                info = list.get(i);
                                if (info != null) {
                                    ItemDataList dataList;
                                    dataList = info.getItemDataList();
                                    if (dataList != null && V.ti(info.getType(), -1) == 0) {
                                        if (dataList.getList() != null) {//cache
                                            cacheItemDataList(dataList.getList());
                                        }
                                    }

                                }
                            }
                        }

                    }
                }
                bundle.putLong("uid", uid);
                bundle.putLong("cid", cid);
                bundle.putInt("type", needRule);
            }
        };
        return mRPCClient.runGetHttps("/community/brand/user/info/get", params, BrandUserInfoRes.class, response, null);
    }

    /**
     * get brand user feed data
     *
     * @param uid
     * @param cid
     * @param startId
     * @param startIndex
     * @param listId
     */
    public int requestBrandUserHomeFeedData(final long uid, final long cid, long startId, int startIndex, long listId) {
        // Unlike most paged requests here, cursor parts are sent when 0 or above, so 0 reaches the
        // server; only negative values leave them out.
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("cid", cid);
        if (startId >= 0) {
            params.put("startId", startId);
        }

        if (startIndex >= 0) {
            params.put("startIndex", startIndex);
        }

        if (listId >= 0) {
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) response;
                    if (dataListRes != null) {
                        ItemDataList dataList = dataListRes.getDataList();
                        if (dataList != null && dataList.getList() != null) {
                            if (dataList.getList() != null) {
                                updateItemsInCache(dataList.getList());
                            }
                        }
                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    ItemDataListRes dataListRes = (ItemDataListRes) response;
                    if (dataListRes != null) {
                        ItemDataList dataList = dataListRes.getDataList();
                        if (dataList != null) {
                            if (dataList.getList() != null) {
                                cacheItemDataList(dataList.getList());
                            }
                        }
                    }
                }
                bundle.putLong("uid", uid);
                bundle.putLong("cid", cid);
            }
        };
        return mRPCClient.runGetHttps("/community/brand/user/category/item/list/get", params, ItemDataListRes.class, response, null);
    }


    /**
     * Nothing is cached; the listener is empty.
     */
    public int getUserLastedPostPhotos(long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
            }

            @Override
            public void onResponse(int id, int status, Object response) {
            }
        };
        return mRPCClient.runGetHttps("/community/user/updating/get", params, PostDataListRes.class, response, null);
    }

    /**
     * Counts the post only when its uid equals selfUser's. A null or negative count is reset to 0
     * before adding 1.
     */
    public void updateAfterAddPost(Post post) {
        User su = getSelfUser();
        if (post != null && post.getUid() != null) {
            if (su != null && post.getUid().equals(su.getUid())) {
                if (su.getPostNum() == null || su.getPostNum() < 0) {
                    su.setPostNum(0);
                }
                su.setPostNum(su.getPostNum() + 1);
            }
        }
    }


    /**
     * In the memory list for cid, removes the followed uid from each type 3 item's recommended
     * users and writes the JSON back. Only the first matching user in each item is removed.
     */
    public void updateMItemDataAfterFollow(long cid, long uid) {
        if (itemDataListCache == null) {
            itemDataListCache = new LongSparseArray<List<MItemData>>();
        }
        List<MItemData> list = itemDataListCache.get(cid);
        if (list != null) {
            for (MItemData mItemData : list) {
                if (mItemData != null && mItemData.getType() == 3) {
                    try {
                        RecommendUsers recommendUsers = GsonUtil.convertJsonToObj(mItemData.getData(), RecommendUsers.class);
                        if (recommendUsers != null && recommendUsers.getUserList() != null) {
                            List<User> users = recommendUsers.getUserList();
                            if (users != null) {
                                for (int i = 0; i < users.size(); i++) {
                                    User user = users.get(i);
                                    if (user != null && V.tl(user.getUid()) == uid) {
                                        users.remove(i);
                                        break;
                                    }
                                }
                            }

                            recommendUsers.setUserList(users);

                        }
                        Gson gson = GsonUtil.createGson();
                        mItemData.setData(gson.toJson(recommendUsers));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    public PostTagDetailCategoryRes getPostTagHomeInfoCache(long tid) {
        if (postTagHomeInfoCache != null) {
            return postTagHomeInfoCache.get(tid);
        }
        return null;
    }


    /**
     * tagName is URI-encoded before being sent as text, and cid is sent only when 0 or above, so
     * -1 is omitted. On success with cid -1, the response is cached under the tag id it returns,
     * the tag's type 1 sticker list is replaced in StickerDao, its description is saved through
     * the router and its stickers are downloaded.
     */
    public int requestPostTagHomeInfo(final long tid, String tagName, final long cid, final int position) {
        HashMap<String, Object> params = new HashMap<>();
        if (tid > 0) {
            params.put("tid", tid);
        }
        if (!TextUtils.isEmpty(tagName)) {
            tagName = CloudCommandUtils.paramURIEncode(tagName);
            params.put("text", tagName);
        }
        if (cid >= 0) {
            params.put("cid", cid);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void onResponse(int id, int status, Object response) {
                if (status == 0) {
                    // only the tag home request (cid == -1) is cached
                    if (cid != -1) {
                        return;
                    }
                    if (postTagHomeInfoCache == null) {
                        return;
                    }
                    PostTagDetailCategoryRes res = (PostTagDetailCategoryRes) response;
                    if (res != null && res.getPostTag() != null) {
                        PostTag postTag = res.getPostTag();
                        long tagId = V.tl(postTag.getTid());
                        postTagHomeInfoCache.put(tagId, res);
                        // The old sticker list is deleted before any new one is inserted, so a tag
                        // without a paster group ends up with none.
                        StickerDao.Instance().deletePasterList(tagId, 1);
                        if (postTag != null && postTag.getEventPasterGroup() != null) {//贴纸pack
                            EventPasterGroup group = postTag.getEventPasterGroup();
                            QbbRouter.with().build("qbb6url://event/provider")
                                    .forProvider()
                                    .callMethod(null, "saveStickerDescription",Void.class, tagId, 1,group.getDesc());

                            if (group.getPasterInfoJson() != null && !group.getPasterInfoJson().isEmpty()) {
                                StickerDao.Instance().insertPasterList(group.getPasterInfoJson(), tagId, 1);
                                BTStickerEngine.getInstance().downloadStickerList(group.getPasterInfoJson());
                            }
                        }

                    } else {
                        // Without a tag in the response, it is cached under the requested tid,
                        // which is 0 when only a name was given.
                        postTagHomeInfoCache.put(tid, res);

                    }
                }
            }

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                // cid and position come back only for category requests, that is, cid 0 or above.
                if (cid >= 0) {
                    bundle.putLong("cid", cid);
                    bundle.putInt("position", position);
                }

            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/detail/category/get", params, PostTagDetailCategoryRes.class, response, null);
    }


    /**
     * tid, cid and startIndex are sent when 0 or above, but startId and listId only when positive.
     */
    public int requestPostTagCategoryData(final long tagId, final long cid, final int position, long startId, int startIndex, long listId) {
        HashMap<String, Object> params = new HashMap<>();
        if (tagId >= 0) {
            params.put("tid", tagId);
        }
        if (cid >= 0) {
            params.put("cid", cid);
        }
        if (startId > 0) {
            params.put("startId", startId);
        }
        if (startIndex >= 0) {
            params.put("startIndex", startIndex);
        }
        if (listId > 0) {
            params.put("listId", listId);
        }
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (cid >= 0) {
                    bundle.putInt("position", position);
                    bundle.putLong("cid", cid);
                }
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/post/tag/category/item/list/get", params, PostTagDetailCategoryRes.class, response, null);

    }

    /**
     * Keeps categories whose type is 0 to 6 inclusive, in order; null entries, null types and any
     * other type are dropped. Always returns a list, empty for null input.
     */
    public static List<PostTagCategory> filterPostTagCategory(List<PostTagCategory> list) {
        List<PostTagCategory> data = new ArrayList<>();
        if (list == null) {
            return data;
        }
        PostTagCategory pCategory;
        int type;
        for (int i = 0; i < list.size(); i++) {
            pCategory = list.get(i);
            if (pCategory != null) {
                if (pCategory.getType() == null) {
                    continue;
                }
                type = pCategory.getType();
                if (type == 0
                        || type == 1
                        || type == 2
                        || type == 3
                        || type == 4
                        || type == 5
                        || type == 6
                ) {
                    data.add(pCategory);
                }
            }
        }
        return data;
    }

    public int requestPkParticipate(final long tid, int viewType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        params.put("viewType", viewType);

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };

        return mRPCClient.runPostHttps("/community/post/tag/pk/participate", params, null, CommonRes.class, response);
    }

    /**
     * 分页获取视频流列表
     *
     * @param startIndex
     * @param startId
     * @param listId
     * @return
     */
    public int requestFeedsVideoList(Integer startIndex, Long startId, Long listId) {
        // All three cursor parts are set on the body even when null.
        PageRequestParams params = new PageRequestParams();
        params.setStartIndex(startIndex);
        params.setStartId(startId);
        params.setListId(listId);

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/post/video/list/get", null, params, FeedsItemListRes.class, response);
    }

    /**
     * 推荐反馈
     *
     * @param adVersions
     * @return
     */
    public int requestRecommendUserView(String adVersions) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("adVersions", adVersions);

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };

        return mRPCClient.runPostHttps("/community/recommend/user/view", params, null, CommonRes.class, response);
    }

    /**
     * 视频播放播放量
     *
     * @param pid
     * @return
     */
    public int requestPostVideoView(long pid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pid", pid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/post/video/view", params, null, CommentRes.class, response);
    }

    /**
     * 圈子顶部搜索框数据
     *
     * @param target
     * @return
     */
    public int requestCommunitySearch(String target) {
        // An empty target returns 0 without sending; the params map stays empty and the key goes
        // in the body.
        if (TextUtils.isEmpty(target)) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        SearchKey sk = new SearchKey();
        sk.setKey(target);

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };

        return mRPCClient.runPostHttps("/community/search/list", params, sk, SearchItemDataListRes.class, response);
    }

    /**
     * 圈子展开搜索框数据和数据更多的数据
     *
     * @param target
     * @param startId
     * @param startIndex
     * @param listId
     * @return
     */
    public int requestCommunitySearchItems(String target, Long startId, Integer startIndex, Long listId) {
        // An empty target returns 0 without sending. Unlike the other paged calls, null cursor
        // parts are still put into the params.
        if (TextUtils.isEmpty(target)) {
            return 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        SearchKey sk = new SearchKey();
        sk.setKey(target);
        params.put("startId", startId);
        params.put("startIndex", startIndex);
        params.put("listId", listId);
        params.put("count", REQUEST_SEARCH_ITEM_COUNT);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runPostHttps("/community/search/item/list", params, sk, PostItemDataListRes.class, response);
    }

    /**
     * 视频页Tag详情
     *
     * @param tid
     * @param tagName
     * @return
     */
    public int requestVideoPostTagDetailData(final long tid, String tagName) {
        // As in requestPostTagHomeInfo, the tag name is URI-encoded into text and tid is sent only
        // when positive.
        HashMap<String, Object> params = new HashMap<>();
        if (tid > 0) {
            params.put("tid", tid);
        }
        if (!TextUtils.isEmpty(tagName)) {
            tagName = CloudCommandUtils.paramURIEncode(tagName);
            params.put("text", tagName);
        }

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/post/video/tag/detail/get", params, PostVideoTagDetailRes.class, response, null);
    }

    /**
     * 获取Tag动态分页
     *
     * @param tid
     * @param startIndex
     * @param startId
     * @param listId
     */
    public int requestVideoPostTagMoreData(Long tid, Integer startIndex, Long startId, Long listId) {
        // tid is unboxed for the check, so it must not be null; the cursor parts go in even when
        // null.
        HashMap<String, Object> params = new HashMap<>();
        if (tid > 0) {
            params.put("tid", tid);
        }
        params.put("startId", startId);
        params.put("startIndex", startIndex);
        params.put("listId", listId);

        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }
        };
        return mRPCClient.runGetHttps("/community/post/video/tag/item/list/get", params, PostVideoTageDetailFeedsRes.class, response, null);
    }


    /**
     * 敏感评论 标记
     *
     * @param commentId
     * @return
     */
    public int requesOptCommenSensitive(final long commentId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("commentId", commentId);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                bundle.putLong("community_comment_id", commentId);
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }

        };
        return mRPCClient.runPostHttps("/community/opt/comment/sensitive", params, null, CommonRes.class, response);
    }

    /**
     * 请求待产包社区帖子
     * @param startId
     * @param startIndex
     * @param listId
     * @param loadMore
     * @param count
     * @return
     */
    public int requestBirthPackagePostList(Long startId, Integer startIndex, Long listId, boolean loadMore, int count) {
        // A null startIndex is sent as 0, while startId and listId go in as given. On success,
        // is_load_more echoes loadMore; the cast response is not used further.
        HashMap<String, Object> params = new HashMap<>();
        params.put("startId", startId);
        params.put("startIndex", startIndex == null ? 0 : startIndex);
        params.put("listId", listId);
        params.put("count", count);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (status == 0) {
                    if(response!=null){
                        ChildbirthPackagePostListRes packagePostListRes = (ChildbirthPackagePostListRes)response;
                    }
                    if(bundle != null){
                        bundle.putBoolean("is_load_more", loadMore);
                    }
                }
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }

        };
        return mRPCClient.runGetHttps("/pregnant/childbirth/package/post/list/get", params, ChildbirthPackagePostListRes.class, response, null);
    }

    /**
     * 拉黑用户
     * @param uid
     * @return
     */
    public int requestBlackUser(long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {

            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }

        };
        return mRPCClient.runPostHttps("/lib/opt/black/user/add", params, null, CommonRes.class, response);
    }


    /**
     * Tag挑战引用页数据接口
     * @param tid
     * @return
     */
    public int requestPostTagUserClock(final long tid) {
        // tid comes back in the bundle whatever the status; this call uses the runGetHttps form
        // without the trailing argument.
        HashMap<String, Object> params = new HashMap<>();
        params.put("tid", tid);
        CloudCommand.OnResponseListener response = new CloudCommand.OnResponseListener() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void afterResponse(int id, int status, Object response, Bundle bundle) {
                if (bundle != null) {
                    bundle.putLong("tid", tid);
                }
            }

            @Override
            public void onResponse(int id, int status, Object response) {

            }

        };
        return mRPCClient.runGetHttps("/community/post/clock/tag/user/clock/get", params, PostTagUserClockRes.class, response);
    }

    public static class OperState{
        public static final int ALLOW_STATE = 0;
        public static final int UNALLOW_STATE = 1;
        public static final int CHANGE_TAG_STATE = 2;
        public static final int SENSITIVE = 3;
    }

    /**
     * Callback for uploadImg. With result 0, data is the uploaded file's FileData. 100, 106 and
     * 107 are reported for no temp file, a failed copy and no server response, with data null; 100
     * comes with request id 0.
     */
    public interface FileUploadListener {
        void onFileUpload(int result, int requestId, String path, FileData data);
    }

}
