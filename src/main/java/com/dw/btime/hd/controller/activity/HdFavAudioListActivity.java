/*
 * Shows the user's favourite hardware audios as a list under a header with a cover image, a
 * blurred backdrop and a play-all button, and lets the user play or unfavourite them. onCreate
 * shows the manager's cached favourites at once and requests a fresh list; the
 * "/hd/audio/like/list" receiver then rebuilds mItems, and the "/hd/audio/do/unlike" receiver
 * removes one row. mItems is shared by the adapter, the click handlers and playItemAt, so every
 * change to it is followed by notifyDataSetChanged and a header count update. A music-controller
 * observer and a self-reposting handler keep the playing row's icon and blink animation in step
 * with playback, while list scrolling fades the title bar in.
 */
package com.dw.btime.hd.controller.activity;

import android.content.res.Resources;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.audio.HDAudioLikeListRes;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.holder.HdFavAudioItemView;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HdFavAudioItem;
import com.dw.btime.hd.mgr.HDMusicItemFactory;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.view.HdMusicBar;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdFavAudioListActivity extends HdBaseActivity{
    /**
     * Play-all label in the list header; its text carries the current item count once items exist.
     */
    private MonitorTextView playAllView;
    private ImageView headerImg;
    private ImageView headerBgImg;
    /**
     * Blurred backdrop cached after the first blur; later calls to blurHeaderBackground reuse it
     * whatever drawable they are given.
     */
    private Bitmap blurBitmap;
    /**
     * Level-animated icon shown beside the playing row's name; bindNameView replaces it, so the
     * blink handler animates the most recently bound copy.
     */
    private Drawable playIconDrawable;
    private ImageView lollipopImg;
    private TitleBarV1 titleBar;
    private ImageView leftIcon;
    /**
     * Id of the pending favourites request, or 0 when none is pending; the list receiver ignores
     * replies whose id does not match it.
     */
    private int favRequestId = 0;
    private FavAudioAdapter adapter;
    private HdMusicBar musicBar;
    /**
     * Frame index fed to playIconDrawable.setLevel, cycling through 0..7.
     */
    private int blinkLevel = 0;
    private String coverUrl;
    private static final int BLINK_START=102;
    /**
     * Self-reposting animation loop: each BLINK_START message applies the current level and
     * schedules the next one 150 ms later, so the loop runs until its messages are removed by
     * updateBlink or onDestroy. Trace: level 7 is applied, becomes 8, and is reset to 0, so levels
     * 0 to 7 repeat, one full cycle every 1.2 s.
     */
    private Handler blinkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BLINK_START: {
                    if (playIconDrawable != null) {
                        playIconDrawable.setLevel(blinkLevel);
                    }
                    blinkLevel++;
                    if (blinkLevel > 7) {
                        blinkLevel = 0;
                    }
                    blinkHandler.sendEmptyMessageDelayed(BLINK_START, 150);
                    break;
                }
            }
        }
    };

    /**
     * Receives the loaded header thumbnail and hands it to setHeaderImage, which falls back to the
     * default artwork on null.
     */
    private SimpleITarget<Drawable> headerImgTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int from) {
            setResultDrawable(result, from);
        }

        public void setResultDrawable(Drawable result, int from) {
            setHeaderImage(result);
        }
    };

    /**
     * Receives the loaded cover and passes it to blurHeaderBackground to build the blurred header
     * backdrop.
     */
    private SimpleITarget<Drawable> headerBgTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int from) {
            setResultDrawable(result, from);
        }

        public void setResultDrawable(Drawable result, int from) {
            blurHeaderBackground(result);
        }
    };

    /**
     * Id of the last removal request sent from the delete dialog; the unlike receiver accepts
     * replies carrying this id or id 0.
     */
    private int deleteRequestId = 0;

    /**
     * Order matters here: initTitleBarAndList finds mListView and adds the header and footer
     * before setAdapter is called, as older ListView versions require. When the manager already
     * holds a non-empty cached list with a non-zero update time, that list is shown at once and
     * the request asks only from that time; otherwise the full list is requested from 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(255);
        setContentView(R.layout.hd_audio_fav_list);
        initTitleBarAndList();
        adapter = new FavAudioAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);
        mItems = new ArrayList<>();
        HdMgr mgr = HdMgr.getInstance();
        List<HDAudioFull> list = HdMgr.getInstance().getFavAudios();
        setState(1, false, true, false);
        if(list != null && !list.isEmpty() && mgr.getFavAudiosUpdateTime() != 0){
            favRequestId = mgr.requestFavAudios(mgr.getFavAudiosUpdateTime());
            refreshItems(list);
            loadHeaderImages();
        }else{
            favRequestId = mgr.requestFavAudios(0);
        }
        musicBar = findViewById(R.id.hd_music_bar);
        DWViewUtils.setViewVisible(musicBar);
        musicBar.setPageName(getPageNameWithId());
        musicBar.bindHdUid(mgr.getHdUid());
        HdMusicController.getInstance().registerObserver(stateObserver);
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);
    }

    /**
     * Appends a transparent, non-selectable 82 dp footer, which leaves that much empty space after
     * the last row.
     */
    private void addFooter(){
        ImageView emptyView = new ImageView(this);
        emptyView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        AbsListView.LayoutParams layoutParams =
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        BTScreenUtils.dp2px(this, 82));
        emptyView.setLayoutParams(layoutParams);
        mListView.addFooterView(emptyView);
    }

    /**
     * Inflates the header without attaching it, then registers it with addHeaderView, so list
     * positions are shifted by getHeaderViewsCount in the click handlers.
     */
    private void addHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.hd_audio_fav_head, mListView, false);
        Space space = header.findViewById(R.id.space);
        // From API 21 the spacer takes the status bar height, so the header content starts below
        // the status bar area.
        if (Build.VERSION.SDK_INT >= 21) {
            ViewGroup.LayoutParams params = space.getLayoutParams();
            if (params != null) {
                int statusBarHeight = BTScreenUtils.getStatusBarHeight(this);

                params.height = statusBarHeight;
                space.setLayoutParams(params);
            }
        }

        playAllView = header.findViewById(R.id.tv_detail_header_play_all);
        playAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all starts the playlist at index 0 of mItems.
                playItemAt(0);
            }
        });

        headerImg = header.findViewById(R.id.iv_detail_header_img);
        headerBgImg = header.findViewById(R.id.iv_detail_header_bg_img);
        mListView.addHeaderView(header);

    }

    /**
     * Requests two loads of the same cover URL: a square avatar-style thumbnail for the header
     * image and a screen-wide cover that is then blurred for the backdrop. With no URL, both the
     * header image and the backdrop fall back to the default artwork directly.
     */
    private void loadHeaderImages() {
        try {
            if(!TextUtils.isEmpty(coverUrl)) {
                FileItem avatarItem = new FileItem(0, 0, "thumb");
                avatarItem.setData(coverUrl);
                avatarItem.isAvatar = true;
                avatarItem.isSquare = true;
                avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_img_height);
                avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_img_width);
                ImageLoaderUtil.loadImage(this, avatarItem, headerImgTarget);
                FileItem coverItem = new FileItem(0, 0, "cover");
                coverItem.setData(coverUrl);
                coverItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.hd_item_detail_header_bg_img_height);
                coverItem.displayWidth = BTScreenUtils.getScreenWidth(this);
                ImageLoaderUtil.loadImage(this, coverItem, headerBgTarget);
            }else{
                setHeaderImage(null);
                blurHeaderBackground(null);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    private void setHeaderImage(Drawable drawable){
        if(drawable != null){
            headerImg.setImageDrawable(drawable);
        }else{
            headerImg.setImageResource(R.drawable.ic_hd_audio_play_default);
        }
    }

    /**
     * Decodes or takes the bitmap and blurs it on a background executor, then posts the result to
     * the main handler because views may only be touched on the UI thread. Any non-bitmap
     * drawable, including null, is replaced by the default artwork before blurring.
     */
    private void blurHeaderBackground(final Drawable source) {
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap origin = source instanceof BitmapDrawable ? ((BitmapDrawable) source).getBitmap()
                            : BitmapFactory.decodeResource(getResources(), R.drawable.ic_hd_audio_play_default);
                    // Only the first call computes a blur; a later call with a different source
                    // still shows this cached bitmap.
                    if (blurBitmap == null) {
                        blurBitmap = BitmapUtils.boxBlurFilter(origin, 15.0f, 15.0f);
                    }
                    final Bitmap blurred = blurBitmap;
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (headerBgImg != null) {
                                headerBgImg.setImageBitmap(blurred);
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Teardown stops the outside callbacks into this page: the observer is unregistered so the
     * controller stops calling it, all handler messages are dropped so the blink loop ends, and a
     * pending favourites request is cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        HdMusicController.getInstance().unRegisterObserver(stateObserver);
        if(blinkHandler != null){
            blinkHandler.removeMessages(BLINK_START);
            blinkHandler.removeCallbacksAndMessages(null);
        }
        if(mListView != null){
            mListView.setAdapter(null);
        }
        adapter = null;
        if(mItems != null){
            mItems.clear();
        }
        if(favRequestId != 0){
            HdMgr.getInstance().cancelRequest(favRequestId);
        }
    }

    /**
     * Looks up the title bar, list, update bar, empty view and progress views, wires the click
     * handlers and header/footer, and prepares the blink icon. The title bar starts fully
     * transparent (alpha 0) with a white back icon over the header; updateTitleAlpha changes both
     * as the list scrolls.
     */
    private void initTitleBarAndList() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_album_title);
        leftIcon = titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_w);

        titleBar.setTitleBarBackgroundColor(getResources().getColor(R.color.bg_card_item));
        titleBar.updateAlpha(0);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                exitPage();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });

        lollipopImg = (ImageView) findViewById(R.id.top_lollipop);
        DWStatusBarUtils.layoutLollipopImg(lollipopImg);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);

        mListView = (ListView) findViewById(R.id.list);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the header row. With one header, tapping position 1 gives
                // index 0, while a tap on the header gives -1 and a tap on the footer gives an
                // index equal to getCount(); both fail the bounds check and are ignored.
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0 && adapter != null && index < adapter.getCount() && mItems.get(index) != null) {
                    BaseItem item = (BaseItem)adapter.getItem(index);
                    if (item.itemType == FavAudioAdapter.AUDIO_ITEM) {
                        // Items with status 1 only show a tip instead of playing; bindNameView
                        // draws the same items in the disabled grey.
                        if((item instanceof  HdFavAudioItem) && ((HdFavAudioItem) item).status ==1){
                            HDCommonUtils.showTipInfo(HdFavAudioListActivity.this,R.string.str_hd_audio_sold_out_tip);
                        }else {
                            playItemAt(index);
                        }
                    }

                }
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - mListView.getHeaderViewsCount();
                if (index >= 0 && adapter != null && index < adapter.getCount() && mItems.get(index) != null) {
                    BaseItem item = (BaseItem) adapter.getItem(index);
                    if (item.itemType == FavAudioAdapter.AUDIO_ITEM) {
                        HdFavAudioItem favItem = (HdFavAudioItem) item;
                        final int audioId = favItem.audioId;
                        showDeleteDialog(audioId);
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Manual_Play_Audio",
                                favItem.logTrackInfoV2);
                    }
                }
                return true;
            }
        });

        addHeader();
        addFooter();
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);

        // Bounds must be set explicitly because setCompoundDrawables uses the drawable's own
        // bounds and does not size it.
        playIconDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red_v2);
        playIconDrawable.setBounds(0, 0, playIconDrawable.getMinimumWidth(), playIconDrawable.getMinimumHeight());
    }

    /**
     * Confirming sends the removal request and records its id in deleteRequestId; the list is only
     * changed later, when the unlike receiver gets the reply.
     */
    private void showDeleteDialog(final int audioId) {
        DWDialog.showCommonDialog(HdFavAudioListActivity.this,
                R.string.str_prompt, R.string.str_delete_hd_audio_tip, R.layout.bt_custom_hdialog,
                true, R.string.str_delete, R.string.str_cancel,
                new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        deleteRequestId = HdMgr.getInstance().requestRemoveFavoriteAudio(audioId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void exitPage(){
        finish();
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    public int getBTItemMoreType() {
        return -1;
    }

    @Override
    public void onBTMore() {

    }

    @Override
    public String getPageName() {
        return "Lib_Audio_Collection";
    }

    /**
     * Both receivers run when the manager posts results: the first handles replies to this page's
     * favourites request, the second removes an unfavourited audio from the list.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/audio/like/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                int count = bundle.getInt("count", 0);
                // Id 0 marks a message that belongs to no request of this page, so it is dropped.
                if (requestId == 0) {
                    return;
                }
                if (requestId == favRequestId) {
                    HdMgr mgr = HdMgr.getInstance();
                    // The request is marked finished before a follow-up request may set
                    // favRequestId again below.
                    favRequestId = 0;
                    if (BaseActivity.isMessageOK(message)) {
                        HDAudioLikeListRes res = (HDAudioLikeListRes) message.obj;
                        // The count from the message bundle is compared with the size of this
                        // reply's list. Example: count 25 with 20 entries in the reply rebuilds
                        // the rows from the manager's stored list; count 20 with 20 entries, when
                        // the reply has an update time, instead sends another request from the
                        // manager's update time, tracked in favRequestId so its reply is handled
                        // here as well.
                        int localCount = res.getList() != null ? res.getList().size() : 0;
                        if (count > localCount) {
                            setState(0, false, false, false);
                            List<HDAudioFull> list = mgr.getFavAudios();
                            refreshItems(list);
                            loadHeaderImages();
                        } else {
                            if (res.getUpdateTime() != null) {
                                favRequestId = mgr.requestFavAudios(mgr.getFavAudiosUpdateTime());
                            }
                        }
                    } else {
                        setState(0, false, false, false);
                        HDCommonUtils.showError(HdFavAudioListActivity.this, BaseActivity.getErrorInfo(message));
                    }
                }

            }
        });

        registerMessageReceiver("/hd/audio/do/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Accepts replies to this page's own removal request and also messages with id 0,
                // so an audio unfavourited elsewhere disappears from this list too.
                if (requestId == 0 || requestId == deleteRequestId) {
                    int itemId = bundle.getInt("item_id");
                    int type = bundle.getInt("type");

                    // An arg1 of 12002 is handled the same as a successful reply, and only type 1
                    // messages change the list.
                    if (BaseActivity.isMessageOK(message) || message.arg1 == 12002) {
                        if (type == 1) {
                            if (mItems != null) {
                                for (int i = 0; i < mItems.size(); i++) {
                                    BaseItem item = mItems.get(i);
                                    if (item.itemType == FavAudioAdapter.AUDIO_ITEM && item instanceof HdFavAudioItem) {
                                        HdFavAudioItem favItem = (HdFavAudioItem) item;
                                        if (favItem.audioId == itemId) {
                                            // Removes the first matching row and stops at once;
                                            // the break keeps the loop from reading past the
                                            // changed list. The header count follows, and removing
                                            // the last row shows the empty view.
                                            mItems.remove(i);
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                            updateHeaderText();
                                            if (mItems == null || mItems.isEmpty()) {
                                                setEmptyVisible(true, false, "");
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds all rows from the given list, marks the row matching the controller's current music
     * as playing only when the play status is 1, then refreshes the adapter, the empty view and
     * the header count. A null or empty list clears every row and shows the empty view.
     */
    private void refreshItems(List<HDAudioFull> list) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        }

        mItems.clear();
        if(list != null && !list.isEmpty()){
            for (int i = 0; i < list.size(); i++) {
                HDAudioFull audioFull = list.get(i);
                HdFavAudioItem item = new HdFavAudioItem(FavAudioAdapter.AUDIO_ITEM, audioFull);
                BBMusicItem playingMusic = HdMusicController.getInstance().getCurMusicItem();
                if (playingMusic != null && playingMusic.musicId == item.audioId) {
                    int playStatus = HdMusicController.getInstance().getCurPlayStatus();
                    if (playStatus == 1) {
                        item.isPlaying = true;
                    } else if (playStatus == 3){
                        item.isPlaying = false;
                    } else {
                        item.isPlaying = false;
                    }
                }
                // Rows carry mode 3 and sub-mode 3, the same values that isPlayModeMatched checks
                // and that playItemAt sends to the controller.
                item.playMode = 3;
                item.subMode = 3;
                mItems.add(item);
            }
        }

        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        if(mItems.isEmpty()){
            DWViewUtils.setEmptyViewVisible(mEmpty, this, true, false);
        }else {
            DWViewUtils.setEmptyViewVisible(mEmpty, this, false, false);
        }
        updateHeaderText();
    }

    /**
     * Adapter over the activity's mItems; every row is an audio row of type AUDIO_ITEM, and
     * getItem returns null for positions outside mItems.
     */
    class FavAudioAdapter extends BaseAdapter {
        private static final int AUDIO_ITEM = 1;

        @Override
        public int getCount() {
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null) {
                return null;
            }

            if (position < 0 || position >= mItems.size()) {
                return null;
            }

            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (mItems == null) {
                return 0;
            }
            BaseItem item = mItems.get(position);
            return item.itemType;
        }

        /**
         * Creates a view by item type when no recycled view is given: an HdFavAudioItemView for
         * audio rows, otherwise the "more" layout with a MoreItemHolder tag. It then binds audio
         * rows and registers the view for analytics with the row's log track info and ad monitors.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem)getItem(position);
            // An out-of-range position yields no view rather than an exception.
            if (item == null) {
                return null;
            }
            if (convertView == null) {
                if (item.itemType == AUDIO_ITEM) {
                    convertView = new HdFavAudioItemView(HdFavAudioListActivity.this);
                } else {
                    convertView = LayoutInflater.from(HdFavAudioListActivity.this).inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == AUDIO_ITEM && convertView instanceof HdFavAudioItemView
                    && item instanceof HdFavAudioItem) {
                HdFavAudioItemView itemView = (HdFavAudioItemView) convertView;
                HdFavAudioItem favItem = (HdFavAudioItem) item;
                itemView.setInfo(favItem);
                bindNameView(itemView.getNameTv(), favItem);
            }

            String logTrackInfo = BaseItem.getLogTrackInfo(item);
            List<AdTrackApi> monitors = BaseItem.getAdTrackApiList(item);
            AliAnalytics.instance.monitorParentView(convertView, getPageNameWithId(), logTrackInfo, monitors);
            return convertView;
        }

        /**
         * Decides whether to show the playing icon from the controller's live state rather than
         * the item's isPlaying flag: the current music must be this audio, the play mode must
         * match this list, and status 1 or 3 both count. Playing rows get a fresh icon and the
         * highlight colour; other rows get no icon, and status-1 rows get the disabled grey.
         */
        private void bindNameView(TextView nameTv, HdFavAudioItem item) {
            if (nameTv != null) {
                boolean isPlaying = false;
                BBMusicItem playingMusic = HdMusicController.getInstance().getCurMusicItem();
                if (playingMusic != null && playingMusic.musicId == item.audioId && isPlayModeMatched()) {
                    int playStatus = HdMusicController.getInstance().getCurPlayStatus();
                    boolean isNeedToAnimation = (playStatus == 1 || playStatus == 3);
                    if (isNeedToAnimation) {
                        isPlaying = true;
                    }
                }
                if (isPlaying) {
                    // The field is reassigned so the blink handler animates this newly attached
                    // drawable rather than one shown on an earlier row.
                    playIconDrawable = null;
                    playIconDrawable = getResources().getDrawable(R.drawable.treasury_music_play_left_drawable_red);
                    playIconDrawable.setBounds(0, 0, playIconDrawable.getMinimumWidth(), playIconDrawable.getMinimumHeight());
                    nameTv.setCompoundDrawables(null, null, playIconDrawable, null);
                    nameTv.setTextColor(getResources().getColor(R.color.text_Y1));
                } else {
                    nameTv.setCompoundDrawables(null, null, null, null);
                    if (item == null || item.status != 1) {
                        nameTv.setTextColor(getResources().getColor(R.color.text_normal));
                    } else {
                        nameTv.setTextColor(getResources().getColor(R.color.text_disable_gray));
                    }
                }
            }
        }

    }

    /**
     * On return to the page the blink resumes only when the controller reports status 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isBlink = HdMusicController.getInstance().getCurPlayStatus() == 1;

        updateBlink(isBlink);
    }

    /**
     * Pending ticks are removed before a new one is posted; without that, two loops would run and
     * the icon would advance twice per period. The first frame comes after 50 ms, and then the
     * handler keeps its 150 ms pace.
     */
    private void updateBlink(boolean isBlink) {
        if (isBlink) {
            if (blinkHandler != null) {
                blinkHandler.removeMessages(BLINK_START);
                blinkHandler.sendEmptyMessageDelayed(BLINK_START, 50);
            }
        } else {
            if (blinkHandler != null) {
                blinkHandler.removeMessages(BLINK_START);
            }
        }
    }

    /**
     * Without items the plain play-all text is shown; with items the count fills the string
     * parameter, so 12 rows pass "12".
     */
    private void updateHeaderText() {
        if (playAllView != null) {
            if (mItems == null || mItems.isEmpty()) {
                playAllView.setText(getResources().getString(R.string.str_hd_detail_play_all));
            } else {
                String textParam = String.valueOf(mItems.size());
                playAllView.setText(getResources().getString(R.string.str_hd_detail_play_all_param, textParam));
            }
        }
    }

    /**
     * True when the controller plays in mode 3 with sub-mode 3 or -1, the mode this page's
     * playlists use, so a matching music id started from another mode does not highlight a row
     * here.
     */
    private boolean isPlayModeMatched() {
        int mode = HdMusicController.getInstance().getCurPlayMode();
        int subMode = HdMusicController.getInstance().getCurSubMode();
        if ((subMode == -1 && mode == 3)
                || (subMode == 3 && mode == 3)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a playlist from every audio row's full data in list order and sends it to the
     * controller together with the music id at the given position, then logs the push. A position
     * outside the generated list, or a null generator result, sends nothing.
     */
    private void playItemAt(int position) {
        List<HDAudioFull> audios = new ArrayList<>();
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = 0; i < mItems.size(); i++) {
                if (mItems.get(i) != null && mItems.get(i).itemType == FavAudioAdapter.AUDIO_ITEM){
                    HdFavAudioItem item = (HdFavAudioItem) mItems.get(i);
                    if (item.mAudioFull != null) {
                        audios.add(item.mAudioFull);
                    }
                }
            }
        }
        List<BBMusicItem> musics = HDMusicItemFactory.generateBBMusicItemListWithHdAudioFull(audios, null, null, 3);
        if (musics != null && position < musics.size() && position >= 0) {
            BBMusicItem item = musics.get(position);
            if (item != null) {
                long musicId = item.musicId;
                HdMusicController.getInstance().sendBBMusicByPlayList(0, musicId, musics, 3, 0, "");
                HashMap<String, String> pros = new HashMap<String, String>();
                pros.put("audioId",String.valueOf(musicId));
                AliAnalytics.logAiV3(getPageNameWithId(), "Audio_Push", null, pros);
            }
        }
    }

    /**
     * Maps scroll offset to a title-bar alpha from 0 to 255: opaque when there are no items or the
     * header has scrolled out of view, otherwise the fraction of the header height scrolled off
     * times 255. Example: header height 600 and top -300 give 300 / 600 * 255 = 127.
     */
    private int computeScrollAlpha() {
        if (mListView == null) {
            return 0;
        }
        if (mItems == null || mItems.isEmpty()) {
            return 255;
        }
        int firstVisibleItemPosition = mListView.getFirstVisiblePosition();
        if (firstVisibleItemPosition > 0) {
            return 255;
        }
        // At position 0 the first child is the header view, so its height is the scroll range used
        // for the fade.
        View view = mListView.getChildAt(0);
        if (view == null) {
            return 0;
        }
        int top = view.getTop();
        int headerHeight = view.getHeight();
        if (headerHeight <= 0) {
            return 0;
        }
        int alpha = 0;
        if (firstVisibleItemPosition == 0) {
            if(top < 20){
                top = -top;
            }else {
                top = -top + 10;
            }
            alpha = (int) (((float)top / headerHeight)*255);
        }
        // Values above 255 are capped before use.
        if (alpha > 255) {
            alpha = 255;
        }
        return alpha;
    }

    /**
     * Fades the title bar in with the given alpha and crossfades the back icon around the
     * midpoint. Above 127 the dark icon gets (alpha - 127) * 2, e.g. 200 gives 146 and 255 gives
     * 256, which snaps to 255; at or below 127 the white icon gets 255 - alpha * 2, e.g. 0 gives
     * 255 and 127 gives 1, which snaps to 0.
     */
    private void updateTitleAlpha(int alpha) {
        if (titleBar != null) {
            titleBar.updateAlpha(alpha);
            if(leftIcon != null){
                if (alpha > 127) {
                    int iconAlpha = (alpha - 127) * 2;
                    iconAlpha = iconAlpha > 240 ? 255 : iconAlpha;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_b);
                    if(drawable != null) {
                        // mutate keeps this alpha change from reaching other users of the same
                        // drawable resource.
                        drawable.mutate().setAlpha(iconAlpha);
                    }
                    leftIcon.setImageDrawable(drawable);
                }else {
                    int iconAlpha = 255 - alpha * 2;
                    iconAlpha = iconAlpha < 10 ? 0 : iconAlpha;
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_titlebarv1_back_w);
                    if(drawable != null) {
                        drawable.mutate().setAlpha(iconAlpha);
                    }
                    leftIcon.setImageDrawable(drawable);
                }
            }
            if (alpha > 127) {
                titleBar.setTitleTextColor(Color.argb(alpha, 50, 50, 50));
            } else {
                titleBar.setTitleTextColor(getResources().getColor(R.color.transparent));
            }
        }
        if (lollipopImg != null && lollipopImg.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lollipopImg.setAlpha(alpha);
            }
            // From API 23 the status bar font colour switches when alpha crosses 127, and only on
            // a change, so scrolling does not call the status bar utility on every event.
            if (Build.VERSION.SDK_INT >= 23) {
                boolean isLightTxtColor = false;
                if (alpha > 127) {
                    isLightTxtColor = true;
                }
                if(isLightTxtColor != lastLightStatus){
                    DWStatusBarUtils.setStatusFontColor(this,isLightTxtColor);
                    lastLightStatus = isLightTxtColor;
                }
            }
        }
    }
    /**
     * Last status bar font mode sent by updateTitleAlpha; it starts false, so the first call that
     * passes 127 switches it.
     */
    private boolean lastLightStatus = false;

    /**
     * Every scroll event recomputes the fade so the title bar follows the header position
     * continuously.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        updateTitleAlpha(computeScrollAlpha());
    }

    /**
     * Playback events refresh the rows' playing flags and the blink loop. Each callback's own
     * updateBlink runs after refreshPlayingState's, so play always starts the blink and pause or
     * stop always ends it; status-only events are ignored.
     */
    HdMusicController.OnStateChangeObserver stateObserver = new HdMusicController.OnStateChangeObserver() {
        @Override
        public void onAiPlay(BBMusicItem music) {
            refreshPlayingState();
            updateBlink(true);
        }

        @Override
        public void onAiPause() {
            refreshPlayingState();
            updateBlink(false);
        }

        @Override
        public void onAiStop() {
            refreshPlayingState();
            updateBlink(false);
        }

        @Override
        public void onAiStatus(boolean isPlaying) {

        }
    };

    /**
     * Sets isPlaying only on the row whose audio id equals the current music id and only while the
     * status is 1; every other row, and all rows when nothing is loaded, are cleared. The adapter
     * refresh makes bindNameView redraw the name icons.
     */
    private void refreshPlayingState() {
        int curPlayStatus = HdMusicController.getInstance().getCurPlayStatus();
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item != null && item.itemType == FavAudioAdapter.AUDIO_ITEM) {
                    HdFavAudioItem audioItem = (HdFavAudioItem) item;
                    BBMusicItem playingMusic = HdMusicController.getInstance().getCurMusicItem();
                    if (playingMusic != null) {
                        if (playingMusic.musicId == audioItem.audioId) {
                            audioItem.isPlaying = (curPlayStatus == 1);
                        } else {
                            audioItem.isPlaying = false;
                        }
                    } else {
                        audioItem.isPlaying = false;
                    }
                }
            }
        }
        updateBlink(curPlayStatus == 1);
        notifyAdapterChanged();
    }

    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
