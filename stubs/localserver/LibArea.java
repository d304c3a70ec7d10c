// Part of the stand-in for the app's servers (see ApiServer): the library (/lib/*, /library/*) and the
// parenting news list (/parenting/news/*). Categories, albums with their audio files, articles, recipes
// and their groups, foods, nutrition plans, recipe materials, playlists, the chosen albums and news are
// what a real server's editors make: tests put them in through the public methods below. Likes (of items
// and of comments), comments and their replies the app posts are kept per user; the top list ranks the
// albums by their plays; visits and reports of missing files are kept as posted. The operator tools
// (/lib/opt/*) act only for the community's operators (CommunityArea.operators): they set comments hot,
// mark them sensitive (hidden from the item's lists), clear reports, delete comments and replies and
// blacklist users. Lists page by the app's start and count (or startIndex, or the id a page starts at,
// where the app sends those).
package localserver;

import com.dw.btime.dto.audio.CategoryListRes;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAlbumListRes;
import com.dw.btime.dto.audio.LibAlbumRes;
import com.dw.btime.dto.audio.LibAudioListRes;
import com.dw.btime.dto.audio.LibAudioLrcRes;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibAudioRes;
import com.dw.btime.dto.audio.LibAudioUrlRes;
import com.dw.btime.dto.audio.LibFM;
import com.dw.btime.dto.audio.LibFMRes;
import com.dw.btime.dto.audio.LibPlaylist;
import com.dw.btime.dto.audio.LibPlaylistListRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.libary.CommentFeedsList;
import com.dw.btime.dto.libary.LibraryCommentContentFeedsListRes;
import com.dw.btime.dto.libary.LibraryCommentFeedsListRes;
import com.dw.btime.dto.library.ILibrary;
import com.dw.btime.dto.library.LibBaseItem;
import com.dw.btime.dto.commons.SearchItem;
import com.dw.btime.dto.commons.SearchKey;
import com.dw.btime.dto.library.LibCategory;
import com.dw.btime.dto.library.LibSearchKey;
import com.dw.btime.dto.library.LibSearchKeyListRes;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibArticleListRes;
import com.dw.btime.dto.news.LibArticleRes;
import com.dw.btime.dto.news.LibItemRes;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.dto.news.LibraryCommentListRes;
import com.dw.btime.dto.news.LibraryCommentRes;
import com.dw.btime.dto.news.LibraryReply;
import com.dw.btime.dto.news.LibraryReplyListRes;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.PTLibSearchItemListRes;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.dto.parenting.SearchGroup;
import com.dw.btime.dto.parenting.SearchGroupListRes;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibFoodListRes;
import com.dw.btime.dto.recipe.LibFoodRes;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeGroup;
import com.dw.btime.dto.recipe.LibRecipeGroupListRes;
import com.dw.btime.dto.recipe.LibRecipeHomepage;
import com.dw.btime.dto.recipe.LibRecipeHomepageRes;
import com.dw.btime.dto.recipe.LibRecipeListRes;
import com.dw.btime.dto.recipe.LibRecipeMaterial;
import com.dw.btime.dto.recipe.LibRecipeMaterialRes;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlanListRes;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlanRes;
import com.dw.btime.dto.recipe.LibRecipeRes;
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
import java.util.function.ToLongFunction;

public class LibArea extends Area {
    /** item types of the library (ILibrary.CONTENT_TYPE_*), as the like and comment paths name them */
    public static final int TYPE_ARTICLE = ILibrary.CONTENT_TYPE_ARTICLE, TYPE_AUDIO = ILibrary.CONTENT_TYPE_AUIDO,
            TYPE_ALBUM = ILibrary.CONTENT_TYPE_AUDIOALBUM, TYPE_RECIPE = ILibrary.CONTENT_TYPE_RECIPE,
            TYPE_FM = ILibrary.CONTENT_TYPE_FM, TYPE_FOOD = ILibrary.CONTENT_TYPE_FOOD,
            TYPE_PLAN = ILibrary.CONTENT_TYPE_RECIPE_PLAN, TYPE_PLAYLIST = ILibrary.CONTENT_TYPE_PLAYLIST;
    /** the app has no code of its own for these refusals: another user's comment or reply, and a user who is no operator */
    public static final int ERR_NOT_AUTHOR = 12006, ERR_NOT_OPERATOR = 12007;
    /** the cell type of a comment in the comment feeds (MItemData) */
    static final int CELL_COMMENT = 30;

