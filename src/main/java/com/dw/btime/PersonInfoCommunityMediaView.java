/*
 * A frame layout that inflates its own child layout into itself and shows a given drawable in a
 * cover image. setInfo shows the second image only for video content and hides it otherwise.
 */
package com.dw.btime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.util.BTViewUtils;

public class PersonInfoCommunityMediaView extends FrameLayout {
    private ImageView coverImage;
    private ImageView videoThumb;

    public PersonInfoCommunityMediaView(Context context) {
        this(context, null);
    }

    public PersonInfoCommunityMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonInfoCommunityMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the children directly, so the lookups
        // below find them on this view.
        inflate(context, R.layout.view_person_info_community_media, this);
        coverImage = (ImageView) findViewById(R.id.im_cover);
        videoThumb = (ImageView) findViewById(R.id.im_video_thumb);
    }

    public void setInfo(boolean isVideo, Drawable drawable) {
        if (isVideo) {
            BTViewUtils.setViewVisible(videoThumb);
        } else {
            BTViewUtils.setViewGone(videoThumb);
        }
        // The drawable is dropped without error if the layout has no cover image.
        if (null != coverImage) {
            coverImage.setImageDrawable(drawable);
        }

    }
}
