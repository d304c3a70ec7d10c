/*
 * Binds one related-tag row. The tag image is loaded with this holder as the image target. The row
 * also shows a formatted title, a read/talk count line, an optional top divider and a
 * one-character key badge taken from the title. setInfo also fills an optional two-sided PK
 * section with a progress bar. setInfo records in startsWithSmiley whether the title begins with a
 * smiley-pattern match. When no image drawable arrives, setAvatar reads that flag to pick the
 * fallback: an emoji background with the badge hidden, or the default background with the badge
 * shown.
 */
package com.dw.btime.community.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.TopicRelatedTagItem;
import com.dw.btime.community.view.PkProgressView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.community.CategoryPkArgument;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelatedTagViewHolder extends BaseRecyclerHolder implements ITarget<Drawable>{
    private MonitorTextView keyText;
    private ImageView imageView;
    private TextView titleText;
    private TextView sumText;
    private View topDivider;
    /**
     * True only when the first smiley-pattern match in the title starts at index 0. setAvatar
     * reads it to choose the fallback background and whether the key badge is visible.
     */
    private boolean startsWithSmiley;
    private LinearLayout pkLayout;
    private MonitorTextView pkTitleText;
    private TextView positiveText, negativeText;
    private PkProgressView pkProgress; // 进度
    private MonitorTextView positiveAmountText, negativeAmountText;

    public RelatedTagViewHolder(View itemView) {
        super(itemView);
        keyText = (MonitorTextView) itemView.findViewById(R.id.tv_topic_related_tag_key);
        imageView = (ImageView) itemView.findViewById(R.id.iv_topic_related_tag_img);
        titleText = (TextView) itemView.findViewById(R.id.tv_topic_related_tag_tittle);
        sumText = (TextView) itemView.findViewById(R.id.tv_topic_related_tag_sum);
        topDivider = itemView.findViewById(R.id.img_topic_tag_relate_topic_top_div);
        pkLayout = itemView.findViewById(R.id.ll_pk);
        pkTitleText = itemView.findViewById(R.id.tv_community_pk_title);
        positiveText = itemView.findViewById(R.id.tv_positive);
        negativeText = itemView.findViewById(R.id.tv_negative);
        pkProgress = itemView.findViewById(R.id.pk_progress);
        positiveAmountText = itemView.findViewById(R.id.tv_positive_amount);
        negativeAmountText = itemView.findViewById(R.id.tv_negative_amount);
    }

    public void setInfo(TopicRelatedTagItem info) {
        FileItem fileItem = null;
        // Only the first file item is used. With a null or empty list, fileItem stays null and is
        // still passed to loadImage.
        if (ArrayUtils.isNotEmpty(info.fileItemList)) {
            fileItem = info.fileItemList.get(0);
        }
        if (fileItem != null) {
            // Forces index 0 and sizes the request from the row's image dimension resources, so
            // the load matches the slot it fills.
            fileItem.index = 0;
            fileItem.displayWidth = imageView.getContext().getResources().getDimensionPixelOffset(
                    R.dimen.topic_tag_related_tag_img_width);
            fileItem.displayHeight = imageView.getContext().getResources().getDimensionPixelOffset(
                    R.dimen.topic_tag_related_tag_img_height);
        }
        // Passing this as the target routes loadPlaceholder, loadError and loadResult below, which
        // update imageView and keyText.
        ImageLoaderUtil.loadImage(imageView.getContext(), fileItem, this);

        titleText.setText(titleText.getContext().getString(R.string.str_post_tag_detail_sign_des_format,
                info.title));

        String customText = "";
        Context context = sumText.getContext();
        // Picks the count line by which counts are positive. With both positive, the read text
        // comes first, joined to the talk text by " · ". With readNum 5 and talkNum 0, only the
        // read plural string is used. With both zero, customText stays empty and sumText is
        // hidden.
        if (info.readNum > 0 && info.talkNum > 0) {
            String talkText = context.getResources().getQuantityString(R.plurals.str_topic_related_talk,
                    ConfigCommonUtils.checkPlurals(info.talkNum), ConfigUtils.getCommunityFormatNum(context, info.talkNum));
            talkText = context.getResources().getQuantityString(R.plurals.str_topic_related_read,
                    ConfigCommonUtils.checkPlurals(info.readNum), ConfigUtils.getCommunityFormatNum(context, info.readNum))+ " · "
                    + talkText;
            customText = talkText;
        } else if (info.readNum > 0) {
            customText = context.getResources().getQuantityString(R.plurals.str_topic_related_read,
                    ConfigCommonUtils.checkPlurals(info.readNum), ConfigUtils.getCommunityFormatNum(context, info.readNum));
        } else if (info.talkNum > 0) {
            customText = context.getResources().getQuantityString(R.plurals.str_topic_related_talk,
                    ConfigCommonUtils.checkPlurals(info.talkNum), ConfigUtils.getCommunityFormatNum(context, info.talkNum));
        }
        if (customText.length() > 0) {
            DWViewUtils.setViewVisible(sumText);
            sumText.setText(customText);
        } else {
            DWViewUtils.setViewGone(sumText);
        }
        // The divider is shown unless the item sets ignoreTopDivider.
        DWViewUtils.setViewVisibleOrGone(topDivider, !info.ignoreTopDivider);

        // the holder is recycled, so the flag must not carry over from a previous item
        startsWithSmiley = false;
        if (!TextUtils.isEmpty(info.title)) {
            if (info.title.length() >= 1) {
                // The badge text is the title's first character. It is set even when the title
                // starts with a smiley, because setAvatar later decides whether keyText is
                // visible.
                String key = info.title.substring(0, 1);
                Pattern p = SmileyParser.getInstance().mNewPattern;
                if (p != null) {
                    Matcher m = p.matcher(info.title);
                    // The loop breaks after the first find, so only the first match is checked. A
                    // title whose first smiley starts at index 3 leaves startsWithSmiley false.
                    while (m.find()) {
                        int start = m.start();
                        if (start == 0) {
                            startsWithSmiley = true;
                        }
                        break;
                    }
                }
                keyText.setBTText(key);
            }
        } else {
            // An empty title clears the badge text, and startsWithSmiley stays false from the
            // reset above.
            keyText.setText("");
        }
        setPkInfo(info);
    }

    /**
     * When showPK is false, only the layout is hidden and the child views keep their old values.
     * Otherwise, each side with a missing argument or a null support count has its text cleared
     * and counts as 0 in the ratio.
     */
    private void setPkInfo(TopicRelatedTagItem info) {
        if (info.showPK) {
            DWViewUtils.setViewVisible(pkLayout);
            pkTitleText.setText(TextUtils.isEmpty(info.subject) ? "" : info.subject);
            int positiveNum = 0, negativeNum = 0;
            if (info.argumentLeft != null) {
                CategoryPkArgument argument = info.argumentLeft;
                positiveText.setText(TextUtils.isEmpty(argument.getIndicator()) ? "" : argument.getIndicator());
                if (argument.getSupportCount() != null) {
                    positiveNum = argument.getSupportCount();
                    positiveAmountText.setText(getContext().getString(R.string.str_post_tag_pk_amount,
                            String.valueOf(positiveNum)));
                } else {
                    positiveAmountText.setText("");
                }
            } else {
                positiveText.setText("");
                positiveAmountText.setText("");
            }
            if (info.argumentRight != null) {
                CategoryPkArgument argument = info.argumentRight;
                negativeText.setText(TextUtils.isEmpty(argument.getIndicator()) ? "" : argument.getIndicator());
                if (argument.getSupportCount() != null) {
                    negativeNum = argument.getSupportCount();
                    negativeAmountText.setText(getContext().getString(R.string.str_post_tag_pk_amount,
                            String.valueOf(negativeNum)));
                } else {
                    negativeAmountText.setText("");
                }
            } else {
                negativeText.setText("");
                negativeAmountText.setText("");
            }
            // When both counts are 0, the bar is set to 0f with the third flag true. Otherwise it
            // gets the positive share: for 30 against 10, the value is 30 / 40 = 0.75. The float
            // cast avoids integer division, which would give 0.
            if (negativeNum == 0 && positiveNum == 0) {
                pkProgress.setProgress(0f, false, true);
            } else {
                pkProgress.setProgress((float) positiveNum / (positiveNum + negativeNum), false, false);
            }
        } else {
            DWViewUtils.setViewGone(pkLayout);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int index) {
        DWViewUtils.setViewGone(keyText);
        loadResult(null, index);
    }

    @Override
    public void loadError(Drawable placeHolderDrawable, int index) {
        loadResult(null, index);
    }

    @Override
    public void loadResult(Drawable resultDrawable, int index) {
        setAvatar(resultDrawable);
    }

    /**
     * A non-null drawable replaces the badge and hides keyText. A null drawable selects a fallback
     * based on startsWithSmiley.
     */
    public void setAvatar(Drawable image) {
        if (imageView != null) {
            if (image != null) {
                imageView.setImageDrawable(image);
                DWViewUtils.setViewGone(keyText);
            } else {
                if (startsWithSmiley) {
                    DWViewUtils.setViewGone(keyText);
                    imageView.setImageResource(R.drawable.icon_default_topic_tag_bg_emoji);
                } else {
                    DWViewUtils.setViewVisible(keyText);
                    imageView.setImageResource(R.drawable.icon_default_topic_tag_bg);
                }
            }
        }
    }
}
