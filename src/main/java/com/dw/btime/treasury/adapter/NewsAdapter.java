/*
 * Shows news articles, plus a trailing load-more row, in a RecyclerView for LitNewsActivity.
 * ArticleItem turns a NewsData into display fields, including one picture FileItem sized to the
 * static picture dimensions and an ArticleSubItem for each attachment. NewsHolder binds an
 * ArticleItem into a LitNewListItemView and picks which image view receives the picture. The
 * adapter constructor must run before any ArticleItem is built, because ArticleItem reads the
 * static pictureWidth and pictureHeight that the constructor sets. When a news row attaches to the
 * window, its track info and one LogCompose per attachment are handed to AliAnalytics.
 */
package com.dw.btime.treasury.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.news.NewsAttach;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.treasury.controller.activity.LitNewsActivity;
import com.dw.btime.treasury.view.LitNewListItemView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends BaseRecyclerAdapter {
    /**
     * View type constants: TYPE_ARTICLE produces a NewsHolder, and every other value, TYPE_MORE
     * included, produces the load-more footer.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_MORE = 1;
    private final LitNewsActivity activity;
    /**
     * Static, so they are shared by every adapter instance and by ArticleItem; each new adapter
     * overwrites them, and they stay 0 until the first adapter is constructed.
     */
    private static int pictureWidth = 0;
    private static int pictureHeight = 0;
    private final String pageNameWithId;

    public NewsAdapter(RecyclerView recyclerView, LitNewsActivity activity) {
        super(recyclerView);
        this.activity = activity;
        String pageName = activity.getPageNameWithId();
        this.pageNameWithId = pageName;
        // The picture spans the screen width minus the item padding on both sides; for example, a
        // 1080px screen with 30px padding gives 1080 - 60 = 1020.
        pictureWidth = BTScreenUtils.getScreenWidth(this.activity) - getResources().getDimensionPixelOffset(R.dimen.litnews_list_item_padding_offset) * 2;
        // Keeps a 1.79:1 aspect ratio, truncated to an int: 1020 / 1.79 = 569.8, which becomes
        // 569.
        pictureHeight = (int) (pictureWidth / 1.79F);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        if (i == TYPE_ARTICLE) {
            LitNewListItemView listItemView = new LitNewListItemView(context, activity);
            // The item view is built in code rather than inflated, so its layout params are set
            // here: full width, with height following the content.
            listItemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new NewsHolder(listItemView);
        } else {
            View v = LayoutInflater.from(context)
                    .inflate(R.layout.list_load_more, viewGroup, false);
            v.setBackgroundResource(R.color.bg_page);
            // The footer has a fixed 42dp height instead of the height from its layout.
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT
                    , BTScreenUtils.dp2px(context, 42)));
            RecyclerMoreHolder holder = new RecyclerMoreHolder(v);
            holder.isUploadMore = true;
            return holder;
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Only a NewsHolder paired with an ArticleItem gets article binding; the footer and any
        // mismatched pair get only the base class binding.
        BaseItem baseItem = getItem(position);
        // 处理资讯item
        if (holder instanceof NewsHolder && baseItem instanceof ArticleItem) {
            NewsHolder newsHolder = (NewsHolder)holder;
            // The page name has to be set before setInfo, because setInfo passes it on to the list
            // item view.
            newsHolder.setmPageNameWithId(pageNameWithId);
            newsHolder.setInfo(activity, (ArticleItem) baseItem, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof NewsHolder) {
            // infos is null when the row has no attachments (see getExtraLogInfos). The row's own
            // track values are the ones stored by the last setInfo call.
            AliAnalytics.ExtraLogObj obj = new AliAnalytics.ExtraLogObj();
            obj.infos = ((NewsHolder) holder).getExtraLogInfos();
            AliAnalytics.instance.monitorParentView(holder.itemView, pageNameWithId, holder.logTrackInfo, ((NewsHolder) holder).adTrackApiList, obj);
        }
    }

    public static class NewsHolder extends BaseRecyclerHolder {
        LitNewListItemView listItemView;
        String pageNameWithId;
        List<ArticleSubItem> subItems;
        List<AdTrackApi> adTrackApiList;
        NewsHolder(View itemView) {
            super(itemView);
            listItemView = (LitNewListItemView) itemView;
        }

        /**
         * Builds one LogCompose per non-null attachment and returns null, not an empty list, when
         * there are none. For example, three attachments with one null give two entries.
         */
        public List<AliAnalytics.LogCompose> getExtraLogInfos() {
            if (subItems == null || subItems.isEmpty()) {
                return null;
            }
            List<AliAnalytics.LogCompose> obj = new ArrayList<>();
            for (ArticleSubItem subItem: subItems) {
                if (subItem == null) continue;
                obj.add(new AliAnalytics.LogCompose(subItem.logTrackInfoV2, subItem.adTrackApiListV2));
            }
            return obj;
        }

        public void setmPageNameWithId(String pageNameWithId) {
            this.pageNameWithId = pageNameWithId;
        }

        /**
         * Stores the item's track values on the holder for later exposure logging, fills the view
         * using the shared picture size, and loads only the first picture.
         */
        public void setInfo(LitNewsActivity activity, ArticleItem item, int position) {
            logTrackInfo = item.logTrackInfoV2;
            adTrackApiList = item.adTrackApiListV2;
            listItemView.setmPageNameWithId(this.pageNameWithId);
            listItemView.setInfo(item, pictureWidth, pictureHeight);
            // Passes true only for the first row, so it can be padded differently from the rest.
            listItemView.setPadding(position == 0);
            FileItem picture = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                picture = item.fileItemList.get(0);
            }
            // Keeps this item's attachments so that getExtraLogInfos reports the row as it is
            // currently bound.
            subItems = item.attachs;
            // Rows with attachments load the picture into the alternate image view and register
            // the activity as the view's listener. Rows without attachments use the plain picture
            // view.
            if (item.attachs != null && item.attachs.size() > 0) {
                ImageLoaderUtil.loadImage(activity, picture, listItemView.getPicNewModelIv());
                listItemView.setListener(activity);
            } else {
                ImageLoaderUtil.loadImage(activity, picture, listItemView.getPicIv());
            }
        }
    }

    /**
     * Display model for one news article, built from NewsData and refreshed in place by update.
     */
    public static class ArticleItem extends BaseItem {
        public int aId = 0;
        public String title;
        public Date publishTime;
        public String picture;
        public String url;
        public String shareUrl;
        public String des;
        public int aType;
        public String secret;
        public int startMonth;
        public int endMonth;
        public List<ArticleSubItem> attachs;
        public boolean liked;
        public int commentNum;
        /**
         * With a null NewsData, every field keeps its default and no key is assigned.
         */
        public ArticleItem(NewsData item, int itemType) {
            super(itemType);
            if (item != null) {
                logTrackInfoV2 = item.getLogTrackInfo();
                adTrackApiListV2 = item.getTrackApiList();
                if (item.getId() != null) {
                    aId = item.getId();
                }
                // The key comes from the article id; when the id is missing, aId stays 0 and the
                // key is createKey(0).
                key = createKey(aId);
                if (item.getAttachs() != null && item.getAttachs().size() > 0) {
                    for (int i = 0; i < item.getAttachs().size(); i++) {
                        NewsAttach newsAttach = item.getAttachs().get(i);
                        // The list is created on the first pass of the loop even if that element
                        // is null. So attachs stays null only when the source list is null or
                        // empty, and a source made only of nulls yields an empty list.
                        if (attachs == null) {
                            attachs = new ArrayList<>();
                        }
                        if (newsAttach != null) {
                            // Each sub item takes the parent's key, so attachments are tied to
                            // their article.
                            attachs.add(new ArticleSubItem(newsAttach, itemType, key));
                        }
                    }
                }
                title = item.getTitle();
                picture = item.getPicture();
                publishTime = item.getPublishTime();
                if (!TextUtils.isEmpty(item.getPicture())) {
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    // The picture FileItem uses the static dimensions; if no adapter has been
                    // constructed yet, they are 0.
                    FileItem fileItem = new FileItem(this.itemType, 0, 2, key);
                    fileItem.displayWidth = pictureWidth;
                    fileItem.displayHeight = pictureHeight;
                    fileItem.setData(item.getPicture());
                    // The FileItem receives the article id only when setData produced a url.
                    if (fileItem.url != null) {
                        fileItem.id = aId;
                    }
                    fileItemList.add(fileItem);
                }
                des = item.getDes();
                shareUrl = item.getShareUrl();
                // A non-empty attach url takes precedence over the plain url.
                if (TextUtils.isEmpty(item.getAttachUrl())) {
                    url = item.getUrl();
                } else {
                    url = item.getAttachUrl();
                }
                secret = item.getSecret();
                // Boxed values are copied only when present; otherwise the defaults 0 and false
                // remain.
                if (item.getType() != null) {
                    aType = item.getType();
                }
                if (item.getStartMonth() != null) {
                    startMonth = item.getStartMonth();
                }
                if (item.getEndMonth() != null) {
                    endMonth = item.getEndMonth();
                }
                if (item.getLiked() != null) {
                    liked = item.getLiked();
                }
                if (item.getCommentNum() != null) {
                    commentNum = item.getCommentNum();
                }
            }
        }

        /**
         * Refreshes the item in place from newer data. Unlike the constructor, a missing id, type,
         * start month or end month resets the field to 0, while a missing liked or commentNum
         * keeps the old value. The key is not recomputed, so it keeps the original id's key even
         * if the id changes.
         */
        public void update(NewsData item) {
            if (item != null) {
                logTrackInfoV2 = item.getLogTrackInfo();
                adTrackApiListV2 = item.getTrackApiList();
                // The existing attachment list is emptied and refilled rather than replaced, so
                // anything holding this list sees the new contents.
                if (attachs != null) {
                    attachs.clear();
                }
                if (item.getId() != null) {
                    aId = item.getId();
                } else {
                    aId = 0;
                }
                if (item.getAttachs() != null && item.getAttachs().size() > 0) {
                    for (int i = 0; i < item.getAttachs().size(); i++) {
                        NewsAttach newsAttach = item.getAttachs().get(i);
                        if (attachs == null) {
                            attachs = new ArrayList<>();
                        }
                        if (newsAttach != null) {
                            attachs.add(new ArticleSubItem(newsAttach, itemType, key));
                        }
                    }
                }
                title = item.getTitle();
                // The picture FileItem is rebuilt only when the picture string changes. An
                // unchanged picture keeps its old FileItem, id included. A picture that changes to
                // empty leaves an empty list.
                if (!TextUtils.equals(picture, item.getPicture())) {
                    picture = item.getPicture();
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    } else {
                        fileItemList.clear();
                    }
                    if (!TextUtils.isEmpty(item.getPicture())) {
                        FileItem fileItem = new FileItem(itemType, 0, 2, key);
                        fileItem.displayWidth = pictureWidth;
                        fileItem.displayHeight = pictureHeight;
                        fileItem.setData(item.getPicture());
                        if (fileItem.url != null) {
                            fileItem.id = aId;
                        }
                        fileItemList.add(fileItem);
                    }
                }
                publishTime = item.getPublishTime();
                des = item.getDes();
                shareUrl = item.getShareUrl();
                if (TextUtils.isEmpty(item.getAttachUrl())) {
                    url = item.getUrl();
                } else {
                    url = item.getAttachUrl();
                }
                secret = item.getSecret();
                if (item.getType() != null) {
                    aType = item.getType();
                } else {
                    aType = 0;
                }
                if (item.getStartMonth() != null) {
                    startMonth = item.getStartMonth();
                } else {
                    startMonth = 0;
                }
                if (item.getEndMonth() != null) {
                    endMonth = item.getEndMonth();
                } else {
                    endMonth = 0;
                }
                if (item.getLiked() != null) {
                    liked = item.getLiked();
                }
                if (item.getCommentNum() != null) {
                    commentNum = item.getCommentNum();
                }
            }
        }
    }

    /**
     * One attachment of an article. It shares the parent article's key and keeps its own track
     * info for exposure logging.
     */
    public static class ArticleSubItem extends BaseItem {
        public int subid;
        public int requestTag;
        public int loadState;
        public String title;
        public String url;
        public String picture;
        public FileData fileData;
        public ArticleSubItem(NewsAttach newsAttach, int itemType, String key) {
            super(itemType);
            this.key = key;
            if (newsAttach != null) {
                logTrackInfoV2 = newsAttach.getLogTrackInfo();
                title = newsAttach.getTitle();
                picture = newsAttach.getPicture();
                url = newsAttach.getUrl();
                adTrackApiListV2 = newsAttach.getTrackApiList();
                // fileData is built only for non-empty pictures that FileItem.isUrlRes does not
                // accept; url pictures leave it null.
                if (!TextUtils.isEmpty(picture) && !FileItem.isUrlRes(picture)) {
                    fileData = FileDataUtils.createFileData(picture);
                }
            }
        }
    }
}
