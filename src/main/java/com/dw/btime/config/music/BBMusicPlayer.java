/*
 * Drives audio playback by tying together a bound BBMusicService that plays the audio, a
 * ControllerFactory that fetches play URLs and records progress, and an ongoing notification with
 * play controls. A caller hands a list to startPlaylist, which selects an item and either plays it
 * directly (bbType 3) or asks the controller for its URL. The controller answers in onResponse,
 * which fills in the URL and starts the service. The service reports back through onStateChanged,
 * onControlAction, onSeekToLast and onSeekCompleted; these update the shared state field, notify
 * registered listeners, apply count and time limits, and move to the next item when a track
 * completes. A Handler on the constructing thread's looper polls the position every 450 ms, counts
 * down a time limit every 500 ms, and, for chapter sources, reports progress every 5 s.
 */
package com.dw.btime.config.music;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.R;
import com.dw.btime.config.music.controller.ControllerFactory;
import com.dw.btime.config.utils.ConfigHandleUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.engine.PendingIntentFlagUtil;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.ToastUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both callback interfaces, so one instance receives controller responses and service
 * events; it registers itself with the service in onServiceConnected.
 */
public class BBMusicPlayer implements OnBBApiResponseListener, OnBBMusicPlayerCallBack {
    /**
     * Fetches URLs, writes play logs and stores progress. It is null until setController is called
     * and is cleared by release, so every use checks it for null first.
     */
    private ControllerFactory controllerFactory;
    /**
     * Message code for the repeating position poll.
     */
    private static final int MSG_REFRESH = 100;
    /**
     * Message code for the repeating time-limit countdown.
     */
    private static final int MSG_REFRESH_LIMIT = 101;
    /**
     * Interval in milliseconds between position polls while the MSG_REFRESH loop runs.
     */
    private static final int REFRESH_TIME = 450;
    /**
     * Interval in milliseconds between time-limit countdown ticks.
     */
    private static final int REFRESH_LIMIT_TIME = 500;
    /**
     * Delay in milliseconds between progress reports while a chapter source is playing.
     */
    private static final int CHAPTER_CHECK_DELAY = 5000;
    private Context context;
    /**
     * The list that navigation walks. In order and singleCycle modes, and for FM sources, it is
     * the same object as originList; in random mode for other sources it is a shuffled copy. Items
     * that cannot play are removed from it.
     */
    private List<BBMusicItem> playList;
    /**
     * The list passed to startPlaylist, stored by reference. When playList is the same object,
     * filterPlayable removes unplayable entries from this list in place.
     */
    private List<BBMusicItem> originList;
    private final int defaultIndex = -1;
    /**
     * Index into playList of the selected item. notifyCurrentId and selectIndexById re-derive it
     * from a music id after the list is rebuilt or merged.
     */
    private int currentIndex;
    /**
     * Set to true by onFocusGainedPlay, and by onFocusGainedResume when paused. Only release sets
     * it back to false.
     */
    private boolean needResume = false;
    private BBPlayMode playMode = BBPlayMode.order;
    private BBLimitMode limitMode = BBLimitMode.none;
    /**
     * Number of completed tracks after which playback stops. Zero means no count limit.
     */
    private int countLimit = 0;
    /**
     * Tracks completed since the count limit was set. It is incremented in onStateChanged on
     * Completed.
     */
    private int playedCount = 0;
    /**
     * Time limit in milliseconds. Zero means no time limit.
     */
    private long timeLimit = 0;
    /**
     * Wall-clock milliseconds at which the time limit was set. Remaining time is timeLimit minus
     * the time elapsed since this point.
     */
    private long timeLimitStart = 0;
    /**
     * While true, the next Playing state starts the countdown loop. This lets a limit set while
     * paused begin counting only when playback runs.
     */
    private boolean timeLimitNotStarted = true;

    private ServiceConnection serviceConnection;
    private NotificationManager notificationManager;
    private Notification notification = null;
    private RemoteViews smallRemoteViews, bigRemoteViews;
    private BBMusicService musicService;
    /**
     * Music id of the selected item, copied from the item by selectItem.
     */
    private long currentMusicId;
    /**
     * Set id of the playlist being played. startPlaylist sets it from the selected item, and
     * buildApiRequest sends it as fmId.
     */
    private long currentSetId;
    /**
     * Last state reported by the service through onStateChanged. It starts as Stopped and release
     * resets it to Stopped.
     */
    private BBState state = BBState.Stopped;
    //当前选中的音频
    private BBMusicItem currentMusicItem;
    /**
     * The item that was selected before the current one. selectItem records it when called with
     * record=true, and saveLastState also sets it.
     */
    private BBMusicItem lastMusicItem;
    /**
     * When false, next and previous only move to neighbours whose allowTry flag is set; other
     * neighbours trigger the pay interceptors.
     */
    private boolean allowAllTry;
    private List<OnBBMusicPlayStateListener> playStateListeners;
    private List<OnBBInterceptor> interceptors;
    /**
     * Converts positions between player time and UI time for chapter sources. When it is null,
     * positions pass through unchanged.
     */
    private OnBBJumpSeekListener jumpSeekListener;
    /**
     * Origin of the current playlist, taken from the selected item's bbSource in startPlaylist. It
     * decides whether URLs are requested and how next and previous behave.
     */
    private BBSource source = BBSource.None;
    /**
     * True from a seekService call until onSeekCompleted. While it is true, further seek requests
     * are dropped.
     */
    private boolean seeking = false;
    /**
     * Position seen at the previous poll for a chapter. The jump correction runs only when the
     * polled position differs from it.
     */
    private int lastChapterPosition = -1;
    private int pendingIndex = -1;
    private boolean manualNext = false;
    /**
     * Position from the last poll while playing. stopPlayback passes it to the controller's
     * onStop.
     */
    private long currentPosition;
    /**
     * The source, music id and set id recorded with lastMusicItem. stopPlayback reports them to
     * the controller, and startPlayCurrent compares the music id to detect a new track.
     */
    private BBSource lastSource;
    private long lastMusicId;
    private long lastSetId;

    /**
     * Listeners told whether switching to a new audio succeeded. Unlike play state listeners,
     * duplicates are not filtered.
     */
    private List<OnChangeAudioListener> changeAudioListeners;

    /**
     * Keeps the application context so the player does not hold on to an activity. Binding is
     * asynchronous, so musicService stays null until onServiceConnected runs, and the
     * service-dependent calls before that do nothing or return 0 or null.
     */
    BBMusicPlayer(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        bindMusicService();
    }

    /**
     * Returns true only for a non-null factory that is a different instance from the current one.
     * A null argument never counts as a change.
     */
    boolean isControllerChanged(ControllerFactory controllerFactory) {
        if (controllerFactory == null) {
            return false;
        }
        boolean newController = false;
        if (this.controllerFactory != controllerFactory) {
            newController = true;
        }
        return newController;
    }

    public void setController(ControllerFactory controller) {
        this.controllerFactory = controller;
    }

    /**
     * Creates the ServiceConnection once and reuses it. bindService is called again on every
     * invocation.
     */
    private void bindMusicService() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    try {
                        // A binder of another type throws here; the exception is caught and
                        // musicService stays null.
                        musicService = ((BBMusicService.MusicBinder) service)
                                .getService();
                        musicService.setCallback(BBMusicPlayer.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Detaches this player as the service callback so a stale service cannot call back
                // into it.
                public void onServiceDisconnected(ComponentName className) {
                    if (musicService != null) {
                        musicService.setCallback(null);
                        musicService = null;
                    }
                }
            };
        }

        Intent service = new Intent(context, BBMusicService.class);
        context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 确保服务绑定
     */
    void ensureServiceBound() {
        // Rebinds only while no service reference is held. This covers the case where
        // onServiceDisconnected has cleared the reference.
        if (musicService == null) {
            bindMusicService();
        }
    }

    BBState getState() {
        return state;
    }

    /**
     * Tears down in order. Queued handler work is removed first, including the position poll, the
     * countdown and the chapter checker, so none of it runs against a dying service. Then the
     * controller is released, the service is unbound and quit, and all selection, limit and
     * notification state is reset. Because serviceConnection becomes null, a later
     * ensureServiceBound creates a fresh connection.
     */
    void release() {
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
            handler.removeMessages(MSG_REFRESH_LIMIT);
            handler.removeCallbacksAndMessages(null);
        }

        if (playList != null) {
            playList.clear();
        }

        if (originList != null) {
            originList.clear();
        }
        if (controllerFactory != null) {
            controllerFactory.unInit();
            controllerFactory = null;
        }
        if (serviceConnection != null) {
            // Unbinding does not invoke onServiceDisconnected, so musicService still holds the
            // reference and shutdownService below can still stop and quit the service.
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }

