/*
 * Binds one row of a relative picker: check box, avatar, admin label and a name line. setInfo
 * chooses between a plain title and a two-color span built by buildNameSpan, which joins the
 * relationship name and the title. The colors come from spans created once in the constructor. A
 * trailing icon marks the row whose uid equals the current user's. avatarTarget draws the avatar,
 * but no load is started in this holder.
 */
package com.dw.btime.hd.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdShareRelativeItem;
import com.dw.btime.hd.view.HdCircleImageView;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ViewUtils;
import com.dw.uc.mgr.UserDataMgr;

public class HdRelativeHolder extends BaseRecyclerHolder {
    ImageView checkIv;
    HdCircleImageView headIv;
    MonitorTextView adminTv;
    MonitorTextView nameTv;

    private HdShareRelativeItem relativeItem;
    /**
     * Index 0 holds the normal text color, used for the relationship name or a plain title. Index
     * 1 holds the description color, used for the title that follows the name.
     */
    private ForegroundColorSpan[] nameColorSpans = new ForegroundColorSpan[3];

    public HdRelativeHolder(View itemView) {
        super(itemView);
        checkIv = itemView.findViewById(R.id.choose_relative_check_iv);
        headIv = itemView.findViewById(R.id.choose_relative_head_iv);
        nameTv = itemView.findViewById(R.id.choose_relative_name);
        adminTv = itemView.findViewById(R.id.choose_relative_admin);
        nameColorSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.text_normal));
        nameColorSpans[1] = new ForegroundColorSpan(getResources().getColor(R.color.text_desc));
    }


    public void setInfo(HdShareRelativeItem relativeItem) {
        if (relativeItem == null) {
            return;
        }
        this.relativeItem = relativeItem;
        // Admin rows get a gray, disabled check box and show the admin label. Other rows get the
        // selectable check box, selected when isChecked is set.
        if (relativeItem.isAdmin) {
            ViewUtils.setViewVisible(adminTv);
            checkIv.setImageResource(R.drawable.ic_hd_chk_default_gray);
            checkIv.setEnabled(false);
        } else {
            ViewUtils.setViewGone(adminTv);
            checkIv.setEnabled(true);
            checkIv.setImageResource(R.drawable.selector_hd_alarm);
            checkIv.setSelected(relativeItem.isChecked);
        }
        String title = relativeItem.title;
        String rsName = "";
        // 1000: custom relationship, named by rsName
        if (relativeItem.relationship == 1000) {
            rsName = !TextUtils.isEmpty(relativeItem.rsName) ? relativeItem.rsName : "";
        } else {
            rsName = ConfigUtils.getTitleByRelationship(relativeItem.relationship);
        }
        // When there is no relationship name, or it equals the title, only the trimmed title is
        // shown in the normal color; otherwise buildNameSpan shows both.
        if (TextUtils.isEmpty(rsName) || rsName.equals(title)) {
            if (!TextUtils.isEmpty(title)) {
                nameTv.setText(title.trim());
            } else {
                nameTv.setText("");
            }
            nameTv.setTextColor(nameColorSpans[0].getForegroundColor());
        } else {
            title = !TextUtils.isEmpty(title) ? title.trim() : "";
            nameTv.setText(buildNameSpan(rsName.trim(), title));
        }
        // The "me" icon is drawn at the end of the name when the row's uid matches UserDataMgr's
        // uid. It is cleared otherwise so that recycled rows do not keep it.
        if (relativeItem.uid == UserDataMgr.getInstance().getUID()) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_relative_me);
            nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        } else {
            nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Cuts rsName to 6 characters when the language is Chinese and 10 otherwise, adding "...",
     * then joins it to the title with two spaces. For rsName "Dad" and title "Tom" the text is
     * "Dad  Tom": span 0 covers 0 to 5 in the normal color and span 1 covers 5 to 8 in the
     * description color. If rsName is empty, span 0 has zero length and the whole text takes the
     * second color.
     */
    private CharSequence buildNameSpan(String rsName, String title) {
        int[] start = new int[2];
        int[] end = new int[2];
        int len = LanguageConfig.isChinese() ? 6 : 10;
        if (!TextUtils.isEmpty(rsName) && rsName.length() > len) {
            rsName = rsName.substring(0, len) + "...";
        }
        StringBuilder sb;
        if (TextUtils.isEmpty(rsName)) {
            sb = new StringBuilder("");
        } else {
            sb = new StringBuilder(rsName).append("  ");
        }
        start[0] = 0;
        end[0] = sb.length();
        start[1] = sb.length();
        sb.append(title);
        end[1] = sb.length();
        SpannableString span = new SpannableString(sb.toString());
        for (int i = 0; i < 2; i++) {
            span.setSpan(nameColorSpans[i], start[i], end[i], SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return span;
    }

    public SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestTag) {
            setHead(result, requestTag);
        }

        public void setHead(Drawable result, int requestTag) {
            if (result != null) {
                headIv.setImageDrawable(result);
            } else {
                headIv.setImageResource(R.color.thumb_color);
            }
        }
    };
}
