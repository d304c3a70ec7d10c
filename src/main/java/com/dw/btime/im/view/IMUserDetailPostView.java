/*
 * A post thumbnail tile for a user detail page. The constructor inflates the content image, a mask
 * and a video flag into the tile. It implements ITarget so the image loader can deliver drawables
 * straight to it. Only the one-argument constructor exists, so the tile is created in code rather
 * than from XML.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.core.imageloader.request.target.ITarget;

public class IMUserDetailPostView extends RelativeLayout implements ITarget<Drawable> {

    private ImageView contentIv;
    private ImageView maskIv;
    private ImageView videoFlagIv;

    public IMUserDetailPostView(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View postView = inflater.inflate(R.layout.im_user_detail_post_view, this, true);
        contentIv = postView.findViewById(R.id.iv_content);
        maskIv = postView.findViewById(R.id.iv_mask);
        videoFlagIv = postView.findViewById(R.id.iv_video_flag);
    }

    /**
     * A null drawable is ignored, and the current image stays.
     */
    public void setImage(Drawable d) {
        if (contentIv != null && d != null) {
            contentIv.setImageDrawable(d);
        }
    }

    /**
     * The mask and the video flag are shown or hidden together. The visibility checks skip calls
     * that would not change anything.
     */
    public void showVideoIcon(boolean show) {
        if (show) {
            if (null != maskIv && maskIv.getVisibility() != View.VISIBLE) {
                maskIv.setVisibility(View.VISIBLE);
            }
            if (null != videoFlagIv && videoFlagIv.getVisibility() != View.VISIBLE) {
                videoFlagIv.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != maskIv && maskIv.getVisibility() == View.VISIBLE) {
                maskIv.setVisibility(View.GONE);
            }
            if (null != videoFlagIv && videoFlagIv.getVisibility() == View.VISIBLE) {
                videoFlagIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Placeholder and error both pass null to loadResult, which setImage ignores, so neither
     * replaces the current image. requestTag is not checked, so any result delivered to this
     * target is shown.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        setImage(drawable);
    }
}
