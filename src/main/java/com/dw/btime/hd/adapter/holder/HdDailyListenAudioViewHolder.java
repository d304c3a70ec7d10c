/*
 * Binds one audio row of a daily-listen list, showing its title, an optional tag, a formatted
 * duration and a divider, and marks the row that matches the track currently held by
 * HdMusicController. The holder keeps a single frame-animation drawable for its play indicator.
 * Each time the row is bound, setInfo attaches that drawable and starts or stops it according to
 * the controller's play status. A row matches when the current music item's set and music ids
 * equal the item's album and audio ids, and matchesPlayMode also passes.
 */
package com.dw.btime.hd.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HDAudioFullItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.view.HdFrameAnimDrawable;
import com.dw.core.utils.ViewUtils;

public class HdDailyListenAudioViewHolder extends BaseRecyclerHolder {
    private TextView titleTv;
    private TextView durationTv;
    private ImageView playIv;
    private View divIv;
    private TextView tagTv;
    /**
     * Frame resources for the play indicator, in the order the animation drawable receives them.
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
    private HdFrameAnimDrawable frameAnimDrawable;

    public HdDailyListenAudioViewHolder(View itemView) {
        super(itemView);
        titleTv = findViewById(R.id.title_tv);
        tagTv = findViewById(R.id.tag_tv);
        divIv = findViewById(R.id.div_iv);
        durationTv = findViewById(R.id.duration_tv);
        playIv = findViewById(R.id.play_iv);
        // The indicator is a 17dp square. Its bounds are fixed once here because the same drawable
        // is reused on every bind.
        int dp35 = BTScreenUtils.dp2px(itemView.getContext(), 17f);
        frameAnimDrawable = new HdFrameAnimDrawable(6, playFlagIds, getResources());
        frameAnimDrawable.setBounds(0, 0, dp35, dp35);
    }

    public static int getLayoutId(){
        return R.layout.hd_daily_listen_audio_item;
    }

    /**
     * Refreshes the views from the item, so a recycled holder drops the previous row's play state,
     * tag, duration and divider. A null item leaves the views untouched.
     */
    public void setInfo(HDAudioFullItem item) {
        if (item != null) {
            logTrackInfo = item.getLogTrackInfo();
            if (titleTv != null) {
                titleTv.setText(item.getTitle());
                BBMusicItem musicItem = HdMusicController.getInstance().getCurMusicItem();
                if (musicItem != null) {
                    long musicId = musicItem.musicId;
                    // Example: a current item with setId 5 and musicId 9 highlights only the row
                    // whose albumId is 5 and aid is 9, and only if the play mode also matches.
                    if (musicItem.setId == (item.albumId)
                            && musicId == item.getAid()
                            && matchesPlayMode(item.playMode, item.subMode)){
                        titleTv.setTextColor(getResources().getColor(R.color.text_Y1));
                        ViewUtils.setViewVisible(playIv);
                        int status = HdMusicController.getInstance().getCurPlayStatus();
                        // Status 1 runs the animation. Any other status keeps the indicator
                        // visible but frozen, so a matched row always shows it.
                        if (status == 1) {
                            titleTv.setSelected(true);
                            playIv.setImageDrawable(frameAnimDrawable);
                            frameAnimDrawable.start();
                        } else if (status == 3) {
                            titleTv.setSelected(true);
                            playIv.setImageDrawable(frameAnimDrawable);
                            frameAnimDrawable.stop();
                        }else{
                            titleTv.setSelected(true);
                            playIv.setImageDrawable(frameAnimDrawable);
                            frameAnimDrawable.stop();
                        }
                    }else{
                        titleTv.setTextColor(getResources().getColor(R.color.text_normal));
                        playIv.setImageDrawable(null);
                        ViewUtils.setViewGone(playIv);
                        titleTv.setSelected(false);
                    }
                }else{
                    titleTv.setTextColor(getResources().getColor(R.color.text_normal));
                    playIv.setImageDrawable(null);
                    ViewUtils.setViewGone(playIv);
                    titleTv.setSelected(false);
                }
            }

            if (!TextUtils.isEmpty(item.tag)) {
                tagTv.setText(item.tag);
                ViewUtils.setViewVisible(tagTv);
            } else {
                tagTv.setText("");
                ViewUtils.setViewGone(tagTv);
            }

            if (item.getDuration() <= 0) {
                durationTv.setText("");
                ViewUtils.setViewGone(durationTv);
            } else {
                String durationStr =
                        ConfigUtils.getDurationString(item.getDuration());
                durationTv.setText(durationStr);
                durationTv.setTextColor(getResources().getColor(R.color.text_prompt_1));
                ViewUtils.setViewVisible(durationTv);
            }

            if(item.isBottom){
                ViewUtils.setViewGone(divIv);
            }else{
                ViewUtils.setViewVisible(divIv);
            }

            // This runs after the colours above, so a status-1 item shows its title and duration
            // in the disabled grey even when it is the playing row.
            if(item.getStatus() == 1) {
                titleTv.setTextColor(getResources().getColor(R.color.text_disable_gray));
                durationTv.setTextColor(getResources().getColor(R.color.text_disable_gray));
            }
        }
    }

    /**
     * The first check is exact equality of the controller's current mode and sub-mode with the
     * item's. Failing that, any current mode accepted by the daily-listen, festival or gestation
     * checks counts as a match, without comparing the item's own modes.
     */
    private boolean matchesPlayMode(int playMode, int subMode) {
        int curPlayMode = HdMusicController.getInstance().getCurPlayMode();
        int curSubMode = HdMusicController.getInstance().getCurSubMode();
        if (curPlayMode == playMode && subMode == curSubMode) {
            return true;
        }
        HdMgr mgr = HdMgr.getInstance();
        if (mgr.checkDailyListenPlayMode(curPlayMode, curSubMode)) {
            return true;
        }
        if (mgr.checkFestivalPlayMode(curPlayMode, curSubMode)) {
            return true;
        }
        if (mgr.checkGestationPlayMode(curPlayMode, curSubMode)) {
            return true;
        }
        return false;
    }

}
