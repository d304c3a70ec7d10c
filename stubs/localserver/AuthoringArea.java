// Part of the stand-in for the app's servers (see ApiServer): the authoring area, what the app's editors
// make for its media tools: story templates (/bbstory/), filters, music and stickers (/authoring/), and
// photo posters (/mediaedit/). A test puts the content in through the public methods; the area answers
// the app's list and get paths from it. A story made for a baby (addStory: a template, its type and
// timing) is opened by its id and secret (the id in base 36) by the baby's relatives. Template packages and music are kept by the file area.
package localserver;

import com.dranoria.bbstory.dto.bbstory.BBStoryData;
import com.dranoria.bbstory.dto.bbstory.BBStoryDataRes;
import com.dranoria.bbstory.dto.bbstory.BBStoryTemplateInfoListRes;
import com.dranoria.bbstory.dto.bbstory.BBStoryThemePreviewInfo;
import com.dranoria.bbstory.dto.bbstory.BBStoryThemePreviewInfoListRes;
import com.dranoria.bbstory.dto.bbstory.TemplateInfo;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusic;
import com.dranoria.videoedit.dto.authoring.api.AuthoringMusicListRes;
import com.dranoria.videoedit.dto.authoring.api.AuthoringStickerFeedsRes;
import com.dw.btime.dto.PhotoPosterDataRes;
import com.dw.btime.dto.PhotoPosterPage;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringFilterListRes;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringRecommendStickerCategoryListRes;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.authoring.api.AuthoringStickerCategory;
import com.dw.btime.dto.authoring.api.AuthoringStickerCategoryListRes;
import com.dw.btime.dto.authoring.api.AuthoringStickerListRes;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeries;
import com.dw.btime.dto.authoring.api.AuthoringStickerSeriesListRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AuthoringArea extends Area {
    /** the filter lists by purpose (the app asks with purpose 1 for video, without one for photos) */
    public static final int PURPOSE_PHOTO = 0;
    public static final int PURPOSE_VIDEO = 1;
    /** the rc the app takes for a story that doesn't exist */
    public static final int RC_NO_STORY = 24000;
    /** how many stickers one page of the video sticker feed holds */
    private static final int STICKER_PAGE = 20;

    /** story templates, with the preview shown for each in the template store */
    public final List<TemplateInfo> templates = new CopyOnWriteArrayList<>();
    public final Map<Long, BBStoryThemePreviewInfo> previews = new ConcurrentHashMap<>();
    public final Map<Integer, List<AuthoringFilter>> filters = new ConcurrentHashMap<>();
    public final List<AuthoringMusic> music = new CopyOnWriteArrayList<>();
    /** the sticker feed of the video editor */
    public final List<com.dranoria.videoedit.dto.authoring.api.AuthoringSticker> videoStickers = new CopyOnWriteArrayList<>();
    /** the photo editor's sticker store: categories, each with its series of stickers */
    public final List<AuthoringStickerCategory> stickerCategories = new CopyOnWriteArrayList<>();
    /** the photo editor's recommended stickers, by category */
    public final List<AuthoringRecommendStickerCategory> recommendCategories = new CopyOnWriteArrayList<>();
    public final Map<Long, PhotoPosterPage> posters = new ConcurrentHashMap<>();
    /** sid -> a story made for a baby, and sid -> that baby's bid */
    public final Map<Long, BBStoryData> stories = new ConcurrentHashMap<>();
    public final Map<Long, Long> storyBabies = new ConcurrentHashMap<>();

    public AuthoringArea(ApiServer server) {
        super(server, "/authoring/", "/bbstory/", "/mediaedit/");
    }

    /** A story of a template made for a baby; gives its sid. */
    public long addStory(long bid, TemplateInfo template, int storyType, Long timing) {
        BBStoryData story = new BBStoryData();
        story.setTemplateInfo(template);
        story.setStoryType(storyType);
        story.setTiming(timing);
        long sid = newId();
        stories.put(sid, story);
        storyBabies.put(sid, bid);
        return sid;
    }

    /** a file (a template package, music) kept by the file area; its URL */
    public String addFile(byte[] content, String ext) {
        return server.files.url(server.files.put(content, ext));
    }

    /** a template with its store preview; the template gets an id if it has none */
    public TemplateInfo addTemplate(TemplateInfo template) {
        if (template.getTmpId() == null) {
            template.setTmpId(newId());
        }
        templates.add(template);
        BBStoryThemePreviewInfo preview = new BBStoryThemePreviewInfo();
        preview.setTmpId(template.getTmpId());
        preview.setName(template.getName());
        preview.setThumb(template.getThumb());
        preview.setMinFileCount(template.getMinFileCount());
        preview.setMaxFileCount(template.getMaxFileCount());
        preview.setVersion(template.getVersion());
        previews.put(template.getTmpId(), preview);
        return template;
    }

    public AuthoringFilter addFilter(int purpose, AuthoringFilter filter) {
        if (filter.getFtId() == null) {
            filter.setFtId(newId());
        }
        filters.computeIfAbsent(purpose, p -> new CopyOnWriteArrayList<>()).add(filter);
        return filter;
    }

    public PhotoPosterPage addPoster(PhotoPosterPage poster) {
        if (poster.getPpid() == null) {
            poster.setPpid(newId());
        }
        posters.put(poster.getPpid(), poster);
        return poster;
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/bbstory/template/list/get": {
                BBStoryTemplateInfoListRes res = new BBStoryTemplateInfoListRes();
                List<TemplateInfo> list = new ArrayList<>();
                for (TemplateInfo template : templates) {
                    if (supported(template.getVersion(), call)) {
                        list.add(template);
                    }
                }
                res.setTemplateInfoList(list);
                return res;
            }
            case "/bbstory/template/preview/list/get": {
                BBStoryThemePreviewInfoListRes res = new BBStoryThemePreviewInfoListRes();
                List<BBStoryThemePreviewInfo> list = new ArrayList<>();
                for (TemplateInfo template : templates) {
                    BBStoryThemePreviewInfo preview = previews.get(template.getTmpId());
                    if (preview != null && supported(preview.getVersion(), call)) {
                        list.add(preview);
                    }
                }
                res.setPreviewInfoList(list);
                return res;
            }
            case "/authoring/filter/list/get": {
                AuthoringFilterListRes res = new AuthoringFilterListRes();
                List<AuthoringFilter> list = filters.get(call.param("purpose", PURPOSE_PHOTO));
                res.setFilters(list == null ? new ArrayList<>() : new ArrayList<>(list));
                return res;
            }
            case "/authoring/music/list/get": {
                AuthoringMusicListRes res = new AuthoringMusicListRes();
                res.setList(new ArrayList<>(music));
                return res;
            }
            case "/authoring/sticker/list/get": {
                // pages by the startIndex of the page before; the next page starts where this ends
                int start = Math.max(0, call.param("startIndex", 0));
                int end = Math.min(videoStickers.size(), start + STICKER_PAGE);
                AuthoringStickerFeedsRes res = new AuthoringStickerFeedsRes();
                res.setStickers(start < end ? new ArrayList<>(videoStickers.subList(start, end)) : new ArrayList<>());
                res.setStartIndex(end);
                res.setLoadMore(end < videoStickers.size());
                return res;
            }
            case "/authoring/sticker/category/list/get": {
                AuthoringStickerCategoryListRes res = new AuthoringStickerCategoryListRes();
                res.setCategories(new ArrayList<>(stickerCategories));
                return res;
            }
            case "/authoring/sticker/series/list/get/by/category": {
                long scId = call.param("scId", 0L);
                List<AuthoringStickerSeries> all = new ArrayList<>();
                for (AuthoringStickerCategory category : stickerCategories) {
                    if (category.getScId() != null && category.getScId() == scId && category.getSerieses() != null) {
                        all.addAll(category.getSerieses());
                    }
                }
                int start = Math.max(0, call.param("startIndex", 0));
                int end = Math.min(all.size(), start + Math.max(1, call.param("count", all.size())));
                AuthoringStickerSeriesListRes res = new AuthoringStickerSeriesListRes();
                res.setSerieses(start < end ? new ArrayList<>(all.subList(start, end)) : new ArrayList<>());
                res.setStartIndex(end);
                return res;
            }
            case "/authoring/recommend/sticker/category/list/get": {
                AuthoringRecommendStickerCategoryListRes res = new AuthoringRecommendStickerCategoryListRes();
                res.setCategories(new ArrayList<>(recommendCategories));
                return res;
            }
            case "/authoring/recommend/sticker/list/get/by/category": {
                long recoScId = call.param("recoScId", 0L);
                AuthoringStickerListRes res = new AuthoringStickerListRes();
                List<AuthoringSticker> list = new ArrayList<>();
                for (AuthoringRecommendStickerCategory category : recommendCategories) {
                    if (category.getRecoScId() != null && category.getRecoScId() == recoScId && category.getStickers() != null) {
                        list.addAll(category.getStickers());
                    }
                }
                res.setStickers(list);
                return res;
            }
            case "/mediaedit/poster/get/by/id": {
                PhotoPosterPage poster = posters.get(call.param("ppid", 0L));
                if (poster == null) {
                    return Call.error(RC_NOT_FOUND);
                }
                PhotoPosterDataRes res = new PhotoPosterDataRes();
                res.setPosterPage(poster);
                return res;
            }
            case "/bbstory/get/by/id": {
                long sid = call.param("sid", 0L);
                BBStoryData story = stories.get(sid);
                com.dw.baby.dto.BabyData baby = story == null ? null : server.babies.view(storyBabies.get(sid), call.uid);
                if (baby == null || !Long.toString(sid, 36).toUpperCase().equals(call.param("secret"))) {
                    return Call.error(RC_NO_STORY);
                }
                BBStoryDataRes res = new BBStoryDataRes();
                res.setBabyDataList(new ArrayList<>(java.util.Collections.singletonList(baby)));
                res.setBbStoryData(story);
                return res;
            }
            default:
                return null;
        }
    }

    /** the result code for an id the server doesn't hold */
    private static final int RC_NOT_FOUND = 404;

    /** a template is for the client versions from its own up (the app sends the story version it plays) */
    private static boolean supported(Integer version, Call call) {
        return version != null && version <= call.param("version", Integer.MAX_VALUE);
    }
}
