/*
 * Keeps a compact player strip in step with HdMusicController and the device status cached in
 * HdMgr. Each play, pause and stop callback, and bindHdUid when the device is online, goes through
 * updateMusicUI. That method works out the display status, picks or builds the current
 * BBMusicItem, then either resets the strip to a disabled placeholder or fills it through
 * updatePlayUi and loadCover. The cover spins through one ObjectAnimator whose progress the public
 * state field tracks, and taps go to the controller and to AliAnalytics.
 */
package com.dw.btime.hd.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.controller.activity.HdAudioPlayActivity;
import com.dw.btime.hd.controller.activity.HdLearnMoreActivity;
import com.dw.btime.hd.controller.activity.HdSleepActivity;
import com.dw.btime.hd.controller.activity.HdSleepStoryActivity;
import com.dw.btime.hd.controller.activity.HdWifiBindTipActivity;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.ai.HdAisDeviceStatusItem;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

import java.util.HashMap;

/**
 * Music bar for the device set by bindHdUid(). It shows the offline layout or the current track
 * and refreshes from HdMusicController callbacks. It registers as observer when inflated and on
 * attach, and unregisters on detach.
 */
public class HdMusicBar extends RelativeLayout implements View.OnClickListener, HdMusicController.OnStateChangeObserver {
    private static final String LOG_TAG = "BluetoothDevice" + HdMusicBar.class.getSimpleName();
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_STOP = 3;
    private TextView titleView;
    /**
     * The last item shown. updateMusicUI replaces it only when it finds or builds one, so it can
     * outlive a track change that yields no item; its playMode picks the target screen and the
     * cover.
     */
    private BBMusicItem musicItem;
    private View musicView;
    private HdCircleImageView coverView;
    private ImageView statusView, nextView;
    private View errorView;
    private TextView connectView;


    private String pageName;
    private long hdUid;
    private ObjectAnimator ra;//专辑封面旋转动画
    /**
     * Rotation state of ra using the STATE_ constants; it is 0, matching none of them, until
     * initRotateAnimator sets STATE_STOP. Detaching pauses ra but leaves this at STATE_PLAYING,
     * which lets onAttachedToWindow resume the spin.
     */
    public int state;

    public HdMusicBar(Context context) {
        super(context);
    }

    public HdMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdMusicBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        musicView = findViewById(R.id.music_view);
        statusView = findViewById(R.id.status_iv);
        nextView = findViewById(R.id.next_iv);
        coverView=findViewById(R.id.cover_iv);
        titleView = findViewById(R.id.title_tv);

        errorView = findViewById(R.id.error_view);
        connectView = findViewById(R.id.connect_tv);

        statusView.setOnClickListener(ViewUtils.createInternalClickListener(this));
        nextView.setOnClickListener(ViewUtils.createInternalClickListener(this));
        connectView.setOnClickListener(ViewUtils.createInternalClickListener(this));

        DWViewUtils.setOnTouchListenerReturnTrue(errorView);