    /** content type of a page (0 articles, 5 audio, ...) -> its categories, in order */
    public final Map<Integer, List<LibCategory>> categories = new ConcurrentHashMap<>();
    /** category id -> its albums / articles, in order */
    public final Map<Integer, List<LibAlbum>> albumsByCategory = new ConcurrentHashMap<>();
    public final Map<Integer, List<LibArticle>> articlesByCategory = new ConcurrentHashMap<>();
    /** id -> album (its audioList holds its tracks) / audio */
    public final Map<Integer, LibAlbum> albums = new ConcurrentHashMap<>();
    public final Map<Integer, LibAudio> audios = new ConcurrentHashMap<>();
    public final Map<Integer, LibArticle> articles = new ConcurrentHashMap<>();
    /** audio id -> the file served at its url */
    public final Map<Integer, byte[]> audioFiles = new ConcurrentHashMap<>();
    /** id -> FM (a list of tracks) / recipe */
    public final Map<Integer, LibFM> fms = new ConcurrentHashMap<>();
    public final Map<Integer, LibRecipe> recipes = new ConcurrentHashMap<>();
    /** category id -> its recipes / foods, in order; id -> food */
    public final Map<Integer, List<LibRecipe>> recipesByCategory = new ConcurrentHashMap<>();
    public final Map<Integer, List<LibFood>> foodsByCategory = new ConcurrentHashMap<>();
    public final Map<Integer, LibFood> foods = new ConcurrentHashMap<>();
    /** the recipe groups, in order, and group id -> its recipes */
    public final List<LibRecipeGroup> recipeGroups = new CopyOnWriteArrayList<>();
    public final Map<Integer, List<LibRecipe>> recipesByGroup = new ConcurrentHashMap<>();
    /** id -> nutrition plan / recipe material (opened by their links) */
    public final Map<Integer, LibRecipeNutrientPlan> plans = new ConcurrentHashMap<>();
    public final Map<Integer, LibRecipeMaterial> materials = new ConcurrentHashMap<>();
    /** the audio pages' playlists and the editors' chosen albums, in order */
    public final List<LibPlaylist> playlists = new CopyOnWriteArrayList<>();
    public final List<LibAlbum> chosenAlbums = new CopyOnWriteArrayList<>();
    /** the parenting news list (/parenting/news/list/get) */
    public final List<ParentingDailyNewsItem> news = new CopyOnWriteArrayList<>();
    /** the hot keys of the search pages, and the key an empty search field offers */
    public final List<LibSearchKey> hotKeys = new CopyOnWriteArrayList<>();
    public volatile String defaultKey;
    /** every key searched, oldest first */
    public final List<String> searches = new CopyOnWriteArrayList<>();
    /** "uid/type/itemId" of every like -> when it was made (ms) */
    public final Map<String, Long> likes = new ConcurrentHashMap<>();
    /** the comments and the replies posted, oldest first; "uid/commentId" of every comment like */
    public final List<LibraryComment> comments = new CopyOnWriteArrayList<>();
    public final List<LibraryReply> replies = new CopyOnWriteArrayList<>();
    public final Set<String> commentLikes = ConcurrentHashMap.newKeySet();
    /** ids of the comments an operator set hot / marked sensitive, and of the comments reported */
    public final Set<Long> hotComments = ConcurrentHashMap.newKeySet();
    public final Set<Long> sensitiveComments = ConcurrentHashMap.newKeySet();
    public final Set<Long> reportedComments = ConcurrentHashMap.newKeySet();
    /** the users an operator blacklisted */
    public final Set<Long> blacklist = ConcurrentHashMap.newKeySet();
    /** the visits the app reports ("uid/type/itemId") and its reports of audio files missing ("type/itemId/url/errorMsg") */
    public final List<String> visits = new CopyOnWriteArrayList<>();
    public final List<String> fileReports = new CopyOnWriteArrayList<>();

    /** the items a search shows of each type before "more" */
    public static final int GROUP_SIZE = 3;
    /** a page where the app sends no count; the hot comments the comment list shows; a comment's recent replies; a page of replies */
    static final int PAGE = 20, HOT_SHOWN = 5, RECENT_REPLIES = 3, REPLY_PAGE = 100;

    LibArea(ApiServer server) {
        super(server, "/lib/", "/library/", "/parenting/news/");
    }

    /** Adds a category to the pages of a content type; gives its id. */
    public int addCategory(int contentType, String name) {
        return addCategory(contentType, (int) newId(), name);
    }

    /** a category with an id the app knows (ILibrary.CATEGORIES_ARTICLE_PARENTING lists the news) */
    public int addCategory(int contentType, int id, String name) {
        LibCategory category = new LibCategory();
        category.setId(id);
        category.setName(name);
        category.setType(contentType);
        List<LibCategory> list = categories.computeIfAbsent(contentType, t -> new CopyOnWriteArrayList<>());
        category.setOrder(list.size());
        list.add(category);
        return category.getId();
    }

    public LibAlbum addAlbum(int categoryId, String title) {
        LibAlbum album = item(new LibAlbum(), TYPE_ALBUM, title);
        album.setAudioList(new CopyOnWriteArrayList<>());
        album.setSongNum(0);
        album.setPlayNum(0);
        albums.put(album.getId(), album);
        albumsByCategory.computeIfAbsent(categoryId, c -> new CopyOnWriteArrayList<>()).add(album);
        return album;
    }

    /** Adds a track to an album, with the file the server serves for it. */
    public LibAudio addAudio(int albumId, String title, int seconds, byte[] file) {
        LibAlbum album = albums.get(albumId);
        LibAudio audio = item(new LibAudio(), TYPE_AUDIO, title);
        audio.setAlbumId(albumId);
        audio.setAlbumName(album.getTitle());
        audio.setDuration(seconds * 1000);
        audio.setPlayNum(0);
        audio.setOrder(album.getAudioList().size());
        audio.setUrl(fileUrl(audio.getId()));
        audios.put(audio.getId(), audio);
        audioFiles.put(audio.getId(), file);
        album.getAudioList().add(audio);
        album.setSongNum(album.getAudioList().size());
        return audio;
    }

    public LibArticle addArticle(int categoryId, String title, String url) {
        LibArticle article = item(new LibArticle(), TYPE_ARTICLE, title);
        article.setUrl(url);
        article.setInnerUrl(url);
        articles.put(article.getId(), article);
        articlesByCategory.computeIfAbsent(categoryId, c -> new CopyOnWriteArrayList<>()).add(article);
        return article;
    }

    /** An FM: tracks of albums played as one list. */
    public LibFM addFM(String title, LibAudio... tracks) {
        LibFM fm = item(new LibFM(), TYPE_FM, title);
        fm.setAudioList(new CopyOnWriteArrayList<>(tracks));
        fms.put(fm.getId(), fm);
        return fm;
    }

    /** A recipe of the recipe home page (/lib/recipe/homepage/get). */
    public LibRecipe addRecipe(String title, String url) {
        LibRecipe recipe = item(new LibRecipe(), TYPE_RECIPE, title);
        recipe.setName(title);
        recipe.setUrl(url);
        recipes.put(recipe.getId(), recipe);
        return recipe;
    }

    /** A recipe of a category's recipe page (and of the recipe home page). */
    public LibRecipe addRecipe(int categoryId, String title, String url) {
        LibRecipe recipe = addRecipe(title, url);
        recipesByCategory.computeIfAbsent(categoryId, c -> new CopyOnWriteArrayList<>()).add(recipe);
        return recipe;
    }

    /** A group of the recipe groups page, with its recipes. */
    public LibRecipeGroup addRecipeGroup(String title, LibRecipe... list) {
        LibRecipeGroup group = new LibRecipeGroup();
        group.setGid((int) newId());
        group.setTitle(title);
        recipeGroups.add(group);
        recipesByGroup.put(group.getGid(), new CopyOnWriteArrayList<>(list));
        return group;
    }

