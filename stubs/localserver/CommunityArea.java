// Part of the stand-in for the app's servers (see ApiServer): the community (/community/*). The
// categories, post tags (topics) and hot search keys are editors' content, put in through the Java API;
// posts are what users add (the app's /community/post/add, or a test's addPost for another user), kept
// in memory newest first in their category, with the users who like them, their comments (each with
// its likes and replies), the posts each user collects and who follows whom. A post is in a tag when
// its text holds "#title#". Each user sees a post with its own like and collect and the author with its
// own relation (0 none, 1 following, 2 both following each other); counts are worked out from the
// store. Operators (the users in operators; the app shows their tools where its own operator setting
// is on) review posts by status (0 shown, 1 waiting, others hidden), delete posts, comments and replies
// (optionally blacklisting the author) and mark comments sensitive (then shown to their author only).
// Complaints, video views, recommendation views and PK votes are kept as posted. The Q&A category
// (ICommunity.ReservedCategory.IDEA) lists IdeaArea's answered questions, each with its newest answer.
package localserver;

import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.BrandUser;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.dw.btime.dto.community.CategoryFeedsListRes;
import com.dw.btime.dto.community.CategoryPageParams;
import com.dw.btime.dto.community.CategorySimple;
import com.dw.btime.dto.community.CategorySimpleListRes;
import com.dw.btime.dto.community.Comment;
import com.dw.btime.dto.community.CommentFeedList;
import com.dw.btime.dto.community.CommentFeedListRes;
import com.dw.btime.dto.community.CommentList;
import com.dw.btime.dto.community.CommentListRes;
import com.dw.btime.dto.community.CommentRes;
import com.dw.btime.dto.community.CommunityItemData;
import com.dw.btime.dto.community.FeedsItemDataList;
import com.dw.btime.dto.community.FeedsItemListRes;
import com.dw.btime.dto.community.HotKey;
import com.dw.btime.dto.community.HotKeyListRes;
import com.dw.btime.dto.community.ICommunity;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.ItemDataListRes;
import com.dw.btime.dto.community.ItemDataRes;
import com.dw.btime.dto.community.LikedUserListRes;
import com.dw.btime.dto.community.PageRequestParams;
import com.dw.btime.dto.community.PkArgument;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostCard;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostDataListRes;
import com.dw.btime.dto.community.PostDetailFeed;
import com.dw.btime.dto.community.PostDetailFeedRes;
import com.dw.btime.dto.community.PostItemDataList;
import com.dw.btime.dto.community.PostItemDataListRes;
import com.dw.btime.dto.community.PostListRes;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.dto.community.PostTagAttachItem;
import com.dw.btime.dto.community.PostTagCategory;
import com.dw.btime.dto.community.PostTagDetailCategoryRes;
import com.dw.btime.dto.community.PostTagListRes;
import com.dw.btime.dto.community.PostTagUserClock;
import com.dw.btime.dto.community.PostTagUserClockRes;
import com.dw.btime.dto.community.PostVideo;
import com.dw.btime.dto.community.PostVideoData;
import com.dw.btime.dto.community.PostVideoTagDetailRes;
import com.dw.btime.dto.community.PostVideoTageDetailFeedsRes;
import com.dw.btime.dto.community.Reply;
import com.dw.btime.dto.community.ReplyListRes;
import com.dw.btime.dto.community.SearchItemDataList;
import com.dw.btime.dto.community.SearchItemDataListRes;
import com.dw.btime.dto.community.SearchItemListRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserCard;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.dto.community.UserListRes;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.btime.dto.community.opt.PostSearchBean;
import com.dw.btime.dto.community.opt.UserIdentityOpt;
import com.dw.btime.dto.community.opt.UserIdentityOptListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.idea.Question;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.ToLongFunction;

public class CommunityArea extends Area {
    /** the rc the app takes for a post that is gone (the post's page says so) */
    public static final int RC_NOT_FOUND = 16001;
    /** the rc the app takes for a comment (or a reply) that is gone */
    public static final int RC_COMMENT_NOT_FOUND = 16009;
    /** the rc for another user's post, comment or reply, and for a user who is not an operator */
    public static final int RC_NOT_AUTHOR = 16003, RC_NOT_OPERATOR = 16004;
    /** posts on one page of a category's list */
    static final int PAGE_SIZE = 20;
    /** item type of a post in a feed (MItemData.type), of a comment in a post's comments, of a video */
    static final int ITEM_POST = 1, ITEM_COMMENT = 31, ITEM_VIDEO = 20;
    /** search result card types (CommunityItemData.type): users, posts */
    static final int CARD_USERS = 24, CARD_POSTS = 25;
    /** the newest replies a comment carries in a list */
    static final int RECENT_REPLIES = 3;
    /** PostData types: text and photo */
    public static final int DATA_TEXT = 0;
    public static final int DATA_PHOTO = 1;

    /** the categories in the order the editors added them */
    public final List<CategorySimple> categories = new CopyOnWriteArrayList<>();
    /** pid -> post */
    public final Map<Long, Post> posts = new ConcurrentHashMap<>();
    /** pid -> the users who like it */
    public final Map<Long, Set<Long>> likes = new ConcurrentHashMap<>();
    /** uid -> the users it follows */
    public final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    /** uid -> when its fans last changed (a user followed or unfollowed it, or it took one off its address book: ImArea) */
    public final Map<Long, Long> fansTime = new ConcurrentHashMap<>();
    /** uid -> how often the user opened the community */
    public final Map<Long, Integer> visits = new ConcurrentHashMap<>();
    /** comment id -> comment (its pid and author; data is the app's PostData list as JSON) */
    public final Map<Long, Comment> comments = new ConcurrentHashMap<>();
    /** comment id -> the users who like it */
    public final Map<Long, Set<Long>> commentLikes = new ConcurrentHashMap<>();
    /** reply id -> reply (its commentId and author) */
    public final Map<Long, Reply> replies = new ConcurrentHashMap<>();
    /** uid -> the posts the user collected, the latest first */
    public final Map<Long, List<Long>> collects = new ConcurrentHashMap<>();
    /** the editors' post tags, newest first */
    public final List<PostTag> tags = new CopyOnWriteArrayList<>();
    /** tid -> how often the tag's page was opened */
    public final Map<Long, Long> tagReads = new ConcurrentHashMap<>();
    /** tid -> uid -> the side (PkArgument type) the user took in the tag's PK */
    public final Map<Long, Map<Long, Integer>> pkVotes = new ConcurrentHashMap<>();
    /** the editors' hot search keys */
    public final List<HotKey> hotKeys = new CopyOnWriteArrayList<>();
    /** the users whose page's answer leaves the brand flag out (accounts the server never flagged either way) */
    public final Set<Long> unflagged = ConcurrentHashMap.newKeySet();
    /** the comments users complained about, as posted */
    public final List<Long> complaints = new CopyOnWriteArrayList<>();
    /** pid -> how often its video was played */
    public final Map<Long, Integer> videoViews = new ConcurrentHashMap<>();
    /** the recommended users' ad versions the app reported as seen, as posted */
    public final List<String> recommendViews = new CopyOnWriteArrayList<>();
    /** the community's operators */
    public final Set<Long> operators = ConcurrentHashMap.newKeySet();
    /** the user identities operators filter the post review by, and uid -> the user's identity value */
    public final List<UserIdentityOpt> identities = new CopyOnWriteArrayList<>();
    public final Map<Long, Integer> identityOf = new ConcurrentHashMap<>();
    /** the users operators blacklisted */
    public final Set<Long> blacklist = ConcurrentHashMap.newKeySet();
    /** the comments operators marked sensitive */
    public final Set<Long> sensitive = ConcurrentHashMap.newKeySet();