        // onAttachedToWindow unregisters and registers again, which restores the registration
        // after a detach has removed it.
        HdMusicController.getInstance().registerObserver(this);
        musicView.setOnClickListener(ViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cover enabling is set by updatePlayUi and cleared by resetUi, so only a strip
                // showing a track opens a screen: playMode 4 opens HdSleepActivity, 14 the sleep
                // story screen, and any other mode the audio player.
                if (musicItem != null && coverView.isEnabled()) {

                    String logTrackInfo = musicItem != null ? musicItem.getExtValue("key_log_track_info") : null;
                    AliAnalytics.logAiV3(getPageNameWithId(), "Click", logTrackInfo, null);

                    if (musicItem.playMode == 4) {
                        HdSleepActivity.startActivity(getContext());
                    } else if (musicItem.playMode == 14) {
                        HdSleepStoryActivity.actionStart(getContext());
                    } else {
                        HdAudioPlayActivity.actionStart(getContext());
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.status_iv) {
            onStatusClick(v);
        } else if (viewId == R.id.next_iv) {
            onNextClick(v);
        } else if (viewId == R.id.connect_tv) {
            onConnectClick(v);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HdMusicController.getInstance().unRegisterObserver(this);
        HdMusicController.getInstance().registerObserver(this);
        // Resumes only a spin that was running when the view detached; a paused or never-started
        // animator stays as it is.
        if (ra != null && HdMusicBar.STATE_PLAYING == this.state) {
            ra.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HdMusicController.getInstance().unRegisterObserver(this);
        if (ra != null) {
            ra.pause();
        }
    }

    //播放/暂停
    private void onStatusClick(View v) {
        // Status 1 is treated as playing, the same value as STATE_PLAYING; any other status asks
        // the controller to play the current music id, and the log entry is written on either
        // branch.
        int status = HdMusicController.getInstance().getCurPlayStatus();
        long cuId = HdMusicController.getInstance().getCurMusicId();
        if (status == 1) {
            HdMusicController.getInstance().pause();
        } else {
            HdMusicController.getInstance().play(cuId);
        }

        addLog("Manual_Play_Audio");
    }

    public void addLog(String event) {
        // With no musicItem, the event is sent with null track info and an empty argument map.
        String logTrackInfo = null;
        HashMap<String, String> logArgs = new HashMap<>();
        if (musicItem != null) {
            logTrackInfo = musicItem.getExtValue("key_log_track_info");
            logArgs.put("itemId", String.valueOf(musicItem.musicId));
            logArgs.put("itemType", "audioId");
        }

        AliAnalytics.logAiV3(getPageNameWithId(), event, logTrackInfo, logArgs);
    }

    public void bindHdUid(long hdUid) {
        this.hdUid = hdUid;
        // Reads only the cached status; an offline device gets the error layout and skips
        // updateMusicUI, so the music fields keep their earlier content.
        AISDeviceStatusRespData aiStatus = HdMgr.getInstance().getAisDeviceStatusCache(this.hdUid);
        HdAisDeviceStatusItem hdAis = new HdAisDeviceStatusItem(aiStatus);
        if (!hdAis.isOnLine()) {
            onAiOutline();
        } else {
            onAiOnline();
            //显示AI音乐条的播放状态
            updateMusicUI();
        }
    }

    public void updateMusicUI() {
        AISDeviceStatusRespData deviceStatus = HdMgr.getInstance().getAisDeviceStatusCache(hdUid);
        HdAisDeviceStatusItem hdDevice = new HdAisDeviceStatusItem(deviceStatus);
        //播放模式
        int mode = hdDevice.getPlayMode();
        //播放状态
        int status = hdDevice.getPlaystatus();
        //无效playMode时重新设置播放状态
        if (!HDUtils.checkValidPlayMode(mode)) {
            // A mode outside the valid set shows as paused; the check below runs afterwards, so a
            // mode that also matches isInValidPlayMode ends as STATE_STOP.
            status = HdMusicBar.STATE_PAUSE;
        }
        //不可操作的playMode时，播放状态显示为停止
        if (HDUtils.isInValidPlayMode(mode)) {
            status = HdMusicBar.STATE_STOP;
        }
        //播放id
        long aid = HdMusicController.getInstance().getCurMusicId();
        // Looks up the controller's current music id in its current item list; a match supplies
        // both the track name and the set name.
        BBMusicItem bbItem = HDUtils.getBBMusicItemByAid(HdMusicController.getInstance().getCurMusicItems(), aid);
        String name = null;
        String title = null;
        if (bbItem != null) {
            musicItem = bbItem;
            //歌曲名 ,专辑名
            name = bbItem.musicName;
            title = bbItem.setName;
        } else {
            // With no match and an operable mode, an item is built from the controller's album id,
            // the music id and the device-reported title, and title stays null. In any other mode
            // musicItem keeps its previous value and both strings stay null.
            if (HDUtils.checkValidPlayMode(mode) && !HDUtils.isInValidPlayMode(mode)) {//有效模式
                BBMusicItem music = new BBMusicItem();
                music.setId = HdMusicController.getInstance().getCurAlbumId();
                music.musicId = aid;
                music.musicName = hdDevice.getTitle();
                name = music.musicName;
                musicItem = music;
            }
        }

        BTLog.d(LOG_TAG, name + "-" + title);

        //无歌曲信息时
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(title)) {
            //当前tag
            long curAid = -1;
            try {
                if(this.titleView.getTag()!=null){
                    // The tag holds the music id stored by the last filled update as a boxed Long;
                    // a missing tag, or one that cannot be read as a long, leaves -1.
                    curAid = (long) this.titleView.getTag();
                }
            } catch (Exception e) {
            }
            BTLog.d(LOG_TAG, "compare aid ==>" + " aid:" + aid + ";aidTag :" + curAid);
            //当前tag非当前歌曲时，需重置布局
            if (curAid != aid || TextUtils.isEmpty(this.titleView.getText())) {
                resetUi();
            }
        } else { //有歌曲信息时
            //初始化播放ui
            updatePlayUi(status, name, title);
            BTLog.d(LOG_TAG, "set aid:" + aid);
            // Records which id the shown text belongs to, for the comparison above on later
            // updates.
            this.titleView.setTag(aid);
        }
    }

    //重置ui
    private void resetUi() {
        // Placeholder state: the spin is paused and turned back to 0 degrees, the buttons are
        // dimmed to 40 percent and disabled, and the disabled cover blocks the musicView click.
        coverView.setImageResource(R.drawable.ic_hd_music_bar_cover_default);
        pauseRotation();
        coverView.setRotation(0);
        titleView.setText(R.string.str_hd_common_music_bar_title1);
        statusView.setImageResource(R.drawable.ic_hd_music_bar_play);
        statusView.setAlpha(0.4f);
        nextView.setAlpha(0.4f);
        coverView.setEnabled(false);
        statusView.setEnabled(false);
        nextView.setEnabled(false);

    }

    private void updatePlayUi(int status, String name, String title) {
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(title)) {
            resetUi();
        } else {
            // Re-enables the three controls that resetUi disables. Any status other than
            // STATE_PLAYING, including STATE_STOP, shows the play icon and pauses the spin.
            coverView.setEnabled(true);
            statusView.setEnabled(true);
            nextView.setEnabled(true);
            //播放状态
            if (status == STATE_PLAYING) {
                statusView.setImageResource(R.drawable.ic_hd_music_bar_pause);
                startRotation();
            } else {//暂停
                statusView.setImageResource(R.drawable.ic_hd_music_bar_play);
                pauseRotation();
            }
            statusView.setAlpha(1f);
            nextView.setAlpha(1f);

            // Sleep story mode shows a fixed string. Otherwise only a non-empty track name
            // replaces the text, so an item with a set name but no track name keeps the previous
            // title.
            if (musicItem != null && musicItem.playMode == 14) {//睡前故事
                titleView.setText(R.string.str_hd_sleep_story_open);
            } else {
                if (!TextUtils.isEmpty(name)) {
                    titleView.setText(name);
                }
            }

            loadCover();
        }
    }

    private void loadCover() {
        if (this.musicItem == null) {
            if (coverView != null) {
                coverView.setImageResource(R.drawable.ic_hd_audio_play_default);
            }
        } else {
            if (coverView != null) {
                if (musicItem.playMode == 4) {
                    coverView.setImageResource(R.drawable.ic_hd_audio_play_coax_sleep);
                } else if (musicItem.playMode == 14) {
                    coverView.setImageResource(R.drawable.ic_hd_audio_play_sleep_story);
                } else if (TextUtils.isEmpty(musicItem.cover)) {
                    coverView.setImageResource(R.drawable.ic_hd_audio_play_default);
                } else {
                    String url = musicItem.cover;
                    // The FileItem key comes from System.nanoTime(), so each call uses a new key
                    // string; the request asks for a 36 dp square.
                    FileItem fileItem = new FileItem(0, 0, String.valueOf(System.nanoTime()));
                    fileItem.setData(url);
                    fileItem.displayWidth = BTScreenUtils.dp2px(getContext(), 36);
                    fileItem.displayHeight = BTScreenUtils.dp2px(getContext(), 36);
                    ImageLoaderUtil.loadImage(this, fileItem, coverTarget);
                }
            }
        }
    }

    /**
     * Both placeholder and error fall back to the default cover drawable, so a failed load shows
     * the default.
     */
    private ITarget<Drawable> coverTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int res) {
            onDrawableLoaded(result, res);
        }