    /** A food of a category's food page. */
    public LibFood addFood(int categoryId, String title, String url) {
        LibFood food = item(new LibFood(), TYPE_FOOD, title);
        food.setUrl(url);
        foods.put(food.getId(), food);
        foodsByCategory.computeIfAbsent(categoryId, c -> new CopyOnWriteArrayList<>()).add(food);
        return food;
    }

    /** A nutrition plan (a page the app opens by its id and secret). */
    public LibRecipeNutrientPlan addPlan(String title, String url) {
        LibRecipeNutrientPlan plan = new LibRecipeNutrientPlan();
        plan.setPid((int) newId());
        plan.setSecret(Long.toHexString(newId()));
        plan.setType(TYPE_PLAN);
        plan.setTitle(title);
        plan.setUrl(url);
        plan.setCommentNum(0);
        plans.put(plan.getPid(), plan);
        return plan;
    }

    /** A recipe material (a page the app opens by its id); gives its id. */
    public int addMaterial(String title, String url) {
        LibRecipeMaterial material = new LibRecipeMaterial();
        material.setShowTitle(title);
        material.setUrl(url);
        int id = (int) newId();
        materials.put(id, material);
        return id;
    }

    /** A playlist of the audio pages: tracks of albums. */
    public LibPlaylist addPlaylist(String title, LibAudio... tracks) {
        LibPlaylist playlist = item(new LibPlaylist(), TYPE_PLAYLIST, title);
        playlist.setAudioList(new CopyOnWriteArrayList<>(tracks));
        playlists.add(playlist);
        return playlist;
    }

    public LibSearchKey addHotKey(String key) {
        LibSearchKey hotKey = new LibSearchKey();
        hotKey.setKey(key);
        hotKey.setType(ILibrary.HOT_KEY_TYPE_COMMON);
        hotKeys.add(hotKey);
        return hotKey;
    }

    /** the items of a type whose title holds the key, as search results */
    public List<SearchItem> search(int type, String key) {
        List<LibBaseItem> all = new ArrayList<>();
        all.addAll(type == TYPE_ARTICLE ? articles.values() : type == TYPE_RECIPE ? recipes.values()
                : type == TYPE_ALBUM ? albums.values() : Collections.emptyList());
        all.sort((a, b) -> a.getId() - b.getId());
        List<SearchItem> found = new ArrayList<>();
        for (LibBaseItem item : all) {
            if (key != null && !key.isEmpty() && item.getTitle().toLowerCase().contains(key.toLowerCase())) {
                SearchItem searchItem = new SearchItem();
                searchItem.setType(type);
                searchItem.setData(GsonUtil.createGson().toJson(item));
                found.add(searchItem);
            }
        }
        return found;
    }

    /** Puts an article on the parenting news list, linked as the app links a news article. */
    public ParentingDailyNewsItem addNews(LibArticle article) {
        article.setNews(true);
        ParentingDailyNewsItem item = new ParentingDailyNewsItem();
        item.setDnId(newId());
        item.setAid((long) article.getId());
        item.setTitle(article.getTitle());
        item.setUrl("qbb6url://module?module=news&articleid=" + article.getId() + "&secret=" + article.getSecret());
        news.add(item);
        return item;
    }

    /** the url the server serves an audio file at */
    public String fileUrl(int audioId) {
        return "http://127.0.0.1:" + server.getPort() + "/lib/audio/file/" + audioId + ".mp3";
    }

    private static <T extends LibBaseItem> T item(T item, int type, String title) {
        item.setId((int) newId());
        item.setType(type);
        item.setTitle(title);
        item.setSecret(Long.toHexString(newId()));
        item.setPublishTime(new Date());
        item.setStatus(0);
        item.setLikeNum(0);
        item.setCommentNum(0);
        item.setVisitNum(0);
        return item;
    }

    /** the album, audio or article of a type and id, or null */
    public LibBaseItem item(int type, long id) {
        if (type == TYPE_ALBUM) {
            return albums.get((int) id);
        } else if (type == TYPE_AUDIO) {
            return audios.get((int) id);
        } else if (type == TYPE_ARTICLE) {
            return articles.get((int) id);
        } else if (type == TYPE_RECIPE) {
            return recipes.get((int) id);
        } else if (type == TYPE_FM) {
            return fms.get((int) id);
        } else if (type == TYPE_FOOD) {
            return foods.get((int) id);
        }
        return null;
    }

    public boolean liked(long uid, int type, long itemId) {
        return likes.containsKey(uid + "/" + type + "/" + itemId);
    }

    /** the items of a store that the user liked, of a type, the last liked first */
    private <T> List<T> liked(long uid, int type, Map<Integer, T> store) {
        List<T> list = new ArrayList<>();
        for (Map.Entry<String, Long> like : likesOf(uid, type)) {
            T item = store.get(likedId(like));
            if (item != null) {
                list.add(0, item);
            }
        }
        return list;
    }

    /** the user's likes of a type, the first made first */
    private List<Map.Entry<String, Long>> likesOf(long uid, int type) {
        List<Map.Entry<String, Long>> list = new ArrayList<>();
        for (Map.Entry<String, Long> like : likes.entrySet()) {
            if (like.getKey().startsWith(uid + "/" + type + "/")) {
                list.add(like);
            }
        }
        list.sort(Map.Entry.comparingByValue());
        return list;
    }

    private static int likedId(Map.Entry<String, Long> like) {
        return Integer.parseInt(like.getKey().substring(like.getKey().lastIndexOf('/') + 1));
    }

    /** the comment of an id, or null */
    private LibraryComment comment(long id) {
        for (LibraryComment comment : comments) {
            if (comment.getId() == id) {
                return comment;
            }
        }
        return null;
    }

    /** an item's comments, the last posted first: those shown (not marked sensitive), or those in a set of ids */
    private List<LibraryComment> commentsOf(long itemType, long itemId, Set<Long> in) {
        List<LibraryComment> list = new ArrayList<>();
        for (LibraryComment comment : comments) {
            if (comment.getItemType() == itemType && comment.getItemId() == itemId
                    && (in == null ? !sensitiveComments.contains(comment.getId()) : in.contains(comment.getId()))) {
                list.add(0, comment);
            }
        }
        return list;
    }

