/*
 * Shows a user's favorite articles in a RecyclerView with a load-more footer. NewsItem turns a
 * NewsData record into display fields such as a formatted date and a FileItem for the picture,
 * update refreshes those fields in place, and NewsHolder puts them into the row views. The
 * thumbnail size comes from two dimensions read when the adapter is built and kept in static
 * fields that every holder reads. Each bound row with a non-null item, the footer included, is
 * registered for analytics under trackPage.
 */
package com.dw.btime.treasury.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FavoriteNewsAdapter extends BaseRecyclerAdapter {
    private final String trackPage;
    public static final int TYPE_MORE = 0;
    public static final int TYPE_NEWS = 1;
    /**
     * Static, so each new adapter overwrites the size used by all NewsHolder instances.
     */
    private static int picWidth;
    private static int picHeight;

    public FavoriteNewsAdapter(RecyclerView rv, String trackPage) {
        super(rv);
        this.trackPage = trackPage;
        Resources resources = getResources();
        picWidth = resources.getDimensionPixelSize(R.dimen.favorite_news_pic_width);
        picHeight = resources.getDimensionPixelSize(R.dimen.favorite_news_pic_height);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(final ViewGroup parent,
                                                 int viewType) {
        View v;
        BaseRecyclerHolder holder;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        switch (viewType) {
            case TYPE_NEWS:
                v = inflater.inflate(R.layout.litnews_favorite_list_item,
                        parent, false);
                holder = new NewsHolder(v);
                break;
            default:
                v = inflater.inflate(R.layout.list_load_more, parent, false);
                // Footer height is fixed at 42 dp rather than wrapping its content.
                RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        BTScreenUtils.dp2px(context, 42));
                v.setLayoutParams(lp);
                holder = new RecyclerMoreHolder(v);
                break;
        }

        return holder;
    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        BaseItem baseItem = getItem(position);
        // Only news rows get content; the item count passed along decides where the dividers go.
        if (holder instanceof NewsHolder && baseItem instanceof NewsItem) {
            ((NewsHolder) holder).setContent((NewsItem) baseItem, position,
                    getItemCount());
        }
        if (baseItem != null) {
            String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
            AliAnalytics.instance.monitorParentView(holder.itemView,
                    trackPage, logTrackInfo, adTrackApiList);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    public static class NewsHolder extends BaseRecyclerHolder {
        private TextView dateView;
        private TextView titleView;
        private ImageView picView;
        private View dividerBottom;
        private View topDivider;
        private View bottomDivider;
        private String logTrackInfo;

        NewsHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.article_date);
            titleView = itemView.findViewById(R.id.article_title);
            picView = itemView.findViewById(R.id.article_pic);
            dividerBottom = itemView.findViewById(R.id.tv_divider_bottom);
            topDivider = itemView.findViewById(R.id.t_div);
            bottomDivider = itemView.findViewById(R.id.b_div);
        }

        /**
         * Binds title, date and picture, and picks dividers by position: the first row shows only
         * the top divider, the row at itemCount - 1 only the bottom one, and all others none. With
         * itemCount 5, position 4 shows the bottom divider; with a single row (itemCount 1),
         * position 0 matches the first case, so only the top divider shows.
         */
        public void setContent(NewsItem newsItem, int position, int itemCount) {
            if (null == newsItem) {
                return;
            }

            logTrackInfo = newsItem.logTrackInfoV2;
            titleView.setText(newsItem.title);
            dateView.setText(newsItem.date);

            if (position == 0) {
                topDivider.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.GONE);
            } else if (position == itemCount - 1) {
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
            }

            // Resets to the thumb_color placeholder first, so a recycled view does not keep an
            // earlier article's picture while the new one loads.
            picView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));

            // The display size is set before loading so the loader gets the dimension-based size;
            // with no picture, null is passed to the loader.
            if (newsItem.avatarItem != null) {
                newsItem.avatarItem.displayWidth = picWidth;
                newsItem.avatarItem.displayHeight = picHeight;
            }

            ImageLoaderUtil.loadImage(newsItem.avatarItem, picView);

            dividerBottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built with item type 1, the same value as TYPE_NEWS, so the adapter binds it with
     * NewsHolder.
     */
    public static class NewsItem extends BaseItem {
        public NewsItem(NewsData news, SimpleDateFormat sdf) {
            super(1);

            if (news != null) {
                logTrackInfoV2 = news.getLogTrackInfo();

                // A null id leaves aId at 0, and the key is derived from aId in either case.
                if (news.getId() != null) {
                    aId = news.getId();
                }
                key = createKey(aId);
                title = news.getTitle();
                publishTime = news.getPublishTime();
                picture = news.getPicture();
                // An image FileItem is made only for a non-empty picture, keyed by the item key;
                // otherwise none is created.
                if (!TextUtils.isEmpty(picture)) {
                    avatarItem = new FileItem(itemType, 0,
                            2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(picture);
                }
                des = news.getDes();
                url = news.getUrl();
                secret = news.getSecret();
                shareUrl = news.getShareUrl();
                if (news.getType() != null) {
                    aType = news.getType();
                }
                if (news.getStartMonth() != null) {
                    startMonth = news.getStartMonth();
                }
                if (news.getEndMonth() != null) {
                    endMonth = news.getEndMonth();
                }
                if (news.getLiked() != null) {
                    liked = news.getLiked();
                }
                if (news.getCommentNum() != null) {
                    commentNum = news.getCommentNum();
                }
                // sdf must be non-null whenever news is; date is the display string the holder
                // shows.
                date = sdf.format(news.getPublishTime());
            }
        }

        /**
         * Refreshes fields in place from newer data. Unlike the constructor, a null id, type,
         * start month or end month resets that field to 0, while a null liked flag or comment
         * count keeps the previous value. The key is not recomputed, so a changed id keeps the old
         * key.
         */
        public void update(NewsData newsData, SimpleDateFormat sdf) {
            if (newsData != null) {

                logTrackInfoV2 = newsData.getLogTrackInfo();

                if (newsData.getId() != null) {
                    aId = newsData.getId();
                } else {
                    aId = 0;
                }

                title = newsData.getTitle();
                publishTime = newsData.getPublishTime();
                // The picture FileItem is rebuilt only when the new picture is non-empty and
                // differs from the current one; the same URL keeps the existing FileItem, and an
                // empty one leaves the old picture in place.
                if (!TextUtils.isEmpty(newsData.getPicture())
                        && !TextUtils.equals(picture, newsData.getPicture())) {
                    picture = newsData.getPicture();
                    avatarItem = new FileItem(itemType, 0,
                            2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(picture);

                }
                des = newsData.getDes();
                url = newsData.getUrl();
                secret = newsData.getSecret();
                shareUrl = newsData.getShareUrl();
                if (newsData.getType() != null) {
                    aType = newsData.getType();
                } else {
                    aType = 0;
                }
                if (newsData.getStartMonth() != null) {
                    startMonth = newsData.getStartMonth();
                } else {
                    startMonth = 0;
                }
                if (newsData.getEndMonth() != null) {
                    endMonth = newsData.getEndMonth();
                } else {
                    endMonth = 0;
                }
                if (newsData.getLiked() != null) {
                    liked = newsData.getLiked();
                }
                if (newsData.getCommentNum() != null) {
                    commentNum = newsData.getCommentNum();
                }
                date = sdf.format(newsData.getPublishTime());
            }
        }

        public int loadState = 0;
        public Object loadTag = null;
        /**
         * Article id, 0 when the source had none.
         */
        public int aId;
        public String title;
        public Date publishTime;
        public String picture;
        public String des;
        public String url;
        public String secret;
        public String shareUrl;
        public int aType;
        public int startMonth;
        public int endMonth;
        public boolean liked;
        public int commentNum;
        /**
         * Publish time formatted by the caller's SimpleDateFormat.
         */
        public String date;
        public String cachedFile;
    }
}
