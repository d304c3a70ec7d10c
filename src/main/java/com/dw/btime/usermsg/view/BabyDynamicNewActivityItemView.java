/*
 * Renders one baby dynamic entry in a list: a header with avatar, title and time, then either text
 * content or a growth or pregnancy measurement summary, a thumbnail grid with a video play button,
 * an audio player, a like/comment/share bar, a quick-like strip and up to three comments.
 * onFinishInflate looks up the child views once and wires click handlers that forward to the
 * OnOperListener or the comment listener. The handlers read mActId, mBid, mIndex, audioPath and
 * similar fields when clicked, so they always act on the item most recently bound. setInfo copies
 * those fields from the item, lays out the content, then calls setupAudio and notifyLikeOrComment.
 * notifyLikeOrComment can also be called alone to refresh only likes and comments. As an ITarget
 * it receives image-load results and matches each requestTag against the fileItems captured in
 * setInfo.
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

import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ResourceUtil;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActCommentItem;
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

public class BabyDynamicNewActivityItemView extends DynamicListBaseItemView implements ITarget<Drawable> {
    private ActiImageView actiImage;
    private ImageView playBtn;
    private View photoZone;
    private View growthZone;
    private ActivityAudioZone audioZone;
    private TextView growthHeight;
    private ImageView operTopLine;
    private ImageView operBottomLine;
    private ImageView divBottom;
    private Animation zanAnim;
    private TextView zanText;
    private View zanBtn;
    private View commentBtn;
    private View shareBtn;
    private View praiseZone;
    private TextView fullTextTv;
    private ImageView zanIcon;
    /**
     * Local file path and remote url of the bound item's audio. setupAudio sets them, and the
     * audio play callback passes them to the listener unchanged.
     */
    private String audioPath;
    private String audioUrl;
    /**
     * All file items of the bound item, taken in setInfo. loadResult searches them by requestTag
     * to find which thumbnail slot a loaded drawable belongs to.
     */
    private List<FileItem> fileItems;
    private LinearLayout commentZone;
    /**
     * Copied from item.isLiked in notifyLikeOrComment, and reassigned only there. The like
     * button's click handler reads it to send the opposite state, but does not change it itself.
     */
    private boolean liked = false;
    private View operBar;
    private ActivityCommentMoreItemView commentMoreView;
    /**
     * Comment row views kept across binds and reused by position, so rebinding a recycled item
     * does not inflate new rows each time.
     */
    private List<ActivityCommentItemView> commentViews = null;
    /**
     * The item passed to the latest setInfo call. The deferred line-count check compares against
     * it and does nothing if the view has been rebound to another item in the meantime.
     */
    private BabyDynamicListBaseItem boundItem;

    private ActiListItemView.OnCommentClickListener commentClickListener;
    private DynamicListBaseItemView.OnOperListener operListener;

    private View commentQuickLikeZone;
    private View commentZoneView;

    public BabyDynamicNewActivityItemView(Context context) {
        super(context);
    }

    public BabyDynamicNewActivityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    public void setOnOperListener(DynamicListBaseItemView.OnOperListener listener) {
        this.operListener = listener;
    }

    /**
     * True only when a listener is set and it reports a like request as still running. The like
     * button ignores taps while this holds.
     */
    private boolean isLikingNow() {
        return operListener != null && operListener.isLiking();
    }

    @Override
    protected void onFinishInflate() {
        // mDivLine, mAvatarIv, mTimeTv, mTitleTv, mContentTv and mQuickLikeZone are fields
        // inherited from the base class, and are filled in here alongside this class's own views.
        super.onFinishInflate();
        divBottom = findViewById(R.id.div_bottom);
        mDivLine = findViewById(R.id.div);
        growthZone = findViewById(R.id.growth_zone);
        growthHeight = (TextView) findViewById(R.id.growth_height);
        praiseZone = findViewById(R.id.ll_zan);

        photoZone = findViewById(R.id.photo_zone);
        // The image grid and the play button are looked up inside photoZone, so both are hidden
        // together when photoZone is hidden.
        actiImage = photoZone.findViewById(R.id.acti_image);
        playBtn = photoZone.findViewById(R.id.btn_play);
        actiImage.setListener(new ActiImageView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int position) {
                if (operListener != null) {
                    // Forwards the position tapped within the thumbnail grid, together with the
                    // activity id current at click time.
                    operListener.onThumbClick(mActId, position);
                }
            }
        });

        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    // mActId and mIndex are read when the tap happens, not when the listener is
                    // created, so the tap follows whatever item the view holds now.
                    operListener.onSingleClick(1, mActId, mIndex);
                }
            }
        });

        audioZone = findViewById(R.id.audio_zone);
        audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
            @Override
            public void onClick() {
                if (operListener != null) {
                    operListener.onAudioPlay(mActId, audioPath, audioUrl, mIndex);
                }
            }

            @Override
            public void onSeekTo(int progress) {
                // A seek is forwarded only when the audio can actually be played: either the local
                // file exists or the network is available.
                File file = null;
                if (!TextUtils.isEmpty(audioPath)) {
                    file = new File(audioPath);
                }
                if ((file != null && file.exists()) || NetWorkUtils.networkIsAvailable(getContext())) {
                    if (operListener != null) {
                        operListener.onSeekTo(progress, mActId, mIndex);
                    }
                } else {
                    // With no local file and no network, the progress bar snaps back to 0 instead
                    // of showing a position that cannot be played.
                    audioZone.setProgressBar(0);
                }
            }
        });
        zanAnim = AnimationUtils.loadAnimation(getContext(), R.anim.community_zan_anim);
        // Every animation callback is empty. The animation itself is started from setLikeState.
        zanAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mContentTv = (TextViewEx) findViewById(R.id.tv_content);
        mAvatarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAvatarClickListener != null) {
                    // The avatar tap passes the owner id together with the fixed values false and
                    // 0L.
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, false, 0L);
                }
            }
        });
        operBar = findViewById(R.id.oper_bar);
        fullTextTv = (TextView) findViewById(R.id.tv_full_text);
        // The full-text link is wired only when the layout contains it. Tapping it asks the
        // listener for the detail of the current activity.
        if (fullTextTv != null) {
            fullTextTv.setOnClickListener(new OnClickListener() {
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
        // initOperBar depends on operBar having been found just above. initQuickZone is inherited
        // and works with the mQuickLikeZone found here.
        initOperBar();
        initQuickZone();
    }


    private void initOperBar() {
        // If the layout has no operation bar, the buttons, zanIcon and zanText all stay null.
        // setLikeState and notifyLikeOrComment check zanIcon and zanText before using them.
        if (operBar == null) return;

        operTopLine = (ImageView) findViewById(R.id.oper_top_line);
        operBottomLine = (ImageView) findViewById(R.id.oper_bottom_Line);
        zanBtn = operBar.findViewById(R.id.btn_zan);
        zanBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap made while a like request is still running is dropped completely: no
                // animation plays and no callback fires.
                if (isLikingNow()) {
                    return;
                }
                // Example: with liked false, the icon switches to the liked drawable and animates,
                // and the listener receives onLike(actId, true, trackInfo). liked itself stays
                // false until the next notifyLikeOrComment.
                setLikeState(!liked);
                if (operListener != null) {
                    operListener.onLike(mActId, !liked, mLogTrackInfo);
                }
            }
        });

        zanBtn.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (operListener != null) {
                    // The listener's return value decides whether the long press is consumed.
                    // Without a listener the method returns false, so the press is not consumed.
                    return operListener.onLongClickLike(mActId, !liked, mLogTrackInfo);
                }
                return false;
            }
        });

        commentBtn = operBar.findViewById(R.id.btn_comment);
        commentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.showCommentBar(mActId);
                }
            }
        });

        shareBtn = operBar.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onShare(mActId, mBid);
                }
            }
        });
        zanIcon = (ImageView) operBar.findViewById(R.id.zan_iv);
        zanText = (TextView) operBar.findViewById(R.id.zan_tv);
    }

    /**
     * Builds a one- or two-line summary from the positive height, weight and head values. Height
     * and head are divided by 10 and weight by 1000. Example: 755 gives "75.5" and 9800 gives
     * "9.8".
     */
    private void setupGrowth(BabyDynamicListBaseItem item) {
        GrowthData data = Utils.getGrowthData(item.activity);
        // Without growth data growthHeight is hidden, so the text from the previous bind is not
        // shown.
        if (data == null) {
            growthHeight.setVisibility(View.GONE);
            return;
        }
        Integer iHeight = data.getHeight();
        Integer iWeight = data.getWeight();
        Integer iHead = data.getHead();
        String sWeight = null;
        String sHeight = null;
        String sHead = null;
        if (iHeight != null && iHeight > 0) {
            sHeight = String.valueOf(iHeight / 10.0f);
        }
        if (iWeight != null && iWeight > 0) {
            sWeight = String.valueOf(iWeight / 1000.0f);
        }
        if (iHead != null && iHead > 0) {
            sHead = String.valueOf(iHead / 10.0f);
        }
        // Zero, negative or null values leave their string null, so they are skipped rather than
        // shown as 0.
        boolean isHeight = TextUtils.isEmpty(sHeight) ? false : true;
        boolean isWeight = TextUtils.isEmpty(sWeight) ? false : true;
        boolean isHead = TextUtils.isEmpty(sHead) ? false : true;
        // number of values already written, decides the separator before the next one
        int shownCount = 0;
        String value = "";
        if (isHeight) {
            value = getResources().getString(R.string.growth_description_str_h1, sHeight);
            shownCount = 1;
        }
        // At the default font scale of exactly 1.0, values are joined by a spacing string. At any
        // other scale, height and weight are separated by a line-break string.
        float fontSize = UIFrameMgr.getInstance().getLargeFontScale();
        if (isWeight) {
            // shownCount is 1 here only if height was written, so the separator goes between
            // height and weight. When weight is the first value, it gets no prefix.
            if (shownCount == 1) {
                if (fontSize == 1.0f) {
                    value = value + getResources().getString(R.string.growth_height_weight_space_16);
                } else {
                    value = value + getResources().getString(R.string.growth_height_weight_line_break);
                }
            }
            value = value + getResources().getString(R.string.growth_description_str_w1, sWeight);
            shownCount++;
        }

        // Worked example at scale 1.0 with height 755, weight 9800 and head 450. The text is
        // height 75.5, then the space string, then weight 9.8. shownCount is 2, so a newline is
        // added before head 45.0. With only one earlier value at a larger font scale, no separator
        // is added before head.
        if (isHead) {
            if (shownCount == 1) {
                if (fontSize == 1.0f) {
                    value = value + getResources().getString(R.string.growth_height_weight_space_16);
                }
            } else if (shownCount == 2) {
                value = value + "\n";
            }
            value = value + getResources().getString(R.string.growth_description_str_hw1, sHead);
        }
        // If every value was missing, value is still empty and the view is hidden, so text from an
        // earlier bind does not remain visible.
        if (!TextUtils.isEmpty(value)) {
            growthHeight.setText(value);
            growthHeight.setVisibility(View.VISIBLE);
        } else {
            growthHeight.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout rules as setupGrowth but for pregnancy weight, which has only height and weight.
     * The label strings depend on whether the baby is born.
     */
    private void setupPreGrowth(BabyDynamicListBaseItem item) {
        PregnantWeight data = Utils.getPregWeight(item.activity);
        // Without pregnant weight data growthHeight is hidden, so the text from the previous bind
        // is not shown.
        if (data == null) {
            growthHeight.setVisibility(View.GONE);
            return;
        }
        Integer iHeight = data.getHeight();
        Integer iWeight = data.getWeight();
        String sWeight = null;
        String sHeight = null;
        if (iHeight != null && iHeight > 0) {
            sHeight = String.valueOf(iHeight / 10.0f);
        }
        if (iWeight != null && iWeight > 0) {
            sWeight = String.valueOf(iWeight / 1000.0f);
        }
        boolean isHeight = TextUtils.isEmpty(sHeight) ? false : true;
        boolean isWeight = TextUtils.isEmpty(sWeight) ? false : true;
        int shownCount = 0;
        String value = "";
        float fontSize = UIFrameMgr.getInstance().getLargeFontScale();
        if (isHeight) {
            // mBid was already assigned in setInfo before this method is called, so the born check
            // uses the item being bound.
            boolean isBorn = BabyDataUtils.isBorned(mBid);
            if (isBorn) {
                value = getResources().getString(R.string.growth_description_str_h1_of_mom, sHeight);
            } else {
                value = getResources().getString(R.string.growth_description_str_h1, sHeight);
            }
            shownCount = 1;
        }
        if (isWeight) {
            if (shownCount == 1) {
                if (fontSize == 1.0f) {
                    value = value + getResources().getString(R.string.growth_height_weight_space_16);
                } else {
                    value = value + getResources().getString(R.string.growth_height_weight_line_break);
                }
            }
            boolean isBorn = BabyDataUtils.isBorned(mBid);
            if (isBorn) {
                value = value + getResources().getString(R.string.growth_description_str_w1_of_mon, sWeight);
            } else {
                value = value + getResources().getString(R.string.growth_description_str_w1, sWeight);
            }
        }

        if (!TextUtils.isEmpty(value)) {
            growthHeight.setText(value);
            growthHeight.setVisibility(View.VISIBLE);
        } else {
            growthHeight.setVisibility(View.GONE);
        }
    }

    /**
     * Binds one item. A null item is ignored and leaves the previous content on screen. The
     * identity fields are copied first, because the growth helpers and the click handlers read
     * them.
     */
    public void setInfo(final BabyDynamicListBaseItem item, int screenWidth, int screenHeight, int maxThumbWidth, int maxThumbHeight) {
        if (item != null) {
            fileItems = item.getAllFileList();
            boundItem = item;

            if (item.needTop) {
                mDivLine.setVisibility(View.VISIBLE);
            } else {
                mDivLine.setVisibility(View.GONE);
            }

            if (item.needBottom) {
                divBottom.setVisibility(View.VISIBLE);
            } else {
                divBottom.setVisibility(View.GONE);
            }

            mActId = item.actId;
            mLogTrackInfo = item.logTrackInfoV2;
            mBid = item.bid;
            mOwnerId = item.ownId;

            StringBuilder builder = new StringBuilder("");
            if (!TextUtils.isEmpty(item.ownerName)) {
                builder.append(item.ownerName);
            }

            // The title is the owner name and the title joined by one space when both exist.
            // Otherwise it is whichever of the two is present, or empty.
            if (!TextUtils.isEmpty(item.title)) {
                if (TextUtils.isEmpty(item.ownerName)) {
                    builder.append(item.title);
                } else {
                    builder.append(" " + item.title);
                }
            }

            if (mTitleTv != null) {
                mTitleTv.setBTText(builder.toString());
            }

            if (mTimeTv != null) {
                CharSequence timeSpan = Common.getDynamicTimeSpan(getContext(), item.createtime);
                String temp = getContext().getString(R.string.str_add_relationship_visit_time, timeSpan);
                mTimeTv.setText(temp);
                mTimeTv.setVisibility(View.VISIBLE);
            }
            operTopLine.setVisibility(View.GONE);

            // actType 3 takes the growth-summary path and 8 the pregnancy-weight path. Both hide
            // the text content and the full-text link. Any other type shows text content.
            if (item.actType == 3) {
                growthZone.setVisibility(View.VISIBLE);
                mContentTv.setVisibility(View.GONE);
                fullTextTv.setVisibility(View.GONE);
                setupGrowth(item);
            } else if (item.actType == 8) {
                growthZone.setVisibility(View.VISIBLE);
                mContentTv.setVisibility(View.GONE);
                fullTextTv.setVisibility(View.GONE);
                setupPreGrowth(item);
            } else {
                growthZone.setVisibility(View.GONE);
                if (mContentTv != null) {
                    final int paddingBottomNormal = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_small);
                    final int paddingBottomLarge = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_bottom_large);
                    final int paddingTopLarge = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_content_padding_top);

                    if (!TextUtils.isEmpty(item.content)) {
                        mContentTv.setBTText(item.content);
                        mContentTv.setVisibility(View.VISIBLE);
                        // Whether the text exceeds 5 lines is measured once and cached on the
                        // item. Later binds of the same item set the final layout directly,
                        // without waiting for a layout pass.
                        if (item.hasMoreTextInited) {
                            if (item.hasMoreText) {
                                mContentTv.setMaxLines(5);
                                fullTextTv.setVisibility(View.VISIBLE);
                                mContentTv.setPadding(0, paddingTopLarge, 0, paddingBottomNormal);
                            } else {
                                mContentTv.setMaxLines(Integer.MAX_VALUE);
                                fullTextTv.setVisibility(View.GONE);
                                mContentTv.setPadding(0, paddingTopLarge, 0, paddingBottomLarge);
                            }
                        } else {
                            mContentTv.setMaxLines(Integer.MAX_VALUE);
                            // The line count is known only after layout, so the check is posted.
                            // Example: content that lays out to 7 lines sets hasMoreText, clips to
                            // 5 lines, shows the full-text link and uses the smaller bottom
                            // padding. 4 lines keeps the full text with the larger padding.
                            mContentTv.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A recycled view may have been bound to a different item
                                    // before this runs. Measuring then would store the wrong line
                                    // count on the old item.
                                    if (boundItem != item) {
                                        return;
                                    }
                                    int lcount = mContentTv.getLineCount();
                                    if (lcount > 5) {
                                        item.hasMoreText = true;
                                        mContentTv.setMaxLines(5);
                                        fullTextTv.setVisibility(View.VISIBLE);
                                        mContentTv.setPadding(0, paddingTopLarge, 0, paddingBottomNormal);
                                    } else {
                                        item.hasMoreText = false;
                                        fullTextTv.setVisibility(View.GONE);
                                        mContentTv.setPadding(0, paddingTopLarge, 0, paddingBottomLarge);
                                    }
                                    item.hasMoreTextInited = true;
                                }
                            });
                        }
                    } else {
                        // Empty content collapses the text view and hides the full-text link, so
                        // neither keeps state from an earlier bind.
                        mContentTv.setText("");
                        mContentTv.setMaxLines(1);
                        mContentTv.setVisibility(View.GONE);
                        fullTextTv.setVisibility(View.GONE);
                    }
                }
            }

            // This runs after the type branches, so the unsupported tip replaces and shows the
            // content text even for growth items, where the text was just hidden.
            if (item.isUnSupportActivity) {
                CharSequence content = Common.getUnsupportTip(getContext());
                mContentTv.setText(content);
                mContentTv.setVisibility(View.VISIBLE);
            }

            int thumbnum = 0;
            // actType 1 shows at most one thumbnail, the first file item. Every other type uses
            // the size of the whole list, which is 0 when the list is null.
            if (item.actType == 1) {
                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }

                if (fileItem != null) {
                    thumbnum = 1;
                }
            } else {
                if (item.fileItemList != null) {
                    thumbnum = item.fileItemList.size();
                }
            }
            actiImage.setThumbNum(thumbnum);
            if (thumbnum > 0) {
                photoZone.setVisibility(View.VISIBLE);
                actiImage.setImageViewState(item.fileItemList, screenWidth, screenHeight, maxThumbWidth, maxThumbHeight);
                // The play button overlays the single thumbnail of an actType 1 item only when the
                // item has no audio. Otherwise it stays hidden.
                if (item.actType == 1 && item.audioData == null) {
                    playBtn.setVisibility(VISIBLE);
                } else {
                    playBtn.setVisibility(GONE);
                }
            } else {
                photoZone.setVisibility(View.GONE);
            }
            // setupAudio must come after photoZone's visibility is set, because it reads that
            // visibility to pick the audio bottom margin.
            setupAudio(item);
            notifyLikeOrComment(item);
        }
    }

    /**
     * Refreshes only the like button, the quick-like strip and the comments from the item, and
     * records its like state in liked. It can be called without a full setInfo, for example after
     * a like or a comment changes.
     */
    public void notifyLikeOrComment(BabyDynamicListBaseItem item) {
        if (item == null) {
            return;
        }
        boolean isLikeShow = false;
        boolean isCommentShow = false;
        liked = item.isLiked;
        if (mQuickLikeZone != null) {
            // The like button's icon and text are updated only inside the quick-like zone check.
            // If that zone is missing from the layout, they keep their previous look.
            if (zanIcon != null && zanText != null) {
                if (item.isLiked) {
                    zanIcon.setImageResource(ResourceUtil.getQuickLikeDrawable(item.curUserLikeType));
                    zanText.setText(ResourceUtil.getQuickLikeStr(getContext(), item.curUserLikeType));
                } else {
                    zanIcon.setImageResource(R.drawable.ic_community_item_like);
                    zanText.setText(getResources().getString(R.string.str_like));
                }
            }
            if (item.likeList != null && !item.likeList.isEmpty()) {
                isLikeShow = true;
                mQuickLikeZone.setVisibility(View.VISIBLE);
                setQuickLikeInfo(item.likeList);
            } else {
                mQuickLikeZone.setVisibility(View.GONE);
                isLikeShow = false;
            }
        }
        if (commentZone != null) {
            if (item.commentList != null && !item.commentList.isEmpty()) {
                isCommentShow = true;
                commentZoneView.setVisibility(View.VISIBLE);
                setupCommentList(item.commentList, item.commentNum);
            } else {
                isCommentShow = false;
                commentZoneView.setVisibility(View.GONE);
            }
        }
        // The quick-like strip's bottom margin depends on whether comments follow it. This is
        // adjusted only when the strip is visible.
        if (isLikeShow) {
            setQuickLikeBottomMargin(isCommentShow);
        }
        // The shared like/comment container and its divider are hidden only when there are neither
        // likes nor comments to show.
        if (!isLikeShow && !isCommentShow) {
            if (operBottomLine != null) {
                operBottomLine.setVisibility(GONE);
            }
            if (commentQuickLikeZone != null) {
                commentQuickLikeZone.setVisibility(GONE);
            }
        } else {
            if (operBottomLine != null) {
                operBottomLine.setVisibility(VISIBLE);
            }
            if (commentQuickLikeZone != null) {
                commentQuickLikeZone.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * True exactly when the item is non-null and carries audio data, whether local or remote.
     */
    public static boolean hasAudio(BabyDynamicListBaseItem item) {
        if(item != null && item.audioData != null) {
            return true;
        }
        return false;
    }
    /**
     * Updates only the progress bar, for playback ticks outside a full bind. The stored
     * audioProgress on the item is not changed.
     */
    public void setAudioProgress(int progress) {
        audioZone.setProgressBar(progress);
    }

    public ActivityAudioZone getAudioZone() {
        return audioZone;
    }

    /**
     * index is the thumbnail slot inside the grid, as stored on each FileItem.
     */
    public void setImage(Drawable d, int index) {
        if (actiImage != null) {
            actiImage.setImage(d, index);
        }
    }

    /**
     * Shows the audio player when the item has audio data, and sets audioPath and audioUrl for the
     * play callback. When there is no audio, the zone is hidden and the previous path and url are
     * left as they were.
     */
    private void setupAudio(BabyDynamicListBaseItem item) {
        if (item.audioData != null) {
            int duration = 0;
            audioZone.setVisibility(View.VISIBLE);
            FileItem fileItem = null;
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
            }
            audioZone.setFileItemWH(fileItem);
            audioZone.setProgressBar(item.audioProgress);
            if (item.localAudio) {
                // localAudio decides the cast. Local audio must be a LocalFileData and remote
                // audio a FileData; any other type would throw a ClassCastException here.
                LocalFileData data = (LocalFileData) item.audioData;
                audioPath = data.getSrcFilePath();
                audioUrl = null;
                if (data.getDuration() != null) {
                    duration = data.getDuration();
                }
            } else {
                FileData data = (FileData) item.audioData;
                String[] url = ImageUrlUtil.getFileUrl(data);
                if (data != null && data.getDuration() != null) {
                    duration = data.getDuration();
                }
                if (url != null) {
                    // Index 1 is used as the local path and index 0 as the remote url. If url is
                    // null, both are cleared.
                    audioPath = url[1];
                    audioUrl = url[0];
                } else {
                    audioPath = null;
                    audioUrl = null;
                }
            }
            audioZone.setDuration(duration);
            // Elapsed time is computed with integer math from a percent. Example: duration 60 and
            // audioProgress 25 give 60 * 25 / 100 = 15.
            audioZone.setDurationTv(duration * item.audioProgress / 100);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) audioZone.getLayoutParams();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. They are used only when the zone has no
            // layout params yet.
            if (params == null) {
                params = new LinearLayout.LayoutParams(-1, -2);
            }
            // Below a visible photo grid, the audio zone gets no bottom margin. Without photos it
            // gets 9dp, so it does not touch what follows.
            if (photoZone.getVisibility() == VISIBLE) {
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding), 0, getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding), 0);
            } else {
                params.setMargins(getResources().getDimensionPixelSize(R.dimen.acti_content_left_padding), 0, getResources().getDimensionPixelSize(R.dimen.acti_content_right_padding), BTScreenUtils.dp2px(getContext(), 9));
            }
            audioZone.setLayoutParams(params);
        } else {
            audioZone.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the quick-like strip no bottom margin when comments follow it, and a larger margin
     * when it is the last block.
     */
    private void setQuickLikeBottomMargin(boolean haveComment) {
        if (mQuickLikeZone == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mQuickLikeZone.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(-1, -2);
        }
        int bottom = 0;
        if (!haveComment) {
            bottom = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_quick_like_margin_bottom_large);
        }
        params.bottomMargin = bottom;
        mQuickLikeZone.setLayoutParams(params);
    }

    /**
     * Only a true argument swaps in the liked icon. Both true and false restart the animation:
     * cancel and clearAnimation are called first, so a quick second tap starts the animation again
     * from the beginning.
     */
    private void setLikeState(boolean like) {
        if (zanIcon != null && zanAnim != null) {
            if (like) {
                zanIcon.setImageResource(R.drawable.ic_community_item_liked);
            }
            zanAnim.cancel();
            zanIcon.clearAnimation();
            zanIcon.startAnimation(zanAnim);
        }
    }


    /**
     * Rebuilds the comment rows from scratch each time. Row views are taken from commentViews by
     * the running count cnt, and a new one is inflated only when the pool is shorter than needed.
     */
    private void setupCommentList(List<ActCommentItem> commentList, int commentNum) {
        if (commentZone != null) {
            commentZone.removeAllViews();
            boolean showMore = false;
            int size = commentList.size();
            if (size > 3) {
                showMore = true;
            }

            if (commentViews == null) {
                commentViews = new ArrayList<>();
            }
            int cnt = 0;
            // Only list indices 0 to 2 are examined, and entries flagged isAfterMore are skipped.
            // A null or skipped entry among those three therefore lowers the number of rows shown
            // instead of pulling in a later one.
            for (int i = 0; i < commentList.size() && i < 3; i++) {
                ActCommentItem item = commentList.get(i);
                if (item == null || item.isAfterMore) {
                    continue;
                }
                ActivityCommentItemView commentItemView = null;
                if (cnt >= 0 && cnt < commentViews.size()) {
                    commentItemView = commentViews.get(cnt);
                }
                if (commentItemView == null) {
                    commentItemView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view, commentZone, false);
                    commentViews.add(commentItemView);
                }

                commentItemView.setOnCommentClickListener(commentClickListener);
                commentItemView.setInfo(item);
                try {
                    commentZone.addView(commentItemView);
                    // cnt grows only after a successful addView, so it stays equal to the number
                    // of pooled rows in use. The next row then reuses the right pooled view.
                    cnt++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // More than three comments adds a "more" row carrying commentNum, then returns. In
            // that case, entries flagged isAfterMore are never shown.
            if (showMore) {
                if (commentMoreView == null) {
                    commentMoreView = (ActivityCommentMoreItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_more_item_view, commentZone, false);
                }

                commentMoreView.setInfo(commentNum, mActId);
                commentMoreView.setOnCommentClickListener(commentClickListener);
                try {
                    commentZone.addView(commentMoreView);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Reached when no "more" row was added. Appends every isAfterMore entry from the whole
            // list after the first rows. The first loop skipped these entries, so none of them
            // appears twice.
            for (int i = 0; i < commentList.size(); i++) {
                ActCommentItem item = commentList.get(i);
                if (item == null || !item.isAfterMore) {
                    continue;
                }
                ActivityCommentItemView commentItemView = null;
                if (cnt >= 0 && cnt < commentViews.size()) {
                    commentItemView = commentViews.get(cnt);
                }
                if (commentItemView == null) {
                    commentItemView = (ActivityCommentItemView) LayoutInflater.from(getContext()).inflate(R.layout.activity_comment_item_view, commentZone, false);
                    commentViews.add(commentItemView);
                }

                commentItemView.setOnCommentClickListener(commentClickListener);
                commentItemView.setInfo(item);
                try {
                    commentZone.addView(commentItemView);
                    cnt++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable result, int requestTag) {
        // Only the first file item whose requestTag matches is updated. A result for a tag that is
        // not in the current fileItems, such as one from a previous bind, is ignored.
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setImage(result, fileItem.index);
                    break;
                }
            }
        }
    }

    /**
     * Returns the praise area's on-screen x and y. When the area is absent, it returns {0, 0}.
     */
    public int[] getPraiseLocation() {
        int[] location = new int[2];
        if (praiseZone != null) {
            praiseZone.getLocationOnScreen(location);
        }
        return location;
    }

    public AutoFixedTextureView getVideoView() {
        AutoFixedTextureView textureView = null;
        if (actiImage != null) {
            textureView = actiImage.getVideoView();
            // Tags the video view with the play button so resetActImage can find the button later
            // from the video view alone.
            textureView.setTag(R.id.tag_video_play_btn_view, playBtn);
        }
        return textureView;
    }

    /**
     * Delegates to ConfigUtils with the image grid. back is passed through unchanged.
     */
    public boolean isOverHafHeight(boolean back) {
        return ConfigUtils.isOverHafHeight(actiImage, back);
    }

    /**
     * Returns the grid to its thumbnail state: the video view, its progress view and its play
     * button are hidden, and the thumbnail view is shown. All four are found through the tags
     * stored on the video view.
     */
    public void resetActImage() {
        if (actiImage != null) {
            AutoFixedTextureView view = actiImage.getVideoView();
            View progress_view = (View) view.getTag(R.id.tag_video_progressbar_view);
            View play_btn_view = (View) view.getTag(R.id.tag_video_play_btn_view);
            View thumbnail_view = (View) view.getTag(R.id.tag_video_thumbnail_view);
            BTViewUtils.setViewGone(view);
            BTViewUtils.setViewGone(progress_view);
            BTViewUtils.setViewGone(play_btn_view);
            BTViewUtils.setViewVisible(thumbnail_view);
        }
    }
}
