/*
 * Renders one of the user's own answers to a question while it is being uploaded. setInfo copies
 * the ids, text, time line and images from a CommunityIdeaQuestionItem into views found in
 * onFinishInflate, so inflation must finish before any bind. setUploadStatus switches between
 * three footer states: uploading with an animated spinner, uploaded, or failed with resend and
 * delete actions. Resend and delete go to OnReUploadListener with the stored qid and aid. Image
 * taps go to OnAnswerOperListener. The view itself is the image target for thumbnails, matched by
 * request tag, while avatarTarget handles the avatar.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityIdeaAnswerItem;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.lang.ref.SoftReference;
import java.util.List;

public class CommunityUploadAnswerItemView extends LinearLayout implements View.OnClickListener, ITarget<Drawable> {

    public static final int CONTENT_TV_SIZE = 15;

    private ImageView avatarIv;
    private MonitorTextView userNameTv;
    private TextView actionTv;
    private MonitorTextView timeTv;
    private MonitorTextView contentTv;
    private MonitorTextView questionTitleTv;
    private MonitorTextView answerAllTv;
    private CommunityPostImgView imgView;
    /**
     * Taken from the bound answer. It is used both to match thumbnail load results and as the list
     * handed to the photo gallery.
     */
    private List<FileItem> fileItems;
    private long qid;
    private long aid;
    private String gender;
    private String logTrackInfo;
    private int answerLocalStatus;//0 发布成功 3 发布失败 其他 正在发布
    private CommunityIdeaAnswerItem answerItem;

    private AnimationDrawable uploadAnimation;
    private ImageView uploadProgressIv;
    private ImageView uploadDoneIv;

    /**
     * Only the two image callbacks do anything. A single-image tap opens the gallery at index 0,
     * and a thumb tap opens it at the tapped index. The other post callbacks are left empty
     * because this item has no such actions.
     */
    private CommunityPostItemView.OnOperListener postItemListener = new CommunityPostItemView.OnOperListener() {
        @Override
        public void onSingleClick(int itemIndex, long sourse) {
            if (answerOperListener != null) {
                answerOperListener.toPhotoGallery(0, fileItems);
            }
        }

        @Override
        public void onContentClick(long tid, String logTrackInfo) {
        }

        @Override
        public void onComment(long tid, boolean hasBtn, String logTrackInfo) {
        }

        @Override
        public void onPostTagClick(String disp, long linkId, String trace, Integer linkType) {
        }

        @Override
        public void onShareTagClick(CommunityShareTagItem shareTagItem, String logTrackInfo) {
        }

        @Override
        public void onAvatarClick(long tid, String logTrackInfo) {
        }

        @Override
        public void onThumbClick(int position, long tid, int itemIndex) {
            if (answerOperListener != null) {
                answerOperListener.toPhotoGallery(itemIndex, fileItems);
            }
        }

        @Override
        public void onAllTopicClick(long tid, String logTrackInfo) {
        }

        @Override
        public void onMoreClick(long tid, long pid) {
        }

        @Override
        public void onLike(long tid, long pid, boolean isLike, String logTrackInfo) {
        }

        @Override
        public void onFollow(long uid, long tid, String logTrackInfo) {
        }
    };
    private MonitorTextView uploadStateTv;
    private MonitorTextView uploadFailedTv;
    private ImageView lineView;
    private MonitorTextView deleteTv;
    private MonitorTextView resendTv;

    /**
     * The request tag is ignored, so whichever avatar load finishes last is shown. A null result
     * falls back to the default avatar for the bound gender.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object result, final int tag) {
            applyAvatar((Drawable) result, tag);
        }

        public void applyAvatar(final Drawable drawable, final int tag) {
            CommunityUploadAnswerItemView.this.setAvatar(drawable);
        }
    };
    /**
     * Soft references let the decoded default avatars be shared across binds until memory pressure
     * clears them.
     */
    private SoftReference<Bitmap> manBitmapRef;
    private SoftReference<Bitmap> femaleBitmapRef;
    private OnAnswerOperListener answerOperListener;
    private OnReUploadListener reUploadListener;

    public void setOnAnswerOperListener(OnAnswerOperListener answerOperListener) {
        this.answerOperListener = answerOperListener;
    }

    public CommunityUploadAnswerItemView(Context context) {
        super(context);
    }

    public CommunityUploadAnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityUploadAnswerItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        questionTitleTv = findViewById(R.id.tv_community_upload_answer_question_title);
        avatarIv = findViewById(R.id.img_community_idea_user_avatar);
        userNameTv = findViewById(R.id.tv_community_idea_user_name);
        actionTv = findViewById(R.id.tv_community_idea_action);
        DWViewUtils.setViewGone(actionTv);
        timeTv = findViewById(R.id.time_tv);
        contentTv = findViewById(R.id.tv_community_answer_content);
        answerAllTv = findViewById(R.id.tv_community_answer_all);
        imgView = findViewById(R.id.answer_imgview);


        uploadFailedTv = findViewById(R.id.tv_upload_failed);
        uploadStateTv = findViewById(R.id.tv_upload_state);
        resendTv = findViewById(R.id.tv_resend);
        deleteTv = findViewById(R.id.tv_delete);
        lineView = findViewById(R.id.line);
        uploadProgressIv = findViewById(R.id.upload_pro);
        uploadDoneIv = findViewById(R.id.iv_upload_done);
        // The progress image's drawable must be an AnimationDrawable, or this cast fails during
        // inflation.
        uploadAnimation = (AnimationDrawable) uploadProgressIv.getDrawable();

        resendTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);

    }


    /**
     * With a null item or no answer, only the name's level-label drawables are cleared and the
     * other views keep their old content.
     */
    public void setInfo(CommunityIdeaQuestionItem item) {
        if (item != null && item.answerItem != null) {
            logTrackInfo = item.logTrackInfoV2;
            answerLocalStatus = item.answerLocalStatus;
            answerItem = item.answerItem;
            qid = item.qid;
            aid = item.aid;
            fileItems = answerItem.getFileItemList();
            gender = item.answerItem.gender;

            questionTitleTv.setBTText(item.title);

            // The first bind shows the full text so updateTextExpand can measure it. Later binds
            // reuse the cached canFullText with a five-line cap and skip measuring.
            if (!item.isInited) {
                contentTv.setMaxLines(Integer.MAX_VALUE);
            } else {
                if (item.canFullText) {
                    DWViewUtils.setViewVisible(answerAllTv);
                    contentTv.setMaxLines(5);
                } else {
                    contentTv.setMaxLines(5);
                    DWViewUtils.setViewGone(answerAllTv);
                }
            }

            // Empty content skips updateTextExpand, so isInited stays false and the item is
            // measured again once it has text.
            if (TextUtils.isEmpty(item.answerItem.content)) {
                DWViewUtils.setViewGone(answerAllTv);
                DWViewUtils.setViewGone(contentTv);
            } else {
                contentTv.setBTText(item.answerItem.content);

                if (!item.isInited) {
                    updateTextExpand(item);
                }
                DWViewUtils.setViewVisible(contentTv);
            }

            userNameTv.setBTText(item.answerItem.screenName);
            ProviderCommunityUtils.setLevelLabel(userNameTv, item.answerItem.userLevel);

            actionTv.setText(R.string.answer_a_question);

            // The line reads "<time span><space><baby age>". If the age is missing, the time ends
            // with the space string. If the time is empty, only the age is shown. INVISIBLE rather
            // than GONE keeps the row height when both are empty.
            CharSequence timeSpan = ConfigCommonUtils.getTimeSpan(getContext(), (item.answerItem.mCreateTime));
            String suffix = "";

            if (item.answerItem.mAnswerBabyBirthday != null) {
                suffix = ConfigUtils.getBabyAge(getContext(), item.answerItem.mAnswerBabyBirthday, item.answerItem.mCreateTime, item.answerItem.mAnswerBabyType);
            }
            if (!TextUtils.isEmpty(timeSpan)) {
                suffix = timeSpan + getResources().getString(R.string.str_space_help) + suffix;
            }
            if (!TextUtils.isEmpty(suffix)) {
                timeTv.setText(suffix);
                timeTv.setVisibility(VISIBLE);
            } else {
                timeTv.setText("");
                timeTv.setVisibility(INVISIBLE);
            }

            // The display size is written into the item's avatar descriptor, so a loader that
            // reads it later requests a square image at these dimensions.
            if (item.answerItem.avatarItem != null) {
                item.answerItem.avatarItem.isSquare = true;
                item.answerItem.avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.community_own_idea_avatar_width);
                item.answerItem.avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.community_own_idea_avatar_height);
            }

            bindImages(item.answerItem.fileItemList, item.itemType);

            setUploadStatus(item.answerLocalStatus);

        } else {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Any value <= 0 counts as uploaded and 3 as failed. Every other value, for example 1, shows
     * the running spinner and the "uploading" text.
     */
    public void setUploadStatus(int answerLocalStatus) {

        if (answerLocalStatus <= 0) {
            DWViewUtils.setViewGone(uploadProgressIv);
            if (uploadAnimation != null) uploadAnimation.stop();
            DWViewUtils.setViewVisible(uploadDoneIv);

            DWViewUtils.setViewGone(uploadFailedTv);
            DWViewUtils.setViewGone(lineView);
            DWViewUtils.setViewGone(resendTv);
            DWViewUtils.setViewGone(deleteTv);

            DWViewUtils.setViewVisible(uploadStateTv);
            uploadStateTv.setText(R.string.str_community_post_uploaded);

        } else if (answerLocalStatus == 3) {
            DWViewUtils.setViewGone(uploadProgressIv);
            if (uploadAnimation != null) uploadAnimation.stop();
            DWViewUtils.setViewGone(uploadDoneIv);

            DWViewUtils.setViewVisible(uploadFailedTv);
            DWViewUtils.setViewVisible(lineView);
            DWViewUtils.setViewVisible(resendTv);
            DWViewUtils.setViewVisible(deleteTv);

            DWViewUtils.setViewGone(uploadStateTv);
        } else {

            DWViewUtils.setViewVisible(uploadProgressIv);
            if (uploadAnimation != null) uploadAnimation.start();
            DWViewUtils.setViewGone(uploadDoneIv);

            DWViewUtils.setViewGone(uploadFailedTv);
            DWViewUtils.setViewGone(lineView);
            DWViewUtils.setViewGone(resendTv);
            DWViewUtils.setViewGone(deleteTv);

            DWViewUtils.setViewVisible(uploadStateTv);
            uploadStateTv.setText(R.string.str_community_post_uploading);

        }
    }

    /**
     * The listener and data are set even when the list is empty, so the image view always reflects
     * the current answer.
     */
    private void bindImages(List<FileItem> fileItems, int type) {
        if (imgView == null) {
            return;
        }
        if (fileItems != null && !fileItems.isEmpty()) {
            DWViewUtils.setViewVisible(imgView);
        } else {
            DWViewUtils.setViewGone(imgView);
        }
        imgView.setListener(postItemListener);
        imgView.setInfo(fileItems, aid, type);
    }

    public SimpleITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    private void setAvatar(final Drawable drawable) {
        if (avatarIv == null) {
            return;
        }
        if (drawable == null) {
            avatarIv.setImageBitmap(getDefaultAvatar(gender));
        } else {
            avatarIv.setImageDrawable(drawable);
        }
    }

    /**
     * A non-empty gender that isMan rejects, and an empty gender, both use the female default. A
     * cached bitmap is reused only if the reference still holds it and it has not been recycled.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap bitmap;
        if (!TextUtils.isEmpty(gender)) {
            if (ConfigUtils.isMan(gender)) {
                if (manBitmapRef != null && manBitmapRef.get() != null && !manBitmapRef.get().isRecycled()) {
                    bitmap = manBitmapRef.get();
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    manBitmapRef = new SoftReference<>(bitmap);
                }
            } else {
                if (femaleBitmapRef != null && femaleBitmapRef.get() != null && !femaleBitmapRef.get().isRecycled()) {
                    bitmap = femaleBitmapRef.get();
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    femaleBitmapRef = new SoftReference<>(bitmap);
                }
            }

        } else {
            if (femaleBitmapRef != null && femaleBitmapRef.get() != null && !femaleBitmapRef.get().isRecycled()) {
                bitmap = femaleBitmapRef.get();
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                femaleBitmapRef = new SoftReference<>(bitmap);
            }
        }
        return bitmap;
    }


    /**
     * Forwards a null drawable, so a failed thumbnail clears that slot rather than keeping an
     * older image.
     */
    @Override
    public void loadError(Drawable erroDrawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * Only the first non-avatar file with the matching request tag is updated, at that file's own
     * index in the image grid.
     */
    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        if (fileItems != null) {
            for (FileItem item : fileItems) {
                if (item.requestTag == requestTag && !item.isAvatar) {
                    setThumb(drawable, item.index);
                    break;
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
    }

    /**
     * Clicks do nothing until a re-upload listener is set.
     */
    @Override
    public void onClick(View view) {
        if (reUploadListener == null) {
            return;
        }
        int i = view.getId();
        if (i == R.id.tv_resend) {//重新上传
            reUploadListener.onReUpload(qid, aid);

        } else if (i == R.id.tv_delete) {//删除
            reUploadListener.onDelete(qid, aid);

        }
    }

    public void setThumb(Drawable drawable, int index) {
        if (imgView == null) {
            return;
        }
        imgView.setThumb(index, drawable);
    }

    /**
     * With a known single-line height, the line count is estimated offline. The text is measured
     * at 15sp across the screen width minus 16dp on each side, and the height is divided by one
     * line. For example, 420px / 60px = 7 lines > 5, so the text collapses and the "all" link
     * shows. Without that height, the check waits for layout and uses the real line count. In both
     * cases isInited is set at once, before any posted check runs.
     */
    private void updateTextExpand(final CommunityIdeaQuestionItem item) {
        if (contentTv == null || answerAllTv == null) {
            return;
        }
        if (item.singleLineHeight > 0) {
            float lineCount = (float) DWViewUtils.measureTextViewHeight(getContext(), contentTv.getText().toString(), CONTENT_TV_SIZE,
                    BTScreenUtils.getScreenWidth(getContext()) - BTScreenUtils.dp2px(getContext(), 16) * 2) / item.singleLineHeight;
            if (lineCount > 5) {
                contentTv.setMaxLines(5);
                answerAllTv.setVisibility(VISIBLE);
                item.canFullText = true;
            } else {
                answerAllTv.setVisibility(GONE);
                item.canFullText = false;
            }
        } else {
            contentTv.post(new Runnable() {
                public void run() {
                    if (contentTv.getLineCount() > 5) {
                        contentTv.setMaxLines(5);
                        answerAllTv.setVisibility(VISIBLE);
                        item.canFullText = true;
                    } else {
                        answerAllTv.setVisibility(GONE);
                        item.canFullText = false;
                    }
                }
            });
        }
        item.isInited = true;
    }

    public interface OnQuestionViewClick {
        void onQuestionViewClick(long qid, String title);
    }

    public interface OnAnswerOperListener {
        void toPhotoGallery(int itemIndex, List<FileItem> thumbFileItemList);
    }

    public interface OnReUploadListener {
        void onReUpload(long qid, long aid);

        void onDelete(long qid, long aid);
    }

    public void setOnReUploadListener(OnReUploadListener listener) {
        reUploadListener = listener;
    }
}
