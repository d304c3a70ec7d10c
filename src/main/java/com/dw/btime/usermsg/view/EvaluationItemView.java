/*
 * Shows one EvaluationItem: title, content, detail tag, birth text and a baby avatar that it
 * receives as its own image target. Child views are bound in onFinishInflate, so the view must
 * come from a layout containing those ids before setInfo is called. setInfo also gives the item's
 * avatar FileItem a display size when it has none. Placeholder, error and result callbacks all end
 * in setAvatar, where null shows the default avatar.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class EvaluationItemView extends FrameLayout implements ITarget<Drawable> {

    private ImageView avatarIv;
    private TextView tagTv;
    private TextView titleTv;
    private MonitorTextView desTv;
    private TextView birthTv;
    private View lineView;
    private View tagZone;

    public EvaluationItemView(Context context) {
        super(context);
    }

    public EvaluationItemView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    public EvaluationItemView(Context context,
                              AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarIv = (ImageView) findViewById(R.id.avatar_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        birthTv = (TextView) findViewById(R.id.birth_tv);
        tagTv = (TextView) findViewById(R.id.tag_tv);
        lineView = findViewById(R.id.line);
        tagZone = findViewById(R.id.tag_ll);
        desTv = (MonitorTextView) findViewById(R.id.des_tv);
    }

    public void setInfo(EvaluationItem item) {
        if (item == null) {
            return;
        }
        // Each text is reset to empty when missing, so no text from an earlier bind remains.
        if (!TextUtils.isEmpty(item.title)) {
            titleTv.setText(item.title);
        } else {
            titleTv.setText("");
        }
        if (!TextUtils.isEmpty(item.content)) {
            desTv.setBTText(item.content);
        } else {
            desTv.setText("");
        }
        if (!TextUtils.isEmpty(item.detail)) {
            tagTv.setText(item.detail);
        } else {
            tagTv.setText("");
        }
        // The birth string is computed with MsgUtils.getBirthStr and stored on the item, and later
        // binds reuse it until EvaluationItem.update clears it. An empty result is stored too, so
        // it is computed again on the next bind.
        if (!TextUtils.isEmpty(item.babyBirth)) {
            birthTv.setText(item.babyBirth);
        } else {
            item.babyBirth = MsgUtils.getBirthStr(getContext(), item.year, item.month, item.day);
            if (!TextUtils.isEmpty(item.babyBirth)) {
                birthTv.setText(item.babyBirth);
            } else {
                birthTv.setText("");
            }
        }

        // The tag area and its line appear only when detail has text.
        if (TextUtils.isEmpty(item.detail)) {
            tagZone.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        } else {
            tagZone.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
        // Sizes are filled from dimensions only when either one is not positive, so a size already
        // set on the item is kept.
        if (item.avatarItem != null && (item.avatarItem.displayWidth <= 0 || item.avatarItem.displayHeight <= 0)) {
            item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parent_task_baby_avatar_width);
            item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parent_task_baby_avatar_height);
        }
    }

    public void setAvatar(Drawable drawable) {
        if (avatarIv == null) {
            return;
        }
        if (drawable == null) {
            avatarIv.setImageResource(R.drawable.ic_default_avatar);
        } else {
            avatarIv.setImageDrawable(drawable);
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        loadResult(null, i);
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        loadResult(null, i);
    }

    @Override
    public void loadResult(Drawable drawable, int i) {
        setAvatar(drawable);
    }
}
