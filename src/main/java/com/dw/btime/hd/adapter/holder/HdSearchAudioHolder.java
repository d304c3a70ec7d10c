/*
 * Shows one audio track in the search results: a title with the search term matched, the album
 * title underneath, and a play indicator. The indicator is shown only when the HdMusicController
 * singleton is currently on this exact track in a matching play mode. The indicator is an
 * HdFrameAnimDrawable that is built once per holder. It is started or stopped on each bind
 * according to the controller's current play status.
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.hd.R;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.view.HdFrameAnimDrawable;

public class HdSearchAudioHolder extends BaseRecyclerHolder {
    private MonitorTextView titleView;
    private MonitorTextView desView;
    private ImageView playIconView;

    private HdFrameAnimDrawable frameAnim;
    private String matcherStr;
    /**
     * Eight frame drawables for the playing indicator. Both the order and the count come from this
     * array.
     */
    int[] playFlagIds = {
            R.drawable.ic_audio_play_flag_1,
            R.drawable.ic_audio_play_flag_2,
            R.drawable.ic_audio_play_flag_3,
            R.drawable.ic_audio_play_flag_4,
            R.drawable.ic_audio_play_flag_5,
            R.drawable.ic_audio_play_flag_6,
            R.drawable.ic_audio_play_flag_7,
            R.drawable.ic_audio_play_flag_8};

    public HdSearchAudioHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_audio_title);
        desView = itemView.findViewById(R.id.tv_audio_des);
        playIconView = itemView.findViewById(R.id.iv_audio_play);

        // The animation bounds are fixed here at 17dp square, because the drawable is set directly
        // on playIconView.
        int frameSize = BTScreenUtils.dp2px(getContext(), 17);
        frameAnim = new HdFrameAnimDrawable(6, playFlagIds, getResources());
        frameAnim.setBounds(0, 0, frameSize, frameSize);
    }

    public void setMatcherStr(String matcherStr) {
        this.matcherStr = matcherStr;
    }

    public void setInfo(HDAudioFullItem item) {
        if (item != null) {
            CharSequence title = HDUtils.getAfterMatcherStr(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle(), matcherStr);
            titleView.setBTText(title);

            // When the item has no album title, des becomes "", so a recycled row never keeps the
            // previous album text.
            CharSequence des = "";
            if (!TextUtils.isEmpty(item.albumTitle)) {
                des = item.albumTitle;
            }
            desView.setBTText(des);

            BBMusicItem musicItem = HdMusicController.getInstance().getCurMusicItem();
            if (musicItem != null) {
                long musicId = musicItem.musicId;
                long albumId = musicItem.setId;
                // All three checks must pass: the current item's setId equals this item's albumId,
                // its musicId equals getAid(), and isPlayModeMatch returns true. For example, with
                // the same track but album ids 5 and 6, the icon is hidden.
                if (albumId == item.albumId && musicId == item.getAid() && isPlayModeMatch(item.playMode, item.subMode)) {
                    DWViewUtils.setViewVisible(playIconView);
                    int curStatus = HdMusicController.getInstance().getCurPlayStatus();
                    // 1: playing, 3: paused
                    if (curStatus == 1) {
                        playIconView.setImageDrawable(frameAnim);
                        frameAnim.start();
                    } else if (curStatus == 3) {
                        playIconView.setImageDrawable(frameAnim);
                        frameAnim.stop();
                    } else {
                        playIconView.setImageDrawable(frameAnim);
                        frameAnim.stop();
                    }
                } else {
                    // The drawable is cleared and the view is hidden on every non-matching bind,
                    // so a recycled holder never shows an indicator left from an earlier row.
                    playIconView.setImageDrawable(null);
                    DWViewUtils.setViewGone(playIconView);
                }
            } else {
                playIconView.setImageDrawable(null);
                DWViewUtils.setViewGone(playIconView);
            }
        }
    }

    /**
     * Returns true when the controller's current mode and sub mode both equal the item's modes. It
     * also returns true when HdMgr reports that the current mode is daily listening, festival
     * songs or the gestation show. The item's own modes are not checked in those three cases.
     */
    private boolean isPlayModeMatch(int playMode, int subMode) {
        int curMode = HdMusicController.getInstance().getCurPlayMode();
        int curSubMode = HdMusicController.getInstance().getCurSubMode();

        if (curMode == playMode && subMode == curSubMode) {
            return true;
        }

        HdMgr hdMgr = HdMgr.getInstance();
        //日常听
        if (hdMgr.checkDailyListenPlayMode(curMode, curSubMode)) {
            return true;
        }
        //节日歌
        if (hdMgr.checkFestivalPlayMode(curMode, curSubMode)) {
            return true;
        }
        //胎教秀
        if (hdMgr.checkGestationPlayMode(curMode, curSubMode)) {
            return true;
        }
        return false;
    }
}
