/*
 * Single comment row in an activity's comment list, shown as colored text built by getCommentText.
 * setInfo copies the comment and activity ids from either item type, and the click and long-click
 * handlers pass those ids to the OnCommentClickListener. The handlers and the 14 sp size are set
 * only in onFinishInflate, so an instance built in code without inflation gets neither. The color
 * spans come from static arrays that initSpans refills on every text build.
 */
package com.dw.btime.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.config.view.TextViewEx;
import com.dw.btime.litclass.view.CommentItem;
import com.dw.btime.view.ActCommentItem;
import com.dw.btime.view.ActiListItemView;

public class ActivityCommentItemView extends TextViewEx {
    /**
     * Both ids stay 0 until setInfo receives a non-null item, and a null item keeps the previous
     * values.
     */
    private long cid;
    private long actId;
    private ActiListItemView.OnCommentClickListener commentClickListener;

    public void setOnCommentClickListener(ActiListItemView.OnCommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public ActivityCommentItemView(Context context) {
        super(context);
    }

    public ActivityCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityCommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(commentClickListener != null){
                    // false marks a tap on one comment; the more-comments row passes true with cid
                    // 0.
                    commentClickListener.onCommentClick(actId, cid, false);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false when no listener is set, so the framework still performs the
                // normal click when the press ends.
                if(commentClickListener != null){
                    commentClickListener.onLongCommentClick(actId, cid);
                    return true;
                }
                return false;
            }
        });
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    public void setInfo(ActCommentItem item){
        if(item != null){
            cid = item.cid;
            actId = item.actid;
            // Only comment type 0 is rendered; other types get a placeholder string. If building
            // the text throws, the error is printed and the text stays empty.
            if(item.commentType == 0){
                // Cleared first so text left from an earlier item does not remain if
                // getCommentText throws.
                setText("");
                try {
                    setText(getCommentText(getContext(), item.ownerName, item.replytoName, item.text));
                } catch (StringIndexOutOfBoundsException e){
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                }
            }else{
                setText(R.string.unsupport_comment);
            }
        }
    }

    /**
     * Same handling as the ActCommentItem overload, for CommentItem data.
     */
    public void setInfo(CommentItem item){
        if(item != null){
            cid = item.cid;
            actId = item.actid;
            if(item.commentType == 0){
                setText("");
                try {
                    setText(getCommentText(getContext(), item.ownerName, item.replytoName, item.text));
                } catch (StringIndexOutOfBoundsException e){
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                }
            }else{
                setText(R.string.unsupport_comment);
            }
        }
    }

    public long getCid() {
        return cid;
    }

    /**
     * Without a reply name (null or empty), the result is the owner, a full-width colon and the
     * text, in two spans: for "Ann" and "hi" that is [0,3) text_normal and [3,6) text_desc. With a
     * reply name, four spans alternate text_normal and text_desc over the owner, the reply word,
     * the reply name, and ": " plus the text. With a reply word of length r and name "Bo" they are
     * [0,3), [3,3+r), [3+r,5+r) and [5+r,9+r).
     */
    public static CharSequence getCommentText(Context context,
                                              String ownerName, String replytoName,
                                              CharSequence text){
        if(TextUtils.isEmpty(replytoName)) {
            int[] starts = new int[2];
            int[] ends = new int[2];
            SpannableStringBuilder ssb = new SpannableStringBuilder(ownerName);
            starts[0] = 0;
            ends[0] = ssb.length();
            starts[1] = ssb.length();
            ssb.append('\uFF1A').append(text);
            ends[1] = ssb.length();
            // Called before setSpan so the arrays exist and hold fresh span objects. Each range
            // needs its own instance, because setting the same span object again on a Spannable
            // moves it rather than adding a copy.
            initSpans(context);
            for (int i = 0; i < 2; i++) {
                // INCLUSIVE_INCLUSIVE lets text inserted at a span's edge take that span's color.
                ssb.setSpan(normalSpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return ssb;
        }else{
            int[] starts = new int[4];
            int[] ends = new int[4];
            SpannableStringBuilder ssb = new SpannableStringBuilder(ownerName);
            starts[0] = 0;
            ends[0] = ssb.length();
            starts[1] = ssb.length();
            ssb.append(context.getResources().getString(R.string.str_act_comment_reply));
            ends[1] = ssb.length();
            starts[2] = ssb.length();
            ssb.append(replytoName);
            ends[2] = ssb.length();
            starts[3] = ssb.length();
            ssb.append(": ").append(text);
            ends[3] = ssb.length();
            initSpans(context);
            for (int i = 0; i < 4; i++) {
                ssb.setSpan(replySpans[i], starts[i], ends[i], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return ssb;
        }
    }

    private static void initSpans(Context context){
        Resources res = context.getResources();
        // The arrays are allocated once and shared by all instances, but their elements are
        // replaced on each call. Texts returned earlier therefore keep their own span objects, and
        // colors are read from the given context's resources every time.
        if(normalSpans == null){
            normalSpans = new ForegroundColorSpan[2];
        }
        normalSpans[0] = new ForegroundColorSpan(res.getColor(R.color.text_normal));
        normalSpans[1] = new ForegroundColorSpan(res.getColor(R.color.text_desc));
        if(replySpans == null){
            replySpans = new ForegroundColorSpan[4];
        }
        replySpans[0] = new ForegroundColorSpan(res.getColor(R.color.text_normal));
        replySpans[1] = new ForegroundColorSpan(res.getColor(R.color.text_desc));
        replySpans[2] = new ForegroundColorSpan(res.getColor(R.color.text_normal));
        replySpans[3] = new ForegroundColorSpan(res.getColor(R.color.text_desc));
    }

    private static ForegroundColorSpan[] normalSpans;
    private static ForegroundColorSpan[] replySpans;

    public void changeLargeTextSize() {

    }
}
