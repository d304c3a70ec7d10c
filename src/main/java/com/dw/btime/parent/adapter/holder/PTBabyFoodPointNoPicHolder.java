/*
 * Shows a text item limited to two lines that ends with a colored "more" label, and caches the
 * shortened text on the item. The first bind measures the content plus the label at the screen
 * width minus 32 dp. Later binds of the same item reuse realContent and spanIndex, because hasInit
 * stays set.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.Color;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.PTBabyFoodPointNoPicItem;
import com.dw.core.utils.ScreenUtils;

public class PTBabyFoodPointNoPicHolder extends BaseRecyclerHolder {
    private BTClickSpanTextView contentView;

    public PTBabyFoodPointNoPicHolder(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_content);
    }

    public void setInfo(PTBabyFoodPointNoPicItem item) {
        if (item == null) {
            return;
        }
        if (TextUtils.isEmpty(item.content)) {
            contentView.setText("");
        } else {
            if (!item.hasInit) {
                int availableW = ScreenUtils.getScreenWidth(getContext());
                availableW -= ScreenUtils.dp2px(getContext(), 32);
                String more = getResources().getString(R.string.str_baby_food_more);
                DynamicLayout layout = new DynamicLayout(item.content + more, contentView.getPaint(),
                        availableW, Layout.Alignment.ALIGN_NORMAL, contentView.getLineSpacingMultiplier(), 0, false);
                // More than two lines means the text is cut at the end of the second line; for
                // example, with lineEnd 40 and a 4-character label, the first 34 characters of
                // content are kept, followed by "..." and the label, giving spanIndex 37 and a
                // 41-character string.
                boolean ellipse = layout.getLineCount() > 2;
                if (ellipse) {
                    int lineEnd = layout.getLineEnd(1);
                    StringBuilder sb = new StringBuilder();
                    // Math.max keeps the cut index from going negative when the label alone nearly
                    // fills two lines.
                    sb.append(item.content.substring(0, Math.max(0, lineEnd - more.length() - 2)));
                    sb.append("...");
                    item.spanIndex = sb.toString().length();
                    sb.append(more);
                    item.realContent = sb.toString();
                } else {
                    item.spanIndex = item.content.length();
                    item.realContent = item.content + more;
                }
                item.hasInit = true;
            }
            SpannableString spannableString = new SpannableString(item.realContent);
            ForegroundColorSpan color = new ForegroundColorSpan(Color.parseColor("#576B94"));
            // The color span runs from spanIndex to the end, so in both branches only the label is
            // colored.
            spannableString.setSpan(color, item.spanIndex,
                    item.realContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setBTTextSmaller(spannableString);
        }
    }
}