    CommunityArea(ApiServer server) {
        super(server, "/community/");
    }

    /** An editors' category; gives its id. */
    public long addCategory(String name) {
        return addCategory(newId(), name);
    }

    /** a category with an id the app posts in (CommunityNewTopicActivity's 4, ICommunity.ReservedCategory.PREGNANT) */
    public long addCategory(long id, String name) {
        CategorySimple category = new CategorySimple();
        category.setId(id);
        category.setName(name);
        category.setDefault(categories.isEmpty());
        categories.add(category);
        return category.getId();
    }

    /** A user's post of text (and photos, the files' data as the file server gave them) in a category. */
    public Post addPost(long uid, long cid, String text, String... photos) {
        Post post = new Post();
        post.setCid(cid);
        List<PostData> data = new ArrayList<>();
        data.add(postData(DATA_TEXT, text));
        for (String photo : photos) {
            data.add(postData(DATA_PHOTO, photo));
        }
        post.setPostDataList(data);
        return keep(uid, post);
    }

    /** A user's video post: its text and the video's file data as the file server gave it. */
    public Post addVideo(long uid, long cid, String text, FileData video) {
        Post post = addPost(uid, cid, text);
        post.getPostDataList().add(postData(ICommunity.PostDataType.VIDEO, GsonUtil.createGson().toJson(video)));
        return post;
    }

    /** A user's reply of text to a comment (a test's for another user). */
    public Reply addReply(long uid, long commentId, String text) {
        Reply reply = new Reply();
        reply.setCommentId(commentId);
        reply.setData(text);
        return keep(uid, reply);
    }

    /** An editors' post tag (ICommunity.PostTagType); gives it with its tid. */
    public PostTag addTag(String title, int type) {
        PostTag tag = new PostTag();
        tag.setTid(newId());
        tag.setTitle(title);
        tag.setType(type);
        tags.add(0, tag);
        return tag;
    }

    /** An editors' hot search key. */
    public HotKey addHotKey(String key) {
        HotKey hotKey = new HotKey();
        hotKey.setId(newId());
        hotKey.setKey(key);
        hotKey.setType(0);
        hotKey.setStatus(0);
        hotKeys.add(hotKey);
        return hotKey;
    }

    /** the shown posts of a category, newest first */
    public List<Post> postsOf(long cid) {
        List<Post> list = new ArrayList<>();
        for (Post post : shown()) {
            if (post.getCid() != null && post.getCid() == cid) {
                list.add(post);
            }
        }
        return list;
    }

