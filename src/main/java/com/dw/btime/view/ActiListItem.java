/*
 * Turns one Activity into the display state of a timeline row. The constructor and update both
 * walk the activity's item list and send each item, by its numeric type, to a helper. The helpers
 * fill in audio, growth or pregnancy-weight differences, welcome or birth text, image and video
 * FileItems, location and tag strings. Server comments and quick likes are merged with the locally
 * cached ones by id, then filtered before being wrapped as ActCommentItem or QuickLikeItem. When
 * the manager's growth or weight list is empty, a refresh message goes to the engine's looper,
 * gated by the manager's needSendMsg flag. Static helpers build owner strings, resolve commenter
 * names through a shared cache and decide whether an activity is unsupported.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.pregnant.PregnantMgr;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.Utils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Row state lives in public mutable fields. Both the constructor and update rewrite them from an
 * Activity. Fields that update never touches, such as bid, actId, actState, itemNum, days, yunDate
 * and festival, keep the values they had before.
 */
public class ActiListItem extends BaseItem {
    /**
     * Static map shared by every instance and filled only by getLocalCommentOwner. Keys have the
     * form "bid_relativeId", and nothing here removes entries.
     */
    private static HashMap<String, String> ownerNameCache = new HashMap<String, String>();
    public long bid;
    public long actId;
    public int actiType;
    public int actState;
    public long ownerId;
    public Date time;
    public Date createTime;
    public CharSequence des;
    public String yunDate;
    public String festival;
    public String ownerName;
    public int itemNum;
    public int days;
    /**
     * Stays at -1000 when the one-argument constructor is used. The Activity constructor and
     * update replace it with Utils.getActViewRangeId.
     */
    public long rangeId = -1000;
    public List<ActCommentItem> commentList;
    public List<QuickLikeItem> likeList;
    public int audioProgress;
    public int audioNum;
    public LocationData locationData;
    public Object audioData;
    public long audioDataItemId;
    public int clipedShowType;
    /**
     * Height, weight and head differences are current minus previous. They are set to 0 whenever
     * the matching diff type is anything other than TYPE_HW_INVALID.
     */
    public float heightDiffer;
    public float weightDiffer;
    public float hwDiffer;
    public GrowthData growthData;
    public PregnantWeight pregnantWeight;
    public boolean localAudio;
    /**
     * Each of these takes one of the TYPE_HW_* codes and explains why its differ value is or is
     * not meaningful.
     */
    public int heightDiffType = 0;
    public int weightDiffType = 0;
    public int hwidthDiffType = 0;
    public Activity activity;
    public boolean isDesExpand = false;
    public boolean isPgntWelcome = false;
    public List<String> timelineTagList;
    public boolean isUnSupportActivity = false;
    public int praiseNum;

    public boolean fdNewBaby = false;

    public static final int TYPE_HW_NO_PRE_GROWTHDATA = 1;  //没有前一条成长记录
    public static final int TYPE_HW_NO_PRE_HEIGHT = 2;      //上一条成长记录没有身高数据
    public static final int TYPE_HW_NO_PRE_WEIGHT = 3;      //上一条成长记录没有体重数据
    public static final int TYPE_HW_NO_PRE_HEAD = 4;        //上一条成长记录没有头围数据
    /**
     * The NO_CUR codes are used when the current record's own value is missing or not positive; in
     * that case the previous record is not consulted.
     */
    public static final int TYPE_HW_NO_CUR_HEIGHT = 5;
    public static final int TYPE_HW_NO_CUR_WEIGHT = 6;
    public static final int TYPE_HW_NO_CUR_HEAD = 7;
    /**
     * Despite its name, 0 is the code set when both current and previous values are positive, so
     * the differ field then holds a real difference.
     */
    public static final int TYPE_HW_INVALID = 0;

    /**
     * Quick likes with this type are dropped by loadLikeList and refreshLikes.
     */
    public static final int QUICKLIKE_ITEM_DELETE = 9999;

    /**
     * Leaves every field at its default, so fileItemList, commentList and likeList stay null and
     * rangeId stays -1000.
     */
    public ActiListItem(int type) {
        super(type);
    }

