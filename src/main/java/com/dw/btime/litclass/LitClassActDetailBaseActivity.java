/*
 * Shows the detail page of a class activity as one list. The inherited mItems holds typed BaseItem
 * rows: a description head, photos, videos, activity audio, a received/unreceived tab head with
 * its member rows, remark info and static rows. LitActDetailAdapter turns each row's itemType into
 * one of the inner views and binds it. A single AudioPlayer plays one audio row at a time; the
 * AudioHolder tag set on it records which row is playing, and player callbacks find that row again
 * by its isHomework flag to push state and percent progress into the item and, when on screen, its
 * view. Seek positions are cached under mActId for activity audio or
 * KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS for homework audio. Two message receivers reset those caches
 * and store the shared-activity response before calling the onActivityInfoGetted hook.
 */
package com.dw.btime.litclass;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.ActivityHandlerUtils;
import com.dw.btime.AddCommentHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.media.AudioPlayer;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.config.view.AudioPlayerView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.litclass.ActivitySharedRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.litclass.view.LitClassNoticeReceItemView;
import com.dw.btime.litclass.view.LitClassNoticeUnReceItemView;
import com.dw.btime.litclass.view.NoticeDesItem;
import com.dw.btime.litclass.view.NoticeReceivedItem;
import com.dw.btime.litclass.view.NoticeUnreceivedItem;
import com.dw.btime.litclass.view.ReceivedEmptyItem;
import com.dw.btime.litclass.view.ReceivedEmptyView;
import com.dw.btime.litclass.view.ReceivedHeadItem;
import com.dw.btime.litclass.view.RemarkInfoItem;
import com.dw.btime.litclass.view.RemarkInfoView;
import com.dw.btime.media.largeview.ShareLargeViewActivity;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.utils.ImageUrlUtil;
import com.dw.btime.util.BTActivityUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BTVideoItem;
import com.dw.btime.view.Common;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LitClassActDetailBaseActivity extends BTListBaseActivity implements View.OnTouchListener,
        AudioPlayer.OnErrorListener, AudioPlayer.OnStateChangedListener, LitClassNoticeReceItemView.OnRemarkClickListener,
        LitClassNoticeUnReceItemView.OnRemindClickListener {

    /**
     * Which member list the tab head shows; mCurTab holds one of these two values and a tab click
     * switches it.
     */
    protected static final int TAB_RECEIVED = 0;
    protected static final int TAB_UNRECEIVE = 1;

    /**
     * Row kinds used both as BaseItem.itemType and as the adapter's view type, so every value must
     * stay within 0..12 to fit getViewTypeCount, which returns 13; adding a kind means raising
     * that count as well.
     */
    protected static final int TYPE_DES = 0;
    protected static final int TYPE_PHOTO = 1;
    protected static final int TYPE_ACTI_AUDIO = 2;
    protected static final int TYPE_VIDEO = 3;
    protected static final int TYPE_RECEIVE_HEAD = 4;
    protected static final int TYPE_DEVIDER = 5;
    protected static final int TYPE_RECEIVED = 6;
    protected static final int TYPE_UNRECEIVED = 7;
    protected static final int TYPE_RECEIVED_EMPTY = 8;
    protected static final int TYPE_UNRECEIVED_EMPTY = 9;
    protected static final int TYPE_REMARK_INFO = 10;
    protected static final int TYPE_SUBMIT_TITLE = 11;
    protected static final int TYPE_NOT_NEED_SUBMIT = 12;

    /**
     * Selected tab, read when binding the empty rows and by the tab head's selection look; the
     * page starts on the received tab.
     */
    protected int mCurTab = TAB_RECEIVED;
    /**
     * Avatar pixel size from dimension resources, copied onto avatar FileItems in getView before
     * loading so the image loader targets this size.
     */
    protected int mAvatarWidth;
    protected int mAvatarHeight;
    /**
     * Class and activity ids from the launching intent, 0 when absent; mActId also keys the
     * activity-audio seek cache and is returned to the caller by back().
     */
    protected long mCid = 0;
    protected long mActId = 0;
    protected int mYear;
    protected int mMonth;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mRight;
    /**
     * Comment input helper; null until initAddCommentHelper runs, and every use in this class
     * checks for null first.
     */
    protected AddCommentHelper mAddCommentHelper;
    /**
     * Activity data taken from the shared-activity response; null until that response arrives
     * successfully.
     */
    protected Activity mLitActivity = null;
    /**
     * Activity row whose fileItemList gives the start index for the large viewer; openLargeView
     * does nothing while it is null.
     */
    protected LitActivityItem mLitActItem = null;
    /**
     * Members shown under the received and unreceived tabs; their sizes drive the tab labels, and
     * hasUnRemind scans the unreceived list.
     */
    protected List<NoticeReceivedItem> mReceivedItemList;
    protected List<NoticeUnreceivedItem> mUnReceivedItemList;
    protected LitClassActDetailBaseActivity.LitActDetailAdapter mAdapter;
    protected LitClass mLitClass;
    /**
     * True between onPause and onResume; the shared-activity receiver reads it to hold back error
     * messages while the page is not in front.
     */
    protected boolean mPause = false;
    protected int mRequestId = 0;
    protected TitleBarV1 mTitleBar;
    /**
     * Set from the "frommsg" extra; when true, back() returns a result even if mDataChanged is
     * false, and the flag is passed on to the large viewer.
     */
    protected boolean mFromMsg = false;
    /**
     * Set from the "from_album" extra; when true, openLargeView returns at once, so photo taps on
     * the activity path open nothing.
     */
    protected boolean mFromAlbum = false;
    /**
     * Track info of the loaded activity, sent with the image-view log event in openLargeView.
     */
    protected String mLogTrackInfo;
    protected String mSecret;
    protected boolean mIsActOwner;
    protected MonitorTextView mBottomTv;
    protected View mBottomView;
    /**
     * When true, back() sets RESULT_OK with the activity id and the isDelete flag before
     * finishing.
     */
    protected boolean mDataChanged = false;
    protected AudioPlayer mAudioPlayer;
    //for backKey
    private boolean mBackKeyDown = false;
    protected boolean mIsModuleSkip = false;
    /**
     * Sent back to the caller as the "activity_remove" extra by back().
     */
    protected boolean isDelete = false;
    /**
     * Fixed key used in place of mActId for homework audio, both as the player's audioId and as
     * the seek-cache key, so homework and activity audio keep separate cached positions.
     */
    public static final long KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS = -10000;

    /**
     * Reads the launch extras with defaults (ids 0, flags false, year and month 0) and builds the
     * page's one AudioPlayer with this activity as error and state listener. The audio code later
     * reads the player's tag without a null check, so the player must exist from here on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenWidth = BTScreenUtils.getScreenWidth(this);
        mScreenHeight = BTScreenUtils.getScreenHeight(this);
        mAvatarWidth = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_item_avatar_width);
        mAvatarHeight = getResources().getDimensionPixelSize(R.dimen.lit_class_notice_list_item_avatar_height);
        Intent intent = getIntent();
        if (intent != null) {
            mCid = intent.getLongExtra("lit_class_id", 0);
            mActId = intent.getLongExtra("actId", 0);
            mSecret = intent.getStringExtra("secret");
            mIsModuleSkip = intent.getBooleanExtra("is_module_skip", false);
            mFromMsg = intent.getBooleanExtra("frommsg", false);
            mFromAlbum = intent.getBooleanExtra("from_album", false);
            mYear = intent.getIntExtra("year", 0);
            mMonth = intent.getIntExtra("month", 0);
        }

        mAudioPlayer = new AudioPlayer();
        mAudioPlayer.setOnErrorListener(this);
        mAudioPlayer.setOnStateChangedListener(this);
    }

    /**
     * Builds the comment helper on the view with id root, so it must run after a layout holding
     * that id has been set as content; it marks the helper as used from the class module and
     * passes the module-skip flag on.
     */
    protected void initAddCommentHelper() {
        View rootView = findViewById(R.id.root);
        mAddCommentHelper = new AddCommentHelper(this, rootView);
        mAddCommentHelper.setFromLitClass(true);
        mAddCommentHelper.setModuleSkip(mIsModuleSkip);
    }

    /**
     * Moves the music stream one step up or down, showing the system volume UI with a feedback
     * sound; onKeyUp calls it for the two volume keys.
     */
    public void updateVolume(boolean incre) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (incre) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                            | AudioManager.FLAG_PLAY_SOUND);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
                            | AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Stops audio with release false when the page leaves the front; onStop stops it again with
     * release true.
     */
    @Override
    public void onPause() {
        super.onPause();
        mPause = true;
        stopAudio(false);
    }

    /**
     * Clears the paused flag and restarts the inherited file loading, which is skipped while
     * mIsScroll is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        mPause = false;
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAudio(true);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Results other than RESULT_OK are dropped before anything else, so neither the comment helper
     * nor the large-view check ever sees a cancelled result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (mAddCommentHelper != null) {
            mAddCommentHelper.onActivityResult(requestCode, resultCode, data);
        }
        // The large viewer started by openLargeView reports a deletion with the "act_delete"
        // extra, and the page then closes.
        if (requestCode == DWCommonUtils.REQUEST_CODE_LARGE_VIEW && data != null) {
            if(data.getBooleanExtra("act_delete", false)){
                finish();
            }
        }
    }

    /**
     * Stops file loading before the superclass teardown, then stops and releases the player,
     * empties and drops both member lists and destroys the comment helper; the fields are nulled
     * so later callbacks that check for null do nothing.
     */
    @Override
    public void onDestroy() {
        stopFileLoad();
        super.onDestroy();
        stopAudio(true);
        if (mReceivedItemList != null) {
            mReceivedItemList.clear();
            mReceivedItemList = null;
        }

        if (mUnReceivedItemList != null) {
            mUnReceivedItemList.clear();
            mUnReceivedItemList = null;
        }

        if (mAddCommentHelper != null) {
            mAddCommentHelper.onDestroy();
            mAddCommentHelper = null;
        }

        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    /**
     * Head row for TYPE_DES showing description, owner, relative creation time, an optional
     * deadline and the owner avatar; it is also the image loader target for that avatar.
     */
    class DesHeadView extends LinearLayout implements ITarget {
        private MonitorTextView desView;
        private MonitorTextView ownerView;
        private MonitorTextView timeView;
        private ImageView avatarView;
        private MonitorTextView deadlineView;
        private boolean isHomework;

        public DesHeadView(Context context) {
            super(context);
            LayoutInflater flater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View itemView = flater.inflate(R.layout.lit_class_notice_detail_head, this, true);

            desView = (MonitorTextView)itemView.findViewById(R.id.tv_act_des);
            ownerView = (MonitorTextView)itemView.findViewById(R.id.tv_owner);
            timeView = (MonitorTextView)itemView.findViewById(R.id.tv_time);
            avatarView = (ImageView)itemView.findViewById(R.id.iv_avatar);
            deadlineView = (MonitorTextView)itemView.findViewById(R.id.tv_deadline);
        }

        /**
         * Fills the head from a NoticeDesItem, and a null item leaves the view as it was. The
         * description hides when empty, while owner and time text are only written when non-empty,
         * so an empty value keeps whatever text the view already had.
         */
        public void bindDes(NoticeDesItem item) {
            if (item != null) {
                if (!TextUtils.isEmpty(item.des)) {
                    desView.setVisibility(VISIBLE);
                    desView.setBTText(item.des);
                } else {
                    desView.setVisibility(GONE);
                }

                if (!TextUtils.isEmpty(item.ownerName)) {
                    ownerView.setBTText(item.ownerName);
                }

                // Turns createTime, read as epoch milliseconds by Date, into a relative span
                // through ConfigCommonUtils.
                CharSequence timeSpan = ConfigCommonUtils.getTimeSpan(LitClassActDetailBaseActivity.this, new Date(item.createTime));
                if (!TextUtils.isEmpty(timeSpan)) {
                    timeView.setBTText(timeSpan);
                }

                // Kept for setAvatar, which picks its fallback image from it.
                isHomework = item.isHomework;

                // The deadline line appears only when needEndTime is set. A positive endTime is
                // formatted with data_format_13 when it is in the current year and with
                // data_format_3 otherwise, then placed into str_lit_homework_end_time; a zero or
                // negative endTime, or an empty formatted string, puts str_vaccine_none into the
                // same template.
                if (item.needEndTime) {
                    deadlineView.setVisibility(VISIBLE);
                    if (item.endTime > 0) {
                        String s;
                        if (DateUtils.isSameYear(item.endTime)) {
                            s = new SimpleDateFormat(getResources().getString(R.string.data_format_13)).format(new Date(item.endTime));
                        } else {
                            s = new SimpleDateFormat(getResources().getString(R.string.data_format_3)).format(new Date(item.endTime));
                        }

                        if (!TextUtils.isEmpty(s)) {
                            deadlineView.setBTText(getResources().getString(R.string.str_lit_homework_end_time, s));
                        } else {
                            deadlineView.setBTText(getResources().getString(R.string.str_lit_homework_end_time,
                                    getResources().getString(R.string.str_vaccine_none)));
                        }
                    } else {
                        deadlineView.setBTText(getResources().getString(R.string.str_lit_homework_end_time,
                                getResources().getString(R.string.str_vaccine_none)));
                    }
                } else{
                    deadlineView.setVisibility(GONE);
                }
            }
        }

        /**
         * Shows the given drawable; on null it falls back to ic_default_avatar only on a work
         * detail page for a homework head, and to ic_relative_default_f in every other case.
         */
        public void setAvatar(Drawable drawable) {
            if (drawable != null) {
                avatarView.setImageDrawable(drawable);
            } else {
                if (isWorkDetail()){
                    if (isHomework) {
                        avatarView.setImageResource(R.drawable.ic_default_avatar);
                    } else {
                        avatarView.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    avatarView.setImageResource(R.drawable.ic_relative_default_f);
                }
            }
        }

        public void loadAvatar(Drawable drawable, int state) {
            setAvatar(drawable);
        }

        /**
         * Loader callbacks: a loaded result is shown, while both placeholder and error pass null
         * so the fallback avatar appears.
         */
        @Override
        public void loadResult(Object drawable, int loadMethod) {
            loadAvatar((Drawable) drawable, loadMethod);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int loadMethod) {
            loadAvatar(null, loadMethod);
        }

        @Override
        public void loadError(Drawable drawable, int loadMethod) {
            loadAvatar(null, loadMethod);
        }
    }


    /**
     * Video row for TYPE_VIDEO: a thumbnail sized to the FileItem display size, and a tap calls
     * playVideo with the bound file item and list position.
     */
    class VideoView2 extends LinearLayout implements ITarget {
        private View contentView;
        private ImageView videoView;
        private ImageView secretTip;
        private FileItem fileItem;
        private int position;

        public VideoView2(Context context) {
            super(context);
            LayoutInflater flater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View itemView = flater.inflate(R.layout.comment_video, this, true);
            contentView = itemView.findViewById(R.id.content);
            contentView = itemView.findViewById(R.id.content);
            secretTip = (ImageView)itemView.findViewById(R.id.secret_tip);
            videoView = (ImageView)itemView.findViewById(R.id.act_video);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(fileItem, position);
                }
            });
        }

        /**
         * Keeps the item and position for the click handler, hides the secret tip, sizes the
         * thumbnail to displayWidth by displayHeight as computed by resolveFileItem, applies the
         * video top margin and shows the loading background until a thumbnail arrives.
         */
        public void bindVideo(FileItem item, int position) {
            fileItem = item;
            this.position = position;
            secretTip.setVisibility(GONE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(item.displayWidth, item.displayHeight);
            } else {
                params.width = item.displayWidth;
                params.height = item.displayHeight;
            }
            videoView.setLayoutParams(params);
            applyTopMargin(contentView, position, TYPE_VIDEO);
            videoView.setBackgroundResource(R.drawable.bg_loading_no_border);
        }

        /**
         * A null drawable shows the thumb_color fill, which is what loadPlaceholder and loadError
         * produce.
         */
        public void setThumbnail(Drawable drawable) {
            if (drawable != null) {
                videoView.setImageDrawable(drawable);
            } else {
                videoView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }

        @Override
        public void loadResult(Object drawable, int loadMethod) {
            showImage((Drawable) drawable, loadMethod);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int loadMethod) {
            showImage((Drawable) null, loadMethod);
        }

        @Override
        public void loadError(Drawable drawable, int loadMethod) {
            showImage((Drawable) null, loadMethod);
        }

        public void showImage(Drawable drawable, int loadMethod) {
            setThumbnail(drawable);
        }
    }

    /**
     * Photo row for TYPE_PHOTO; a tap opens the large viewer through openLargeViewAt with the
     * bound file id and the row's list position.
     */
    class PhotoView extends LinearLayout implements ITarget {
        private ImageView photoView;
        private int position;
        private long fileId;

        public PhotoView(Context context) {
            super(context);
            LayoutInflater flater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View itemView = flater.inflate(R.layout.lit_class_notice_detail_photo, this, true);
            photoView = (ImageView)itemView.findViewById(R.id.iv_content);
            photoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLargeViewAt(fileId, position);
                }
            });
        }

        /**
         * Stores position and file id for the click, sizes the image to the resolved display size
         * and shows the loading background; the item must not be null because its fields are read
         * directly.
         */
        public void bindPhoto(FileItem item, int position) {
            this.position = position;
            fileId = item.id;
            LinearLayout.LayoutParams params = (LayoutParams) photoView.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(item.displayWidth, item.displayHeight);
            } else {
                params.width = item.displayWidth;
                params.height = item.displayHeight;
            }
            photoView.setLayoutParams(params);
            photoView.setBackgroundResource(R.drawable.bg_loading_no_border);
        }

        /**
         * Always center-crops so the bitmap fills the fixed display size; a null drawable shows
         * the thumb_color fill.
         */
        public void setThumbnail(Drawable drawable) {
            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (drawable != null) {
                photoView.setImageDrawable(drawable);
            } else {
                photoView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }

        @Override
        public void loadResult(Object drawable, int loadMethod) {
            showImage((Drawable) drawable, loadMethod);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int loadMethod) {
            showImage((Drawable) null, loadMethod);
        }

        @Override
        public void loadError(Drawable drawable, int loadMethod) {
            showImage((Drawable) null, loadMethod);
        }

        public void showImage(Drawable drawable, int loadMethod) {
            setThumbnail(drawable);
        }
    }

    /**
     * Tag set on the AudioPlayer for the clip now playing. Row lookups use only isHomework; itemId
     * and isActivityAudio take part in toggleAudio's same-clip check, and position holds the last
     * reported playback position.
     */
    public static class AudioHolder extends com.dw.btime.config.media.AudioHolder {
        long itemId;
        boolean isActivityAudio;
        public boolean isHomework;
        int position;
    }

    /**
     * List row for an audio clip: filename is the local path toggleAudio needs to play, url is
     * handed to the player with it, duration feeds the view, and progress is the stored percent so
     * a recycled view can show it again.
     */
    public static class ActiAudioItem extends BaseItem {
        public String filename;
        public String url;
        public int duration;
        public boolean isHomework;
        FileItem fileItem;
        int progress;

        /**
         * Links a FileItem to this row: the file item takes this row's itemType and key, becomes
         * fileItem and is appended to fileItemList, which is created on first use; a null argument
         * is ignored.
         */
        public void update(FileItem item) {
            if (item != null) {
                item.itemType = itemType;
                item.key = key;
                this.fileItem = item;
                if (fileItemList == null){
                    fileItemList = new ArrayList<FileItem>();
                }
                fileItemList.add(item);
            }
        }

        public ActiAudioItem() {
            super(TYPE_ACTI_AUDIO);
        }
    }

    /**
     * Audio row view wrapping an ActivityAudioZone; isHomework, copied from the bound item,
     * decides which audio row a play tap or seek acts on.
     */
    public class ActiAudioView extends LinearLayout {
        private ActivityAudioZone audioZone;
        private ImageView secretTip;
        private View contentView;
        private boolean isHomework;

        public ActiAudioView(Context context) {
            super(context);
            LayoutInflater flater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View itemView = flater.inflate(R.layout.comment_audio, this, true);
            audioZone = (ActivityAudioZone)itemView.findViewById(R.id.audio_zone);
            contentView = itemView.findViewById(R.id.content);
            secretTip = (ImageView)itemView.findViewById(R.id.secret_tip);
            contentView = itemView.findViewById(R.id.content);
            audioZone.setOnPlayViewClickListener(new ActivityAudioZone.OnPlayViewClickListener() {
                @Override
                public void onClick() {
                    // Play taps always pass isActivityAudio false and id 0, so toggleAudio's
                    // same-clip check tells the audio rows apart only by isHomework.
                    toggleAudio(false, 0, isHomework);
                }

                // A seek goes through only when the local file exists or the network is up;
                // otherwise the bar snaps back to 0. On success the seek cache for the row's key
                // is updated first, the player moves only when the playing tag is of the same
                // kind, and updateAudioSeek then recomputes the item's stored progress.
                @Override
                public void onSeekTo(int progress) {
                    File file;
                    ActiAudioItem item = findAudioItem(isHomework);
                    if (item != null && !TextUtils.isEmpty(item.filename)) {
                        file = new File(item.filename);
                    } else {
                        file = null;
                    }
                    if ((file != null && file.exists()) || NetWorkUtils.networkIsAvailable(LitClassActDetailBaseActivity.this)) {
                        if (mAudioPlayer != null) {
                            if (isHomework) {
                                mAudioPlayer.updateSeekCache(progress, KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS);
                            } else {
                                mAudioPlayer.updateSeekCache(progress, mActId);
                            }
                            AudioHolder tag = (AudioHolder) mAudioPlayer.getTag();
                            if (tag != null && tag.isHomework == isHomework) {
                                mAudioPlayer.seekTo(progress);
                            }
                            updateAudioSeek(progress, isHomework);
                        }
                    } else {
                        audioZone.setProgressBar(0);
                    }
                }
            });
        }

        /**
         * Hides the secret tip, applies the audio top margin and binds the stored progress and
         * duration.
         */
        public void setInfo(ActiAudioItem item, int position) {
            secretTip.setVisibility(GONE);
            applyTopMargin(contentView, position, TYPE_ACTI_AUDIO);
            bindAudio(item);
        }

        public void setAudioProgress(int progress) {
            audioZone.setProgressBar(progress);
        }

        public ActivityAudioZone getAudioPlayerView() {
            return audioZone;
        }

        /**
         * Shows the stored percent and an elapsed value of duration times progress over 100, so a
         * duration of 60 at progress 25 shows 15; it also remembers isHomework for the click
         * handlers.
         */
        private void bindAudio(ActiAudioItem item) {
            if (item != null) {
                audioZone.setProgressBar(item.progress);
                audioZone.setDuration(item.duration);
                audioZone.setDurationTv(item.duration * item.progress / 100);
                isHomework = item.isHomework;
            }
        }
    }

    /**
     * Parses item.gsonData into local or remote file data, then fills the display size, cache
     * path, url and existing-file fields that the image loader reads. Local items get a display
     * size and their existing local path, and url stays null; remote items also get url and cache
     * path from ImageUrlUtil. When parsing gives null the method returns before touching any of
     * these fields.
     */
    private void resolveFileItem(FileItem item, boolean isHead) {
        if (item.local) {
            item.fileData = FileDataUtils.createLocalFileData(item.gsonData);
        } else {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
        }
        if (item.fileData == null) {
            return;
        }

        String url = null;
        String file = null;
        String existedFileType = null;
        String existedFile = null;
        int[] size = null;
        int fileSize = 0;
        if (item.local) {
            if (item.fileData instanceof LocalFileData) {
                LocalFileData fileData = (LocalFileData) item.fileData;
                // Missing width or height count as 0; getImageDisplaySize receives the screen
                // width with the same padding on both sides and returns a display width and
                // height, in that order.
                int height = fileData.getHeight() != null ? fileData.getHeight() : 0;
                int width = fileData.getWidth() != null ? fileData.getWidth() : 0;
                int padding = getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding);
                size = Common.getImageDisplaySize(mScreenWidth, padding, padding, width, height);
                item.displayWidth = size[0];
                item.displayHeight = size[1];
                file = fileData.getExistFilePath();
            }
        } else {
            if (item.fileData instanceof FileData) {
                FileData fileData = (FileData) item.fileData;
                int height = fileData.getHeight() != null ? fileData.getHeight() : 0;
                int width = fileData.getWidth() != null ? fileData.getWidth() : 0;
                int padding = getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding);
                size =  Common.getImageDisplaySize(mScreenWidth, padding, padding, width, height);
                item.displayWidth = size[0];
                item.displayHeight = size[1];
                // The returned array is read by index: 0 is the url and 1 the cache file; when
                // index 2 is "larger" and index 4 is set, 2 and 4 become the existing-file type
                // and path, with the size parsed from index 5.
                String[] fileUrls = ImageUrlUtil.getFitinImageUrl((FileData) item.fileData, item.displayWidth, item.displayHeight, true);
                if (fileUrls != null) {
                    url = fileUrls[0];
                    file = fileUrls[1];
                    if ("larger".equals(fileUrls[2]) && fileUrls[4] != null) {
                        existedFileType = fileUrls[2];
                        existedFile = fileUrls[4];
                        fileSize = Integer.parseInt(fileUrls[5]);
                    }
                }
            }
        }

        // A tall display size whose getRadio value passes 2.5 is cut to a square; for a 300 by 900
        // size with such a value the height becomes 300.
        if (item.displayWidth < item.displayHeight && DWBitmapUtils.getRadio(size) > 2.5f) {
            item.displayHeight = item.displayWidth;
        }
        item.cachedFile = file;
        item.url = url;
        item.fileSize = fileSize;
        item.existedFile = existedFile;
        item.existedFileType = existedFileType;
    }

    /**
     * Tab head row with received and unreceived tabs, labelled with the sizes of the two member
     * lists, or 0 when a list is null.
     */
    class TabHeadView extends LinearLayout {
        private MonitorTextView receivedTv;
        private MonitorTextView unreceivedTv;
        private ImageView receivedIcon;
        private ImageView unreceivedIcon;

        public TabHeadView(Context context) {
            super(context);
            LayoutInflater flater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View itemView = flater.inflate(R.layout.lit_class_notice_receive_head, this, true);

            receivedTv = (MonitorTextView)itemView.findViewById(R.id.tv_tab_received);
            unreceivedTv = (MonitorTextView)itemView.findViewById(R.id.tv_tab_unreceived);
            receivedIcon = (ImageView)itemView.findViewById(R.id.iv_tab_received);
            unreceivedIcon = (ImageView)itemView.findViewById(R.id.iv_tab_unreceived);

            if (mReceivedItemList != null) {
                receivedTv.setBTText(getResources().getString(R.string.str_litclass_notice_received,
                        mReceivedItemList.size()));
            } else {
                receivedTv.setBTText(getResources().getString(R.string.str_litclass_notice_received, 0));
            }

            // Clicking the tab already shown does nothing. Otherwise mCurTab changes first, the
            // tab look follows, updateTabItem runs, the adapter is told to refresh and the bottom
            // view is updated last, so each step sees the new tab.
            receivedTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurTab == TAB_RECEIVED) {
                        return;
                    }

                    mCurTab = TAB_RECEIVED;
                    updateTabState();
                    updateTabItem();
                    notifyDataChanged();
                    updateBottomView();
                }
            });

            if (mUnReceivedItemList != null) {
                unreceivedTv.setBTText(getResources().getString(R.string.str_litclass_notice_unreceived,
                        mUnReceivedItemList.size()));
            } else {
                unreceivedTv.setBTText(getResources().getString(R.string.str_litclass_notice_unreceived, 0));
            }
            unreceivedTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurTab == TAB_UNRECEIVE) {
                        return;
                    }

                    mCurTab = TAB_UNRECEIVE;
                    updateTabState();
                    updateTabItem();
                    notifyDataChanged();
                    updateBottomView();
                }
            });

            updateTabState();
        }

        /**
         * Marks the tab held in mCurTab as selected and shows its indicator icon while hiding the
         * other; the null guard covers a call before the text views exist.
         */
        private void updateTabState() {
            if (receivedTv == null || unreceivedTv == null) {
                return;
            }

            if (mCurTab == TAB_RECEIVED) {
                receivedTv.setSelected(true);
                receivedIcon.setVisibility(VISIBLE);
                unreceivedTv.setSelected(false);
                unreceivedIcon.setVisibility(GONE);
            } else {
                receivedTv.setSelected(false);
                receivedIcon.setVisibility(GONE);
                unreceivedTv.setSelected(true);
                unreceivedIcon.setVisibility(VISIBLE);
            }
        }

        /**
         * Refreshes both labels from the current list sizes on each bind. subType 4 uses the
         * received and unreceived strings, 7 uses the completed and uncompleted strings, and any
         * other value leaves the labels as they were.
         */
        public void updateTabText(int subType) {
            if (subType == 4) {
                if (receivedTv != null) {
                    if (mReceivedItemList != null) {
                        receivedTv.setBTText(getResources().getString(R.string.str_litclass_notice_received,
                                mReceivedItemList.size()));
                    } else {
                        receivedTv.setBTText(getResources().getString(R.string.str_litclass_notice_received, 0));
                    }

                }

                if (unreceivedTv != null) {
                    if (mUnReceivedItemList != null) {
                        unreceivedTv.setBTText(getResources().getString(R.string.str_litclass_notice_unreceived,
                                mUnReceivedItemList.size()));
                    } else {
                        unreceivedTv.setBTText(getResources().getString(R.string.str_litclass_notice_unreceived, 0));
                    }

                }
            } else if (subType == 7) {
                if (receivedTv != null) {
                    if (mReceivedItemList != null) {
                        receivedTv.setBTText(getResources().getString(R.string.str_litclass_work_completed,
                                mReceivedItemList.size()));
                    } else {
                        receivedTv.setBTText(getResources().getString(R.string.str_litclass_work_completed, 0));
                    }

                }

                if (unreceivedTv != null) {
                    if (mUnReceivedItemList != null) {
                        unreceivedTv.setBTText(getResources().getString(R.string.str_litclass_work_uncompleted,
                                mUnReceivedItemList.size()));
                    } else {
                        unreceivedTv.setBTText(getResources().getString(R.string.str_litclass_work_uncompleted, 0));
                    }

                }
            }
        }
    }

    /**
     * Returns the first audio row whose isHomework equals the argument, or null when mItems is
     * null or holds no such row; every audio lookup in this class likewise stops at the first
     * match of a kind.
     */
    private ActiAudioItem findAudioItem(boolean isHomework) {
        if (mItems == null) {
            return null;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_ACTI_AUDIO) {
                ActiAudioItem item1 = (ActiAudioItem) item;
                if (isHomework && item1.isHomework) {
                    return item1;
                } else if (!isHomework && !item1.isHomework) {
                    return item1;
                }
            }
        }
        return null;
    }

    /**
     * If the playing tag matches on all three fields, a playing clip pauses and a paused one
     * resumes. Any other existing tag, including a match that is neither playing nor paused, stops
     * and releases the current clip before a new start. Nothing starts when the row has no
     * filename, even with a url. The new tag's audioId is mActId, or the homework key for homework
     * audio, matching the seek-cache keys.
     */
    private void toggleAudio(boolean isActivityAudio, long id, boolean isHomework) {
        String filename = null;
        String url = null;
        AudioHolder tag = (AudioHolder) mAudioPlayer.getTag();
        if (tag != null) {
            if (tag.isActivityAudio == isActivityAudio && tag.itemId == id && tag.isHomework == isHomework) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pausePlay();
                    return;
                } else if (mAudioPlayer.isPaused()) {
                    mAudioPlayer.startFromPaused();
                    return;
                }
            }
            stopAudio(true);
        }
        ActiAudioItem audioItem = findAudioItem(isHomework);
        if (audioItem != null) {
            filename = audioItem.filename;
            url = audioItem.url;
        }
        if (filename == null) {
            return;
        }
        tag = new AudioHolder();
        tag.itemId = id;
        tag.audioId = mActId;
        tag.isActivityAudio = isActivityAudio;
        tag.isHomework = isHomework;
        if (isHomework) {
            tag.audioId = KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS;
        }
        mAudioPlayer.startPlay(filename, url, tag);
    }

    /**
     * Null-safe stop; release true is used on stop, on destroy and when switching clips, release
     * false on pause.
     */
    private void stopAudio(boolean release) {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopPlay(release);
        }
    }

    /**
     * Maps the audio row of the tag's kind to its on-screen ActivityAudioZone, or null when the
     * row is missing or scrolled off. Row i is visible when first - headerCount <= i < first -
     * headerCount + childCount; with one header, first 3 and 5 children, rows 2 to 6 are visible
     * and row 4 is child 2.
     */
    private View findAudioView(AudioHolder tag) {
        if (mItems == null) {
            return null;
        }

        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == TYPE_ACTI_AUDIO && ((ActiAudioItem) item).isHomework == tag.isHomework) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return null;
        }

        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getChildCount();

        if (index < first - headerCount || index >= first - headerCount + lastIndex) {
            return null;
        }

        View view = mListView.getChildAt(index - first + headerCount);
        ActiAudioView audioView = (ActiAudioView) view;
        return audioView.getAudioPlayerView();
    }

    /**
     * Forwards a player state to the visible audio view, handling both view classes the lookup may
     * return.
     */
    private void updateAudioState(AudioHolder tag, int state) {
        View view = findAudioView(tag);
        if (view != null) {
            if (view instanceof AudioPlayerView) {
                ((AudioPlayerView) view).stateChanged(state);
            } else if (view instanceof ActivityAudioZone) {
                ((ActivityAudioZone) view).stateChanged(state);
            }
        }
    }

    /**
     * Only changes flagged as user-driven reach the view. State 0 also clears the tag position and
     * sets the row's progress to 0, a value onPosition never pushes because it skips zero
     * percents.
     */
    @Override
    public void onStateChanged(int state, boolean user) {
        AudioHolder tag = (AudioHolder) mAudioPlayer.getTag();
        if (tag != null && user) {
            updateAudioState(tag, state);
            if (state == 0) {
                tag.position = 0;
                updateAudioProgress(0, tag.isHomework);
            }
        }
    }

    /**
     * Works only while the playing row is on screen. For an ActivityAudioZone each positive
     * position is cached under the row's key; the position is then turned into a percent of the
     * view's duration, so 15000 of 60000 gives 25. A zero duration returns early, which avoids
     * dividing by zero, and a zero percent is not pushed.
     */
    @Override
    public void onPosition(int position) {
        AudioHolder tag = (AudioHolder) mAudioPlayer.getTag();
        if (tag == null) {
            return;
        }
        View view = findAudioView(tag);
        if (view == null) {
            return;
        }
        tag.position = position;
        long duration = 0;
        if (view instanceof AudioPlayerView) {
            if (position > 0) {
                ((AudioPlayerView) view).setPosition(position);
            }
            duration = ((AudioPlayerView) view).getDuration();
        } else if (view instanceof ActivityAudioZone) {
            duration = ((ActivityAudioZone) view).getDuration();
            if (position > 0 && mAudioPlayer != null) {
                if (tag.isHomework) {
                    mAudioPlayer.updateSeekCache(position, KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS);
                } else {
                    mAudioPlayer.updateSeekCache(position, mActId);
                }
            }
        }

        if (duration <= 0) {
            return;
        }

        int progress = (int) (position * 100 / duration);
        if (progress > 0) {
            updateAudioProgress(progress, tag.isHomework);
        }
    }

    /**
     * Stores the percent, capped at 100 so 103 becomes 100, on the first audio row of the given
     * kind and pushes it to that row's view when on screen; an off-screen row shows the stored
     * value when bound again. The instanceof check leaves any other view at that child index
     * untouched.
     */
    private void updateAudioProgress(int progress, boolean isHomework) {
        if (mItems == null) {
            return;
        }
        if (mListView == null) {
            return;
        }
        if (progress > 100) {
            progress = 100;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == TYPE_ACTI_AUDIO && ((ActiAudioItem) item).isHomework == isHomework) {
                ((ActiAudioItem) item).progress = progress;
                View view = mListView.getChildAt(i - first + headerCount);
                if (view != null && view instanceof ActiAudioView) {
                    try {
                        ((ActiAudioView) view).setAudioProgress(progress);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    /**
     * Player errors are shown as a message for the error code.
     */
    @Override
    public void onError(int what) {
        CommonUI.showError(this, what);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Resets a cached seek position to 0: arg1 1 resets the homework key, and otherwise the
        // activity key is reset only when the message's activity id equals mActId. msg.obj must
        // hold a Long.
        registerMessageReceiver("key_audio_play_progress", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg == null) {
                    return;
                }
                long actId = (Long) msg.obj;
                if (mAudioPlayer != null) {
                    if (msg.arg1 == 1) {
                        mAudioPlayer.updateSeekCache(0, KEY_HOMEWORK_DETAIL_AUDIO_PROGRESS);
                    } else if (actId == mActId) {
                        mAudioPlayer.updateSeekCache(0, mActId);
                    }
                }
            }
        });

        // Response to the shared-activity request. The loading state ends first whatever the
        // outcome. On success the activity, its log track info and the class name title are taken,
        // then the onActivityInfoGetted hook runs.
        registerMessageReceiver("/litclass/shared/acti/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    ActivitySharedRes res = (ActivitySharedRes) msg.obj;
                    if (res != null) {
                        mLitActivity = res.getActivity();
                        if (mLitActivity != null) {
                            mLogTrackInfo = mLitActivity.getLogTrackInfo();
                        }
                        if (!TextUtils.isEmpty(res.getClassName()) && mTitleBar != null) {
                            mTitleBar.setTitleText(res.getClassName());
                        }
                        onActivityInfoGetted();
                    }
                } else if (msg.arg1 == 22005) {
                    // invalid activity id
                    setEmptyVisible(true, false, getResources().getString(R.string.err_activity_invalid_actid));
                } else {
                    // Errors are shown only while the page is in front, preferring the server's
                    // message over the code; the empty view appears only if no rows exist yet, so
                    // a failed refresh keeps content already shown.
                    if (!mPause) {
                        if (!TextUtils.isEmpty(BaseActivity.getErrorInfo(msg))) {
                            CommonUI.showError(LitClassActDetailBaseActivity.this, BaseActivity.getErrorInfo(msg));
                        } else {
                            CommonUI.showError(LitClassActDetailBaseActivity.this, msg.arg1);
                        }
                    }
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    /**
     * Adapter over the inherited mItems; each row's itemType doubles as its view type, so ListView
     * hands back recycled views only of the matching class.
     */
    public class LitActDetailAdapter extends BaseAdapter {
        private Context context;
        public LitActDetailAdapter (Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        /**
         * Ids are positions, so they do not stay stable when rows are added or removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 13;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem info = (BaseItem) getItem(position);
            // Returns the row's itemType directly, which is why item types must stay within 0..12.
            return info.itemType;
        }

        /**
         * Builds or reuses the view for the row type and binds it. Avatar rows reset to the
         * fallback image before starting an async load, so a recycled row does not keep showing
         * the previous avatar while the new one loads. Submit title, not-need-submit and divider
         * rows have nothing to bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem info = (BaseItem) getItem(position);
            if (info == null) {
                return null;
            }
            View itemView = convertView;
            itemView = obtainItemView(itemView, parent, null, info);
            if (itemView != null) {
                if (info.itemType == TYPE_DES) {
                    NoticeDesItem item = (NoticeDesItem) info;
                    DesHeadView b1 = (DesHeadView) itemView;
                    b1.bindDes(item);
                    // The avatar loads at the fixed avatar size set here rather than a size from
                    // the file data.
                    if (item.avatarItem != null) {
                        item.avatarItem.displayWidth = mAvatarWidth;
                        item.avatarItem.displayHeight = mAvatarHeight;
                    }
                    b1.setAvatar((Drawable) null);
                    BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, item.avatarItem, b1);
                } else if (info.itemType == TYPE_ACTI_AUDIO) {
                    ActiAudioItem item = (ActiAudioItem) info;
                    bindAudioView(position, itemView, item);
                } else if (info.itemType == TYPE_PHOTO) {
                    BTVideoItem item = (BTVideoItem) info;
                    bindPhotoView(position, itemView, item);
                } else if (info.itemType == TYPE_VIDEO) {
                    BTVideoItem item = (BTVideoItem) info;
                    bindVideoView(position, itemView, item);
                } else if (info.itemType == TYPE_RECEIVE_HEAD) {
                    ReceivedHeadItem item = (ReceivedHeadItem) info;
                    TabHeadView b1 = (TabHeadView) itemView;
                    b1.updateTabText(item.subType);
                } else if (info.itemType == TYPE_RECEIVED) {
                    NoticeReceivedItem item = (NoticeReceivedItem) info;
                    LitClassNoticeReceItemView b1 = (LitClassNoticeReceItemView) itemView;
                    b1.setInfo(item);
                    b1.setRemarkListener(LitClassActDetailBaseActivity.this);
                    b1.setAvatar((Drawable) null);
                    BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, item.avatarItem, b1);
                } else if (info.itemType == TYPE_UNRECEIVED) {
                    NoticeUnreceivedItem item = (NoticeUnreceivedItem) info;
                    LitClassNoticeUnReceItemView b1 = (LitClassNoticeUnReceItemView) itemView;
                    b1.setInfo(item);
                    b1.setRemindListener(LitClassActDetailBaseActivity.this);
                    b1.setAvatar((Drawable) null);
                    BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, item.avatarItem, b1);
                } else if (info.itemType == TYPE_RECEIVED_EMPTY || info.itemType == TYPE_UNRECEIVED_EMPTY) {
                    ReceivedEmptyItem item = (ReceivedEmptyItem) info;
                    ReceivedEmptyView b1 = (ReceivedEmptyView) itemView;
                    b1.setInfo(mCurTab == TAB_RECEIVED, item.subType);
                } else if (info.itemType == TYPE_REMARK_INFO) {
                    RemarkInfoItem information = (RemarkInfoItem) info;
                    RemarkInfoView view = (RemarkInfoView) itemView;
                    view.setInfo(information);
                    if (information.avatarItem != null) {
                        information.avatarItem.displayWidth = mAvatarWidth;
                        information.avatarItem.displayHeight = mAvatarHeight;
                    }
                    view.setAvatar(null);
                    BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, information.avatarItem, view);
                }
            }
            return itemView;
        }

        /**
         * Uses the first file of the row, resolves its file data only while fileData is still
         * null, binds it, marks it as video for the loader and shows the plain fill before loading
         * the thumbnail.
         */
        private void bindVideoView(int position, View convertView, BTVideoItem item) {
            if (item == null) {
                return;
            }
            if (convertView instanceof VideoView2) {
                VideoView2 view = (VideoView2) convertView;
                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }
                if (fileItem != null && fileItem.fileData == null) {
                    resolveFileItem(fileItem, true);
                }
                view.bindVideo(fileItem, position);

                if (fileItem != null) {
                    fileItem.isVideo = true;
                }
                view.setThumbnail(null);
                BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, fileItem, view);
            }
        }

        /**
         * Uses the first file of the row, resolves it once while fileData is null, binds it and
         * shows the plain fill until the loader delivers the thumbnail.
         */
        private void bindPhotoView(int position, View view, BTVideoItem item) {
            if (item == null) {
                return;
            }
            if (view instanceof PhotoView) {
                PhotoView view2 = (PhotoView) view;
                FileItem fileItem = null;
                if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                    fileItem = item.fileItemList.get(0);
                }
                if (fileItem != null && fileItem.fileData == null) {
                    resolveFileItem(fileItem, item.first);
                }
                view2.bindPhoto(fileItem, position);
                view2.setThumbnail(null);
                BTImageLoader.loadImage(LitClassActDetailBaseActivity.this, fileItem, view2);
            }
        }

        /**
         * Binds the row and syncs its play button: the player's current state is shown only when
         * the tag is of the same kind and not flagged as activity audio, which ActiAudioView taps
         * never set, and play state 2 also resets the shown position to 0. Every other case shows
         * state 0.
         */
        private void bindAudioView(int position, View view, ActiAudioItem item) {
            if (item == null) {
                return;
            }
            if (view instanceof ActiAudioView) {
                ActiAudioView audioView = (ActiAudioView) view;
                audioView.setInfo(item, position);
                ActivityAudioZone audioPlayerView = audioView.getAudioPlayerView();
                if (audioPlayerView != null) {
                    AudioHolder tag = (AudioHolder) mAudioPlayer.getTag();
                    if (tag != null && !tag.isActivityAudio && tag.isHomework == item.isHomework) {
                        audioPlayerView.stateChanged(mAudioPlayer.getPlayState());
                        if (mAudioPlayer.getPlayState() == 2) {
                            audioPlayerView.setPosition(0);
                        }
                    } else {
                        audioPlayerView.stateChanged(0);
                    }
                }
            }
        }

        /**
         * Creates a view for the row type only when nothing can be recycled. The divider is an
         * ImageView filled with bg_card_item at the divider height, and an unknown type returns
         * the view argument, which getView passes as null.
         */
        private View obtainItemView(View convertView, ViewGroup parent, View view, BaseItem info) {
            View itemView = convertView;
            if (itemView == null) {
                if (info.itemType == TYPE_DES) {
                    itemView = new DesHeadView(context);
                } else if (info.itemType == TYPE_ACTI_AUDIO) {
                    itemView = new ActiAudioView(context);
                } else if (info.itemType == TYPE_PHOTO) {
                    itemView = new PhotoView(context);
                } else if (info.itemType == TYPE_VIDEO) {
                    itemView = new VideoView2(context);
                } else if (info.itemType == TYPE_RECEIVE_HEAD) {
                    itemView = new TabHeadView(context);
                } else if(info.itemType == TYPE_RECEIVED) {
                    itemView = new LitClassNoticeReceItemView(context);
                } else if (info.itemType == TYPE_UNRECEIVED) {
                    itemView = new LitClassNoticeUnReceItemView(context);
                } else if (info.itemType == TYPE_RECEIVED_EMPTY || info.itemType == TYPE_UNRECEIVED_EMPTY) {
                    itemView = new ReceivedEmptyView(context);
                } else if (info.itemType == TYPE_REMARK_INFO) {
                    itemView = new RemarkInfoView(context);
                } else if (info.itemType == TYPE_SUBMIT_TITLE) {
                    // Static layouts inflated against the list without attaching, so the list adds
                    // them itself with proper layout params.
                    itemView = LayoutInflater.from(LitClassActDetailBaseActivity.this).inflate(R.layout.lit_class_homework_title, parent, false);
                } else if (info.itemType == TYPE_NOT_NEED_SUBMIT) {
                    itemView = LayoutInflater.from(LitClassActDetailBaseActivity.this).inflate(R.layout.lit_class_homework_bottom, parent, false);
                } else if (info.itemType == TYPE_DEVIDER) {
                	itemView = new ImageView(context);
                	itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                			getResources().getDimensionPixelSize(R.dimen.lit_class_notice_detail_divider)));
                	((ImageView)itemView).setImageResource(R.color.bg_card_item);
                	((ImageView)itemView).setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                	itemView = view;
                }
            }
            return itemView;
        }
    }

    /**
     * The first row gets the content top padding dimension; other rows get a fixed dp gap by type,
     * 12.5 for the description, 17 for audio and 5 for the rest, truncated to whole pixels, so
     * 12.5dp at density 1.5 gives 18 px. The view's parent must give it FrameLayout params, since
     * existing params are cast to that class.
     */
    private void applyTopMargin(View view, int position, int type) {
        if (view == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        if (type == TYPE_DES) {
            params.topMargin = (position == 0 ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) : (int)(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 12.5f, getResources().getDisplayMetrics() )));
        } else if (type == TYPE_ACTI_AUDIO) {
            params.topMargin = (position == 0 ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) : (int)(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 17f, getResources().getDisplayMetrics() )));
        } else {
            params.topMargin = (position == 0 ? getResources().getDimensionPixelSize(R.dimen.acti_comment_content_padding_top) : (int)(TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics() )));
        }
        view.setLayoutParams(params);
    }

    /**
     * A press on the comment field hides the expression panel and shows the keyboard, then returns
     * false so the field still receives the touch. The guide view consumes down, move and up
     * events so they go no further.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        if(action == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.comment) {
                if (mAddCommentHelper != null) {
                    mAddCommentHelper.setExpressionVisible(false);
                    mAddCommentHelper.showSoftKeyBoard();
                }
            }
            if(view.getId() == R.id.guide){
                return true;
            }
        }else if(action == MotionEvent.ACTION_UP) {
            if(view.getId() == R.id.guide){
                return true;
            }

        } else if(action == MotionEvent.ACTION_MOVE) {
            if(view.getId() == R.id.guide){
                return true;
            }
        }
        return false;
    }

    /**
     * The comment helper sees each key-up first and can consume it. Back acts only when its
     * key-down reached this activity, and back() runs unless checkExpression returns true. Volume
     * keys change the volume once here, and the method still returns false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mAddCommentHelper != null
                && mAddCommentHelper.onKeyUp(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mBackKeyDown) {
                return false;
            }
            mBackKeyDown = false;
            if (mAddCommentHelper == null || !mAddCommentHelper.checkExpression()) {
                back();
            }
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            updateVolume(false);
        }else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateVolume(true);
        }
        return false;
    }

    /**
     * Records back presses so onKeyUp can tell a press that began in this activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBackKeyDown = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume is changed once, on key-up.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns RESULT_OK with the activity id and removal flag when data changed or the page came
     * from a message; otherwise no result is set, so the caller gets the default cancelled result.
     */
    protected void back() {
        if (mDataChanged) {
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("activity_remove",isDelete);
            setResult(RESULT_OK, intent);
        }else if(mFromMsg){
            Intent intent = new Intent();
            intent.putExtra("actId", mActId);
            intent.putExtra("activity_remove",isDelete);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    //TYPE_RECEIVED，TYPE_UNRECEIVED，TYPE_RECEIVED_EMPTY,TYPE_UNRECEIVED_EMPTY，TYPE_RECEIVE_HEAD
    protected void removeAllReceiveItem() {
        // Walks the list from the end so each removal does not shift rows not yet checked; null
        // rows are skipped.
        if (null == mItems || mItems.isEmpty()) {
            return;
        }

        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (null == item) {
                continue;
            }
            if (item.itemType == TYPE_RECEIVED || item.itemType == TYPE_RECEIVED_EMPTY
                    || item.itemType == TYPE_UNRECEIVED || item.itemType == TYPE_UNRECEIVED_EMPTY
                    || item.itemType == TYPE_RECEIVE_HEAD) {
                mItems.remove(item);
            }
        }
    }

    /**
     * Null-safe refresh; it does nothing before the adapter is set or after onDestroy clears it.
     */
    protected void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the activity's files in ShareLargeViewActivity, starting at the index of itemId in
     * mLitActItem.fileItemList, or 0 when not found. The viewer list comes from the activity held
     * by the class manager for mCid and mActId, filtered by LitClassUtils; with no activity or an
     * empty filtered list nothing opens. Delete and favorite permissions are passed along, and the
     * result comes back to onActivityResult.
     */
    private void openLargeView(long itemId) {
        if (mFromAlbum) {
            return;
        }
        if (mLitActItem == null) {
            return;
        }
        List<FileItem> fileItemList = mLitActItem.fileItemList;
        int position = 0;
        if (fileItemList != null) {
            for(int i = 0; i < fileItemList.size(); i++) {
                FileItem item = fileItemList.get(i);
                if(null == item) {
                    continue;
                }
                if (item.id == itemId) {
                    position = i;
                    break;
                }
            }
        }

        Intent intent = new Intent(this, ShareLargeViewActivity.class);
        Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(mCid, mActId);
        if (activity != null) {
            boolean allowActivityDel = BTActivityUtils.isAllowActivityDelInLargeView(activity);
            boolean allowFavor = ActivityHandlerUtils.isAllowActivityFavor(activity);
            List<ActivityItem> itemList = activity.getItemList();
            List<ActivityItem> list = LitClassUtils.filterLitItem(itemList);
            if (!list.isEmpty()) {
                ArrayList<LargeViewParam> infoList = new ArrayList<LargeViewParam>(list.size());
                LargeViewParams info = new LargeViewParams(infoList);
                for (ActivityItem item : list) {
                    LargeViewParam param = new LargeViewParam();
                    param.gsonData = item.getData();
                    info.add(param);
                }
                intent.putExtra("extra_large_view_params", info);
                intent.putExtra("position", position);
                intent.putExtra("allow_delete", allowActivityDel);
                intent.putExtra("allow_favor", allowFavor);
                intent.putExtra("lit_class_id", mCid);
                intent.putExtra("from_lit_class", true);
                intent.putExtra("actId", mActId);
                intent.putExtra("frommsg",mFromMsg);
                startActivityForResult(intent, DWCommonUtils.REQUEST_CODE_LARGE_VIEW);
                // Logged only when the viewer is actually started.
                addLog("View_Image", mLogTrackInfo, null);
            }
        }
    }

    /**
     * On a work detail page, photos of the activity itself open the activity viewer and the others
     * go to toWorkLargeView; since isWorkDetail returns false here, every tap takes the activity
     * path.
     */
    private void openLargeViewAt(long id, int position) {
        if (isWorkDetail()) {
            if (isActivityPosition(position)) {
                openLargeView(id);
            } else {
                toWorkLargeView(id);
            }
        } else {
            openLargeView(id);
        }
    }

    /**
     * position is the row index in mItems; only BTVideoItem rows carry isActivity, and any other
     * row or an out-of-range index counts as false.
     */
    protected boolean isActivityPosition(int position) {
        if (mItems != null && position >= 0 && position < mItems.size()) {
            BaseItem item = mItems.get(position);
            if (item instanceof BTVideoItem) {
                return ((BTVideoItem) item).isActivity;
            }
        }
        return false;
    }

    /**
     * Empty hook, called after a successful shared-activity response has been stored.
     */
    protected void onActivityInfoGetted() {

    }

    /**
     * Member-row remark and remind callbacks; both are empty in this class.
     */
    @Override
    public void onRemark(long duid) {

    }

    @Override
    public void onRemind(long cid, long actId, long duid, boolean isTeacher) {

    }

    /**
     * Empty hook for video taps; VideoView2 calls it with the bound file item and row position.
     */
    protected void playVideo(FileItem item, int position) {

    }


    protected void toWorkLargeView(long itemId) {

    }

    /**
     * Empty hook that tab clicks call before the adapter refresh; updateBottomView below is
     * likewise empty and called after it.
     */
    protected void updateTabItem() {

    }

    /**
     * True when any unreceived member has remindStatus 1; a null or empty list gives false.
     */
    protected boolean hasUnRemind() {
        if (mUnReceivedItemList != null && !mUnReceivedItemList.isEmpty()) {
            for (NoticeUnreceivedItem info : mUnReceivedItemList) {
                if (info != null && info.remindStatus == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends an event through AliAnalytics tagged with this page's name and id plus the given track
     * info and extras.
     */
    protected void addLog(String key, String logTrackInfo, HashMap<String, String> map) {
        AliAnalytics.logLitClassV3(getPageNameWithId(), key, logTrackInfo, map);
    }

    /**
     * Fixed false here; it selects the homework fallback avatar and routes photo taps between the
     * two viewers.
     */
    protected boolean isWorkDetail() {
        return false;
    }

    protected void updateBottomView() {

    }

    /**
     * Recomputes the stored progress of the first audio row of the given kind from a seek value
     * and the visible view's duration, so 30 against a duration of 120 gives 25. Nothing changes
     * when the row is off screen or the duration is 0, and the view's bar is not touched here.
     */
    private void updateAudioSeek(int progress, boolean isHomework) {
        if (mItems == null) {
            return;
        }
        ActiAudioItem audioItem = null;
        int index = -1;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == TYPE_ACTI_AUDIO && ((ActiAudioItem) item).isHomework == isHomework) {
                audioItem = (ActiAudioItem) item;
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        int headerCount = mListView.getHeaderViewsCount();
        int first = mListView.getFirstVisiblePosition();
        int lastIndex = mListView.getChildCount();
        ActivityAudioZone audioPlayerView = null;
        if (index >= first - headerCount && index < first - headerCount + lastIndex) {
            View view = mListView.getChildAt(index - first + headerCount);
            ActiAudioView audioView = (ActiAudioView) view;
            audioPlayerView = audioView.getAudioPlayerView();
        }

        if (audioPlayerView != null) {
            if (audioPlayerView.getDuration() > 0) {
                if (audioItem != null) {
                    audioItem.progress = (progress * 100) / audioPlayerView.getDuration();
                }
            }
        }


    }
}
