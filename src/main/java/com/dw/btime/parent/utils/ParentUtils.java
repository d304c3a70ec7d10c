/*
 * Bundles standalone parenting-module helpers. They cover cross-module calls routed through
 * QbbRouter, messages posted to the DWMessageLoopMgr looper under string keys, flag checks read
 * from ParentSp, ConfigSp and AIFSwitch, and small formatting and age calculations. The only
 * internal chain is needBabyFoodOverlay, which combines isBabyFoodOverlay, a stored overlay flag,
 * the baby count and isBabySixToTwelveMonths. The class holds no state beyond its constants.
 */
package com.dw.btime.parent.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.dto.idea.ContentData;
import com.dw.btime.dto.parenting.ParentPost;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.provider.view.VerticalAlignTextSpan;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 宝宝相关
 */

public class ParentUtils {
    /**
     * Milliseconds in a day, computed in int arithmetic (86,400,000 fits) before widening to long.
     */
    public static final long DAY = 1000 * 60 * 60 * 24;
    public static final String NEW_PARENT_BABY_SETTING = "qbb6url://module?module=parenting&sub_module=pt_baby_setting";
    public static final int MAX_RECORD_MARK_LENGTH = 150;

    /**
     * Invokes the method named checkNotification on the provider registered at the route, passing
     * the arguments through. The result type is Void, so nothing comes back.
     */
    public static void checkNotification(Context context, String title, int idForShowDebug) {
        QbbRouter.with().build("qbb6url://app/provider/bt")
                .forProvider().callMethod(null, "checkNotification", Void.class,
                context, title, idForShowDebug);
    }

    /**
     * Same provider dispatch as checkNotification, by the method name
     * showDialogWhenNotificationOff.
     */
    public static void showDialogWhenNotificationOff(Context context, String title, String content,
                                                     int idForShowDebug) {
        QbbRouter.with().build("qbb6url://app/provider/bt")
                .forProvider().callMethod(null, "showDialogWhenNotificationOff", Void.class,
                context, title, content, idForShowDebug);
    }

    /**
     * 根据编辑之后的富文本内容计算最终的描述
     *
     * @param description - 富文本
     * @return - 编辑后的描述
     */
    public static String removeMoreSpaceLine(String description) {
        // Null or empty input returns an empty string rather than null.
        if (TextUtils.isEmpty(description)) {
            return "";
        }
        // Because \s also matches newlines, a run such as newline, space, newline, newline
        // collapses to one newline, so blank lines between paragraphs vanish. Any exception makes
        // the result empty.
        try {
            // 中间回车超过一个空格的，替换成一个回车
            description = Pattern.compile("\n\\s*\n")
                    .matcher(description)
                    .replaceAll("\n");
        } catch (Exception e) {
            e.printStackTrace();
            description = "";
        }
        return description;
    }

