// Part of the stand-in for the app's servers (see ApiServer): the library (/lib/*, /library/*) and the
// parenting news list (/parenting/news/*). Categories, albums with their audio files, articles and news
// are what a real server's editors make: tests put them in through the public methods below. Likes and
// comments the app posts are kept per user; lists page by the app's start and count.
package localserver;

import com.dw.btime.dto.audio.CategoryListRes;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAlbumListRes;
import com.dw.btime.dto.audio.LibAlbumRes;
import com.dw.btime.dto.audio.LibAudioListRes;
import com.dw.btime.dto.audio.LibAudioLrcRes;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibAudioUrlRes;
import com.dw.btime.dto.audio.LibFM;
import com.dw.btime.dto.audio.LibFMRes;
import com.dw.btime.dto.commons.CommonRes;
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
import com.dw.btime.dto.news.LibraryCommentRes;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.PTLibSearchItemListRes;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.dto.parenting.SearchGroup;
import com.dw.btime.dto.parenting.SearchGroupListRes;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeHomepage;
import com.dw.btime.dto.recipe.LibRecipeHomepageRes;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LibArea extends Area {
    /** item types of the library (ILibrary.CONTENT_TYPE_*), as the like and comment paths name them */
    public static final int TYPE_ARTICLE = ILibrary.CONTENT_TYPE_ARTICLE, TYPE_AUDIO = ILibrary.CONTENT_TYPE_AUIDO,
            TYPE_ALBUM = ILibrary.CONTENT_TYPE_AUDIOALBUM, TYPE_RECIPE = ILibrary.CONTENT_TYPE_RECIPE,
            TYPE_FM = ILibrary.CONTENT_TYPE_FM;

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
    /** the parenting news list (/parenting/news/list/get) */
    public final List<ParentingDailyNewsItem> news = new CopyOnWriteArrayList<>();
    /** the hot keys of the search pages, and the key an empty search field offers */
    public final List<LibSearchKey> hotKeys = new CopyOnWriteArrayList<>();
    public volatile String defaultKey;
    /** every key searched, oldest first */
    public final List<String> searches = new CopyOnWriteArrayList<>();
    /** "uid/type/itemId" of every like */
    public final Set<String> likes = ConcurrentHashMap.newKeySet();
    /** the comments posted, oldest first */
    public final List<LibraryComment> comments = new CopyOnWriteArrayList<>();

    /** the items a search shows of each type before "more" */
    public static final int GROUP_SIZE = 3;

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
        }
        return null;
    }

    public boolean liked(long uid, int type, long itemId) {
        return likes.contains(uid + "/" + type + "/" + itemId);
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
            case "/lib/albums/get/by/catagery": {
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
                article.setVisitNum(article.getVisitNum() + 1);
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
                ParentingDailyNewsListRes res = new ParentingDailyNewsListRes();
                res.setList(page(news, call));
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
                // the user's favourite articles (the ones liked), by id
                List<LibArticle> liked = new ArrayList<>();
                articles.values().stream().filter(a -> liked(call.uid, TYPE_ARTICLE, a.getId()))
                        .sorted((a, b) -> Integer.compare(a.getId(), b.getId())).forEach(liked::add);
                LibArticleListRes res = new LibArticleListRes();
                res.setList(page(liked, call));
                return res;
            }
            case "/lib/item/like":
            case "/lib/item/unlike": {
                int type = call.param("type", -1);
                long itemId = call.param("itemId", -1L);
                LibBaseItem item = item(type, itemId);
                if (item == null) {
                    return Call.error(ILibrary.ERR_ITEM_NOT_EXIST);
                }
                boolean like = call.path.endsWith("/like");
                String key = call.uid + "/" + type + "/" + itemId;
                if (like ? !likes.add(key) : !likes.remove(key)) {
                    return Call.error(like ? ILibrary.ERR_ALREADY_IS_LIKED : ILibrary.ERR_IS_NOT_LIKED);
                }
                item.setLikeNum(item.getLikeNum() + (like ? 1 : -1));
                LibItemRes res = new LibItemRes();
                if (like && type == TYPE_RECIPE) {
                    res.setData(GsonUtil.createGson().toJson(item)); // the app keeps the liked recipe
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
                item.setCommentNum(item.getCommentNum() + 1);
                comment.setId(newId());
                comment.setUid(call.uid);
                comment.setCreateTime(new Date());
                comment.setLikeNum(0);
                comment.setReplyNum(0);
                comments.add(comment);
                LibraryCommentRes res = new LibraryCommentRes();
                res.setLibraryComment(comment);
                res.setUserDataList(users(Collections.singletonList(comment)));
                return res;
            }
            default:
                return null;
        }
    }


    private List<UserData> users(List<LibraryComment> list) {
        List<UserData> users = new ArrayList<>();
        for (LibraryComment comment : list) {
            UserData user = server.users.users.get(comment.getUid());
            if (user != null && !users.contains(user)) {
                users.add(user);
            }
        }
        return users;
    }
}
