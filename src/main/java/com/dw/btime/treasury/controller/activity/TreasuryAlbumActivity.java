/*
 * Displays one audio album: a header with cover art, blurred background, description, source
 * badge, favorite toggle and shuffle button, above a list of the album's audios that start
 * playback through BBMusicHelper. onCreate reads the album from intent extras and either shows
 * TreasuryMgr's cached audios or requests them; when "is_module_skip" is set it requests the whole
 * album by id and builds the header later in bindAlbum. Server responses arrive through the
 * receivers registered in onRegisterMessageReceiver, which match request ids and then call
 * loadAudioItems to rebuild mItems from the manager's cache. Favorite changes are applied
 * optimistically in toggleFavorite, confirmed or reverted by the like/unlike receivers, and
 * reported to the caller by finishWithResult. List scrolling drives the title bar's fade, and
 * animHandler animates the playing-row icon while the player reports Playing.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBPlayMode;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAlbumRes;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.music.ItemSource;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.btime.treasury.item.TreasuryAudioItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.MD5Digest;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a play-state listener through BBMusicHelper.bindHelper in onCreate and removed in
 * onDestroy; onPlay, onPaused and onStopped redraw the rows so the playing icon follows the
 * player.
 */
public class TreasuryAlbumActivity extends BTListBaseActivity implements OnBBMusicPlayStateListener {
    private AlbumAdapter adapter;
    private String picUrl;
    private String albumTitle;
    private String albumDes;
    /**
     * Compared with ItemSource codes in setupHeader to choose the source badge; it stays 0 when
     * neither the intent nor the album supplies a value.
     */
    private int albumSource;
    private int albumId;
    /**
     * True between onPause and onResume; failed responses then skip the error toast, though the
     * empty state is still shown.
     */
    private boolean paused = false;
    /**
     * Favorite state when the data arrived, from the intent or from bindAlbum; finishWithResult
     * compares it with faved to decide whether to return a result.
     */
    private boolean liked = false;
    /**
     * Set only by finishWithResult so that onStop does not move the player into foreground mode
     * while this page is closing.
     */
    private boolean finishing = false;
    /**
     * Id of the pending "/lib/audio/get" request; 0 means none, and the receiver ignores responses
     * whose id does not match.
     */
    private int audiosRequestId = 0;
    /**
     * Favorite state currently shown by the header; toggleFavorite flips it before the server
     * answers and the like/unlike receivers keep or revert it.
     */
    private boolean faved = false;
    /**
     * Non-zero while a like or unlike request is pending; toggleFavorite does nothing until the
     * matching receiver resets it to 0.
     */
    private int likeRequestId = 0;
    /**
     * Level given to playIconDrawable on the next animation tick; cycles 0 through 7.
     */
    private int animLevel = 0;
    /**
     * When true the intent carries only the album id, so title, picture, description, source and
     * like state all come from the album-by-id response.
     */
    private boolean moduleSkip = false;
    private boolean listReady = true;
    /**
     * Forwarded to TreasuryMgr.requestAlbumById in the module-skip path.
     */
    private String itemSecret;

    private View favPromptView;
    private TextView favStateTextView;
    private long bid;
    private int unusedIntC = 0;
    private int unusedIntD = 0;
    private int unusedIntE = 0;
    private boolean unusedFlagF = false;
    private TitleBarV1 titleBar;
    private ImageView backImage;
    private ImageView lollipopImage;
    private View headerView;
    private ImageView blurBgView;
    private ImageView albumThumbView;
    private TextView favTextView;
    private TextView contentNullView;
    private ImageView fmIconView;
    private BBMusicBar musicPlayBar;
    /**
     * Receives every touch on the list and only decides whether the music bar is shown or hidden;
     * it never consumes the event.
     */
    private GestureDetector gestureDetector;
    /**
     * Intent extra "src", -1 when absent, forwarded to requestAlbumById.
     */
    protected int src;
    /**
     * Analytics track info, taken from the intent and replaced by the cached album's or the bound
     * album's value when that value is non-empty.
     */
    private String logTrackInfo;