    public static void toCommunityDefault(Context context, long userId) {
        // Negative ids are ignored while 0 still routes. Any failure while building or launching
        // the route is swallowed.
        if (userId < 0) {
            return;
        }
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", userId)
                    .withLong("community_category_id", 0L)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(context)
                    .build(routeUrl)
                    .go();
        } catch (Exception e) {

        }
    }

    public static BabyData getBaby(long bid) {
        return BabyDataMgr.getInstance().getBaby(bid);
    }

    public static void addBaby(BabyData baby) {
        BabyDataMgr.getInstance().insertOrUpdateBaby(baby);
    }

    /**
     * Chooses one of three top backgrounds by device brand checks, falling back to the generic one
     * for other brands.
     */
    public static int getEvaluationListBg() {
        if (BTDeviceInfoUtils.isHuawei() || BTDeviceInfoUtils.isVivo()) {
            return R.drawable.bg_evaluation_list_top1;
        } else if (BTDeviceInfoUtils.isSamsung() || BTDeviceInfoUtils.isOppo() || BTDeviceInfoUtils.isMeizu()) {
            return R.drawable.bg_evaluation_list_top2;
        } else {
            return R.drawable.bg_evaluation_list_top;
        }
    }

    /**
     * The message key is the contract with whichever receiver listens for it; parentId travels
     * boxed as a Long in obj.
     */
    public static void sendNewParentMultAction(long parentId) {
        Message message = Message.obtain();
        message.obj = parentId;
        DWMessageLoopMgr.getMessageLooper().sendMessage("refresh_new_parent_mult_action", message);
    }

    /**
     * The URL string rides in obj under the task_show_calendar_overlay key.
     */
    public static void sendTaskShowCalendarOverlay(String url) {
        Message msg = Message.obtain();
        msg.obj = url;
        DWMessageLoopMgr.getMessageLooper().sendMessage("task_show_calendar_overlay", msg);
    }

    public static void sendParentRecord() {
        DWMessageLoopMgr.getMessageLooper().sendMessage("refresh_parent_record_tip", Message.obtain());
    }

    public static boolean hasNewParentCount() {
        return ParentSp.getInstance().getParentBabyUnreadCount() > 0;
    }

    public static boolean isNewParentBabyItemUpdated() {
        // True only when a positive cloud timestamp is strictly newer than the locally stored one;
        // a zero or negative cloud time never counts.
        long cloudTime = ParentSp.getInstance().getNewParentBabyItemCloudTime();
        return cloudTime > 0 &&
                cloudTime > ParentSp.getInstance().getNewParentBabyItemLocalTime();
    }

    /**
     * babyId travels boxed as a Long in obj under the baby_delete_back_to_baby key.
     */
    public static void sendBabyDeleteBackBaby(long babyId) {
        Message message = Message.obtain();
        message.obj = babyId;
        DWMessageLoopMgr.getMessageLooper().sendMessage("baby_delete_back_to_baby", message);
    }

    public static boolean isPostWithPhoto(ParentPost post) {
        if (post == null) {
            return false;
        }
        List<ContentData> videoDatas = post.getPostDataList();
        if (videoDatas != null && !videoDatas.isEmpty()) {
            for (ContentData contentData : videoDatas) {
                // Returns at the first non-null item whose type is 1 or 4; items with a null type
                // are skipped.
                if (contentData != null && contentData.getType() != null && (contentData.getType() == 1 || contentData.getType() == 4)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isBabyFoodOverlay(Context context) {
        int channelId = BTDeviceInfoUtils.getChannel(context);
        // False when the configured channel list is null or empty; null entries are skipped.
        List<Integer> channels = ConfigSp.getInstance().getAndroidFeedsChannels();
        if (channels == null || channels.isEmpty()) {
            return false;
        }
        for (int i = 0; i < channels.size(); i++) {
            final Integer channel = channels.get(i);
            if (channel == null) {
                continue;
            }
            // channel is unboxed here, so values are compared, not Integer references.
            if (channel == channelId) {
                return true;
            }

        }
        return false;
    }

    public static void sendBabyUpdateParentUnRead() {
        DWMessageLoopMgr.getMessageLooper().sendMessage("baby_update_parent_unread", Message.obtain());
    }

    public static boolean checkContentNullable(ContentData contentData) {
        // True if the item, its type or its data is missing; an empty data string counts as
        // missing.
        return (contentData == null || contentData.getType() == null || TextUtils.isEmpty(contentData.getData()));
    }

    public static boolean isEvaVideoPicOpen() {
        // Open only when the remote switch value is exactly 1.
        return AIFSwitch.getInstance().getInt("pt_evaluation_video_pic_switch") == 1;
    }

    public static void measureEvaItemView(View view) {
        if (view == null) {
            return;
        }
        try {
            // Both specs are UNSPECIFIED, letting the view report its desired size afterwards.
            // Measurement errors are printed and ignored.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getPriceFormat(long price) {
        // The initial value is always replaced; divisibility picks the decimal precision. 1200 is
        // a multiple of 100 and gets the zero-precision format, 1250 the one-place format, and
        // 1234 the two-place format.
        int format = R.string.str_mall_price_precision_zero;
        if (price % 100 == 0) {
            format = R.string.str_pt_price_precision_zero;
        } else if (price % 10 == 0) {
            format = R.string.str_pt_price_precision_one;
        } else {
            format = R.string.str_pt_price_precision_two;
        }
        return format;
    }

    public static CharSequence addPriceRange(Context context, String price, boolean isFloat) {
        // Without isFloat the price text is returned unchanged as a String.
        if (isFloat) {
            String range = context.getResources().getString(R.string.str_pt_price_range);
            SpannableString spannableString = new SpannableString(price + range);
            // Both spans cover only the final character of price plus range, shrinking it to 60%
            // and applying VerticalAlignTextSpan(2).
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.6f);
            VerticalAlignTextSpan verticalAlignTextSpan = new VerticalAlignTextSpan(2);
            // 仅作用于最后一个字符
            spannableString.setSpan(relativeSizeSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(verticalAlignTextSpan, spannableString.length() - 1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            return spannableString;
        }

        return price;
    }

    public static boolean needBabyFoodOverlay(Activity context, long bid) {
        // All of these must hold: the baby exists, the device channel is listed, the stored
        // overlay flag is false, exactly one baby is in the list, and the baby is six to eleven
        // full months old.
        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);

        if (babyData == null) {
            return false;
        }

        List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();
        int count = (babyList == null ? 0 : babyList.size());
        return (isBabyFoodOverlay(context) && !ParentSp.getInstance().getBabyFoodOverlay() &&
                count == 1 && isBabySixToTwelveMonths(bid));
    }

    private static boolean isBabySixToTwelveMonths(long bid) {
        // Pregnancy records and babies without a birthday are never in range.
        if (BabyDataUtils.isPregnancy(bid)) {
            return false;
        }

        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
        if (babyData == null || babyData.getBirthday() == null)
            return false;
        Calendar calendar = Calendar.getInstance();
        // Both dates are zeroed to the day and split into year, 1-based month and day.
        long startTime = ConfigDateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
        calendar.setTimeInMillis(startTime);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar = Calendar.getInstance();
        startTime = ConfigDateUtils.getCustomTimeInMillis(babyData.getBirthday(), 0, 0, 0, 0);
        calendar.setTimeInMillis(startTime);
        int birthYear = calendar.get(Calendar.YEAR);
        int birthMonth = calendar.get(Calendar.MONTH) + 1;
        int birthDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Counts full months of age. With today at month 3 day 10 and a birth at month 8 day 15 of
        // the year before, day is -5, month goes -5 then -6, and year is 1. The borrow then makes
        // month 6 and year 0, so the result is true.
        int day = nowDay - birthDay;
        int month = nowMonth - birthMonth;
        int year = nowYear - birthYear;
        if (day < 0) {
            month--;
        }
        if (month < 0) {
            month += 12;
            month = month % 12;
            year--;
        }

        // Only year 0 with months 6 to 11 passes; a first birthday makes year 1 and fails.
        return year == 0 && month >= 6 && month < 12;
    }
}