        @Override
        public void loadPlaceholder(Drawable result, int res) {
            setCoverDrawable(null);
        }

        @Override
        public void loadError(Drawable result, int res) {
            setCoverDrawable(null);
        }

        public void onDrawableLoaded(Drawable result, int res) {
            setCoverDrawable(result);
        }
    };

    private void setCoverDrawable(Drawable drawable) {
        if (drawable == null) {
            coverView.setImageResource(R.drawable.ic_hd_audio_play_default);
        } else {
            coverView.setImageDrawable(drawable);
        }
    }

    private void onNextClick(View v) {
        HdMusicController.getInstance().next();
        addLog("Next_Audio");
    }

    //连接
    private void onConnectClick(View v) {
        HdMgr mgr = HdMgr.getInstance();
        HDBindInfo hdBindInfo = mgr.getBindDeviceCacheByHdUid(hdUid);
        // Returns without action when the device has no cached binding or its device id yields no
        // address; otherwise that address becomes HdMgr's current one before any screen opens.
        if (hdBindInfo == null) {
            return;
        }
        String address = HDUtils.getAddress(hdBindInfo.getDeviceId());
        if (TextUtils.isEmpty(address)) {
            return;
        }
        mgr.setCurHdAddress(address);

        // A null device type counts as 0. Type 2 opens the Wi-Fi bind tip with argument 1, type 1
        // opens the learn-more screen, and any other type only sets the address.
        int deviceType = 0;
        if (hdBindInfo.getDeviceType() != null) {
            deviceType = hdBindInfo.getDeviceType();
        }
        if (deviceType == 2) {
            HdWifiBindTipActivity.startActivity(getContext(), 1, deviceType);
        } else if (deviceType == 1) {
            HdLearnMoreActivity.start(getContext());
        }
    }


    @Override
    public void onAiPlay(BBMusicItem musicItem) {
        // The passed item shadows the field and is not used; updateMusicUI reads the current state
        // from the controller and the cache.
        BTLog.d(LOG_TAG, "onAiPlay");
        //更新音乐条
        updateMusicUI();
    }

    @Override
    public void onAiPause() {
        BTLog.d(LOG_TAG, "onAiPause");
        updateMusicUI();
    }

    @Override
    public void onAiStop() {
        BTLog.d(LOG_TAG, "onAiStop");
        updateMusicUI();
    }

    @Override
    public void onAiStatus(boolean isOnLine) {
        // Only swaps the offline and music layouts; track content is not refreshed here.
        BTLog.d(LOG_TAG, "isOnLine : " + isOnLine);
        if (!isOnLine) {
            onAiOutline();
        } else {
            onAiOnline();
        }
    }

    public void onAiOutline() {
        // Pausing stops the spin behind the hidden layout; onAiOnline does not restart it, and
        // only a later updatePlayUi with a playing status does.
        pauseRotation();
        //隐藏音乐信息布局，显示断开布局
        ViewUtils.setViewGone(musicView);
        ViewUtils.setViewVisible(errorView);
    }

    public void onAiOnline() {
        //隐藏断开布局，显示音乐信息布局
        ViewUtils.setViewGone(errorView);
        ViewUtils.setViewVisible(musicView);
    }

    public String getPageNameWithId() {
        // Returns the page name as set, with nothing added; it is null until setPageName is
        // called.
        return this.pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * 启动专辑旋转动画
     */
    private void startRotation() {
        // From STATE_STOP it starts ra at 0 degrees, from STATE_PAUSE it continues where it
        // paused, and when already playing it does nothing.
        if (coverView != null) {//专辑旋转动画
            initRotateAnimator();
            if (HdMusicBar.STATE_STOP == this.state) {
                ra.start();
                this.state = HdMusicBar.STATE_PLAYING;
            } else if (HdMusicBar.STATE_PAUSE == this.state) {
                ra.resume();
                this.state = HdMusicBar.STATE_PLAYING;
            }
        }
    }

    /**
     * 初始化旋转动画 只执行一次
     */
    private void initRotateAnimator() {
        if (ra == null) {
            // Marks a newly created animator as stopped, so startRotation calls start() on it
            // rather than resume().
            this.state = STATE_STOP;
            //匀速直线旋转动画
            ra = ObjectAnimator.ofFloat(coverView, "rotation", 0.0f, 360.0f);
            //动画周期为6秒
            ra.setDuration(6000);
            //无限循环
            ra.setRepeatCount(-1);
            ra.setRepeatMode(ValueAnimator.RESTART);
            ra.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * 暂停专辑旋转动画
     */
    private void pauseRotation() {
        // Only a running spin is paused; from STATE_STOP, or before ra exists, nothing changes.
        if (ra != null && HdMusicBar.STATE_PLAYING == this.state) {
            ra.pause();
            this.state = HdMusicBar.STATE_PAUSE;
        }
    }

}
