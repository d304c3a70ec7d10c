/*
 * Shows one interpretation entry from an AssistantEvaluationFiledInterpretation: a field title,
 * the interpretation text, and an optional linked task with a cover image and a video tag. The
 * view is its own ITarget, so an image loader hands the cover drawable straight to it.
 * Placeholder, error and result callbacks all pass through setIcon. setIcon ignores drawables
 * while the task block is hidden and shows the thumb colour for a null drawable. setInfo must run
 * before a load result arrives, because it sets the task block's visibility and resets the image.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.dto.parentassist.AssistantEvaluationFiledInterpretation;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.V;

public class ParentAssistEvaluationInterpretationItemView extends RelativeLayout implements ITarget<Drawable> {
    private MonitorTextView titleView;
    private TextView interpretationView;
    private RelativeLayout taskLayout;
    private CustomImageView taskImage;
    private MonitorTextView taskTitleView;
    private ImageView videoTagView;

    public ParentAssistEvaluationInterpretationItemView(Context context) {
        super(context);
    }

    public ParentAssistEvaluationInterpretationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentAssistEvaluationInterpretationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        interpretationView = findViewById(R.id.interpretation_tv);
        titleView = findViewById(R.id.tv_title);
        taskLayout = findViewById(R.id.rl_task);
        taskImage = findViewById(R.id.iv_task);
        videoTagView = findViewById(R.id.iv_video_tag);
        taskTitleView = findViewById(R.id.tv_task_title);
    }

    /**
     * A null argument returns early and leaves the previous content in place.
     */
    public void setInfo(AssistantEvaluationFiledInterpretation filedInterpretation) {
        if (filedInterpretation == null) {
            return;
        }
        DWViewUtils.setTextView(titleView, filedInterpretation.getFieldTitle());
        interpretationView.setText(filedInterpretation.getInterpretation());
        String cover = filedInterpretation.getCover();
        String associationTitle = filedInterpretation.getAssociationTitle();
        // The image is reset to the thumb colour on every bind, so a reused view does not show the
        // previous cover before the new one loads.
        taskImage.setImageResource(R.color.thumb_color);
        // The task block is hidden only when both the cover and the association title are empty;
        // either one alone keeps it visible.
        if (TextUtils.isEmpty(cover)
                && TextUtils.isEmpty(associationTitle)) {
            taskLayout.setVisibility(GONE);
        } else {
            taskLayout.setVisibility(VISIBLE);
            DWViewUtils.setTextView(taskTitleView, associationTitle);
        }
        // The video tag is shown only when V.tb of getHaveVideo returns true.
        if (V.tb(filedInterpretation.getHaveVideo())) {
            DWViewUtils.setViewVisible(videoTagView);
        } else {
            DWViewUtils.setViewGone(videoTagView);
        }

    }

    /**
     * Placeholder and error both pass null on to setIcon, which shows the thumb colour.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int loadImageParams) {
        loadResult(null, loadImageParams);
    }

    @Override
    public void loadError(Drawable error, int loadImageParams) {
        loadResult(null, loadImageParams);
    }

    @Override
    public void loadResult(Drawable result, int loadImageParams) {
        setIcon(result);
    }

    /**
     * Returns without doing anything while the task block is hidden, so a late image load cannot
     * change a block that is not showing.
     */
    public void setIcon(Drawable drawable) {
        if (taskLayout.getVisibility() == GONE) {
            return;
        }
        CustomImageView imageView = taskImage;
        if (imageView == null) {
            return;
        }
        if (drawable == null) {
            imageView.setImageResource(R.color.thumb_color);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }
}