    /** a comment's replies, the first posted first */
    private List<LibraryReply> repliesOf(long commentId) {
        List<LibraryReply> list = new ArrayList<>();
        for (LibraryReply reply : replies) {
            if (reply.getCommentId() == commentId) {
                list.add(reply);
            }
        }
        return list;
    }

    /** the comment as a user sees it in a list: its like by the user, its reply count and its recent replies, the last first */
    private LibraryComment shown(LibraryComment comment, long uid) {
        List<LibraryReply> all = repliesOf(comment.getId());
        List<LibraryReply> recent = new ArrayList<>(all.subList(Math.max(0, all.size() - RECENT_REPLIES), all.size()));
        Collections.reverse(recent);
        comment.setReplyList(recent);
        comment.setReplyNum(all.size());
        comment.setLiked(commentLikes.contains(uid + "/" + comment.getId()));
        return comment;
    }

    /** Sets an item's comment count: its comments shown and their replies, as the comment list counts them. */
    private void recount(LibraryComment comment) {
        LibBaseItem item = item(comment.getItemType(), comment.getItemId());
        if (item != null) {
            item.setCommentNum(count(commentsOf(comment.getItemType(), comment.getItemId(), null)));
        }
    }

    private int count(List<LibraryComment> list) {
        int count = list.size();
        for (LibraryComment comment : list) {
            count += repliesOf(comment.getId()).size();
        }
        return count;
    }

    /** Deletes a comment with its replies. */
    private void delete(LibraryComment comment) {
        comments.remove(comment);
        replies.removeAll(repliesOf(comment.getId()));
        hotComments.remove(comment.getId());
        recount(comment);
    }

    /** the comments of a page as the comment list's cells, with their users and the place the next page starts */
    private CommentFeedsList feeds(List<LibraryComment> all, int start, int count, long uid) {
        List<LibraryComment> page = slice(all, start, count);
        List<MItemData> cells = new ArrayList<>();
        for (LibraryComment comment : page) {
            MItemData cell = new MItemData();
            cell.setType(CELL_COMMENT);
            cell.setId(comment.getId());
            cell.setData(GsonUtil.createGson().toJson(shown(comment, uid)));
            cells.add(cell);
        }
        int next = start + page.size();
        CommentFeedsList feeds = new CommentFeedsList();
        feeds.setList(cells);
        feeds.setUserList(users(page, Collections.emptyList()));
        feeds.setLoadMore(next < all.size());
        feeds.setStartIndex(next);
        feeds.setStartId(next < all.size() ? all.get(next).getId() : null);
        return feeds;
    }

    /** the reply answer: a comment's replies (all, or the recent ones), their count and users */
    private LibraryReplyListRes replies(LibraryComment comment, List<LibraryReply> list) {
        LibraryReplyListRes res = new LibraryReplyListRes();
        res.setCommentId(comment.getId());
        res.setAllCount(repliesOf(comment.getId()).size());
        res.setReplyList(list);
        res.setUserList(users(Collections.emptyList(), list));
        return res;
    }