    /** the comments of a post as a user sees them, newest first (a sensitive one only to its author) */
    public List<Comment> commentsOf(long pid, long viewer) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.getPid() == pid && (!sensitive.contains(comment.getId()) || comment.getUid() == viewer)) {
                list.add(comment);
            }
        }
        list.sort((a, b) -> Long.compare(b.getId(), a.getId()));
        return list;
    }

    /** the replies to a comment, newest first */
    public List<Reply> repliesOf(long commentId) {
        List<Reply> list = new ArrayList<>();
        for (Reply reply : replies.values()) {
            if (reply.getCommentId() == commentId) {
                list.add(reply);
            }
        }
        list.sort((a, b) -> Long.compare(b.getId(), a.getId()));
        return list;
    }

    public boolean follows(long uid, long other) {
        return follows.getOrDefault(uid, Collections.emptySet()).contains(other);
    }

    public boolean collected(long uid, long pid) {
        return collects.getOrDefault(uid, Collections.emptyList()).contains(pid);
    }

    /** the posts shown to everyone (status 0), newest first */
    private List<Post> shown() {
        List<Post> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.getStatus() == null || post.getStatus() == 0) {
                list.add(post);
            }
        }
        list.sort((a, b) -> Long.compare(b.getId(), a.getId()));
        return list;
    }

    /** the text of a post */
    private static String text(Post post) {
        StringBuilder text = new StringBuilder();
        for (PostData data : post.getPostDataList() == null ? Collections.<PostData>emptyList() : post.getPostDataList()) {
            if (data.getType() != null && data.getType() == DATA_TEXT && data.getData() != null) {
                text.append(data.getData());
            }
        }
        return text.toString();
    }

    /** the shown posts of a tag (their text holds "#title#"), newest first; with a video only for a video tag */
    private List<Post> postsOf(PostTag tag) {
        List<Post> list = new ArrayList<>();
        for (Post post : shown()) {
            if (text(post).contains("#" + tag.getTitle() + "#")
                    && (tag.getType() == null || tag.getType() != ICommunity.PostTagType.VIDEO || video(post) != null)) {
                list.add(post);
            }
        }
        return list;
    }

    private PostTag tag(long tid, String title) {
        for (PostTag tag : tags) {
            if (tag.getTid() == tid || (tid <= 0 && tag.getTitle().equals(title))) {
                return tag;
            }
        }
        return null;
    }

    /** the tag as a user sees it: its posts and reads counted, its PK sides with their votes and the user's */
    private PostTag seenBy(PostTag tag, long uid) {
        PostTag copy = copy(tag, PostTag.class);
        copy.setTalkNum((long) postsOf(tag).size());
        copy.setReadNum(tagReads.getOrDefault(tag.getTid(), 0L));
        Map<Long, Integer> votes = pkVotes.getOrDefault(tag.getTid(), Collections.emptyMap());
        for (PostTagAttachItem item : copy.getAttachItems() == null ? Collections.<PostTagAttachItem>emptyList() : copy.getAttachItems()) {
            if (item.getPkData() != null && item.getPkData().getArguments() != null) {
                item.getPkData().setTid(tag.getTid());
                for (PkArgument argument : item.getPkData().getArguments()) {
                    argument.setSupportCount((int) votes.values().stream().filter(v -> v.equals(argument.getType())).count());
                    argument.setSupport(argument.getType() != null && argument.getType().equals(votes.get(uid)) ? 0 : null);
                }
            }
        }
        return copy;
    }

    private static PostData postData(int type, String data) {
        PostData item = new PostData();
        item.setType(type);
        item.setData(data);
        return item;
    }

    private Post keep(long uid, Post post) {
        Date now = new Date();
        post.setId(newId());
        post.setUid(uid);
        post.setCreateTime(now);
        post.setUpdateTime(now);
        post.setStatus(0);
        post.setLocal(0);
        post.setLikeNum(0);
        post.setCommentNum(0);
        post.setReplyNum(0);
        post.setForceBannerType(0);
        server.babies.stage(uid, (date, type) -> { post.setBabyBirthday(date); post.setBabyType(type); });
        posts.put(post.getId(), post);
        likes.put(post.getId(), ConcurrentHashMap.newKeySet());
        return post;
    }

    private Reply keep(long uid, Reply reply) {
        reply.setId(newId());
        reply.setUid(uid);
        reply.setStatus(0);
        reply.setCreateTime(new Date());
        reply.setUserName(name(uid));
        reply.setUserToName(reply.getUidTo() == null ? null : name(reply.getUidTo()));
        server.babies.stage(uid, (date, type) -> { reply.setBabyBirthday(date); reply.setBabyType(type); });
        replies.put(reply.getId(), reply);
        return reply;
    }

    /** a post leaves the community with its comments, their replies and likes, and the collects of it */
    private void remove(Post post) {
        posts.remove(post.getId());
        likes.remove(post.getId());
        for (Comment comment : new ArrayList<>(comments.values())) {
            if (comment.getPid() == (long) post.getId()) {
                remove(comment);
            }
        }
        for (List<Long> collected : collects.values()) {
            collected.remove(post.getId());
        }
    }

    /** a comment (or a reply to it) is deleted by its author, the comment's author or the post's */
    private boolean mayDelete(long uid, Comment comment, Reply reply) {
        Post post = posts.get(comment.getPid());
        return uid == comment.getUid() || reply != null && reply.getUid() == uid || post != null && post.getUid() == uid;
    }

    private void remove(Comment comment) {
        comments.remove(comment.getId());
        commentLikes.remove(comment.getId());
        for (Reply reply : repliesOf(comment.getId())) {
            replies.remove(reply.getId());
        }
    }

    /** the post as a user sees it: with the user's own like and collect, its comments and replies counted */
    Post seenBy(Post post, long uid) {
        Post copy = copy(post, Post.class);
        Set<Long> likers = likes.get(post.getId());
        copy.setLikeNum(likers.size());
        copy.setLiked(likers.contains(uid));
        copy.setCollected(collected(uid, post.getId()));
        List<Comment> list = commentsOf(post.getId(), uid);
        int replyNum = 0;
        for (Comment comment : list) {
            replyNum += repliesOf(comment.getId()).size();
        }
        copy.setCommentNum(list.size());
        copy.setReplyNum(replyNum);
        return copy;
    }

    private MItemData item(Post post, long uid) {
        MItemData item = new MItemData();
        item.setId(post.getId());
        item.setType(ITEM_POST);
        item.setData(GsonUtil.createGson().toJson(seenBy(post, uid)));
        return item;
    }

    /** the file data of a post's video, or null */
    private static FileData video(Post post) {
        for (PostData data : post.getPostDataList() == null ? Collections.<PostData>emptyList() : post.getPostDataList()) {
            if (data.getType() != null && data.getType() == ICommunity.PostDataType.VIDEO) {
                return GsonUtil.createGson().fromJson(data.getData(), FileData.class);
            }
        }
        return null;
    }

    /** a video post as a user sees it in the video feeds, played from the file server */
    private MItemData videoItem(Post post, long uid) {
        PostVideo video = copy(seenBy(post, uid), PostVideo.class);
        video.setPid(post.getId());
        PostVideoData data = new PostVideoData();
        data.setVideoUrl(server.files.url(video(post)));
        video.setVideoData(data);
        MItemData item = new MItemData();
        item.setId(post.getId());
        item.setType(ITEM_VIDEO);
        item.setData(GsonUtil.createGson().toJson(video));
        return item;
    }

    /** the comment as a user sees it: its likes and replies counted, with its newest replies */
    private Comment seenBy(Comment comment, long uid) {
        Comment copy = copy(comment, Comment.class);
        Set<Long> likers = commentLikes.getOrDefault(comment.getId(), Collections.emptySet());
        copy.setLikeNum(likers.size());
        copy.setLiked(likers.contains(uid));
        List<Reply> list = repliesOf(comment.getId());
        copy.setReplyNum(list.size());
        copy.setReplyList(new ArrayList<>(list.subList(0, Math.min(RECENT_REPLIES, list.size()))));
        return copy;
    }

    private List<Comment> seenBy(List<Comment> list, long uid) {
        List<Comment> seen = new ArrayList<>();
        for (Comment comment : list) {
            seen.add(seenBy(comment, uid));
        }
        return seen;
    }

    /** the hot comments of a post: those liked, the most liked first */
    private List<Comment> hot(long pid, long viewer) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : commentsOf(pid, viewer)) {
            if (!commentLikes.getOrDefault(comment.getId(), Collections.emptySet()).isEmpty()) {
                list.add(comment);
            }
        }
        list.sort((a, b) -> commentLikes.get(b.getId()).size() - commentLikes.get(a.getId()).size());
        return list;
    }

    /** the cards of the authors of comments and of their replies (and of whom they reply to) */
    private List<User> authors(List<Comment> list, long viewer) {
        List<Long> uids = new ArrayList<>();
        for (Comment comment : list) {
            uids.add(comment.getUid());
            for (Reply reply : comment.getReplyList() == null ? Collections.<Reply>emptyList() : comment.getReplyList()) {
                uids.add(reply.getUid());
            }
        }
        return users(uids, viewer);
    }

    private List<User> users(List<Long> uids, long viewer) {
        List<User> list = new ArrayList<>();
        for (long uid : new LinkedHashSet<>(uids)) {
            if (uid > 0) {
                list.add(user(uid, viewer));
            }
        }
        return list;
    }

    /** a page of a post's comments as the detail page lists them (type 31 items), from startIndex */
    private CommentFeedList commentFeed(List<Comment> all, int start, int count, long viewer) {
        List<Comment> page = new ArrayList<>(all.subList(Math.min(start, all.size()), Math.min(all.size(), start + count)));
        List<MItemData> items = new ArrayList<>();
        List<Comment> seen = seenBy(page, viewer);
        for (Comment comment : seen) {
            MItemData item = new MItemData();
            item.setId(comment.getId());
            item.setType(ITEM_COMMENT);
            item.setData(GsonUtil.createGson().toJson(comment));
            items.add(item);
        }
        CommentFeedList feed = new CommentFeedList();
        feed.setItemDataList(items);
        feed.setUserInfos(authors(seen, viewer));
        feed.setStartIndex(start + page.size());
        feed.setLoadMore(start + page.size() < all.size());
        return feed;
    }

    private CommentListRes commentList(List<Comment> all, Call call) {
        List<Comment> page = seenBy(after(all, Comment::getId, call), call.uid);
        CommentList list = new CommentList();
        list.setCommentList(page);
        list.setUserInfos(authors(page, call.uid));
        list.setStartId(next(all, page, Comment::getId));
        CommentListRes res = new CommentListRes();
        res.setCommentList(list);
        return res;
    }

    /** a comment's newest replies, with the cards of their authors and of whom they reply to */
    private ReplyListRes replyList(List<Reply> list, Long startId, long viewer) {
        List<Long> uids = new ArrayList<>();
        for (Reply reply : list) {
            uids.add(reply.getUid());
            uids.add(reply.getUidTo() == null ? 0 : reply.getUidTo());
        }
        ReplyListRes res = new ReplyListRes();
        res.setList(list);
        res.setUserList(users(uids, viewer));
        res.setStartId(startId);
        return res;
    }

    private int relation(long uid, long other) {
        if (!follows(uid, other)) {
            return 0;
        }
        return follows(other, uid) ? 2 : 1;
    }

    private String name(long uid) {
        UserData account = server.users.users.get(uid);
        return account == null ? null : account.getScreenName();
    }

    /** a user's community card as another user (viewer) sees it */
    User user(long uid, long viewer) {
        User user = new User();
        user.setUid(uid);
        UserData account = server.users.users.get(uid);
        if (account != null) {
            user.setDisplayName(account.getScreenName());
            user.setAvatar(account.getAvatar());
        }
        int postNum = 0;
        for (Post post : posts.values()) {
            postNum += post.getUid() == uid ? 1 : 0;
        }
        int questionNum = 0;
        for (Question question : server.ideas.questions) {
            questionNum += question.getUid() == uid ? 1 : 0;
        }
        int fans = 0;
        for (Set<Long> followed : follows.values()) {
            fans += followed.contains(uid) ? 1 : 0;
        }
        user.setPostNum(postNum);
        user.setQuestionNum(questionNum);
        user.setCollectNum(collects.getOrDefault(uid, Collections.emptyList()).size());
        user.setFollowNum(follows.getOrDefault(uid, Collections.emptySet()).size());
        user.setFansNum(fans);
        user.setVisitNum(visits.getOrDefault(uid, 0));
        user.setRelation(relation(viewer, uid));
        server.babies.stage(uid, (date, type) -> { user.setBabyBirth(date); user.setBabyType(type); });
        return user;
    }

    private FeedsItemDataList feed(long cid, int start, long viewer) {
        if (cid == ICommunity.ReservedCategory.VIDEO) { // the videos tab lists every shown video post
            ItemDataList videos = videos(shown(), start, viewer);
            FeedsItemDataList list = new FeedsItemDataList();
            list.setList(videos.getList());
            list.setUserInfos(videos.getUserInfos());
            list.setStartIndex(videos.getStartIdx());
            list.setLoadMore(videos.getLoadMore());
            return list;
        }
        if (cid == ICommunity.ReservedCategory.IDEA) { // the Q&A tab lists the answered questions, newest first, with their askers' cards
            List<Question> all = server.ideas.listed(false);
            all.removeIf(question -> server.ideas.answersOf(question.getQid()).isEmpty()); // its rows show their newest answer
            List<MItemData> page = new ArrayList<>();
            List<Long> askers = new ArrayList<>();
            for (Question question : all.subList(Math.min(start, all.size()), Math.min(all.size(), start + PAGE_SIZE))) {
                page.add(server.ideas.questionItem(question, viewer));
                askers.add(question.getUid());
            }
            FeedsItemDataList list = new FeedsItemDataList();
            list.setList(page);
            list.setUserInfos(users(askers, viewer));
            list.setStartIndex(start + page.size());
            list.setLoadMore(start + page.size() < all.size());
            return list;
        }
        List<Post> all = postsOf(cid);
        List<MItemData> page = new ArrayList<>();
        Set<Long> authors = new LinkedHashSet<>();
        for (int i = start; i < Math.min(all.size(), start + PAGE_SIZE); i++) {
            page.add(item(all.get(i), viewer));
            authors.add(all.get(i).getUid());
        }
        List<User> users = new ArrayList<>();
        for (long author : authors) {
            users.add(user(author, viewer));
        }
        FeedsItemDataList list = new FeedsItemDataList();
        list.setList(page);
        list.setUserInfos(users);
        list.setStartIndex(start + page.size());
        list.setLoadMore(start + page.size() < all.size());
        return list;
    }

    /** a page of posts (newest first) as feed items with their authors' cards, from startIndex */
    private ItemDataList items(List<Post> all, int start, long viewer) {
        ItemDataList items = new ItemDataList();
        items.setList(new ArrayList<>());
        List<Long> uids = new ArrayList<>();
        for (Post post : all.subList(Math.min(start, all.size()), Math.min(all.size(), start + PAGE_SIZE))) {
            items.getList().add(item(post, viewer));
            uids.add(post.getUid());
        }
        items.setUserInfos(users(uids, viewer));
        items.setStartIdx(start + items.getList().size());
        items.setLoadMore(start + items.getList().size() < all.size());
        return items;
    }

    /** the posts whose text holds the key, newest first */
    private List<Post> search(String key) {
        List<Post> found = new ArrayList<>();
        for (Post post : shown()) {
            if (!key.isEmpty() && text(post).toLowerCase().contains(key)) {
                found.add(post);
            }
        }
        return found;
    }

    /** the users whose name holds the key, by uid */
    private List<Long> searchUsers(String key) {
        List<Long> found = new ArrayList<>();
        for (UserData account : server.users.users.values()) {
            if (!key.isEmpty() && account.getScreenName() != null && account.getScreenName().toLowerCase().contains(key)) {
                found.add(account.getUID());
            }
        }
        Collections.sort(found);
        return found;
    }

    private static String key(Call call) {
        SearchKey key = call.body(SearchKey.class);
        return key == null || key.getKey() == null ? "" : key.getKey().trim().toLowerCase();
    }

    /** a number the app sends, 0 when it is absent */
    static long num(Call call, String name) {
        try {
            return Long.parseLong(call.param(name));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** the page (count long, PAGE_SIZE without a count) after the item whose id the app sends as startId */
    static <T> List<T> after(List<T> all, ToLongFunction<T> id, Call call) {
        long startId = num(call, "startId");
        int from = 0;
        for (int i = 0; startId > 0 && i < all.size(); i++) {
            if (id.applyAsLong(all.get(i)) == startId) {
                from = i + 1;
            }
        }
        int count = num(call, "count") > 0 ? (int) num(call, "count") : PAGE_SIZE;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(all.size(), from + count)));
    }

    /** the startId of the next page: the page's last id while more follow, else null */
    static <T> Long next(List<T> all, List<T> page, ToLongFunction<T> id) {
        if (page.isEmpty() || id.applyAsLong(page.get(page.size() - 1)) == id.applyAsLong(all.get(all.size() - 1))) {
            return null;
        }
        return id.applyAsLong(page.get(page.size() - 1));
    }

    private UserListRes userList(List<Long> uids, Call call) {
        List<Long> page = after(uids, Long::longValue, call);
        UserListRes res = new UserListRes();
        res.setUserList(users(page, call.uid));
        res.setStartId(next(uids, page, Long::longValue));
        return res;
    }

    /** the users a user follows, or who follow the user, by uid */
    private List<Long> following(long uid) {
        List<Long> list = new ArrayList<>(follows.getOrDefault(uid, Collections.emptySet()));
        Collections.sort(list);
        return list;
    }

    private List<Long> fans(long uid) {
        List<Long> list = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> entry : follows.entrySet()) {
            if (entry.getValue().contains(uid)) {
                list.add(entry.getKey());
            }
        }
        Collections.sort(list);
        return list;
    }

    private PostTagDetailCategoryRes tagPage(PostTag tag, int start, long viewer) {
        PostTagCategory category = new PostTagCategory();
        category.setCid(0L);
        category.setType(ICommunity.PostTagCategory.POST);
        category.setName(tag.getTitle());
        category.setItemDataList(items(postsOf(tag), start, viewer));
        PostTagDetailCategoryRes res = new PostTagDetailCategoryRes();
        res.setPostTag(seenBy(tag, viewer));
        res.setList(new ArrayList<>(Collections.singletonList(category)));
        return res;
    }

    private ItemDataList videos(List<Post> all, int start, long viewer) {
        List<Post> videos = new ArrayList<>();
        for (Post post : all) {
            if (video(post) != null) {
                videos.add(post);
            }
        }
        ItemDataList items = new ItemDataList();
        items.setList(new ArrayList<>());
        List<Long> uids = new ArrayList<>();
        for (Post post : videos.subList(Math.min(start, videos.size()), Math.min(videos.size(), start + PAGE_SIZE))) {
            items.getList().add(videoItem(post, viewer));
            uids.add(post.getUid());
        }
        items.setUserInfos(users(uids, viewer));
        items.setStartIdx(start + items.getList().size());
        items.setLoadMore(start + items.getList().size() < videos.size());
        return items;
    }

    private Post post(Call call) {
        return posts.get(num(call, "pid"));
    }

    @Override
    protected Object answer(Call call) {
        if (call.path.startsWith("/community/opt/") && !operators.contains(call.uid)) {
            return Call.error(RC_NOT_OPERATOR);
        }
        switch (call.path) {
            case "/community/category/list/get/v2": {
                // the categories; the one asked for (else the default one) with its first page of posts
                visits.merge(call.uid, 1, Integer::sum);
                long cid = call.param("cid", 0L);
                List<CategorySimple> list = new ArrayList<>();
                for (CategorySimple category : categories) {
                    CategorySimple copy = new CategorySimple();
                    copy.setId(category.getId());
                    copy.setName(category.getName());
                    copy.setDefault(category.getDefault());
                    list.add(copy);
                }
                for (CategorySimple category : list) {
                    if (category.getId() == cid) {
                        category.setFeedsItemDataList(feed(cid, 0, call.uid));
                    }
                }
                if (!list.isEmpty() && list.stream().allMatch(c -> c.getFeedsItemDataList() == null)) {
                    list.get(0).setFeedsItemDataList(feed(list.get(0).getId(), 0, call.uid));
                }
                CategorySimpleListRes res = new CategorySimpleListRes();
                res.setList(list);
                res.setUser(user(call.uid, call.uid));
                return res;
            }
            case "/community/category/item/list/get": {
                CategoryPageParams params = call.body(CategoryPageParams.class);
                long cid = params.getCid() == null ? 0 : params.getCid();
                int start = params.getStartIndex() == null ? 0 : params.getStartIndex();
                CategoryFeedsListRes res = new CategoryFeedsListRes();
                res.setCid(cid);
                res.setItemDataList(feed(cid, start, call.uid));
                return res;
            }
            case "/community/brand/user/info/get": {
                // a user's page: the user (not a brand) and one tab of the user's posts, newest first
                long uid = call.param("uid", 0L);
                if (!server.users.users.containsKey(uid)) {
                    return Call.error(RC_NOT_FOUND);
                }
                List<Post> own = new ArrayList<>();
                for (Post post : posts.values()) {
                    if (post.getUid() == uid) {
                        own.add(post);
                    }
                }
                own.sort((a, b) -> Long.compare(b.getId(), a.getId()));
                ItemDataList items = new ItemDataList();
                items.setList(new ArrayList<>());
                for (Post post : own.subList(0, Math.min(own.size(), PAGE_SIZE))) {
                    items.getList().add(item(post, call.uid));
                }
                items.setUserInfos(new ArrayList<>(Collections.singletonList(user(uid, call.uid))));
                items.setStartIdx(items.getList().size());
                items.setLoadMore(own.size() > PAGE_SIZE);
                UserInfoCategory tab = new UserInfoCategory();
                tab.setCid(0L);
                tab.setType(0);
                tab.setDefault(true);
                tab.setItemDataList(items);
                BrandUser brand = new BrandUser();
                if (!unflagged.contains(uid)) {
                    brand.setBrand(0);
                }
                brand.setUser(user(uid, call.uid));
                BrandUserInfoRes res = new BrandUserInfoRes();
                res.setUser(brand);
                res.setCategoryList(new ArrayList<>(Collections.singletonList(tab)));
                return res;
            }
            case "/community/brand/user/category/item/list/get": {
                // the next page of the user's page's tab (its posts, newest first) from startIndex
                long uid = num(call, "uid");
                List<Post> own = new ArrayList<>();
                for (Post post : posts.values()) {
                    if (post.getUid() == uid) {
                        own.add(post);
                    }
                }
                own.sort((a, b) -> Long.compare(b.getId(), a.getId()));
                ItemDataListRes res = new ItemDataListRes();
                res.setDataList(items(own, (int) num(call, "startIndex"), call.uid));
                return res;
            }
            case "/community/user/updating/get": {
                // the photos of the user's latest posts, the newest first
                long uid = num(call, "uid");
                List<PostData> photos = new ArrayList<>();
                for (Post post : shown()) {
                    for (PostData data : post.getUid() == uid && post.getPostDataList() != null ? post.getPostDataList() : Collections.<PostData>emptyList()) {
                        if (data.getType() != null && data.getType() == DATA_PHOTO) {
                            photos.add(data);
                        }
                    }
                }
                PostDataListRes res = new PostDataListRes();
                res.setList(photos);
                return res;
            }
            case "/community/post/add": {
                Post post = call.body(Post.class);
                PostRes res = new PostRes();
                res.setPost(seenBy(keep(call.uid, post), call.uid));
                return res;
            }
            case "/community/post/detail/feed/get": {
                // the post with its author, who liked it, its hot comments and the first page of its comments
                Post post = post(call);
                if (post == null || (post.getStatus() != null && post.getStatus() != 0 && post.getUid() != call.uid)) {
                    return Call.error(RC_NOT_FOUND);
                }
                List<Long> likers = new ArrayList<>(likes.get(post.getId()));
                Collections.sort(likers);
                PostDetailFeed detail = new PostDetailFeed();
                detail.setPost(seenBy(post, call.uid));
                detail.setHost(user(post.getUid(), call.uid));
                detail.setUserSelf(user(call.uid, call.uid));
                detail.setLikedUserList(users(likers, call.uid));
                List<Comment> hot = hot(post.getId(), call.uid);
                if (!hot.isEmpty()) {
                    detail.setHotCommentFeedList(commentFeed(hot, 0, PAGE_SIZE, call.uid));
                }
                detail.setHotCommentCount(hot.size());
                detail.setCommentFeedList(commentFeed(commentsOf(post.getId(), call.uid), 0, PAGE_SIZE, call.uid));
                PostDetailFeedRes res = new PostDetailFeedRes();
                res.setPostDetailFeed(detail);
                return res;
            }
            case "/community/comment/feed/list/get": {
                Post post = post(call);
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                int count = num(call, "count") > 0 ? (int) num(call, "count") : PAGE_SIZE;
                CommentFeedListRes res = new CommentFeedListRes();
                res.setCommentFeedList(commentFeed(commentsOf(post.getId(), call.uid), (int) num(call, "startIndex"), count, call.uid));
                return res;
            }
            case "/community/comment/list/get":
            case "/community/hot/comment/list/get": {
                Post post = post(call);
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                return commentList(call.path.startsWith("/community/hot/") ? hot(post.getId(), call.uid) : commentsOf(post.getId(), call.uid), call);
            }
            case "/community/post/like/user/get": {
                Post post = post(call);
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                List<Long> likers = new ArrayList<>(likes.get(post.getId()));
                Collections.sort(likers);
                List<Long> page = after(likers, Long::longValue, call);
                LikedUserListRes res = new LikedUserListRes();
                res.setList(users(page, call.uid));
                res.setStartId(next(likers, page, Long::longValue));
                return res;
            }
            case "/community/post/like": {
                Post post = posts.get(call.param("pid", 0L));
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                if (Boolean.parseBoolean(call.param("like"))) {
                    likes.get(post.getId()).add(call.uid);
                } else {
                    likes.get(post.getId()).remove(call.uid);
                }
                ItemDataRes res = new ItemDataRes();
                res.setItemData(item(post, call.uid));
                return res;
            }
            case "/community/post/collect": {
                Post post = post(call);
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                List<Long> collected = collects.computeIfAbsent(call.uid, k -> new CopyOnWriteArrayList<>());
                collected.remove(post.getId());
                if (Boolean.parseBoolean(call.param("collect"))) {
                    collected.add(0, post.getId());
                }
                ItemDataRes res = new ItemDataRes();
                res.setItemData(item(post, call.uid));
                return res;
            }
            case "/community/collected/post/get": {
                List<Post> list = new ArrayList<>();
                for (long pid : collects.getOrDefault(num(call, "uid"), Collections.emptyList())) {
                    if (posts.containsKey(pid)) {
                        list.add(posts.get(pid));
                    }
                }
                List<Post> page = after(list, Post::getId, call);
                ItemDataList items = new ItemDataList();
                items.setList(new ArrayList<>());
                List<Long> uids = new ArrayList<>();
                for (Post post : page) {
                    items.getList().add(item(post, call.uid));
                    uids.add(post.getUid());
                }
                items.setUserInfos(users(uids, call.uid));
                items.setStartId(next(list, page, Post::getId));
                ItemDataListRes res = new ItemDataListRes();
                res.setDataList(items);
                return res;
            }
            case "/community/post/delete": {
                Post post = post(call);
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                if (post.getUid() != call.uid) {
                    return Call.error(RC_NOT_AUTHOR);
                }
                ItemDataRes res = new ItemDataRes();
                res.setItemData(item(post, call.uid));
                remove(post);
                return res;
            }
            case "/community/comment/add": {
                Comment comment = call.body(Comment.class);
                Post post = comment == null || comment.getPid() == null ? null : posts.get(comment.getPid());
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                comment.setId(newId());
                comment.setUid(call.uid);
                comment.setCreateTime(new Date());
                comment.setLikeNum(0);
                comment.setReplyNum(0);
                comment.setReplyList(null);
                server.babies.stage(call.uid, (date, type) -> { comment.setBabyBirthday(date); comment.setBabyType(type); });
                comments.put(comment.getId(), comment);
                CommentRes res = new CommentRes();
                res.setComment(seenBy(comment, call.uid));
                res.setPostUid(post.getUid());
                res.setUserList(users(Collections.singletonList(call.uid), call.uid));
                return res;
            }
            case "/community/comment/like": {
                Comment comment = comments.get(num(call, "commentId"));
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                Set<Long> likers = commentLikes.computeIfAbsent(comment.getId(), k -> ConcurrentHashMap.newKeySet());
                if (Boolean.parseBoolean(call.param("like"))) {
                    likers.add(call.uid);
                } else {
                    likers.remove(call.uid);
                }
                return new CommonRes();
            }
            case "/community/comment/complain": {
                Comment comment = comments.get(num(call, "commentId"));
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                complaints.add(comment.getId());
                return new CommonRes();
            }
            case "/community/comment/delete": {
                Comment comment = comments.get(num(call, "commentId"));
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                if (!mayDelete(call.uid, comment, null)) {
                    return Call.error(RC_NOT_AUTHOR);
                }
                CommentRes res = new CommentRes();
                res.setComment(seenBy(comment, call.uid));
                remove(comment);
                return res;
            }
            case "/community/comment/detail/get": {
                // the comment with its first page of replies (newest first)
                Comment comment = comments.get(num(call, "commentId"));
                if (comment == null || !posts.containsKey(comment.getPid())) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                List<Reply> all = repliesOf(comment.getId());
                List<Reply> page = after(all, Reply::getId, call);
                Comment seen = seenBy(comment, call.uid);
                seen.setReplyList(page);
                CommentRes res = new CommentRes();
                res.setComment(seen);
                res.setPostUid(posts.get(comment.getPid()).getUid());
                res.setUserList(authors(Collections.singletonList(seen), call.uid));
                res.setStartId(next(all, page, Reply::getId));
                return res;
            }
            case "/community/reply/list/get": {
                Comment comment = comments.get(num(call, "commentId"));
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                List<Reply> all = repliesOf(comment.getId());
                List<Reply> page = after(all, Reply::getId, call);
                return replyList(page, next(all, page, Reply::getId), call.uid);
            }
            case "/community/reply/add": {
                // gives the new reply, or with withRecentList the comment's newest replies (the new one first)
                Reply reply = call.body(Reply.class);
                Comment comment = reply == null || reply.getCommentId() == null ? null : comments.get(reply.getCommentId());
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                keep(call.uid, reply);
                List<Reply> list = Collections.singletonList(reply);
                if (Boolean.parseBoolean(call.param("withRecentList"))) {
                    list = seenBy(comment, call.uid).getReplyList();
                }
                return replyList(new ArrayList<>(list), null, call.uid);
            }
            case "/community/reply/delete": {
                // gives the comment's newest replies left
                Reply reply = replies.get(num(call, "rid"));
                Comment comment = reply == null ? null : comments.get(reply.getCommentId());
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                if (!mayDelete(call.uid, comment, reply)) {
                    return Call.error(RC_NOT_AUTHOR);
                }
                replies.remove(reply.getId());
                List<Reply> left = repliesOf(reply.getCommentId());
                return replyList(new ArrayList<>(left.subList(0, Math.min(RECENT_REPLIES, left.size()))), null, call.uid);
            }
            case "/community/user/follow": {
                long other = call.param("uid", 0L);
                if (!server.users.users.containsKey(other)) {
                    return Call.error(RC_NOT_FOUND);
                }
                Set<Long> followed = follows.computeIfAbsent(call.uid, k -> ConcurrentHashMap.newKeySet());
                if (Boolean.parseBoolean(call.param("follow"))) {
                    followed.add(other);
                } else {
                    followed.remove(other);
                }
                fansTime.put(other, System.currentTimeMillis());
                UserRelationRes res = new UserRelationRes();
                res.setRelation(relation(call.uid, other));
                return res;
            }
            case "/community/user/batch/follow": {
                List<Long> posted = call.body(new TypeToken<List<Long>>() {}.getType());
                List<Long> uids = posted == null ? Collections.emptyList() : posted;
                for (Long uid : uids) {
                    if (uid == null || !server.users.users.containsKey(uid)) {
                        return Call.error(RC_NOT_FOUND);
                    }
                }
                follows.computeIfAbsent(call.uid, k -> ConcurrentHashMap.newKeySet()).addAll(uids);
                uids.forEach(uid -> fansTime.put(uid, System.currentTimeMillis()));
                return new CommonRes();
            }
            case "/community/user/following/get":
                return userList(following(num(call, "uid")), call);
            case "/community/user/fans/get":
                return userList(fans(num(call, "uid")), call);
            case "/community/recommend/user/get": {
                // the users with posts the user doesn't follow yet, the most posting first, from start
                Map<Long, Integer> postNum = new HashMap<>();
                for (Post post : shown()) {
                    if (post.getUid() != call.uid && !follows(call.uid, post.getUid())) {
                        postNum.merge(post.getUid(), 1, Integer::sum);
                    }
                }
                List<Long> uids = new ArrayList<>(postNum.keySet());
                uids.sort((a, b) -> postNum.get(b) - postNum.get(a));
                int start = (int) Math.min(num(call, "start"), uids.size());
                UserListRes res = new UserListRes();
                res.setUserList(users(uids.subList(start, Math.min(uids.size(), start + PAGE_SIZE)), call.uid));
                return res;
            }
            case "/community/recommend/user/view":
                recommendViews.add(call.param("adVersions"));
                return new CommonRes();
            case "/community/search/hot/keys/get": {
                List<HotKey> list = new ArrayList<>();
                for (HotKey key : hotKeys) {
                    if (key.getType() == null || key.getType() == num(call, "type")) {
                        list.add(key);
                    }
                }
                HotKeyListRes res = new HotKeyListRes();
                res.setKeyList(list);
                res.setKeyDefault(list.isEmpty() ? null : list.get(0));
                return res;
            }
            case "/community/search/items/list": {
                // type 1: the users whose name holds the key; otherwise the posts whose text does; from start
                String key = key(call);
                int start = (int) num(call, "start");
                int count = num(call, "count") > 0 ? (int) num(call, "count") : PAGE_SIZE;
                SearchItemListRes res = new SearchItemListRes();
                if (num(call, "type") == ICommunity.SearchType.USER) {
                    List<Long> found = searchUsers(key);
                    res.setResultUserList(users(found.subList(Math.min(start, found.size()), Math.min(found.size(), start + count)), call.uid));
                } else {
                    res.setItemDataList(items(search(key), start, call.uid));
                }
                return res;
            }
            case "/community/search/list": {
                // the first results: a card of the users whose name holds the key, one of the posts whose text does
                String key = key(call);
                List<CommunityItemData> cards = new ArrayList<>();
                List<Long> users = searchUsers(key);
                if (!users.isEmpty()) {
                    UserCard card = new UserCard();
                    card.setUserList(users(users, call.uid));
                    cards.add(card(CARD_USERS, card));
                }
                List<Post> found = search(key);
                List<Post> page = found.subList(0, Math.min(found.size(), PAGE_SIZE));
                List<Long> uids = new ArrayList<>();
                if (!page.isEmpty()) {
                    PostCard card = new PostCard();
                    card.setPosts(new ArrayList<>());
                    for (Post post : page) {
                        card.getPosts().add(seenBy(post, call.uid));
                        uids.add(post.getUid());
                    }
                    cards.add(card(CARD_POSTS, card));
                }
                SearchItemDataList list = new SearchItemDataList();
                list.setDataList(cards);
                list.setUserList(users(uids, call.uid));
                list.setStartIndex(page.size());
                list.setLoadMore(page.size() < found.size());
                SearchItemDataListRes res = new SearchItemDataListRes();
                res.setItemDataList(list);
                return res;
            }
            case "/community/search/item/list": {
                // further posts whose text holds the key, from startIndex
                List<Post> found = search(key(call));
                int start = (int) Math.min(num(call, "startIndex"), found.size());
                int count = num(call, "count") > 0 ? (int) num(call, "count") : PAGE_SIZE;
                PostItemDataList list = new PostItemDataList();
                list.setPostList(new ArrayList<>());
                List<Long> uids = new ArrayList<>();
                for (Post post : found.subList(start, Math.min(found.size(), start + count))) {
                    list.getPostList().add(seenBy(post, call.uid));
                    uids.add(post.getUid());
                }
                list.setUserList(users(uids, call.uid));
                list.setStartIndex(start + list.getPostList().size());
                list.setLoadMore(start + list.getPostList().size() < found.size());
                PostItemDataListRes res = new PostItemDataListRes();
                res.setPostItemDataList(list);
                return res;
            }
            case "/community/post/video/list/get": {
                PageRequestParams params = call.body(PageRequestParams.class);
                int start = params == null || params.getStartIndex() == null ? 0 : params.getStartIndex();
                FeedsItemListRes res = new FeedsItemListRes();
                res.setItemDataList(feed(ICommunity.ReservedCategory.VIDEO, start, call.uid));
                return res;
            }
            case "/community/post/video/view": {
                Post post = post(call);
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                videoViews.merge(post.getId(), 1, Integer::sum);
                return new CommentRes();
            }
            case "/community/post/tag/list/get": {
                // the tags, newest first, from startIndex
                int start = (int) Math.min(num(call, "startIndex"), tags.size());
                int count = num(call, "count") > 0 ? (int) num(call, "count") : PAGE_SIZE;
                List<PostTag> page = new ArrayList<>();
                for (PostTag tag : tags.subList(start, Math.min(tags.size(), start + count))) {
                    page.add(seenBy(tag, call.uid));
                }
                PostTagListRes res = new PostTagListRes();
                res.setList(page);
                res.setStartIndex(start + page.size());
                return res;
            }
            case "/community/post/tag/post/prepared/tag/list/get": {
                // the tags a new post may carry, the one the post is written for first
                List<PostTag> list = new ArrayList<>();
                for (PostTag tag : tags) {
                    list.add(tag.getTid() == num(call, "tid") ? 0 : list.size(), seenBy(tag, call.uid));
                }
                PostTagListRes res = new PostTagListRes();
                res.setList(list);
                return res;
            }
            case "/community/post/tag/detail/category/get":
            case "/community/post/tag/category/item/list/get": {
                PostTag tag = tag(num(call, "tid"), call.encodedParam("text"));
                if (tag == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                if (call.path.endsWith("/detail/category/get")) {
                    tagReads.merge(tag.getTid(), 1L, Long::sum);
                }
                return tagPage(tag, (int) num(call, "startIndex"), call.uid);
            }
            case "/community/post/video/tag/detail/get":
            case "/community/post/video/tag/item/list/get": {
                PostTag tag = tag(num(call, "tid"), call.encodedParam("text"));
                if (tag == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                ItemDataList videos = videos(postsOf(tag), (int) num(call, "startIndex"), call.uid);
                if (call.path.endsWith("/item/list/get")) {
                    PostVideoTageDetailFeedsRes res = new PostVideoTageDetailFeedsRes();
                    res.setItemDataList(videos);
                    return res;
                }
                tagReads.merge(tag.getTid(), 1L, Long::sum);
                PostVideoTagDetailRes res = new PostVideoTagDetailRes();
                res.setPostTag(seenBy(tag, call.uid));
                res.setItemDataList(videos);
                return res;
            }
            case "/community/post/tag/pk/participate": {
                PostTag tag = tag(num(call, "tid"), null);
                if (tag == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                pkVotes.computeIfAbsent(tag.getTid(), k -> new ConcurrentHashMap<>()).put(call.uid, (int) num(call, "viewType"));
                return new CommonRes();
            }
            case "/community/post/clock/tag/user/clock/get": {
                // the user's clock-in card of a tag: how many posts the user put in it (none: no card)
                PostTag tag = tag(num(call, "tid"), null);
                if (tag == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                long own = postsOf(tag).stream().filter(p -> p.getUid() == call.uid).count();
                PostTagUserClockRes res = new PostTagUserClockRes();
                if (own > 0) {
                    PostTagUserClock clock = new PostTagUserClock();
                    clock.setTid(tag.getTid());
                    clock.setTitle("You clocked in " + own + (own == 1 ? " time" : " times"));
                    res.setUserClock(clock);
                }
                return res;
            }
            case "/community/opt/post/list/get": {
                // the posts of a status (and of users of an identity), newest first, from start
                PostSearchBean bean = call.body(PostSearchBean.class);
                List<Post> list = new ArrayList<>();
                for (Post post : posts.values()) {
                    if ((bean.getStatus() == null || bean.getStatus().equals(post.getStatus()))
                            && (bean.getIdentity() == null || bean.getIdentity().equals(identityOf.get(post.getUid())))) {
                        list.add(post);
                    }
                }
                list.sort((a, b) -> Long.compare(b.getId(), a.getId()));
                int start = bean.getStart() == null ? 0 : Math.min(bean.getStart(), list.size());
                int count = bean.getCount() == null ? PAGE_SIZE : bean.getCount();
                PostListRes res = new PostListRes();
                res.setPostList(new ArrayList<>());
                res.setUserHashMap(new HashMap<>());
                for (Post post : list.subList(start, Math.min(list.size(), start + count))) {
                    res.getPostList().add(seenBy(post, call.uid));
                    res.getUserHashMap().put(post.getUid(), user(post.getUid(), call.uid));
                }
                return res;
            }
            case "/community/opt/post/list/update": {
                // each post takes the status (and content level) the operator gave it
                List<Post> list = call.body(new TypeToken<List<Post>>() {}.getType());
                for (Post post : list == null ? Collections.<Post>emptyList() : list) {
                    if (post.getId() == null || !posts.containsKey(post.getId())) {
                        return Call.error(RC_NOT_FOUND);
                    }
                }
                for (Post post : list == null ? Collections.<Post>emptyList() : list) {
                    Post kept = posts.get(post.getId());
                    kept.setStatus(post.getStatus());
                    if (post.getContentLevel() != null) {
                        kept.setContentLevel(post.getContentLevel());
                    }
                    kept.setUpdateTime(new Date());
                }
                return new CommonRes();
            }
            case "/community/opt/user/identity/list/get": {
                UserIdentityOptListRes res = new UserIdentityOptListRes();
                res.setList(new ArrayList<>(identities));
                return res;
            }
            case "/community/opt/post/delete": {
                Post post = post(call);
                if (post == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                remove(post);
                if (Boolean.parseBoolean(call.param("black"))) {
                    blacklist.add(post.getUid());
                }
                return new CommonRes();
            }
            case "/community/opt/comment/delete":
            case "/community/opt/comment/sensitive": {
                Comment comment = comments.get(num(call, "commentId"));
                if (comment == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                if (call.path.endsWith("/sensitive")) {
                    sensitive.add(comment.getId());
                    return new CommonRes();
                }
                remove(comment);
                if (Boolean.parseBoolean(call.param("black"))) {
                    blacklist.add(comment.getUid());
                }
                return new CommonRes();
            }
            case "/community/opt/reply/delete": {
                Reply reply = replies.remove(num(call, "replyId"));
                if (reply == null) {
                    return Call.error(RC_COMMENT_NOT_FOUND);
                }
                if (Boolean.parseBoolean(call.param("black"))) {
                    blacklist.add(reply.getUid());
                }
                return new CommonRes();
            }
            default:
                return null;
        }
    }

    private static CommunityItemData card(int type, Object card) {
        CommunityItemData data = new CommunityItemData();
        data.setType(type);
        data.setData(GsonUtil.createGson().toJson(card));
        return data;
    }
}
