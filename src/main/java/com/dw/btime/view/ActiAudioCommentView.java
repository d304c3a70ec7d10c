/*
 * Shows one voice comment as a row of two text views: the owner name and a play label with the
 * length in seconds. Both public setInfo overloads feed a private setInfo that stores the comment
 * and activity ids and parses the comment text as audio file data for its URL, path and duration.
 * The click and long-press handlers read these stored fields when they fire, so they act on the
 * last comment set; with no listener set, clicks do nothing and a long press is not consumed.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.dto.file.FileData;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;

/**
 * A voice comment under a timeline activity: "name: ▶ 12''". The name reports a comment click,
 * the audio part starts playing it, a long press reports a long comment click.
 */
public class ActiAudioCommentView extends LinearLayout {

    private final TextView mNameTv;
    private final TextView mAudioTv;
    private long mCid;
    private long mActId;
    private String mAudioPath;
    private String mAudioUrl;
    private ActiListItemView.OnCommentClickListener mOnCommentClickListener;
    private ActiListItemView.OnAudioPlayListener mOnAudioPlayListener;

    /**
     * @param compact true inside a timeline card, where the row has less padding
     */
    public ActiAudioCommentView(Context context, boolean compact) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The row gets 3dp of top and bottom padding in compact mode and 8dp otherwise, converted
        // to pixels for the display.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, compact ? 3 : 8,
                getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        mNameTv = new TextView(context);
        mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mNameTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mAudioTv = new TextView(context);
        mAudioTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mAudioTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mNameTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onCommentClick(mActId, mCid, false);
                }
            }
        });
        mAudioTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAudioPlayListener != null) {
                    mOnAudioPlayListener.onAudioPlay(mActId, mAudioPath, mAudioUrl);
                }
            }
        });
        OnLongClickListener longClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnCommentClickListener != null) {
                    mOnCommentClickListener.onLongCommentClick(mActId, mCid);
                    return true;
                }
                // Returning false lets normal click handling go on when nobody listens for long
                // presses.
                return false;
            }
        };
        // Both parts share one handler, so a long press on either the name or the audio label
        // reports the comment.
        mNameTv.setOnLongClickListener(longClickListener);
        mAudioTv.setOnLongClickListener(longClickListener);
    }

    /**
     * The comment's text is the audio file's data (JSON of a FileData).
     */
    public void setInfo(ActCommentItem item) {
        if (item != null) {
            setInfo(item.cid, item.actid, item.ownerName, item.text);
        }
    }

    /**
     * The same for a comment in a class.
     */
    public void setInfo(CommentItem item) {
        if (item != null) {
            setInfo(item.cid, item.actid, item.ownerName, item.text);
        }
    }

    private void setInfo(long cid, long actId, String ownerName, CharSequence text) {
        mCid = cid;
        mActId = actId;
        // An empty owner name shows neither a name nor the colon.
        mNameTv.setText(TextUtils.isEmpty(ownerName) ? "" : ownerName + ": ");
        int seconds = 0;
        // Path and URL are cleared first so that a reused view never plays the previous comment's
        // audio when the new text holds none.
        mAudioPath = null;
        mAudioUrl = null;
        if (text != null) {
            FileData audioData = FileDataUtils.createFileData(text.toString());
            if (audioData != null) {
                // Rounds to the nearest second: 12499 gives 12 and 12500 gives 13; a missing
                // duration leaves 0.
                if (audioData.getDuration() != null) {
                    // durations are stored in milliseconds
                    seconds = (audioData.getDuration() + 500) / 1000;
                }
                String[] urls = ImageUrlUtil.getFileUrl(audioData);
                if (urls != null) {
                    // The first entry of the returned array is kept as the URL and the second as
                    // the path; both go to the play listener.
                    mAudioUrl = urls[0];
                    mAudioPath = urls[1];
                }
            }
        }
        mAudioTv.setText("\u25B6 " + seconds + "''");
    }

    public long getCid() {
        return mCid;
    }

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener listener) {
        mOnCommentClickListener = listener;
    }

    public void setOnAudioPlayListener(ActiListItemView.OnAudioPlayListener listener) {
        mOnAudioPlayListener = listener;
    }
}
