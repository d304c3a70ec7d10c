/*
 * Binds one row of a parenting daily-news list that shows either an article or an ad. The row has
 * a title, a thumbnail, read or attendance text, a suffix or ad tag, a divider and, for ads, a
 * close button. setInfo copies the item's ids and tracking data into fields, chooses the ad or
 * article layout, then loads the first image into the thumbnail. The close button reports the
 * planType, pid and aid saved by the latest setInfo to the listener given through
 * setAdCloseListener, so a listener set after binding still receives them.
 */
package com.dw.btime.common.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.common.interfaces.OnAdCloseListener;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentingDailyNewsListItem;
import com.dw.btime.parent.utils.IdeaViewUtils;

import java.util.List;

public class ParentingDailyNewsHolder extends BaseRecyclerImgHolder {
    private ImageView thumbImg;
    private TextView contentTv;
    private TextView readTv;
    private TextView readStatusTv;
    private TextView adTagTv;
    private TextView suffixTv;
    private ImageView adCloseIv;
    private ImageView bottomLineIv;
    private OnAdCloseListener adCloseListener;

    /**
     * Replaced on each non-null setInfo with the item's V2 ad tracking list.
     */
    public List<AdTrackApi> adTrackApiList;
    public ParentingDailyNewsListItem dailyNewsListItem;
    private long aid;
    private long pid;
    private int planType;

    public ParentingDailyNewsHolder(View itemView) {
        super(itemView);
        thumbImg = (ImageView) itemView.findViewById(R.id.thumb);
        contentTv = (TextView) itemView.findViewById(R.id.content_tv);
        readTv = (TextView) itemView.findViewById(R.id.read_tv);
        readStatusTv = (TextView) itemView.findViewById(R.id.read_status_tv);
        adTagTv = (TextView) itemView.findViewById(R.id.ad_tag_tv);
        suffixTv = (TextView) itemView.findViewById(R.id.suffix_tv);
        bottomLineIv = (ImageView) itemView.findViewById(R.id.iv_bottom_line);
        adCloseIv = (ImageView) itemView.findViewById(R.id.ad_close_iv);
        adCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the fields at click time, so it reports whatever item was bound last; with
                // no listener the click does nothing.
                if (adCloseListener != null) {
                    adCloseListener.onAdClose(planType, pid, aid);
                }
            }
        });
        // img is the base class's image field; pointing it at the thumbnail makes the loadImage
        // call in setInfo target this view.
        img = thumbImg;
    }

    public void setAdCloseListener(OnAdCloseListener adCloseListener) {
        this.adCloseListener = adCloseListener;
    }

    public void setInfo(ParentingDailyNewsListItem item, boolean displayAttendCount) {
        if (item != null) {
            this.dailyNewsListItem = item;
            aid = item.aid;
            planType = item.planType;
            pid = item.pid;
            adTrackApiList = item.adTrackApiListV2;
            // logTrackInfo is inherited from the base holder and takes the item's V2 value.
            logTrackInfo = item.logTrackInfoV2;
            contentTv.setText(item.title);
            // Hidden first; only the article branch with displayAttendCount false and read == 1
            // turns it back on.
            readStatusTv.setVisibility(View.GONE);
            // Ad rows need both a positive aid and purpose 1; for example, aid 5 with purpose 0 is
            // laid out as an article. In the ad layout the suffix appears as the ad tag and the
            // close button shows.
            if (item.aid > 0 && item.purpose == 1) {
                if (TextUtils.isEmpty(item.suffix)) {
                    adTagTv.setVisibility(View.GONE);
                } else {
                    adTagTv.setText(item.suffix);
                    adTagTv.setVisibility(View.VISIBLE);
                }
                IdeaViewUtils.setViewVisible(adCloseIv);
                readTv.setVisibility(View.GONE);
                suffixTv.setVisibility(View.GONE);
            } else {
                adTagTv.setVisibility(View.GONE);
                if (TextUtils.isEmpty(item.suffix)) {
                    suffixTv.setVisibility(View.GONE);
                } else {
                    suffixTv.setText(item.suffix);
                    suffixTv.setVisibility(View.VISIBLE);
                }
                IdeaViewUtils.setViewGone(adCloseIv);
                // readTv source: attendCountStr when displayAttendCount is true; otherwise
                // recoString for read items (read == 1) and attendCountStr for unread ones. It is
                // cleared and hidden whenever the chosen string is empty.
                if (displayAttendCount) {
                    if(!TextUtils.isEmpty(item.attendCountStr)) {
                        readTv.setText(item.attendCountStr);
                        readTv.setVisibility(View.VISIBLE);
                    }else {
                        readTv.setText("");
                        readTv.setVisibility(View.GONE);
                    }
                }else {
                    if (item.read == 1) {
                        readStatusTv.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(item.recoString)) {
                            readTv.setText(item.recoString);
                            readTv.setVisibility(View.VISIBLE);
                        } else {
                            readTv.setText("");
                            readTv.setVisibility(View.GONE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.attendCountStr)) {
                            readTv.setText(item.attendCountStr);
                            readTv.setVisibility(View.VISIBLE);
                        } else {
                            readTv.setText("");
                            readTv.setVisibility(View.GONE);
                        }
                    }
                }
            }
            //底部线
            if (item.isLast) {
                bottomLineIv.setVisibility(View.GONE);
            } else {
                bottomLineIv.setVisibility(View.VISIBLE);
                bottomLineIv.setImageResource(R.color.divider);
            }

            FileItem imageItem = null;
            if (item.fileItemList != null && item.fileItemList.size() > 0) {
                imageItem = item.fileItemList.get(0);
                if (imageItem != null) {
                    // The target display size is written into the item's own FileItem, so that
                    // object keeps these dimensions after binding.
                    imageItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_new_article_item_img_width);
                    imageItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_new_article_item_img_height);
                    setImg(null);
                }
            }
            // Called even when there is no usable image, in which case imageItem is null.
            ImageLoaderUtil.loadImage(imageItem, img);
        } else {
            // For a null item, the text is cleared and the ad widgets are hidden; aid is reset to
            // 0, while pid and planType keep their previous values.
            readStatusTv.setVisibility(View.GONE);
            contentTv.setText("");
            readTv.setText("");
            adTagTv.setText("");
            adTagTv.setVisibility(View.GONE);
            readTv.setVisibility(View.VISIBLE);
            adCloseIv.setVisibility(View.GONE);
            suffixTv.setVisibility(View.GONE);
            aid = 0;
        }
    }

    @Override
    public void onFontChanged() {

    }
}
