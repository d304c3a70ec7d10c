/*
 * Shows a video thumbnail, sized from the screen width, together with one of two clip badges for a
 * timeline entry. Child views are looked up in onFinishInflate, so the view must come from a
 * layout before setInfo or setThumb is used. setInfo fills in missing metadata on the given
 * FileItem, sizes the thumbnail, and may turn on the clip tag. The image-loader callbacks then set
 * the picture, falling back to a solid color.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class ActiLocalVideoView extends RelativeLayout implements ITarget<Drawable>{
    private ImageView thumbView;
    private View clipTagView;
    private View clipedTagView;
    /**
     * Horizontal inset in pixels, subtracted twice from the screen width to get the thumbnail
     * width.
     */
    private int contentRightPadding;

    public ActiLocalVideoView(Context context) {
        super(context);
    }

    public ActiLocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActiLocalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) findViewById(R.id.img_act_local_video_thumb);
        clipTagView = findViewById(R.id.tv_act_local_video_clip_tag);
        clipedTagView = findViewById(R.id.tv_act_local_video_cliped_tag);
        contentRightPadding = getResources().getDimensionPixelOffset(R.dimen.local_acti_content_right_padding);
    }

    /**
     * 剪辑标示：视频时长大于ConfigSP中配置的视频剪辑图的最大时长
     */
    public void setInfo(FileItem fileItem) {
        // A null or non-video item clears both badges and leaves the thumbnail size as it was.
        if (fileItem == null || !fileItem.isVideo) {
            setTagVisible(0);
            return;
        }
        // Metadata is parsed from gsonData only once and cached on the FileItem, as local or
        // remote data depending on fileItem.local, so the passed item is modified.
        if (fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }

        if (null != fileItem.fileData) {
            // Display size is taken from metadata only when either side is not positive, and each
            // side is copied only when the metadata has it.
            if (fileItem.displayWidth <= 0 || fileItem.displayHeight <= 0) {
                if (fileItem.fileData instanceof LocalFileData) {
                    if (((LocalFileData) fileItem.fileData).getWidth() != null) {
                        fileItem.displayWidth = ((LocalFileData) fileItem.fileData).getWidth();
                    }

                    if (((LocalFileData) fileItem.fileData).getHeight() != null) {
                        fileItem.displayHeight = ((LocalFileData) fileItem.fileData).getHeight();
                    }
                } else if (fileItem.fileData instanceof FileData) {
                    if (((FileData) fileItem.fileData).getWidth() != null) {
                        fileItem.displayWidth = ((FileData) fileItem.fileData).getWidth();
                    }
                    if (((FileData) fileItem.fileData).getHeight() != null) {
                        fileItem.displayHeight = ((FileData) fileItem.fileData).getHeight();
                    }
                }
            }
            // Sizing is skipped when the thumbnail has no layout params.
            ViewGroup.LayoutParams params = thumbView.getLayoutParams();
            if (null != params) {
                // default height/width ratio when the width is unknown
                float byScreenRatio = 0.42F;
                if (fileItem.displayWidth != 0) {
                    byScreenRatio = ((float) fileItem.displayHeight) / (fileItem.displayWidth * 1.0f);
                }

                // Screen width 1080 with padding 30 gives a width of 1020. A 1920x1080 video gives
                // a ratio of 0.5625 and a height of 573 after truncation. With a display width of
                // 0, the 0.42 default gives 428.
                params.width = BTScreenUtils.getScreenWidth(getContext()) - contentRightPadding * 2;
                params.height = (int) (params.width * byScreenRatio);
                thumbView.setLayoutParams(params);
            }
            // Duration comes from whichever metadata type was parsed; any other type leaves it
            // null, and no tag is set.
            Integer duration = null;
            if (fileItem.fileData instanceof LocalFileData) {
                duration = ((LocalFileData) fileItem.fileData).getDuration();
            } else if (fileItem.fileData instanceof FileData) {
                duration = ((FileData) fileItem.fileData).getDuration();
            }
            // Both values are divided by 1000 as floats: a limit of 60500 stays 60.5, so a
            // duration of 60200 (60.2) does not show the clip tag. The tag is
            // only turned on here, never off.
            if (duration != null && (duration / 1000.0f > ConfigSp.getInstance().getMaxVideoDuration() / 1000.0f)) {
                setTagVisible(1);
            }
        }
    }

    /**
     * A null thumb shows the thumb_color resource as a flat placeholder.
     */
    public void setThumb(Drawable thumb) {
        if (thumbView != null) {
            if (thumb != null) {
                thumbView.setImageDrawable(thumb);
            } else {
                thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }
    }

    /**
     * @param tag 本地视频本次的tag值  0： 不显示标签 1:显示剪辑标签 2:显示剪辑过
     */
    public void setTagVisible(int tag) {
        // Values other than 0, 1 and 2 leave both badges unchanged.
        switch (tag) {
            case 0:
                BTViewUtils.setViewGone(clipTagView);
                BTViewUtils.setViewGone(clipedTagView);
                break;
            case 1:
                BTViewUtils.setViewVisible(clipTagView);
                BTViewUtils.setViewGone(clipedTagView);
                break;
            case 2:
                BTViewUtils.setViewGone(clipTagView);
                BTViewUtils.setViewVisible(clipedTagView);
                break;
        }
    }

    /**
     * Placeholder and error both show the flat color; drawable and requestTag are ignored.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        setThumb(null);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        setThumb(null);
    }

    /**
     * Passes the loaded drawable straight through, so a null result also falls back to the flat
     * color.
     */
    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        setThumb(drawable);
    }
}
