/*
 * Drives one shared, muted, looping BTVideoPlayer for auto-play and moves it between PlayItems
 * whose row views carry the texture view, cover, play button and progress bar as tags. Callers use
 * tryPlay, tryPauseVideo, pauseVideo and destroyVideo; tryPlay either resumes the current item or
 * goes through requestPlay, playItem and startVideo. Every show/hide helper acts on currentItem,
 * so the current item must be switched only after resetAll has restored the old item's views. The
 * starting flag blocks new start requests until playback reports ready or failed, or the start is
 * abandoned. Player callbacks update the views and report progress to VideoMonitor.
 */
package com.dw.videoauto;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.dw.player.component.TrafficTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyPlayer {
    /**
     * Reset by startVideo and set on the first rendered frame; until then onLoading leaves the
     * progress bar to startVideo's choice.
     */
    private AtomicBoolean firstFrameRendered = new AtomicBoolean(false);
    private int resetCount = 0;

    /**
     * Registered on the player in initPlayer; each callback acts on whichever item is current when
     * it fires.
     */
    private OnPlayStatusCallback playStatusCallback = new OnPlayStatusCallback() {
        @Override
        public void onSeekDone() {

        }

        @Override
        public void onStop() {
        }

        @Override
        public void onComplete(boolean loop) {
        }

        @Override
        public void onError(Exception e) {
            //播放出错了，记录
            if (currentItem != null) {
                // Marks the item so tryPlay restarts it through requestPlay instead of resuming
                // it.
                currentItem.error = true;
            }
            // Returns the item to its idle look and clears starting so the next request is
            // accepted.
            resetAll();
            VideoLogger.d("MyPlayer==>" + e.getMessage());
            starting.set(false);
        }

        // Picks the texture view's resize mode from the video and cover shapes. With fit-out set
        // and a measured cover, mode 1 is used when the cover is relatively wider than the video,
        // otherwise mode 2; for example, a 300x300 cover (1.0) and a 1280x720 video (1.78) give
        // mode 2. Without fit-out, landscape video gets mode 2 and square or portrait video gets
        // mode 1.
        @Override
        public boolean onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
            //重新设置textureView的适配模式
            if (currentItem != null && currentItem.weakV != null) {
                AutoFixedTextureView textureView = null;
                Boolean fitOut = false;
                int maskW = 0;
                int maskH = 0;
                View view = currentItem.weakV.get();
                if (view != null) {
                    // The texture view, fit-out flag and cover are found through view tags keyed
                    // by the R.id constants, not by view lookup.
                    Object tag = view.getTag(R.id.tag_video_texture_view);
                    if (tag instanceof AutoFixedTextureView) {
                        textureView = (AutoFixedTextureView) tag;
                        //是否适配模式
                        Object fitOutObj = textureView.getTag(R.id.tag_video_fit_out);
                        //获取用来蒙层的view的宽高
                        Object obj = textureView.getTag(R.id.tag_video_thumbnail_view);
                        if (fitOutObj instanceof Boolean) {
                            fitOut = (Boolean) fitOutObj;
                        }
                        if (obj instanceof View) {
                            maskW = ((View) obj).getWidth();
                            maskH = ((View) obj).getHeight();
                        }
                    }
                }

                // height > 0, together with the mask checks, keeps the ratio divisions below from
                // dividing by zero.
                if (textureView != null && height > 0) {
                    if (fitOut && maskW > 0 && maskH > 0) {
                        if (maskW * 1.0f / maskH > width * 1.0f / height) {
                            textureView.setResizeMode(1, false, 0);
                        } else {
                            textureView.setResizeMode(2, false, 0);
                        }
                    } else if (width > height) {
                        textureView.setResizeMode(2, false, 0);
                    } else {
                        textureView.setResizeMode(1, false, 0);
                    }
                    // The display ratio includes the pixel aspect; for example, 1280x720 with a
                    // pixel ratio of 1.0 gives about 1.78.
                    textureView.setAspectRatio(width * pixelWidthHeightRatio / height);
                }
            }
            return true;
        }

        @Override
        public void onPlay() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onReady() {
            // A successful start ends here, releasing the starting guard set by requestPlay.
            starting.set(false);
            setProgressBarVisible(false);
            VideoLogger.e("MyPlayer==>onReady");
        }

        @Override
        public void onLoading() {
            VideoLogger.e("MyPlayer==>onLoading");
            // Only rebuffering after the first frame shows the bar; the initial wait is covered by
            // startVideo's choice.
            if (firstFrameRendered.get()){
                setProgressBarVisible(true);
            }
        }

        @Override
        public void onBufferProgress(long position, long bufferedPosition,
                                     int percent) {

        }

        @Override
        public void onFirstFrameRender() {
            VideoLogger.e("MyPlayer==>onFirstFrameRender");
            // The cover stays until a frame has rendered, then fades out.
            fadeOutThumbnail();
            firstFrameRendered.set(true);
            setProgressBarVisible(false);

        }

        @Override
        public void onProgress(long progress, long bufferedPosition) {
            // Each progress tick stores the position per URL in VideoMonitor; startVideo reads it
            // back through getLastProgress.
            if (currentItem != null) {
                //记录当前视频的播放进度
                VideoMonitor.getInstance().syncVideoProgress(currentItem.videoUrl, progress);
                VideoLogger.d("frame==>progress : "+progress);
                VideoLogger.d("frame==>progress : url="+currentItem.videoUrl);
            }
        }
    };

    /**
     * True from requestPlay until onReady, onError or an early return in playItem or startVideo;
     * while it is set, tryPlay and requestPlay ignore calls. A successful startVideo leaves it
     * set.
     */
    private AtomicBoolean starting = new AtomicBoolean(false);

    private static MyPlayer instance;

    private BTVideoPlayer videoPlayer;

    /**
     * The item whose views every helper acts on; null after tryPauseVideo or destroyVideo.
     */
    private PlayItem currentItem;
    //暂存列表的PlayItem
    private PlayItem listItem;

    private ExecutorService executor;

    private void initExecutor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    private MyPlayer() {
        initExecutor();
    }

    /**
     * Synchronized lazy creation; it is package-private, so only this package reaches it.
     */
    static synchronized MyPlayer getInstance() {
        if (instance == null) {
            instance = new MyPlayer();
        }
        return instance;
    }

    private void initPlayer(Context context) {
        // The player is built once and reused across items until destroyVideo releases it.
        if (videoPlayer == null) {
            PlayerParams params = new PlayerParams();
            params.setAllow4GBuffer(true)
                    .setAutoAdjustSurface(false)
                    .setCacheMode(1)
                    .setLoop(true, -1);
            //重新播放的时候需要缓存多少数据，否则会继续播放，可能会卡顿
            params.setBufferToPlaybackAfterRebuffer(1500);
            //开始播放之前需要缓存多少数据，否则会等待_停留在第一帧画面
            params.setBufferToPlayback(1500);
            params.setAllowCrossProtocolRedirects(true);
            // Built with the application context that playItem passes in, since the player
            // outlives any single item's page.
            videoPlayer = new BTVideoPlayer(context, params, Util.DEBUG);
            // Auto-play is muted; startVideo, pauseVideo and resumeVideo each set the volume to 0
            // again.
            videoPlayer.setVolume(0f);

            videoPlayer.setOnPlayStatusCallback(playStatusCallback);
        }
    }

    /**
     * Switches the player to item. Every return before startVideo clears starting itself, because
     * no player callback will come to clear it.
     */
    private void playItem(PlayItem item) {
        if (item == null) {
            starting.set(false);
            return;
        }

        VideoLogger.d("MyPlayer==>isPlaying : " + isPlaying() + ", is the same item : " + isSameItem(item));

        // Identity check, so a new PlayItem for the same URL still restarts playback.
        if (isPlaying() && isSameItem(item)) {
            //如果正在播放，并且是同一个item，不需要重复播放
            starting.set(false);
            return;
        }

        // listItem is kept only for a list-to-detail switch of the same URL while playing, so
        // destroyVideo can later restore the list row's views.
        listItem = null;
        if (isListToDetailSwitch(item) && isPlaying()) {
            //表示在列表播放，切换进入详情界面，暂存列表的PlayItem
            listItem = currentItem;
            VideoLogger.d("MyPlayer==>从列表界面切换到详情页，记录列表的item");
        }

        // The old item's views are reset while it is still current, because resetAll acts on
        // currentItem.
        if (currentItem != null) {
            resetAll();
            VideoLogger.d("MyPlayer==>resetAll");
        }

        VideoLogger.d("MyPlayer==>play");

        currentItem = item;
        // The context comes from the item's weakly held view; a collected view means its page is
        // gone.
        Context context = getItemContext();
        if (context == null) {
            //该item的界面已经没了，不需要播放
            starting.set(false); //标记状态
            return;
        }
        //播放器未创建时创建播放器
        initPlayer(context.getApplicationContext());
        startVideo(getTextureView(), currentItem.videoUrl, currentItem.videoPath);
    }

    /**
     * Assumes currentItem is already the item being started; the progress bar, play button and
     * VideoMonitor log all use it.
     */
    private void startVideo(AutoFixedTextureView textureView, String videoUrl, String videoPath) {
        if (videoPlayer == null || textureView == null) {
            //防止播放器未初始化
            starting.set(false);
            return;
        }
        VideoLogger.d("MyPlayer==>startVideo");

        TrafficTracker.autoPlay = true;
        firstFrameRendered.set(false);
        //先停止播放，再设置数据源
        videoPlayer.stop();
        //设置渲染的部件
        videoPlayer.setTextureView(textureView);
        videoPlayer.setVideoUrl(videoUrl, videoPath);
        videoPlayer.setVolume(0f);
        // A recorded progress of 0 or more hides the bar; otherwise the bar shows while the first
        // data loads.
        if (getLastProgress(videoUrl)>=0){
            setProgressBarVisible(false);
        }else {
            setProgressBarVisible(true);
        }
        videoPlayer.play();
        setTextureViewVisible(true);
        setPlayButtonVisible(false);

        VideoMonitor.getInstance().logVideoEnter(currentItem.videoUrl);
        resetCount = 0;
    }

    private void setPlayButtonVisible(boolean show) {
        Util.setPlayBtnVisible(currentItem, show);
    }

    private void setProgressBarVisible(boolean show) {
        Util.setProgressBarVisible(currentItem, show);
    }

    private void setTextureViewVisible(boolean show) {
        AutoFixedTextureView textureView = getTextureView();
        if (textureView == null) {
            return;
        }
        VideoLogger.d("MyPlayer==>setTextureViewVisible===>" + show);
        if (show) {
            Util.showView(textureView);
        } else {
            Util.hideView(textureView);
        }
    }

    /**
     * Clears any running fade first, so an unfinished fade-out's retained alpha does not override
     * the state set here.
     */
    private void setThumbnailViewVisible(boolean show) {
        View thumbView = getThumbnailView();
        if (thumbView == null)
            return;
        thumbView.clearAnimation();
        Animation anim = thumbView.getAnimation();
        if (anim != null) {
            anim.cancel();
        }
        VideoLogger.d("MyPlayer==>thumbnailView===>setThumbnailViewVisible" + show);
        if (show) {
            Util.showView(thumbView);
        } else {
            Util.hideView(thumbView);
        }
    }

    /**
     * Fades the cover over 200 ms, but only when it is shown. At the end the cover is hidden only
     * if it is marked as a video item; fill-after is then dropped and the animation cleared, so a
     * cover that stays shown returns to its normal alpha.
     */
    private void fadeOutThumbnail() {
        final ThumbnailView thumbnailView = getThumbnailView();
        if (thumbnailView == null) {
            return;
        }
        boolean visible = Util.isViewShown(thumbnailView);
        if (visible) {
            VideoLogger.e("MyPlayer==>thumbnailView alphaOut");
            //透明度变化
            final AlphaAnimation animation = Util.createAlphaAnimation(200L);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                                               @Override
                                               public void onAnimationStart(Animation arg0) {
                                               }

                                               @Override
                                               public void onAnimationRepeat(Animation arg0) {
                                               }

                                               @Override
                                               public void onAnimationEnd(Animation arg0) {
                                                   if (thumbnailView != null) {

                                                       if (thumbnailView.isVideoItem()) {
                                                           Util.hideView(thumbnailView);
                                                           VideoLogger.e("MyPlayer==>thumbnailView gone");
                                                       }

                                                       arg0.setFillAfter(false);
                                                       thumbnailView.clearAnimation();
                                                   }

                                               }
                                           }
            );
            // Restarts from a shown state so an earlier animation does not carry over.
            thumbnailView.clearAnimation();
            Util.showView(thumbnailView);
            thumbnailView.startAnimation(animation);
        }
    }

    /**
     * Idle look for the current item: play button and cover shown, texture view and progress bar
     * hidden.
     */
    private void resetAll() {
        setPlayButtonVisible(true);
        setThumbnailViewVisible(true);
        setTextureViewVisible(false);
        setProgressBarVisible(false);
    }

    /**
     * Playing look for the current item, used when tryPlay resumes it.
     */
    private void showPlayingState() {
        setTextureViewVisible(true);
        setProgressBarVisible(false);
        setPlayButtonVisible(false);
        fadeOutThumbnail();
    }

    /**
     * Acts only while the player is playing. When VideoMonitor allows it, the current item's frame
     * is cached before onPause; with toResetView false, the views are left to the caller.
     */
    void pauseVideo(boolean toResetView) {
        if (videoPlayer != null && videoPlayer.isPlaying()){
            if (toResetView) {
                resetAll();
            }
            if (VideoMonitor.getInstance().canCacheFrame()){
                Util.cacheVideoFrame(currentItem);
            }
            videoPlayer.setVolume(0f);
            videoPlayer.onPause(true);
            VideoLogger.d("MyPlayer==>pauseVideo");
        }

    }

    private void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.setVolume(0f);
            videoPlayer.onResume(true);
        }
        VideoLogger.d("MyPlayer==>resumeVideo");
    }

    /**
     * Sets starting before playItem, so repeated calls during one pending start are dropped.
     */
    private void requestPlay(PlayItem item) {
        if (starting.get()) {
            return;
        }
        starting.set(true);
        playItem(item);
    }

    /**
     * For the same item, an errored item restarts; otherwise it resumes if stopped and its playing
     * look is restored. Any other item, including null, goes through requestPlay, and a null item
     * only clears starting in playItem.
     */
    void tryPlay(PlayItem item) {
        if (starting.get()) {
            return;
        }

        if (isSameItem(item)) {
            if (currentItem.error) {
                //如果发生错误，重新选择播放
                requestPlay(item);
            } else {
                if (!isPlaying()) {
                    //如果当前的视频没有播放，恢复播放
                    resumeVideo();
                }

                //恢复画面
                showPlayingState();
            }
        } else {
            //请求切换播放
            requestPlay(item);
        }
    }

    /**
     * Pauses only when item is the current one by identity. Clearing currentItem afterwards makes
     * the next tryPlay for it go through requestPlay rather than resume.
     */
    void tryPauseVideo(PlayItem item) {
        VideoLogger.e("MyPlayer===>tryPauseVideo: ");
        if (currentItem!=null&&item == currentItem) {
            //当前播放的items
            resetAll();
            // The views were reset on the line before, so pauseVideo is told not to reset them
            // again.
            pauseVideo(false);
            currentItem = null;
        }
    }

    /**
     * Restores the views of the current item and of any stored list item, then releases the
     * player; the next playItem creates a new one in initPlayer.
     */
    void destroyVideo() {
        if (currentItem != null) {
            VideoLogger.d("MyPlayer==>destroyVideo");
            resetAll();
            currentItem = null;
        }

        // Restores the list row kept across a list-to-detail switch; resetAll cannot reach it
        // because it is not current.
        if (listItem != null) {
            Util.setPlayBtnVisible(listItem, true);
            Util.showView(Util.getThumbnailView(listItem));
            Util.hideView(Util.getTextureView(listItem));
            Util.setProgressBarVisible(listItem, false);
            listItem = null;
        }

        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        if (executor != null) {
            try {
                executor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
            executor = null;
        }
    }

    private AutoFixedTextureView getTextureView() {
        return Util.getTextureView(currentItem);
    }

    private ThumbnailView getThumbnailView() {
        return Util.getThumbnailView(currentItem);
    }

    /**
     * Null when there is no current item or its view has been collected.
     */
    private Context getItemContext() {
        if (currentItem != null && currentItem.weakV != null) {
            View view = currentItem.weakV.get();
            if (view != null) {
                return view.getContext();
            }
        }
        return null;
    }

    boolean isPlaying() {
        // False when no player exists, including after destroyVideo.
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    private boolean isSameItem(PlayItem item) {
        // Compares by reference; null is never the same item.
        return !(item == null || item != currentItem);
    }

    /**
     * 判断是否从列表页面切换进入详情页面
     */
    private boolean isListToDetailSwitch(PlayItem item) {
        // True only when the current item plays in a list, the new item is a detail page, and both
        // have the same URL. item must be non-null, which playItem ensures before calling.
        return currentItem != null && currentItem.pageType == IVideoPageType.PAGE_LIST
                && item.pageType == IVideoPageType.PAGE_DETAIL
                && TextUtils.equals(currentItem.videoUrl, item.videoUrl);
    }

    /**
     * Seeks only when videoUrl matches the current item; negative progress, an empty URL, or no
     * player or item are ignored.
     */
    public void syncProgress(String videoUrl, long progress) {
        if (videoPlayer != null && currentItem != null) {
            if (progress < 0 || TextUtils.isEmpty(videoUrl)) {
                return;
            }
            if (TextUtils.equals(videoUrl, currentItem.videoUrl)) {
                videoPlayer.seek(progress);
            }
        }
    }

    private long getLastProgress(String videoUrl) {
        return  VideoMonitor.getInstance().getLastVideoProgress(videoUrl);
    }

    public String getCurrentPlayVideoUrl() {
        // Null when nothing is current.
        return currentItem != null ? currentItem.videoUrl : null;
    }
}
