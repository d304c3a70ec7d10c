// Part of the stand-in for the app's servers (see ApiServer): a baby's timeline records (/acti/*).
// Records, their comments and quick likes, the photos and videos marked as the baby's favorites (the
// record's likeItems, read back by the "babyLiked" list), and the users' view ranges are kept in
// memory; a deleted record keeps its place with the deleted status and leaves every list. A record
// with a visible list is seen only by the users in it (and its owner); the others are seen by all of
// the baby's relatives. Lists are answered newest first. The relatives' requests for new records
// (/acti/data/ask) are kept as sent.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityBatchAddTagParam;
import com.dw.btime.dto.activity.ActivityHomeRes;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityListRes;
import com.dw.btime.dto.activity.ActivitySearchRes;
import com.dw.btime.dto.activity.ActivitySharedRes;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.activity.ActivityStatisListRes;
import com.dw.btime.dto.activity.ActivityTag;
import com.dw.btime.dto.activity.ActivityTagQueryParam;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.btime.dto.activity.ActivityViewRangeListRes;
import com.dw.btime.dto.activity.ActivityViewRangeRes;
import com.dw.btime.dto.activity.ActivityWorkRecommend;
import com.dw.btime.dto.activity.ActivityWorkRecommendRes;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.CommentListRes;
import com.dw.btime.dto.activity.CommentRes;
import com.dw.btime.dto.activity.IActivity;
import com.dw.btime.dto.activity.NewActivityRes;
import com.dw.btime.dto.activity.QuickLike;
import com.dw.btime.dto.activity.QuickLikeRes;
import com.dw.btime.dto.activity.TagActivityListRes;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.activity.TagDataListRes;
import com.dw.btime.dto.activity.TagListRes;
import com.dw.btime.dto.activity.WorkActivityListRes;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FileData;
import com.dw.core.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActiArea extends Area {
    /** the rc the app takes for a record that doesn't exist (ERR_ACT_NOT_EXIST) */
    public static final int RC_NOT_EXIST = IActivity.ERR_ACT_NOT_EXIST;
    /** the rc for a record with no items and no text (ERR_NO_ACTIVITY_ITEMS) */
    public static final int RC_NO_ITEMS = IActivity.ERR_NO_ACTIVITY_ITEMS;
    /** a page as the app asks for it */
    private static final int PAGE = 20;

    /** actid -> the record */
    public final Map<Long, Activity> activities = new ConcurrentHashMap<>();
    /** "bid/name" -> the id of a baby's tag or first time */
    final Map<String, Long> tagIds = new ConcurrentHashMap<>();
    /** id -> a user's named group of a baby's relatives, that records are made visible to */
    public final Map<Long, ActivityViewRange> ranges = new ConcurrentHashMap<>();
    /** "uid bid" of each request for new records a relative sent (/acti/data/ask), in order */
    public final List<String> asks = new CopyOnWriteArrayList<>();
    /** the editors' example pictures (their URLs) that a works page with no works shows */
    public final List<String> workExamples = new CopyOnWriteArrayList<>();

    ActiArea(ApiServer server) {
        super(server, "/acti/");
        server.babies.onMerge.add((from, to) -> {
            for (Activity act : activities.values()) {
                if (from.equals(act.getBID())) {
                    act.setBID(to);
                    act.setUpdateTime(new Date());
                }
            }
            BabyData baby = server.babies.babies.get(to);
            if (baby != null) {
                baby.setActiNum(of(to).size());
            }
        });
    }

    /** Adds a text record that uid wrote for the baby at the given time (as another device would post it). */
    public Activity addText(long bid, long uid, String text, Date time) {
        Activity act = new Activity();
        act.setBID(bid);
        act.setDes(text);
        act.setActiTime(time);
        act.setItemList(new ArrayList<>());
        return keep(act, uid, null);
    }

    /** Adds a comment that uid wrote on a record (as another device would post it). */
    public Comment addComment(long actid, long uid, String text) {
        Activity act = activities.get(actid);
        Comment comment = new Comment();
        comment.setId(newId());
        comment.setActid(actid);
        comment.setOwner(uid);
        comment.setOwnerName(name(uid));
        comment.setType(IActivity.COMMENT_TYPE_TEXT);
        comment.setText(text);
        comment.setCreateTime(new Date());
        synchronized (act) {
            List<Comment> comments = act.getCommentList() == null ? new ArrayList<>() : act.getCommentList();
            comments.add(comment);
            act.setCommentList(comments);
            act.setCommentNum(comments.size());
        }
        return comment;
    }

    /** Adds a tag (as the app's tag bar adds one: an item of type ITEM_TYPE_TAG) to a record. */
    public void tag(Activity act, String name) {
        TagData data = new TagData();
        data.setName(name);
        addItem(act, IActivity.ITEM_TYPE_TAG, GsonUtil.createGson().toJson(data));
    }

    /** Marks a record as a baby's first time (an item of type ITEM_TYPE_FIRSTTIME). */
    public void firstTime(Activity act, String des) {
        FirstTimeData data = new FirstTimeData();
        data.setDes(des);
        data.setFTid(tagId(act.getBID(), des));
        addItem(act, IActivity.ITEM_TYPE_FIRSTTIME, GsonUtil.createGson().toJson(data));
    }

    private void addItem(Activity act, int type, String data) {
        ActivityItem item = new ActivityItem();
        item.setActid(act.getActid());
        item.setItemid(newId());
        item.setType(type);
        item.setData(data);
        act.getItemList().add(item);
        act.setItemNum(act.getItemList().size());
    }

    /** the id of a baby's tag (or first time) by its name, made at its first use */
    private long tagId(long bid, String name) {
        return tagIds.computeIfAbsent(bid + "/" + name, k -> newId());
    }

    /** the ids of the record's photos and videos marked as favorites */
    static List<Long> likeItems(Activity act) {
        List<Long> list = act.getLikeItems() == null || act.getLikeItems().isEmpty() ? null
                : GsonUtil.createGson().fromJson(act.getLikeItems(), new TypeToken<List<Long>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** the names of a record's items of a type (tags, first times) */
    static List<String> names(Activity act, int type) {
        List<String> names = new ArrayList<>();
        for (ActivityItem item : act.getItemList()) {
            if (item.getType() != null && item.getType() == type) {
                if (type == IActivity.ITEM_TYPE_TAG) {
                    names.add(GsonUtil.createGson().fromJson(item.getData(), TagData.class).getName());
                } else {
                    names.add(GsonUtil.createGson().fromJson(item.getData(), FirstTimeData.class).getDes());
                }
            }
        }
        return names;
    }

    /** the baby's records, newest first */
    public List<Activity> of(long bid) {
        List<Activity> list = new ArrayList<>();
        for (Activity act : activities.values()) {
            if (act.getBID() == bid && act.getStatus() == IActivity.ACTIVITY_STATUS_NORMAL) {
                list.add(act);
            }
        }
        list.sort((a, b) -> b.getActiTime().compareTo(a.getActiTime()));
        return list;
    }

    /** whether uid may see the record: a relative of its baby, and in its visible list if it has one */
    public boolean sees(Activity act, long uid) {
        if (server.babies.relative(act.getBID(), uid) == null) {
            return false;
        }
        List<Long> visible = visible(act);
        return visible.isEmpty() || visible.contains(uid) || act.getOwner() == uid;
    }

    static List<Long> visible(Activity act) {
        List<Long> list = act.getVisible() == null || act.getVisible().isEmpty() ? null
                : GsonUtil.createGson().fromJson(act.getVisible(), new TypeToken<List<Long>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** keeps a posted record under a new id, with its items, as uid's; an edited one in the place of the old, with its id, owner, comments and likes */
    private Activity keep(Activity posted, long uid, Activity old) {
        Activity act = copy(posted, Activity.class);
        long actid = old == null ? newId() : old.getActid();
        Date now = new Date();
        act.setActid(actid);
        act.setOwner(old == null ? uid : old.getOwner());
        act.setOwnerName(name(act.getOwner()));
        act.setLocal(null);
        act.setStatus(IActivity.ACTIVITY_STATUS_NORMAL);
        act.setCreateTime(old == null ? now : old.getCreateTime());
        act.setUpdateTime(now);
        if (act.getActiTime() == null) {
            act.setActiTime(now);
        }
        act.setCommentNum(0);
        if (old != null) {
            act.setCommentList(old.getCommentList());
            act.setCommentNum(old.getCommentNum());
            act.setLikeList(old.getLikeList());
        }
        act.setLikeItems(old == null ? null : old.getLikeItems());
        act.setSecret(Long.toString(actid, 36).toUpperCase());
        act.setShareUrl("http://127.0.0.1:" + server.getPort() + "/acti/share/" + act.getSecret()); // the record's page for sharing
        List<ActivityItem> items = act.getItemList() == null ? new ArrayList<>() : act.getItemList();
        for (ActivityItem item : items) {
            item.setActid(actid);
            item.setItemid(newId());
            item.setLocal(null);
        }
        act.setItemList(items);
        act.setItemNum(items.size());
        activities.put(actid, act);
        BabyData baby = server.babies.babies.get(act.getBID());
        if (baby != null) {
            baby.setActiNum(of(act.getBID()).size());
        }
        return act;
    }

    /** the baby's records that uid sees, newest first, with actiTime in [start, end] (0: open) */
    private List<Activity> seen(long bid, long uid, long start, long end) {
        List<Activity> list = new ArrayList<>();
        for (Activity act : of(bid)) {
            long time = act.getActiTime().getTime();
            if (sees(act, uid) && (start <= 0 || time >= start) && (end <= 0 || time <= end)) {
                list.add(act);
            }
        }
        return list;
    }

    /**
     * The statistics (count, media numbers, the records) of the records uid sees, newest first:
     * for a year, one per month of it (yyyyMM); else one per month of this year and one per
     * earlier year (yyyy).
     */
    private List<ActivityStatis> statis(long bid, long uid, int year) {
        TreeMap<Integer, ActivityStatis> months = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        for (Activity act : seen(bid, uid, 0, 0)) {
            calendar.setTime(act.getActiTime());
            int actYear = calendar.get(Calendar.YEAR);
            if (year > 0 && actYear != year) {
                continue;
            }
            int date = year <= 0 && actYear != thisYear ? actYear : actYear * 100 + calendar.get(Calendar.MONTH) + 1;
            ActivityStatis statis = months.computeIfAbsent(date, d -> {
                ActivityStatis s = new ActivityStatis();
                s.setBid(bid);
                s.setDate(d);
                s.setCount(0);
                s.setPhotoNum(0);
                s.setVideoNum(0);
                s.setAudioNum(0);
                s.setUpdateTime(new Date());
                s.setActList(new ArrayList<>());
                return s;
            });
            statis.setCount(statis.getCount() + 1);
            statis.getActList().add(act);
            for (ActivityItem item : act.getItemList()) {
                int type = item.getType() == null ? -1 : item.getType();
                if (type == IActivity.ITEM_TYPE_PHOTO) {
                    statis.setPhotoNum(statis.getPhotoNum() + 1);
                } else if (type == IActivity.ITEM_TYPE_VIDEO) {
                    statis.setVideoNum(statis.getVideoNum() + 1);
                } else if (type == IActivity.ITEM_TYPE_AUDIO) {
                    statis.setAudioNum(statis.getAudioNum() + 1);
                }
            }
        }
        return new ArrayList<>(months.descendingMap().values());
    }

    private static <T> List<T> first(List<T> list, int count) {
        return new ArrayList<>(list.subList(0, Math.min(count, list.size())));
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/acti/home": {
                long bid = call.param("bid", 0L);
                BabyData baby = server.babies.view(bid, call.uid);
                if (baby == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                ActivityHomeRes res = new ActivityHomeRes();
                res.setBaby(baby);
                res.setList(first(seen(bid, call.uid, 0, 0), PAGE));
                res.setStatisList(statis(bid, call.uid, 0));
                return res;
            }
            case "/acti/get": {
                long bid = call.param("bid", 0L);
                BabyData baby = server.babies.view(bid, call.uid);
                if (baby == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                List<Activity> list = withMedia(seen(bid, call.uid, call.param("start", 0L), call.param("end", 0L)), call);
                if (IActivity.SCOPE_BABY_LIKED.equals(call.param("scope"))) { // the records with favorites
                    list.removeIf(act -> likeItems(act).isEmpty());
                }
                ActivityListRes res = new ActivityListRes();
                res.setBabyData(baby);
                res.setList(first(list, call.param("count", PAGE)));
                return res;
            }
            case "/acti/new":
            case IActivity.APIPATH_UPDATE: {
                Activity posted = call.body(Activity.class);
                if (server.babies.relative(posted.getBID(), call.uid) == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                // an edit: of the baby's record that the caller sees, by its owner or the baby's creator
                boolean edit = call.path.equals(IActivity.APIPATH_UPDATE);
                Activity old = edit ? activities.get(posted.getActid() == null ? 0L : posted.getActid()) : null;
                if (edit && (old == null || old.getStatus() != IActivity.ACTIVITY_STATUS_NORMAL
                        || !old.getBID().equals(posted.getBID()) || !sees(old, call.uid))) {
                    return Call.error(RC_NOT_EXIST);
                }
                if (edit && old.getOwner() != call.uid && !server.babies.isCreator(old.getBID(), call.uid)) {
                    return Call.error(IActivity.ERR_NO_RIGHT_EDIT_ACTIVITY);
                }
                boolean empty = (posted.getDes() == null || posted.getDes().trim().isEmpty())
                        && (posted.getItemList() == null || posted.getItemList().isEmpty());
                if (empty) {
                    return Call.error(RC_NO_ITEMS);
                }
                NewActivityRes res = new NewActivityRes();
                res.setActi(keep(posted, call.uid, old));
                // a new record also added to other babies (syncBids): a record of each of them whose relative the caller is
                String sync = edit ? null : call.param("syncBids");
                List<Long> others = sync == null ? new ArrayList<>() : GsonUtil.createGson().fromJson(sync, new TypeToken<List<Long>>() {}.getType());
                for (Long other : others) {
                    if (other != null && !other.equals(res.getActi().getBID()) && server.babies.relative(other, call.uid) != null) {
                        posted.setBID(other);
                        keep(posted, call.uid, null);
                    }
                }
                return res;
            }
            case "/acti/comment/reply/add": {
                Activity act = seenRecord(call);
                if (act == null) {
                    return Call.error(RC_NOT_EXIST);
                }
                Comment posted = call.body(Comment.class);
                if (posted == null || posted.getText() == null || posted.getText().trim().isEmpty()) {
                    return Call.error(IActivity.ERR_TEXT_REQUIRED);
                }
                Comment comment = addComment(act.getActid(), call.uid, posted.getText());
                comment.setReplyto(posted.getReplyto());
                comment.setReplytoName(posted.getReplytoName());
                CommentRes res = new CommentRes();
                res.setComment(comment);
                return res;
            }
            case "/acti/comment/delete": {
                Activity act = seenRecord(call);
                if (act == null) {
                    return Call.error(RC_NOT_EXIST);
                }
                long id = call.param("id", 0L);
                synchronized (act) {
                    List<Comment> comments = act.getCommentList() == null ? new ArrayList<>() : act.getCommentList();
                    if (!comments.removeIf(c -> c.getId() == id && (c.getOwner() == call.uid || act.getOwner() == call.uid))) {
                        return Call.error(RC_NOT_EXIST);
                    }
                    act.setCommentNum(comments.size());
                }
                return new CommentRes();
            }
            case "/acti/comment/get": {
                Activity act = seenRecord(call);
                if (act == null) {
                    return Call.error(RC_NOT_EXIST);
                }
                // comments from the id "start" on, oldest first (or newest first with order DESC)
                long start = call.param("start", 0L);
                List<Comment> comments = new ArrayList<>();
                for (Comment comment : act.getCommentList() == null ? new ArrayList<Comment>() : act.getCommentList()) {
                    if (comment.getId() >= start) {
                        comments.add(comment);
                    }
                }
                comments.sort((a, b) -> Long.compare(a.getId(), b.getId()));
                if ("DESC".equalsIgnoreCase(call.param("order"))) {
                    java.util.Collections.reverse(comments);
                }
                CommentListRes res = new CommentListRes();
                res.setList(first(comments, call.param("count", PAGE)));
                return res;
            }
            case "/acti/quicklike/add": {
                Activity act = seenRecord(call);
                if (act == null) {
                    return Call.error(RC_NOT_EXIST);
                }
                QuickLike like = call.body(QuickLike.class);
                like.setId(newId());
                like.setActid(act.getActid());
                like.setOwner(call.uid);
                like.setOwnerName(name(call.uid));
                synchronized (act) {
                    // one quick like per user: a new one takes the place of the old
                    List<QuickLike> likes = act.getLikeList() == null ? new ArrayList<>() : act.getLikeList();
                    likes.removeIf(l -> l.getOwner() == call.uid);
                    likes.add(like);
                    act.setLikeList(likes);
                }
                QuickLikeRes res = new QuickLikeRes();
                res.setQuickLike(like);
                return res;
            }
            case "/acti/quicklike/remove": {
                Activity act = seenRecord(call);
                if (act == null) {
                    return Call.error(RC_NOT_EXIST);
                }
                synchronized (act) {
                    if (act.getLikeList() != null) {
                        act.getLikeList().removeIf(l -> l.getOwner() == call.uid);
                    }
                }
                return new CommonRes();
            }
            case "/acti/statis/get": {
                long bid = call.param("bid", 0L);
                BabyData baby = server.babies.view(bid, call.uid);
                if (baby == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                int year = call.param("year", 0);
                ActivityStatisListRes res = new ActivityStatisListRes();
                res.setList(statis(bid, call.uid, year));
                if (year <= 0) {
                    res.setBaby(baby);
                }
                return res;
            }
            case "/acti/search/item/list/v2": {
                // the records whose text holds the key, of the media the type asks for, a page from start on
                long bid = call.param("bid", 0L);
                SearchKey key = call.body(SearchKey.class);
                String text = key == null || key.getKey() == null ? "" : key.getKey().toLowerCase();
                int type = call.param("type", IActivity.TimelineSearchType.All);
                List<Activity> found = new ArrayList<>();
                for (Activity act : seen(bid, call.uid, 0, 0)) {
                    if ((mediaTypes(act) & type) != 0 && act.getDes() != null && act.getDes().toLowerCase().contains(text)) {
                        found.add(act);
                    }
                }
                int start = call.param("start", 0);
                List<Activity> page = first(found.subList(Math.min(start, found.size()), found.size()), call.param("count", PAGE));
                ActivitySearchRes res = new ActivitySearchRes();
                res.setList(page);
                res.setStart((long) start + page.size());
                return res;
            }
            case "/acti/tag/item/list": {
                // the baby's tags with how many records hold each, most recent first
                long bid = call.param("bid", 0L);
                Map<String, ActivityTag> tags = new java.util.LinkedHashMap<>();
                for (Activity act : seen(bid, call.uid, 0, 0)) {
                    for (String name : names(act, IActivity.ITEM_TYPE_TAG)) {
                        ActivityTag tag = tags.computeIfAbsent(name, n -> {
                            ActivityTag t = new ActivityTag();
                            t.setTagId(tagId(bid, n));
                            t.setTagName(n);
                            t.setItemNum(0L);
                            return t;
                        });
                        tag.setItemNum(tag.getItemNum() + 1);
                    }
                }
                return cursorPage(new ArrayList<>(tags.values()), call.param("cursor"), call.param("size", PAGE), new TagListRes());
            }
            case "/acti/tag/activity/list":
            case "/acti/work/activity/list":
            case "/acti/tag/ft/list": {
                // the records that hold a tag (by id or name), or the baby's first times
                boolean firsts = call.path.equals("/acti/tag/ft/list");
                ActivityTagQueryParam query = firsts ? null : call.body(ActivityTagQueryParam.class);
                long bid = firsts ? call.param("bid", 0L) : query.getBid();
                String cursor = firsts ? call.param("cursor") : query.getCursor();
                List<Activity> list = new ArrayList<>();
                List<ActivityTag> ftTags = new ArrayList<>();
                for (Activity act : seen(bid, call.uid, 0, 0)) {
                    if (firsts) {
                        for (String des : names(act, IActivity.ITEM_TYPE_FIRSTTIME)) {
                            ActivityTag tag = new ActivityTag();
                            tag.setTagId(tagId(bid, des));
                            tag.setTagName(des);
                            tag.setItemNum(1L);
                            ftTags.add(tag);
                            list.add(act);
                        }
                    } else {
                        for (String name : names(act, IActivity.ITEM_TYPE_TAG)) {
                            if (name.equals(query.getTagName()) || query.getTagId() != null && query.getTagId() == tagId(bid, name)) {
                                list.add(act);
                                break;
                            }
                        }
                    }
                }
                if (call.path.equals("/acti/work/activity/list")) {
                    WorkActivityListRes res = cursorPage(list, cursor, call.param("size", PAGE), new WorkActivityListRes());
                    res.setWorkFileList(workExamples);
                    return res;
                }
                TagActivityListRes res = cursorPage(list, cursor, call.param("size", PAGE), new TagActivityListRes());
                if (firsts) {
                    res.setTags(ftTags);
                }
                return res;
            }
            case "/acti/view/range/get": {
                long bid = call.param("bid", 0L);
                List<ActivityViewRange> list = new ArrayList<>();
                for (ActivityViewRange range : ranges.values()) {
                    if (range.getBid() == bid && range.getUid() == call.uid && range.getStatus() == IActivity.ViewRangeStatus.Normal) {
                        list.add(range);
                    }
                }
                list.sort((a, b) -> Long.compare(a.getId(), b.getId()));
                ActivityViewRangeListRes res = new ActivityViewRangeListRes();
                res.setViewRangeList(list);
                return res;
            }
            case "/acti/view/range/add":
            case "/acti/view/range/update": {
                ActivityViewRange posted = call.body(ActivityViewRange.class);
                boolean add = call.path.endsWith("/add");
                ActivityViewRange range = add ? new ActivityViewRange() : ranges.get(posted.getId() == null ? 0L : posted.getId());
                if (range == null || (!add && range.getUid() != call.uid) || range.getStatus() != null && range.getStatus() != IActivity.ViewRangeStatus.Normal) {
                    return Call.error(IActivity.ERR_VIEW_RANGE_NOT_EXIST);
                }
                long bid = add ? posted.getBid() : range.getBid();
                if (server.babies.relative(bid, call.uid) == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                for (ActivityViewRange other : ranges.values()) {
                    if (other != range && other.getBid() == bid && other.getUid() == call.uid
                            && other.getStatus() == IActivity.ViewRangeStatus.Normal && other.getName().equals(posted.getName())) {
                        return Call.error(IActivity.ERR_VIEW_RANGE_NAME_ALREADY_EXIST);
                    }
                }
                if (add) {
                    range.setId(newId());
                    range.setBid(bid);
                    range.setUid(call.uid);
                    range.setStatus(IActivity.ViewRangeStatus.Normal);
                }
                range.setName(posted.getName() != null ? posted.getName() : range.getName());
                range.setUidList(posted.getUidList() != null ? posted.getUidList() : range.getUidList());
                range.setUpdateTime(new Date());
                ranges.put(range.getId(), range);
                ActivityViewRangeRes res = new ActivityViewRangeRes();
                res.setRange(range);
                return res;
            }
            case "/acti/view/range/delete": {
                ActivityViewRange range = ranges.get(call.param("id", 0L));
                if (range == null || range.getUid() != call.uid) {
                    return Call.error(IActivity.ERR_VIEW_RANGE_NOT_EXIST);
                }
                range.setStatus(IActivity.ViewRangeStatus.Deleted);
                return new CommentRes();
            }
            case IActivity.APIAPTH_DELETE_SINGLE: {
                // the baby's record the caller sees, by its owner or the baby's creator: deleted from every list
                Activity act = seenRecord(call);
                if (act == null) {
                    return Call.error(RC_NOT_EXIST);
                }
                if (act.getOwner() != call.uid && !server.babies.isCreator(act.getBID(), call.uid)) {
                    return Call.error(IActivity.ERR_NO_RIGHT_EDIT_ACTIVITY);
                }
                act.setStatus(IActivity.ACTIVITY_STATUS_DELETE);
                act.setUpdateTime(new Date());
                BabyData baby = server.babies.babies.get(act.getBID());
                if (baby != null) {
                    baby.setActiNum(of(act.getBID()).size());
                }
                return new CommonRes();
            }
            case IActivity.APIPATH_ITEM_LIKE_ADD:
            case IActivity.APIPATH_ITEM_LIKE_DEL: {
                // a photo or video of a record marked as (or no longer) one of the baby's favorites
                Activity act = seenRecord(call);
                long itemId = call.param("itemid", 0L);
                if (act == null || act.getItemList().stream().noneMatch(item -> item.getItemid() != null && item.getItemid() == itemId)) {
                    return Call.error(RC_NOT_EXIST);
                }
                synchronized (act) {
                    List<Long> liked = likeItems(act);
                    liked.remove(itemId);
                    if (call.path.equals(IActivity.APIPATH_ITEM_LIKE_ADD)) {
                        liked.add(itemId);
                    }
                    act.setLikeItems(GsonUtil.createGson().toJson(liked));
                }
                return new CommonRes();
            }
            case IActivity.APIPATH_SHARED_ACTI_INFO_GET: {
                // a record opened from its shared link: by id and secret, with the caller's right on the baby (0: none)
                Activity act = activities.get(call.param("actid", 0L));
                if (act == null || act.getStatus() != IActivity.ACTIVITY_STATUS_NORMAL || !act.getSecret().equals(call.param("secret"))) {
                    return Call.error(RC_NOT_EXIST);
                }
                com.dw.btime.dto.baby.Relative relative = server.babies.relative(act.getBID(), call.uid);
                ActivitySharedRes res = new ActivitySharedRes();
                res.setActivity(act);
                res.setBabyName(server.babies.babies.get(act.getBID()).getNickName());
                res.setRight(relative == null ? 0 : relative.getRight());
                return res;
            }
            case IActivity.APIPATH_ACTIVITY_ITEM_LIST: {
                // a page of the records between start and end, oldest first: direct 0 the newest of them, 1 the oldest
                long bid = call.param("bid", 0L);
                BabyData baby = server.babies.view(bid, call.uid);
                if (baby == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                boolean older = call.param("direct", 0) == 0;
                List<Activity> list = seen(bid, call.uid, call.param("start", 0L), call.param("end", 0L));
                if (!older) {
                    java.util.Collections.reverse(list);
                }
                list = first(list, call.param("count", PAGE));
                list.sort((a, b) -> a.getActiTime().compareTo(b.getActiTime()));
                ActivityListRes res = new ActivityListRes();
                res.setBabyData(baby);
                res.setList(list);
                return res;
            }
            case IActivity.APIPATH_ACTIVITY_SEARCH_DATE_LIST: {
                // the days between start and end that have records, and the time of the baby's first record
                long bid = call.param("bid", 0L);
                if (server.babies.view(bid, call.uid) == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                List<Activity> all = seen(bid, call.uid, 0, 0);
                List<Long> days = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                for (Activity act : seen(bid, call.uid, call.param("start", 0L), call.param("end", 0L))) {
                    calendar.setTime(act.getActiTime());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    if (!days.contains(calendar.getTimeInMillis())) {
                        days.add(calendar.getTimeInMillis());
                    }
                }
                ActivitySearchRes res = new ActivitySearchRes();
                res.setDateList(days);
                res.setFirstActivityTime(all.isEmpty() ? null : all.get(all.size() - 1).getActiTime().getTime());
                return res;
            }
            case IActivity.APIPATH_TAG_LIST: {
                // the baby's first times as tags, a page from the cursor on (the tags /acti/tag/ft/list pages on)
                long bid = call.param("bid", 0L);
                List<ActivityTag> tags = new ArrayList<>();
                for (Activity act : seen(bid, call.uid, 0, 0)) {
                    for (String des : names(act, IActivity.ITEM_TYPE_FIRSTTIME)) {
                        ActivityTag tag = new ActivityTag();
                        tag.setTagId(tagId(bid, des));
                        tag.setTagName(des);
                        tag.setItemNum(1L);
                        tags.add(tag);
                    }
                }
                return cursorPage(tags, call.param("cursor"), call.param("size", PAGE), new TagListRes());
            }
            case IActivity.APIPATH_TAG_REC_LIST_GET: {
                // the tags of the baby's records to choose from, the last used first
                List<TagData> tags = new ArrayList<>();
                List<String> named = new ArrayList<>();
                for (Activity act : seen(call.param("bid", 0L), call.uid, 0, 0)) {
                    for (String name : names(act, IActivity.ITEM_TYPE_TAG)) {
                        if (!named.contains(name)) {
                            named.add(name);
                            TagData tag = new TagData();
                            tag.setName(name);
                            tag.setUpdateTime(act.getActiTime().getTime());
                            tags.add(tag);
                        }
                    }
                }
                TagDataListRes res = new TagDataListRes();
                res.setList(tags);
                return res;
            }
            case IActivity.APIPATH_WORK_RECOMMEND_ACTIVITY_LIST: {
                // the baby's records with photos, newest first, each with its first photo, to add to the works
                List<ActivityWorkRecommend> list = new ArrayList<>();
                for (Activity act : seen(call.param("bid", 0L), call.uid, 0, 0)) {
                    for (ActivityItem item : act.getItemList()) {
                        if (item.getType() != null && item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                            ActivityWorkRecommend recommend = new ActivityWorkRecommend();
                            recommend.setActId(act.getActid());
                            recommend.setBid(act.getBID());
                            recommend.setActTime(act.getActiTime());
                            recommend.setData(item.getData());
                            list.add(recommend);
                            break;
                        }
                    }
                }
                ActivityWorkRecommendRes res = new ActivityWorkRecommendRes();
                res.setWorkRecommendList(list);
                return res;
            }
            case IActivity.APIPATH_BATCH_ADD_TAG: {
                // a tag added to each of the baby's records named (once)
                ActivityBatchAddTagParam param = call.body(ActivityBatchAddTagParam.class);
                List<Activity> acts = new ArrayList<>();
                for (Long actid : param.getActIdList() == null ? new ArrayList<Long>() : param.getActIdList()) {
                    Activity act = activities.get(actid);
                    if (act == null || act.getStatus() != IActivity.ACTIVITY_STATUS_NORMAL
                            || !act.getBID().equals(param.getBid()) || !sees(act, call.uid)) {
                        return Call.error(RC_NOT_EXIST);
                    }
                    acts.add(act);
                }
                for (Activity act : acts) {
                    if (!names(act, IActivity.ITEM_TYPE_TAG).contains(param.getTagName())) {
                        tag(act, param.getTagName());
                    }
                }
                return new CommonRes();
            }
            case "/acti/data/ask": {
                long bid = call.param("bid", 0L);
                if (server.babies.relative(bid, call.uid) == null) {
                    return Call.error(BabyArea.RC_NOT_RELATIVE);
                }
                asks.add(call.uid + " " + bid);
                return new CommonRes();
            }
            case IActivity.APIPATH_ALBUM_STATIS_GET:
                return albumStatis(call);
            default:
                return null;
        }
    }

    /** the media of a record as TimelineSearchType bits (a record with only text is a diary) */
    private static int mediaTypes(Activity act) {
        int types = 0;
        for (ActivityItem item : act.getItemList()) {
            int type = item.getType() == null ? -1 : item.getType();
            types |= type == IActivity.ITEM_TYPE_PHOTO ? IActivity.TimelineSearchType.Photo
                    : type == IActivity.ITEM_TYPE_VIDEO ? IActivity.TimelineSearchType.Video
                    : type == IActivity.ITEM_TYPE_AUDIO ? IActivity.TimelineSearchType.Audio : 0;
        }
        return types == 0 ? IActivity.TimelineSearchType.Diary : types;
    }

    /** a page of a list from a cursor (the index of its first item, as text) into a reply that pages by cursor */
    private static <T, R extends CommonRes> R cursorPage(List<T> all, String cursor, int size, R res) {
        int start = cursor == null || cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
        List<T> page = first(all.subList(Math.min(start, all.size()), all.size()), size);
        boolean more = start + page.size() < all.size();
        String next = more ? String.valueOf(start + page.size()) : null;
        if (res instanceof TagListRes) {
            ((TagListRes) res).setList(new ArrayList<>((List<ActivityTag>) page));
            ((TagListRes) res).setCursor(next);
            ((TagListRes) res).setLoadMore(more);
        } else if (res instanceof TagActivityListRes) {
            ((TagActivityListRes) res).setList(new ArrayList<>((List<Activity>) page));
            ((TagActivityListRes) res).setCursor(next);
            ((TagActivityListRes) res).setLoadMore(more);
        } else if (res instanceof WorkActivityListRes) {
            ((WorkActivityListRes) res).setList(new ArrayList<>((List<Activity>) page));
            ((WorkActivityListRes) res).setCursor(next);
            ((WorkActivityListRes) res).setLoadMore(more);
        }
        return res;
    }

    /** the record a call names (actid, and its secret when the call gives one) if the caller sees it, else null */
    private Activity seenRecord(Call call) {
        Activity act = activities.get(call.param("actid", 0L));
        if (act == null || act.getStatus() != IActivity.ACTIVITY_STATUS_NORMAL || !sees(act, call.uid)) {
            return null;
        }
        String secret = call.param("secret");
        return secret == null || secret.equals(act.getSecret()) ? act : null;
    }

    private String name(long uid) {
        return server.users.users.containsKey(uid) ? server.users.users.get(uid).getScreenName() : null;
    }

    /** Adds a record with photos and videos of the file store that uid made for the baby at the given time. */
    public Activity addMedia(long bid, long uid, String text, Date time, FileData... files) {
        Activity act = addText(bid, uid, text, time);
        for (FileData file : files) {
            ActivityItem item = new ActivityItem();
            item.setActid(act.getActid());
            item.setItemid(newId());
            item.setType(file.getFileType() / 1000 == 2 ? IActivity.ITEM_TYPE_VIDEO : IActivity.ITEM_TYPE_PHOTO);
            item.setData(GsonUtil.createGson().toJson(file));
            act.getItemList().add(item);
        }
        act.setItemNum(act.getItemList().size());
        return act;
    }

    /** the number of a record's items of a type */
    private static int items(Activity act, int type) {
        int n = 0;
        for (ActivityItem item : act.getItemList()) {
            n += item.getType() != null && item.getType() == type ? 1 : 0;
        }
        return n;
    }

    /** the records with the media a call asks for (hasPhoto, hasVideo, hasAudio; all when it names none) */
    private static List<Activity> withMedia(List<Activity> list, Call call) {
        if (call.param("hasPhoto") == null && call.param("hasVideo") == null && call.param("hasAudio") == null) {
            return list;
        }
        List<Activity> kept = new ArrayList<>();
        for (Activity act : list) {
            if ("true".equals(call.param("hasPhoto")) && items(act, IActivity.ITEM_TYPE_PHOTO) > 0
                    || "true".equals(call.param("hasVideo")) && items(act, IActivity.ITEM_TYPE_VIDEO) > 0
                    || "true".equals(call.param("hasAudio")) && items(act, IActivity.ITEM_TYPE_AUDIO) > 0) {
                kept.add(act);
            }
        }
        return kept;
    }

    /**
     * The cloud album's months (/acti/album/statis/get): the photo and video numbers of each month's
     * records that the caller sees and that hold the media asked for, newest month first from year/month
     * (when given) back, with the month's newest record as its cover; the totals and latest records, and
     * the favorites' photo and video numbers with the newest record holding one.
     */
    private Object albumStatis(Call call) {
        long bid = call.param("bid", 0L);
        if (server.babies.view(bid, call.uid) == null) {
            return Call.error(BabyArea.RC_NOT_RELATIVE);
        }
        boolean photos = "true".equals(call.param("hasPhoto"));
        boolean videos = "true".equals(call.param("hasVideo"));
        int from = call.param("year", 0) * 100 + call.param("month", 0);
        ActivityStatisListRes res = new ActivityStatisListRes();
        res.setPhotoNum(0);
        res.setVideoNum(0);
        res.setLikePhotoNum(0);
        res.setLikeVideoNum(0);
        TreeMap<Integer, ActivityStatis> months = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        for (Activity act : withMedia(seen(bid, call.uid, 0, 0), call)) {
            int photoNum = photos ? items(act, IActivity.ITEM_TYPE_PHOTO) : 0;
            int videoNum = videos ? items(act, IActivity.ITEM_TYPE_VIDEO) : 0;
            res.setPhotoNum(res.getPhotoNum() + photoNum);
            res.setVideoNum(res.getVideoNum() + videoNum);
            if (photoNum > 0 && res.getLatestPhotoAct() == null) {
                res.setLatestPhotoAct(act);
            }
            if (videoNum > 0 && res.getLatestVideoAct() == null) {
                res.setLatestVideoAct(act);
            }
            List<Long> liked = likeItems(act);
            for (ActivityItem item : act.getItemList()) { // the baby's favorites among them
                if (liked.contains(item.getItemid()) && item.getType() != null) {
                    if (photos && item.getType() == IActivity.ITEM_TYPE_PHOTO) {
                        res.setLikePhotoNum(res.getLikePhotoNum() + 1);
                    } else if (videos && item.getType() == IActivity.ITEM_TYPE_VIDEO) {
                        res.setLikeVideoNum(res.getLikeVideoNum() + 1);
                    }
                }
            }
            if (res.getLikePhotoNum() + res.getLikeVideoNum() > 0 && res.getLatestLikeAct() == null) {
                res.setLatestLikeAct(act);
            }
            calendar.setTime(act.getActiTime());
            int date = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
            if (from > 0 && date > from) {
                continue;
            }
            ActivityStatis statis = months.computeIfAbsent(date, d -> {
                ActivityStatis s = new ActivityStatis();
                s.setBid(bid);
                s.setDate(d);
                s.setCount(0);
                s.setPhotoNum(0);
                s.setVideoNum(0);
                s.setUpdateTime(act.getUpdateTime());
                s.setActList(new ArrayList<>(java.util.Collections.singletonList(act)));
                return s;
            });
            statis.setCount(statis.getCount() + 1);
            statis.setPhotoNum(statis.getPhotoNum() + photoNum);
            statis.setVideoNum(statis.getVideoNum() + videoNum);
        }
        res.setList(first(new ArrayList<>(months.descendingMap().values()), call.param("count", PAGE)));
        return res;
    }
}
