/*
 * Binds one action item of a share row, an icon plus a title, chosen from an integer action code.
 * setInfo stores the code, gets a drawable from getIconRes (which for some codes also depends on
 * the style) and a string from getTextRes, then colors the title for the light (0) or dark (1)
 * background. update lets a caller set an icon and title directly, bypassing the code tables. The
 * constructor gives the root view a fixed id and looks up the two child views once.
 */
package com.dw.btime.share.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.share.R;

public class BtShareActionViewHolder extends BtBaseShareViewHolder {

    private ImageView thumbView;
    private TextView titleView;

    private int actionType;

    /**
     * Layout that BtShareActionRowView inflates before it builds this holder around the result.
     */
    public static int getLayoutId() {
        return R.layout.item_view_share_action;
    }

    public BtShareActionViewHolder(View rootView) {
        super(rootView);

        // Every action item gets this same id on its root view, whatever its action code.
        rootView.setId(R.id.bt_share_action_row_view);
        thumbView = rootView.findViewById(R.id.thumb_iv);
        titleView = rootView.findViewById(R.id.title_tv);
    }

    // style：0 浅色背景样式，1 深色背景样式
    public void setInfo(int style, int actionType) {
        this.actionType = actionType;

        // Unmapped codes give 0, so the guard below skips setImageResource and the icon from the
        // layout stays.
        int iconRes = getIconRes(style, actionType);

        if (thumbView != null && iconRes > 0) {
            thumbView.setImageResource(iconRes);
        }
        if (titleView != null) {
            // Unmapped codes give null, which clears the title text.
            String shareTitle = getTextRes(actionType);
            titleView.setText(shareTitle);
            // A style other than 0 or 1 leaves the layout's text color unchanged.
            if (style == 0) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.text_normal));
            } else if (style == 1) {
                titleView.setTextColor(rootView.getResources().getColor(R.color.text_white));
            }
        }
    }

    /**
     * Changes only the icon and title text; the stored code and the text color stay as setInfo
     * left them, and an iconRes of 0 or less keeps the current image.
     */
    public void update(int iconRes, String shareTitle) {

        if (thumbView != null && iconRes > 0) {
            thumbView.setImageResource(iconRes);
        }
        if (titleView != null) {
            titleView.setText(shareTitle);
        }
    }

    /**
     * Codes 101, 102 and 103 pick a black icon for style 0 and the other variant for any other
     * style; 104 to 109 use one icon for every style. Any other code returns 0. Example: style 1
     * with code 102 gives ic_share_v2_action_download.
     */
    private int getIconRes(int style, int actionType) {
        int iconRes = 0;
        switch (actionType) {
            case 104:
                iconRes = R.drawable.ic_share_v2_action_edit;
                break;
            case 102:
                iconRes = style == 0 ? R.drawable.ic_share_v2_action_download_black
                        : R.drawable.ic_share_v2_action_download;
                break;
            case 101:
                iconRes = style == 0 ? R.drawable.ic_share_v2_action_collect_black
                        : R.drawable.ic_share_v2_action_collect;
                break;
            case 103:
                iconRes = style == 0 ? R.drawable.ic_share_v2_action_delete_black
                        : R.drawable.ic_share_v2_action_delete;
                break;
            case 105:
                iconRes = R.drawable.ic_share_v2_action_origin_picture;
                break;
            case 106:
                iconRes = R.drawable.ic_share_v2_action_origin_video;
                break;
            case 107:
                iconRes = R.drawable.ic_share_v2_action_edit_content_black;
                break;
            case 108:
                iconRes = R.drawable.ic_share_v2_action_report_black;
                break;
            case 109:
                iconRes = R.drawable.ic_share_v2_action_un_follow_black;
                break;
        }
        return iconRes;
    }

    /**
     * Uses the same code table as getIconRes and resolves the string through the root view's
     * context; an unmapped code returns null rather than calling getString.
     */
    private String getTextRes(int actionType) {
        int textRes = 0;
        switch (actionType) {
            case 104:
                textRes = R.string.str_share_v2_action_embellish;
                break;
            case 102:
                textRes = R.string.str_share_v2_action_download;
                break;
            case 101:
                textRes = R.string.str_share_v2_action_collect;
                break;
            case 103:
                textRes = R.string.str_share_v2_action_delete;
                break;
            case 105:
                textRes = R.string.str_share_v2_action_origin_picture;
                break;
            case 106:
                textRes = R.string.str_share_v2_action_origin_video;
                break;
            case 107:
                textRes = R.string.str_share_v2_action_edit;
                break;
            case 108:
                textRes = R.string.str_share_v2_action_report;
                break;
            case 109:
                textRes = R.string.str_share_v2_action_un_follow;
                break;
        }
        return textRes == 0 ? null : rootView.getContext().getString(textRes);
    }
}
