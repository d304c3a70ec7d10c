/*
 * Shows the timeline's invite bar and keeps it in step with the latest TimeLineTipMgr.InviteItem.
 * On the first updateBar the view is inflated from its ViewStub. That first call also converts the
 * button paddings to pixels and wires the bar and button clicks to the shared tip listener. Each
 * update then sets the item and button title, picks the filled or outline button style from the
 * item's state, records a first-show flag for states 15 and 16, and loads the thumbnail. detach
 * drops the view and thumbnail so that a later update sets them up again.
 */
package com.dw.btime.fragment.delegate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.TimelineInviteBarView;
import com.dw.core.utils.ScreenUtils;

public class TimelineInviteBar extends TimelineBaseBar{
    private TimelineInviteBarView inviteBarView;
    private MonitorTextView inviteButton;
    /**
     * Cached across updates; loadThumb replaces it only when the URL calls for a new item and
     * clears it when the URL is empty.
     */
    private FileItem thumbItem;
    private Context context;
    /**
     * Both paddings are computed once, at first inflation, and stay 0 if no root view or context
     * was available then.
     */
    private int paddingHorizontal;
    private int paddingVertical;

    public TimelineInviteBar(ViewStub viewStub, int tipType) {
        super(viewStub, tipType);
    }

    @Override
    public void updateBar(TimeLineTipMgr.InviteItem inviteItem){
        super.updateBar(inviteItem);
        // Setup runs only while no view is held, so listeners are attached once per inflation
        // rather than on every update.
        if(inviteBarView == null) {
            if (viewStub != null) {
                inviteBarView = (TimelineInviteBarView) inflate();
                View parent = getRootView();
                if (parent != null) {
                    context = parent.getContext();
                    if(context != null){
                        // dp2px scales by screen density, e.g. 14dp at density 3.0 gives 42px and
                        // 6dp gives 18px.
                        paddingHorizontal = ScreenUtils.dp2px(context, 14.0f);
                        paddingVertical = ScreenUtils.dp2px(context, 6.0f);
                    }
                }
            }
            if (inviteBarView != null) {
                inviteButton = (MonitorTextView) inviteBarView.findViewById(R.id.invite_btn);
                // A tap on the bar body reports onTipClick, while a tap on the button reports
                // onBtnClick; both pass this bar so the listener can tell which bar fired.
                inviteBarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onTipClick(TimelineInviteBar.this);
                        }
                    }
                });
                inviteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onBtnClick(TimelineInviteBar.this);
                        }
                    }
                });
            }
        }
        // If the stub was missing and nothing was inflated, the update is skipped entirely.
        if(inviteBarView != null) {
            inviteBarView.setInviteItem(inviteItem);
            setButtonTitle(inviteItem.btnTitle);
            // filled button style unless the baby already has more than 3 relatives
            boolean showFilledButton = false;
            // States 3, 16 and 15 depend on the last viewed baby's relative count, states 2 and 13
            // are always filled, and any other state gets the outline style.
            if (inviteItem.state == 3 ||
                    inviteItem.state == 16 ||
                    inviteItem.state == 15) {
                BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
                BabyData baby = babyDataMgr.getBaby(babyDataMgr.getLastViewBaby());
                // A missing baby also counts as filled; e.g. 3 relatives gives filled, 4 gives
                // outline.
                if(baby == null || baby.getRelativesNum().intValue() <= 3){
                    showFilledButton = true;
                }
            } else if(inviteItem.state == 2 ||
                    inviteItem.state == 13){
                showFilledButton = true;
            }

            if(showFilledButton) {
                inviteButton.setBackgroundResource(R.drawable.bg_invitbar_btn);
                inviteButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                // Without a context the text colour keeps whatever it had from the previous
                // update.
                if(context != null) {
                    inviteButton.setTextColor(context.getResources().getColor(R.color.text_white));
                }
            } else {
                inviteButton.setBackgroundResource(R.drawable.bg_head_invite);
                // The outline style uses no vertical padding, unlike the filled style.
                inviteButton.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                if(context != null) {
                    inviteButton.setTextColor(context.getResources().getColor(R.color.text_Y1));
                }
            }


            // State 15 passes isManager true and state 16 passes false, so each role keeps its own
            // first-show flag.
            if(inviteItem.state == 15 ||
                    inviteItem.state == 16) {
                boolean isManager = inviteItem.state == 15 ? true : false;
                // The show time is recorded only the first time; clearing the flag afterwards
                // makes later updates skip this block.
                if (BTEngine.singleton().getSpMgr().getParentFirstShow(isManager)) {
                    BTEngine.singleton().getSpMgr().setParentFirstShowTime(isManager);
                    BTEngine.singleton().getSpMgr().setParentFirstShow(isManager, false);
                }
            }

            // loadThumb must run first because it may replace or clear thumbItem before the view
            // loads it.
            loadThumb(inviteItem.thumb);
            inviteBarView.loadThumbImage(thumbItem);

            BTViewUtils.setViewVisible(inviteBarView);
        }
    }

    private void setButtonTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            inviteButton.setText(title);
            BTViewUtils.setViewVisible(inviteButton);
        } else {
            BTViewUtils.setViewGone(inviteButton);
        }
    }

    private void loadThumb(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A new FileItem is built only when Utils.fileItemUpdate returns true; otherwise the
            // existing item is kept and reused.
            if (Utils.fileItemUpdate(url, thumbItem)) {
                thumbItem = new FileItem(0, 0, 1, "Activity_tip");
                thumbItem.setData(url);

                // The display size comes from dimension resources so the loaded image matches the
                // thumbnail slot.
                thumbItem.displayWidth = inviteBarView.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.timeline_head_invite_thumb_width);
                thumbItem.displayHeight = inviteBarView.getContext().getResources()
                        .getDimensionPixelSize(R.dimen.timeline_head_invite_thumb_height);
            }
        } else {
            // An empty URL clears the item, so loadThumbImage receives null.
            thumbItem = null;
        }
    }

    @Override
    public void detach(){
        super.detach();
        // Clearing the view makes the next updateBar re-enter the setup branch.
        inviteBarView = null;
        thumbItem = null;
    }
}
