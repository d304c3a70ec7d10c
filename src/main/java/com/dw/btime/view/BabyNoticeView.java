/*
 * A notice-settings row showing a baby or class name, a guardian mark and an accept toggle, which
 * also receives its avatar as an image-loading target. setInfo copies the ids and the kind from a
 * BabyNoticeItem into fields that the toggle callback reads later. Each toggle therefore reports
 * the id of the most recently bound item, the new state and whether the row is a class.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.core.imageloader.request.target.ITarget;

public class BabyNoticeView extends RelativeLayout implements ITarget<Drawable> {

    private ImageView headIconView;
    private TextView nameView;
    private ImageView guardianView;
    private ImageView genderView;
    private ToggleButtonH acceptToggle;

    private long babyId;
    private long litClassId;
    private boolean isLitClass;

    private OnCheckedListener checkedListener;

    public BabyNoticeView(Context context) {
        super(context);

        // The layout is inflated into this view inside the constructor, so the child views are
        // ready as soon as it returns.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.baby_notice_item, this, true);

        headIconView = (ImageView) root.findViewById(R.id.iv_headicon);
        nameView = (TextView) root.findViewById(R.id.tv_name);
        guardianView = (ImageView) root.findViewById(R.id.iv_guardian);
        genderView = (ImageView) root.findViewById(R.id.iv_gender);
        acceptToggle = (ToggleButtonH) root.findViewById(R.id.tg_accept);
        acceptToggle.setListener(new ToggleButtonH.OnToggleChangeListener() {
            @Override
            public void onToggle(boolean isOn) {
                // With no listener set, toggles are dropped; the id reported is the class id for
                // class rows and the baby id otherwise.
                if (checkedListener != null) {
                    checkedListener.onChecked(isLitClass ? litClassId : babyId,
                            isOn, isLitClass);
                }
            }
        });
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.checkedListener = listener;
    }

    public void setInfo(BabyNoticeItem item) {
        if (item != null) {
            babyId = item.babyId;
            litClassId = item.cid;
            isLitClass = item.isLitClass;
            nameView.setText(item.nickName);
            // Only a right value of 1 shows the guardian icon; otherwise it stays INVISIBLE and
            // keeps its space.
            if (item.right == 1) {
                guardianView.setVisibility(View.VISIBLE);
            } else {
                guardianView.setVisibility(View.INVISIBLE);
            }
            genderView.setVisibility(View.GONE);
            acceptToggle.setChecked(item.acceptNotice);
        }
    }

    public void setHeadIcon(Drawable d) {
        if (d != null) {
            headIconView.setImageDrawable(d);
        } else {
            // The default avatar follows isLitClass from the last setInfo, so that call should
            // come before a null icon arrives.
            headIconView.setImageResource(isLitClass
                    ? R.drawable.ic_lit_class_default_avatar
                    : R.drawable.ic_default_avatar);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestId) {
        // The placeholder and error drawables are not used; both pass a null result so the default
        // avatar shows.
        loadResult(null, requestId);
    }

    @Override
    public void loadError(Drawable error, int requestId) {
        loadResult(null, requestId);
    }

    @Override
    public void loadResult(Drawable result, int requestId) {
        setHeadIcon(result);
    }

    public interface OnCheckedListener {
        void onChecked(long id, boolean checked, boolean isLitClass);
    }
}
