/*
 * Helpers for the parenting interaction screens. They check whether a baby has reached three
 * months, and merge picked media into large-view parameters. Two text routines set a
 * BTClickSpanTextView's text and spans, then measure it with a DynamicLayout at a width derived
 * from the screen. They return either whether the text overflows or a shortened text that keeps a
 * search match visible.
 */
package com.dw.btime.parent.utils;

import android.content.Context;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.mediapicker.MediaParam;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.parent.R;
import com.dw.core.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 育儿-交互模块util类
 *
 */
public class PTUtils {
    /**
     * 检验是否大于三个月
     */

    public static boolean isOldThanThreeMonth(long bid) {
        // When no baby data is found, the overload below receives null and returns false.
        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
        return isOldThanThreeMonth(babyData);
    }

    public static boolean isOldThanThreeMonth(BabyData baby) {
        if (null != baby) {
            Date birthday = baby.getBirthday();
            long longBirthday = TimeUtils.getCustomTimeInMillis(birthday, 0, 0, 0, 0);
            Calendar birthDayCal = Calendar.getInstance();
            birthDayCal.setTimeInMillis(longBirthday);

            Date curTime = new Date();
            long curTimex = TimeUtils.getCustomTimeInMillis(curTime, 0, 0, 0, 0);
            Calendar curCal = Calendar.getInstance();
            curCal.setTimeInMillis(curTimex);

            // Only the sign of the day difference matters: a negative one drops a month. Example:
            // born on day 20 and checked on day 10 three calendar months later gives monM = 3 - 1
            // = 2, so false.
            int dayM = curCal.get(Calendar.DAY_OF_MONTH)
                    - birthDayCal.get(Calendar.DAY_OF_MONTH);
            int monM = curCal.get(Calendar.MONTH) - birthDayCal.get(Calendar.MONTH);
            int yearM = curCal.get(Calendar.YEAR) - birthDayCal.get(Calendar.YEAR);

            if (dayM < 0) {
                // 月份减一
                monM--;
            }
            if (monM < 0) {
                monM += 12;
                monM = monM % 12;
                yearM--;
            }
            // True for at least one full year, or for zero years and three or more months; a
            // future birthday gives false.
            if (yearM >= 0) {
                if (yearM != 0) {
                    return true;
                }
                if (monM >= 3) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkFullText(Context context, BTClickSpanTextView view, CharSequence msg, String matter_name, int row, boolean isShowTag) {
        int width = 0;
        view.resetSpannableString();
        if (!TextUtils.isEmpty(matter_name)) {
            // The share-tag string goes after the message and is covered by an image span. With a
            // 10-character message and a 2-character tag, the span runs from 10 to 12, and the
            // matter name follows it.
            int imageStart = msg.length();
            int imageEnd = (msg + context.getResources().getString(R.string.str_pt_share_tag)).length();
            view.setBTText(msg + context.getResources().getString(R.string.str_pt_share_tag) + matter_name);
            view.addImageSpan(R.drawable.ic_community_share_tag, imageStart, imageEnd, 18);
        } else {
            view.setBTText(msg);
        }

        // Screen width minus 32dp and the view's horizontal padding, minus another 88dp when the
        // tag is shown. searchPostHandleText repeats this formula, so the two must change
        // together.
        width = BTScreenUtils.getScreenWidth(context) - BTScreenUtils.dp2px(context, 32.0f) - view.getPaddingLeft() - view.getPaddingRight();
        if (isShowTag) {
            width = width - BTScreenUtils.dp2px(context, 88.0f);
        }

        DynamicLayout dynamicLayoutFirst = new DynamicLayout(view.getText(), view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(), 0.0f, false);
        if (dynamicLayoutFirst.getLineCount() > row) {
            return true;
        }
        return false;
    }

    /**
     * 获取搜索的文本信息
     */
    public static CharSequence searchPostHandleText(Context context, BTClickSpanTextView view, CharSequence msg, String matter_name, int row, String keyWord,
                                                    boolean isShowTag) {
        try {
            view.resetSpannableString();
            int width = 0;
            int startIndex = -1;
            int endIndex = -1;
            if (!TextUtils.isEmpty(matter_name)) {
                int imageStart = msg.length();
                int imageEnd = (msg + context.getResources().getString(R.string.str_pt_share_tag)).length();
                msg = msg + context.getResources().getString(R.string.str_pt_share_tag) + matter_name;
                view.setBTText(msg);
                view.addImageSpan(R.drawable.ic_community_share_tag, imageStart, imageEnd, 18);
            } else {
                view.setBTText(msg);
            }

            try {
                // keyWord is compiled as a regular expression, so its special characters keep
                // their regex meaning. An invalid pattern returns the message unchanged, and only
                // the first match is used.
                Pattern pattern = Pattern.compile(keyWord);
                Matcher matcher = pattern.matcher(msg);
                if (matcher.find()) {
                    startIndex = matcher.start();
                    endIndex = matcher.end();
                }
            } catch (Exception e) {
                e.printStackTrace();
                endIndex = -1;
            }
            if (startIndex == -1 || endIndex == -1) {
                return msg;
            }
            width = BTScreenUtils.getScreenWidth(context) - BTScreenUtils.dp2px(context, 32.0f) - view.getPaddingLeft() - view.getPaddingRight();
            if (isShowTag) {
                width = width - BTScreenUtils.dp2px(context, 88.0f);
            }

            DynamicLayout dynamicLayoutFirst = new DynamicLayout(view.getText(), view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(), 0.0f, false);
            int lines = dynamicLayoutFirst.getLineCount();
            if (lines <= row) {
                return msg;
            }
            int[][] lineStartEndIndex = new int[lines][2];
            for (int i = 0; i < lines; i++) {
                lineStartEndIndex[i][0] = dynamicLayoutFirst.getLineStart(i);
                lineStartEndIndex[i][1] = dynamicLayoutFirst.getLineEnd(i);
            }
            // Triggered when the match ends within 5 characters of the end of the last visible
            // line. The reversed text is laid out to find how much of the tail fits in row lines.
            // Example: a length of 200 and a reversed row-line end of 60 give 200 - 60 + 8 = 148;
            // a match at 150 keeps 148, and the kept text starts 5 earlier, at 143.
            if (endIndex >= lineStartEndIndex[row - 1][1] - 5) {
                // This leaves the view holding the reversed text; the result reaches the caller
                // only through the return value.
                view.setBTText(new StringBuffer(msg).reverse());
                DynamicLayout dynamicLayoutSecond = new DynamicLayout(view.getText(), view.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(), 0.0f, false);
                int reverseStart = msg.length() - dynamicLayoutSecond.getLineEnd(row - 1) + 5 + 3;
                int realStart = Math.min(startIndex, reverseStart);
                String buffString = msg.subSequence(realStart - 5, msg.length()).toString();
                // A "]" within the first 4 kept characters is dropped together with everything
                // before it, and then "..." is prepended.
                int cursorIndex = buffString.indexOf("]");
                if (cursorIndex < 4 && (cursorIndex + 1) <= buffString.length() && cursorIndex >= 0) {
                    buffString = buffString.subSequence(cursorIndex + 1, buffString.length()).toString();
                }
                return "..." + buffString;
            } else {
                return msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // By this point msg may already include the tag and the matter name.
            return msg;
        }
    }

    /**
     * 添加照片参数到已有的 LargeViewParams 中
     * @param viewParams 已有的 LargeViewParams
     * @param params 新获得的图片 PickerParams
     * @return 添加了图片参数的 LargeViewParams
     */
    public static LargeViewParams addPhotoParams(LargeViewParams viewParams, PickerParams params) {
        // Null or empty params return viewParams unchanged, which may be null.
        if (params != null && params.size() > 0) {
            ArrayList<LargeViewParam> items = new ArrayList<>(params.size());
            if (viewParams == null) {
                viewParams = new LargeViewParams(items);
            } else {
                viewParams.addAll(items);
            }
            // One item is added per media entry, and a null entry still adds an item with default
            // fields. gsonData and filePath both take the file path.
            for (MediaParam param : params.getMediaParams()) {
                LargeViewParam item = new LargeViewParam();
                if (param != null) {
                    item.width = param.getWidth();
                    item.height = param.getHeight();
                    item.size = param.getSize();
                    item.gsonData = param.getFilePath();
                    item.filePath = param.getFilePath();
                    if (param.getFileUri() != null) {
                        item.fileUri = param.getFileUri().toString();
                    }
                    item.dateTaken = param.getDateTaken();
                }
                viewParams.add(item);
            }
        }
        return viewParams;
    }
}