        if (null != changeAudioListeners) {
            changeAudioListeners.clear();
        }

        shutdownService();

        needResume = false;
        currentMusicId = 0;
        currentSetId = 0;
        currentIndex = 0;
        state = BBState.Stopped;
        currentMusicItem = null;
        countLimit = 0;
        timeLimit = 0;
        playedCount = 0;
        timeLimitStart = 0;
        timeLimitNotStarted = true;
        notification = null;
        smallRemoteViews = null;
        bigRemoteViews = null;
        // After release, every item is allowed again until the next startPlaylist sets allowAllTry
        // from its argument.
        allowAllTry = true;
        jumpSeekListener = null;
        seeking = false;
        lastChapterPosition = -1;
        lastMusicId = 0;
        lastSetId = 0;
        lastMusicItem = null;
        lastSource = BBSource.None;
    }

    private void shutdownService() {
        stopChapterChecking();
        if (musicService != null) {
            // Passing true also removes the foreground notification.
            musicService.stopForeground(true);

            musicService.setIsForeground(false);
            musicService.quit(true);
            musicService = null;
        }
    }


    /**
     * Posts under id 1, the same id startForegroundNotification uses, so each update replaces the
     * foreground notification instead of adding a second one.
     */
    private void postNotification() {
        if (notification == null) {
            return;
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notificationManager != null) {
            try {
                notificationManager.notify(1, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * If building throws, the previous notification is posted again. If building returns null,
     * notification becomes null and nothing is posted.
     */
    private void updateNotification() {
        try {
            notification = buildNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        postNotification();
    }

    /**
     * Targets the class of the activity currently on top of ActivityStack, so tapping the
     * notification returns to that screen. When there is no top activity, the intent has no
     * component. The launcher category and flags bring the existing task forward.
     * FLAG_UPDATE_CURRENT with a fixed request code makes each build replace the previous intent.
     */
    private PendingIntent buildContentIntent() {
        Intent contentIntent = new Intent();
        Activity topActivity = ActivityStack.getTopActivity();
        String activity = null;
        if (topActivity != null) {
            activity = topActivity.getComponentName().getClassName();
        }
        if (!TextUtils.isEmpty(activity)) {
            try {
                contentIntent.setComponent(new ComponentName(context, Class.forName(activity)));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        contentIntent
                .addCategory(Intent.CATEGORY_LAUNCHER);
        contentIntent
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return PendingIntent.getActivity(context, R.string.app_name,
                contentIntent, PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Builds the notification for currentMusicItem and returns null when there is no item or when
     * no bitmap can be produced. A network cover is cached under the MD5 of its URL plus ".jpg" in
     * the thumbnail cache directory; any other cover is resolved by DWImageUrlUtil into a fit-in
     * URL and a local path. When that file already exists, both sizes are decoded synchronously.
     * Otherwise loadThumb may return null now and deliver the drawable later to applyThumb.
     */
    private Notification buildNotification() {
        Notification newnotification = null;
        if (currentMusicItem != null) {
            int smallWidth = context.getResources().getDimensionPixelSize(R.dimen.treasury_status_bar_small_thumb_width);
            int smallHeight = context.getResources().getDimensionPixelSize(R.dimen.treasury_status_bar_small_thumb_height);
            String thumbDst = "";
            String thumbUrl = null;
            if (!TextUtils.isEmpty(currentMusicItem.cover)) {
                if (FileItem.isUrlRes(currentMusicItem.cover)) {
                    String thumbName = null;
                    try {
                        MD5Digest md5Digest = new MD5Digest();
                        thumbName = md5Digest.md5crypt(currentMusicItem.cover);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(thumbName)) {
                        // If hashing fails, the current music id is used as the cache file name
                        // instead.
                        thumbDst = FileConfig.getThumbnailCacheDir() + File.separator + currentMusicId + ".jpg";
                    } else {
                        thumbDst = FileConfig.getThumbnailCacheDir() + File.separator + thumbName + ".jpg";
                    }
                    thumbUrl = currentMusicItem.cover;
                } else {
                    String[] urls = DWImageUrlUtil.getFitInImageUrl(FileDataUtils.createFileData(currentMusicItem.cover),
                            smallWidth, smallHeight, true, false);
                    if(urls != null){
                        // Element 0 is used as the download URL and element 1 as the local
                        // destination path.
                        thumbUrl = urls[0];
                        thumbDst = urls[1];
                    }
                }
            }
            int iconId = R.drawable.drawable_album_default_thumb;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "music_notification");
            builder.setSmallIcon(iconId)
            .setWhen(System.currentTimeMillis());

            // The RemoteViews objects are created once and reused across builds. Later builds
            // overwrite their images, texts and click intents.
            if (smallRemoteViews == null) {
                smallRemoteViews = new RemoteViews(context.getPackageName(), R.layout.treasury_status_bar_smallview);
            }
            boolean existCache = false;
            try {
                File dst = new File(thumbDst);
                if (dst.exists()) {
                    existCache = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bitmap smallIcon = null;
            // The cached file is decoded at each size separately, so the small and big thumbnails
            // are scaled independently.
            if (existCache) {
                smallIcon = DWBitmapUtils.loadFitOutBitmap(thumbDst, smallWidth, smallHeight, true);
            } else {
                smallIcon = BBMusicThumbLoader.loadThumb(thumbDst, thumbUrl,
                        smallWidth, smallHeight, new ITarget() {
                            @Override
                            public void loadPlaceholder(Drawable drawable, int tag) {

                            }

                            @Override
                            public void loadResult(Object data, int tag) {
                                onThumbLoaded((Drawable) data, tag);
                            }

                            public void onThumbLoaded(Drawable drawable, int tag) {
                                if (drawable != null) {
                                    applyThumb(drawable, false);
                                }
                            }

                            @Override
                            public void loadError(Drawable drawable, int tag) {

                            }
                        });
            }
            // Falls back to the bundled default thumb while no cover bitmap is available yet.
            if (smallIcon == null) {
                smallIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
            }
            // A null return leaves the notification unposted. postNotification and
            // startForegroundNotification both skip a null notification.
            if (smallIcon == null) {
                return null;
            }
            smallRemoteViews.setImageViewBitmap(R.id.iv_status_bar_small_thumb, smallIcon);
            updateSmallViews();
            builder.setCustomContentView(smallRemoteViews);
            if (bigRemoteViews == null) {
                bigRemoteViews = new RemoteViews(context.getPackageName(), R.layout.treasury_status_bar_bigview);
            }
            int bigWidth = context.getResources().getDimensionPixelSize(R.dimen.treasury_status_bar_big_thumb_width);
            int bigHeight = context.getResources().getDimensionPixelSize(R.dimen.treasury_status_bar_big_thumb_height);
            Bitmap bigIcon = null;
            if (existCache) {
                bigIcon = DWBitmapUtils.loadFitOutBitmap(thumbDst, bigWidth, bigHeight, true);
            } else {
                bigIcon = BBMusicThumbLoader.loadThumb(thumbDst, thumbUrl,
                        bigWidth, bigHeight, new ITarget() {
                            @Override
                            public void loadPlaceholder(Drawable drawable, int tag) {

                            }

                            @Override
                            public void loadResult(Object data, int tag) {
                                onThumbLoaded((Drawable) data, tag);
                            }

                            public void onThumbLoaded(Drawable drawable, int tag) {
                                if (drawable != null) {
                                    applyThumb(drawable, true);
                                }
                            }

                            @Override
                            public void loadError(Drawable drawable, int tag) {

                            }
                        });
            }
            if (bigIcon == null) {
                bigIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
            }
            if (bigIcon == null) {
                return null;
            }
            bigRemoteViews.setImageViewBitmap(R.id.iv_status_bar_thumb, bigIcon);

            updateBigViews();
            builder.setCustomBigContentView(bigRemoteViews);
            PendingIntent contentIntent = buildContentIntent();
            builder.setContentIntent(contentIntent);

            Notification notification = null;
            try {
                notification = builder.build();

                // On API 23 and below, a notification that built without a content view is
                // discarded rather than posted.
                if (Build.VERSION.SDK_INT <= 23 && notification.contentView == null) {
                    notification = null;
                }
            } catch (Exception e) {
                notification = null;
            }
            newnotification = notification;
            if (newnotification != null) {
                // Marks the notification as ongoing and as belonging to a foreground service, so
                // the user cannot swipe it away.
                newnotification.flags |= Notification.FLAG_ONGOING_EVENT;
                newnotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            }

        }
        return newnotification;
    }

    /**
     * Fills the expanded layout with titles and control intents. The play/pause button shows pause
     * and sends PAUSE only while Playing, and shows play and sends PLAY when Paused or Stopped. In
     * Preparing and Completed the button keeps whatever it had before. controlIntent returns null
     * while the service is unbound, which leaves a button without a click action.
     */
    private void updateBigViews() {
        if (currentMusicItem != null) {
            bigRemoteViews.setTextViewText(R.id.tv_status_bar_music_title, currentMusicItem.musicName);
            bigRemoteViews.setTextViewText(R.id.tv_status_bar_album_title, currentMusicItem.setName);
        }
        PendingIntent nextIntent = controlIntent("com.dw.btime.musicplayer.action.STOP");
        bigRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_del, nextIntent);

        PendingIntent prevIntent = controlIntent("com.dw.btime.musicplayer.action.PREV");
        bigRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_prev, prevIntent);
        if (state == BBState.Playing) {
            bigRemoteViews.setImageViewResource(R.id.iv_status_bar_playback, R.drawable.btn_treasury_music_noti_pause);
            PendingIntent pauseIntent = controlIntent("com.dw.btime.musicplayer.action.PAUSE");
            bigRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_playback, pauseIntent);
        }
        if (state == BBState.Paused || state == BBState.Stopped) {
            PendingIntent pauseIntent = controlIntent("com.dw.btime.musicplayer.action.PLAY");
            bigRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_playback, pauseIntent);
            bigRemoteViews.setImageViewResource(R.id.iv_status_bar_playback, R.drawable.btn_treasury_music_noti_play);
        }
        PendingIntent nextIntent1 = controlIntent("com.dw.btime.musicplayer.action.NEXT");
        bigRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_next, nextIntent1);
    }

    /**
     * Same logic as updateBigViews for the collapsed layout. It has no previous button, only
     * play/pause, next and stop.
     */
    private void updateSmallViews() {
        if (currentMusicItem != null) {
            smallRemoteViews.setTextViewText(R.id.tv_status_bar_music_title, currentMusicItem.musicName);
            smallRemoteViews.setTextViewText(R.id.tv_status_bar_album_title, currentMusicItem.setName);
        }
        if (state == BBState.Playing) {
            PendingIntent pauseIntent = controlIntent("com.dw.btime.musicplayer.action.PAUSE");
            smallRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_small_playback, pauseIntent);
            smallRemoteViews.setImageViewResource(R.id.iv_status_bar_small_playback, R.drawable.btn_treasury_music_noti_pause);
        }
        if (state == BBState.Paused || state == BBState.Stopped) {
            PendingIntent pauseIntent = controlIntent("com.dw.btime.musicplayer.action.PLAY");
            smallRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_small_playback, pauseIntent);
            smallRemoteViews.setImageViewResource(R.id.iv_status_bar_small_playback, R.drawable.btn_treasury_music_noti_play);
        }

        PendingIntent nextIntent = controlIntent("com.dw.btime.musicplayer.action.NEXT");
        smallRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_small_next, nextIntent);
        PendingIntent stopIntent = controlIntent("com.dw.btime.musicplayer.action.STOP");
        smallRemoteViews.setOnClickPendingIntent(R.id.iv_status_bar_small_del, stopIntent);
    }

    /**
     * Called from the loader target once an asynchronous thumbnail arrives. It puts the bitmap
     * into the matching RemoteViews, refreshes that view's texts and buttons, and posts a new
     * notification built with only that one custom view. Drawables that are not BitmapDrawable
     * skip the image update, but a notification is still posted.
     */
    private void applyThumb(Drawable drawable, boolean big) {
        Notification newnotification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "music_notification");
        try {
            builder.setSmallIcon(R.drawable.drawable_album_default_thumb)
                    .setWhen(System.currentTimeMillis());
            if (drawable instanceof BitmapDrawable) {
                Bitmap thumb = ((BitmapDrawable) drawable).getBitmap();
                if (big) {
                    if (bigRemoteViews != null) {
                        bigRemoteViews.setImageViewBitmap(R.id.iv_status_bar_thumb, thumb);
                        updateBigViews();
                        builder.setCustomBigContentView(bigRemoteViews);
                    }
                } else {
                    if (smallRemoteViews != null) {
                        smallRemoteViews.setImageViewBitmap(R.id.iv_status_bar_small_thumb, thumb);
                        updateSmallViews();
                        builder.setCustomContentView(smallRemoteViews);
                    }
                }

            }
            PendingIntent contentIntent = buildContentIntent();
            builder.setContentIntent(contentIntent);

            Notification notification = builder.build();
            newnotification = notification;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (newnotification != null) {
            newnotification.flags |= Notification.FLAG_ONGOING_EVENT;
            newnotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            newnotification.when = -1000;
            notification = newnotification;
            postNotification();
        }
    }

    /**
     * Returns null while the service is not bound. RemoteViews then gets a null click intent for
     * that button.
     */
    private PendingIntent controlIntent(String action) {
        PendingIntent intent = null;
        if (musicService != null) {
            intent = musicService.getControlMusicIntent(action);
        }
        return intent;
    }

    /**
     * Removes the foreground status and the notification together. The service itself keeps
     * running.
     */
    void stopForegroundNotification() {
        if (musicService != null) {
            musicService.stopForeground(true);
            musicService.setIsForeground(false);
        }
    }

    /**
     * Rebuilds the notification from the current item and state before promoting the service.
     * Exceptions from building or from startForeground are caught and printed.
     */
    void startForegroundNotification() {
        try {
            notification = buildNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notification != null) {
            try {
                musicService.startForeground(1, notification);
                musicService.setIsForeground(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    boolean isServicePlaying() {
        return musicService != null && musicService.isPlaying();
    }

    /**
     * Returns 0 while the service is not bound.
     */
    private int currentServicePosition() {
        int position = 0;
        if (musicService != null) {
            position = musicService.getCurrentPosition();
        }
        return position;
    }

    /**
     * Returns 0 before preparation completes, because the service has no duration yet in those
     * states.
     */
    int getDuration() {
        if (musicService == null || state == BBState.Stopped || state == BBState.Preparing) {
            //prepare没有完成，duration为0
            return 0;
        }
        return musicService.getDuration();
    }

    /**
     * Filtering runs on the copy, so originList itself is not changed here.
     */
    List<BBMusicItem> getOriginListCopy() {
        List<BBMusicItem> copyList = originList != null ?
                new ArrayList<BBMusicItem>(originList) : new ArrayList<BBMusicItem>();
        filterPlayable(copyList);
        return copyList;
    }


    /**
     * The MSG_REFRESH branch polls the position, applies the chapter jump correction and notifies
     * listeners, then reposts itself. The MSG_REFRESH_LIMIT branch reports the remaining time and
     * stops playback when it runs out.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH) {
                if (isServicePlaying()) {
                    int pos = currentServicePosition();
                    BTLog.d("BBMusicPlayer", "handleMessage: pos = " + pos);
                    if (source == BBSource.Chapter) {
                        // The correction runs once per new position. If the listener maps the
                        // position elsewhere, the player seeks there and that position is reported
                        // instead.
                        if (lastChapterPosition < 0 || lastChapterPosition != pos) {
                            lastChapterPosition = pos;
                            int seekPos = correctPlayer(pos);
                            if (seekPos != pos) {
                                seekService(seekPos);
                                pos = seekPos;
                            }
                        }
                    }
                    // notifyPosition converts chapter positions to UI time before handing them to
                    // listeners.
                    notifyPosition(pos);//Time stamp update
                    currentPosition = pos;
                }


                // The poll is reposted even when the service is not playing, so the loop keeps
                // running until a Stopped state or release removes it.
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessageDelayed(MSG_REFRESH,
                        REFRESH_TIME);
                BTLog.d("BBMusicPlayer", "handleMessage: " + (System.currentTimeMillis() - lastTickTime));
                lastTickTime = System.currentTimeMillis();
            } else if (msg.what == MSG_REFRESH_LIMIT) {
                if (timeLimit > 0) {
                    long current = System.currentTimeMillis();
                    // Example: with timeLimit 600000 set at time T, a tick at T+599700 gives
                    // remain 300 and reposts the tick; the next tick, 500 ms later, gives -200 and
                    // playback stops.
                    final long remain = timeLimit - (current - timeLimitStart);
                    if (playStateListeners != null) {
                        for (int i = 0; i < playStateListeners.size(); i++) {
                            OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                            if (playStateListener != null) {
                                playStateListener.onRemain(0, remain);
                            }
                        }
                    }
                    if (remain <= 0) {
                        //播放停止，取消时间限制
                        stopPlayback(false);
                        // Clearing timeLimit ends the countdown loop, because later ticks skip the
                        // limit branch. limitMode is left unchanged.
                        timeLimit = 0;
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_REFRESH_LIMIT,
                                REFRESH_LIMIT_TIME);
                    }
                }
            }
        }
    };

    private long lastTickTime;
    private long prepareStartTime;

    private void notifyPosition(int position) {
        if (source == BBSource.Chapter) {
            position = correctPlayerToUI(position);
        }
        if (playStateListeners != null) {
            for (int i = 0; i < playStateListeners.size(); i++) {
                OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                if (playStateListener != null) {
                    playStateListener.onPosition(position);
                }
            }
        }
    }

    /**
     * Drops the request while an earlier seek has not completed, and ignores negative positions
     * such as -1.
     */
    private void seekService(int pos) {
        if (seeking) {
            return;
        }
        if (musicService != null && pos >= 0) {
            seeking = true;
            musicService.seekTo(pos);
        }
    }

    /**
     * Returns 0 when no count limit is set or when it is used up. For example, countLimit 3 with
     * playedCount 1 returns 2. A negative playedCount is clamped to 0 first.
     */
    int getRemainCount() {
        int remain = 0;
        if (countLimit > 0 && countLimit > playedCount) {
            if (playedCount <= 0) {
                playedCount = 0;
            }
            remain = countLimit - playedCount;
        }
        return remain;
    }


    /**
     * Pushes the remaining track count to listeners, using the same clamping as getRemainCount.
     * Nothing is sent when there is no active count limit.
     */
    private void notifyRemain() {
        if (countLimit > 0 && countLimit > playedCount) {
            if (playedCount <= 0) {
                playedCount = 0;
            }

            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                    if (playStateListener != null) {
                        playStateListener.onRemain(countLimit - playedCount, 0);
                    }
                }
            }
        }
    }

    /**
     * Makes playList[index] the current item without changing currentIndex or currentSetId.
     * Out-of-range indexes do nothing. With record set, it first snapshots the previous source,
     * set and item. lastMusicId changes only when the id actually changes, so reselecting the same
     * track keeps the older id.
     */
    private void selectItem(int index, boolean record) {
        if (playList == null || index < 0 || index >= playList.size()) {
            return;
        }
        BBMusicItem item = playList.get(index);
        long lastId = currentMusicId;
        long currentId = item.musicId;
        currentMusicId = currentId;
        if (record) {
            lastSource = source;
            lastSetId = currentSetId;
            if (lastId != currentId) {
                lastMusicId = lastId;
            }
            lastMusicItem = currentMusicItem;
        }
        currentMusicItem = item;

    }

    private void selectItemAndRecord(int index) {
        selectItem(index, true);
    }

    /**
     * Prefers the explicitly selected item and falls back to the entry at currentIndex when
     * nothing has been selected yet.
     */
    BBMusicItem getCurrentItem() {
        BBMusicItem item = null;
        if (currentMusicItem != null) {
            item = currentMusicItem;
        } else {
            if (playList != null && currentIndex >= 0 && currentIndex < playList.size()) {
                item = playList.get(currentIndex);
            }
        }
        return item;
    }

    /**
     * Uses integer division. For example, position 30000 ms of a 120000 ms track gives 25.
     */
    int getProgressPercent() {
        if (state == BBState.Playing || state == BBState.Paused) {
            int duration = getDuration();
            if (duration > 0) {
                int pos = currentServicePosition();
                return pos * 100 / duration;
            }
        }
        return 0;
    }

    int getPositionIfActive() {
        int position = 0;
        if (state == BBState.Playing || state == BBState.Paused) {
            position = currentServicePosition();
        }
        return position;
    }

    BBSource getSource() {
        return source;
    }

    long getCurrentMusicId() {
        return currentMusicId;
    }

    long getCurrentSetId() {
        return currentSetId;
    }

    boolean isPlayListEmpty() {
        return playList == null || playList.isEmpty();
    }

    public interface OnChangeAudioListener {
        void onChangeAudio(BBMusicItem musicItem, boolean success);
    }

    /**
     * Clears both limits and stops the countdown. playedCount and timeLimitStart are left as they
     * are.
     */
    void resetLimit() {
        limitMode = BBLimitMode.none;
        countLimit = 0;
        timeLimit = 0;
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH_LIMIT);
        }
    }

    BBLimitMode getLimitMode() {
        return limitMode;
    }

    /**
     * @param time 毫秒
     */
    void setTimeLimit(final long time) {
        //设置时间
        if (time == timeLimit) {
            //相同的数值就不重新设了
            return;
        }
        // Zero or negative values are ignored, so resetLimit is the way to clear a limit. Setting
        // a time limit also cancels any count limit.
        if (time > 0) {
            limitMode = BBLimitMode.time;
            timeLimit = time;
            timeLimitNotStarted = true;

            countLimit = 0;
            // The limit is measured from this call. If the service is already playing, ticks start
            // now; otherwise the next Playing state starts them.
            timeLimitStart = System.currentTimeMillis();
            if (isServicePlaying()) {
                timeLimitNotStarted = false;
                rescheduleTimeLimit();
            }
        }
    }


    /**
     * @param count 次数
     */
    void setCountLimit(int count) {
        if (count == countLimit) {
            //相同的数值就不重新设了
            return;
        }
        // Zero or negative counts are ignored. A new count restarts playedCount at 0 and cancels
        // any time limit and its countdown.
        if (count > 0) {
            limitMode = BBLimitMode.count;
            countLimit = count;
            timeLimit = 0;
            playedCount = 0;
            if (handler != null) {
                handler.removeMessages(MSG_REFRESH_LIMIT);
            }
        }
    }

    void addChangeAudioListener(OnChangeAudioListener listener) {
        if (null == changeAudioListeners) {
            changeAudioListeners = new ArrayList<>();
        }
        changeAudioListeners.add(listener);
    }

    void removeChangeAudioListener(OnChangeAudioListener listener) {
        if (null != changeAudioListeners && null != listener) {
            changeAudioListeners.remove(listener);
        }
    }

    private void notifyChangeAudio(BBMusicItem musicItem, boolean success) {
        if (null != changeAudioListeners) {
            for (OnChangeAudioListener listener : changeAudioListeners) {
                if (null != listener) {
                    listener.onChangeAudio(musicItem, success);
                }
            }
        }
    }

    BBPlayMode getPlayMode() {
        return playMode;
    }

    /**
     * Changing the mode rebuilds playList from originList while keeping the same music selected.
     */
    void setPlayMode(BBPlayMode mode) {
        if (playMode == mode)
            return;

        playMode = mode;
        rebuildPlayList();
    }

    boolean isAllowAllTry() {
        return allowAllTry;
    }

    /**
     * Order and singleCycle share originList directly. Random plays a shuffled copy. Any other
     * mode leaves playList as it is. reindexCurrent then moves currentIndex to wherever
     * currentMusicId now sits.
     */
    private void rebuildPlayList() {
        if (playMode == BBPlayMode.order || playMode == BBPlayMode.singleCycle) {
            playList = originList;
        } else if (playMode == BBPlayMode.random) {
            playList = originList != null ?
                    new ArrayList<BBMusicItem>(originList) : new ArrayList<BBMusicItem>();
            Collections.shuffle(playList);
        }
        filterPlayable(playList);
        reindexCurrent();
    }

    /**
     * Writes the URL only when musicId is the current track, and writes it to the entry at
     * currentIndex.
     */
    private void updateUrl(long musicId, String url) {
        if (musicId == currentMusicId) {
            if (playList == null || currentIndex < 0 || currentIndex >= playList.size())
                return;

            playList.get(currentIndex).url = url;
        }
    }

    /**
     * 更新index，使index与currentId相对应
     */
    private void reindexCurrent() {
        notifyCurrentId(currentMusicId);
    }

    /**
     * Creates an empty playList if none exists. It moves currentIndex to the first entry with this
     * id and leaves it unchanged when the id is absent.
     */
    private void notifyCurrentId(long musicId) {
        if (playList == null) {
            playList = new ArrayList<>();
        }
        for (int i = 0; i < playList.size(); i++) {
            BBMusicItem item = playList.get(i);
            if (item.musicId == musicId) {
                currentIndex = i;
                break;
            }
        }
    }

    boolean isNeedResume() {
        return needResume;
    }

    /**
     * Adding the same listener twice has no effect.
     */
    void addPlayStateListener(OnBBMusicPlayStateListener l) {
        if (playStateListeners == null) {
            playStateListeners = new ArrayList<>();
        }
        if (!playStateListeners.contains(l)) {
            playStateListeners.add(l);
        }
    }

    void removePlayStateListener(OnBBMusicPlayStateListener l) {
        if (playStateListeners != null) {
            playStateListeners.remove(l);
        }
    }

    /**
     * Interceptors are told through onPayInterceptor when next or previous reaches an item the
     * user may not play.
     */
    void addInterceptor(OnBBInterceptor interceptor) {
        if (interceptors == null) {
            interceptors = new ArrayList<>();
        }
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    void removeInterceptor(OnBBInterceptor interceptor) {
        if (interceptors != null) {
            interceptors.remove(interceptor);
        }
    }

    void setJumpSeekListener(OnBBJumpSeekListener listener) {
        jumpSeekListener = listener;
    }

    /**
     * report_to_server asks the controller to report a missing file, unless the item is being
     * downloaded while it plays. In both cases the chapter loading indicator is hidden.
     */
    @Override
    public void onLogicAction(BBLogicAction action) {
        if (action == BBLogicAction.notification_update) {
            updateNotification();
        } else if (action == BBLogicAction.report_to_server) {
            if (controllerFactory != null) {
                if (currentMusicItem != null) {
                    if (!currentMusicItem.downloadWhenPlaying) {
                        controllerFactory.reportFileNotExistToServer(currentMusicItem);
                    }
                }
            }
            hideLoadingIfChapter();
        }
    }

    /**
     * Stores the new state, then runs the work for it. Preparing and Paused notify listeners.
     * Playing notifies listeners, records the album's last audio, logs the prepare time, restarts
     * the position poll and starts the time limit if it is pending. Stopped halts the polls and
     * clears the seek flag. Completed applies the count limit and then advances.
     */
    @Override
    public void onStateChanged(BBState state) {
        this.state = state;
        if (state == BBState.Preparing) {
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                    if (playStateListener != null) {
                        playStateListener.onPrepare();
                    }
                }
            }
        } else if (state == BBState.Playing) {
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                    if (playStateListener != null) {
                        playStateListener.onPlay(currentMusicItem);
                    }
                }
            }
            if(null != currentMusicItem) {
                // Records the last played audio per album under the source code, so that album can
                // later resume on this track.
                BBMusicDataHelper.getInstance()
                        .saveAudioIdByAlbumID(source.code, currentMusicItem.setId, currentMusicItem.musicId);
            }
            // prepareStartTime is set in startServicePlay, so the logged duration runs from the
            // play request to the first Playing state.
            if (prepareStartTime > 0) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Duration", String.valueOf(System.currentTimeMillis() - prepareStartTime));
                AliAnalytics.logEventV3(null, "play_audio_prepared", null, params);
                prepareStartTime = 0;
            }

            if (handler != null) {
                //有的时候在状态还没到playing的时候，isServicePlaying()返回false，需重发消息
                handler.removeMessages(MSG_REFRESH);
                handler.sendEmptyMessageDelayed(MSG_REFRESH,
                        REFRESH_TIME);
                // A time limit set while not playing starts counting down here, on the first
                // Playing state after it was set.
                if (timeLimitNotStarted && timeLimit > 0) {
                    timeLimitNotStarted = false;
                    handler.removeMessages(MSG_REFRESH_LIMIT);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_LIMIT,
                            REFRESH_LIMIT_TIME);
                }
            }
            updateChapterCheck();
        } else if (state == BBState.Paused) {
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                    if (playStateListener != null) {
                        playStateListener.onPaused();
                    }
                }
            }
            stopChapterChecking();
        } else if (state == BBState.Stopped) {
            if (playStateListeners != null) {
                for (int i = 0; i < playStateListeners.size(); i++) {
                    OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                    if (playStateListener != null) {
                        playStateListener.onStopped();
                    }
                }
            }
            if (handler != null) {
                handler.removeMessages(MSG_REFRESH);
                handler.removeMessages(MSG_REFRESH_LIMIT);
            }
            stopChapterChecking();
            seeking = false;
        } else if (state == BBState.Completed) {
            // Each completion counts one track. With countLimit 2, the first completion gives
            // playedCount 1, reports 1 remaining and plays on. The second gives 2, stops playback
            // and clears both counters.
            if (countLimit > 0) {
                playedCount++;
                if (countLimit < playedCount) {
                    stopPlayback(true);
                    return;
                }
                if (playStateListeners != null) {
                    for (int i = 0; i < playStateListeners.size(); i++) {
                        OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                        if (playStateListener != null) {
                            playStateListener.onRemain(countLimit - playedCount, 0);
                        }
                    }
                }
                if (countLimit == playedCount) {
                    stopPlayback(true);
                    playedCount = 0;
                    countLimit = 0;
                    return;
                }
            }
            // Passes true to playNext. In singleCycle mode, moveIndex keeps the index for this
            // call, so the same track is requested again.
            playNext(true);
        }
        // Reached for every state except the early returns in the Completed branch. It hides
        // chapter loading when playback is running or paused, and updates play statistics.
        onPlayingOrPaused(state);
        updatePlayNum(state);
    }

    private void onPlayingOrPaused(BBState newState) {
        if (newState == BBState.Playing || newState == BBState.Paused) {
            hideLoadingIfChapter();
        }
    }

    private void hideLoadingIfChapter() {
        if (source == BBSource.Chapter) {
            ConfigUtils.hideMusicBarLoading();
        }
    }


    /**
     * Handles notification buttons routed through the service. NEXT passes false to playNext, so
     * at the end of a chapter list the press does nothing. Actions other than NEXT, PREV and PLAY
     * are ignored here.
     */
    @Override
    public void onControlAction(String action) {
        if (action.equals("com.dw.btime.musicplayer.action.NEXT")) {
            playNext(false);
        } else if (action.equals("com.dw.btime.musicplayer.action.PREV")) {
            playPrevious();
        } else if (action.equals("com.dw.btime.musicplayer.action.PLAY")) {
            startPlayCurrent();
        }
    }

    /**
     * Does nothing when already stopped, so the controller's onStop is not reported twice. The
     * controller receives the last position together with the previous source and ids recorded by
     * selectItem.
     */
    void stopPlayback(boolean movetonext) {
        if (state == BBState.Stopped)
            return;
        if (controllerFactory != null) {
            BTLog.d("LastIds", "currentMusicId = " + currentMusicId + ", lastMusicId = " + lastMusicId +
                    ", currentSetId = " + currentSetId + ", lastSetId = " + lastSetId +
                    ", bbSource = " + source + ", lastSource = " + lastSource);
            controllerFactory.onStop(currentPosition, lastSetId, lastMusicId, lastSource);
        }
        if (musicService != null) {
            musicService.stop(movetonext);
        }
    }

    void pausePlayback() {
        if (musicService != null) {
            musicService.pause(false);
        }
    }

    private void tryAudioFocus() {
        if (musicService != null) {
            musicService.tryToGetAudioFocus();
        }
    }

    private void recoverFocus() {
        if (musicService != null) {
            musicService.recover();
        }
    }

    /**
     * When the limit has already run out, marks the countdown as not started and reports timeLimit
     * as the remaining time to listeners.
     */
    private void checkTimeLimitExpired() {
        if (timeLimit > 0) {
            long current = System.currentTimeMillis();
            long remain = timeLimit - (current - timeLimitStart);
            if (remain <= 0) {
                timeLimitNotStarted = true;
                if (playStateListeners != null) {
                    for (int i = 0; i < playStateListeners.size(); i++) {
                        OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                        if (playStateListener != null) {
                            playStateListener.onRemain(0, timeLimit);
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts the countdown ticks only while time remains, replacing any tick already queued.
     */
    private void rescheduleTimeLimit() {
        if (timeLimit > 0) {
            long current = System.currentTimeMillis();
            long remain = timeLimit - (current - timeLimitStart);
            if (remain > 0) {
                handler.removeMessages(MSG_REFRESH_LIMIT);
                handler.sendEmptyMessageDelayed(MSG_REFRESH_LIMIT,
                        REFRESH_LIMIT_TIME);
            }
        }
    }

    /**
     * From Stopped, it requests the current source again, so a URL fetch precedes playback. From
     * Paused, it recovers focus, resumes the countdown and sets needResume. Other states only
     * refresh limits and focus.
     */
    void onFocusGainedResume() {
        notifyRemain();
        checkTimeLimitExpired();
        tryAudioFocus();
        if (state == BBState.Stopped) {
            playSource(source);
        } else if (state == BBState.Paused) {
            recoverFocus();
            rescheduleTimeLimit();
            needResume = true;
        }
    }

    /**
     * Unlike onFocusGainedResume, a stopped player starts the current item at once from its file
     * or URL. The countdown and needResume are updated whatever the state.
     */
    void onFocusGainedPlay() {
        notifyRemain();
        checkTimeLimitExpired();
        tryAudioFocus();
        if (state == BBState.Stopped) {
            startPlayCurrent();
        } else if (state == BBState.Paused) {
            recoverFocus();
        }
        rescheduleTimeLimit();
        needResume = true;
    }

    /**
     * Picks the source in this order: a non-empty localFile, then a non-empty cachedFile,
     * otherwise the URL for streaming. Logs and ad tracking run only when the music id differs
     * from lastMusicId. If neither a file nor a URL exists, it broadcasts key_music_not_exist and
     * hides chapter loading.
     */
    void startPlayCurrent() {
        BBMusicItem item = getCurrentItem();
        boolean newplay = false;
        if (item != null) {
            if (item.musicId != lastMusicId) {
                newplay = true;
            }
            //优先使用本地文件
            String filename = null;
            // A file counts only if it exists and has a non-zero length, so an empty or partial
            // placeholder falls through to the next option.
            if (!TextUtils.isEmpty(item.localFile)) {
                File file = new File(item.localFile);
                if (file.exists() && file.length() > 0) {
                    filename = item.localFile;
                }
            }
            if (TextUtils.isEmpty(filename) && !TextUtils.isEmpty(item.cachedFile)) {
                File file = new File(item.cachedFile);
                if (file.exists() && file.length() > 0) {
                    filename = item.cachedFile;
                }
            }
            if (!TextUtils.isEmpty(filename) || !TextUtils.isEmpty(item.url)) {
                startServicePlay(filename, item.url, item.cachedFile, item.downloadWhenPlaying);
                if (newplay && controllerFactory != null) {
                    controllerFactory.startPlayLog(currentSetId, currentMusicId, source);
                }
                //统计
                if (newplay) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Url", item.url);
                    AliAnalytics.logEventV3("EventV3",
                            "",
                            "Playing_Audio",
                            item.getExtValue("key_log_track_info"), params);
                    try {
                        if (item.getExtObjValue("key_track_api_list") instanceof List) {
                            addTrackLog((List<AdTrackApi>) item.getExtObjValue("key_track_api_list"),
                                    2);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                hideLoadingIfChapter();
                DWMessageLoopMgr.getMessageLooper().sendMessage("key_music_not_exist", Message.obtain());
                if (DWUtils.DEBUG) {
                    BTLog.w("BBMusicPlayer", "startPlay: local file not exists and url is empty");
                }
            }
        }
    }

    /**
     * The prepare timer starts only when a service exists to play; otherwise the request is
     * dropped silently.
     */
    private void startServicePlay(String filename, String url, String cachedfile, boolean save) {
        BTLog.d("BBMusicPlayer", "startPlay: filename = " + filename + ", url = " + url + ", cachedFile = " + cachedfile);
        if (musicService != null) {
            prepareStartTime = System.currentTimeMillis();
            musicService.startPlay(filename, url, cachedfile, save);
        }
    }

    /**
     * Describes the current selection to the controller. The same music id is sent as both
     * chapterId and audioId, the set id is narrowed to int for fmId, and the manual argument is
     * passed through as isNext.
     */
    private BBApiRequest buildApiRequest(boolean manual) {
        BBApiRequest request = new BBApiRequest();
        request.fmId = (int)currentSetId;
        request.bbPlayMode = playMode;
        request.chapterId = currentMusicId;
        request.audioId = currentMusicId;
        request.isNext = manual;
        request.bbSource = source;
        request.listener = this;
        if (currentMusicItem != null) {
            request.secret = currentMusicItem.secret;
        }
        return request;
    }

    /**
     * Lets the controller store the current item's position, for example before switching tracks
     * or on each chapter check.
     */
    private void updateProgress() {
        if (controllerFactory != null) {
            controllerFactory.onProgressUpdate(currentMusicItem, currentServicePosition());
        }
    }

    /**
     * Looks at the wrapped neighbour in the given direction. It counts as playable when all items
     * are allowed or the neighbour allows trying.
     */
    private boolean hasPlayableItem(boolean next) {
        BBMusicItem item = getNeighborItem(next);
        return item != null && (allowAllTry || item.allowTry);
    }

    /**
     * True only for a chapter source whose neighbour index would fall off the start or end of
     * playList. Chapter lists do not wrap around.
     */
    private boolean hasChapterNext(boolean next) {
        return source == BBSource.Chapter && isIndexOutOfRange(next);
    }

    private void notifyPayInterceptors() {
        if (interceptors != null) {
            for (OnBBInterceptor interceptor : interceptors) {
                if (interceptor == null) {
                    continue;
                }
                interceptor.onPayInterceptor();
            }
        }
    }

    /**
     * Used where the URL is requested with isNext false through playSource. Both the movement and
     * the selection are recorded as the previous item.
     */
    private void advanceIndexAndPlay(boolean next, boolean manual) {
        moveIndex(next, manual);
        selectItemAndRecord(currentIndex);
        playSource(source);
    }

    /**
     * At the end of a chapter list, a call with manual true pauses and rewinds to 0, and a call
     * with manual false does nothing. With no source, it moves and plays directly. Otherwise a
     * neighbour the user may not play triggers the interceptors. FM moves and plays while it is
     * still inside the list. At the FM boundary, and for every other source, the controller is
     * asked with isNext true and onResponse completes the switch.
     */
    void playNext(boolean manual) {
        manualNext = manual;
        updateProgress();
        if (manual) {
            if (hasChapterNext(true)) {
                pausePlayback();
                seekService(0);
                notifyPosition(0);
                return;
            }
        } else {
            if (hasChapterNext(true)) {
                return;
            }
        }

        if (source == BBSource.None) {
            advanceIndexAndPlay(true, manual);
        } else {
            if (!hasPlayableItem(true)) {
                notifyPayInterceptors();
                if (manual) {
                    pausePlayback();
                    seekService(0);
                    notifyPosition(0);
                }
                return;
            }
            if (source == BBSource.FM) {
                if (!isIndexOutOfRange(true)) {
                    advanceIndexAndPlay(true, manual);
                    return;
                }
            } else {
                // Non-FM sources move the index here and fetch the URL of the new item through the
                // request below.
                moveIndex(true, manual);
                selectItemAndRecord(currentIndex);
            }
            // For FM past the end of the list, this request returns more items, which onResponse
            // merges through mergePlayList.
            if (controllerFactory != null) {
                controllerFactory.request(buildApiRequest(true));
            }
        }
    }

    /**
     * Mirrors playNext in the backward direction. A chapter already at its first item stays put
     * and FM requests earlier items.
     */
    void playPrevious() {
        manualNext = false;
        updateProgress();
        if (hasChapterNext(false)) {
            return;
        }
        if (source == BBSource.None) {
            advanceIndexAndPlay(false, false);
        } else {
            if (!hasPlayableItem(false)) {
                notifyPayInterceptors();
                return;
            }
            if (source == BBSource.FM) {
                if (!isIndexOutOfRange(false)) {
                    advanceIndexAndPlay(false, false);
                    return;
                }
            } else {
                moveIndex(false, false);
                selectItemAndRecord(currentIndex);
            }
            if (controllerFactory != null) {
                controllerFactory.request(buildApiRequest(false));
            }
        }
    }


    /**
     * Chapter positions from the UI are converted to player time before seeking.
     */
    void seekTo(int pos) {
        if (source == BBSource.Chapter) {
            pos = correctUIToPlayer(pos);
        }
        seekService(pos);
    }

    private int correctUIToPlayer(int pos) {
        if (jumpSeekListener != null) {
            pos = jumpSeekListener.correctUIToPlayer(pos);
        }
        return pos;
    }

    private int correctPlayerToUI(int pos) {
        if (jumpSeekListener != null) {
            pos = jumpSeekListener.correctPlayerToUI(pos);
        }
        return pos;
    }

    /**
     * Maps a polled player position to the position playback should jump to. The handler seeks
     * when the result differs.
     */
    private int correctPlayer(int pos) {
        if (jumpSeekListener != null) {
            pos = jumpSeekListener.correctPlayer(pos);
        }
        return pos;
    }

    /**
     * If the id is not in playList, currentIndex stays where it was and the current index is
     * replayed.
     */
    void playMusic(long id) {
        selectIndexById(id);
        selectItemAndRecord(currentIndex);
        playSource(source);
    }

    private void selectIndexById(long id) {
        if (playList == null || playList.isEmpty()) {
            return;
        }
        for (int i = 0; i < playList.size(); i++) {
            BBMusicItem item = playList.get(i);
            if (item == null) {
                continue;
            }
            if (item.musicId == id) {
                currentIndex = i;
                return;
            }
        }
    }

    /**
     * With a null playList, only a negative index counts as out of range.
     */
    private boolean isIndexOutOfRange(boolean next) {
        int temp = next ? currentIndex + 1 : currentIndex - 1;
        return temp < 0 || (playList != null && temp >= playList.size());

    }

    /**
     * Wraps around. With 3 items, the next neighbour of index 2 is index 0 and the previous
     * neighbour of index 0 is index 2. For an empty list it returns null through getItemAt.
     */
    private BBMusicItem getNeighborItem(boolean next) {
        int temp = next ? currentIndex + 1 : currentIndex - 1;
        if (next) {
            if (playList != null && temp < playList.size()) {
                temp = temp;
            } else {
                temp = 0;
            }
        } else {
            if (temp >= 0) {
                temp = temp;
            } else {
                if (playList != null && !playList.isEmpty()) {
                    temp = playList.size() - 1;
                } else {
                    temp = 0;
                }
            }
        }
        return getItemAt(temp);
    }

    private BBMusicItem getItemAt(int index) {
        if (playList != null && index >= 0 && index < playList.size()) {
            return playList.get(index);
        }
        return null;
    }

    /**
     * @param next    下一首
     * @param restart 是否重置
     */
    private void moveIndex(boolean next, boolean restart) {
        // singleCycle with restart set keeps the index, so the same item plays again. All other
        // cases step and wrap around the list ends.
        if (playMode == BBPlayMode.singleCycle && restart) {
            return;
        }

        if (next) {
            currentIndex++;
            if (playList == null || currentIndex >= playList.size()) {
                currentIndex = 0;
            }
        } else {
            currentIndex--;
            if (currentIndex < 0) {
                if (playList != null && !playList.isEmpty()) {
                    currentIndex = playList.size() - 1;
                } else {
                    currentIndex = 0;
                }
            }
        }
    }

    /**
     * Falls back to the first entry when no item has the id, so startPlaylist plays from the top
     * of the list instead of failing.
     */
    private BBMusicItem findItemById(List<BBMusicItem> list, long id) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (BBMusicItem item : list) {
            if (item != null && item.musicId == id) {
                return item;
            }
        }
        return list.get(0);
    }

    /**
     * 选择一个列表播放
     *
     * @param playinglist 正在播放的列表
     * @param id          id
     * @param refresh     是否立即开始播放
     * @param allowall    是否都能播放
     * @param next        不可播放时是否提示
     * @param last        不可播放时是否播放其后第一首可播放的音频
     */
    void startPlaylist(List<BBMusicItem> playinglist,
                       long id,
                       boolean refresh,
                       boolean allowall,
                       boolean next,
                       boolean last) {
        // Picks the requested item, or the first one if the id is absent. FM forces random mode
        // and keeps the list order as given. Chapter forces order mode. Other sources keep the
        // current mode. If the item was filtered out, the tip and last flags decide what happens
        // next.
        if (playinglist == null || playinglist.isEmpty()) {
            return;
        }

        BBMusicItem item = findItemById(playinglist, id);
        if (item == null)
            return;

        id = item.musicId;

        allowAllTry = allowall;
        originList = playinglist;

        BBSource tempSource = item.bbSource;
        if (tempSource == BBSource.FM) {
            playMode = BBPlayMode.random;
        } else if (tempSource == BBSource.Chapter) {
            //优先使用此模式
            playMode = BBPlayMode.order;
        }

        if (playMode == BBPlayMode.random) {
            if (tempSource == BBSource.FM) {
                playList = originList;
            } else {
                playList = new ArrayList<>(originList);
                Collections.shuffle(playList);
            }
        } else {
            playList = originList;
        }

        filterPlayable(playList);

        // The item survived filtering. If the same track from the same source is already playing,
        // listeners are only refreshed. Otherwise playback stops, the item is selected, the source
        // and set are stored, and a URL is requested if refresh is set.
        if (playList.contains(item)) {
            notifyCurrentId(id);
            if (tempSource == source) {
                if (state == BBState.Playing && id == currentMusicId) {
                    notifyRemain();
                    hideLoadingIfChapter();
                    notifyCurrentPercent();
                    source = tempSource;
                    currentSetId = currentMusicItem.setId;
                    return;
                } else if (state == BBState.Playing || state == BBState.Paused) {
                    updateProgress();
                }

                selectItemAndRecord(currentIndex);
                // Stopping happens after selectItemAndRecord, so the controller's onStop receives
                // the ids recorded for the track just left.
                stopPlayback(false);
                if (!refresh) {
                    source = tempSource;
                    currentSetId = currentMusicItem.setId;
                    return;
                }
                source = tempSource;
                currentSetId = currentMusicItem.setId;
                playSource(source);
            } else {
                if (state == BBState.Playing || state == BBState.Paused) {
                    updateProgress();
                }
                selectItemAndRecord(currentIndex);
                stopPlayback(false);
                if (!refresh) {
                    source = tempSource;
                    currentSetId = currentMusicItem.setId;
                    return;
                }
                source = tempSource;
                currentSetId = currentMusicItem.setId;
                playSource(source);
            }
        } else {
            if (next) {
                showCannotPlayTip(item);
            }
            // Plays the first item after the requested one in originList that is still in
            // playList. If there is none, it starts at index 0.
            if (last && !playList.isEmpty()) {
                int indexOf = originList.indexOf(item);
                for (int i = indexOf + 1; i < originList.size(); i++) {
                    BBMusicItem listItem = originList.get(i);
                    if (listItem != null && playList.contains(listItem)) {
                        selectIndexAndPlayById(listItem.musicId);
                        return;
                    }
                }
                selectIndex(0);
            }
        }
    }

    /**
     * A failure stops playback and reports the switch as failed. A response for a source other
     * than the current one is ignored, so late answers for an old playlist do nothing. Otherwise
     * the URLs are applied, the old track is stopped and the new one starts through
     * onFocusGainedPlay.
     */
    @Override
    public void onResponse(BBApiResponse response) {
        if (!response.success) {
            stopPlayback(false);
            hideLoadingIfChapter();
            notifyChangeAudio(currentMusicItem, false);
            return;
        }
        if (source != response.bbSource) {
            return;
        }

        pendingIndex = -1;
        if (response.bbSource == BBSource.FM) {
            // playFM false means the response carried a page of FM items but no play URL. The
            // items are merged and a second request asks for the audio URL, and the method returns
            // until that request is answered.
            if (!response.playFM) {
                mergePlayList(response.bbMusicItemList, response.isNext);
                BBApiRequest bar = buildApiRequest(response.isNext);
                bar.requestFMAudio = true;
                if (controllerFactory != null) {
                    controllerFactory.request(bar);
                }
                return;
            } else {
                applyResponseUrl(response.playId, response.playUrl);
            }
        } else if (response.bbSource == BBSource.Chapter) {
            applyChapterUrls(response.bbMusicItemList);
        } else if (response.bbSource == BBSource.None) {
            applyResponseUrl(response.playId, response.playUrl);
        }

        stopPlayback(false);
        notifyChangeAudio(currentMusicItem, true);
        onFocusGainedPlay();
    }

    /**
     * Sets the URL and the derived cache path on the matching entry of both lists. It then
     * reselects currentIndex without recording, so currentMusicItem is refreshed while the
     * previous-track fields stay as they are.
     */
    private void applyResponseUrl(long audioId, String url) {
        if (playList != null) {
            for (int i = 0; i < playList.size(); i++) {
                BBMusicItem item = playList.get(i);
                if (item != null && item.musicId == audioId) {
                    item.cachedFile = BaseMusicItemFactory.generateCachedChapterPath(url,
                            item.setId, item.musicId, item.secret);
                    item.url = url;
                    break;
                }
            }
        }
        if (originList != null) {
            for (int i = 0; i < originList.size(); i++) {
                BBMusicItem item = originList.get(i);
                if (item != null && item.musicId == audioId) {
                    item.cachedFile = BaseMusicItemFactory.generateCachedChapterPath(url,
                            item.setId, item.musicId, item.secret);
                    item.url = url;
                    break;
                }
            }
        }
        updateUrl(audioId, url);
        selectItem(currentIndex, false);
    }

    /**
     * Appends new items for next, or prepends them for previous, then plays the merged originList
     * in its own order. The new current item is the one nearest the old list. Merging [C,D] after
     * [A,B] gives [A,B,C,D] with index 2 (C); merging [X,Y] before gives [X,Y,A,B] with index 1
     * (Y). If no item can play, nothing changes.
     */
    private void mergePlayList(List<BBMusicItem> newItems, boolean next) {
        boolean empty = filterPlayable(newItems);
        if (empty) {
            return;
        }
        BBMusicItem origItem;
        if (originList == null) {
            originList = new ArrayList<>();
        }
        if (next) {
            origItem = newItems.get(0);
            originList.addAll(newItems);
        } else {
            originList.addAll(0, newItems);
            origItem = newItems.get(newItems.size() - 1);
        }
        playList = originList;
        if (origItem == null) {
            currentIndex = 0;
        } else {
            notifyCurrentId(origItem.musicId);
        }

        selectItem(currentIndex, false);
    }

    /**
     * Only the first fetched item is used. Its URL and duration are copied onto the matching
     * entries, and it becomes the current selection.
     */
    private void applyChapterUrls(List<BBMusicItem> fetchedList) {
        if (fetchedList == null || fetchedList.isEmpty())
            return;

        BBMusicItem current = fetchedList.get(0);
        if (current == null)
            return;

        if (playList != null) {
            for (int i = 0; i < playList.size(); i++) {
                BBMusicItem item = playList.get(i);
                if (item != null && item.musicId == current.musicId) {
                    item.url = current.url;
                    item.duration = current.duration;
                    break;
                }
            }
        }
        if (originList != null) {
            for (int i = 0; i < originList.size(); i++) {
                BBMusicItem item = originList.get(i);
                if (item != null && item.musicId == current.musicId) {
                    item.url = current.url;
                    item.duration = current.duration;
                    break;
                }
            }
        }
        notifyCurrentId(current.musicId);
        selectItem(currentIndex, false);
    }

    /**
     * Runs on every Playing state, so periodic progress reports run only for chapter sources.
     */
    private void updateChapterCheck() {
        if (source == BBSource.Chapter) {
            startChapterChecking();
        } else {
            stopChapterChecking();
        }
    }

    /**
     * Guards chapterChecker, so a run that is already queued when checking stops does not
     * reschedule itself.
     */
    private boolean chapterChecking = false;

    // 章节播放时定期上报进度
    private Runnable chapterChecker = new Runnable() {
        @Override
        public void run() {
            // Each run reports progress and queues the next run, which keeps the loop going until
            // stopChapterChecking clears the flag.
            if (chapterChecking) {
                BTLog.d("BBMusicPlayer", "run: checking");
                updateProgress();
                scheduleChapterCheck();
            }
        }
    };

    /**
     * Posts without a delay, so the first report happens at once and later ones every
     * CHAPTER_CHECK_DELAY.
     */
    private void startChapterChecking() {
        chapterChecking = true;
        if (handler != null) {
            handler.post(chapterChecker);
        }
    }

    private void scheduleChapterCheck() {
        if (handler != null) {
            handler.postDelayed(chapterChecker, CHAPTER_CHECK_DELAY);
        }
    }

    private void stopChapterChecking() {
        if (handler != null) {
            handler.removeCallbacks(chapterChecker);
        }
        chapterChecking = false;
    }

    private void notifySeekToLast(int percent) {
        if (playStateListeners != null) {
            for (int i = 0; i < playStateListeners.size(); i++) {
                OnBBMusicPlayStateListener playStateListener = playStateListeners.get(i);
                if (playStateListener != null) {
                    playStateListener.onSeekToLast(percent);
                }
            }
        }
    }

    /**
     * Resumes from the position the controller stored for this item. It reports it as a percentage
     * of the duration; for example, 45000 ms of 180000 ms gives 25. Without a controller, lastSeek
     * stays -1, which seekService ignores.
     */
    @Override
    public void onSeekToLast() {
        int lastSeek = -1;
        if (controllerFactory != null) {
            lastSeek = controllerFactory.getLastPlayTime(currentMusicItem);
        }
        BTLog.d("BBMusicPlayer", "onSeekToLast: " + lastSeek + "ms");
        seekService(lastSeek);
        int percent = -1;
        int duration = getDuration();
        if (duration > 0) {
            percent = lastSeek * 100 / duration;
        }
        notifySeekToLast(percent);
    }

    /**
     * Reports the current progress through the same onSeekToLast callback, which is used when
     * startPlaylist finds the track already playing.
     */
    private void notifyCurrentPercent() {
        int duration = getDuration();
        int pos = currentServicePosition();
        int percent = -1;
        if (duration > 0) {
            percent = pos * 100 / duration;
        }
        notifySeekToLast(percent);
    }

    /**
     * Clears the seeking flag so the next seek is accepted, then saves and reports the new
     * position.
     */
    @Override
    public void onSeekCompleted() {
        seeking = false;
        updateProgress();
        notifyPosition(getPositionIfActive());
    }

    private void addTrackLog(List<AdTrackApi> trackApiList, int action) {
        if (trackApiList == null) {
            return;
        }
        ConfigHandleUtils.addMonitorLog(context, trackApiList, action);
    }

    /**
     * Copies the current selection into the previous-track fields. stopPlayback then reports it as
     * the track being stopped.
     */
    void saveLastState() {
        lastMusicItem = currentMusicItem;
        lastMusicId = currentMusicId;
        lastSetId = currentSetId;
        lastSource = source;
    }

    private void playSource(BBSource bbSource) {
        // bbType 为 3 时无需请求地址，直接播放
        if (currentMusicItem != null && currentMusicItem.bbType == 3) {
            stopPlayback(false);
            notifyChangeAudio(currentMusicItem, true);
            onFocusGainedPlay();
            return;
        }
        // The request is answered in onResponse, which starts playback once the URL is known.
        requestSource(bbSource);
    }

    /**
     * The request always carries isNext false. FM sources also ask for the audio URL directly.
     */
    private void requestSource(BBSource bbSource) {
        BBApiRequest request = buildApiRequest(false);
        if (bbSource == BBSource.FM) {
            request.requestFMAudio = true;
        }
        if (controllerFactory != null) {
            controllerFactory.request(request);
        }
    }

    /**
     * Shows a toast only while the top activity is resumed and the item reports isDown. Otherwise
     * the tip is skipped silently.
     */
    private void showCannotPlayTip(BBMusicItem item) {
        Activity topActivity = ActivityStack.getTopActivity();
        if (topActivity != null && AppUtils.isAppResume(topActivity) && item != null) {
            String tip = "";
            if (item.isDown()) {
                tip = context.getResources().getString(R.string.audio_can_not_play_tips);
            }
            if (!TextUtils.isEmpty(tip)) {
                ToastUtils.show(topActivity, tip);
            }
        }
    }

    /**
     * Unlike playMusic, non-FM sources request with isNext true.
     */
    private void selectIndexAndPlayById(long musicId) {
        selectIndexById(musicId);
        selectItemAndRecord(currentIndex);
        if (source == BBSource.FM) {
            playSource(source);
        } else {
            if (controllerFactory != null) {
                controllerFactory.request(buildApiRequest(true));
            }
        }
    }

    /**
     * Does not check the index. selectItem ignores an index outside playList, and the request
     * still describes the previous selection.
     */
    private void selectIndex(int index) {
        currentIndex = index;
        selectItemAndRecord(currentIndex);
        if (source == BBSource.FM) {
            playSource(source);
        } else {
            if (controllerFactory != null) {
                controllerFactory.request(buildApiRequest(true));
            }
        }
    }

    /**
     * Removes null and unplayable items in place, walking backwards so each removal does not shift
     * entries that have not been checked yet. It returns true when the list is null, empty, or
     * emptied by filtering.
     */
    private boolean filterPlayable(List<BBMusicItem> items) {
        if (items == null || items.isEmpty()) {
            return true;
        }
        //移除不可播放的音频
        for (int i = items.size() - 1; i >= 0; i--) {
            BBMusicItem item = items.get(i);
            if (item == null || !item.canPaly()) {
                items.remove(i);
            }
        }
        return items.isEmpty();
    }


    private long playStartElapsed = 0;

    /**
     * Reports play statistics to the controller. On Playing it records the start time and sends 0
     * as the time listened. On Completed, Paused or Stopped it sends the milliseconds since that
     * start, for example 90000 after a minute and a half. elapsedRealtime is used so changes to
     * the wall clock do not distort the figure.
     */
    private void updatePlayNum(BBState state) {
        if (controllerFactory == null) {
            return;
        }
        if (state == BBState.Playing) {
            playStartElapsed = SystemClock.elapsedRealtime();
            controllerFactory.updatePlayNumOnline(currentMusicItem,
                    0, currentServicePosition(), state);
        } else if (state == BBState.Completed || state == BBState.Paused || state == BBState.Stopped) {
            // Only the first end state after a Playing state is reported, because the start time
            // is reset to 0 here.
            if (playStartElapsed != 0) {
                int duration = (int) (SystemClock.elapsedRealtime() - playStartElapsed);
                playStartElapsed = 0;
                //本次播放时间，本次播放的位置
                controllerFactory.updatePlayNumOnline(currentMusicItem,
                        duration, currentServicePosition(), state);
            }
        }
    }

    /**
     * Returns the item that was selected before the current one.
     */
    public BBMusicItem getLatMusicItem() {
        return lastMusicItem;
    }
}