    // steps the level of the playing icon every 150ms
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 102 is the only message this handler processes; setAnimating, onPaused, onStopped
            // and onDestroy remove it to stop the loop.
            switch (msg.what) {
                case 102:
                    // updatePlayingIcon swaps in a new drawable each time the current row binds,
                    // so the tick always advances the most recently bound icon.
                    if (playIconDrawable != null) {
                        playIconDrawable.setLevel(animLevel);
                    }
                    // Wraps after 7: a tick that sets level 7 leaves animLevel at 8, which is
                    // reset to 0, so the sequence is 0,1,...,7,0,...
                    animLevel++;
                    if (animLevel > 7) {
                        animLevel = 0;
                    }
                    // Re-posts itself, so one call to setAnimating(true) keeps the icon animating
                    // until message 102 is removed.
                    animHandler.sendEmptyMessageDelayed(102, 150);
                    break;
            }
        }
    };

    @Override
    public void setUpStatusBar() {
        DWStatusBarUtils.setStatusBarFullScreenV1(this, false, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xFF000000);
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        mDestroy = false;
        // Loaded before any row binds so the animation handler has a drawable; explicit bounds are
        // required because setCompoundDrawables draws a drawable with the bounds it already has.
        playIconDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
        playIconDrawable.setBounds(0, 0, playIconDrawable.getMinimumWidth(), playIconDrawable.getMinimumHeight());
        // Missing extras fall back to albumId 0, src -1, bid 0 and moduleSkip false.
        if (getIntent() != null) {
            itemSecret = getIntent().getStringExtra("treasury_item_secret");
            moduleSkip = getIntent().getBooleanExtra("is_module_skip", false);
            albumId = getIntent().getIntExtra("treasury_album_id", 0);
            logTrackInfo = getIntent().getStringExtra("logTrackInfo");
            src = getIntent().getIntExtra("src", -1);
            bid = getIntent().getLongExtra("bid", 0);
        }
        // Adds the album id to this page's analytics info.
        pageExtInfo.put("pageitemId", String.valueOf(albumId));
        // A cached copy of the album, when TreasuryMgr has one, supplies a newer logTrackInfo; the
        // other metadata still comes from the intent.
        LibAlbum album = mgr.getAlbum(5, albumId);
        if (album != null && !TextUtils.isEmpty(album.getLogTrackInfo())) {
            logTrackInfo = album.getLogTrackInfo();
        }
        // The caller supplies the metadata in this path; faved starts equal to liked so that
        // finishWithResult reports only a change the user made here.
        if (!moduleSkip) {
            picUrl = getIntent().getStringExtra("treasury_album_pic");
            albumTitle = getIntent().getStringExtra("treasury_album_title");
            albumDes = getIntent().getStringExtra("treasury_album_des");
            albumSource = getIntent().getIntExtra("treasury_album_source", 0);
            liked = getIntent().getBooleanExtra("treasury_album_is_fav", false);
            faved = liked;
        }

        setContentView(R.layout.treasury_audio_list);
        lollipopImage = (ImageView) findViewById(R.id.top_lollipop);
        DWStatusBarUtils.layoutLollipopImg(lollipopImage);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        // Kept so that updateAlpha and setEmptyState can swap the back icon between its light and
        // dark versions.
        backImage = titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });

        // Double-tapping the title scrolls the list back to its top.
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                IdeaViewUtils.moveListViewToTop(mListView);
            }
        });

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        // Besides hiding the empty view, this sets the white title and white back icon used over
        // the dark header artwork.
        setEmptyState(false, false);

        favPromptView = findViewById(R.id.favorite_prompt);
        favStateTextView = favPromptView.findViewById(R.id.tv_favorite_state);
        mListView = (ListView) findViewById(R.id.list);
        // Added before any adapter is set; ListView on older Android releases accepts header and
        // footer views only before setAdapter.
        addFooterSpace();
        // The activity itself receives scroll callbacks: onScroll recomputes the title bar fade
        // and onScrollStateChanged tracks mIsScroll.
        mListView.setOnScrollListener(this);

        // In the module-skip path there is no metadata yet, so the header is first built in
        // bindAlbum once the album response arrives.
        if (!moduleSkip) {
            setupHeader();
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions count header views, so the header offset is subtracted before
                // indexing mItems; a footer tap yields an index equal to mItems.size(), for which
                // getItem returns null.
                int headerViewsCount = mListView.getHeaderViewsCount();
                position = position - headerViewsCount;
                if (adapter != null && adapter.getItem(position) != null) {
                    BaseItem baseItem = (BaseItem) adapter.getItem(position);
                    // Type 1 marks audio rows; loadAudioItems creates every item with that type.
                    if (baseItem.itemType == 1) {
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Manual_Play_Audio"
                                , ((TreasuryAudioItem) baseItem).logTrackInfoV2);
                        // The queue is built from the album's full cached audio list, not only the
                        // tapped row, so playback can continue through the album; the tapped audId
                        // selects the starting track.
                        List<LibAudio> audios = TreasuryMgr.getInstance().getAudios(albumId);
                        List<BBMusicItem> bbMusicItemList = ParentMusicItemFactory.generateBBMusicItemListWithLibAudio(audios, null, ((TreasuryAudioItem) baseItem).albumTitle);
                        if (bbMusicItemList == null) {
                            return;
                        } else {
                            BBMusicHelper.initBBMusicItem(bbMusicItemList, ((TreasuryAudioItem) baseItem).audId, true, true, true, false);
                        }
                    }
                }
            }
        });

        // Shows progress and fetches the album by id; the "/lib/album/get/by/id" receiver binds
        // the header and then fills the list.
        if (moduleSkip) {
            setProgressState(1);
            mgr.requestAlbumById(albumId, itemSecret, src, bid);
        } else {
            // Cached audios are shown at once and refreshed only when the cache entry has expired;
            // with no cache, progress is shown and a request is made. The stored request id lets
            // the receiver accept only this response.
            List<LibAudio> audios = mgr.getAudios(albumId);
            if (audios != null && !audios.isEmpty()) {
                setProgressState(0);
                loadAudioItems();
                //isExpired
                if (DWApiCacheConfig.isCacheExpired("/lib/audio/get", albumId, 2)) {
                    audiosRequestId = mgr.requestTreasuryAudios(albumId, picUrl, albumTitle, true);
                }
            } else {
                setProgressState(1);
                audiosRequestId = mgr.requestTreasuryAudios(albumId, picUrl, albumTitle, true);
            }
        }

        musicPlayBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicPlayBar.updateMusicPlayBar();
        setupGestureDetector();
        // Registers this activity for play-state callbacks; it is paired with unBindHelper in
        // onDestroy.
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
        // Uses the picUrl from the intent; in the module-skip path bindAlbum loads the thumbnail
        // after it has set picUrl.
        if (!moduleSkip) {
            loadAlbumThumb();
        }
        // The empty view swallows touches so they do not reach the list underneath.
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        // Returning false after feeding the detector leaves scrolling and item clicks to the
        // ListView.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    /**
     * Created once. distanceY is the previous y minus the current y, so a finger moving down by
     * 10px or more gives -10 or less and shows the bar, and moving up by 10px or more hides it;
     * smaller movements leave it unchanged.
     */
    private void setupGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (musicPlayBar != null) {
                        if (distanceY <= -10) {
                            musicPlayBar.showMusicPlayBar();
                        } else if (distanceY >= 10) {
                            musicPlayBar.hideMusicPlayBar();
                        }
                    }
                    return false;
                }

            });
        }
    }

    /**
     * Copies only the fields the response actually carries, so a missing value keeps what the
     * intent gave. faved is reset to the server's liked state, and setupHeader then rebuilds the
     * header from the updated fields.
     */
    private void bindAlbum(LibAlbum album) {
        if (album != null) {
            if (!TextUtils.isEmpty(album.getLogTrackInfo())) {
                logTrackInfo = album.getLogTrackInfo();
            }
            if (album.getPicture() != null) {
                picUrl = album.getPicture();
            }
            if (album.getDes() != null) {
                albumDes = album.getDes();
            }
            if (album.getSource() != null) {
                albumSource = album.getSource();
            }
            if (album.getLiked() != null) {
                liked = album.getLiked();
            }
            faved = liked;
            // setupHeader writes the previous albumTitle to the title bar, so the new title is
            // applied right after it.
            setupHeader();
            if (album.getTitle() != null) {
                albumTitle = album.getTitle();
                if (titleBar != null) {
                    titleBar.setTitleText(albumTitle);
                }
            }
            // Runs after setupHeader so the cover loads into the new header's image views, not
            // into the ones just removed.
            loadAlbumThumb();
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Progress is hidden for every response on this path, even one whose id does not match. On
        // success the list is rebuilt from TreasuryMgr's cache; a failure shows the error empty
        // state when no rows exist and otherwise a toast unless the page is paused.
        registerMessageReceiver("/lib/audio/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int id = msg.getData().getInt("requestId", 0);
                setProgressState(0);
                if (audiosRequestId != 0 && audiosRequestId == id) {
                    audiosRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        loadAudioItems();
                    } else {
                        if (mItems == null || mItems.isEmpty()) {
                            setEmptyState(true, true);
                        } else if (!paused) {
                            ConfigCommonUtils.showError(TreasuryAlbumActivity.this, msg.arg1);
                        }
                    }
                }
            }
        });
        // Handled without matching a request id; a successful response for another album is
        // ignored. Otherwise it rebinds the album from its data and then rebuilds the list from
        // TreasuryMgr's cached audios.
        registerMessageReceiver("/lib/album/get/by/id", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (BaseActivity.isMessageOK(message) && message.obj instanceof LibAlbumRes) {
                    LibAlbum data = ((LibAlbumRes) message.obj).getData();
                    if (data != null && data.getId() != null && data.getId().longValue() != albumId) {
                        return;
                    }
                }
                // An album-by-id response that passes the filter above always ends the progress
                // state, whether it succeeded or failed.
                setProgressState(0);
                if (BaseActivity.isMessageOK(message)) {
                    LibAlbumRes res = (LibAlbumRes) message.obj;
                    if (res != null) {
                        bindAlbum(res.getData());
                    }
                    loadAudioItems();
                } else {
                    // Same failure handling as the audio receiver: an empty list switches to the
                    // error empty state, and existing rows stay with a toast unless the page is
                    // paused.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyState(true, true);
                    } else if (!paused) {
                        ConfigCommonUtils.showError(TreasuryAlbumActivity.this, message.arg1);
                    }
                }
            }
        });

        // Handles the add-favorite result for the request toggleFavorite stored. On failure faved
        // goes back to false, undoing the optimistic change; either way the prompt hides one
        // second later.
        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int id = msg.getData().getInt("requestId", 0);
                if (likeRequestId != 0 && likeRequestId == id) {
                    likeRequestId = 0;
                    // 12001: the album is already in the favorites
                    if (BaseActivity.isMessageOK(msg) || msg.arg1 == 12001) {
                        favStateTextView.setText(R.string.str_article_favorite_succeed);
                        faved = true;
                    } else {
                        faved = false;
                        ConfigCommonUtils.showError(TreasuryAlbumActivity.this, msg.arg1);
                    }
                    updateFavDrawable();
                    // Posted on animHandler so that onDestroy's removeCallbacksAndMessages(null)
                    // also drops a pending hide.
                    animHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setFavPromptVisible(false);
                        }
                    }, 1000);
                }
            }
        });

        // Mirror of the like receiver for removal: success keeps faved false, and failure restores
        // it to true and shows the error.
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                int id = msg.getData().getInt("requestId", 0);
                if (likeRequestId != 0 && likeRequestId == id) {
                    likeRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        favStateTextView.setText(R.string.str_article_favroite_canceled);
                        faved = false;
                    } else {
                        faved = true;
                        ConfigCommonUtils.showError(TreasuryAlbumActivity.this, msg.arg1);
                    }
                    updateFavDrawable();
                    animHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setFavPromptVisible(false);
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (mListView != null) {
            listReady = true;
        }
        // Takes the player out of foreground mode while this page is visible; onStop puts it back
        // when the page stops without finishing.
        BBMusicHelper.setUpBBStopForeground();
        // The music bar shows while a track is playing or paused (also one the player started on
        // top, as after "Shuffle all") and is hidden otherwise; the icon animation restarts only
        // while playing.
        if (!isMusicActive()) {
            if (musicPlayBar != null) {
                musicPlayBar.clearAnimation();
                IdeaViewUtils.setViewGone(musicPlayBar);
            }
        } else if (musicPlayBar != null) {
            musicPlayBar.showMusicPlayBarWithNoAnimation();
        }
        // The icon animates only while playing, whereas the bar also stays visible while paused.
        setAnimating(BBMusicHelper.getBBState() == BBState.Playing);
    }

    /**
     * Paused counts as active so that the bar and the current-row highlight remain visible while
     * playback is paused.
     */
    private boolean isMusicActive() {
        return BBMusicHelper.getBBState() == BBState.Playing
                || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only when the page was not closed through finishWithResult and AppUtils reports the app
        // as not resumed.
        if (!finishing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    /**
     * Only an OK result from the audio play screen is handled; it carries an audio id and like
     * flag that update the matching row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ParentExInfo.REQUEST_CODE_TO_TREASURY_AUDIO_PLAY) {
            if (data != null) {
                int itemId = data.getIntExtra("treasury_item_id", 0);
                boolean itemIsLiked = data.getBooleanExtra("treasury_item_liked", false);
                updateLiked(itemId, itemIsLiked);
            }
        }
    }

    /**
     * The tick loop and any pending prompt-hide runnables are dropped, the adapter is detached and
     * mItems cleared, so later callbacks find nothing to draw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;

        BBMusicHelper.unBindHelper(this);
        BBMusicHelper.setUpBBStopForeground();
        if (animHandler != null) {
            animHandler.removeMessages(102);
            animHandler.removeCallbacksAndMessages(null);
        }
        if (musicPlayBar != null) {
            musicPlayBar.onDestroy();
        }
        if (mListView != null) {
            mListView.setAdapter(null);
        }
        adapter = null;
        if (mItems != null) {
            mItems.clear();
        }
    }

    /**
     * Stops at the first row whose audId matches; the adapter is refreshed even when no row
     * matched.
     */
    private void updateLiked(int itemId, boolean itemIsLiked) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryAudioItem audItem = (TreasuryAudioItem) item;
                    if (audItem.audId == itemId) {
                        audItem.liked = itemIsLiked;
                        break;
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Existing ticks are removed first so only one loop runs; the first tick comes after 50ms and
     * each later one 150ms after the previous.
     */
    private void setAnimating(boolean anim) {
        if (anim) {
            if (animHandler != null) {
                animHandler.removeMessages(102);
                animHandler.sendEmptyMessageDelayed(102, 50);
            }
        } else {
            if (animHandler != null) {
                animHandler.removeMessages(102);
            }
        }
    }

    /**
     * Back goes through finishWithResult so a changed favorite state is returned to the caller.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_FLING:
                mIsScroll = true;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mIsScroll = true;
                break;
            case SCROLL_STATE_IDLE:
                mIsScroll = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRemain(int position, long remain) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPosition(int pos) {
    }

    @Override
    public void onSeekToLast(int pos) {
    }

    /**
     * Skipped while the empty view is shown, because setEmptyState has already set the dark title
     * and back icon for the plain background.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mEmpty != null && mEmpty.getVisibility() == View.VISIBLE) {
            return;
        }
        int alpha = computeListAlpha();
        updateAlpha(alpha);
    }

    /**
     * alpha 0 means the header is fully visible: white title and white back icon. Above 127 the
     * dark icon fades in at (alpha-127)*2, e.g. alpha 200 gives 146; at or below 127 the white
     * icon fades out at 255-2*alpha, e.g. alpha 100 gives 55.
     */
    private void updateAlpha(int alpha) {
        if (titleBar != null) {
            titleBar.updateAlpha(alpha);
            if (backImage != null) {
                if (alpha > 127) {
                    int backAlpha = (alpha - 127) * 2;
                    // Snaps the last steps to fully opaque: alpha 250 gives 246, which becomes
                    // 255.
                    if (backAlpha > 240)
                        backAlpha = 255;
                    // mutate() keeps this alpha change from reaching other drawables that share
                    // the same resource state.
                    Drawable draw = getResources().getDrawable(R.drawable.ic_titlebarv1_back_b);
                    if (draw != null) {
                        draw.mutate().setAlpha(backAlpha);
                    }
                    backImage.setImageDrawable(draw);
                } else {
                    int backAlpha = 255 - alpha * 2;
                    // Near the crossover the white icon is hidden entirely: alpha 125 gives 5,
                    // which becomes 0.
                    if (backAlpha < 10) {
                        backAlpha = 0;
                    }
                    Drawable draw = getResources().getDrawable(R.drawable.ic_titlebarv1_back_w);
                    if (draw != null) {
                        draw.mutate().setAlpha(backAlpha);
                    }
                    backImage.setImageDrawable(draw);
                }
            }
            if (alpha > 127) {
                int color = getResources().getColor(R.color.text_normal);
                titleBar.setTitleTextColor(
                        Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
            } else {
                titleBar.setTitleTextColor(Color.argb(255 - alpha, 255, 255, 255));
            }
        }
        if (lollipopImage != null && lollipopImage.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lollipopImage.setAlpha(alpha);
            }

            // On Android M and later, outside dark mode, the status bar text turns dark once the
            // bar is mostly opaque; darkFont keeps the last applied state so the call is made only
            // on a change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DarkCompat.getDarkModeStatus(this)) {
                final boolean darkFontNew = alpha > 127;
                if (darkFontNew != darkFont) {
                    DWStatusBarUtils.setStatusFontColor(this, darkFontNew);
                    darkFont = darkFontNew;
                }
            }
        }
    }

    /**
     * Returns 255 once the first row is scrolled off. Otherwise it scales how far the first child
     * has scrolled up against its height: a 600px header with top -300 gives 300/600*255 = 127.
     */
    private int computeListAlpha() {
        if (mListView == null)
            return 0;
        int firstIndex = mListView.getFirstVisiblePosition();
        if (firstIndex > 0) {
            return 255;
        } else {
            int alpha = 0;
            View firstChild = mListView.getChildAt(0);
            if (firstChild == null)
                return 0;
            int perHeight = firstChild.getHeight();
            if (perHeight <= 0)
                return 0;
            if (firstIndex == 0) {
                int top = firstChild.getTop();
                if (top < 20) {
                    top = -top;
                } else {
                    top = -top + 10;
                }
                alpha = (int) (((float) top / perHeight) * 255);
            }
            return alpha <= 255 ? alpha : 255;
        }
    }

    /**
     * Requires setupHeader to have created favTextView; bounds are set because
     * setCompoundDrawables uses a drawable's existing bounds.
     */
    private void updateFavDrawable() {
        if (faved) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_treasury_album_faved_sel);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favTextView.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_treasury_album_faved_nor);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            favTextView.setCompoundDrawables(drawable, null, null, null);
        }
        int drawablePadding = getResources().getDimensionPixelSize(R.dimen.treasury_album_head_drawable_padding);
        favTextView.setCompoundDrawablePadding(drawablePadding);
    }

    /**
     * A transparent 60dp footer leaves empty space below the last row.
     */
    private void addFooterSpace() {
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(this, 60)));
        mListView.addFooterView(imageView);
    }

    /**
     * Removes a header that is already attached first, so bindAlbum can rebuild it after the data
     * arrives without stacking duplicates. On Lollipop and later a separate height dimension is
     * used for the content area.
     */
    private void setupHeader() {
        if (headerView != null && headerView.getParent() != null) {
            mListView.removeHeaderView(headerView);
        }
        headerView = LayoutInflater.from(this).inflate(R.layout.treasury_audio_list_head, null);
        View contentLl = headerView.findViewById(R.id.content_ll);
        android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLl.getLayoutParams();
        int headHeight = getResources().getDimensionPixelSize(R.dimen.treasury_album_audio_head_height);
        int headHeightL = getResources().getDimensionPixelSize(R.dimen.treasury_album_audio_head_height_lollipop);
        boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isLollipop ? headHeightL : headHeight);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = isLollipop ? headHeightL : headHeight;
        }
        contentLl.setLayoutParams(params);

        TextView desTv = headerView.findViewById(R.id.tv_album_des);
        if (titleBar != null) {
            titleBar.setTitleText(albumTitle);
        }
        if (!TextUtils.isEmpty(albumDes)) {
            desTv.setText(albumDes);
        } else {
            desTv.setText("");
        }
        blurBgView = (ImageView) headerView.findViewById(R.id.iv_blur_bg);
        albumThumbView = (ImageView) headerView.findViewById(R.id.iv_album_thumb);
        favTextView = (TextView) headerView.findViewById(R.id.tv_album_fav);
        fmIconView = (ImageView) headerView.findViewById(R.id.fm_iv);
        // Two source codes show their own badge; every other code, including QBB, hides it.
        if (albumSource == ItemSource.QINGTING_FM.getCode()) {
            fmIconView.setVisibility(View.VISIBLE);
            fmIconView.setImageResource(R.drawable.ic_album_fm);
        } else if (albumSource == ItemSource.XIMALAYA.getCode()) {
            fmIconView.setVisibility(View.VISIBLE);
            fmIconView.setImageResource(R.drawable.ic_album_ximalaya);
        } else if (albumSource == ItemSource.QBB.getCode()) {
            fmIconView.setVisibility(View.GONE);
        } else {
            fmIconView.setVisibility(View.GONE);
        }

        contentNullView = (TextView) headerView.findViewById(R.id.tv_content_null);
        updateFavDrawable();
        favTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        TextView playBtn = (TextView) headerView.findViewById(R.id.tv_play);
        playBtn.setText(R.string.random_to_play_all_audio_head_title);
        // Requires at least one row, the first being an audio item. It switches the player to
        // random mode; unless every track is unplayable, it queues the album, calls bbNext and
        // opens the play screen for whichever track became current.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItems != null && !mItems.isEmpty()) {
                    BaseItem baseItem = mItems.get(0);
                    if (baseItem instanceof TreasuryAudioItem) {
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Random_Play", logTrackInfo);
                        List<LibAudio> audios = TreasuryMgr.getInstance().getAudios(albumId);
                        List<BBMusicItem> bbMusicItemList = ParentMusicItemFactory.generateBBMusicItemListWithLibAudio(audios, null, ((TreasuryAudioItem) baseItem).albumTitle);
                        if (bbMusicItemList == null) {
                            return;
                        } else {
                            BBMusicHelper.setBBPlayMode(BBPlayMode.random);
                            if (allUnplayable(bbMusicItemList)) {
                                BBMusicHelper.initBBMusicItem(bbMusicItemList, ((TreasuryAudioItem) baseItem).audId, false, true, true, false);
                            } else {
                                BBMusicHelper.initBBMusicItem(bbMusicItemList, ((TreasuryAudioItem) baseItem).audId, false, true, false);
                                BBMusicHelper.bbNext();
                                BBMusicItem bbCurMusicItem = BBMusicHelper.getBBCurMusicItem();
                                if(bbCurMusicItem!=null){
                                    TreasuryAudioPlayActivity.statAudioPlayForResult(TreasuryAlbumActivity.this, bbCurMusicItem);
                                }
                            }
                        }
                    }
                }
            }

        });
        // Added as non-selectable, so header taps do not reach the list's item click listener.
        mListView.addHeaderView(headerView, null, false);
    }

    /**
     * Caches the two text views of a recycled row so getView does not call findViewById again.
     */
    static class ViewHolder2 {
        TextView songNameView;
        TextView songDurView;
    }

    /**
     * Acts only on an actual change of visibility, so repeated calls neither restart the fade nor
     * flicker; hiding uses INVISIBLE.
     */
    private void setFavPromptVisible(boolean visible) {
        if (favPromptView == null) {
            return;
        }

        if (visible) {
            if (favPromptView.getVisibility() == View.INVISIBLE || favPromptView.getVisibility() == View.GONE) {
                favPromptView.setVisibility(View.VISIBLE);
                favPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
            }
        } else {
            if (favPromptView.getVisibility() == View.VISIBLE) {
                favPromptView.setVisibility(View.INVISIBLE);
                favPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
            }
        }
    }

    /**
     * Ignored while a like or unlike request is pending. The prompt shows "favoriting" or
     * "cancelling", faved flips right away, and the receivers confirm or revert it; the analytics
     * extra is "1" for adding and "0" for removing.
     */
    private void toggleFavorite() {
        if (likeRequestId == 0) {
            TreasuryMgr mgr = TreasuryMgr.getInstance();
            setFavPromptVisible(true);
            if (faved) {
                AliAnalytics.logParentingV3(getPageNameWithId()
                        , "Collect", logTrackInfo, AliAnalytics.getLogExtInfo(null, "0", null, null, null, null, null, null));
                favStateTextView.setText(R.string.str_article_favroite_cancelling);
                likeRequestId = mgr.requestRemoveFavorite(albumId, 5);
                faved = false;
            } else {
                AliAnalytics.logParentingV3(getPageNameWithId()
                        , "Collect", logTrackInfo, AliAnalytics.getLogExtInfo(null, "1", null, null, null, null, null, null));
                favStateTextView.setText(R.string.str_article_favroiting);
                likeRequestId = mgr.requestAddFavorite(albumId, 5);
                faved = true;
            }

            updateFavDrawable();
        }
    }

    /**
     * Rebuilds mItems from TreasuryMgr's cached audios, reusing an existing item with the same
     * audId after updating it, so the row's liked state is kept. When the cache has no list,
     * nothing changes.
     */
    private void loadAudioItems() {
        List<LibAudio> audios = TreasuryMgr.getInstance().getAudios(albumId);
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (audios != null) {
            TreasuryAudioItem audItem;
            for (int i = 0; i < audios.size(); i++) {
                audItem = null;
                LibAudio audio = audios.get(i);
                if (audio != null) {
                    // Each reused item is removed from the old list, so two audios with the same
                    // id end up with distinct items; an audio without an id looks for id -1.
                    if (mItems != null) {
                        int id = -1;
                        if (audio.getId() != null) {
                            id = audio.getId();
                        }
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == 1) {
                                TreasuryAudioItem item = (TreasuryAudioItem) mItems.get(j);
                                if (item.audId == id) {
                                    item.update(audio, picUrl, albumTitle, albumId);
                                    audItem = item;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    if (audItem == null) {
                        audItem = new TreasuryAudioItem(audio, picUrl, albumId, albumTitle, 1);
                    }
                    // first and last follow the index in the audio list, so a null entry at either
                    // end leaves no row flagged at that end.
                    audItem.first = (i == 0);
                    audItem.last = i == audios.size() - 1;
                    items.add(audItem);
                }
            }
            mItems = items;
            // The adapter is created on first use only; afterwards the existing one is notified
            // because it reads mItems directly.
            if (adapter == null) {
                adapter = new AlbumAdapter(this);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (mItems != null && mItems.size() > 0) {
                setEmptyState(false, false);
            } else {
                setEmptyState(true, false);
            }
        }
    }

    /**
     * The cache file name is the MD5 of the picture URL, or the album id when hashing fails, e.g.
     * "<thumbnail dir>/<md5>.jpg". The result arrives through imageTarget; with no URL, the
     * default thumbnail and background are shown.
     */
    private void loadAlbumThumb() {
        if (!TextUtils.isEmpty(picUrl)) {
            String key = null;
            try {
                MD5Digest md5Digest = new MD5Digest();
                key = md5Digest.md5crypt(picUrl);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            String path;
            if (TextUtils.isEmpty(key)) {
                path = FileConfig.getThumbnailCacheDir() + File.separator + albumId + ".jpg";
            } else {
                path = FileConfig.getThumbnailCacheDir() + File.separator + key + ".jpg";
            }
            if (!TextUtils.isEmpty(path)) {
                int coverWidth = getResources().getDimensionPixelSize(R.dimen.treasury_album_audio_thumb_width);
                int coverHeight = getResources().getDimensionPixelSize(R.dimen.treasury_album_audio_thumb_height);

                ImageLoaderUtil.loadImage(TreasuryAlbumActivity.this,
                        picUrl,
                        path,
                        2,
                        coverWidth,
                        coverHeight,
                        imageTarget,
                        4095);
            }
        } else {
            if (albumThumbView != null) {
                albumThumbView.setImageResource(R.drawable.drawable_album_default_thumb);
            }
            if (blurBgView != null) {
                blurBgView.setImageResource(R.drawable.ic_treasury_album_bg_default);
            }
        }
    }

    /**
     * Rounds the default thumbnail by 5dp; if decoding runs out of memory it falls back to the
     * unrounded resource.
     */
    private void setDefaultThumb() {
        if (albumThumbView != null) {
            try {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.drawable_album_default_thumb);
                Bitmap roundCornerBitmap = DWBitmapUtils.getRoundCornerBitmap(bmp, BTScreenUtils.dp2px(TreasuryAlbumActivity.this, 5));
                albumThumbView.setImageBitmap(roundCornerBitmap);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
                albumThumbView.setImageResource(R.drawable.drawable_album_default_thumb);
            }
        }
        if (blurBgView != null) {
            blurBgView.setImageResource(R.drawable.ic_treasury_album_bg_default);
        }
    }

    /**
     * Reads the activity's mItems directly instead of keeping a copy, so any change to mItems must
     * be followed by notifyDataSetChanged.
     */
    class AlbumAdapter extends BaseAdapter {
        private Context context;

        AlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for out-of-range positions, such as the index computed for a footer
            // tap.
            if (mItems != null && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * Every row uses one layout; an item that is not an audio is returned as the recycled row
         * unchanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TreasuryAudioItem item = null;
            ViewHolder2 holder = null;
            if (null == convertView) {
                holder = new ViewHolder2();
                convertView = LayoutInflater.from(context).
                        inflate(R.layout.album_list_item_new, parent, false);
                holder.songNameView = (TextView) convertView.findViewById(R.id.song_name);
                holder.songDurView = (TextView) convertView.findViewById(R.id.song_dur);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            if (mItems.get(position) != null) {
                int type = mItems.get(position).itemType;
                if (type == 1) {
                    item = (TreasuryAudioItem) mItems.get(position);
                }
            }
            if (item == null) {
                return convertView;
            }
            if (!TextUtils.isEmpty(item.title)) {
                holder.songNameView.setText(item.title);
            } else {
                holder.songNameView.setText("");
            }
            String durationStr = ConfigUtils.getDurationString(item.duration);
            if (!TextUtils.isEmpty(durationStr)) {
                holder.songDurView.setText(durationStr);
            } else {
                holder.songDurView.setText("");
            }
            // Rows flagged as down are greyed and lose the playing icon; other rows get their name
            // color and icon from updatePlayingIcon.
            if (item.isDown()) {
                int color = ContextCompat.getColor(TreasuryAlbumActivity.this, R.color.text_disable_gray);
                holder.songDurView.setTextColor(color);
                holder.songNameView.setTextColor(color);
                holder.songNameView.setCompoundDrawables(null, null, null, null);
            } else {
                int color = ContextCompat.getColor(TreasuryAlbumActivity.this, R.color.text_assist);
                holder.songDurView.setTextColor(color);
                updatePlayingIcon(holder.songNameView, item);
            }
            // Registers the row view for exposure analytics with its item's track info and ad
            // track list.
            String logTrackInfoV2 = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> adTrackApis = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorParentView(convertView, getPageNameWithId(), logTrackInfoV2, adTrackApis);

            return convertView;
        }
    }

    /**
     * 1 shows the spinner, 2 and 3 leave it as it is, and any other value hides it.
     */
    private void setProgressState(int state) {
        if (state == 1) {
            mProgress.setVisibility(View.VISIBLE);
        } else if (state != 3 && state != 2) {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * With the empty view shown, there is no header artwork behind the title bar, so the title,
     * back icon and status bar text switch to dark; hiding it restores the white title and icon.
     */
    private void setEmptyState(boolean visible, boolean error) {
        IdeaViewUtils.setEmptyViewVisible(mEmpty, this, visible, error);
        boolean darkFontNew = false;
        if (visible) {
            darkFontNew = true;
            titleBar.setTitleTextColor(getResources().getColor(R.color.text_normal));
            backImage.setImageResource(R.drawable.ic_titlebarv1_back_b);
            DWStatusBarUtils.setStatusFontColor(this, darkFontNew);
        } else {
            darkFontNew = false;
            titleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
            backImage.setImageResource(R.drawable.ic_titlebarv1_back_w);
        }
    }

    /**
     * Returns a result only when the state differs from the starting one; e.g. liked true and
     * unfavorited here gives treasury_item_liked false for this album id.
     */
    private void finishWithResult() {
        finishing = true;
        if (liked != faved) {
            Intent intent = new Intent();
            intent.putExtra("treasury_item_id", albumId);
            intent.putExtra("treasury_item_liked", faved);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Last status bar font state applied by updateAlpha; false matches the white text set up for
     * the header.
     */
    private boolean darkFont = false;
    /**
     * The placeholder and error callbacks both show the default thumbnail, so a failed load still
     * leaves usable artwork.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable source, int sourceChanged) {
            applyCover(source, sourceChanged);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int sourceChanged) {
            setDefaultThumb();
        }

        @Override
        public void loadError(Drawable placeholder, int sourceChanged) {
            setDefaultThumb();
        }

        // Blurring and corner rounding run on a BTExecutorService thread and the bitmaps are
        // posted back to the main thread. Drawables that are not BitmapDrawables are ignored, and
        // an OutOfMemoryError leaves the current images in place.
        public void applyCover(final Drawable drawable, int sourceChanged) {
            if (blurBgView != null) {
                BTExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (drawable instanceof BitmapDrawable) {
                                Bitmap bitmap1 = ((BitmapDrawable) drawable).getBitmap();
                                Bitmap b = DWBitmapUtils.boxBlurFilter(bitmap1);
                                final Bitmap roundCornerBitmap = DWBitmapUtils.getRoundCornerBitmap(bitmap1, BTScreenUtils.dp2px(albumThumbView.getContext(), 5));
                                LifeApplication.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (albumThumbView != null) {
                                            albumThumbView.setImageBitmap(roundCornerBitmap);
                                        }
                                        if (blurBgView != null) {
                                            blurBgView.setImageBitmap(b);
                                        }
                                    }
                                });
                            }
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    private Drawable playIconDrawable;

    /**
     * A row counts as current when the player is playing or paused and its audId equals the
     * player's music id. The current row gets a fresh icon drawable assigned to playIconDrawable
     * so the tick loop animates it; other rows lose the icon.
     */
    private void updatePlayingIcon(TextView view, TreasuryAudioItem audioItem) {
        if (view != null) {
            long musicId = BBMusicHelper.getBBMusicId();
            BBState state = BBMusicHelper.getBBState();
            boolean isCur = (state == BBState.Playing || state == BBState.Paused);
            isCur = isCur && audioItem.audId == musicId;
            if (!isCur) {
                view.setCompoundDrawables(null, null, null, null);
                view.setTextColor(ContextCompat.getColor(this, R.color.text_normal));
            } else {
                playIconDrawable = null;
                playIconDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
                playIconDrawable.setBounds(0, 0, playIconDrawable.getMinimumWidth(), playIconDrawable.getMinimumHeight());
                view.setCompoundDrawables(null, null, playIconDrawable, null);
                view.setTextColor(ContextCompat.getColor(this, R.color.text_Y1));
            }
        }
    }

    @Override
    public void onBTMore() {
    }

    /**
     * Restarts the tick loop and redraws the rows so the icon moves to the new track.
     */
    @Override
    public void onPlay(BBMusicItem musicItem) {
        setAnimating(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStopped() {
        // Only the tick loop stops; the icon keeps its current level until the next play.
        if (animHandler != null) {
            animHandler.removeMessages(102);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPaused() {
        // Same as onStopped; the row stays highlighted because isMusicActive and updatePlayingIcon
        // treat paused as current.
        if (animHandler != null) {
            animHandler.removeMessages(102);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getPageName() {
        return "Lib_Album_Detail";
    }

    /**
     * An empty list counts as unplayable; null entries are skipped, and one item whose canPaly()
     * is true makes the result false.
     */
    private boolean allUnplayable(List<BBMusicItem> items) {
        if (items.isEmpty())
            return true;
        for (BBMusicItem item : items) {
            if (item != null && item.canPaly()) {
                return false;
            }
        }
        return true;
    }

}
