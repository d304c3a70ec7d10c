/*
 * Binds one row of a message list from one of three item kinds: a baby comment or like, a class
 * comment or like, or a check item with a tappable thumbnail. Each setInfo overload copies ids
 * into inherited fields that click handlers read, then sets the title, content text, description,
 * media flag, divider and a relative time line. The thumbnail image arrives later through the
 * target returned by getThumb, which passes the loaded drawable on to setThumb. A null load result
 * is resolved using isAudioDefault, so the matching setInfo must run before the image request for
 * that row completes. Views are looked up in onFinishInflate, so binding needs a layout that
 * supplies the listed ids.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.dto.pregnant.PregnantWeight;
import com.dw.btime.util.Utils;
import com.dw.btime.view.Common;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

public class DynamicCommentLikeItemView extends DynamicListBaseItemView {
    private ImageView thumbView;
    private ImageView flagView;
    private MonitorTextView desTextView;
    /**
     * Read at click time, so it can be set before or after binding.
     */
    private OnThumbClickListener thumbClickListener;
    /**
     * Set to false by the baby overload and to true by the class and check overloads.
     */
    private boolean isClassMode;
    /**
     * The nid of the last bound check item. The shared thumbnail click listener reads it when
     * tapped, so a recycled row reports its current item rather than the one bound when the
     * listener was created.
     */
    private long thumbClickId;
    /**
     * Created on the first check-item bind and attached once; later binds only update
     * thumbClickId.
     */
    private View.OnClickListener thumbClickOnClickListener;
    /**
     * Load target handed to the image loader through getThumb; the id argument is ignored and only
     * the drawable decides what is shown.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget() {
        @Override
        public void loadResult(Object result, int id) {
            applyThumb((Drawable) result, id);
        }

        // A null drawable for an audio row without files puts the audio placeholder back. Any
        // other drawable, including a null one, goes to setThumb, which shows the plain thumbnail
        // colour for null.
        public void applyThumb(Drawable drawable, int id) {
            if (drawable == null && isAudioDefault) {
                setThumb(getResources().getDrawable(R.drawable.bg_dynamic_audio_default));
            } else {
                setThumb(drawable);
            }
        }
    };
    /**
     * True only while the bound baby or class item is an audio act (type 2) with no file list.
     * Both of those overloads reset it first, so a recycled row does not inherit it.
     */
    private boolean isAudioDefault;

    public DynamicCommentLikeItemView(Context context) {
        super(context);
    }

    public DynamicCommentLikeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnThumbClickListener(OnThumbClickListener listener) {
        thumbClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAvatarIv = (ImageView) findViewById(R.id.iv_head_avatar);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mTitleTv = (MonitorTextView) findViewById(R.id.tv_title);
        mContentTv = (TextViewEx) findViewById(R.id.tv_content);
        // The listener reads mOwnerId and mIsTeacher when tapped, so it reports whichever item was
        // bound last; the third argument is always 0.
        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnAvatarClickListener != null) {
                    mOnAvatarClickListener.onAvatarClick(mOwnerId, mIsTeacher, 0L);
                }
            }
        });
        mDivLine = (ImageView) findViewById(R.id.div);
        thumbView = (ImageView) findViewById(R.id.photo);
        flagView = (ImageView) findViewById(R.id.flag);
        desTextView = (MonitorTextView) findViewById(R.id.des_tv);
    }

    /**
     * Binds a baby comment or like. isAudioDefault is reset before the null check, so a null item
     * changes nothing in the row except clearing the audio fallback.
     */
    public void setInfo(BabyDynamicCommentLikeItem item) {
        isAudioDefault = false;
        if (item != null) {
            isClassMode = false;
            // These ids feed click and logging handlers outside this method, so they are stored
            // before any view work.
            mActId = item.actId;
            mLogTrackInfo = item.logTrackInfoV2;
            mBid = item.bid;
            mOwnerId = item.ownId;
            if (item.needDiv) {
                mDivLine.setVisibility(VISIBLE);
            } else {
                mDivLine.setVisibility(GONE);
            }

            // With attached files the thumbnail is shown for the loader to fill. actType 1 shows
            // the video badge, 2 the audio badge and 0 no badge.
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                desTextView.setVisibility(GONE);
                thumbView.setVisibility(VISIBLE);
                if (item.actType == 1) {
                    flagView.setVisibility(VISIBLE);
                    flagView.setImageResource(R.drawable.ic_dynamic_video_flag_small);
                } else if (item.actType == 0) {
                    flagView.setVisibility(GONE);
                } else if (item.actType == 2) {
                    flagView.setVisibility(VISIBLE);
                    flagView.setImageResource(R.drawable.ic_dynamic_audio_flag);
                }
            } else {
                flagView.setVisibility(GONE);
                // An audio act without files has nothing to load, so the placeholder is set
                // directly. isAudioDefault tells thumbTarget to put it back if a null result still
                // arrives.
                if (item.actType == 2) {
                    isAudioDefault = true;
                    thumbView.setImageResource(R.drawable.bg_dynamic_audio_default);
                    thumbView.setVisibility(VISIBLE);
                    desTextView.setVisibility(GONE);
                } else {
                    thumbView.setVisibility(GONE);
                    if (item.actType == 3) {
                        // When the growth record cannot be read, an empty record is used, so the
                        // description is hidden and the rest of the row is still bound.
                        GrowthData growthData = Utils.getGrowthData(item.activity);
                        if (growthData == null) {
                            growthData = new GrowthData();
                        }
                        Integer h = growthData.getHeight();
                        Integer w = growthData.getWeight();
                        Integer head = growthData.getHead();
                        String height = null;
                        String weight = null;
                        String head_p = null;
                        // Height and head size are divided by 10 and weight by 1000, so the stored
                        // values are tenths of a centimetre and grams. For example, h = 1005 gives
                        // "100.5" and w = 12500 gives "12.5". Zero, negative or null values count
                        // as absent.
                        if (h != null && h > 0) {
                            height = String.valueOf(h / 10f);
                        }
                        if (w != null && w > 0) {
                            weight = String.valueOf(w / 1000f);
                        }
                        if (head != null && head > 0) {
                            head_p = String.valueOf(head / 10f);
                        }
                        // The present measurements are joined with newlines. For example, height
                        // 1005 and weight 12500 give "100.5 cm\n12.5 kg", and a head size adds a
                        // third line.
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(height)) {
                            builder.append(height);
                            builder.append(" cm");
                        }
                        if (!TextUtils.isEmpty(weight)) {
                            builder.append("\n");
                            builder.append(weight);
                            builder.append(" kg");
                        }
                        if (!TextUtils.isEmpty(head_p)) {
                            builder.append("\n");
                            builder.append(head_p);
                            builder.append(" cm");
                        }
                        // An empty builder means no measurement was positive, so the text is
                        // cleared and the view hidden rather than left as a blank block.
                        if (!TextUtils.isEmpty(builder)) {
                            desTextView.setBTText(builder);
                            desTextView.setVisibility(VISIBLE);
                        } else {
                            desTextView.setBTText("");
                            desTextView.setVisibility(GONE);
                        }
                    } else if (item.actType == 8) {
                        // Same rules as the growth branch above, without head size. A null record
                        // is also replaced by an empty one.
                        PregnantWeight weightData = Utils.getPregWeight(item.activity);
                        if (weightData == null) {
                            weightData = new PregnantWeight();
                        }
                        Integer h = weightData.getHeight();
                        Integer w = weightData.getWeight();
                        String height = null;
                        String weight = null;
                        if (h != null && h > 0) {
                            height = String.valueOf(h / 10f);
                        }
                        if (w != null && w > 0) {
                            weight = String.valueOf(w / 1000f);
                        }
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(height)) {
                            builder.append(height);
                            builder.append(" cm");
                        }
                        if (!TextUtils.isEmpty(weight)) {
                            builder.append("\n");
                            builder.append(weight);
                            builder.append(" kg");
                        }
                        if (!TextUtils.isEmpty(builder)) {
                            desTextView.setBTText(builder);
                            desTextView.setVisibility(VISIBLE);
                        } else {
                            desTextView.setBTText("");
                            desTextView.setVisibility(GONE);
                        }
                    } else if (!TextUtils.isEmpty(item.des)) {
                        desTextView.setBTText(item.des);
                        desTextView.setVisibility(VISIBLE);
                    } else {
                        desTextView.setBTText("");
                        desTextView.setVisibility(GONE);
                    }
                }
            }

            // Applied after the branches above so the unsupported tip wins; it makes the
            // description visible even when the file branch hid it.
            if (item.isUnSupportActivity) {
                desTextView.setVisibility(VISIBLE);
                desTextView.setText(Common.getUnsupportTip(getContext()));
            }
            // A comment takes precedence over a like. If both are null, the title and content keep
            // their previous text.
            if (item.commentItem != null) {
                // commentType 1 marks a comment this view can't render, so a fixed notice replaces
                // its text.
                if (item.commentItem.commentType == 1) {
                    mContentTv.setBTText(getResources().getString(R.string.unsupport_comment));
                } else {
                    if (!TextUtils.isEmpty(item.commentItem.text)) {
                        mContentTv.setBTText(item.commentItem.text);
                    } else {
                        mContentTv.setText("");
                    }
                }
                String ownerName = item.commentItem.ownerName;
                String replytoName = item.commentItem.replytoName;
                // With both names present, the reply format shows the owner and the reply target.
                // Otherwise only the owner name is shown, and it may be empty.
                if (!TextUtils.isEmpty(ownerName)
                        && !TextUtils.isEmpty(replytoName)) {
                    mTitleTv.setBTText(getResources().getString(R.string.str_baby_dynamic_reply, ownerName, replytoName));
                } else {
                    mTitleTv.setBTText(item.commentItem.ownerName);
                }
            } else if (item.likeItem != null) {
                String title = item.likeItem.ownerName;
                if (!TextUtils.isEmpty(title)) {
                    mTitleTv.setBTText(title);
                } else {
                    mTitleTv.setBTText("");
                }
                // Like types map to quick-like labels: 1 cute, 2 love, 3 emb, 4 risus, 5 amaze.
                // Any other value clears the content.
                if (item.likeItem.likeType == 1) {
                    mContentTv.setText(R.string.str_quicklike_cute);
                } else if (item.likeItem.likeType == 2) {
                    mContentTv.setText(R.string.str_quicklike_love);
                } else if (item.likeItem.likeType == 5) {
                    mContentTv.setText(R.string.str_quicklike_amaze);
                } else if (item.likeItem.likeType == 3) {
                    mContentTv.setText(R.string.str_quicklike_emb);
                } else if (item.likeItem.likeType == 4) {
                    mContentTv.setText(R.string.str_quicklike_risus);
                } else {
                    mContentTv.setText("");
                }
            }
            // The creation time becomes a relative span, which is then inserted into the formatted
            // time string.
            CharSequence timeInfo = Common.getDynamicTimeSpan(getContext(), item.createtime);
            String time = getContext().getString(R.string.str_add_relationship_visit_time, timeInfo);
            mTimeTv.setText(time);
            mTimeTv.setVisibility(VISIBLE);
        }
    }

    /**
     * Binds a class comment or like. Unlike the baby overload, it stores the class id instead of
     * the baby id and log info and derives the teacher flag. It has no growth, pregnancy or
     * unsupported-activity handling.
     */
    public void setInfo(ClassDynamicCommentLikeItem item) {
        isAudioDefault = false;
        if (item != null) {
            isClassMode = true;
            mActId = item.actId;
            mCid = item.cid;
            mOwnerId = item.ownId;
            // ownerType 1 marks a teacher. The comment is checked before the like, and when both
            // are null the flag keeps its previous value.
            if (item.commentItem != null) {
                mIsTeacher = item.commentItem.ownerType == 1;
            } else if (item.likeItem != null) {
                mIsTeacher = item.likeItem.ownerType == 1;
            }
            if (item.needDiv) {
                mDivLine.setVisibility(VISIBLE);
            } else {
                mDivLine.setVisibility(GONE);
            }

            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                desTextView.setVisibility(GONE);
                thumbView.setVisibility(VISIBLE);
                if (item.actType == 1) {
                    flagView.setVisibility(VISIBLE);
                    flagView.setImageResource(R.drawable.ic_dynamic_video_flag_small);
                } else if (item.actType == 0) {
                    flagView.setVisibility(GONE);
                } else if (item.actType == 2) {
                    flagView.setVisibility(VISIBLE);
                    flagView.setImageResource(R.drawable.ic_dynamic_audio_flag);
                }
            } else {
                flagView.setVisibility(GONE);
                // Same audio placeholder rule as in the baby overload.
                if (item.actType == 2) {
                    isAudioDefault = true;
                    thumbView.setImageResource(R.drawable.bg_dynamic_audio_default);
                    thumbView.setVisibility(VISIBLE);
                    desTextView.setVisibility(GONE);
                } else {
                    thumbView.setVisibility(GONE);
                    if (!TextUtils.isEmpty(item.des)) {
                        desTextView.setBTText(item.des);
                        desTextView.setVisibility(VISIBLE);
                    }else {
                        desTextView.setBTText("");
                        desTextView.setVisibility(GONE);
                    }
                }

            }
            if (item.commentItem != null) {
                if (item.commentItem.commentType == 1) {
                    mContentTv.setBTText(getResources().getString(R.string.unsupport_comment));
                } else {
                    if (!TextUtils.isEmpty(item.commentItem.text)) {
                        mContentTv.setBTText(item.commentItem.text);
                    } else {
                        mContentTv.setText("");
                    }
                }
                String ownerName = item.commentItem.ownerName;
                String replytoName = item.commentItem.replytoName;
                if (!TextUtils.isEmpty(ownerName)
                        && !TextUtils.isEmpty(replytoName)) {
                    mTitleTv.setBTText(getResources().getString(R.string.str_baby_dynamic_reply, ownerName, replytoName));
                } else {
                    mTitleTv.setBTText(item.commentItem.ownerName);
                }
            } else if (item.likeItem != null) {
                String title = item.likeItem.ownerName;
                if (!TextUtils.isEmpty(title)) {
                    mTitleTv.setBTText(title);
                } else {
                    mTitleTv.setBTText("");
                }
                if (item.likeItem.likeType == 1) {
                    mContentTv.setText(R.string.str_quicklike_cute);
                } else if (item.likeItem.likeType == 2) {
                    mContentTv.setText(R.string.str_quicklike_love);
                } else if (item.likeItem.likeType == 5) {
                    mContentTv.setText(R.string.str_quicklike_amaze);
                } else if (item.likeItem.likeType == 3) {
                    mContentTv.setText(R.string.str_quicklike_emb);
                } else if (item.likeItem.likeType == 4) {
                    mContentTv.setText(R.string.str_quicklike_risus);
                } else {
                    mContentTv.setText("");
                }
            }
            CharSequence timeInfo = Common.getDynamicTimeSpan(getContext(), item.createtime);
            String time = getContext().getString(R.string.str_add_relationship_visit_time, timeInfo);
            mTimeTv.setText(time);
            mTimeTv.setVisibility(VISIBLE);
        }
    }

    /**
     * Binds a check item: only the thumbnail, title and time are shown, and the flag, content and
     * description are hidden. isAudioDefault is not touched here.
     */
    public void setInfo(LitCheckItem item) {
        if (item != null) {
            isClassMode = true;
            thumbClickId = item.nid;
            if (item.needDiv) {
                mDivLine.setVisibility(VISIBLE);
            } else {
                mDivLine.setVisibility(GONE);
            }
            flagView.setVisibility(GONE);
            mContentTv.setVisibility(GONE);
            desTextView.setVisibility(GONE);
            thumbView.setVisibility(VISIBLE);
            // The listener is created once per view and reads thumbClickId on each click, so
            // rebinding never stacks listeners.
            if (thumbClickOnClickListener == null) {
                thumbClickOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (thumbClickListener != null) {
                            thumbClickListener.onThumbClick(thumbClickId);
                        }
                    }
                };
                thumbView.setOnClickListener(thumbClickOnClickListener);
            }
            // The title is set only when receiveTitle is non-empty.
            if (!TextUtils.isEmpty(item.receiveTitle)) {
                mTitleTv.setBTText(item.receiveTitle);
            }

            CharSequence timeInfo = Common.getDynamicTimeSpan(getContext(), item.createtime);
            String time = getContext().getString(R.string.str_add_relationship_visit_time, timeInfo);
            mTimeTv.setText(time);
            mTimeTv.setVisibility(VISIBLE);
        }
    }

    /**
     * Called by thumbTarget after a load and also usable directly. A null drawable shows the
     * thumb_color resource as a flat placeholder, and nothing happens before inflation.
     */
    public void setThumb(Drawable thumb) {
        if (thumbView == null)
            return;
        if (thumb == null) {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbView.setImageDrawable(thumb);
        }
    }

    /**
     * Hides only the thumbnail; the next setInfo call sets its visibility again.
     */
    public void hideThumb() {
        if (thumbView == null)
            return;
        thumbView.setVisibility(GONE);
    }

    /**
     * Returns the same target instance on every call. Passing it to the image loader routes
     * results through applyThumb.
     */
    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }

    /**
     * Callback for thumbnail taps on check items; it receives the nid of the bound item.
     */
    public interface OnThumbClickListener {
        void onThumbClick(long nid);
    }
}
