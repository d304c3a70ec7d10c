/*
 * Renders one entry of a class activity feed (title, relative time, text, photo thumbnails, an
 * audio player, and a like and comment summary) and forwards taps to an externally set operation
 * listener. onFinishInflate looks up the child views once and registers handlers. Those handlers
 * read the ids and audio fields that the latest setInfo call stored, so each tap acts on the item
 * bound at that moment. Two setInfo overloads bind two item kinds, then call updateAudioZone and
 * notifyLikeOrComment. Image loader callbacks arrive through ITarget and are routed to thumbnail
 * slots by matching request tags against the file list captured at bind time.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.view.ActiImageView;
import com.dw.btime.view.ActiListItemView;
import com.dw.btime.view.Common;
import com.dw.btime.view.activity.ActivityCommentItemView;
import com.dw.btime.view.activity.ActivityCommentMoreItemView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.NetWorkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the image loader target so thumbnail drawables can be delivered straight to this
 * view. It also relies on fields inherited from DynamicListBaseItemView (mActId, mIndex, mTitleTv
 * and others), which setInfo fills and the click handlers read.
 */
public class ClassDynamicNewActivityItemView extends DynamicListBaseItemView implements ITarget<Drawable> {
    private ImageView divBottomLine;
    private View photoZone;
    private ActiImageView photoZoneImage;
    private ImageView playButton;
    private ActivityAudioZone audioZone;

    /**
     * Set on every bind that has audio data and read by the audio zone's play and seek handlers.
     * For local audio this is the source file path and audioUrl is null. For remote audio both
     * come from ImageUrlUtil.getFileUrl.
     */
    private String audioPath;
    private String audioUrl;

    private View operBar;
    private View shareButton;
    private View commentButton;
    private View zanButton;
    private ImageView operTopLine;
    private ImageView operBottomLine;

    private ImageView zanIcon;
    private Animation zanAnimation;

    private TextView fullTextView;

    /**
     * Mirrors item.isLiked from the latest notifyLikeOrComment call; the like tap sends its
     * negation as the requested new state.
     */
    private boolean liked = false;

    private ActivityCommentMoreItemView commentMoreView;
    /**
     * Pool of comment row views reused by position across binds. It is created lazily, grows when
     * a bind needs more rows than it holds, and is never trimmed.
     */
    private List<ActivityCommentItemView> commentViews = null;

    private View commentQuickLikeZone;
    private View commentZoneView;
    private LinearLayout commentZone;
    private DynamicListBaseItemView.OnOperListener operListener;
    private ActiListItemView.OnCommentClickListener commentClickListener;
    /**
     * Snapshot of the bound item's getAllFileList, used by loadResult to map a finished image
     * request tag back to a thumbnail index.
     */
    private List<FileItem> fileItems;
    /**
     * The item most recently bound. Posted line-count runnables compare against it so a result
     * measured for an earlier item is dropped after the view is rebound.
     */
    private ClassDynamicListBaseItem boundItem;

    public ClassDynamicNewActivityItemView(Context context) {
        super(context);
    }

    public ClassDynamicNewActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    /**
     * Every handler registered during inflation checks this listener for null, so taps made before
     * it is set do nothing.
     */
    public void setOnOperListener(DynamicListBaseItemView.OnOperListener listener) {
        this.operListener = listener;
    }

