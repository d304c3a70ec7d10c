/*
 * Binds a ScriptionItem into an avatar, an optional title, a description, a tag line and a
 * thumbnail, with a divider line under the content. Two SimpleITarget fields pass image-loader
 * results on to setAvatar and setThumb, and callers obtain them through getAvatar and getThumb.
 * setInfo restyles the description depending on whether a title is present and writes display
 * sizes into the first file item and the avatar item. It then anchors the divider below either the
 * description or the thumbnail container.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class ScriptionA2ItemView extends RelativeLayout {
    private ImageView thumbView;
    private ImageView headView;
    private MonitorTextView desView;
    private MonitorTextView titleView;
    private MonitorTextView tagView;
    private View lineView;

    /**
     * The callback's flags are ignored. Each result goes through applyAvatar to setAvatar, and a
     * null result shows the default head image.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int flags) {
            applyAvatar(result, flags);
        }

        public void applyAvatar(Drawable avatar, int flags) {
            setAvatar(avatar);
        }
    };

    /**
     * Same pattern for the thumbnail, where a null result shows the placeholder color.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int flags) {
            applyThumb(result, flags);
        }

        public void applyThumb(Drawable thumb, int flags) {
            setThumb(thumb);
        }
    };

    public ScriptionA2ItemView(Context context) {
        super(context);
    }

    public ScriptionA2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScriptionA2ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * These lookups only succeed after inflation, which is why they run from onFinishInflate.
     */
    private void initViews() {
        headView = findViewById(R.id.head_iv);
        titleView = findViewById(R.id.title_tv);
        thumbView = findViewById(R.id.thumb);
        desView = findViewById(R.id.des_tv);
        tagView = findViewById(R.id.tag_tv);
        lineView = findViewById(R.id.line);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setInfo(ScriptionItem item) {
        if (item != null) {
            // With a title, the description becomes secondary text in text_assist color at 12sp.
            // Without one, the title is hidden and the description takes the main role in
            // text_normal color at 16sp.
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setBTText(item.title);
                titleView.setVisibility(View.VISIBLE);
                desView.setTextColor(getResources().getColor(R.color.text_assist));
                desView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                titleView.setVisibility(View.GONE);
                titleView.setBTText("");
                desView.setTextColor(getResources().getColor(R.color.text_normal));
                desView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            if (!TextUtils.isEmpty(item.content)) {
                desView.setBTText(item.content);
            } else {
                desView.setBTText("");
            }
            if (!TextUtils.isEmpty(item.detail)) {
                tagView.setBTText(item.detail);
            } else {
                tagView.setBTText("");
            }
            // Only the first file item receives the thumbnail display size. Any further entries
            // keep their sizes.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.im_share_thumb_width);
                    fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.im_share_thumb_height);
                }
            }
            // The avatar size is overwritten on every bind, unlike the parent-task view, which
            // only fills missing sizes.
            if (item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
            }

            // The margin is final so that the posted Runnable can capture it.
            final int lineMargin = getResources().getDimensionPixelSize(R.dimen.scription_a2_line_margin);
            // The divider's anchor is only measured when the description is the sole text. The
            // check is posted to the description view so that it runs later on the UI thread. At
            // bind time, getHeight still reflects the previous content.
            if (TextUtils.isEmpty(item.title) && !TextUtils.isEmpty(item.content)) {
                desView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Missing params are replaced with new ones that match the parent's width
                        // and are 1px high.
                        RelativeLayout.LayoutParams lineParams = (LayoutParams) lineView.getLayoutParams();
                        if (lineParams == null) {
                            lineParams = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, 1);
                        }
                        lineParams.topMargin = lineMargin;
                        // For example, a 120px description beside an 80px thumbnail puts the line
                        // below des_tv. With equal heights it goes below thumb_ll. addRule
                        // overwrites any BELOW anchor left by an earlier bind rather than stacking
                        // anchors.
                        if (desView.getHeight() > thumbView.getHeight()) {
                            lineParams.addRule(RelativeLayout.BELOW, R.id.des_tv);
                        } else {
                            lineParams.addRule(RelativeLayout.BELOW, R.id.thumb_ll);
                        }
                        lineView.setLayoutParams(lineParams);
                    }
                });
            } else {
                // With a title, or with no content, the line always sits below the thumbnail
                // container, at the same margin.
                RelativeLayout.LayoutParams lineParams = (LayoutParams) lineView.getLayoutParams();
                if (lineParams == null) {
                    lineParams = new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, 1);
                }
                lineParams.addRule(RelativeLayout.BELOW, R.id.thumb_ll);
                lineParams.topMargin = lineMargin;
                lineView.setLayoutParams(lineParams);
            }
        }
    }

    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public void setAvatar(Drawable avatar) {
        if (headView == null) {
            return;
        }
        if (avatar == null) {
            headView.setImageResource(R.drawable.ic_relative_default_f);
        } else {
            headView.setImageDrawable(avatar);
        }
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }

    public void setThumb(Drawable thumb) {
        if (thumbView == null) {
            return;
        }
        if (thumb == null) {
            // A null thumbnail shows the thumb_color resource as a flat placeholder.
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbView.setImageDrawable(thumb);
        }
    }
}
