/*
 * Shows the user's favourite audios, lets them play one tapped audio or a random one through the
 * shared background player, and keeps the list in step with like and unlike events. On create it
 * either draws the favourites TreasuryMgr already holds and asks for changes since their update
 * time, or, with no usable list, runs a full load behind a progress state. Request responses and
 * like/unlike results arrive as looper messages, matched by requestId or item id, and rebuild or
 * patch mItems. The inner adapter renders mItems as one header row followed by audio rows. Player
 * callbacks mark the playing row and drive a looping frame animation of its drawable through
 * self-posted handler messages.
 */
package com.dw.btime.parent.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBSource;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.audio.LibAudio;
import com.dw.btime.dto.audio.LibAudioListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.view.FavAudioItemView;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.controller.activity.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.helper.ParentMusicItemFactory;
import com.dw.btime.treasury.item.TreasuryAudioItem;
import com.dw.core.utils.BTMessageLooper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class FavAudioActivity extends BTListBaseActivity implements OnBBMusicPlayStateListener {
    /**
     * Message code for the playing-indicator animation step; handleMsg reposts it, so a single
     * chain keeps running until something removes it.
     */
    private static final int MSG_DOT_ANI = 102;
    private BBMusicBar musicPlayBar;
    private FavAudioAdapter adapter = null;

    private int albumId;
    private String albumTitle;
    /**
     * Set from the player's current item in onPlay.
     */
    private int playingMusicId;

    /**
     * Id of the outstanding TreasuryMgr request, or 0 when none is pending; the response handler
     * ignores id 0, and onDestroy only cancels a non-zero id.
     */
    private int requestId = 0;

    private TitleBarV1 titleBar;

    /**
     * Indicator drawn beside the playing title. updatePlayingStyle replaces it on each bind and
     * handleMsg steps its level, so the animation acts on whichever instance was bound last.
     */
    private Drawable playingDrawable;
    /**
     * Current animation level, cycled from 0 to 7 by handleMsg.
     */
    private int animFrame = 0;
    private String logTrackInfo;

    /**
     * True while the first full load is outstanding; the list response handler uses it to choose
     * between the full-load path and the incremental-update path.
     */
    private boolean loadingFavs = false;

    /**
     * Launches the page with album id and title extras. A ContextWrapper that is not an Activity
     * is unwrapped one level through getBaseContext; if that base is still not an Activity,
     * nothing is started.
     */
    public static void startToThis(Context context, int albumId, String albumTitle) {
        Intent intent = new Intent(context, FavAudioActivity.class);
        intent.putExtra("treasury_album_id", albumId);
        intent.putExtra("treasury_album_title", albumTitle);
        if(context instanceof Activity){
            context.startActivity(intent);
        }else if(context instanceof ContextWrapper){
            ContextWrapper wrapper=(ContextWrapper)context;
            context=wrapper.getBaseContext();
            if(context instanceof Activity){
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives album id 0. logTrackInfo is only set when getAlbum returns an
        // album, otherwise it stays null for the random-play log.
        albumId = getIntent().getIntExtra("treasury_album_id", 0);
        LibAlbum album = TreasuryMgr.getInstance().getAlbum(5, albumId);
        if(album != null) {
            logTrackInfo = album.getLogTrackInfo();
        }
        albumTitle = getIntent().getStringExtra("treasury_album_title");
        setContentView(R.layout.fav_audio_list);

        initViews();
        adapter = new FavAudioAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);

        mItems = new ArrayList<>();

        TreasuryMgr mg = TreasuryMgr.getInstance();
        List<LibAudio> favAudios = TreasuryMgr.getInstance().getFavAudios();
        // A full load happens when the held list is null or empty or its update time is 0:
        // setState(1, ...) shows loading and loadingFavs routes the response. Otherwise the held
        // list is drawn at once and only changes since the stored update time are requested.
        if(favAudios == null || favAudios.isEmpty() || mg.getFavAudiosUpdateTime() == 0) {
            loadingFavs = true;
            requestId = mg.requestLatestFavAudio();
            setState(1, false, true, false);
        }else {
            loadingFavs = false;
            requestId = mg.requestFavAudios(null, mg.getFavAudiosUpdateTime());
            refreshItems(favAudios);

        }

        musicPlayBar = findViewById(R.id.music_play_bar);
        musicPlayBar.updateMusicPlayBar();
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
        initGestureDetector();

        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        // Touches go to the gesture detector, but the listener returns false so the ListView still
        // scrolls and delivers item clicks as usual.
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

    // Transparent footer so the last item is not covered by the music bar
    private void addBlankFooter() {
        ImageView img = new ImageView(this);
        img.setImageDrawable(new ColorDrawable(0));
        // Footer height is 60dp converted to pixels for this screen.
        AbsListView.LayoutParams llp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BTScreenUtils.dp2px(this, 60));
        img.setLayoutParams(llp);
        mListView.addFooterView(img);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Leaving while audio plays and the app is no longer resumed moves the player to
        // foreground mode; onResume and onDestroy undo this with setUpBBStopForeground.
        if (BBMusicHelper.getBBState() == BBState.Playing && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }


    private GestureDetector gestureDetector;

    // Shows or hides the music bar depending on the vertical scroll direction
    private void initGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    if (musicPlayBar != null) {
                        // GestureDetector reports distanceY as previous Y minus current Y. A value
                        // of -10 or less means the finger moved down at least 10px since the last
                        // event, so the bar shows; 10 or more means it moved up, so the bar hides.
                        // Smaller moves leave the bar as it is.
                        if (distanceY <= -10) {
                            musicPlayBar.showMusicPlayBar();
                        } else if (distanceY >= 10) {
                            musicPlayBar.hideMusicPlayBar();
                        }
                    }
                    // Returning false keeps the detector from consuming the scroll.
                    return false;
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;

        // Unbinding stops player callbacks from reaching this destroyed page.
        BBMusicHelper.unBindHelper(this);
        BBMusicHelper.setUpBBStopForeground();

        if (mListView != null) {
            mListView.setAdapter(null);
        }
        adapter = null;
        if (mItems != null) {
            mItems.clear();
        }
        // Cancels a still-pending favourites request so its response is not delivered for this
        // page.
        if (requestId != 0){
            TreasuryMgr.getInstance().cancelRequest(requestId);
        }
        if (musicPlayBar != null) {
            musicPlayBar.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled; the play screen returns the item id and its liked
        // flag, which onAudioLikeChanged applies to the list.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == ParentExInfo.REQUEST_CODE_TO_TREASURY_AUDIO_PLAY) {
            if (data != null) {
                int id = data.getIntExtra("treasury_item_id", 0);
                boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                onAudioLikeChanged(id, liked);
            }
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.fav_audio);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishPage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                IdeaViewUtils.moveListViewToTop(mListView);
            }
        });
        mListView = findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions include list header views, so they are subtracted to index
                // mItems. A tap on the blank footer gives pos >= getCount and is ignored.
                int pos = position - mListView.getHeaderViewsCount();
                if (adapter != null && pos >= 0 && pos < adapter.getCount()) {
                    try {
                        BaseItem item = (BaseItem) adapter.getItem(pos);
                        if (item.itemType == 1) {//播放该item
                            // A type-1 row queues the whole favourite list and starts at the
                            // tapped audio's id. A null list from the factory returns without
                            // playing. Cast failures land in the catch below and are only printed.
                            AliAnalytics.logParentingV3(getPageNameWithId(), "Manual_Play_Audio", ((TreasuryAudioItem) item).logTrackInfoV2);
                            List<LibAudio> list = TreasuryMgr.getInstance().getFavAudios();
                            List<BBMusicItem> bbMusicItems = ParentMusicItemFactory.generateBBMusicItemListWithLibAudio(list, null, ((TreasuryAudioItem) item).albumTitle);
                            if (bbMusicItems == null) {
                                return;
                            }
                            BBMusicHelper.initBBMusicItem(bbMusicItems, ((TreasuryAudioItem) item).audId,
                                    true, true, true, false);
                        } else if (item.itemType == 0) {//播放该列表中的随机一首音频
                            playRandomAudio();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        addBlankFooter();
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);

        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        playingDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
        playingDrawable.setBounds(0, 0, playingDrawable.getMinimumWidth(), playingDrawable.getMinimumHeight());
    }

    /**
     * Makes random picks from mItems and acts on the first picked row of type 1. The loop runs six
     * passes (i from 0 to 5). The first pass only picks, each later pass acts on the previous
     * pick, and the pick made in the last pass is never acted on. Example: with mItems = [header,
     * A], if each of the first five picks lands on index 0, nothing plays.
     */
    private void playRandomAudio() {
        BaseItem lastItem = null;
        BaseItem item;
        SecureRandom random = new SecureRandom();
        int i = 0;
        do {
            if (lastItem != null && lastItem.itemType == 1) {
                item = lastItem;
                if (item instanceof TreasuryAudioItem) {//播放该item，然后启动activity
                    AliAnalytics.logParentingV3(getPageNameWithId(), "Random_Play", logTrackInfo);
                    List<LibAudio> list = TreasuryMgr.getInstance().getFavAudios();
                    List<BBMusicItem> bbMusicItems = ParentMusicItemFactory.generateBBMusicItemListWithLibAudio(list, null, ((TreasuryAudioItem) item).albumTitle);
                    if (bbMusicItems == null) {
                        return;
                    }
                    // If every built item is unplayable, the six-argument init is used and no
                    // screen opens. Otherwise the five-argument init starts at the picked audio,
                    // and the play screen opens for a result with the current item's setId set to
                    // 0.
                    if (isAllUnplayable(bbMusicItems)) {
                        BBMusicHelper.initBBMusicItem(bbMusicItems, ((TreasuryAudioItem) item).audId,
                                true, true, true, false);
                    } else {
                        BBMusicHelper.initBBMusicItem(bbMusicItems, ((TreasuryAudioItem) item).audId,
                                true, true, false);
                        BBMusicItem curMusicItem = BBMusicHelper.getBBCurMusicItem();
                        if (curMusicItem != null) {
                            curMusicItem.setId = 0;
                            TreasuryAudioPlayActivity.statAudioPlayForResult(this, curMusicItem);
                        }
                    }
                }
                return;
            } else {
                // Index 0 is the header row, so a pick can land on it and cost a pass.
                int index = random.nextInt(mItems.size());
                lastItem = mItems.get(index);
            }
            i++;
        } while (i <= 5);


    }

    private void finishPage() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    public int getBTItemMoreType() {
        return -1;
    }



    @Override
    public String getPageName() {
        return "Lib_Audio_Collection";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();

        // Handles favourite-list responses. Only a response whose id matches requestId is handled;
        // requestId is cleared and the progress state reset before either path runs.
        registerMessageReceiver("/lib/liked/audio/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId", 0);
                int count = bundle.getInt("count", 0);
                if (id == 0)
                    return;

                if (id == requestId) {
                    requestId = 0;
                    setState(0, false, false, false);
                    // Full-load path: on success the list is drawn, loading mode ends, and an
                    // incremental request is chained from the new update time. On failure the
                    // empty view is shown with the error.
                    if (loadingFavs) {
                        if (BaseActivity.isMessageOK(msg)) {
                            List<LibAudio> audios = TreasuryMgr.getInstance().getFavAudios();
                            refreshItems(audios);
                            loadingFavs = false;
                            TreasuryMgr mg = TreasuryMgr.getInstance();
                            requestId = mg.requestFavAudios(null, mg.getFavAudiosUpdateTime());
                        } else {
                            setEmptyVisible(true, true, null);
                            ConfigCommonUtils.showError(FavAudioActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    } else {
                        if (BaseActivity.isMessageOK(msg)) {
                            LibAudioListRes data = (LibAudioListRes) msg.obj;
                            // Incremental path: count from the bundle is compared with the size of
                            // the returned list, a null list counting as 0. Example: count 12 with
                            // 3 returned redraws from TreasuryMgr's list. Count 3 with 3 returned
                            // skips the redraw and sends another request if the response carries
                            // an update time, so requests repeat until count exceeds the returned
                            // size or the update time is null.
                            if (count > (data.getList() != null ? data.getList().size() : 0)) {
                                List<LibAudio> audios = TreasuryMgr.getInstance().getFavAudios();
                                refreshItems(audios);
                                // When the player's current audio is still in the new list, the
                                // queue is rebuilt from that list at the same music id, passing
                                // whether the player is currently playing, so playback continues
                                // on the fresh list.
                                boolean isCurrentMusicInList = isCurrentMusicInList(audios);
                                if (isCurrentMusicInList) {
                                    long musicId = BBMusicHelper.getBBMusicId();
                                    BBMusicItem curItem = BBMusicHelper.getBBCurMusicItem();
                                    List<BBMusicItem> bbMusicItems = ParentMusicItemFactory.generateBBMusicItemListWithLibAudio(audios, null, curItem != null ? curItem.setName : null);
                                    if (bbMusicItems == null) {
                                        return;
                                    }
                                    BBMusicHelper.initBBMusicItem(bbMusicItems,
                                            musicId,
                                            BBMusicHelper.getBBState() == BBState.Playing,
                                            true);
                                }
                            } else {
                                if (data.getUpdateTime() != null) {
                                    TreasuryMgr mg = TreasuryMgr.getInstance();
                                    requestId = mg.requestFavAudios(null, mg.getFavAudiosUpdateTime());
                                }
                            }
                        } else {
                            ConfigCommonUtils.showError(FavAudioActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int itemId = args.getInt("item_id");
                int type = args.getInt("type");
                // A message with arg1 12002 is treated the same as success. Only type 1 is
                // handled, and only the first row with a matching audId is removed. The header row
                // stays even when the last audio goes.
                if (BaseActivity.isMessageOK(msg) || msg.arg1 == 12002) {
                    if (type == 1 && mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item.itemType == 1
                                    && (item instanceof TreasuryAudioItem)
                                    && ((TreasuryAudioItem) item).audId == itemId) {
                                mItems.remove(i);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        });


        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle args = msg.getData();
                int itemId = args.getInt("item_id");
                int type = args.getInt("type");
                // A message with arg1 12001 is treated like success. An audio already shown is
                // left alone; otherwise it is looked up in TreasuryMgr's favourites by id.
                if ((BaseActivity.isMessageOK(msg) || msg.arg1 == 12001)) {
                    if (type == 1 && mItems != null) {
                        boolean found = false;
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item.itemType == 1
                                    && (item instanceof TreasuryAudioItem)
                                    && ((TreasuryAudioItem) item).audId == itemId) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            List<LibAudio> audios = TreasuryMgr.getInstance().getFavAudios();
                            for (int i = 0; i < audios.size(); i++){
                                LibAudio audio = audios.get(i);
                                if (audio != null && audio.getAlbumId() != null && audio.getId() != null && audio.getId() == itemId) {
                                    TreasuryAudioItem item = new TreasuryAudioItem(audio, audio.getPicture(), audio.getAlbumId(), audio.getAlbumName(), 1);
                                    // The new row is marked playing only when the player source is
                                    // None and its music id equals this audio's id.
                                    if (BBMusicHelper.getBBBBSource() == BBSource.None && BBMusicHelper.getBBMusicId() == audio.getId()) {
                                        item.isPlaying = true;
                                    } else {
                                        item.isPlaying = false;
                                    }
                                    // An empty list first gets its header row and hides the empty
                                    // view, so index 1 is always right after the header.
                                    if (mItems.isEmpty()) {
                                        mItems.add(new BaseItem(0));
                                        IdeaViewUtils.setEmptyViewVisible(mEmpty, FavAudioActivity.this, false, false);
                                    }
                                    mItems.add(1, item);
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }



    /**
     * Sets the flag on the first audio row with a matching id, then removes that row whichever
     * value liked has. The scan that follows shows the empty view once no type-1 row remains, even
     * though the header row is still in mItems.
     */
    private void onAudioLikeChanged(int id, boolean liked) {
        if (mItems == null)
            return;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != 1) {
                continue;
            }
            TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
            if (audioItem.audId == id) {
                audioItem.liked = liked;
                mItems.remove(audioItem);
                break;
            }
        }

        boolean noAudio = true;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1) {
                noAudio = false;
                break;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (noAudio) {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Rebuilds mItems from scratch: one header row (type 0), then one type-1 row per audio in
     * order. Example: three audios give four entries, header at index 0. A null or empty list
     * leaves mItems empty and shows the empty view.
     */
    private void refreshItems(List<LibAudio> audios) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        mItems.clear();
        if(audios != null && !audios.isEmpty()) {
            mItems.add(new BaseItem(0));
            for (int i = 0; i < audios.size(); i++){
                LibAudio audio = audios.get(i);
                TreasuryAudioItem item = new TreasuryAudioItem(audio, audio.getPicture(), audio.getAlbumId(), audio.getAlbumName(), 1);
                // isPlaying is only assigned once the player has played something; before that
                // each row keeps the value TreasuryAudioItem's constructor gives it.
                if(BBMusicHelper.isBBPlayed()) {
                    if (audio.getId() != null && BBMusicHelper.getBBBBSource() == BBSource.None && BBMusicHelper.getBBMusicId() == audio.getId()) {
                        item.isPlaying = true;
                    } else {
                        item.isPlaying = false;
                    }
                }
                mItems.add(item);
            }
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if(mItems.isEmpty()) {
            IdeaViewUtils.setEmptyViewVisible(mEmpty, this, true, false);
        } else {
            IdeaViewUtils.setEmptyViewVisible(mEmpty, this, false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BBMusicHelper.setUpBBStopForeground();
        // Restarts the indicator animation if audio is playing, and hides the music bar when the
        // player is neither playing nor paused.
        if (BBMusicHelper.getBBState() == BBState.Playing) {
            this.setAnimating(true);
        }
        if (!isMusicActive() && musicPlayBar != null) {
            musicPlayBar.clearAnimation();
            IdeaViewUtils.setViewGone(musicPlayBar);
        }
    }

    @Override
    public void onBTMore() {

    }

    private boolean isMusicActive() {
        return (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused);
    }

    @Override
    public void onPlay(BBMusicItem item) {
        if (item != null) {
            // Player ids are long and are narrowed to int here.
            this.albumId = (int) item.setId;
            this.albumTitle = item.setName;
            this.playingMusicId = (int) item.musicId;
        }
        // Restarting the animation and redrawing the rows moves the indicator to the new audio.
        this.setAnimating(true);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPaused() {
        // Stopping the chain leaves the drawable at the last level it reached.
        this.removeMessagesOnBase(MSG_DOT_ANI);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRemain(int remain, long startTime) {

    }

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onStopped() {
        // Same as onPaused: the animation chain stops and the rows redraw.
        this.removeMessagesOnBase(MSG_DOT_ANI);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSeekToLast(int position) {

    }

    @Override
    public void onPrepare() {

    }

    /**
     * Pending steps are always removed first, so repeated calls never start a second chain. The
     * first step runs after 50ms, then handleMsg reposts every 150ms.
     */
    private void setAnimating(boolean aniimation) {
        if (aniimation) {
            this.removeMessagesOnBase(MSG_DOT_ANI);
            this.sendMessageOnBase(MSG_DOT_ANI, 50);
        } else {
            this.removeMessagesOnBase(MSG_DOT_ANI);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }


    /**
     * Position i maps straight to mItems[i]; item ids are always 0.
     */
    class FavAudioAdapter extends BaseAdapter {
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null)
                return null;
            if (position >= 0 && position < mItems.size())
                return mItems.get(position);
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, matching itemType 0 and 1 as returned by getItemViewType, so
            // recycled views are only reused for rows of the same type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (mItems == null)
                return 0;
            BaseItem item = mItems.get(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null)
                return null;

            if (convertView == null) {
                // A new view is built per type: an inflated header layout for 0, a
                // FavAudioItemView for 1, and for any other type a list_more layout with a
                // MoreItemHolder tag.
                if (item.itemType == 0) {
                    convertView = LayoutInflater.from(FavAudioActivity.this).inflate(R.layout.view_fav_audio_item_top, parent, false);
                } else if (item.itemType == 1) {
                    convertView = new FavAudioItemView(FavAudioActivity.this);
                } else {
                    convertView = LayoutInflater.from(FavAudioActivity.this).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == 0) {
                TextView tvPlayAllClass = convertView.findViewById(R.id.tv_audio);
                tvPlayAllClass.setText(R.string.random_to_play_all_audio);
                // The header's click listener is reassigned on each bind and starts a random play.
                tvPlayAllClass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playRandomAudio();
                    }
                });
            } else if (item.itemType == 1) {
                if (convertView instanceof FavAudioItemView && item instanceof TreasuryAudioItem) {
                    TreasuryAudioItem audioItem = (TreasuryAudioItem) item;
                    FavAudioItemView favAudioItemView = (FavAudioItemView) convertView;
                    TextView tvTitle = favAudioItemView.getNameTv();
                    TextView tvTime = favAudioItemView.getDurationTv();
                    favAudioItemView.setAudioInfo(audioItem);
                    // Audios whose isDown is true are greyed and never get the playing indicator.
                    if (audioItem.isDown()) {
                        int downColor = getResources().getColor(R.color.text_disable_gray);
                        tvTime.setTextColor(downColor);
                        tvTitle.setTextColor(downColor);
                        tvTitle.setCompoundDrawables(null, null, null, null);
                    } else {
                        tvTime.setTextColor(getResources().getColor(R.color.text_assist));
                        updatePlayingStyle(tvTitle, audioItem);
                    }
                }
            }
            // Each bound row is registered with analytics under this page's name, along with the
            // item's log info and ad tracking list.
            String logTrackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> trackApiList = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorParentView(convertView, getPageNameWithId(), logTrackInfo, trackApiList);
            return convertView;
        }

        private void updatePlayingStyle(TextView tvTitle, TreasuryAudioItem audioItem) {
            if (tvTitle == null) {
                return;
            }
            long bbId = BBMusicHelper.getBBMusicId();
            BBState state = BBMusicHelper.getBBState();
            // The indicator shows for both playing and paused states when the id matches. Each
            // match loads a fresh drawable and stores it in playingDrawable, so handleMsg steps
            // the one on screen.
            boolean needDt = (state == BBState.Playing || state == BBState.Paused) && audioItem.audId == bbId;
            if (needDt) {
                playingDrawable = null;
                playingDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red);
                playingDrawable.setBounds(0, 0, playingDrawable.getMinimumWidth(), playingDrawable.getMinimumHeight());
                tvTitle.setCompoundDrawables(null, null, playingDrawable, null);
                tvTitle.setTextColor(getResources().getColor(R.color.text_Y1));
            } else {
                tvTitle.setCompoundDrawables(null, null, null, null);
                tvTitle.setTextColor(getResources().getColor(R.color.text_normal));
            }
        }
    }

    /**
     * Only reports a match when the player source is None; each audio's id is compared as an int
     * with the player's long music id.
     */
    private boolean isCurrentMusicInList(List<LibAudio> audios) {
        boolean isCurrentMusicInList = false;
        if (BBMusicHelper.getBBBBSource() == BBSource.None) {
            long currentBBMusicId = BBMusicHelper.getBBMusicId();
            if (audios != null) {
                for (LibAudio audio : audios) {
                    if (audio != null && audio.getId().intValue() == currentBBMusicId) {
                        isCurrentMusicInList = true;
                        break;
                    }
                }
            }
        }
        return isCurrentMusicInList;
    }

    @Override
    public void handleMsg(Message msg) {
        // Each step sets the level, then advances it. Levels run 0, 1, ..., 7, then back to 0, so
        // one full cycle takes 8 steps of 150ms, or 1.2 seconds.
        if (msg.what == MSG_DOT_ANI) {
            if (playingDrawable != null) {
                playingDrawable.setLevel(animFrame);
            }
            animFrame++;
            if (animFrame > 7) {
                animFrame = 0;
            }
            this.sendMessageOnBase(MSG_DOT_ANI, 150);
        }
    }

    /**
     * An empty list counts as all unplayable; a single non-null item whose canPaly returns true
     * makes the result false.
     */
    private boolean isAllUnplayable(List<BBMusicItem> items) {
        if (items.isEmpty()) {
            return true;
        }
        for (BBMusicItem item : items) {
            if (item != null && item.canPaly()) {
                return false;
            }
        }
        return true;
    }
}
