/*
 * Binds one tag search result into a recycler row: an icon, the title with search-term
 * highlighting, read-count text, padding that depends on whether the row is first, and a trailing
 * badge chosen by thumbType. setMatcherStr has to be called before setInfo for highlighting to use
 * the current pattern. An image-loader target writes the async icon result into iconImage and
 * falls back to the thumb colour.
 */
package com.dw.btime.search.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.idea.item.PTPostTagItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PTSearchPostTagHolder extends BaseRecyclerHolder {
    private ImageView iconImage;
    private MonitorTextView titleText;
    private MonitorTextView readText;
    /**
     * Both are 16dp; only the first row gets the top padding.
     */
    private int topPadding,bottomPadding;
    private String matcherStr = "";

    public PTSearchPostTagHolder(View view) {
        super(view);
        iconImage = (ImageView) view.findViewById(R.id.iv_avatar);
        titleText = view.findViewById(R.id.tv_title);
        readText = view.findViewById(R.id.tv_read);
        topPadding = BTScreenUtils.dp2px(getContext(),16);
        bottomPadding = BTScreenUtils.dp2px(getContext(),16);
    }

    public void setInfo(PTPostTagItem item) {
        if (item != null) {
            // Display size and placeholder colour are set only when there is an icon file item.
            // loadImage is still called with a null item, and that case is handled by
            // ImageLoaderUtil.
            if (item.iconFileItem != null) {
                item.iconFileItem.displayHeight = ScreenUtils.dp2px(getContext(), 20);
                item.iconFileItem.displayWidth = ScreenUtils.dp2px(getContext(), 20);
                iconImage.setImageResource(R.color.thumb_color);
            }
            ImageLoaderUtil.loadImage(getContext(), item.iconFileItem, iconTarget);

            if (!TextUtils.isEmpty(item.title)) {
                titleText.setBTText(buildHighlightedText(item.title, matcherStr));
            }else {
                titleText.setBTText("");
            }

            if (!TextUtils.isEmpty(item.readString)) {
                readText.setBTText(item.readString);
            }else {
                readText.setBTText("");
            }

            // Padding is set in both branches so that a recycled row never keeps padding from its
            // previous item.
            if (item.first) {
                itemView.setPadding(0,topPadding,0,bottomPadding);
            }else {
                itemView.setPadding(0,0,0,bottomPadding);
            }

            // thumbType values 1, 2 and 4 each put a different drawable at the right of the title.
            // Any other value clears it, which also removes a stale badge from a recycled row.
            if (item.thumbType == 1) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_community_hot_new, 0);
            }else if (item.thumbType == 2) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_community_pk, 0);
            }else if (item.thumbType == 4) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_community_videotag, 0);
            }else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        }
    }

    /**
     * The placeholder, an error and a null result all show the thumb colour; position is ignored.
     */
    private ITarget<Drawable> iconTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int position) {
            applyDrawable(result, position);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable, int position) {
            iconImage.setImageResource(R.color.thumb_color);
        }

        @Override
        public void loadError(Drawable errorDrawable, int position) {
            iconImage.setImageResource(R.color.thumb_color);
        }

        public void applyDrawable(Drawable drawable, int position) {
            if (iconImage == null) {
                return;
            }
            if (drawable != null) {
                iconImage.setImageDrawable(drawable);
            } else {
                iconImage.setImageResource(R.color.thumb_color);
            }
        }
    };

    /**
     * Takes effect on the next setInfo, where the title spans are built.
     */
    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }

    /**
     * Colours each match of the pattern with text_Y1. An empty title gives an empty builder, an
     * empty pattern gives plain text, and a pattern that fails to compile gives no spans. Example:
     * title "baby food" with pattern "food" gets a span from 5 to 9. Unlike the post holder, it
     * records no highlight state.
     */
    private SpannableStringBuilder buildHighlightedText(String originalString, String regexStr ) {
        if (TextUtils.isEmpty(originalString))
            return new SpannableStringBuilder("");

        if (TextUtils.isEmpty(regexStr))
            return new SpannableStringBuilder(originalString);

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(originalString);

        List<Pair<Integer, Integer>> matches = new ArrayList<>();

        try {
            // Create a pattern
            Pattern pattern = Pattern.compile(regexStr);
            Matcher matcher = pattern.matcher(originalString);

            // Find all matches
            while (matcher.find()) {
                matches.add(new Pair(matcher.start(), matcher.end()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Apply color to matched positions
        if (!matches.isEmpty()) {
            for (int i = 0; i < matches.size(); i++) {
                if (matches.get(i).second <= spannableStringBuilder.length()) {

                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_Y1)),
                            matches.get(i).first, matches.get(i).second,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannableStringBuilder;
    }

}
