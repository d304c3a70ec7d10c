/*
 * Displays one answer to a community question: the question title, author name and level, time and
 * baby age, content with an "all" link, image or video thumbnails, and a comment and like bar.
 * setInfo binds a CommunityIdeaQuestionItem and copies ids, counts and like state into fields.
 * Click handlers and loadResult read those fields later, so every callback reflects the last
 * successful bind. Clicks leave through listener interfaces set by the caller. The nested helper
 * is a ready-made bar handler that opens comment or answer screens and sends like requests. Avatar
 * loads use a separate target that falls back to a gender-based default bitmap.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityIdeaAnswerItem;
import com.dw.btime.community.item.CommunityIdeaQuestionItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.lang.ref.SoftReference;
import java.util.List;

public class CommunityAnswerItemView extends LinearLayout implements View.OnClickListener, ITarget<Drawable> {
    /**
     * Text size handed to the height measurement in checkFullText. If it differs from the content
     * view's real text size, the estimated line count will not match what is drawn.
     */
    public static final int CONTENT_TV_SIZE = 15;
    private MonitorTextView questionTitleTv;
    private ImageView avatarImg;
    private MonitorTextView userNameTv;
    private TextView actionTv;
    private MonitorTextView timeTv;
    private TextView commentNumTv;
    private ImageView zanImg;
    private MonitorTextView zanNumTv;
    private View commentView;
    private View zanView;
    private MonitorTextView contentTv;
    private MonitorTextView allTv;
    private OnAnswerOperListener onAnswerOperListener;
    private OnAnswerAllListener onAnswerAllListener;

    /**
     * Soft references let the default avatar bitmaps be decoded once and reused, while still
     * allowing the memory to be reclaimed. getDefaultAvatar decodes again when a reference is
     * cleared or its bitmap is recycled.
     */
    private SoftReference<Bitmap> maleAvatarBitmap;
    private SoftReference<Bitmap> femaleAvatarBitmap;
    private VideoClickListener videoClickListener;

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    /**
     * Chooses which default avatar appears when the avatar drawable is null.
     */
    private String gender;
    /**
     * aid, uid and qid are set by setInfo and passed to the comment, like, "all" and
     * question-title callbacks.
     */
    private long aid;
    private long uid;
    private long qid;

    private int commentNum;
    /**
     * Changed locally by each like click and shown through updateZanNum.
     */
    private int zanNum;
    private CommunityPostImgView answerImgView;
    /**
     * Taken from the answer item. The gallery callbacks and loadResult tag matching use it.
     */
    private List<FileItem> fileItemList;

    private boolean isLiked;// 用户是否已赞
    private OnQuestionViewClick onQuestionViewClick;
    private OnAnswerOperationBarClick onAnswerOperationBarClick;
    private String logTrackInfo;
    /**
     * Checked with CommunityMgr.isLocal in setInfo; a local answer gets a disabled operation bar.
     */
    private int answerLocalStatus;
    private CommunityIdeaQuestionItem questionItem;//点击视频item有用
    private CommunityIdeaAnswerItem answerItem;
    /**
     * 回答图片和回答视频的点击
     */
    private CommunityPostItemView.OnOperListener onOperListener = new CommunityPostItemView.OnOperListener() {
        @Override
        public void onAvatarClick(long uid, String gender) {

        }

        @Override
        public void onSingleClick(int position, long itemId) {
            // A single click on a video answer goes to the video listener with the answer's video
            // item. Any other single click opens the gallery at position 0.
            if (questionItem != null && questionItem.answerItem != null && questionItem.answerItem.isVideo) {
                if (videoClickListener != null) {
                    videoClickListener.onVideoClick(questionItem.answerItem.videoItem);
                }
            } else {
                if (onAnswerOperListener != null) {
                    onAnswerOperListener.toPhotoGallery(0, fileItemList);
                }
            }
        }

        @Override
        public void onThumbClick(int position, long itemId, int thumbIndex) {
            // The tapped thumbnail index becomes the gallery's start position.
            if (onAnswerOperListener != null) {
                onAnswerOperListener.toPhotoGallery(thumbIndex, fileItemList);
            }
        }

        @Override
        public void onMoreClick(long id, long uid) {

        }

        @Override
        public void onAllTopicClick(long topicId, String topicTitle) {

        }

        @Override
        public void onLike(long topicId, long floor, boolean isLiked, String baby) {

        }

        @Override
        public void onComment(long id, boolean child, String baby) {

        }

        @Override
        public void onFollow(long id, long followId, String baby) {

        }

        @Override
        public void onContentClick(long id, String url) {

        }

        @Override
        public void onShareTagClick(CommunityShareTagItem tagItem, String baby) {

        }

        @Override
        public void onPostTagClick(String tag, long postId, String baby, Integer ver) {

        }
    };

    public CommunityAnswerItemView(Context context) {
        super(context);
    }

    public CommunityAnswerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunityAnswerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnOperListener(OnAnswerOperListener onAnswerOperListener) {
        this.onAnswerOperListener = onAnswerOperListener;
    }

    public void setClickAllListener(OnAnswerAllListener onAnswerAllListener) {
        this.onAnswerAllListener = onAnswerAllListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        answerImgView = findViewById(R.id.answer_imgview);
        questionTitleTv = findViewById(R.id.tv_community_question_title);
        avatarImg = (ImageView) findViewById(R.id.img_community_idea_user_avatar);
        userNameTv = (MonitorTextView) findViewById(R.id.tv_community_idea_user_name);
        actionTv = (TextView) findViewById(R.id.tv_community_idea_action);
        timeTv = (MonitorTextView) findViewById(R.id.time_tv);
        commentNumTv = (TextView) findViewById(R.id.tv_community_idea_operation_bar_comment_num);
        zanImg = (ImageView) findViewById(R.id.img_community_idea_operation_bar_zan);
        zanNumTv = (MonitorTextView) findViewById(R.id.tv_community_idea_operation_bar_zan_num);
        commentView = findViewById(R.id.view_community_idea_operation_comment);
        zanView = findViewById(R.id.view_community_idea_operation_zan);

        contentTv = (MonitorTextView) findViewById(R.id.tv_community_answer_content);
        allTv = (MonitorTextView) findViewById(R.id.tv_community_answer_all);
        commentView.setOnClickListener(this);
        zanView.setOnClickListener(this);
        // The listeners read qid, aid and logTrackInfo when the click happens, not when they are
        // attached, so they always use the current bind.
        questionTitleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onQuestionViewClick != null) {
                    onQuestionViewClick.onQuestionViewClick(qid, logTrackInfo);
                }
            }
        });
        allTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the local status through so the receiver can tell answers that exist only
                // on the device from posted ones.
                if (onAnswerAllListener != null)
                    onAnswerAllListener.onClickAll(qid, aid, logTrackInfo, answerLocalStatus);
            }
        });

    }

    public void setOnAnswerOperationBarClick(OnAnswerOperationBarClick onAnswerOperationBarClick) {
        this.onAnswerOperationBarClick = onAnswerOperationBarClick;
    }

    public void setOnQuestionViewClick(OnQuestionViewClick onQuestionViewClick) {
        this.onQuestionViewClick = onQuestionViewClick;
    }

    public void setInfo(final CommunityIdeaQuestionItem item) {
        // Without an answer, only the name's compound drawables are cleared. Every other view
        // keeps whatever the previous bind showed.
        if (item == null || item.answerItem == null) {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        this.questionItem = item;
        this.logTrackInfo = item.logTrackInfoV2;
        this.answerLocalStatus = item.answerLocalStatus;
        this.answerItem = item.answerItem;
        qid = item.qid;
        gender = item.answerItem.gender;
        questionTitleTv.setBTText(item.title);
        // isInited false means the content has not been measured yet. All lines are allowed so the
        // measurement can see the real length. After measuring, the cached canFullText picks a
        // 5-line clamp with or without the "all" link, so recycled rows skip re-measuring.
        if (!item.isInited) {
            contentTv.setMaxLines(Integer.MAX_VALUE);
        } else {
            if (item.canFullText) {//先判断全文标志
                DWViewUtils.setViewVisible(allTv);
                contentTv.setMaxLines(5);
            } else {
                contentTv.setMaxLines(5);
                DWViewUtils.setViewGone(allTv);
            }
        }
        // Empty content hides both the text and the "all" link, whatever the branch above chose.
        if (TextUtils.isEmpty(item.answerItem.content)) {
            DWViewUtils.setViewGone(allTv);
            DWViewUtils.setViewGone(contentTv);
        } else {
            contentTv.setBTText(item.answerItem.content);
            // The measurement runs only on the first bind of an item; checkFullText sets isInited.
            if (!item.isInited) {
                checkFullText(item);
            }
            DWViewUtils.setViewVisible(contentTv);
        }
        userNameTv.setBTText(item.answerItem.screenName);
        ProviderCommunityUtils.setLevelLabel(userNameTv, item.answerItem.userLevel);
        actionTv.setText(R.string.answer_a_question);
        CharSequence timeSpan = ConfigCommonUtils.getTimeSpan(getContext(), item.answerItem.mCreateTime);
        // The age stays empty when there is no baby birthday, so the info line then shows only the
        // time span.
        String age = "";
        if (item.answerItem.mAnswerBabyBirthday != null) {
            age = ConfigUtils.getBabyAge(getContext(), item.answerItem.mAnswerBabyBirthday, item.answerItem.mCreateTime, item.answerItem.mAnswerBabyType);
        }
        String infoStr;
        // With both parts present the line is time span, the spacing string, then age. With no
        // time span it is just the age.
        if (!TextUtils.isEmpty(timeSpan)) {
            infoStr = timeSpan + getResources().getString(R.string.str_space_help) + age;
        } else {
            infoStr = age;
        }
        if (!TextUtils.isEmpty(infoStr)) {
            timeTv.setText(infoStr);
            timeTv.setVisibility(View.VISIBLE);
        } else {
            timeTv.setText("");
            // INVISIBLE rather than GONE, so the row keeps its height when there is no time or age
            // to show.
            timeTv.setVisibility(View.INVISIBLE);
        }
        if (item.answerItem.avatarItem != null) {
            // Writes the square flag and a pixel display size from dimension resources onto the
            // answer's avatar file item.
            item.answerItem.avatarItem.isSquare = true;
            item.answerItem.avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.community_own_idea_avatar_width);
            item.answerItem.avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.community_own_idea_avatar_height);
        }
        uid = item.answerItem.uid;
        aid = item.answerItem.aid;
        isLiked = item.answerItem.isLiked;
        // A local answer gets gray disabled icons and text, both bar views disabled, and plain
        // labels. zanNum is zeroed and shown here, but later in this method it is replaced by the
        // item's count and shown again.
        if (CommunityMgr.isLocal(item.answerLocalStatus)) {
            zanImg.setImageResource(R.drawable.ic_community_item_like_disable);
            commentNumTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment_disable), null, null, null);
            zanNumTv.setTextColor(getResources().getColor(R.color.text_disable_gray));
            commentNumTv.setTextColor(getResources().getColor(R.color.text_disable_gray));
            zanView.setEnabled(false);
            commentView.setEnabled(false);
            zanNum = 0;
            updateZanNum();
            commentNumTv.setText(R.string.comment);
        } else {
            zanView.setEnabled(true);
            commentView.setEnabled(true);
            zanNumTv.setTextColor(getContext().getResources().getColor(R.color.text_normal));
            commentNumTv.setTextColor(getContext().getResources().getColor(R.color.text_normal));
            commentNumTv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment), null, null, null);
            if (isLiked) {
                zanImg.setImageResource(R.drawable.ic_community_item_liked);
            } else {
                zanImg.setImageResource(R.drawable.ic_community_item_like);
            }
            // A positive count is formatted; zero or less shows the plain "comment" label instead.
            if (item.answerItem.commentNum > 0) {
                String commentNumStr = ConfigUtils.getCommunityFormatNum(getContext(), item.answerItem.commentNum);
                commentNumTv.setText(commentNumStr);
            } else {
                commentNumTv.setText(R.string.comment);
            }
        }
        commentNum = item.answerItem.commentNum;
        // The counts are stored for the click handlers. Only isLiked is written back to the item
        // on a like click; zanNum is not, so a rebind restores the item's original count.
        zanNum = item.answerItem.zanNum;
        fileItemList = item.answerItem.getFileItemList();
        updateZanNum();
        setImages(item.answerItem.fileItemList, item.itemType);
    }

    /**
     * Any count of zero or below, for example after an unlike from 0, shows the "like" label
     * instead of a number.
     */
    private void updateZanNum() {
        if (zanNum > 0) {
            String zanNumStr = ConfigUtils.getCommunityFormatNum(getContext(), zanNum);
            zanNumTv.setText(zanNumStr);
        } else {
            zanNumTv.setText(R.string.str_like);
        }
    }

    private void setImages(List<FileItem> fileItems, int itemType) {
        if (answerImgView == null) {
            return;
        }
        // The image view is hidden when there are no files but still gets setInfo, so its contents
        // follow this bind.
        if (fileItems != null && !fileItems.isEmpty()) {
            DWViewUtils.setViewVisible(answerImgView);
        } else {
            DWViewUtils.setViewGone(answerImgView);
        }
        answerImgView.setListener(onOperListener);
        answerImgView.setInfo(fileItems, aid, itemType);
    }

    /**
     * Kept apart from this view's own ITarget methods so avatar results skip thumbnail tag
     * matching. A null drawable is replaced by a default avatar.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int i) {
            onAvatarLoaded(drawable, i);
        }

        public void onAvatarLoaded(final Drawable avatarDrawable, int tag) {
            setAvatar(avatarDrawable);
        }
    };

    public SimpleITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    private void setAvatar(Drawable drawable) {
        if (avatarImg == null) {
            return;
        }
        if (drawable == null) {
            avatarImg.setImageBitmap(getDefaultAvatar(gender));
        } else {
            avatarImg.setImageDrawable(drawable);
        }
    }

    /**
     * A non-empty gender that ConfigUtils.isMan accepts gets the male default. Any other gender,
     * and an empty one, gets the female default. Each bitmap is decoded only when its soft
     * reference is missing, cleared or recycled.
     */
    private Bitmap getDefaultAvatar(String gender) {
        Bitmap bitmap;
        if (!TextUtils.isEmpty(gender)) {
            if (ConfigUtils.isMan(gender)) {
                if (maleAvatarBitmap == null || maleAvatarBitmap.get() == null
                        || maleAvatarBitmap.get().isRecycled()) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                    maleAvatarBitmap = new SoftReference<>(bitmap);
                } else {
                    bitmap = maleAvatarBitmap.get();
                }
            } else {
                if (femaleAvatarBitmap == null || femaleAvatarBitmap.get() == null
                        || femaleAvatarBitmap.get().isRecycled()) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                    femaleAvatarBitmap = new SoftReference<>(bitmap);
                } else {
                    bitmap = femaleAvatarBitmap.get();
                }
            }
        } else {
            if (femaleAvatarBitmap == null || femaleAvatarBitmap.get() == null
                    || femaleAvatarBitmap.get().isRecycled()) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                femaleAvatarBitmap = new SoftReference<>(bitmap);
            } else {
                bitmap = femaleAvatarBitmap.get();
            }
        }
        return bitmap;
    }

    /**
     * 回答点赞及回复
     */
    @Override
    public void onClick(View v) {
        // With no bar listener set, both bar clicks are ignored entirely, including the offline
        // tip.
        if (onAnswerOperationBarClick == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.view_community_idea_operation_comment) {
            //回复
            onAnswerOperationBarClick.onCommentClick(qid, aid, uid, commentNum);
        } else if (id == R.id.view_community_idea_operation_zan) {
            //点赞
            if (DWNetWorkUtils.networkIsAvailable(getContext())) {
                // The listener receives the state before the toggle. Then the count and state flip
                // locally without waiting for a response. For example, not liked with 4 likes
                // gives the listener false and leaves 5 likes, liked.
                onAnswerOperationBarClick.onZanClick(zanImg, isLiked, qid, aid);
                if (isLiked) {
                    zanNum--;
                } else {
                    zanNum++;
                }
                //赞状态改变了重新刷新点赞
                isLiked = !isLiked;
                // Written back so a later setInfo on the same item shows the new liked icon.
                answerItem.isLiked = isLiked;
                updateZanNum();
            } else {
                // When offline, the like state and count stay as they were and only a tip is
                // shown.
                ConfigCommonUtils.showTipInfo(getContext(), R.string.err_current_network_not_work);
            }

        }
    }

    //判断是否显示全文
    private void checkFullText(final CommunityIdeaQuestionItem item) {
        if (contentTv == null || allTv == null) {
            return;
        }
        // With a known single-line height, the line count is estimated by measuring the text at
        // screen width minus 32 dp. For example, 240 px of text over a 40 px line height gives 6
        // lines, which is more than 5, so the text is clamped and "all" is shown.
        if (item.singleLineHeight > 0) {
            int maxWidth = BTScreenUtils.getScreenWidth(getContext()) - BTScreenUtils.dp2px(getContext(), 16) * 2;
            int textHeight = DWViewUtils.measureTextViewHeight(getContext(), contentTv.getText().toString(), CONTENT_TV_SIZE, maxWidth);
            float lineCount = (float) textHeight / item.singleLineHeight;
            if (lineCount > 5) {
                contentTv.setMaxLines(5);
                allTv.setVisibility(View.VISIBLE);
                item.canFullText = true;
            } else {
                // At 5 lines or fewer the max line count is left as set earlier, so the whole text
                // shows.
                allTv.setVisibility(View.GONE);
                item.canFullText = false;
            }
        } else {
            // Without a line height, the check waits until after layout. Max lines is still
            // unlimited from setInfo then, so getLineCount is the real count.
            contentTv.post(new Runnable() {
                @Override
                public void run() {
                    if (contentTv.getLineCount() > 5) {
                        contentTv.setMaxLines(5);
                        allTv.setVisibility(View.VISIBLE);
                        item.canFullText = true;
                    } else {
                        allTv.setVisibility(GONE);
                        item.canFullText = false;
                    }
                }
            });
        }
        // Marked done before the posted check runs. canFullText is written later by the runnable.
        item.isInited = true;
    }

    public void setThumb(Drawable drawable, int thumbIndex) {
        if (answerImgView == null) {
            return;
        }
        // The thumbnail index comes first here, the reverse of this method's own parameter order.
        answerImgView.setThumb(thumbIndex, drawable);
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        loadResult(null, i);
    }

    @Override
    public void loadResult(Drawable drawable, int i) {
        if (fileItemList != null) {
            for (FileItem fileItem : fileItemList) {
                // Avatar file items are skipped so an avatar result sharing a tag cannot land in a
                // thumbnail slot. The first match wins.
                if (fileItem.requestTag == i && !fileItem.isAvatar) {
                    setThumb(drawable, fileItem.index);
                    break;
                }
            }
        }

    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        // do nothing
    }

    /**
     * Opens a gallery at the given position over the answer's file items.
     */
    public interface OnAnswerOperListener {
        void toPhotoGallery(int position, List<FileItem> fileItemList);
    }

    public interface OnAnswerAllListener {
        /**
         * @param qid                   问题id
         * @param aid                   回答id
         * @param logTrackInfoV2
         * @param answerItemLocalStatus 回答的不用是否为本地
         */
        void onClickAll(long qid, long aid, String logTrackInfoV2, int answerItemLocalStatus);
    }

    public interface OnQuestionViewClick {
        void onQuestionViewClick(long qid, String logTrackInfoV2);
    }

    /**
     * Receives the operation bar clicks. onZanClick gets the like state before the click.
     */
    public interface OnAnswerOperationBarClick {
        void onCommentClick(long qid, long aid, long uid, int commentNum);

        void onZanClick(View zanImgView, boolean isLiked, long qid, long aid);
    }

    /**
     * 点击视频
     */
    public interface VideoClickListener {
        void onVideoClick(FileItem fileItem);
    }

    /**
     * Holds a context and one like animation loaded at construction, which is reused for every
     * click.
     */
    public static class OnAnswerOperationBarClickHelper implements OnAnswerOperationBarClick {
        private Context context;
        private Animation zanAnim;

        public OnAnswerOperationBarClickHelper(Context context) {
            this.context = context;
            zanAnim = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        }

        /**
         * 点击回复 打开回答详情
         *
         * @param commentNum 回复数，commentNum > 0 跳入回答详情界面
         *                   commentNum <= 0 跳入回复编辑界面
         */
        @Override
        public void onCommentClick(long qid, long aid, long uid, int commentNum) {
            // A null context drops the click and opens nothing.
            if (context == null) {
                return;
            }
            try {
                // No comments opens the add-comment screen for this answer. One or more opens the
                // answer detail in single mode, scrolled to the comments. Any routing exception is
                // swallowed, so a failed route leaves the tap with no visible effect.
                if (commentNum <= 0) {
                    QbbRouter.with(context)
                            .build(new RouteUrl.Builder("qbb6url://parent/lib/comment/add")
                                    .withBoolean("idea_from_comment", true)
                                    .withLong("idea_aid", aid)
                                    .build())
                            .go();
                } else {
                    QbbRouter.with(context)
                            .build(new RouteUrl.Builder("qbb6url://parent/idea/answer/detail")
                                    .withInt("router", 4)
                                    .withLong("key_qid", qid)
                                    .withLong("key_aid", aid)
                                    .withBoolean("key_answer_detail_single_mode", true)
                                    .withBoolean("key_scroll_to_comment", true)
                                    .withLong("key_question_detail_key", -1L)
                                    .withBoolean("key_from_question_detail", false)
                                    .build())
                            .go();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onZanClick(View zanImgView, boolean isLiked, long qid, long aid) {
            // isLiked is the state before the tap. A liked answer switches to the unliked icon and
            // sends 0; an unliked one switches to the liked icon and sends 1.
            updateZanIcon((ImageView) zanImgView, isLiked);
            QbbRouter.with().build("qbb6url://parent/provider").forProvider()
                    .callMethod(null, "requestLikeAnswer", Integer.class, qid, aid, isLiked ? 0 : 1);
        }

        private void updateZanIcon(ImageView zanImgView, boolean isLiked) {
            if (zanImgView == null) {
                return;
            }
            if (isLiked) {
                zanImgView.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanImgView.setImageResource(R.drawable.ic_community_item_liked);
            }

            // Cancel and clear first so rapid taps restart the animation from its beginning.
            zanAnim.cancel();
            zanImgView.clearAnimation();
            zanImgView.startAnimation(zanAnim);
        }
    }
}