    /**
     * Reports true only while the listener says a like request is still pending, and false when no
     * listener is set. The like button uses it to ignore repeated taps.
     */
    private boolean isLikeInProgress() {
        if (operListener != null) {
            return operListener.isLiking();
        } else {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        // The super call must run first. The lookups below assume the layout holds these ids;
        // photoZone, audioZone, mAvatarIv and the other views used without checks would throw if
        // missing.
        super.onFinishInflate();
        divBottomLine = (ImageView) findViewById(R.id.div_bottom);
        mDivLine = (ImageView) findViewById(R.id.div);
        photoZone = findViewById(R.id.photo_zone);
        // The thumbnail grid and its play button are looked up inside photoZone, not the whole
        // item.
        photoZoneImage = (ActiImageView) photoZone.findViewById(R.id.acti_image);
        playButton = (ImageView) photoZone.findViewById(R.id.btn_play);
        photoZoneImage.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
                if (operListener != null) {
                    operListener.onThumbClick(mActId, index);
                }
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    // Sends a fixed first argument of 1 together with the activity id and list
                    // position of the current bind.
                    operListener.onSingleClick(
                            1,
                            mActId, mIndex);
                }
            }
        });

        audioZone = (ActivityAudioZone) findViewById(R.id.audio_zone);
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (operListener != null) {
                    operListener.onAudioPlay(mActId, audioPath, audioUrl, mIndex);
                }
            }

            @Override
            public void onSeekTo(int position) {
                // The seek is blocked only when the audio has no local copy (empty path or missing
                // file) and there is no network. In that case the progress bar is reset to 0 and
                // the listener is not told. With a local file the seek is forwarded even offline.
                File f = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    f = new File(audioPath);
                }
                if (f == null || !f.exists()) {//还未下载
                    if (!NetWorkUtils.networkIsAvailable(getContext())) {//无网络
                        audioZone.setProgressBar(0);
                        return;
                    }
                }
                if (operListener != null) {
                    operListener.onSeekTo(position, mActId, mIndex);
                }
            }
        });

        // Loaded once and reused by playLikeAnimation. When it ends, the icon is switched to the
        // ic_community_item_like drawable after the liked drawable shown while it ran.
        zanAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.community_zan_anim);
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                zanIcon
                        .setImageResource(R.drawable.ic_community_item_like);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // These are fields inherited from the base view, assigned here so setInfo and base class
        // code can use them.
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mContentTv = (TextViewEx) findViewById(R.id.tv_content);
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, mSid);
                }
            }
        });

        operBar = findViewById(R.id.oper_bar);

        fullTextView = (TextView) findViewById(R.id.tv_full_text);
        // The full text link is optional in the layout. When present, a tap opens the detail for
        // the current activity id.
        if (fullTextView != null) {
            fullTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operListener != null) {
                        operListener.onDetail(mActId);
                    }
                }
            });
        }

        commentQuickLikeZone = findViewById(R.id.comment_quick_like_zone);
        mQuickLikeZone = findViewById(R.id.act_quick_like_zone);
        commentZoneView = findViewById(R.id.comment_zone_view);
        commentZone = (LinearLayout) findViewById(R.id.act_comment_zone);
        // initOperBar must run after operBar is looked up above, because it returns early when
        // operBar is null.
        initOperBar();
        initQuickZone();
    }

    /**
     * When the layout has no operation bar, the like, comment and share buttons, both lines and
     * zanIcon all stay null. This is why later code checks operBottomLine and zanIcon before use.
     */
    private void initOperBar() {
        if (operBar == null) {
            return;
        }
        operTopLine = (ImageView) findViewById(R.id.oper_top_line);
        operBottomLine = (ImageView) findViewById(R.id.oper_bottom_Line);
        zanButton = operBar.findViewById(R.id.btn_zan);
        zanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a like is pending is dropped entirely. Otherwise the animation plays
                // at once, before the listener answers, and the listener is asked to set the
                // opposite of the current liked flag.
                if (isLikeInProgress()) return;
                playLikeAnimation();
                if (operListener != null) {
                    operListener.onLike(mActId, !liked, mLogTrackInfo);
                }
            }
        });
        commentButton = operBar.findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.showCommentBar(mActId);
                }
            }
        });
        shareButton = operBar.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onShare(mActId, mCid);
                }
            }
        });
        // The icon inside the like button that playLikeAnimation swaps and animates.
        zanIcon = (ImageView) operBar.findViewById(R.id.zan_iv);
    }

    /**
     * Lets outside code start playback exactly as a tap on the audio zone would, using the audio
     * fields of the latest bind.
     */
    public void onAudioPlay() {
        operListener.onAudioPlay(mActId, audioPath, audioUrl, mIndex);
    }

    /**
     * Binds a general class feed item; width, height and ownerHeight go only to the thumbnail
     * grid. A null item leaves the view as it was. Photo zone visibility is settled before
     * updateAudioZone, which reads it to pick its bottom margin.
     */
    public void setInfo(ClassDynamicListBaseItem item, int position,
                        final int width, final int height, int ownerHeight) {
        if (item == null) return;
        fileItems = item.getAllFileList();
        boundItem = item;

        // mIsTeacher and mSid change only when the item supplies a value; otherwise they keep the
        // value from the previous bind.
        if (item.activity != null && item.activity.getOwnerType() != null) {
            mIsTeacher = item.activity.getOwnerType() == 1;
        }

        if (item.parent != null && item.parent.getSid() != null)
            mSid = item.parent.getSid();

        if (item.needTop) {
            mDivLine.setVisibility(View.VISIBLE);
        } else {
            mDivLine.setVisibility(View.GONE);
        }

        if (item.needBottom) {
            divBottomLine.setVisibility(View.VISIBLE);
        } else {
            divBottomLine.setVisibility(View.GONE);
        }
        mActId = item.actId;
        mLogTrackInfo = item.logTrackInfoV2;
        mCid = item.cid;
        mOwnerId = item.ownId;
        // Joins owner name and title with one space. An owner "A" with title "B" gives "A B", a
        // title alone gives "B", and neither gives an empty title.
        StringBuilder titleBuilder = new StringBuilder("");
        String ownerName = "";
        String title = "";
        if (!TextUtils.isEmpty(item.ownerName)) {
            ownerName = item.ownerName;
            titleBuilder.append(ownerName);
        }
        if (!TextUtils.isEmpty(item.title)) {
            title = item.title;
            if (TextUtils.isEmpty(item.ownerName)) {
                titleBuilder.append(title);
            } else {
                titleBuilder.append(" " + title);
            }
        }
        if (mTitleTv != null) {
            mTitleTv.setBTText(titleBuilder.toString());
        }

        if (mTimeTv != null) {
            // The relative time span from the item's create time is inserted into a format string
            // resource.
            CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), item.createtime);
            String timeText = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
            mTimeTv.setText(timeText);
            mTimeTv.setVisibility(View.VISIBLE);
        }

        // This overload always hides the line above the operation bar.
        operTopLine.setVisibility(View.GONE);

        if (mContentTv != null) {
            final int paddingBottomSmall = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_small);
            final int paddingBottomLarge = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_large);
            final int topPadding = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_top);
            // Three cases follow: cached measurement, first-time measurement, or no content.
            if (!TextUtils.isEmpty(item.content)) {
                mContentTv.setBTText(item.content);
                mContentTv.setVisibility(View.VISIBLE);
                // A measurement stored on the item by an earlier bind is reused, so the text is
                // shown with the right line limit without waiting for layout.
                if (item.hasMoreTextInited) {
                    if (item.hasMoreText) {
                        mContentTv.setMaxLines(5);
                        fullTextView.setVisibility(View.VISIBLE);
                        mContentTv.setPadding(0, topPadding, 0, paddingBottomSmall);
                    } else {
                        mContentTv.setMaxLines(Integer.MAX_VALUE);
                        fullTextView.setVisibility(View.GONE);
                        mContentTv.setPadding(0, topPadding, 0, paddingBottomLarge);
                    }
                } else {
                    // The line count is unknown until layout, so the text is first shown
                    // unlimited. The post runs after layout and measures it. Text laying out to 7
                    // lines becomes 5 lines plus the full text link with the small bottom padding.
                    // Text of 3 lines stays unlimited with the large padding. The result is
                    // written back to the item for later binds.
                    mContentTv.setMaxLines(Integer.MAX_VALUE);
                    mContentTv.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the view was rebound before this ran, mContentTv now holds
                            // another item's text, so the measurement is skipped and this item
                            // stays unmeasured.
                            if (boundItem != item) {
                                return;
                            }
                            if (mContentTv.getLineCount() > 5) {
                                item.hasMoreText = true;
                                mContentTv.setMaxLines(5);
                                fullTextView.setVisibility(View.VISIBLE);
                                mContentTv.setPadding(0, topPadding, 0, paddingBottomSmall);
                            } else {
                                item.hasMoreText = false;
                                fullTextView.setVisibility(View.GONE);
                                mContentTv.setPadding(0, topPadding, 0, paddingBottomLarge);
                            }
                            item.hasMoreTextInited = true;
                        }
                    });
                }
            } else {
                // Empty content clears and hides the text view and the full text link. One max
                // line is left in place until the next bind with content resets it.
                mContentTv.setText("");
                mContentTv.setMaxLines(1);
                mContentTv.setVisibility(View.GONE);
                fullTextView.setVisibility(View.GONE);
            }
        }

        // A first pass on operation bar visibility from the activity type; the check after
        // notifyLikeOrComment runs later and decides the final state.
        if (LitActivityItem.isUnKnowLitAct(item.actType)) {
            if (operBar != null) {
                operBar.setVisibility(View.GONE);
            }
        } else {
            if (operBar != null) {
                operBar.setVisibility(View.VISIBLE);
            }
        }

        int size = 0;
        // For actType 3 or 7, audio counts as present when getLitActiItem finds an entry with
        // argument 1 in the activity's item list. For any other type it is present only when
        // actType is 1.
        boolean hasAudio = item.actType == 3 || item.actType == 7 ?
                item.activity != null && item.activity.getItemList() != null
                        && LitClassUtils.getLitActiItem(item.activity.getItemList(), 1) != null : item.actType == 1;
        // With audio, at most the first file is shown as one thumbnail. For example, four files
        // with audio give size 1, while four files without audio give 4. A null or empty list
        // gives 0.
        if (hasAudio) {
            FileItem pic = (item.fileItemList != null && !item.fileItemList.isEmpty()) ? item.fileItemList.get(0) : null;
            if (pic != null) {
                size = 1;
            }
        } else {
            if (item.fileItemList != null) {
                size = item.fileItemList.size();
            }
        }
        // The thumbnail count is set before setImageViewState is called or the zone is hidden, so
        // a zero count is recorded even when the photo zone goes away.
        photoZoneImage.setThumbNum(size);

        if (size > 0) {
            photoZone.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams mp = ((LinearLayout.LayoutParams) photoZone.getLayoutParams());
            if (mp != null) {
                // actType 4 uses its own divider dimension as the photo zone's bottom margin;
                // every other type uses the class photo margin.
                if (item.actType == 4) {
                    mp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_detail_divider);
                } else {
                    mp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.class_dynamic_photo_bottom_margin);
                }
                photoZone.setLayoutParams(mp);
            }

            photoZoneImage.setImageViewState(item.fileItemList, position, width, height, ownerHeight);
            // The play button on the thumbnail shows only when audio is expected but no audio data
            // is attached. With audio data, the separate audio zone handles playback instead.
            if (hasAudio && item.audioData == null) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        } else {
            photoZone.setVisibility(View.GONE);
        }

        // Must follow the photo zone visibility change above, since updateAudioZone chooses its
        // bottom margin from that visibility.
        updateAudioZone(item);

        notifyLikeOrComment(item);
        // Runs last in this method, so for actType 4 or 7 the operation bar ends hidden and for
        // any other type it ends visible, whatever was set earlier.
        if ((item.actType == 4) || (item.actType == 7)) {
            operBar.setVisibility(View.GONE);
        } else {
            operBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public so a caller can refresh the like and comment area after a like or comment without a
     * full rebind. It also refreshes the liked flag used by the like button.
     */
    public void notifyLikeOrComment(ClassDynamicListBaseItem item) {
        if (item == null) return;
        boolean like = false;
        boolean comment = false;
        liked = item.isLiked;

        if (mQuickLikeZone != null) {
            if (item.likeList != null && !item.likeList.isEmpty()) {
                like = true;
                mQuickLikeZone.setVisibility(View.VISIBLE);
                setLitQuickLikeInfo(item.likeList);
            } else {
                mQuickLikeZone.setVisibility(View.GONE);
            }
        }

        if (commentZone != null) {
            if (item.commentList != null && !item.commentList.isEmpty()) {
                comment = true;
                commentZoneView.setVisibility(View.VISIBLE);
                // The total comment count goes along so the "more" row can show it when there are
                // too many comments to list.
                updateCommentZone(item.commentList, item.commentNum);
            } else {
                commentZoneView.setVisibility(View.GONE);
            }
        }

        // The like zone's bottom margin depends on whether a comment list follows it.
        if (like) {
            updateQuickLikeMargin(comment);
        }
        // The shared like and comment container and the operation bar's bottom line are hidden
        // only when neither a like list nor a comment list was shown. A comment list counts only
        // when commentZone exists.
        if (!like && !comment) {
            if (operBottomLine != null) {
                operBottomLine.setVisibility(View.GONE);
            }
            if (commentQuickLikeZone != null) {
                commentQuickLikeZone.setVisibility(View.GONE);
            }
        } else {
            if (operBottomLine != null) {
                operBottomLine.setVisibility(View.VISIBLE);
            }

            if (commentQuickLikeZone != null) {
                commentQuickLikeZone.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only when the item carries audio data. This differs from the actType-based check inside
     * setInfo.
     */
    public static boolean hasAudio(ClassDynamicListBaseItem item) {
        if (item == null) return false;

        if (item.audioData != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards a progress value straight to the audio zone's progress bar.
     */
    public void setAudioProgress(int progress) {
        audioZone.setProgressBar(progress);
    }

    /**
     * Binds a praise received item. It differs from the general overload in these ways: mIsTeacher
     * comes from receiveType, the title has no owner name, the content paddings have no top
     * padding, and only actType 3 is checked for audio. It does not set mLogTrackInfo or
     * operTopLine.
     */
    public void setInfo(ClassDynamicPraiseReceiveItem item, int position, final int width, final int height, int ownerHeight) {
        if (item == null) return;
        fileItems = item.getAllFileList();
        boundItem = item;
        mIsTeacher = item.receiveType == 1;
        if (item.parent != null && item.parent.getSid() != null) {
            mSid = item.parent.getSid();
        }

        if (item.needTop) {
            mDivLine.setVisibility(View.VISIBLE);
        } else {
            mDivLine.setVisibility(View.GONE);
        }

        if (item.needBottom) {
            divBottomLine.setVisibility(View.VISIBLE);
        } else {
            divBottomLine.setVisibility(View.GONE);
        }
        mActId = item.actId;
        mCid = item.cid;
        mOwnerId = item.ownId;
        StringBuilder titleBuilder = new StringBuilder("");
        String title = "";
        if (!TextUtils.isEmpty(item.title)) {
            title = item.title;
            titleBuilder.append(title);
        }
        if (mTitleTv != null) {
            mTitleTv.setBTText(titleBuilder.toString());
        }

        if (mTimeTv != null) {
            CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), item.createtime);
            String timeText = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
            mTimeTv.setText(timeText);
            mTimeTv.setVisibility(View.VISIBLE);
        }

        if (mContentTv != null) {
            // A single padding value here. With more than 5 lines the bottom padding is 0, and
            // otherwise it is this value.
            final int padding = getResources().getDimensionPixelSize(R.dimen.dynamic_content_padding);

            if (!TextUtils.isEmpty(item.content)) {
                mContentTv.setBTText(item.content);
                mContentTv.setVisibility(View.VISIBLE);
                if (item.hasMoreTextInited) {
                    if (item.hasMoreText) {
                        mContentTv.setMaxLines(5);
                        fullTextView.setVisibility(View.VISIBLE);
                        mContentTv.setPadding(0, 0, 0, 0);
                    } else {
                        mContentTv.setMaxLines(Integer.MAX_VALUE);
                        fullTextView.setVisibility(View.GONE);
                        mContentTv.setPadding(0, 0, 0, padding);
                    }
                } else {
                    mContentTv.setMaxLines(Integer.MAX_VALUE);
                    mContentTv.post(new Runnable() {
                        @Override
                        public void run() {
                            if (boundItem != item) {
                                return;
                            }
                            if (mContentTv.getLineCount() > 5) {
                                item.hasMoreText = true;
                                mContentTv.setMaxLines(5);
                                fullTextView.setVisibility(View.VISIBLE);
                                mContentTv.setPadding(0, 0, 0, 0);
                            } else {
                                item.hasMoreText = false;
                                fullTextView.setVisibility(View.GONE);
                                mContentTv.setPadding(0, 0, 0, padding);
                            }
                            item.hasMoreTextInited = true;
                        }
                    });
                }
            } else {
                mContentTv.setText("");
                mContentTv.setMaxLines(1);
                mContentTv.setVisibility(View.GONE);
                fullTextView.setVisibility(View.GONE);
            }
        }

        if (LitActivityItem.isUnKnowLitAct(item.actType)) {
            if (operBar != null) {
                operBar.setVisibility(View.GONE);
            }
            // Unknown activity types return here. The photo, audio and like and comment areas are
            // not touched in this bind.
            return;
        } else {
            if (operBar != null) {
                operBar.setVisibility(View.VISIBLE);
            }
        }

        // Unlike the general overload, only actType 3 looks for the item found by getLitActiItem
        // with argument 1. Otherwise audio counts only for actType 1.
        boolean hasAudio = item.actType == 3 ?
                item.activity != null && item.activity.getItemList() != null
                        && LitClassUtils.getLitActiItem(item.activity.getItemList(), 1) != null : item.actType == 1;

        int size = 0;
        if (hasAudio) {
            FileItem pic = (item.fileItemList != null && !item.fileItemList.isEmpty()) ? item.fileItemList.get(0) : null;
            if (pic != null) {
                size = 1;
            }
        } else {
            if (item.fileItemList != null) {
                size = item.fileItemList.size();
            }
        }
        photoZoneImage.setThumbNum(size);

        if (size > 0) {
            photoZone.setVisibility(View.VISIBLE);
            photoZoneImage.setImageViewState(item.fileItemList, position, width, height, ownerHeight);
            if (hasAudio && item.audioData == null) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        } else {
            photoZone.setVisibility(View.GONE);
        }

        updateAudioZone(item);
        notifyLikeOrComment(item);
    }

    /**
     * Exposes the audio zone so callers can drive its progress and play state directly.
     */
    public ActivityAudioZone getAudioZone() {
        return audioZone;
    }

    /**
     * Forwards a loaded drawable to the thumbnail at the given index; a null drawable is passed
     * through as-is.
     */
    public void setImage(Drawable d, int position) {
        if (photoZoneImage != null) {
            photoZoneImage.setImage(d, position);
        }
    }

    /**
     * Shows the audio player when the item has audio data and hides it otherwise. When hidden,
     * audioPath and audioUrl keep values from an earlier bind. photoZone visibility must already
     * be set for this item.
     */
    private void updateAudioZone(ClassDynamicListBaseItem item) {
        if (item.audioData != null) {
            audioZone.setVisibility(View.VISIBLE);
            // The first file, or null when there is none, is passed to the audio zone for its
            // width and height handling.
            FileItem item2 = (item.fileItemList != null && !item.fileItemList.isEmpty()) ? item.fileItemList.get(0) : null;
            audioZone.setFileItemWH(item2);

            audioZone.setProgressBar(item.audioProgress);
            int duration = 0;
            // The localAudio flag decides the cast: audioData must be a LocalFileData when it is
            // true and a FileData otherwise, or the cast throws. A missing duration is treated as
            // 0.
            if (item.localAudio) {
                LocalFileData localFileData = (LocalFileData) item.audioData;
                audioPath = localFileData.getSrcFilePath();
                audioUrl = null;
                if (localFileData.getDuration() != null) {
                    duration = localFileData.getDuration();
                }
            } else {
                FileData fileData = (FileData) item.audioData;
                String[] urls = ImageUrlUtil.getFileUrl(fileData);
                if (fileData != null && fileData.getDuration() != null) {
                    duration = fileData.getDuration();
                }
                if (urls != null) {
                    // Index 1 of the returned array is used as the local path and index 0 as the
                    // remote url; a null array clears both.
                    audioPath = urls[1];
                    audioUrl = urls[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }
            audioZone.setDuration(duration);
            // The elapsed time is derived from the stored percentage with integer math. For
            // example, duration 60 and progress 50 give 60 * 50 / 100 = 30, and progress 0 gives
            // 0.
            audioZone.setDurationTv(duration * item.audioProgress / 100);

            LinearLayout.LayoutParams mp = (LinearLayout.LayoutParams) audioZone.getLayoutParams();
            if (mp == null) {
                mp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }

            // Side margins are the same in both cases. Only when the photo zone is hidden does the
            // audio zone get a 9dp bottom margin.
            if (photoZone.getVisibility() == View.VISIBLE) {
                mp.setMargins(getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding), 0,
                        getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding), 0);
            } else {
                mp.setMargins(getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding), 0,
                        getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding),
                        BTScreenUtils.dp2px(getContext(), 9.0F));
            }

            audioZone.setLayoutParams(mp);
        } else {
            audioZone.setVisibility(View.GONE);
        }
    }

    /**
     * With comments below, the like zone gets no bottom margin. With likes alone, it gets the
     * large bottom margin.
     */
    private void updateQuickLikeMargin(boolean hasComment) {
        if (mQuickLikeZone == null) {
            return;
        }
        LinearLayout.LayoutParams mp = (LinearLayout.LayoutParams) mQuickLikeZone.getLayoutParams();
        if (mp == null) {
            mp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int margin = hasComment ? 0 : getResources().getDimensionPixelSize(R.dimen.baby_dynamic_quick_like_margin_bottom_large);
        mp.bottomMargin = margin;
        mQuickLikeZone.setLayoutParams(mp);
    }

    private void playLikeAnimation() {
        if (zanIcon == null || zanAnimation == null) return;

        // The liked drawable is shown during the animation, then replaced by the end listener
        // registered in onFinishInflate.
        zanIcon.setImageResource(R.drawable.ic_community_item_liked);
        // Cancelling and clearing first lets a tap during a running animation restart it from the
        // beginning.
        zanAnimation.cancel();
        zanIcon.clearAnimation();
        zanIcon.startAnimation(zanAnimation);
    }

    /**
     * Rebuilds the comment rows from scratch on every call, reusing pooled views by position.
     * Entries without isAfterMore are added first, up to the first three list positions. If the
     * list has more than three entries, a "more" row follows and nothing else is added. Otherwise
     * entries flagged isAfterMore are appended after them.
     */
    private void updateCommentZone(List<CommentItem> commentList, int commentNum) {
        if (commentZone != null) {
            // Removing all children first lets pooled views be added again without already having
            // a parent.
            commentZone.removeAllViews();

            boolean forceMore = false;
            // The decision uses the raw list size, including null entries and entries flagged
            // isAfterMore.
            if (commentList.size() > 3) {
                forceMore = true;
            }

            if (commentViews == null) {
                commentViews = new ArrayList<>();
            }

            int newIndex = 0;
            ActivityCommentItemView itemView;
            for (int i = 0; i < commentList.size(); i++) {
                // The limit counts list positions, not rows added. For a list [after-more, c1, c2,
                // c3], only c1 and c2 are shown in this pass.
                if (i >= 3) {
                    break;
                }

                CommentItem comment = commentList.get(i);
                itemView = null;
                if (comment == null || comment.isAfterMore) {
                    continue;
                }

                // newIndex points into the pool. A pooled view at that slot is reused, and a new
                // one is inflated and added to the pool only when the pool is short.
                if (newIndex >= 0 && newIndex < commentViews.size()) {
                    itemView = commentViews.get(newIndex);
                }
                if (itemView == null) {
                    itemView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(
                            R.layout.activity_comment_item_view,
                            commentZone, false);
                    commentViews.add(itemView);
                }

                itemView.setOnCommentClickListener(commentClickListener);
                itemView.setInfo(comment);
                // newIndex advances only after a successful add, so a view whose add threw is
                // reused for the next comment instead of leaving a gap.
                try {
                    commentZone.addView(itemView);
                    newIndex++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The "more" row is inflated once and kept for later binds.
            if (forceMore && commentMoreView == null) {
                commentMoreView = (ActivityCommentMoreItemView) LayoutInflater.from(getContext()).inflate(
                        R.layout.activity_comment_more_item_view,
                        commentZone, false);
            }
            if (forceMore) {
                // It shows the total comment count passed in and carries the activity id for its
                // own tap handling.
                commentMoreView.setInfo(commentNum, mActId);
                commentMoreView.setOnCommentClickListener(commentClickListener);
                try {
                    commentZone.addView(commentMoreView);
                    // once the "more" entry is shown, the remaining comments are not listed
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached when there are three or fewer entries, or when adding the "more" row threw.
            // Entries flagged isAfterMore then follow the others, and pool indexing continues from
            // where the first pass stopped.
            for (int i = 0; i < commentList.size(); i++) {
                CommentItem comment = commentList.get(i);
                itemView = null;
                if (comment == null || !comment.isAfterMore) {
                    continue;
                }
                if (newIndex >= 0 && newIndex < commentViews.size()) {
                    itemView = commentViews.get(newIndex);
                }
                if (itemView == null) {
                    itemView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(
                            R.layout.activity_comment_item_view,
                            commentZone, false);
                    commentViews.add(itemView);
                }

                itemView.setOnCommentClickListener(commentClickListener);
                itemView.setInfo(comment);
                try {
                    commentZone.addView(itemView);
                    newIndex++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable holder, int requestTag) {
        // Placeholder and error callbacks both clear the matching thumbnail by routing a null
        // drawable through loadResult.
        this.loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable holder, int requestTag) {
        this.loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable screenShot, int requestTag) {
        // Nothing can be matched before the first bind, since fileItems is still null.
        if (fileItems == null) {
            return;
        }
        for (FileItem fileItem : fileItems) {
            if (fileItem == null) {
                continue;
            }
            // Only the first file with the same request tag receives the drawable, at that file's
            // own index; tags with no match are ignored.
            if (fileItem.requestTag == requestTag) {
                setImage(screenShot, fileItem.index);
                break;
            }
        }
    }

}
