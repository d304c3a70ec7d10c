// Part of the stand-in for the app's servers (see ApiServer): the community (/community/*). The
// categories are editors' content, put in through the Java API; posts are what users add (the app's
// /community/post/add, or a test's addPost for another user), kept in memory newest first in their
// category, with the users who like them and who follows whom. Each user sees a post with its own
// like and the author with its own relation (0 none, 1 following, 2 both following each other).
package localserver;

import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.community.BrandUser;
import com.dw.btime.dto.community.BrandUserInfoRes;
import com.dw.btime.dto.community.CategoryFeedsListRes;
import com.dw.btime.dto.community.CategoryPageParams;
import com.dw.btime.dto.community.CategorySimple;
import com.dw.btime.dto.community.CategorySimpleListRes;
import com.dw.btime.dto.community.FeedsItemDataList;
import com.dw.btime.dto.community.ItemDataList;
import com.dw.btime.dto.community.ItemDataRes;
import com.dw.btime.dto.community.Post;
import com.dw.btime.dto.community.PostData;
import com.dw.btime.dto.community.PostRes;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserInfoCategory;
import com.dw.btime.dto.community.UserRelationRes;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommunityArea extends Area {
    /** the rc the app takes for a post that is gone (the post's page says so) */
    public static final int RC_NOT_FOUND = 16001;
    /** posts on one page of a category's list */
    static final int PAGE_SIZE = 20;
    /** item type of a post in a feed (MItemData.type) */
    static final int ITEM_POST = 1;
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
    /** uid -> how often the user opened the community */
    public final Map<Long, Integer> visits = new ConcurrentHashMap<>();

    CommunityArea(ApiServer server) {
        super(server, "/community/");
    }

    /** An editors' category; gives its id. */
    public long addCategory(String name) {
        CategorySimple category = new CategorySimple();
        category.setId(newId());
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

    /** the posts of a category, newest first */
    public List<Post> postsOf(long cid) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.getCid() != null && post.getCid() == cid) {
                list.add(post);
            }
        }
        list.sort((a, b) -> Long.compare(b.getId(), a.getId()));
        return list;
    }

    public boolean follows(long uid, long other) {
        return follows.getOrDefault(uid, Collections.emptySet()).contains(other);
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
        posts.put(post.getId(), post);
        likes.put(post.getId(), ConcurrentHashMap.newKeySet());
        return post;
    }

    /** the post as a user sees it: with the user's own like */
    Post seenBy(Post post, long uid) {
        Post copy = GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(post), Post.class);
        Set<Long> likers = likes.get(post.getId());
        copy.setLikeNum(likers.size());
        copy.setLiked(likers.contains(uid));
        return copy;
    }

    private MItemData item(Post post, long uid) {
        MItemData item = new MItemData();
        item.setId(post.getId());
        item.setType(ITEM_POST);
        item.setData(GsonUtil.createGson().toJson(seenBy(post, uid)));
        return item;
    }

    private int relation(long uid, long other) {
        if (!follows(uid, other)) {
            return 0;
        }
        return follows(other, uid) ? 2 : 1;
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
        int fans = 0;
        for (Set<Long> followed : follows.values()) {
            fans += followed.contains(uid) ? 1 : 0;
        }
        user.setPostNum(postNum);
        user.setFollowNum(follows.getOrDefault(uid, Collections.emptySet()).size());
        user.setFansNum(fans);
        user.setVisitNum(visits.getOrDefault(uid, 0));
        user.setRelation(relation(viewer, uid));
        return user;
    }

    private FeedsItemDataList feed(long cid, int start, long viewer) {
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

    @Override
    protected Object answer(Call call) {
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
                items.setLoadMore(own.size() > PAGE_SIZE);
                UserInfoCategory tab = new UserInfoCategory();
                tab.setCid(0L);
                tab.setType(0);
                tab.setDefault(true);
                tab.setItemDataList(items);
                BrandUser brand = new BrandUser();
                brand.setBrand(0);
                brand.setUser(user(uid, call.uid));
                BrandUserInfoRes res = new BrandUserInfoRes();
                res.setUser(brand);
                res.setCategoryList(new ArrayList<>(Collections.singletonList(tab)));
                return res;
            }
            case "/community/post/add": {
                Post post = call.body(Post.class);
                PostRes res = new PostRes();
                res.setPost(seenBy(keep(call.uid, post), call.uid));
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
                UserRelationRes res = new UserRelationRes();
                res.setRelation(relation(call.uid, other));
                return res;
            }
            default:
                return null;
        }
    }
}