    /** the part of a list from start that holds count items at most */
    private static <T> List<T> slice(List<T> all, int start, int count) {
        return start >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(Math.max(0, start), Math.min(all.size(), start + count)));
    }

    /** where the entry of an id stands in a list (0 when no id is given or none has it: a list from its start) */
    private static <T> int indexOf(List<T> list, ToLongFunction<T> id, long startId) {
        for (int i = 0; i < list.size(); i++) {
            if (id.applyAsLong(list.get(i)) == startId) {
                return i;
            }
        }
        return 0;
    }

    /** the start of the next page, or null after the last one */
    private static Integer next(List<?> all, int start, List<?> page) {
        return start + page.size() < all.size() ? start + page.size() : null;
    }

    @Override
    protected Object answer(Call call) {
        if (call.path.startsWith("/lib/audio/file/")) {
            String name = call.path.substring("/lib/audio/file/".length());
            return audioFiles.get(Integer.parseInt(name.substring(0, name.indexOf('.'))));
        }
        switch (call.path) {
            case "/lib/catagery/items/get": {
                CategoryListRes res = new CategoryListRes();
                res.setList(new ArrayList<>(categories.getOrDefault(call.param("type", -1), Collections.emptyList())));
                return res;
            }
            case "/lib/albums/get/by/catagery":
            case "/lib/recommend/albums/get/by/catagery": {
                LibAlbumListRes res = new LibAlbumListRes();
                List<LibAlbum> list = page(albumsByCategory.getOrDefault(call.param("categoryId", -1), Collections.emptyList()), call);
                for (LibAlbum album : list) {
                    album.setLiked(liked(call.uid, TYPE_ALBUM, album.getId()));
                }
                res.setList(list);
                res.setStart(call.param("start", 0) + list.size());
                return res;
            }
            case "/lib/album/get/by/id": {
                LibAlbum album = albums.get(call.param("id", -1));
                if (album == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                album.setLiked(liked(call.uid, TYPE_ALBUM, album.getId()));
                LibAlbumRes res = new LibAlbumRes();
                res.setData(album);
                res.setAudios(new ArrayList<>(album.getAudioList()));
                return res;
            }
            case "/lib/audio/get": {
                LibAlbum album = albums.get(call.param("albumId", -1));
                if (album == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                LibAudioListRes res = new LibAudioListRes();
                res.setList(new ArrayList<>(album.getAudioList()));
                res.setCount((long) album.getAudioList().size());
                return res;
            }
            case "/lib/audio/url/get/by/id": {
                LibAudio audio = audios.get(call.param("id", -1));
                if (audio == null || !audio.getSecret().equals(call.param("secret"))) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                LibAudioUrlRes res = new LibAudioUrlRes();
                res.setAudio(audio);
                return res;
            }
            case "/lib/audio/lrc/get/by/id": {
                LibAudio audio = audios.get(call.param("id", -1));
                if (audio == null || !audio.getSecret().equals(call.param("secret"))) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                LibAudioLrcRes res = new LibAudioLrcRes();
                res.setAudioLrc(audio.getLrc());
                return res;
            }
            case "/lib/articles/get/by/catagery": {
                LibArticleListRes res = new LibArticleListRes();
                res.setList(page(articlesByCategory.getOrDefault(call.param("categoryId", -1), Collections.emptyList()), call));
                return res;
            }
            case "/lib/article/get/by/id": {
                LibArticle article = articles.get(call.param("id", -1));
                if (article == null || !article.getSecret().equals(call.param("secret"))) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                article.setLiked(liked(call.uid, TYPE_ARTICLE, article.getId()));
                LibArticleRes res = new LibArticleRes();
                res.setData(article);
                return res;
            }
            case "/lib/fm/get/by/id": {
                LibFM fm = fms.get(call.param("id", -1));
                if (fm == null || !fm.getSecret().equals(call.param("secret"))) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                LibFMRes res = new LibFMRes();
                res.setData(fm);
                return res;
            }
            case "/lib/recipe/homepage/get": {
                LibRecipeHomepage homepage = new LibRecipeHomepage();
                homepage.setRecipes(page(new ArrayList<>(recipes.values()), call));
                LibRecipeHomepageRes res = new LibRecipeHomepageRes();
                res.setHomepage(homepage);
                return res;
            }
            case "/parenting/news/list/get": {
                // the app asks for the next page with the startIndex each answer hands back
                int start = call.param("startIndex", 0);
                ParentingDailyNewsListRes res = new ParentingDailyNewsListRes();
                res.setList(page(news, start, call));
                res.setStartIndex(start + res.getList().size());
                return res;
            }
            case "/lib/search/hot/keys/v2": {
                LibSearchKeyListRes res = new LibSearchKeyListRes();
                List<LibSearchKey> list = new ArrayList<>();
                for (LibSearchKey hotKey : hotKeys) {
                    if (hotKey.getType() == call.param("type", 0)) {
                        list.add(hotKey);
                    }
                }
                res.setList(list);
                res.setDefaultKey(defaultKey);
                if (defaultKey != null) {
                    LibSearchKey key = new LibSearchKey();
                    key.setKey(defaultKey);
                    res.setLibSearchKey(key);
                }
                return res;
            }
            case "/lib/items/group/search/v3": {
                String key = call.body(SearchKey.class).getKey();
                searches.add(String.valueOf(key));
                List<SearchGroup> groups = new ArrayList<>();
                for (int type : new int[] {TYPE_ARTICLE, TYPE_ALBUM, TYPE_RECIPE}) {
                    List<SearchItem> found = search(type, key);
                    if (!found.isEmpty()) {
                        SearchGroup group = new SearchGroup();
                        group.setLibType(type);
                        group.setList(new ArrayList<>(found.subList(0, Math.min(GROUP_SIZE, found.size()))));
                        group.setNeedMore(found.size() > GROUP_SIZE);
                        groups.add(group);
                    }
                }
                SearchGroupListRes res = new SearchGroupListRes();
                res.setList(groups);
                res.setMatchWords(Collections.singletonList(key));
                return res;
            }
            case "/lib/items/search/v3": {
                String key = call.body(SearchKey.class).getKey();
                searches.add(String.valueOf(key));
                PTLibSearchItemListRes res = new PTLibSearchItemListRes();
                res.setList(page(search(call.param("type", -1), key), call));
                res.setMatchWords(Collections.singletonList(key));
                return res;
            }
            case "/lib/liked/article/item/get": {
                // the user's favourite articles (the ones liked), by id; the app pages these four lists by its last item's id
                List<LibArticle> liked = new ArrayList<>();
                articles.values().stream().filter(a -> liked(call.uid, TYPE_ARTICLE, a.getId()))
                        .sorted((a, b) -> Integer.compare(a.getId(), b.getId())).forEach(liked::add);
                LibArticleListRes res = new LibArticleListRes();
                res.setList(pageAfter(liked, call, LibArticle::getId));
                return res;
            }
            case "/lib/item/like":
            case "/lib/item/unlike": {
                int type = call.param("type", -1);
                long itemId = call.param("itemId", -1L);
                LibBaseItem item = item(type, itemId);
                LibRecipeNutrientPlan plan = type == TYPE_PLAN ? plans.get((int) itemId) : null;
                if (item == null && plan == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                boolean like = call.path.endsWith("/like");
                String key = call.uid + "/" + type + "/" + itemId;
                if (like ? likes.putIfAbsent(key, System.currentTimeMillis()) != null : likes.remove(key) == null) {
                    return Call.error(like ? ILibrary.ERR_ALREADY_IS_LIKED : ILibrary.ERR_IS_NOT_LIKED);
                }
                if (item != null) {
                    item.setLikeNum(item.getLikeNum() + (like ? 1 : -1));
                }
                LibItemRes res = new LibItemRes();
                if (like && (type == TYPE_RECIPE || type == TYPE_PLAN)) {
                    res.setData(GsonUtil.createGson().toJson(item != null ? item : plan)); // the app keeps the liked recipe or plan
                }
                return res;
            }
            case "/lib/item/play": {
                // playStatus 1: a track starts playing (2: it stops)
                LibAudio audio = call.param("type", -1) == TYPE_AUDIO ? audios.get(call.param("itemId", -1)) : null;
                if (audio == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                if (call.param("playStatus", 0) == 1) {
                    audio.setPlayNum(audio.getPlayNum() + 1);
                    LibAlbum album = albums.get(audio.getAlbumId());
                    album.setPlayNum(album.getPlayNum() + 1);
                }
                return new CommonRes();
            }
            case "/library/comment/add": {
                LibraryComment comment = call.body(LibraryComment.class);
                LibBaseItem item = comment.getItemType() == null || comment.getItemId() == null ? null
                        : item(comment.getItemType(), comment.getItemId());
                if (item == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                if (comment.getData() == null || comment.getData().trim().isEmpty()) {
                    return Call.error(ILibrary.ERR_TEXT_REQUIRED);
                }
                comment.setId(newId());
                comment.setUid(call.uid);
                comment.setCreateTime(new Date());
                comment.setLikeNum(0);
                comment.setReplyNum(0);
                comments.add(comment);
                recount(comment);
                LibraryCommentRes res = new LibraryCommentRes();
                res.setLibraryComment(comment);
                res.setUserDataList(users(Collections.singletonList(comment), Collections.emptyList()));
                return res;
            }
            case "/library/comment/content/get/v2": {
                // the comment list's first page: the hot comments, then all, the last posted first
                long itemType = call.param("itemType", -1L), itemId = call.param("itemId", -1L);
                if (item((int) itemType, itemId) == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                List<LibraryComment> hot = commentsOf(itemType, itemId, hotComments), all = commentsOf(itemType, itemId, null);
                LibraryCommentContentFeedsListRes res = new LibraryCommentContentFeedsListRes();
                if (!hot.isEmpty()) {
                    res.setHotCommentFeedsList(feeds(hot, 0, HOT_SHOWN, call.uid));
                    res.getHotCommentFeedsList().setAllCount(hot.size());
                }
                res.setAllCommentFeedsList(feeds(all, 0, PAGE, call.uid));
                res.getAllCommentFeedsList().setAllCount(count(all));
                return res;
            }
            case "/library/comment/list/get/v2": {
                // the comment list's next pages
                List<LibraryComment> all = commentsOf(call.param("itemType", -1L), call.param("itemId", -1L), null);
                LibraryCommentFeedsListRes res = new LibraryCommentFeedsListRes();
                res.setCommentFeedsList(feeds(all, call.param("startIndex", 0), call.param("count", PAGE), call.uid));
                res.getCommentFeedsList().setAllCount(count(all));
                return res;
            }
            case "/library/hot/comment/list/get":
            case "/lib/opt/library/comment/list/get": {
                // the hot comments; for an operator, the comments reported (statusType 1) or marked sensitive (2)
                boolean opt = call.path.startsWith("/lib/opt/");
                if (opt && !server.community.operators.contains(call.uid)) {
                    return Call.error(ERR_NOT_OPERATOR);
                }
                List<LibraryComment> all = commentsOf(call.param("itemType", -1L), call.param("itemId", -1L),
                        !opt ? hotComments : call.param("statusType", 0) == 2 ? sensitiveComments : reportedComments);
                int start = indexOf(all, LibraryComment::getId, call.param("startId", 0L));
                List<LibraryComment> page = slice(all, start, call.param("count", PAGE));
                for (LibraryComment comment : page) {
                    shown(comment, call.uid);
                }
                LibraryCommentListRes res = new LibraryCommentListRes();
                res.setCommentList(page);
                res.setUserDataList(users(page, Collections.emptyList()));
                res.setStartId(next(all, start, page) == null ? null : all.get(start + page.size()).getId());
                return res;
            }
            case "/library/comment/get/by/id": {
                // a comment with its first page of replies, the first posted first
                LibraryComment comment = comment(call.param("commentId", -1L));
                if (comment == null) {
                    return Call.error(ILibrary.ERR_ITEM_COMMENT_NOT_EXISTED);
                }
                List<LibraryReply> all = repliesOf(comment.getId());
                shown(comment, call.uid).setReplyList(slice(all, 0, REPLY_PAGE));
                LibraryCommentRes res = new LibraryCommentRes();
                res.setLibraryComment(comment);
                res.setReplyStartId(all.size() > REPLY_PAGE ? all.get(REPLY_PAGE).getId() : null);
                res.setUserDataList(users(Collections.singletonList(comment), Collections.emptyList()));
                return res;
            }
            case "/library/reply/list/get": {
                LibraryComment comment = comment(call.param("commentId", -1L));
                if (comment == null) {
                    return Call.error(ILibrary.ERR_ITEM_COMMENT_NOT_EXISTED);
                }
                List<LibraryReply> all = repliesOf(comment.getId());
                int start = indexOf(all, LibraryReply::getId, call.param("replyStartId", 0L));
                List<LibraryReply> page = slice(all, start, call.param("count", REPLY_PAGE));
                LibraryReplyListRes res = replies(comment, page);
                res.setReplyStartId(next(all, start, page) == null ? null : all.get(start + page.size()).getId());
                return res;
            }
            case "/library/comment/like": {
                LibraryComment comment = comment(call.param("commentId", -1L));
                if (comment == null) {
                    return Call.error(ILibrary.ERR_ITEM_COMMENT_NOT_EXISTED);
                }
                boolean like = Boolean.parseBoolean(call.param("like"));
                String key = call.uid + "/" + comment.getId();
                if (like ? !commentLikes.add(key) : !commentLikes.remove(key)) {
                    return Call.error(like ? ILibrary.ERR_ALREADY_IS_LIKED : ILibrary.ERR_IS_NOT_LIKED);
                }
                comment.setLikeNum(comment.getLikeNum() + (like ? 1 : -1));
                LibraryCommentRes res = new LibraryCommentRes();
                res.setLibraryComment(shown(comment, call.uid));
                return res;
            }
            case "/library/comment/delete":
            case "/lib/opt/library/comment/delete": {
                // the author deletes a comment, or an operator (who may blacklist its author too)
                boolean opt = call.path.startsWith("/lib/opt/");
                if (opt && !server.community.operators.contains(call.uid)) {
                    return Call.error(ERR_NOT_OPERATOR);
                }
                LibraryComment comment = comment(call.param(opt ? "id" : "commentId", -1L));
                if (comment == null) {
                    return Call.error(ILibrary.ERR_ITEM_COMMENT_NOT_EXISTED);
                }
                if (!opt && comment.getUid() != call.uid) {
                    return Call.error(ERR_NOT_AUTHOR);
                }
                delete(comment);
                if (opt && Boolean.parseBoolean(call.param("black"))) {
                    blacklist.add(comment.getUid());
                }
                LibraryCommentRes res = new LibraryCommentRes();
                res.setLibraryComment(comment); // the page shows one comment less on the item
                return res;
            }
            case "/library/reply/add": {
                LibraryReply reply = call.body(LibraryReply.class);
                LibraryComment comment = reply.getCommentId() == null ? null : comment(reply.getCommentId());
                if (comment == null) {
                    return Call.error(ILibrary.ERR_ITEM_COMMENT_NOT_EXISTED);
                }
                if (reply.getData() == null || reply.getData().trim().isEmpty()) {
                    return Call.error(ILibrary.ERR_TEXT_REQUIRED);
                }
                reply.setId(newId());
                reply.setUid(call.uid);
                reply.setItemId(comment.getItemId());
                reply.setItemType(comment.getItemType());
                reply.setCreateTime(new Date());
                reply.setStatus(0);
                reply.setUserName(screenName(call.uid));
                reply.setUserToName(screenName(reply.getUidTo()));
                replies.add(reply);
                recount(comment);
                // the comment list takes the comment's recent replies; the comment's page, the new one
                return replies(comment, Boolean.parseBoolean(call.param("withRecentList"))
                        ? shown(comment, call.uid).getReplyList() : Collections.singletonList(reply));
            }
            case "/library/reply/delete":
            case "/lib/opt/library/reply/delete": {
                // the reply's author or the comment's deletes a reply, or an operator (who may blacklist its author too)
                boolean opt = call.path.startsWith("/lib/opt/");
                if (opt && !server.community.operators.contains(call.uid)) {
                    return Call.error(ERR_NOT_OPERATOR);
                }
                long replyId = call.param(opt ? "id" : "replyId", -1L);
                LibraryReply reply = replies.stream().filter(r -> r.getId() == replyId).findFirst().orElse(null);
                LibraryComment comment = reply == null ? null : comment(reply.getCommentId());
                if (comment == null) {
                    return Call.error(ILibrary.ERR_ITEM_COMMENT_NOT_EXISTED);
                }
                if (!opt && reply.getUid() != call.uid && comment.getUid() != call.uid) {
                    return Call.error(ERR_NOT_AUTHOR);
                }
                replies.remove(reply);
                recount(comment);
                if (opt && Boolean.parseBoolean(call.param("black"))) {
                    blacklist.add(reply.getUid());
                }
                return replies(comment, shown(comment, call.uid).getReplyList());
            }
            case "/lib/opt/library/comment/set/hot":
            case "/lib/opt/comment/sensitive":
            case "/lib/opt/library/comment/complain/ignore": {
                // an operator sets a comment hot (or not), marks it sensitive, or clears its reports
                if (!server.community.operators.contains(call.uid)) {
                    return Call.error(ERR_NOT_OPERATOR);
                }
                LibraryComment comment = comment(call.param("id", -1L));
                if (comment == null) {
                    return Call.error(ILibrary.ERR_ITEM_COMMENT_NOT_EXISTED);
                }
                if (call.path.endsWith("/hot") && Boolean.parseBoolean(call.param("hot"))) {
                    hotComments.add(comment.getId());
                } else if (call.path.endsWith("/hot")) {
                    hotComments.remove(comment.getId());
                } else if (call.path.endsWith("/sensitive")) {
                    sensitiveComments.add(comment.getId());
                    hotComments.remove(comment.getId());
                    recount(comment);
                } else {
                    reportedComments.remove(comment.getId());
                }
                LibraryCommentRes res = new LibraryCommentRes();
                res.setLibraryComment(shown(comment, call.uid));
                return res;
            }
            case "/lib/opt/black/user/add": {
                if (!server.community.operators.contains(call.uid)) {
                    return Call.error(ERR_NOT_OPERATOR);
                }
                long uid = call.param("uid", 0L);
                if (!server.users.users.containsKey(uid)) {
                    return Call.error(ImArea.RC_NO_USER);
                }
                blacklist.add(uid);
                return new CommonRes();
            }
            case "/lib/item/visited": {
                // the app reports each opening of an article, recipe or food: its read count
                LibBaseItem item = item(call.param("type", -1), call.param("itemId", -1L));
                if (item == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                item.setVisitNum(item.getVisitNum() + 1);
                visits.add(call.uid + "/" + call.param("type") + "/" + call.param("itemId"));
                return new CommonRes();
            }
            case "/lib/item/report/file/notexit": {
                fileReports.add(call.param("type") + "/" + call.param("itemId") + "/" + call.param("url") + "/" + call.param("errorMsg"));
                return new CommonRes();
            }
            case "/lib/album/recommend/list/get":
            case "/lib/album/toplist/get": {
                // the editors' chosen albums; the top list: the albums played most first
                List<LibAlbum> all = new ArrayList<>(chosenAlbums);
                if (call.path.endsWith("/toplist/get")) {
                    all = new ArrayList<>(albums.values());
                    all.sort((a, b) -> a.getPlayNum().equals(b.getPlayNum()) ? a.getId() - b.getId() : b.getPlayNum() - a.getPlayNum());
                }
                List<LibAlbum> list = page(all, call);
                for (LibAlbum album : list) {
                    album.setLiked(liked(call.uid, TYPE_ALBUM, album.getId()));
                }
                LibAlbumListRes res = new LibAlbumListRes();
                res.setList(list);
                res.setStart(next(all, call.param("start", 0), list));
                return res;
            }
            case "/lib/playlists/get": {
                List<LibPlaylist> list = page(playlists, call);
                LibPlaylistListRes res = new LibPlaylistListRes();
                res.setLibPlaylistList(list);
                res.setStart(next(playlists, call.param("start", 0), list));
                return res;
            }
            case "/lib/audio/get/by/id": {
                LibAudio audio = audios.get(call.param("id", -1));
                if (audio == null || !audio.getSecret().equals(call.param("secret"))) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                audio.setLiked(liked(call.uid, TYPE_AUDIO, audio.getId()));
                LibAudioRes res = new LibAudioRes();
                res.setAudio(audio);
                res.setAlbum(albums.get(audio.getAlbumId()));
                return res;
            }
            case "/lib/audio/next/get": {
                // an FM's tracks, in order (mode 1) or shuffled
                LibFM fm = fms.get(call.param("fmId", -1));
                if (fm == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                List<LibAudio> list = new ArrayList<>(fm.getAudioList());
                if (call.param("mode", 0) != 1) {
                    Collections.shuffle(list);
                }
                LibAudioListRes res = new LibAudioListRes();
                res.setList(list);
                res.setCount((long) list.size());
                return res;
            }
            case "/lib/food/get/by/category": {
                List<LibFood> all = foodsByCategory.getOrDefault(call.param("categoryId", -1), Collections.emptyList());
                LibFoodListRes res = new LibFoodListRes();
                res.setList(page(all, call));
                res.setCount((long) all.size());
                return res;
            }
            case "/lib/food/get/by/id":
            case "/lib/recipe/get/by/id": {
                boolean food = call.path.startsWith("/lib/food/");
                LibBaseItem item = item(food ? TYPE_FOOD : TYPE_RECIPE, call.param("id", -1));
                if (item == null || !item.getSecret().equals(call.param("secret"))) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                item.setLiked(liked(call.uid, item.getType(), item.getId()));
                if (food) {
                    LibFoodRes res = new LibFoodRes();
                    res.setFood((LibFood) item);
                    return res;
                }
                LibRecipeRes res = new LibRecipeRes();
                res.setData((LibRecipe) item);
                return res;
            }
            case "/lib/recipes/get/by/catagery": {
                LibRecipeListRes res = new LibRecipeListRes();
                res.setList(page(recipesByCategory.getOrDefault(call.param("categoryId", -1), Collections.emptyList()), call));
                return res;
            }
            case "/lib/recipe/group/get": {
                LibRecipeGroupListRes res = new LibRecipeGroupListRes();
                res.setList(new ArrayList<>(recipeGroups));
                return res;
            }
            case "/lib/recipe/get/by/gid":
            case "/lib/recommend/recipe/get": {
                // a group's recipes; the recommended recipes: all of the recipe pages
                List<LibRecipe> all = call.path.endsWith("/gid") ? recipesByGroup.get(call.param("id", -1)) : new ArrayList<>(recipes.values());
                if (all == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                } else if (!call.path.endsWith("/gid")) {
                    all.sort((a, b) -> a.getId() - b.getId());
                }
                int start = call.param("startIndex", 0);
                List<LibRecipe> list = slice(all, start, PAGE);
                LibRecipeListRes res = new LibRecipeListRes();
                res.setList(list);
                res.setStartIndex(next(all, start, list));
                return res;
            }
            case "/lib/recommend/recipe/plan/get/by/id": {
                LibRecipeNutrientPlan plan = plans.get(call.param("id", -1));
                if (plan == null || !plan.getSecret().equals(call.param("secret"))) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                plan.setLike(liked(call.uid, TYPE_PLAN, plan.getPid()));
                LibRecipeNutrientPlanRes res = new LibRecipeNutrientPlanRes();
                res.setPlan(plan);
                return res;
            }
            case "/lib/recommend/recipe/material/get/by/id": {
                LibRecipeMaterial material = materials.get(call.param("id", -1));
                if (material == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                LibRecipeMaterialRes res = new LibRecipeMaterialRes();
                res.setMaterial(material);
                return res;
            }
            case "/lib/liked/album/item/get": {
                List<LibAlbum> list = pageAfter(liked(call.uid, TYPE_ALBUM, albums), call, LibAlbum::getId);
                list.forEach(album -> album.setLiked(true));
                LibAlbumListRes res = new LibAlbumListRes();
                res.setList(list);
                return res;
            }
            case "/lib/liked/recipe/item/get": {
                List<LibRecipe> list = pageAfter(liked(call.uid, TYPE_RECIPE, recipes), call, LibRecipe::getId);
                list.forEach(recipe -> recipe.setLiked(true));
                LibRecipeListRes res = new LibRecipeListRes();
                res.setList(list);
                return res;
            }
            case "/lib/liked/food/item/get": {
                List<LibFood> list = pageAfter(liked(call.uid, TYPE_FOOD, foods), call, LibFood::getId);
                list.forEach(food -> food.setLiked(true));
                LibFoodListRes res = new LibFoodListRes();
                res.setList(list);
                return res;
            }
            case "/lib/recipe/plan/liked/get": {
                List<LibRecipeNutrientPlan> all = liked(call.uid, TYPE_PLAN, plans);
                int start = call.param("startIndex", 0);
                List<LibRecipeNutrientPlan> list = slice(all, start, call.param("count", PAGE));
                list.forEach(plan -> plan.setLike(true));
                LibRecipeNutrientPlanListRes res = new LibRecipeNutrientPlanListRes();
                res.setList(list);
                res.setStartIndex(next(all, start, list));
                return res;
            }
            case "/lib/liked/audio/item/get": {
                // the last liked first (DESC); or, from the time of the like the app synced last, the next ones
                List<Map.Entry<String, Long>> all = likesOf(call.uid, TYPE_AUDIO);
                long after = call.param("updateTime", 0L);
                if ("DESC".equals(call.param("sort"))) {
                    Collections.reverse(all);
                } else {
                    all.removeIf(like -> like.getValue() <= after);
                }
                List<Map.Entry<String, Long>> page = slice(all, 0, call.param("count", PAGE));
                List<LibAudio> list = new ArrayList<>();
                for (Map.Entry<String, Long> like : page) {
                    LibAudio audio = audios.get(likedId(like));
                    audio.setLiked(true);
                    list.add(audio);
                }
                LibAudioListRes res = new LibAudioListRes();
                res.setList(list);
                res.setUpdateTime(page.isEmpty() ? null : page.get(page.size() - 1).getValue());
                return res;
            }
            default:
                return null;
        }
    }


    /** the users of comments (with the replies they show) and of replies, each once */
    private List<UserData> users(List<LibraryComment> list, List<LibraryReply> replyList) {
        Set<Long> uids = new LinkedHashSet<>();
        List<LibraryReply> all = new ArrayList<>(replyList);
        for (LibraryComment comment : list) {
            uids.add(comment.getUid());
            if (comment.getReplyList() != null) {
                all.addAll(comment.getReplyList());
            }
        }
        for (LibraryReply reply : all) {
            uids.add(reply.getUid());
            uids.add(reply.getUidTo());
        }
        List<UserData> users = new ArrayList<>();
        for (Long uid : uids) {
            UserData user = uid == null ? null : server.users.users.get(uid);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    private String screenName(Long uid) {
        UserData user = uid == null ? null : server.users.users.get(uid);
        return user == null ? null : user.getScreenName();
    }
}