    /**
     * Fields must be filled in this order: actId and key come before the item loop, because file
     * items copy this.key and the comment and like caches are looked up by actId.
     */
    public ActiListItem(Context context, BabyData baby, Activity act,
                        int itemType) {
        super(itemType);
        this.logTrackInfoV2 = act.getLogTrackInfo();
        this.activity = act;
        this.isUnSupportActivity = isUnSupportActivity(act);
        this.actState = V.toInt(act.getLocal(), 0);
        this.bid = V.toLong(act.getBID(), 0);
        this.actId = V.toLong(act.getActid(), 0);
        this.key = createKey(actId);
        // This is only the starting value. addVideoItem, applyGrowthData, applyPregnantWeight,
        // setWelcomeDes and setBirthDes overwrite it, so the last such item in the list wins;
        // addImageItem leaves it unchanged.
        this.actiType = 4096;
        this.days = 0;
        this.ownerId = V.toLong(act.getOwner(), 0);
        this.time = act.getActiTime();
        this.createTime = act.getCreateTime();
        // The trimmed description gets smiley spans. Welcome (type 4) and birth (type 5) items
        // later replace des with resource text.
        if (!TextUtils.isEmpty(act.getDes())) {
            this.des = SmileyParser.getInstance().addSmileySpans(context, act.getDes().trim(), false);
        } else {
            this.des = "";
        }
        this.ownerName = act.getOwnerName();
        // Starts from the server comment count; loadCommentList then adds the number of locally
        // cached comments.
        this.praiseNum = V.toInt(act.getCommentNum());
        this.itemNum = V.toInt(act.getItemNum());
        // With no baby the user id passed to getActViewRangeId is 0.
        long userId = 0;
        if (baby != null) {
            userId = V.toLong(baby.getBID());
        }
        this.rangeId = Utils.getActViewRangeId(act.getVisible(), userId);
        this.audioNum = 0;
        this.audioData = null;

        // Fallback ids for file items count down from -100 and are used when an item id does not
        // convert. Example: image, audio, video, all with null ids, give the image -100 and the
        // video -101. The counter also drops for image or video items with empty data, which add
        // nothing.
        long fileId = -100;
        // fileItemList comes from BaseItem and is created only if it is still null.
        if (this.fileItemList == null) {
            this.fileItemList = new ArrayList<>();
        }
        List<ActivityItem> items = act.getItemList();
        if (items != null) {
            // The index i passed on to file items is the position in the whole item list, so audio
            // or location items in between leave gaps in file indexes.
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null)
                    continue;
                int type = V.toInt(item.getType(), 0);
                if (type == 2) {
                    addAudioItem(item);
                } else if (type == 3) {
                    applyGrowthData(act, item.getData());
                } else if (type == 8) {
                    applyPregnantWeight(act, item.getData());
                } else if (type == 4) {
                    setWelcomeDes(baby, context);
                } else if (type == 5) {
                    setBirthDes(baby, context);
                } else if (type == 0) {
                    addImageItem(item, i, fileId);
                    fileId--;
                } else if (type == 1) {
                    addVideoItem(item, i, fileId);
                    fileId--;
                } else if (type == 6) {
                    // Parsed from JSON; a later location item replaces an earlier one.
                    this.locationData = GsonUtil.convertJsonToObj(item.getData(), LocationData.class);
                } else if (type == 7) {
                    addFirstTimeTag(item.getData());
                }else if(type == 9){
                    addTimelineTag(item.getData());
                }
            }
        }

        // addAudioItem counts audio items even when their data is null. Example: one audio item
        // with null data leaves audioNum 1 and audioData null, which this check resets to 0.
        if (this.audioData == null) {
            this.audioNum = 0;
        }

        // Runs after the item loop. Both loaders read the local caches keyed by actId.
        loadCommentList(context, act);
        loadLikeList(act);
    }

    /**
     * Rebuilds likeList from server likes merged with cached ones. Likes without an owner name and
     * likes of type QUICKLIKE_ITEM_DELETE are skipped.
     */
    private void loadLikeList(Activity act) {
        this.likeList = new ArrayList<>();
        List<QuickLike> cacheLikes = BTEngine.singleton().getActivityMgr().getLocalQuickLikeList(actId);
        // mergeLikes may append cached likes to the list act.getLikeList() returned.
        List<QuickLike> likes = mergeLikes(act.getLikeList(), cacheLikes);

        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                if (likes.get(i) != null && TextUtils.isEmpty(likes.get(i).getOwnerName())) {
                    continue;
                }
                if (likes.get(i) != null && likes.get(i).getType() != null && likes.get(i).getType() == QUICKLIKE_ITEM_DELETE) {
                    continue;
                }
                if (likes.get(i) != null) {
                    likeList.add(new QuickLikeItem(likes.get(i)));
                }
            }
        }
    }

    /**
     * Rebuilds commentList from server comments merged with cached ones, keeping only those with
     * an owner name.
     */
    private void loadCommentList(Context context, Activity act) {
        this.commentList = new ArrayList<>();
        List<Comment> cacheComment = BTEngine.singleton().getActivityMgr().getLocalCommentList(actId);
        if (cacheComment != null && !cacheComment.isEmpty()) {
            // Every cached comment is added to praiseNum, including ones that duplicate a server
            // id or lack an owner name. Example: server count 3 and 2 cached comments give 5.
            praiseNum += cacheComment.size();
        }
        // getCommentList gives a fresh filtered copy, so merging never appends to the activity's
        // own comment list.
        List<Comment> comments = mergeComments(getCommentList(act.getCommentList()), cacheComment);
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                // Server comments were already filtered by getCommentList; this check matters for
                // the cached ones merged in.
                if (comments.get(i) != null && TextUtils.isEmpty(comments.get(i).getOwnerName())) {
                    continue;
                }
                if (comments.get(i) != null) {
                    commentList.add(new ActCommentItem(comments.get(i), 0, false, context));
                }
            }
        }
    }

    /**
     * Every audio item raises audioNum, but only items with data set audioData, localAudio and
     * audioDataItemId, so the last such item wins.
     */
    private void addAudioItem(ActivityItem item) {
        this.audioNum += 1;
        if (item.getData() != null) {
            this.localAudio = ActivityMgr.isLocal(item);
            String url = item.getData();
            // The same data string is parsed as LocalFileData for local items and as FileData
            // otherwise.
            if (this.localAudio) {
                this.audioData = FileDataUtils.createLocalFileData(url);
            } else {
                this.audioData = FileDataUtils.createFileData(url);
            }
            this.audioDataItemId = V.toLong(item.getItemid(), 0);
        }
    }

    /**
     * Parses this activity's growth record, then finds it in GrowthMgr's list for the baby to
     * compare it with the element just before it.
     */
    private void applyGrowthData(Activity act, String data) {
        this.growthData = GsonUtil.convertJsonToObj(data, GrowthData.class);
        // Records without their own actid take the activity's id.
        if (this.growthData != null && this.growthData.getActid() == null) {
            this.growthData.setActid(act.getActid());
        }
        GrowthData preGrowthData = null;
        GrowthData curGrowthData = null;
        GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
        List<GrowthData> growthDataList = growthMgr.getGrowthList(bid, true);
        if (ArrayUtils.isNotEmpty(growthDataList)) {
            // Scans from the end and stops at the first entry whose actid equals actId. The entry
            // at i-1 becomes the previous record only when i > 0.
            for (int i = growthDataList.size() - 1; i >= 0; --i) {
                if (growthDataList.get(i) != null && growthDataList.get(i).getActid() != null) {
                    if (growthDataList.get(i).getActid() == actId) {
                        curGrowthData = growthDataList.get(i);
                        if (i > 0) {
                            preGrowthData = growthDataList.get(i - 1);
                        }
                        break;
                    }
                }
            }
        }
        // preGrowthData is only set after curGrowthData was found, so the branches below read
        // both.
        if (preGrowthData != null) {
            // Each measure is handled the same way. Example: height 760 now and 720 before gives
            // heightDiffer 40 with TYPE_HW_INVALID; a previous height of 0 gives 0 with
            // TYPE_HW_NO_PRE_HEIGHT.
            if (curGrowthData.getHeight() != null && V.toInt(curGrowthData.getHeight(), 0) > 0) {
                if (V.toInt(preGrowthData.getHeight(), 0) > 0) {
                    heightDiffType = TYPE_HW_INVALID;
                    this.heightDiffer = V.toInt(curGrowthData.getHeight(), 0) - V.toInt(preGrowthData.getHeight(), 0);
                } else {
                    this.heightDiffer = 0;
                    heightDiffType = TYPE_HW_NO_PRE_HEIGHT;
                }
            } else {
                this.heightDiffer = 0;
                heightDiffType = TYPE_HW_NO_CUR_HEIGHT;
            }

            if (curGrowthData.getWeight() != null && V.toInt(curGrowthData.getWeight(), 0) > 0) {
                if (V.toInt(preGrowthData.getWeight(), 0) > 0) {
                    weightDiffType = TYPE_HW_INVALID;
                    this.weightDiffer = V.toInt(curGrowthData.getWeight(), 0) - V.toInt(preGrowthData.getWeight(), 0);
                } else {
                    this.weightDiffer = 0;
                    weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
                }
            } else {
                this.weightDiffer = 0;
                weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
            }

            if (curGrowthData.getHead() != null && V.toInt(curGrowthData.getHead(), 0) > 0) {
                if (V.toInt(preGrowthData.getHead(), 0) > 0) {
                    hwidthDiffType = TYPE_HW_INVALID;
                    this.hwDiffer = V.toInt(curGrowthData.getHead(), 0) - V.toInt(preGrowthData.getHead(), 0);
                } else {
                    this.hwDiffer = 0;
                    hwidthDiffType = TYPE_HW_NO_PRE_HEAD;
                }
            } else {
                this.hwDiffer = 0;
                hwidthDiffType = TYPE_HW_NO_CUR_HEAD;
            }
        } else {
            // Covers an empty list, an activity not found in the list and an activity at index 0.
            // All three measures get TYPE_HW_NO_PRE_GROWTHDATA.
            this.heightDiffer = 0;
            this.weightDiffer = 0;
            this.hwDiffer = 0;
            this.heightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
            this.weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
            this.hwidthDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
            // ask for a refresh only when no growth list is loaded yet
            boolean needSend = !ArrayUtils.isNotEmpty(growthDataList) && growthMgr.needSendMsg(bid);
            if (needSend) {
                // Clears the baby's send flag through updateSendMsgMap before posting a message
                // with what 100 and the bid as obj under "refresh_growth_list".
                growthMgr.updateSendMsgMap(bid, false);
                Message msg = Message.obtain();
                msg.obj = bid;
                msg.what = 100;
                BTEngine.singleton().getMessageLooper()
                        .sendMessage("refresh_growth_list", msg);
            }
        }
        this.actiType = 3;
    }

    /**
     * Works like applyGrowthData but with PregnantMgr's weight list and weight only; the weights
     * are compared directly, without V.toInt.
     */
    private void applyPregnantWeight(Activity act, String data) {
        this.pregnantWeight = GsonUtil.convertJsonToObj(data, PregnantWeight.class);
        if (this.pregnantWeight != null && this.pregnantWeight.getActid() == null) {
            this.pregnantWeight.setActid(act.getActid());
        }
        PregnantWeight preWeight = null;
        PregnantWeight curWeight = null;
        PregnantMgr mgr = PregnantMgr.getInstance();
        List<PregnantWeight> weights = mgr.getPgntWeightList(bid, true);
        if (ArrayUtils.isNotEmpty(weights)) {
            for (int i = weights.size() - 1; i >= 0; --i) {
                if (weights.get(i) != null && weights.get(i).getActid() != null) {
                    if (weights.get(i).getActid() == actId) {
                        curWeight = weights.get(i);
                        // A previous record is taken only when the current one has a type that is
                        // non-null and not 1; otherwise the result is TYPE_HW_NO_PRE_GROWTHDATA.
                        if (i > 0 && curWeight != null && curWeight.getType() != null && curWeight.getType() != 1) {
                            preWeight = weights.get(i - 1);
                        }
                        break;
                    }
                }
            }
        }
        if (preWeight != null) {
            // Example: current 56 and previous 55 give weightDiffer 1 with TYPE_HW_INVALID.
            if (curWeight.getWeight() != null && curWeight.getWeight() > 0) {
                if (preWeight.getWeight() != null && preWeight.getWeight() > 0) {
                    weightDiffType = TYPE_HW_INVALID;
                    weightDiffer = curWeight.getWeight() - preWeight.getWeight();
                } else {
                    weightDiffer = 0;
                    weightDiffType = TYPE_HW_NO_PRE_WEIGHT;
                }
            } else {
                weightDiffer = 0;
                weightDiffType = TYPE_HW_NO_CUR_WEIGHT;
            }
        } else {
            weightDiffer = 0;
            weightDiffType = TYPE_HW_NO_PRE_GROWTHDATA;
        }
        // ask for a refresh only when no weight list is loaded yet
        if (!ArrayUtils.isNotEmpty(weights)
                && mgr.needSendMsg(bid)) {
            // Unlike the growth path, this check sits outside the no-previous branch. An empty
            // list always means no previous record anyway.
            mgr.updateSendMsgMap(bid, false);
            Message msg = Message.obtain();
            msg.obj = bid;
            msg.what = 101;
            // arg1 carries the baby type when the baby and its type are known; otherwise it stays
            // at the 0 that Message.obtain gives.
            BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
            if (babyData != null && babyData.getBabyType() != null) {
                msg.arg1 = babyData.getBabyType();
            }
            BTEngine.singleton().getMessageLooper()
                    .sendMessage("refresh_preg_weight", msg);
        }
        this.actiType = 8;
    }

    /**
     * Picks the welcome text. Pregnancy uses one fixed string. Otherwise the text applies only
     * when bid is positive: one string when getBabyRight returns 2, else a string chosen by the
     * baby's age at the activity time.
     */
    private void setWelcomeDes(BabyData baby, Context context) {
        if (BabyDataUtils.isPregnancy(baby)) {
            this.des = context.getResources().getString(R.string.str_timeline_welcome_info1);
        } else if (bid > 0) {
            if (BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(bid)) == 2) {
                this.des = context.getResources().getString(R.string.str_timeline_welcome_info);
            } else {
                if (this.time != null && baby != null) {
                    // The interval is read as year, month, day. Example: 0 years 0 months gives
                    // info5, 0 years 5 months gives info3, and 1 year or 9 or more months gives
                    // info7.
                    ArrayList<Integer> ins = BTDateUtils.calendarInterval(this.time, baby.getBirthday());
                    if (ins != null) {
                        int year = ins.get(0);
                        int month = ins.get(1);
                        int day = ins.get(2);
                        if (year == 0 && month == 0) {
                            this.des = context.getResources().getString(R.string.str_timeline_welcome_info5);
                        } else if (year == 0 && month > 0 && month <= 8) {
                            this.des = context.getResources().getString(R.string.str_timeline_welcome_info3);
                        } else if (year > 0 || month > 8) {
                            this.des = context.getResources().getString(R.string.str_timeline_welcome_info7);
                        }
                    }
                }
            }
        }
        // Set even when no text was chosen, in which case des keeps the activity's description.
        this.actiType = 4;
    }


    /**
     * Fills the birth text with the birthday in the configured date format. With no baby, des
     * keeps the description but actiType still becomes 5.
     */
    private void setBirthDes(BabyData baby, Context context) {
        if (baby != null) {
            SimpleDateFormat format = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(context));
            this.des = context.getResources().getString(R.string.str_timeline_birth_info, format.format(baby.getBirthday()));
        }
        this.actiType = 5;
    }

    /**
     * Empty data adds nothing. The FileItem carries this row's key, so updateKey must later keep
     * the two in sync.
     */
    private void addImageItem(ActivityItem item, int index, long key) {
        if (TextUtils.isEmpty(item.getData()))
            return;
        FileItem fileItem = new FileItem(this.itemType, index, this.key);
        fileItem.local = ActivityMgr.isLocal(item);
        fileItem.isVideo = false;
        fileItem.setData(item.getData());
        fileItem.id = V.toLong(item.getItemid(), key);
        // fitType 2 is set when the long-image check accepts the item's gsonData as setData left
        // it.
        if (FileDataUtils.isLongImage(fileItem.gsonData, fileItem.local)) {
            fileItem.fitType = 2;
        }
        this.fileItemList.add(fileItem);
    }

    /**
     * Like addImageItem, but it also sets actiType to 1 and reads duration. Start position is read
     * only for local files, and missing values fall back to 0.
     */
    private void addVideoItem(ActivityItem item, int index, long key) {
        if (TextUtils.isEmpty(item.getData()))
            return;
        FileItem fileItem = new FileItem(this.itemType, index, this.key);
        fileItem.local = ActivityMgr.isLocal(item);
        fileItem.isVideo = true;
        fileItem.setData(item.getData());
        fileItem.id = V.toLong(item.getItemid(), key);
        this.actiType = 1;
        if (fileItem.local) {
            LocalFileData file = FileDataUtils.createLocalFileData(fileItem.gsonData);
            if (FileDataUtils.isLongImage(file)) {
                fileItem.fitType = 2;
            }
            if (file != null) {
                fileItem.duration = file.getDuration() != null ? file.getDuration() : 0;
                fileItem.startPos = file.getVideoStartPos() != null ? file.getVideoStartPos() : 0;
            }
        } else {
            // For remote videos only duration is read; startPos keeps its default.
            FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
            if (FileDataUtils.isLongImage(fileData)) {
                fileItem.fitType = 2;
            }
            if (fileData != null && fileData.getDuration() != null) {
                fileItem.duration = fileData.getDuration();
            }
        }
        this.fileItemList.add(fileItem);
    }

    /**
     * Adds the first-time description as a tag string. The list is created only on the first tag,
     * so it stays null for activities without tags.
     */
    private void addFirstTimeTag(String data) {
        FirstTimeData firstTimeData = GsonUtil.convertJsonToObj(data, FirstTimeData.class);
        if (firstTimeData!=null && !TextUtils.isEmpty(firstTimeData.getDes())) {
            if(timelineTagList == null){
                timelineTagList = new ArrayList<>();
            }
            // First-time descriptions and tag names share one list, so equal strings appear only
            // once.
            if(!timelineTagList.contains(firstTimeData.getDes()))
                timelineTagList.add(firstTimeData.getDes());
        }
    }

    /**
     * Adds a type 9 tag name to the same list addFirstTimeTag uses, with the same de-duplication.
     */
    private void addTimelineTag(String data) {
        TagData tagData = GsonUtil.convertJsonToObj(data, TagData.class);
        if (tagData!=null && !TextUtils.isEmpty(tagData.getName())) {
            if (timelineTagList == null) {
                timelineTagList = new ArrayList<>();
            }
            if(!timelineTagList.contains(tagData.getName()))
                timelineTagList.add(tagData.getName());
        }
    }

    /**
     * Copies the new key onto every file item so they keep matching the row after a re-key.
     */
    @Override
    public void updateKey(String key) {
        super.updateKey(key);
        if (this.fileItemList != null) {
            for (FileItem item : fileItemList) {
                if (item == null)
                    continue;
                item.key = key;
            }
        }
    }

    /**
     * Returns whichever list is non-null when the other is null. Otherwise it appends cached
     * comments whose id is missing from actComments to that same list and returns it. Example:
     * server ids 1,2 and cache ids 2,3 give 1,2,3. Cached comments with a null id are always
     * appended.
     */
    private List<Comment> mergeComments(List<Comment> actComments, List<Comment> cacheComment) {
        if (actComments == null && cacheComment == null) {
            return null;
        }
        if (actComments == null) {
            return cacheComment;
        }
        if (cacheComment == null) {
            return actComments;
        }
        for (int i = 0; i < cacheComment.size(); i++) {
            if (cacheComment.get(i) != null) {
                if (!containsComment(actComments, cacheComment.get(i))) {
                    actComments.add(cacheComment.get(i));
                }
            }
        }
        return actComments;
    }

    /**
     * Same merge for quick likes: cached likes whose id is absent are appended to actLikes in
     * place.
     */
    private List<QuickLike> mergeLikes(List<QuickLike> actLikes, List<QuickLike> cacheLikes) {
        if (actLikes == null && cacheLikes == null) {
            return null;
        }
        if (actLikes == null) {
            return cacheLikes;
        }
        if (cacheLikes == null) {
            return actLikes;
        }
        for (int i = 0; i < cacheLikes.size(); i++) {
            if (cacheLikes.get(i) != null) {
                if (!containsLike(actLikes, cacheLikes.get(i))) {
                    actLikes.add(cacheLikes.get(i));
                }
            }
        }
        return actLikes;
    }

    /**
     * Linear scan by id. A null or id-less candidate counts as absent, which is why mergeComments
     * always keeps it.
     */
    private boolean containsComment(List<Comment> actComments, Comment pComment) {
        if (pComment == null || pComment.getId() == null)
            return false;
        long id = pComment.getId();
        if (actComments != null) {
            for (int i = 0; i < actComments.size(); i++) {
                Comment comment = actComments.get(i);
                if (comment != null && comment.getId() != null && comment.getId() == id)
                    return true;
            }
        }
        return false;
    }

    /**
     * Same id lookup as containsComment, for quick likes.
     */
    private boolean containsLike(List<QuickLike> actLikes, QuickLike pLike) {
        if (pLike == null || pLike.getId() == null)
            return false;
        long id = pLike.getId();
        if (actLikes != null) {
            for (int i = 0; i < actLikes.size(); i++) {
                QuickLike like = actLikes.get(i);
                if (like != null && like.getId() != null && like.getId() == id)
                    return true;
            }
        }
        return false;
    }

    /**
     * Like loadCommentList, but it resets praiseNum from the server count first so repeated
     * updates do not add the cache twice. It clears the existing list in place and reads
     * getLocalComments instead of getLocalCommentList.
     */
    private void refreshComments(Activity act, Context context) {
        this.praiseNum = V.toInt(act.getCommentNum());
        if (commentList != null)
            commentList.clear();
        else this.commentList = new ArrayList<>();
        List<Comment> cacheComment = BTEngine.singleton().getActivityMgr().getLocalComments(actId);
        List<Comment> comments = mergeComments(getCommentList(act.getCommentList()), cacheComment);
        if (cacheComment != null && !cacheComment.isEmpty()) {
            this.praiseNum += cacheComment.size();
        }
        if (comments != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i) != null && TextUtils.isEmpty(comments.get(i).getOwnerName())) {
                    continue;
                }
                if (comments.get(i) != null) {
                    commentList.add(new ActCommentItem(comments.get(i), 0, false, context));
                }
            }
        }
    }

    /**
     * Like loadLikeList, but it clears the existing list in place and reads getLocalQuickLikes.
     */
    private void refreshLikes(Activity act) {
        if (this.likeList != null)
            this.likeList.clear();
        else this.likeList = new ArrayList<>();
        List<QuickLike> cacheLike = BTEngine.singleton().getActivityMgr().getLocalQuickLikes(actId);
        List<QuickLike> likes = mergeLikes(act.getLikeList(), cacheLike);
        if (likes != null) {
            for (int i = 0; i < likes.size(); i++) {
                if (likes.get(i) != null && TextUtils.isEmpty(likes.get(i).getOwnerName())) {
                    continue;
                }
                if (likes.get(i) != null && likes.get(i).getType() != null && likes.get(i).getType() == QUICKLIKE_ITEM_DELETE) {
                    continue;
                }
                if (likes.get(i) != null) {
                    likeList.add(new QuickLikeItem(likes.get(i)));
                }
            }
        }
    }

    /**
     * Reuses the old FileItem at the same index unless Utils.fileItemUpdate asks for a rebuild.
     * Indexes line up because both passes use positions in the activity's item list.
     */
    private void updateImageItem(List<FileItem> listTmp, ActivityItem item, int index, long key) {
        FileItem fileItem = null;
        if (this.fileItemList != null && index < this.fileItemList.size()) {
            fileItem = this.fileItemList.get(index);
        }
        if (Utils.fileItemUpdate(item.getData(), fileItem)) {
            FileItem fileItemTmp = new FileItem(this.itemType, index, this.key);
            fileItemTmp.isVideo = false;
            fileItemTmp.local = ActivityMgr.isLocal(item);
            // URL resources are stored in url and anything else in gsonData, instead of going
            // through setData.
            if (FileItem.isUrlRes(item.getData())) {
                fileItemTmp.url = item.getData();
            } else {
                fileItemTmp.gsonData = item.getData();
            }
            fileItemTmp.id = V.toLong(item.getItemid(), key);
            if (FileDataUtils.isLongImage(fileItemTmp.gsonData, fileItemTmp.local)) {
                fileItemTmp.fitType = 2;
            }
            listTmp.add(fileItemTmp);
        } else {
            listTmp.add(fileItem);
        }
        // Unlike addImageItem in the constructor, updating an image item sets actiType to 0.
        this.actiType = 0;
    }

    /**
     * Video version of updateImageItem. A rebuilt item reads duration and, for local files, start
     * position, as in addVideoItem.
     */
    private void updateVideoItem(List<FileItem> listTmp, ActivityItem item, int index, long key) {
        FileItem fileItem = null;
        if (this.fileItemList != null && index < this.fileItemList.size()) {
            fileItem = this.fileItemList.get(index);
        }
        if (Utils.fileItemUpdate(item.getData(), fileItem)) {
            FileItem fileItemTmp = new FileItem(this.itemType, index, this.key);
            fileItemTmp.isVideo = true;
            fileItemTmp.local = ActivityMgr.isLocal(item);
            if (FileItem.isUrlRes(item.getData())) {
                fileItemTmp.url = item.getData();
            } else {
                fileItemTmp.gsonData = item.getData();
            }
            fileItemTmp.id = V.toLong(item.getItemid(), key);
            if (fileItemTmp.local) {
                LocalFileData file = FileDataUtils.createLocalFileData(fileItemTmp.gsonData);
                if (FileDataUtils.isLongImage(file)) {
                    fileItemTmp.fitType = 2;
                }
                if (file != null) {
                    fileItemTmp.duration = file.getDuration() != null ? file.getDuration() : 0;
                    fileItemTmp.startPos = file.getVideoStartPos() != null ? file.getVideoStartPos() : 0;
                }
            } else {
                FileData fileData = FileDataUtils.createFileData(fileItemTmp.gsonData);
                if (FileDataUtils.isLongImage(fileData)) {
                    fileItemTmp.fitType = 2;
                }
                if (fileData != null && fileData.getDuration() != null) {
                    fileItemTmp.duration = fileData.getDuration();
                }
            }
            listTmp.add(fileItemTmp);
        } else {
            listTmp.add(fileItem);
        }
        this.actiType = 1;
    }

    /**
     * Refreshes the row in place from a newer copy of the activity. growthData, pregnantWeight and
     * the diff fields are not reset before the loop, so they change only if a type 3 or 8 item is
     * present.
     */
    public void update(Activity act, BabyData baby, Context context) {
        this.activity = act;
        this.logTrackInfoV2 = act.getLogTrackInfo();
        this.isUnSupportActivity = isUnSupportActivity(act);
        this.time = act.getActiTime();
        this.createTime = act.getCreateTime();
        // Rows already of type 4 or 5 keep their welcome or birth text, which a matching item in
        // the loop rebuilds anyway.
        if (actiType != 4 &&
                actiType != 5) {
            if (!TextUtils.isEmpty(act.getDes())) {
                this.des = SmileyParser.getInstance().addSmileySpans(context, act.getDes().trim(), false);
            } else {
                this.des = "";
            }
        }
        this.ownerName = act.getOwnerName();
        this.refreshComments(act, context);
        this.refreshLikes(act);
        // Audio, location and tags are cleared before the loop so items that are gone from the
        // activity disappear.
        this.audioNum = 0;
        this.audioData = null;
        this.locationData = null;
        if(timelineTagList!=null){
            timelineTagList.clear();
        }
        // New file items go into a separate list that replaces fileItemList only after the loop,
        // because updateImageItem and updateVideoItem read the old items by index during the loop.
        List<FileItem> listTmp = new ArrayList<>();
        List<ActivityItem> items = act.getItemList();
        if (items != null) {
            long fileId = -100;
            for (int i = 0; i < items.size(); i++) {
                ActivityItem item = items.get(i);
                if (item == null)
                    continue;
                int type = V.toInt(item.getType(), 0);
                if (type == 2) {
                    addAudioItem(item);
                } else if (type == 3) {
                    applyGrowthData(act, item.getData());
                } else if (type == 8) {
                    applyPregnantWeight(act, item.getData());
                } else if (type == 4) {
                    setWelcomeDes(baby, context);
                } else if (type == 5) {
                    setBirthDes(baby, context);
                } else if (type == 0) {
                    updateImageItem(listTmp, item, i, fileId);
                    fileId--;
                } else if (type == 1) {
                    updateVideoItem(listTmp, item, i, fileId);
                    fileId--;
                } else if (type == 6) {
                    this.locationData = GsonUtil.convertJsonToObj(item.getData(), LocationData.class);
                } else if (type == 7) {
                    addFirstTimeTag(item.getData());
                }else if(type == 9){
                    addTimelineTag(item.getData());
                }
            }
        }
        this.fileItemList = listTmp;
        if (this.audioData == null) {
            this.audioNum = 0;
        }
        long userId = 0;
        if (baby != null) {
            userId = V.tl(baby.getBID());
        }
        this.rangeId = Utils.getActViewRangeId(act.getVisible(), userId);
    }

    /**
     * Returns null for a null or empty input. Otherwise it returns a new list without null or
     * nameless comments, which can itself be empty.
     */
    public static List<Comment> getCommentList(List<Comment> comments) {
        if (comments == null || comments.isEmpty()) {
            return null;
        }
        List<Comment> result = new ArrayList<>();
        for (int i = 0; i < comments.size(); i++) {
            Comment item = comments.get(i);
            if (item == null) {
                continue;
            }
            if (TextUtils.isEmpty(item.getOwnerName())) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * An empty owner becomes the unknown-author text. The owner_audio format gets the owner, then
     * either the submit label and the comment or two empty strings.
     */
    public static String getCommentOwner(Context context, String owner, String comment) {
        if (TextUtils.isEmpty(owner)) {
            owner = Common.getUnknownAuthor(context);
        }
        String ownerName;
        if (TextUtils.isEmpty(comment)) {
            ownerName = context.getResources().getString(R.string.owner_audio, owner, "", "");
        } else {
            ownerName = context.getResources().getString(R.string.owner_audio, owner,
                    context.getResources().getString(R.string.str_comment_submit),
                    comment);
        }
        return ownerName;
    }

    /**
     * With an owner, the relative time span is formatted through owner_time. Without one, only the
     * span is returned, which is empty when date is null.
     */
    public static String getActOwnerString(Context context, String owner, Date date) {
        String timeStr = "";
        if (date != null) {
            timeStr = BTDateUtils.getTimeSpan2(context, date);
        }
        if (!TextUtils.isEmpty(owner)) {
            return context.getString(R.string.owner_time, owner, timeStr);
        } else {
            return timeStr;
        }
    }

    /**
     * Gives an empty string when the baby manager has no matching relative.
     */
    private static String getRelativeTitle(long relativeId, long bid) {
        Relative relative = BTEngine.singleton().getBabyMgr().getRelative(relativeId, bid);
        return relative != null ? relative.getTitle() : "";
    }

    /**
     * Returns the name on the first like whose owner matches, or null.
     */
    private static String getLikeOwnerName(List<QuickLike> likes, long owner) {
        if (likes == null)
            return null;
        for (QuickLike like : likes) {
            if (like != null) {
                if (like.getOwner() != null && like.getOwner() == owner) {
                    return like.getOwnerName();
                }
            }
        }
        return null;
    }

    /**
     * Returns the name on the first comment whose owner matches, or null.
     */
    private static String getCommentOwnerName(List<Comment> comments, long owner) {
        if (comments == null)
            return null;
        for (Comment comment : comments) {
            if (comment != null) {
                if (comment.getOwner() != null && comment.getOwner() == owner) {
                    return comment.getOwnerName();
                }
            }
        }
        return null;
    }

    /**
     * Resolves a display name through a fallback chain: the cache, the relative title, names on
     * the activity's likes and then its comments, and finally the signed-in user's screen name.
     * Example: bid 12 and relativeId 34 use the key "12_34".
     */
    public static String getLocalCommentOwner(long relativeId, long bid, Activity activity) {
        String key = String.format("%s_%s", bid, relativeId);
        String ownerName = ownerNameCache.get(key);
        // Because the check uses isEmpty, a cached empty string does not short-circuit; the chain
        // runs again.
        if (TextUtils.isEmpty(ownerName)) {
            ownerName = getRelativeTitle(bid, relativeId);
        }
        if (activity != null) {
            if (TextUtils.isEmpty(ownerName)) {
                ownerName = getLikeOwnerName(activity.getLikeList(), relativeId);
            }
            if (TextUtils.isEmpty(ownerName)) {
                ownerName = getCommentOwnerName(activity.getCommentList(), relativeId);
            }
        }
        if (TextUtils.isEmpty(ownerName)) {
            UserData user = BTEngine.singleton().getUserMgr().getMyUserData();
            if (user != null) {
                ownerName = user.getScreenName();
            }
        }
        // Any non-null result is stored, including an empty string.
        if (ownerName != null) {
            ownerNameCache.put(key, ownerName);
        }
        return ownerName;
    }

    /**
     * True only when the activity has no description and none of item types 0, 1, 2, 3, 4, 5 or 8,
     * has a non-empty item list, and has none of types 6, 7, 9, 1000 or 1001. Null, item-less or
     * location-only activities give false.
     */
    public static boolean isUnSupportActivity(Activity activity) {
        if (activity != null) {
            boolean isNoDescActivity = false;
            String des = activity.getDes();
            List<ActivityItem> items = activity.getItemList();
            boolean hasDesc = !TextUtils.isEmpty(des);
            boolean hasPics = Utils.getActiItem(items, 0) != null;
            boolean hasVideos = Utils.getActiItem(items, 1) != null;
            boolean hasAudios = Utils.getActiItem(items, 2) != null;
            boolean hasHeightWeights = Utils.getActiItem(items, 3) != null;
            boolean hasPregnant = Utils.getActiItem(items, 8) != null;
            boolean hasWelcome = Utils.getActiItem(items, 4) != null;
            boolean hasBirth = Utils.getActiItem(items, 5) != null;
            boolean hasFirsttime = Utils.getActiItem(items, 7) != null;
            boolean hasLocation = Utils.getActiItem(items, 6) != null;
            boolean hasBCardIBtimeUser = Utils.getActiItem(items, 1000) != null;
            boolean hasBCardUnBtimeUser = Utils.getActiItem(items, 1001) != null;
            boolean hasTimeLineTag = Utils.getActiItem(items, 9) != null;

            if (!hasDesc && !hasPics && !hasVideos && !hasAudios && !hasHeightWeights && !hasPregnant && !hasWelcome && !hasBirth) {
                isNoDescActivity = true;
            }

            boolean isUnSupportActivity = isNoDescActivity && items != null && !items.isEmpty() &&
                    !hasFirsttime && !hasLocation &&
                    !hasBCardIBtimeUser && !hasBCardUnBtimeUser &&
                    !hasTimeLineTag;
            return isUnSupportActivity;
        }
        return false;
    }

    /**
     * Copies days, yunDate and festival from this item into the given one; a null target is
     * ignored.
     */
    public void copyCalender(ActiListItem calender) {
        if (calender != null) {
            calender.days = days;
            calender.yunDate = yunDate;
            calender.festival = festival;
        }
    }

    /**
     * For an ActiListItem, the result comes from ActivityMgr.isLocal on its actState. Any other
     * BaseItem, and null, gives true.
     */
    public static boolean isLocalVideoItem(BaseItem item) {
        boolean res = false;
        if (item instanceof ActiListItem) {
            ActiListItem vItem = (ActiListItem) item;
            res = ActivityMgr.isLocal(vItem.actState);
        } else {
            res = true;
        }
        return res;
    }
}
