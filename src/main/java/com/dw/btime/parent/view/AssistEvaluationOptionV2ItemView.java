/*
 * A scrolling quiz page that puts a media box between the question text and its option buttons,
 * showing an image for type 1 items or a video thumbnail with playback through an
 * EvaluationVideoController for type 2 items. onFinishInflate sizes the media box from the screen
 * width and marks the screen as tall when height over width exceeds 16/9, which changes the title
 * margin and the first button's margin. setInfo sets the tag and text, resets the media box to a
 * plain placeholder, starts an async thumbnail load into thumbTarget and rebuilds the option
 * buttons. checkStartVideoPlay then stops any playback and, for video items, gives the texture
 * view to the controller and starts the file's first URL; hideThumb, recoverThumb and
 * onVideoSizeChanged let the host adjust the box around playback. Option clicks write the choice
 * into the bound item, restyle the buttons and notify the OnLastClickListener.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.parentassist.AssistantEvaluationQuizExpression;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.AssistantEvaluationQuizItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.GsonUtil;
import com.dw.core.utils.V;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import java.util.List;

public class AssistEvaluationOptionV2ItemView extends ScrollView {

    private AssistantEvaluationQuizItem quizItem;
    private TextView contentView;
    private LinearLayout contentLayout;
    private OnLastClickListener onLastClickListener;
    private TextView tagView;
    private TextureView textureView;
    private ImageView thumbView;
    private AspectRatioFrameLayout surfaceContainer;
    private EvaluationVideoController videoController;
    /**
     * Pixel size of the media box. The width is fixed at inflate time; the height starts from the
     * default ratio, is recomputed by applyVideoAspect for each type 2 item, and other types reuse
     * its current value.
     */
    private int videoWidth;
    private int videoHeight;
    private int screenHeight;
    /**
     * Set only for type 2 items in setInfo; checkStartVideoPlay plays only when it is true.
     */
    private boolean hasVideo;
    private RelativeLayout contentRoot;
    /**
     * Applied as the minimum height of contentRoot at each setInfo when positive.
     */
    private int measureMaxHeight;
    /**
     * Computed once in onFinishInflate and never reset.
     */
    private boolean isTallScreen;

    public AssistEvaluationOptionV2ItemView(Context context) {
        super(context);
    }

    public AssistEvaluationOptionV2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AssistEvaluationOptionV2ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        contentView = (TextView) findViewById(R.id.content_tv);
        tagView = (TextView) findViewById(R.id.tv_tag);
        textureView = (TextureView) findViewById(R.id.texture_view);
        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        surfaceContainer = (AspectRatioFrameLayout) findViewById(R.id.surface_container);
        LinearLayout ll_title = (LinearLayout) findViewById(R.id.ll_title);
        contentRoot = (RelativeLayout) findViewById(R.id.rl_content);

        // The box is the screen width minus 36dp on each side, and its height is that width
        // divided by 2.142857; on a 1080px-wide screen at density 3 that is 1080 - 216 = 864 wide
        // and 403 high.
        int margin36 = BTScreenUtils.dp2px(getContext(), 36);
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        videoWidth = screenWidth - 2 * margin36;
        videoHeight = (int) (videoWidth / 2.142857f);
        screenHeight = BTScreenUtils.getScreenHeight(getContext());
        // A 2340x1080 screen gives 2.17, above 1.78, so it is tall; 1920x1080 equals 16/9 exactly
        // and is not.
        if (screenHeight * 1.0f/screenWidth > 16.0f/9) {
            isTallScreen = true;
        }
        RelativeLayout.LayoutParams ll_title_lp = (RelativeLayout.LayoutParams) ll_title.getLayoutParams();
        // On a tall screen the title sits 4% of the screen height down, e.g. 93px on a 2340px
        // screen; otherwise 20dp.
        if (isTallScreen) {
            ll_title_lp.topMargin = (int) (screenHeight * 0.04f);
        } else {
            ll_title_lp.topMargin = BTScreenUtils.dp2px(getContext(), 20);
        }
        ll_title.setLayoutParams(ll_title_lp);

        int margin14 = BTScreenUtils.dp2px(getContext(), 14);
        RelativeLayout.LayoutParams contentViewLp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentViewLp.topMargin = margin14;
        contentView.setLayoutParams(contentViewLp);

        // Starting size only; applyVideoAspect overrides it for video items.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        lp.width = videoWidth;
        lp.height = videoHeight;
        surfaceContainer.setLayoutParams(lp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // contentLayout is null after detach until setInfo binds again, which updateOptionSelection
        // checks for.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
        onLastClickListener = null;

    }

    /**
     * Nulled in onDetachedFromWindow, so it must be set again after reattaching.
     */
    public void setOnLastCLickListener(OnLastClickListener onLastClickListener) {
        this.onLastClickListener = onLastClickListener;
    }

    /**
     * Without a controller, checkStartVideoPlay neither stops nor starts anything.
     */
    public void setVideoController(EvaluationVideoController videoController) {
        this.videoController = videoController;
    }

    /**
     * Scrolls to the top only when the quizId changes; rebinding the same quiz keeps the position.
     */
    public void setInfo(AssistantEvaluationQuizItem assistantEvaluationQuizItem) {
        if (quizItem != null && quizItem.quizId != assistantEvaluationQuizItem.quizId) {
            scrollTo(0, 0);
        }
        if (measureMaxHeight > 0) {
            contentRoot.setMinimumHeight(measureMaxHeight);
        }
        this.quizItem = assistantEvaluationQuizItem;
        if (assistantEvaluationQuizItem != null) {
            if (TextUtils.isEmpty(assistantEvaluationQuizItem.fieldTitle)) {
                DWViewUtils.setViewInVisible(tagView);
            } else {
                tagView.setText(assistantEvaluationQuizItem.fieldTitle);
                DWViewUtils.setViewVisible(tagView);
            }
            // The aspect ratio is applied before the thumbnail request below, so the thumbnail is
            // asked for at the updated videoHeight.
            if (quizItem.type == 2) {
                FileData fileData = GsonUtil.convertJsonToObj(assistantEvaluationQuizItem.data, FileData.class);
                applyVideoAspect(fileData);
            }
            DWViewUtils.setTextView(contentView, assistantEvaluationQuizItem.quizContent);
            // Every bind resets the box to the placeholder color with the texture view hidden, so
            // no frame or picture from the previous item stays on screen.
            DWViewUtils.setViewVisible(surfaceContainer);
            DWViewUtils.setViewGone(textureView);
            DWViewUtils.setViewVisible(thumbView);
            thumbView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            hasVideo = false;
            if (quizItem.type == 1) {
                // Type 1 passes the item's data straight to the image loader, with a new FileItem
                // for each request, sized to the box.
                FileItem fileItem = new FileItem(0, 0, 2, String.valueOf(System.currentTimeMillis()));
                fileItem.setData(quizItem.data);
                fileItem.displayWidth = videoWidth;
                fileItem.displayHeight = videoHeight;
                ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
            } else if (quizItem.type == 2) {
                hasVideo = true;
                FileData fileData = GsonUtil.convertJsonToObj(assistantEvaluationQuizItem.data, FileData.class);
                if (fileData != null) {
                    // Type 2 asks for a thumbnail URL that fits the box and uses the first one; if
                    // the data does not parse or no URL comes back, the placeholder stays.
                    String[] urls = DWImageUrlUtil.getFitinImageUrl(fileData, videoWidth, videoHeight, true);
                    if (urls != null) {
                        FileItem fileItem = new FileItem(0, 0, 2, String.valueOf(System.currentTimeMillis()));
                        fileItem.setData(urls[0]);
                        fileItem.displayWidth = videoWidth;
                        fileItem.displayHeight = videoHeight;
                        ImageLoaderUtil.loadImage(getContext(), fileItem, thumbTarget);
                    }
                }
            }
            // Needed because onDetachedFromWindow nulls contentLayout.
            if (contentLayout == null) {
                contentLayout = (LinearLayout) findViewById(R.id.content_ll);
            }
            if (ArrayUtils.isEmpty(assistantEvaluationQuizItem.options)) {
                contentLayout.setVisibility(GONE);
            } else {
                contentLayout.setVisibility(VISIBLE);
                if (contentLayout.getChildCount() > 0) {
                    contentLayout.removeAllViews();
                }
                addOptionButtons(assistantEvaluationQuizItem.options);
            }
        }
    }

    /**
     * Playback is always stopped first, so calling this for a non-video page still ends a previous
     * page's video. The play URL comes from getFileUrl on the parsed data, not from the thumbnail
     * URL, and the texture view is made visible before it is handed to the controller.
     */
    public void checkStartVideoPlay() {
        if(videoController != null){
            videoController.stopVideo();
        }
        if (quizItem != null && hasVideo) {
            FileData fileData = GsonUtil.convertJsonToObj(quizItem.data, FileData.class);
            String[] urls = DWImageUrlUtil.getFileUrl(fileData);
            if (urls != null) {
                String playUrl = urls[0];
                if (videoController != null) {
                    DWViewUtils.setViewVisible(textureView);
                    videoController.setTextureView(textureView);
                    videoController.startPlay(playUrl);
                }
            }
        }
    }


    /**
     * Uses the file's width over height when both are positive, otherwise the default 2.142857; a
     * 1920x1080 file gives 1.78, so an 864px-wide box becomes 486px high.
     */
    private void applyVideoAspect(FileData fileData) {
        float aspectRatio = 2.142857f;
        if (fileData != null) {
            int width = V.ti(fileData.getWidth());
            int height = V.ti(fileData.getHeight());
            if (width > 0 && height > 0) {
                aspectRatio = width * 1.0f / height * 1.0f;
            }
        }
        videoHeight = (int) (videoWidth / aspectRatio);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
        lp.width = videoWidth;
        lp.height = videoHeight;
        surfaceContainer.setLayoutParams(lp);
    }

    /**
     * The first added button is pushed down 13% of the screen height minus 16dp on tall screens
     * (2340px at density 3: 304 - 48 = 256px) or 30dp otherwise; later buttons get 24dp. Null
     * options are skipped and not counted.
     */
    private void addOptionButtons(List<AssistantEvaluationQuizExpression> options) {
        Context context = getContext();
        int margin24 = BTScreenUtils.dp2px(context, 24);
        int margin30 = BTScreenUtils.dp2px(context, 30);
        int margin13 = (int) (screenHeight * 0.13f) ;
        int count = 0;
        for (int i = 0; i < options.size(); i++) {
            AssistantEvaluationQuizExpression option = options.get(i);
            if (option != null) {
                final Button optionBtn = createOptionButton(option);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                if (count != 0) {
                    params.topMargin = margin24;
                } else {
                    if (isTallScreen) {
                        params.topMargin = margin13 - BTScreenUtils.dp2px(getContext(), 16);
                    } else {
                        params.topMargin = margin30;
                    }
                }
                contentLayout.addView(optionBtn, params);
                count++;
            }
        }
    }

    /**
     * A missing id or type becomes 0. The id is kept as the tag for updateOptionSelection, and
     * isVideo is true only for type 1. The selected look here must match the one in
     * updateOptionSelection.
     */
    private Button createOptionButton(AssistantEvaluationQuizExpression option) {
        int optionId = V.ti(option.getOptionId(), 0);
        int optionType = V.ti(option.getOptionType(), 0);
        String optionName = option.getTitle();
        Button optionBtn = (Button) LayoutInflater.from(getContext()).inflate(R.layout.assist_option_btn_new, contentLayout, false);
        DWViewUtils.setTextView(optionBtn, optionName);
        boolean isVideo = option.getOptionType() != null && option.getOptionType().intValue() == 1;
        optionBtn.setOnClickListener(new OptionV2ClickListener(optionId, optionType, optionName, isVideo));
        optionBtn.setTag(optionId);
        optionBtn.setSingleLine(true);
        optionBtn.setEllipsize(TextUtils.TruncateAt.END);
        if (quizItem != null && optionId == quizItem.optionId) {
            optionBtn.setBackgroundResource(R.drawable.assist_evaluation_option_btn_sel_new);
            optionBtn.setTextColor(getResources().getColor(R.color.pt_text_tag));
        } else {
            optionBtn.setBackgroundResource(R.drawable.assist_evaluation_option_btn_nor);
            optionBtn.setTextColor(getResources().getColor(R.color.text_normal));
        }
        return optionBtn;
    }

    /**
     * Hides the thumbnail; recoverThumb shows it again, and setInfo also makes it visible on every
     * bind.
     */
    public void hideThumb() {
        if (thumbView != null) {
            DWViewUtils.setViewGone(thumbView);
        }
    }

    /**
     * Measured height of contentRoot; it is 0 before a measure pass or if the view was never
     * found.
     */
    public int getHeadMeasureHeight() {
        if (contentRoot != null) {
            return contentRoot.getMeasuredHeight();
        }
        return 0;
    }

    /**
     * The parameters shadow the fields, so the box's stored size is left alone. The ratio is width
     * times the pixel ratio over height; 1280x720 with a pixel ratio of 1 gives 1.78, and fit mode
     * keeps the whole frame inside the container.
     */
    public void onVideoSizeChanged(int videoWidth, int videoHeight, int rotationDegrees, float pixelWidthHeightRatio) {
        if (surfaceContainer != null) {
            surfaceContainer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            surfaceContainer.setAspectRatio((videoWidth * pixelWidthHeightRatio) / videoHeight);
        }
    }

    public void recoverThumb() {
        DWViewUtils.setViewVisible(thumbView);
    }

    public interface OnLastClickListener {
        public void onNext(boolean isVideo);
    }

    /**
     * Only a final non-null result replaces the thumbnail; placeholder and error callbacks do
     * nothing, so on failure the color set in setInfo stays.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {

        @Override
        public void loadPlaceholder(Drawable placeholder, int from) {
        }

        @Override
        public void loadError(Drawable error, int from) {
        }

        @Override
        public void loadResult(Drawable result, int from) {
            setThumbDrawable(result, from);
        }

        public void setThumbDrawable(Drawable drawable, int from) {
            if(thumbView != null && drawable != null){
                thumbView.setImageDrawable(drawable);
            }
        }
    };

    /**
     * checkStartVideoPlay calls stopVideo first, then setTextureView before startPlay.
     */
    public interface EvaluationVideoController {
        public void setTextureView(TextureView textureView);

        public void startPlay(String url);

        public void stopVideo();
    }

    /**
     * Takes effect at the next setInfo.
     */
    public void setMeasureMaxHeight(int measureMaxHeight) {
        this.measureMaxHeight = measureMaxHeight;
    }

    /**
     * Holds the option's values as they were when the button was built; the item is updated before
     * restyling and notifying, so the listener already sees the new choice.
     */
    class OptionV2ClickListener implements OnClickListener {
        private int optionId;
        private String optionTitle;
        private boolean optionIsVideo;
        private int optionType;

        OptionV2ClickListener(int optionId, int optionType, String optionTitle, boolean optionIsVideo) {
            this.optionId = optionId;
            this.optionTitle = optionTitle;
            this.optionIsVideo = optionIsVideo;
            this.optionType = optionType;
        }

        @Override
        public void onClick(View v) {
            if (quizItem != null) {
                quizItem.optionId = optionId;
                quizItem.optionTitle = optionTitle;
                quizItem.optionType = optionType;
            }
            updateOptionSelection(optionId);
            if (onLastClickListener != null) {
                onLastClickListener.onNext(optionIsVideo);
            }
        }
    }

    /**
     * Restyles each Button child: a matching Integer tag gets the selected look, and any other
     * tag, including one that fails the cast and leaves optionId null, gets the normal look.
     * Non-Button children are skipped, and nothing happens after detach.
     */
    private void updateOptionSelection(int selectOptionId) {
        if (contentLayout == null) {
            return;
        }
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            if (child != null && child instanceof Button) {
                Button btn = (Button) child;
                Integer optionId = null;
                try {
                    optionId = (Integer) btn.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (optionId != null && optionId.intValue() == selectOptionId) {
                    btn.setBackgroundResource(R.drawable.assist_evaluation_option_btn_sel_new);
                    btn.setTextColor(getResources().getColor(R.color.pt_text_tag));
                } else {
                    btn.setBackgroundResource(R.drawable.assist_evaluation_option_btn_nor);
                    btn.setTextColor(getResources().getColor(R.color.text_normal));
                }
            }
        }
    }
}
