/*
 * Row view for search results that shows one food entry: a thumbnail, a title and description with
 * matches of the search keyword coloured, and up to three eat-status tags. onFinishInflate must
 * run first to find the child views. setInfo then fills them from a TreasuryFoodItem, calling
 * highlightKeyword for both texts and addEatTags, which builds each tag through createEatTagView.
 * The row hides its top divider when the item is marked first, and hands the item's first file to
 * the image loader, sized at 112 by 76 dp.
 */
package com.dw.btime.search.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.dto.recipe.EatStatus;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.view.TreasuryFoodItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChildRearingSearchCanEatItemView extends RelativeLayout {
    private ImageView thumbView;
    private TextView titleView;
    private TextView descView;
    private FlowLayout tagLayout;
    private View dividerView;

    /**
     * Only the XML constructor exists, so the view is created by inflating a layout that holds the
     * ids looked up in onFinishInflate.
     */
    public ChildRearingSearchCanEatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        thumbView = (ImageView) this.findViewById(R.id.iv_itemSearchCanEat_img);
        titleView = (TextView) this.findViewById(R.id.tv_itemSearchCanEat_tittle);
        descView = (TextView) this.findViewById(R.id.tv_itemSearchCanEat_desc);
        tagLayout = (FlowLayout) this.findViewById(R.id.fl_itemSearchCanEat_tags);
        dividerView = this.findViewById(R.id.view_itemSearchCanEat_div);
    }

    /**
     * A null info returns at once and leaves whatever the row showed before.
     */
    public void setInfo(TreasuryFoodItem info, String keyword) {
        if (info == null) {
            return;
        }
        //头部间距线处理
        if (!info.first) {
            IdeaViewUtils.setViewVisible(dividerView);
        } else {
            IdeaViewUtils.setViewGone(dividerView);
        }
        // An empty title is set to an empty string so a reused row does not keep the previous
        // title, while an empty description hides its view instead.
        if (!TextUtils.isEmpty(info.title)) {
            titleView.setText(highlightKeyword(info.title, keyword));
        } else {
            titleView.setText("");
        }
        if (!TextUtils.isEmpty(info.des)) {
            IdeaViewUtils.setViewVisible(descView);
            descView.setText(highlightKeyword(info.des, keyword));
        } else {
            IdeaViewUtils.setViewGone(descView);
        }
        // Called even for a null or empty list, because addEatTags removes the old tags before it
        // checks the list.
        addEatTags(info.eatList);

        // Only the first file is shown; index and display size are written onto that FileItem
        // inside info.fileItemList itself.
        FileItem imgItem = null;
        if (info.fileItemList != null && !info.fileItemList.isEmpty()) {
            imgItem = info.fileItemList.get(0);
        }

        // Sizes are 112 and 76 dp converted to pixels for this screen; the loader is called even
        // when imgItem stays null.
        if (imgItem != null) {
            imgItem.index = 0;
            imgItem.displayWidth = BTScreenUtils.dp2px(getContext(), 112);
            imgItem.displayHeight = BTScreenUtils.dp2px(getContext(), 76);
        }
        //加载缩略图
        ImageLoaderUtil.loadImage(getContext(), imgItem, thumbView);
    }

    //食用状态标签处理，最多显示3个
    private void addEatTags(List<EatStatus> list) {
        if (tagLayout == null) {
            return;
        }
        // Old tags are removed first, so an empty or null list leaves the layout with no tags at
        // all.
        tagLayout.removeAllViews();
        if (list == null || list.isEmpty()) {
            return;
        }
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.pgnt_eat_tag_margin);

        // At most three entries are read: a list of five shows its first three, and a null entry
        // among those three is skipped, so fewer tags appear.
        for (int i = 0, size = Math.min(3, list.size()); i < size; i++) {
            EatStatus status = list.get(i);
            if (status == null) {
                continue;
            }
            View tagView = createEatTagView(status);
            if (tagView != null) {
                tagLayout.addView(tagView, lp);
            }
        }

    }

    /**
     * Returns null only for a null status; otherwise it always returns an inflated tag view.
     */
    private View createEatTagView(EatStatus status) {
        if (status == null) {
            return null;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent; the layout params come from addEatTags when the view is added.
        TextView eatView = (TextView) inflater.inflate(R.layout.pgnt_food_tag_item_view, null);
        // A missing eat type is treated as 3.
        int eatType = 3;
        if (status.getEatType() != null) {
            eatType = status.getEatType();
        }
        if (!TextUtils.isEmpty(status.getPeriodName())) {
            eatView.setText(status.getPeriodName());
        } else {
            eatView.setText("");
        }
        // Types 3, 1 and 2 each pick a left icon; any other value sets no icon here and the tag
        // shows text only.
        if (eatType == 3) {
            //可以吃
            eatView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_avaliable), null, null, null);
        } else if (eatType == 1) {
            //禁忌吃,不能吃
            eatView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_forbid), null, null, null);
        } else if (eatType == 2) {
            //少吃
            eatView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_pgnt_food_less), null, null, null);
        }

        return eatView;

    }

    /**
     * A null bitmap shows the thumb_color colour resource in place of a picture; nothing happens
     * before inflation has found the image view.
     */
    public void setThumb(Bitmap thumb) {
        if (thumbView == null)
            return;
        if (thumb == null) {
            thumbView.setImageResource(R.color.thumb_color);
        } else {
            thumbView.setImageBitmap(thumb);
        }
    }

    /**
     * Returns the image view found in onFinishInflate, or null before that has run.
     */
    public ImageView getThumb() {
        return thumbView;
    }

    /**
     * The keyword is a pattern of the match words joined with "|", each quoted by
     * SearchResultFragment, so characters such as "+" or "(" match literally. Any exception is
     * caught and the text comes back with no colour.
     */
    private SpannableStringBuilder highlightKeyword(String content, String keyword) {
        // Empty content gives an empty builder, and an empty keyword returns the content with no
        // colour.
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }
        if (TextUtils.isEmpty(keyword)) {
            return new SpannableStringBuilder(content);
        }
        SpannableStringBuilder result = new SpannableStringBuilder(content);
        // Match ranges are collected first, and spans are added after the try block, so ranges
        // found before an exception are still coloured.
        List<Pair<Integer, Integer>> indexList = new ArrayList<>();
        try {
            Pattern searchPattern = Pattern.compile(keyword);
            Matcher matcher = searchPattern.matcher(content);
            // Example: the keyword "egg|milk" on "egg and milk" gives the ranges 0 to 3 and 8 to
            // 12.
            while (matcher.find()) {
                Pair<Integer, Integer> index = new Pair(matcher.start(), matcher.end());
                indexList.add(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!indexList.isEmpty()) {
            for (int i = 0; i < indexList.size(); i++) {
                if (indexList.get(i).second > result.length()) {
                    break;
                }
                // Each range gets its own text_Y1 colour span; SPAN_EXCLUSIVE_EXCLUSIVE stops text
                // inserted at either edge from taking the colour.
                result.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_Y1)), indexList.get(i).first, indexList.get(i).second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }


}
