/*
 * Binds a RecyclerView of article comments that mixes three row kinds: comment rows, plain colored
 * divider strips and a load-more footer. The view type picks the holder in onCreateViewHolder, and
 * onBindViewHolder fills only comment rows: it wires the shared operation listener, loads avatar
 * and thumbnail images, and registers the row for analytics under pageName.
 */
package com.dw.btime.treasury.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.treasury.adapter.holder.TreasuryCommentHolder;
import com.dw.btime.treasury.item.TreasuryCommentItem;
import com.dw.btime.treasury.view.TreasuryCommentItemView;

import java.util.List;

public class CommentListAdapter extends BaseRecyclerAdapter {
    private final String pageName;
    private final TreasuryCommentItemView.OnCommentOperListener operListener;

    /**
     * View type ids; any type other than TYPE_COMMENT or TYPE_DIV, TYPE_MORE included, gets the
     * load-more footer.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_DIV = 2;

    public CommentListAdapter(RecyclerView rv, TreasuryCommentItemView.OnCommentOperListener listener, String pageName) {
        super(rv);
        this.operListener = listener;
        this.pageName = pageName;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(final ViewGroup parent,
                                                 int viewType) {
        View view;
        RecyclerView.LayoutParams lp;
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_COMMENT) {
            view = inflater.inflate(R.layout.treasury_comment_view, parent, false);
            lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            return new TreasuryCommentHolder(view);
        } else if (viewType == TYPE_DIV) {
            // The divider is an ImageView painted in the page background color as both drawable
            // and background, stretched with FIT_XY to full width at the community_post_div_height
            // dimension.
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.bg_page)));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(getResources().getColor(R.color.bg_page));
            RecyclerView.LayoutParams imageLayoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.community_post_div_height));
            imageView.setLayoutParams(imageLayoutParams);
            return new BaseRecyclerHolder(imageView);
        } else {
            view = inflater.inflate(R.layout.list_load_more, parent, false);
            lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            return new RecyclerMoreHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // Base binding runs first; divider and footer rows get nothing more here.
        super.onBindViewHolder(holder, position);
        BaseItem baseItem = getItem(position);
        Context context = recyclerView.getContext();
        // Both checks guard the casts, so a holder and item of mismatched types are skipped.
        if (holder instanceof TreasuryCommentHolder && baseItem instanceof TreasuryCommentItem) {
            TreasuryCommentItem commentItem = (TreasuryCommentItem) baseItem;
            TreasuryCommentHolder commentHolder = (TreasuryCommentHolder) holder;
            commentHolder.setOnCommentOperListener(operListener);
            commentHolder.setInfo(commentItem);
            FileItem avatarItem = null;
            if (commentItem.libUserItem != null) {
                avatarItem = commentItem.libUserItem.avatarItem;
            }
            // Marks the avatar item with isAvatar before loading; a user without an avatar passes
            // null to the loader.
            if (null != avatarItem) {
                avatarItem.isAvatar = true;
            }
            // Clearing the avatar and the thumbnail before loading keeps a recycled row from
            // showing the previous comment's images while the new load runs.
            commentHolder.setAvatar(null);
            ImageLoaderUtil.loadImage(context, avatarItem, commentHolder.getAvatar());
            FileItem fileItem = null;
            // Only the first attached file is shown as the thumbnail; with no files, null is
            // loaded.
            if (null != commentItem.fileItemList && !commentItem.fileItemList.isEmpty()) {
                fileItem = commentItem.fileItemList.get(0);
            }
            commentHolder.setThumb(null);
            ImageLoaderUtil.loadImage(context, fileItem, commentHolder.getThumb());

            // Tracking info and ad track APIs come from the comment item and are attached to the
            // row view under pageName on every bind.
            String logTrackInfo = BaseItem.getLogTrackInfo(commentItem);
            List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(commentItem);
            AliAnalytics.instance.monitorParentView(holder.itemView, pageName, logTrackInfo, adTrackApiList);
        }
    }
}
