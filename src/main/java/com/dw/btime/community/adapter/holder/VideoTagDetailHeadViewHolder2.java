/*
 * Shows the header of a video tag detail list: a full-width cover image with play and discussion
 * texts. The holder is itself the image target. setInfo fills the texts and sizes the entry's
 * cover FileItem to the same box as the view, but it starts no load. Placeholder and error
 * callbacks go through loadResult with null, which shows the bundled default cover.
 */
package com.dw.btime.community.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostTagHeadItem;
import com.dw.core.imageloader.request.target.ITarget;

public class VideoTagDetailHeadViewHolder2 extends BaseRecyclerHolder implements ITarget<Drawable> {
    /**
     * Cover height as a fraction of screen width, e.g. a 1080 px wide screen gives (int)(1080 *
     * 0.89066666) = 961 px.
     */
    public static final float RATIO = 0.89066666F;
    public ImageView mThumbView;
    public TextView mPlayNumTv;
    public TextView mDiscussNumTv;
    public Context mContext;

    public VideoTagDetailHeadViewHolder2(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mThumbView = itemView.findViewById(R.id.img_topic_tag_detail_head);
        ViewGroup.LayoutParams lp = mThumbView.getLayoutParams();
        // Without layout params, the view keeps its layout-defined size.
        if (lp != null) {
            lp.width = BTScreenUtils.getScreenWidth(mContext);
            lp.height = (int) (BTScreenUtils.getScreenWidth(mContext) * RATIO);
            mThumbView.setLayoutParams(lp);
        }

        mPlayNumTv = (TextView) itemView.findViewById(R.id.tv_video_tag_detail_head_2_play_num);
        mDiscussNumTv = (TextView) itemView.findViewById(R.id.tv_video_tag_detail_head_2_discuss_num);

    }

    public void setInfo(CommunityPostTagHeadItem headItem) {
        // A null head entry leaves the previous texts in place.
        if (headItem != null) {
            DWViewUtils.setTextView(mPlayNumTv, headItem.readDes);
            DWViewUtils.setTextView(mDiscussNumTv, headItem.talkDes);
            if (headItem.mCoverFileItem != null) {
                headItem.mCoverFileItem.displayWidth = BTScreenUtils.getScreenWidth(mContext);
                headItem.mCoverFileItem.displayHeight = (int) (BTScreenUtils.getScreenWidth(mContext) * RATIO);
            }
        }
    }


    /**
     * Colors the whole header row's background, not only the cover.
     */
    public void setColor(int color) {
        if (itemView != null) {
            itemView.setBackgroundColor(color);
        }
    }


    @Override
    public void loadPlaceholder(Drawable drawable, int loadFrom) {
        loadResult(null, loadFrom);

    }

    @Override
    public void loadError(Drawable drawable, int loadFrom) {
        loadResult(null, loadFrom);

    }

    @Override
    public void loadResult(Drawable drawable, int loadFrom) {
        if (mThumbView == null) {
            return;
        }
        if (drawable != null) {
            mThumbView.setImageDrawable(drawable);
        } else {
            mThumbView.setImageResource(R.drawable.bg_topic_tag_default_cover_2);
        }
    }
}
