/*
 * Static helpers for showing community posts. They turn FileItem lists into lists of paths, URLs
 * or data strings, sizes and fit types. Other helpers restyle "@" mentions through
 * BTFixedTextViewHelper, collapse blank lines, and decide whether post text plus share tags needs
 * more than a line limit by laying it out at screen width. The rest route notification checks
 * through QbbRouter, color tag matches and classify item types.
 */
package com.dw.btime.bridge.utils;

import android.content.Context;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.R;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityUtils {
    /**
     * Returns the first item or null for a null or empty list; the item's kind is not checked.
     */
    public static FileItem getVideoFileItem(List<FileItem> files) {
        if (files == null || files.isEmpty()) return null;
        return files.get(0);
    }

    /**
     * The result list is created only on the first non-null item, so null input, an empty list or
     * a list of only nulls all return null. Remote items add their cachedFile only when it is
     * non-empty. Local items add an existing local path. Other items add cachedFile unchecked. An
     * exception skips just that item.
     */
    public static ArrayList<String> getFiles(List<FileItem> files) {
        if (files == null) {
            return null;
        }
        ArrayList<String> ret = null;
        for (FileItem fileItem : files) {
            if (fileItem == null) {
                continue;
            }
            if (ret == null) {
                ret = new ArrayList<>();
            }
            try {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                        ret.add(fileItem.cachedFile);
                    }
                } else if (fileItem.local) {
                    if (fileItem.fileData == null) {
                        // The parsed data is stored back on the item, so later calls on the same
                        // item skip parsing.
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    }
                    if (fileItem.fileData != null) {
                        // A local item whose fileData is not LocalFileData throws here; the catch
                        // below logs it and skips the item.
                        LocalFileData fileData = (LocalFileData) fileItem.fileData;
                        String path = fileData.getExistFilePath();
                        if (!TextUtils.isEmpty(path)) {
                            ret.add(path);
                        }
                    }
                } else {
                    ret.add(fileItem.cachedFile);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Adds one entry per non-null item, like getHeights and getFitType, so the three lists stay
     * index-aligned. getFiles may skip items, so its list can be shorter.
     */
    public static ArrayList<Integer> getWidths(List<FileItem> files) {
        if (files == null) {
            return null;
        }
        ArrayList<Integer> ret = null;
        for (FileItem fileItem : files) {
            if (fileItem == null) {
                continue;
            }
            if (ret == null) {
                ret = new ArrayList<>();
            }
            ret.add(fileItem.displayWidth);
        }
        return ret;
    }

    public static ArrayList<Integer> getHeights(List<FileItem> files) {
        if (files == null) {
            return null;
        }
        ArrayList<Integer> ret = null;
        for (FileItem fileItem : files) {
            if (fileItem == null) {
                continue;
            }
            if (ret == null) {
                ret = new ArrayList<>();
            }
            ret.add(fileItem.displayHeight);
        }
        return ret;
    }
    public static ArrayList<Integer> getFitType(List<FileItem> files) {
        if (files == null) {
            return null;
        }
        ArrayList<Integer> ret = null;
        for (FileItem fileItem : files) {
            if (fileItem == null) {
                continue;
            }
            if (ret == null) {
                ret = new ArrayList<>();
            }
            ret.add(fileItem.fitType);
        }
        return ret;
    }

    /**
     * Same branch order as getFiles, except an item that is neither remote nor local contributes
     * its gsonData instead of cachedFile.
     */
    public static ArrayList<String> getRadioFiles(List<FileItem> files) {
        if (files == null) {
            return null;
        }
        ArrayList<String> ret = null;
        for (FileItem fileItem : files) {
            if (fileItem == null) {
                continue;
            }
            if (ret == null) {
                ret = new ArrayList<>();
            }
            try {
                if (!TextUtils.isEmpty(fileItem.url)) {
                    if (!TextUtils.isEmpty(fileItem.cachedFile)) {
                        ret.add(fileItem.cachedFile);
                    }
                } else if (fileItem.local) {
                    if (fileItem.fileData == null) {
                        fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                    }
                    if (fileItem.fileData != null) {
                        LocalFileData fileData = (LocalFileData) fileItem.fileData;
                        String path = fileData.getExistFilePath();
                        if (!TextUtils.isEmpty(path)) {
                            ret.add(path);
                        }
                    }
                } else {
                    ret.add(fileItem.gsonData);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * One entry per non-null item: the url when non-empty, otherwise gsonData, which may be null.
     */
    public static ArrayList<String> getGsonList(List<FileItem> files) {
        if (files == null) {
            return null;
        }
        ArrayList<String> ret = null;
        for (FileItem fileItem : files) {
            if (fileItem == null) {
                continue;
            }
            if (ret == null) {
                ret = new ArrayList<>();
            }
            try {
                if (!TextUtils.isEmpty(fileItem.url)){
                    ret.add(fileItem.url);
                }else {
                    ret.add(fileItem.gsonData);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static void fitTextView(Context context, TextView textView, boolean isNight){
        BTFixedTextViewHelper helper = new BTFixedTextViewHelper(context);
        helper.setSingleLine(true);
        // Night mode picks the dark badge background; the text color always comes from text_desc.
        helper.setSubTextBg(isNight ? R.drawable.bg_community_fixed_text_dark : R.drawable.bg_community_fixed_text);
        helper.setSubTextSize(12);
        helper.setSubTextColor(context.getResources().getColor(R.color.text_desc));

        helper.fixTextView(textView);
    }

    /**
     * Null or empty input, or a regex failure, yields "".
     */
    public static String removeMoreSpaceLine(String content){
        if (TextUtils.isEmpty(content))
            return "";
        try {
            // \s also matches newlines, so any run of blank or whitespace-only lines collapses to
            // one newline: "a\n \n\nb" becomes "a\nb".
            String regEx = "\n\\s*\n";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(content);
            return m.replaceAll("\n");
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns true when the text would wrap past max lines. Content of 300 or more characters
     * returns true at once without touching the view. Otherwise the view's text is replaced with
     * content plus tags.
     */
    public static boolean communityCheckFullText(Context context, BTClickSpanTextView tvContent, CharSequence content, List<String> shareTags, int max, int marginLeftRight) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if (content.length() >= 300){
            return true;
        }
        // The content and tags are saved before layout and removed on both the success and failure
        // paths. The entry stays stored only if neither removal is reached.
        ConfigSp.getInstance().saveCommunityContent(content.toString() + "===" + GsonUtil.createGson().toJson(shareTags));
        if (shareTags != null && !shareTags.isEmpty()) {
            // Each non-empty tag is appended as the share-tag prefix string followed by the tag.
            StringBuffer sb = new StringBuffer(content);
            int size = shareTags.size();
            for (int i = 0; i < size ; i++) {
                String shareTag = shareTags.get(i);
                if (!TextUtils.isEmpty(shareTag)) {
                    sb.append(context.getResources().getString(R.string.str_community_share_tag));
                    sb.append(shareTag);
                }
            }
            tvContent.setBTText(sb);

            int length = content.length();
            // Walks the same non-empty tags to cover each prefix with an icon. With content length
            // 10, prefix length 1 and tag "abc", the icon spans 10..11 and the next tag starts
            // from 14.
            for (int i = 0; i < size ; i++) {
                String shareTag = shareTags.get(i);
                if (!TextUtils.isEmpty(shareTag)) {
                    int start = length + context.getResources().getString(R.string.str_community_share_tag).length();
                    int end = start + shareTag.length();
                    tvContent.appendImageSpan(R.drawable.ic_community_share_tag, length, start, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
                    length = end;
                }
            }
        }else {
            tvContent.setBTText(content);
        }

        // Approximates the view's text width from screen width, margins and the view's horizontal
        // padding, so no measured layout is needed.
        int textWidth = BTScreenUtils.getScreenWidth(context) - marginLeftRight - tvContent.getPaddingLeft() - tvContent.getPaddingRight();
        DynamicLayout dynamicLayout = null;
        try {
            // Uses the view's paint and line-spacing multiplier with no added spacing. Errors are
            // caught as well as exceptions. Failure is logged with the inputs to AliAnalytics and
            // reported as false, not collapsible.
            dynamicLayout = new DynamicLayout(tvContent.getText(), tvContent.getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL, tvContent.getLineSpacingMultiplier(), 0, false);
        } catch (Exception | Error e) {

            HashMap<String, String> params = new HashMap<>();
            params.put("Exception",e.getMessage());
            params.put("content", content.toString());
            params.put("shareTags", GsonUtil.createGson().toJson(shareTags));
            params.put("max",String.valueOf(max));
            params.put("marginLeftRight",String.valueOf(marginLeftRight));
            AliAnalytics.logDev("CommunityUtils_Page", null, params);
            ConfigSp.getInstance().removeCommunityContent();
            return false;
        }
        int lines = dynamicLayout.getLineCount();
        ConfigSp.getInstance().removeCommunityContent();
        // For example, max 5 and 6 laid-out lines gives true.
        return lines <= max ? false : true;
    }

    public static boolean communityCheckFullText(Context context, BTClickSpanTextView tvContent, CharSequence content, List<String> shareTags, int max) {
        // The default margin is twice the parent padding plus twice the content padding.
        return communityCheckFullText(context, tvContent, content, shareTags, max,context.getResources().getDimensionPixelOffset(R.dimen.community_parent_padding_left_right) * 2 + context.getResources().getDimensionPixelOffset(R.dimen.community_content_padding_left_right) * 2);
    }

    public static boolean communityCheckFullText(Context context, BTClickSpanTextView tvContent, CharSequence content, String shareTag, int max) {
        return communityCheckFullText(context, tvContent, content,shareTag,max,context.getResources().getDimensionPixelOffset(R.dimen.community_parent_padding_left_right) * 2 + context.getResources().getDimensionPixelOffset(R.dimen.community_content_padding_left_right) * 2);
    }
    /**
     * Single-tag variant with the same 300-character shortcut. It has no ConfigSp bookkeeping and
     * no try around the layout, so layout exceptions reach the caller.
     */
    public static boolean communityCheckFullText(Context context, BTClickSpanTextView tvContent, CharSequence content, String shareTags, int max, int marginLeftRight) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if (content.length() >= 300){
            return true;
        }

        if (!TextUtils.isEmpty(shareTags)) {
            int start = content.length();
            // start..end covers just the prefix string, which addImageSpan then shows as the
            // share-tag icon.
            int end = content.length() + context.getResources().getString(R.string.str_community_share_tag).length();
            tvContent.setBTText(content + context.getResources().getString(R.string.str_community_share_tag) + shareTags);
            tvContent.addImageSpan(R.drawable.ic_community_share_tag, start, end, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
        }else {
            tvContent.setBTText(content);
        }

        int textWidth = BTScreenUtils.getScreenWidth(context) - marginLeftRight - tvContent.getPaddingLeft() - tvContent.getPaddingRight();

        DynamicLayout dynamicLayout = new DynamicLayout(tvContent.getText(), tvContent.getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL, tvContent.getLineSpacingMultiplier(), 0, false);
        int lines = dynamicLayout.getLineCount();

        return lines <= max ? false : true;
    }

    /**
     * 统一在此处理帖子跳转 提示开启通知
     */
    public static void checkNotification(Context context, String postUrl, int from){
        // Invokes the provider method "checkNotification" by name through the router, passing the
        // context, post URL and source.
        QbbRouter.with().build("qbb6url://app/provider/bt")
                .forProvider().callMethod(null, "checkNotification",Void.class, context, postUrl, from);
    }

    /**
     * 高亮文章中帖子标签
     *
     * @param tvContent 要高亮字体的文本控件
     * @param highlight 主要高亮文字
     * @param color 要高亮的颜色
     */
    public static void matchPostTagsOnlyColor(BTClickSpanTextView tvContent, String highlight, int color) {
        // Offsets are found in highlight but applied to the view's text, so highlight must match
        // the displayed text at those positions.
        if (tvContent == null) return;
        if (!TextUtils.isEmpty(highlight) && highlight.contains("#")) {
            Matcher matcher = RegexUtils.POST_TAG.matcher(highlight);
            int len = highlight.length();
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();

                // A span is added only when end is below the string length, so a match reaching
                // the final character is left uncolored.
                if (len > start && len > end){
                    tvContent.addForegroundColorSpan(color, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Whether the given item type marks a deleted item.
     */
    public static boolean isDeleted(int type){
      // Types 3, 4 and 5 count as deleted; every other value does not.
      return  type == 5
              || type == 3
              || type == 4;

    }
}
