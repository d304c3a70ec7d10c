/*
 * Shows a text chat bubble for a ScriptionItem on top of IMBaseTextItemView, adding link detection
 * and a send-state indicator. setInfo clears the avatar, stores the message id, renders the
 * content either as HTML or as linkified plain text, and sets the failed icon and progress bar
 * from the item's local value.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.view.IMBaseTextItemView;

public class ScriptionClientA1ItemView extends IMBaseTextItemView {
    public ScriptionClientA1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // The progress bar is looked up after initViews so that setInfo can toggle it.
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    public void setInfo(ScriptionItem info, BTMovementMethod.OnBTMovementListener listener) {
        if (info == null) {
            return;
        }
        setAvatar(null);
        setProgressBarState(false);
        mMsgId = info.mid;
        // The cast keeps only the low 32 bits of mid, so ids above the int range wrap.
        mLocalId = (int) info.mid;
        if (!TextUtils.isEmpty(info.content)) {
            // Content holding both an opening and a closing anchor tag is parsed as HTML and its
            // url spans are replaced. Any other text goes through Linkify.
            if (info.content.contains("<a") && info.content.contains("</a>")) {
                mContentTv.setBTText(Html.fromHtml(info.content));
                IMUtils.replaceWithBTURLSpan(mContentTv);
            } else {
                try {
                    mContentTv.setBTText(info.content);
                    mContentTv.setHighlightColor(Color.TRANSPARENT);
                    // Links are added in the order email, web url, phone, IP, and a web match is
                    // rejected if it contains Chinese characters. Any exception is printed, and
                    // the text stays as already set.
                    Linkify.addLinks(mContentTv, RegexUtils.EMAIL_ADDRESS, null, null, null);
                    Linkify.addLinks(mContentTv, RegexUtils.WEB_URL, null,
                            new Linkify.MatchFilter() {
                                public final boolean acceptMatch(CharSequence s, int start, int end) {
                                    return !RegexUtils.isContainChinese(s.subSequence(start, end).toString());
                                    //	true : 中文网址将全部链接
                                    //	false: 不链接
                                }
                            },
                            null);
                    Linkify.addLinks(mContentTv, RegexUtils.PHONE, null, null, null);
                    Linkify.addLinks(mContentTv, RegexUtils.IP_ADDRESS, null, null, null);
                    IMUtils.replaceWithBTClickableSpan(mContentTv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            BTMovementMethod movementMethod = BTMovementMethod.getInstance();
            // The shared movement instance is given the listener on every bind that has content.
            movementMethod.addOnBTMovementListener(listener);
            mContentTv.setMovementMethod(movementMethod);
        } else {
            mContentTv.setBTText("");
        }
        // A local value of 3 shows the failed icon, any other positive value shows the progress
        // bar, and zero or below hides both.
        if (info.local > 0) {
            if (info.local == 3) {
                mFailedIv.setVisibility(View.VISIBLE);
                setProgressBarState(false);
            } else {
                mFailedIv.setVisibility(View.GONE);
                setProgressBarState(true);
            }
        } else {
            setProgressBarState(false);
            mFailedIv.setVisibility(View.GONE);
        }
    }
}
