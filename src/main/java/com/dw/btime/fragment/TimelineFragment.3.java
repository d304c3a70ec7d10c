package com.dw.btime.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.R;
import com.dw.btime.RelationshipList;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bpgnt.PgntBabyEditActivity;
import com.dw.btime.firsttime.FirstTimeActivity;
import com.dw.btime.fragment.container.ToolsContainerActivity;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.fragment.delegate.TimelineBBStoryBar;
import com.dw.btime.fragment.delegate.TimelineCStyleBar;
import com.dw.btime.fragment.delegate.TimelineInviteBar;
import com.dw.btime.fragment.delegate.TimelineOldBabyBar;
import com.dw.btime.fragment.delegate.TimelinePPTBar;
import com.dw.btime.fragment.delegate.TimelineUploadBar;
import com.dw.btime.fragment.delegate.TimelineWebPBar;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.mediapicker.MediaPickerHandler;
import com.dw.btime.pregnant.controller.activity.PgntWeightRecordActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.AddActiPgntActionView;
import com.dw.btime.view.AddactiTimelineActionView;
import com.dw.btime.view.TimelineOptOverlay;
import com.dw.core.utils.ArrayUtils;

public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks, InviteBarManager.BabyDataContainer,TakePhotoHelper.TakePhotoAction, TimelineOptOverlay.OnOverlayClickListener{
    private static final String STATE_FROM_MSG = "frommsg";
    private static final String STATE_BID = "bid";
    private static final String STATE_AVATAR_FILE = "avatar_file";
    private View coverPlaceholderView;
    private View headerContainer;
    private View babyOnlyView1;
    private View babyOnlyView2;
    private View contentView;
    private View babyListBubbleView;
    private MonitorTextView extraMonitorText;
    private MonitorTextView monitorTextView;
    private MonitorTextView mDueDateText;
    private ImageView avatarView;
    private TextView infoText1;//vacc tip
    private TextView infoText2;
    private TextView infoText3;//relative tip
    private TextView infoText4;//growth tip
    private View bottomBarView;
    private View emptyView;

    private ImageView avatarLoadingIcon;
    private View fourthTabView;
    private ProgressBar loadingBar;
    private Drawable defaultAvatarBackground;
    private View eighthTabView;
    private AddactiTimelineActionView timelineActionView;
    private AddActiPgntActionView pgntActionView;
    private TakePhotoHelper takePhotoHelper;
    private int babyInfoRequestId = 0;
    private int actiRequestId = 0;
    private int configRequestId = 0;
    private boolean guideShown = false;
    private boolean fromMessage = false;
    private ImageView avatarImage = null;
    private int litClassId = 0;
    private boolean isAvatarPending = false;
    private boolean isLargeViewPending = false;
    private ImageView bgImageView;
    private ImageView avatarImage2;
    private View actionBarView;
    private int viewState;

    private TextView titleText;
    private Drawable emptyDrawable;
    private Drawable boyDrawable;
    private Drawable placeholderDrawable;
    private InviteBarManager inviteBarManager;

    /**
     * Builds the timeline header once and caches it; later calls only re-run w() and return the
     * cached view, so click listeners and lookups below are set up only on the first call.
     */
    private View v() {
        if (coverPlaceholderView != null) {
            w();
            return coverPlaceholderView;
        }
        // Inflation, the first bar setup and initSpaceList() share one try, so a failure in any of
        // them is printed and skips the rest of the block.
        try {
            coverPlaceholderView = LayoutInflater.from(getContext()).inflate(R.layout.timeline_head, null);
            monitorTextView = coverPlaceholderView.findViewById(R.id.name_tv);
            extraMonitorText = coverPlaceholderView.findViewById(R.id.birth_tv);
            bottomBarView = coverPlaceholderView.findViewById(R.id.img_timeline_head_edit);
            mDueDateText = coverPlaceholderView.findViewById(R.id.pregdate_tv);
            w();
            initSpaceList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        avatarImage = coverPlaceholderView.findViewById(R.id.iv_head_avatar);
        avatarImage2 = coverPlaceholderView.findViewById(R.id.baby_birth_iv);
        loadingBar = coverPlaceholderView.findViewById(R.id.timeline_progressbar);
        avatarLoadingIcon = coverPlaceholderView.findViewById(R.id.avatar_festival_decoration);
        placeholderDrawable = getResources().getDrawable(R.drawable.time_progressbar);
        boyDrawable = getResources().getDrawable(R.drawable.time_progressbar_festival);
        defaultAvatarBackground = getResources().getDrawable(R.drawable.timeline_avatar_bg);
        emptyDrawable = getResources().getDrawable(R.drawable.timeline_avatar_bg_festival);
        avatarView = coverPlaceholderView.findViewById(R.id.iv_head_cover);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                x();
                addLog("Click_Avatar", null, null);
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                y();
                addLog("Click_Info", null, buildTypeMap("0"));
            }
        });

        contentView = coverPlaceholderView.findViewById(R.id.album_view);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Album", null, null);
                MediaPickerHandler.openCloudAlbum(TimelineFragment.this, mCurBid, 8, 65);
            }
        });

        babyOnlyView1 = coverPlaceholderView.findViewById(R.id.growth_view);
        TextView infoText = coverPlaceholderView.findViewById(R.id.growth_tv);
        infoText.setText(R.string.str_timeline_tab_growth);
        babyOnlyView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Growth", null, null);
                Intent intent1 = ToolsContainerActivity.buildIntentToGrowthPage(getContext(), mCurBid, false);
                startActivityForResult(intent1, 30);
            }
        });
        emptyView = coverPlaceholderView.findViewById(R.id.pgnt_weight_view);
        infoText = coverPlaceholderView.findViewById(R.id.pgnt_weight_tv);
        infoText.setText(R.string.str_timeline_head_tab_pgnt_record);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Weight", null, null);
                Intent intent1 = new Intent(getContext(), PgntWeightRecordActivity.class);
                intent1.putExtra("bid", mCurBid);
                startActivityForResult(intent1, 190);
            }
        });
        // Growth and pregnancy-weight entries are toggled only here, at first build, using the
        // baby that is current then; a later change of mCurBid does not re-run this.
        if(BabyDataUtils.isPregnancy(mCurBid)){
            babyOnlyView1.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            babyOnlyView1.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        babyListBubbleView = coverPlaceholderView.findViewById(R.id.works_view);
        babyListBubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimelineWorks();
            }
        });
        fourthTabView = coverPlaceholderView.findViewById(R.id.vacc_view);
        fourthTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Vaccine", null, null);
                TimelineFragment.this.jumpToVaccineList(-1);
            }
        });
        babyOnlyView2 = coverPlaceholderView.findViewById(R.id.first_time_view);
        babyOnlyView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                z();
            }
        });
        actionBarView = coverPlaceholderView.findViewById(R.id.relative_view);
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Relative", null, null);
                Intent iRela = new Intent(getContext(), RelationshipList.class);
                iRela.putExtra("bid", mCurBid);
                startActivityForResult(iRela, 33);
                // Set after the relationship list starts; the flag is static on
                // TimelineDialogConfig, so it outlives this fragment instance.
                TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
            }
        });
        eighthTabView = coverPlaceholderView.findViewById(R.id.bbinfo_view);
        eighthTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLog("Click_Info", null, buildTypeMap("1"));
                TimelineFragment.this.y();
            }
        });

        this.infoText1 = coverPlaceholderView.findViewById(R.id.vacc_tip);
        this.infoText2 = coverPlaceholderView.findViewById(R.id.works_tip);
        // The works tip starts hidden every time the header is built.
        BTViewUtils.setViewGone(infoText2);
        this.infoText3 = coverPlaceholderView.findViewById(R.id.relative_tip);
        this.infoText4 = coverPlaceholderView.findViewById(R.id.growth_tip);
        this.titleText = coverPlaceholderView.findViewById(R.id.relative_tv);
        // The cover image is handed to the refresh bar together with its full-width size, so
        // pulling acts on the cover rather than on a separate refresh view.
        mUpdateBar.setCoverView(avatarView);
        mUpdateBar.setCoverWAndH(mScreenWidth, getResources().getDimensionPixelSize(R.dimen.time_line_head_cover_height));
        mUpdateBar.setRefreshViewVisible(false);
        mUpdateBar.setNotResetWhenRefresh(true);
        mUpdateBar.setNotPullWhenRefresh(true);
        // Only the reset callback does work: the loading indicator is hidden when the pull
        // settles.
        mUpdateBar.setPullListener(new RefreshableView.PullListener() {
            @Override
            public void onPull(RefreshableView view, int visibleHeight, float pullRate) {
            }
            @Override
            public void onReset(RefreshableView view) {
                TimelineFragment.this.hideLoading();
            }
        });
        return coverPlaceholderView;
    }

    /**
     * Does nothing until inviteBarManager exists, and adds bars only while the manager is empty,
     * so the repeated calls from v() never register a bar twice.
     */
    private void w() {
        if (inviteBarManager == null) {
            return;
        }
        if (inviteBarManager.getBarSize() == 0) {
            ViewStub viewStub = (ViewStub) coverPlaceholderView.findViewById(R.id.vs_timeline_head_upload_bar);
            ViewStub viewStub2 = (ViewStub) coverPlaceholderView.findViewById(R.id.vs_timeline_head_bbstory_invite_bar);
            ViewStub viewStub3 = (ViewStub) coverPlaceholderView.findViewById(R.id.vs_timeline_c_style_bar);
            ViewStub viewStub4 = (ViewStub) coverPlaceholderView.findViewById(R.id.vs_timeline_old_baby_bar);
            ViewStub viewStub5 = (ViewStub) coverPlaceholderView.findViewById(R.id.vs_timeline_ppt_bar);
            ViewStub viewStub6 = (ViewStub) coverPlaceholderView.findViewById(R.id.vs_timeline_head_invite_bar);
            ViewStub viewStub7 = (ViewStub) coverPlaceholderView.findViewById(R.id.vs_timeline_webp_bar);
            ViewStub viewStub8 = (ViewStub) coverPlaceholderView.findViewById(R.id.vs_timeline_vlog_bar);
            // Each bar is built on its own ViewStub with a fixed integer passed beside it; the
            // stubs are looked up before any of them is inflated.
            inviteBarManager.addBar(new TimelinePPTBar(viewStub5, 17, MainTabHelper.getTabActivity(getContext())));
            inviteBarManager.addBar(new TimelineOldBabyBar(viewStub4, 14));
            inviteBarManager.addBar(new TimelineBBStoryBar(viewStub2, 9));
            inviteBarManager.addBar(new TimelineInviteBar(viewStub6, 3));
            inviteBarManager.addBar(new TimelineCStyleBar(viewStub3, 7));
            inviteBarManager.addBar(new TimelineUploadBar(viewStub, 8));

            inviteBarManager.addBar(new TimelineWebPBar(viewStub7, 18));
            inviteBarManager.addBar(new TimelineVlogBar(viewStub8, 19));
        }
    }

    /**
     * Avatar tap: nothing happens without a current baby. A null right counts as 2, so only right
     * == 1 gets the avatar dialog.
     */
    private void x() {
        if (mCurrentBaby == null)
            return;
        boolean present = !TextUtils.isEmpty(mCurrentBaby.getAvatar());
        int right = mCurrentBaby.getRight() == null ? 2 : mCurrentBaby.getRight().intValue();
        if(right == 1) {
            showAvatarClickDialog();
        } else {
            if(present == true) {
                showAvatarLargeView();
            } else {
                y();
                addLog("Click_Info", null, buildTypeMap("0"));
            }
        }
    }

    public void setBabyTipVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(headerContainer);
        } else {
            BTViewUtils.setViewGone(headerContainer);
        }
    }

    /**
     * Pregnancy records open the pregnancy edit screen with its edit and cover flags; every other
     * baby opens the baby info screen. The two use different request codes, so results come back
     * separately.
     */
    private void y() {
        if(BabyDataUtils.isPregnancy(mCurBid)){
            Intent iBaby  = new Intent(getContext(), PgntBabyEditActivity.class);
            iBaby.putExtra("from_edit", true);
            iBaby.putExtra("from_timeline", true);
            iBaby.putExtra("pgnt_show_cover", true);
            iBaby.putExtra("bid", mCurBid);
            startActivityForResult(iBaby, 129);
        }else {
            Intent iBaby = new Intent(getContext(), BabyInfoActivity.class);
            iBaby.putExtra("bid", mCurBid);
            startActivityForResult(iBaby, 23);
        }
    }

    private void z() {
        addLog("Click_First_Time", null, null);

        Intent intent = new Intent(getContext(), FirstTimeActivity.class);
        intent.putExtra("bid", mCurBid);
        startActivityForResult(intent, 42);
    }

    /**
     * d, e and f show or hide the vaccine, relative and growth tips in the same way.
     */
    private void d(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(infoText1);
        } else {
            BTViewUtils.setViewGone(infoText1);
        }
    }

    private void e(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(infoText3);
        } else {
            BTViewUtils.setViewGone(infoText3);
        }
    }

    private void f(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(infoText4);
        } else {
            BTViewUtils.setViewGone(infoText4);
        }
    }

    /**
     * Back is handled here only outside the tab host, and only when the matching key-down set
     * isAvatarPending; an up without that down goes to super.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isInTabHost() && keyCode == KeyEvent.KEYCODE_BACK && isAvatarPending) {
            // The flag is cleared first so a single press is consumed once.
            isAvatarPending = false;
            // An open action view is closed first and the press ends there; the screen finishes
            // only when neither view is showing.
            if (timelineActionView != null) {
                if(timelineActionView.isShow()) {
                    timelineActionView.startFadeAndDown();
                    return true;
                }
            }
            if (pgntActionView != null) {
                if(pgntActionView.isShow()) {
                    pgntActionView.startFadeAndDown();
                    return true;
                }
            }
            finishWithResult();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * The back key-down is consumed outside the tab host and only recorded, so the action runs on
     * release.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isInTabHost() && keyCode == KeyEvent.KEYCODE_BACK) {
            isAvatarPending = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The current bid and the from-message flag are always saved; the avatar file path is saved
     * only when a photo helper exists, so restoring code must allow the key to be missing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_FROM_MSG, fromMessage);
        outState.putLong(STATE_BID, mCurBid);

        if (takePhotoHelper != null) {
            outState.putString(STATE_AVATAR_FILE, takePhotoHelper.getAvatarFile());
        }
    }

    /**
     * Scrolls to the first activity row whose actId matches. Other item types and rows with
     * itemType other than 1 are skipped. An empty list, no match or a non-linear layout manager
     * leaves the scroll position unchanged.
     */
    @Override
    protected void scrollToActivity(long actId) {
        if (ArrayUtils.isNotEmpty(mItems)) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item instanceof ActiListItem && item.itemType == 1) {
                    ActiListItem listItem = (ActiListItem) item;
                    if (listItem.actId == actId) {
                        RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            // The offset is the title bar height plus the status bar height, so
                            // the row lands just below both. For example a 48 px title bar and a
                            // 24 px status bar put the row 72 px from the top.
                            int top = getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
                            top += BTScreenUtils.getStatusBarHeight(getContext());
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(i, top);
                        }
                        // Stops at the first match, so a duplicate actId further down is never the
                        // target.
                        break;
                    }
                }
            }
        }
    }
}
