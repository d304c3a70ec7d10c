/*
 * Binds one post search result into a recycler row: author avatar, badge and name, the post text
 * with search-term highlighting, an optional first-media thumbnail with a video flag, and like and
 * comment counts. setInfo reads matcherStr while it builds spans, so setMatcherStr has to be
 * called before setInfo. Work done on the text is cached on the PTPostItem behind flags, so
 * binding the same item again reuses it. The highlighted field links two steps: a match in the
 * user name skips PTUtils processing of the body text. Two image-loader targets route async
 * results into the avatar and thumbnail views.
 */
package com.dw.btime.search.adapter.holder;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.idea.item.PTPostItem;
import com.dw.btime.idea.item.PTPostUserItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.PTUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PTSearchPostHolder extends BaseRecyclerHolder {

    private ImageView avatarImage;
    private ImageView talentIcon;
    private MonitorTextView usernameText;

    private BTClickSpanTextView contentText;
    private ImageView thumbImage,videoFlagImage;
    private FrameLayout imageContainer;

    private TextView zanNumText,commentNumText;
    private LinearLayout zanLayout,commentLayout;

    private LinearLayout commentContainer;

    private int linkColor;
    private View dividerView;
    /**
     * Search pattern, compiled as a regular expression against both the user name and the post
     * text.
     */
    private String matcherStr = "";
    /**
     * Reset at the start of each setInfo; set true by buildHighlightedText when the display name
     * has a match, which makes setInfo skip computing charSequenceMatched.
     */
    private boolean highlighted = false;
    private PTSearchPostHolder.OnClickCallback clickCallback;
    /**
     * True when the post has media; passed to both PTUtils text calls.
     */
    private boolean hasFileItems = false;

    public PTSearchPostHolder(View view) {
        super(view);
        dividerView = view.findViewById(R.id.view_divider);
        avatarImage = view.findViewById(R.id.iv_avatar);
        talentIcon = view.findViewById(R.id.talent_iv);
        thumbImage = view.findViewById(R.id.thumb_iv);
        videoFlagImage = view.findViewById(R.id.video_flag_iv);
        usernameText = view.findViewById(R.id.tv_username);
        imageContainer = view.findViewById(R.id.container_img);
        contentText = view.findViewById(R.id.content_tv);

        zanNumText = view.findViewById(R.id.tv_pgnt_topic_zan_num);
        commentNumText = view.findViewById(R.id.tv_pgnt_topic_comment_num);
        zanLayout = view.findViewById(R.id.ll_zan);
        commentLayout = view.findViewById(R.id.ll_comment);
        commentContainer = view.findViewById(R.id.comment_container);

        linkColor = getResources().getColor(R.color.text_link);
    }

    public void setInfo(PTPostItem item) {
        // Both flags are reset because the holder is reused for different items.
        highlighted = false;
        hasFileItems = false;
        if (item != null) {
            if (item.first) {
                IdeaViewUtils.setViewGone(dividerView);
            } else {
                IdeaViewUtils.setViewVisible(dividerView);
            }
            IdeaViewUtils.setViewGone(talentIcon);
            // Runs before the text block so that highlighted already reflects whether the name
            // matched.
            bindUser(item);
            if (ArrayUtils.isEmpty(item.fileItemList)) {
                hasFileItems = false;
            } else {
                hasFileItems = true;
            }
            //预处理一遍文案，去除换行
            if (!TextUtils.isEmpty(item.charSequence) && !item.isInitEmpty) {
                // isInitEmpty marks the item so the newline removal runs only once per item across
                // rebinds.
                item.charSequence = item.charSequence.toString().replaceAll("\n","");
                item.isInitEmpty = true;
            }


            // The matched text is computed only when the name had no match and the item has no
            // cached result yet; later binds reuse the cached value.
            if (contentText != null && !TextUtils.isEmpty(item.charSequence) && !highlighted) {
                if (TextUtils.isEmpty(item.charSequenceMatched)) {
                    //只在还没有处理过匹配文案时处理
                    item.charSequenceMatched = PTUtils.searchPostHandleText(getContext(), contentText, item.charSequence, item.shareTag, 3, matcherStr, hasFileItems);
                }
            }
            CharSequence cs;
            // Falls back to the raw text when PTUtils produced nothing or was skipped.
            if (TextUtils.isEmpty(item.charSequenceMatched)) {
                cs = item.charSequence;
            } else {
                cs = item.charSequenceMatched;
            }

            // canFullText is computed once per item, from whichever text cs ended up holding, and
            // is cached with isInited.
            if (!item.isInited && contentText != null) {
                item.canFullText = PTUtils.checkFullText(getContext(), contentText, cs, item.shareTag, 3, hasFileItems);
                item.isInited = true;
            }
            if (contentText != null) {
                // Clears spans left over from the previously bound item before new text is set.
                contentText.resetSpannableString();
                if (!TextUtils.isEmpty(cs)) {
                    IdeaViewUtils.setViewVisible(contentText);
                    int originTextLength = cs.length();
                    // With a shareTag and canFullText false, a label string and the tag are
                    // appended to the text. The image span covers the label and link colour covers
                    // the appended part. Example: text length 10, label length 2, tag length 4
                    // gives imgStart 12 and imgEnd 16, an image span over 10 to 12 and colour
                    // spans over 12 to 16 and 10 to 16.
                    if (!TextUtils.isEmpty(item.shareTag) && !item.canFullText) {
                        int imgStart = (cs + getResources().getString(R.string.str_pt_share_tag)).length();
                        int imgEnd = (cs + getResources().getString(R.string.str_pt_share_tag) + item.shareTag).length();
                        contentText.setBTText(cs + getResources().getString(R.string.str_pt_share_tag) + item.shareTag);
                        contentText.addImageSpan(R.drawable.ic_community_share_tag, originTextLength, imgStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        contentText.addForegroundColorSpan(linkColor, imgStart, imgEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        contentText.addForegroundColorSpan(linkColor, originTextLength, imgEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    } else {
                        contentText.setBTText(cs);
                    }
                    // originTextLength keeps highlighting inside the post text, so matches in the
                    // appended label or tag stay uncoloured.
                    highlightMatches(contentText, matcherStr, originTextLength);
                } else {
                    contentText.setText("");
                    // Invisible rather than gone, so the row keeps the space of the text view.
                    IdeaViewUtils.setViewInVisible(contentText);
                }
            }
            if (ArrayUtils.isEmpty(item.fileItemList)) {
                IdeaViewUtils.setViewGone(imageContainer);
            } else {
                IdeaViewUtils.setViewVisible(imageContainer);
                // Only the first file item is loaded, as the thumbnail.
                ImageLoaderUtil.loadImage(getContext(), item.fileItemList.get(0), thumbTarget);
                if (item.isVideo) {
                    IdeaViewUtils.setViewVisible(videoFlagImage);
                } else {
                    IdeaViewUtils.setViewGone(videoFlagImage);
                }
            }

            bindCounts(item);
        }
    }

    /**
     * Shows "0" for zero or negative counts and when formatting throws
     * Resources.NotFoundException. The comment figure adds commentNum and replyNum, so 3 comments
     * and 5 replies show the formatted value of 8.
     */
    private void bindCounts(final PTPostItem item) {
        IdeaViewUtils.setViewVisible(zanNumText);
        if (item.likeNum > 0) {
            try {
                zanNumText.setText(ConfigUtils.getCommunityFormatNum(getContext(),item.likeNum));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                zanNumText.setText("0");
            }
        } else {
            zanNumText.setText("0");
        }
        long commentNum = item.commentNum + item.replyNum;
        if (commentNum > 0) {
            try {
                commentNumText.setText(ConfigUtils.getCommunityFormatNum(getContext(),commentNum));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                commentNumText.setText("0");
            }
        } else {
            commentNumText.setText("0");
        }
    }

    /**
     * Loads the avatar as a 24dp square FileItem and falls back to the thumb colour when there is
     * no user or no avatar. A level of 201 shows the brand-page badge, any other positive level
     * shows the verified badge, and zero or below hides it. The name is highlighted with
     * recordHighlighted set, which is what sets the highlighted flag.
     */
    private void bindUser(final PTPostItem item){
        String displayName = null;
        if (item.userItem != null) {
            PTPostUserItem userItem = item.userItem;
            displayName = userItem.displayName;
            if(!TextUtils.isEmpty(userItem.avatar)) {
                FileItem fileItem = new FileItem(userItem.itemType, 0,
                        2, userItem.key);
                fileItem.isAvatar = true;
                fileItem.setData(userItem.avatar);
                fileItem.displayHeight = ScreenUtils.dp2px(getContext(), 24);
                fileItem.displayWidth = ScreenUtils.dp2px(getContext(), 24);
                ImageLoaderUtil.loadImage(getContext(), fileItem,
                        avatarTarget);
            } else {
                avatarImage.setImageResource(R.color.thumb_color);
            }

            if(userItem.level == 201) {
                talentIcon.setImageResource(R.drawable.ic_community_brand_page);
                IdeaViewUtils.setViewVisible(talentIcon);
            } else if(userItem.level > 0) {
                talentIcon.setImageResource(R.drawable.ic_community_user_renzheng);
                IdeaViewUtils.setViewVisible(talentIcon);
            } else {
                IdeaViewUtils.setViewGone(talentIcon);
            }
        } else {
            avatarImage.setImageResource(R.color.thumb_color);
        }

        // A new listener is attached on each bind so that it captures the current item;
        // clickCallback is read at click time.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onClickAvatar(item);
                }
            }
        });

        if (!TextUtils.isEmpty(displayName)) {
            usernameText.setBTTextSmaller(buildHighlightedText(displayName,matcherStr,true));
            IdeaViewUtils.setViewVisible(usernameText);
        } else {
            usernameText.setText("");
            IdeaViewUtils.setViewInVisible(usernameText);
        }
    }

    /**
     * Runs the pattern over the text already set on the view and adds colour spans to the view's
     * own SpannableString, then sets that string back. If the pattern fails to compile, the
     * exception is printed and no spans are added.
     */
    private void highlightMatches(BTClickSpanTextView textView, String regexStr, int originTextLength) {
        if (textView == null)
            return;
        String originalString = textView.getText().toString();
        if (TextUtils.isEmpty(originalString))
            return;
        SpannableString spannableString = textView.getSpannableString();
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
                // Only matches that end inside the original text are coloured. Example: with
                // originTextLength 10, a match from 9 to 11 is skipped.
                if (matches.get(i).second <= originTextLength) {
                    //高亮
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_Y1)),
                            matches.get(i).first, matches.get(i).second,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        textView.setBTText(spannableString);
    }

    /**
     * An empty input gives an empty builder, and an empty pattern gives the plain text. A pattern
     * that fails to compile is caught and printed and gives no spans. When recordHighlighted is
     * true, the first match that is applied sets the highlighted field.
     */
    private SpannableStringBuilder buildHighlightedText(String originalString, String regexStr , boolean recordHighlighted) {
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
                    if (recordHighlighted && !highlighted) {
                        highlighted = true;
                    }

                    spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_Y1)),
                            matches.get(i).first, matches.get(i).second,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return spannableStringBuilder;
    }

    /**
     * The placeholder, an error and a null result all show the thumb colour; position is ignored.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result,int position) {
            applyDrawable(result, position);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable,int position) {
            avatarImage.setImageResource(R.color.thumb_color);
        }

        @Override
        public void loadError(Drawable errorDrawable,int position) {
            avatarImage.setImageResource(R.color.thumb_color);
        }

        public void applyDrawable(Drawable drawable, int position) {
            if (avatarImage == null) {
                return;
            }
            if (drawable != null) {
                avatarImage.setImageDrawable(drawable);
            } else {
                avatarImage.setImageResource(R.color.thumb_color);
            }
        }
    };

    /**
     * Same handling as avatarTarget, applied to the thumbnail view.
     */
    private ITarget<Drawable> thumbTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result,int position) {
            applyDrawable(result, position);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolderDrawable,int position) {
            thumbImage.setImageResource(R.color.thumb_color);

        }

        @Override
        public void loadError(Drawable errorDrawable,int position) {
            thumbImage.setImageResource(R.color.thumb_color);

        }

        public void applyDrawable(Drawable drawable, int position) {
            if (thumbImage == null) {
                return;
            }
            if (drawable != null) {
                thumbImage.setImageDrawable(drawable);
            } else {
                thumbImage.setImageResource(R.color.thumb_color);
            }
        }
    };

    /**
     * Takes effect on the next setInfo, because spans are built only during binding.
     */
    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }

    /**
     * Can be set at any time because the listener reads it on click; when it is null, avatar
     * clicks do nothing.
     */
    public void setOnClickCallback(PTSearchPostHolder.OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public interface OnClickCallback{
        void onClickAvatar(PTPostItem item);
    }

}
