/*
 * Builds the mall homepage item list from a MallHomepageDataV8 response and autoplays muted goods
 * videos inside a RecyclerListView. updateList joins a categories item, cards decoded from JSON by
 * type code, and goods or goods-group items; the caller then passes the result to bindData, which
 * replaces the list the video logic reads and stops any video. Playback state lives in
 * videoPlayer, videoHolder and currentPosition. findCurrentVideo picks a playable, visible goods
 * video in the visible range and startVideoAt binds its holder and plays it, while the player
 * callback moves on after completion or a non-network error. onListScrolling only stops playback,
 * release drops the player and references, and static helpers size cards from a cached width.
 */
package com.dw.btime.mall.controller.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.TextureView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.mall.MallBanner;
import com.dw.btime.dto.mall.MallHomeGoods;
import com.dw.btime.dto.mall.MallHomepageItemModuleCoverCardDTO;
import com.dw.btime.dto.mall.homepage.HomepageCardVO;
import com.dw.btime.dto.mall.homepage.HomepageY1CardVO;
import com.dw.btime.dto.mall.homepage.HomepageY2CardVO;
import com.dw.btime.dto.mall.homepage.HomepageZ1CardVO;
import com.dw.btime.dto.mall.homepage.HomepageZ2CardVO;
import com.dw.btime.dto.mall.homepage.HomepageZ3CardVO;
import com.dw.btime.dto.mall.homepage.HomepageZ4CardVO;
import com.dw.btime.dto.mall.homepage.MallHomepageDataV8;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.MallBaseGoodsVideoHolder;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageBannerItem;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageY1Item;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageY2Item;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ1Item;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ2Item;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ3Item;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ4Item;
import com.dw.btime.mall.item.MallHomeCategoriesItem;
import com.dw.btime.mall.item.MallHomeGoodsGroupItem;
import com.dw.btime.mall.item.MallHomeGoodsItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;
import com.dw.player.BTVideoPlayer;
import com.dw.player.OnPlayStatusCallback;
import com.dw.player.PlayerParams;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

public class MallHomeHelper {

    /**
     * Set by bindData; its indexes are treated as adapter positions of recyclerView, so it must
     * match what the adapter shows.
     */
    private List<BaseItem> itemList;
    private RecyclerListView recyclerView;
    private final String logTag = "MallHomeHelper";
    /**
     * Sentinel meaning "no video"; startVideoAt stops playback when given it, and the visible
     * range falls back to it without a layout.
     */
    private final int noPosition = -1;
    private BTVideoPlayer videoPlayer;
    /**
     * Adapter position of the goods item that videoHolder plays, or -1; startVideoAt only sets it
     * to a position holding a MallHomeGoodsItem.
     */
    private int currentPosition = -1;
    private MallBaseGoodsVideoHolder videoHolder;

    /**
     * Static, so it is computed once from the first context and shared by every instance; 0 means
     * not yet computed.
     */
    private static int cachedCartWidth;

    public MallHomeHelper(RecyclerListView recyclerView) {
        this.recyclerView = recyclerView;
    }


    /**
     * Old positions may no longer match the new list, so the holder and currentPosition are
     * cleared before any further playback.
     */
    public void bindData(List<BaseItem> list) {
        itemList = list;
        //数据都不新了，把视频停掉
        stopCurrentVideo();
    }

    /**
     * The result is not stored here; the caller must hand it to bindData before the video methods
     * can use it. mallHomepageDataV8 must be non-null.
     */
    public List<BaseItem> updateList(MallHomepageDataV8 mallHomepageDataV8) {
        List<BaseItem> homeItemList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(mallHomepageDataV8.getCategoryList())) {
            homeItemList.add(new MallHomeCategoriesItem(1, mallHomepageDataV8.getCategoryList(), false, null));
        }
        // The local itemList shadows the field; the field is left untouched.
        List<BaseItem> itemList = convertCards(mallHomepageDataV8.getCardList());
        if (ArrayUtils.isNotEmpty(itemList)) {
            homeItemList.addAll(itemList);
        }

        // generateGoodsOrGroupItem returns null rather than an empty list when nothing converts,
        // hence the check before addAll.
        List<BaseItem> goodItemList = generateGoodsOrGroupItem(mallHomepageDataV8.getGoodsList());
        if (ArrayUtils.isNotEmpty(goodItemList)) {
            homeItemList.addAll(goodItemList);
        }
        return homeItemList;
    }

    /**
     * Never returns null; null cards and cards that createCardItem rejects are dropped, so the
     * result can be shorter than the input.
     */
    private List<BaseItem> convertCards(List<HomepageCardVO> list) {
        List<BaseItem> res = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(list)) {
            for (HomepageCardVO cardVO : list) {
                if (cardVO != null) {
                    BaseItem cardItem = createCardItem(V.ti(cardVO.getType()), cardVO.getData());
                    if (cardItem != null) {
                        res.add(cardItem);
                    }
                }
            }
        }
        return res;
    }

    /**
     * Maps a server card type to an item and its view type: 1→Z1 (9), 2→Z2 (10), 3→Z3 (11), 4→Z4
     * (12), 33→Y1 (13), 34→Y2 (14), 65→banner (8). For example, type 34 with valid JSON becomes a
     * MallHomepageY2Item with view type 14. Unknown types, empty data or a failed parse return
     * null.
     */
    private BaseItem createCardItem(int type, String data) {

        if (TextUtils.isEmpty(data)) {
            return null;
        }

        BaseItem itemData = null;

        switch (type) {
            case 1:
                HomepageZ1CardVO homepageZ1CardVO = GsonUtil.convertJsonToObj(data, HomepageZ1CardVO.class);
                if (homepageZ1CardVO != null) {
                    itemData = new MallHomepageZ1Item(9, homepageZ1CardVO);
                }
                break;
            case 2:
                HomepageZ2CardVO homepageZ2CardVO = GsonUtil.convertJsonToObj(data, HomepageZ2CardVO.class);
                if (homepageZ2CardVO != null) {
                    itemData = new MallHomepageZ2Item(10, homepageZ2CardVO);
                }
                break;
            case 3:
                HomepageZ3CardVO homepageZ3CardVO = GsonUtil.convertJsonToObj(data, HomepageZ3CardVO.class);
                if (homepageZ3CardVO != null) {
                    itemData = new MallHomepageZ3Item(11, homepageZ3CardVO);
                }
                break;
            case 4:
                HomepageZ4CardVO homepageZ4CardVO = GsonUtil.convertJsonToObj(data, HomepageZ4CardVO.class);
                if (homepageZ4CardVO != null) {
                    itemData = new MallHomepageZ4Item(12, homepageZ4CardVO);
                }
                break;
            case 33:
                HomepageY1CardVO homepageY1CardVO = GsonUtil.convertJsonToObj(data, HomepageY1CardVO.class);
                if (homepageY1CardVO != null) {
                    itemData = new MallHomepageY1Item(13, homepageY1CardVO);
                }
                break;
            case 34:
                HomepageY2CardVO homepageY2CardVO = GsonUtil.convertJsonToObj(data, HomepageY2CardVO.class);
                if (homepageY2CardVO != null) {
                    itemData = new MallHomepageY2Item(14, homepageY2CardVO);
                }
                break;
            case 65:

                // Banner data is a JSON array, so a TypeToken carries the generic List type; an
                // empty array yields no item.
                List<MallBanner> bannerList = (List<MallBanner>) GsonUtil.convertJsonToObj(data, new TypeToken<List<MallBanner>>() {
                }.getType());
                if (ArrayUtils.isNotEmpty(bannerList)) {
                    itemData = new MallHomepageBannerItem(8, bannerList);
                }
                break;
            default:
        }
        return itemData;
    }

    /**
     * Type 143 becomes a MallHomeGoodsItem (view type 3), type 146 becomes a
     * MallHomeGoodsGroupItem (view type 4), and other types are skipped. Returns null for null or
     * empty input and when no entry converts.
     */
    public ArrayList<BaseItem> generateGoodsOrGroupItem(List<MItemData> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }
        ArrayList<BaseItem> list = new ArrayList<>();
        // One Gson instance is reused for every entry in the loop.
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < dataList.size(); i++) {
            MItemData data = dataList.get(i);
            // getType is boxed, so it is null-checked before the == comparisons unbox it.
            if (data != null && data.getType() != null) {
                if (data.getType() == 143) {
                    MallHomeGoods goodsDTO = null;
                    // A parse failure is caught per entry, so one bad entry drops only itself and
                    // the loop goes on.
                    try {
                        goodsDTO = gson.fromJson(data.getData(), MallHomeGoods.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (goodsDTO != null) {
                        list.add(new MallHomeGoodsItem(3, goodsDTO));
                    }
                } else if (data.getType() == 146) {
                    MallHomepageItemModuleCoverCardDTO groupDTO = null;
                    try {
                        groupDTO = gson.fromJson(data.getData(), MallHomepageItemModuleCoverCardDTO.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (groupDTO != null) {
                        list.add(new MallHomeGoodsGroupItem(4, groupDTO));
                    }
                }
            }
        }
        if (!list.isEmpty()) {
            return list;
        }
        return null;
    }


    /**
     * Does nothing until initVideoPlay has created the player. The texture view is attached before
     * the URL so frames render into the current holder's surface, and the player is given the
     * ExoPlayer cache directory.
     */
    public void setVideoUrlAndPlay(String url, TextureView textureView) {
        if (videoPlayer != null) {
            videoPlayer.setTextureView(textureView);
            videoPlayer.setVideoUrl(url, FileConfig.getExoplayerCacheDir());
            videoPlayer.play();
        }
    }

    public void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    /**
     * Only starts the player when it is not already playing, so repeated calls on the same item do
     * not restart it.
     */
    public void play() {
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.play();
        }
    }

    /**
     * Stops the player and restores the thumbnail but keeps videoHolder and currentPosition, so
     * onVisible can replay the same item.
     */
    public void onInVisible() {
        stopVideo();
        resetVideoHolder();
    }

    /**
     * Replays the remembered item by setting its URL again. The cast is safe because
     * currentPosition is only set for a MallHomeGoodsItem, and bindData clears it whenever the
     * list changes.
     */
    public void onVisible() {
        if (videoHolder != null && ArrayUtils.inRange(itemList, currentPosition) && recyclerView != null) {
            videoHolder.changeVideoStatus(true);
            initVideoPlay(recyclerView.getContext());
            setVideoUrlAndPlay(((MallHomeGoodsItem) itemList.get(currentPosition)).homeVideoUrl, videoHolder.getTextureView());
        }
    }

    /**
     * Creates the player lazily and only once, so later calls reuse it. Looping is off, so
     * playback ends and the callback's onComplete chooses the next video; volume 0 keeps autoplay
     * muted.
     */
    public void initVideoPlay(Context context) {
        if (videoPlayer == null) {
            PlayerParams playerParams = new PlayerParams();
            playerParams.setAllow4GBuffer(true)
                    .setAutoAdjustSurface(false)
                    .setCacheMode(1)
                    .setLoop(false, 0);
            playerParams.setBufferToPlayback(1500);
            playerParams.setAllowCrossProtocolRedirects(true);
            videoPlayer = new BTVideoPlayer(context, playerParams);
            videoPlayer.setVolume(0);
            // The callback routes completion and errors back into findNextVideoPosition and
            // startVideoAt.
            videoPlayer.setOnPlayStatusCallback(playStatusCallback);
        }
    }

    /**
     * The callback is detached before release so a late event cannot touch the helper. Nulling
     * recyclerView and itemList makes startVideoAt and findNextVideoPosition return early, and
     * getVisibleRange then yields {-1, -1}.
     */
    public void release() {
        if (videoPlayer != null) {
            videoPlayer.setOnPlayStatusCallback(null);
            videoPlayer.release();
            videoPlayer = null;
        }
        recyclerView = null;
        itemList = null;
        videoHolder = null;
    }

    /**
     * If the target is already bound, it only resumes. Otherwise it switches only when the holder
     * at that position is a MallBaseGoodsVideoHolder and the item is a MallHomeGoodsItem; if the
     * holder is not laid out, nothing changes.
     */
    private void startVideoAt(int position) {
        if (recyclerView == null || itemList == null) {
            return;
        }
        // Plays only when NetWorkUtils reports network type 1; any other type, like a -1 position,
        // stops and clears the current video.
        if (position == noPosition || NetWorkUtils.getNetworkType(LifeApplication.instance) != 1) {
            //没有可播放的视频或网络类型不符时，停止并重置videoHolder
            stopCurrentVideo();
            return;
        }

        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder == videoHolder && currentPosition == position) {
            play();
        } else {
            if (viewHolder instanceof MallBaseGoodsVideoHolder) {
                if (itemList.get(position) instanceof MallHomeGoodsItem) {
                    // The previous holder is reset before videoHolder is reassigned, so it shows
                    // its thumbnail again instead of a stale video surface.
                    resetVideoHolder();
                    currentPosition = position;
                    videoHolder = (MallBaseGoodsVideoHolder) viewHolder;
                    videoHolder.changeVideoStatus(true);
                    initVideoPlay(recyclerView.getContext());
                    setVideoUrlAndPlay(((MallHomeGoodsItem) itemList.get(position)).homeVideoUrl, videoHolder.getTextureView());
                }
            }
        }
    }

    /**
     * If the current video is outside the visible range, it takes the first playable one in range.
     * Otherwise it searches forward after the current item, then wraps from start through the
     * current item. For example, with range 4..9, current 6 and playable videos at 5 and 8, it
     * returns 8; if only 5 is playable, it returns 5.
     */
    private int findNextVideoPosition() {
        if (itemList == null) {
            return noPosition;
        }
        int[] visibleRange = getVisibleRange();
        int start = visibleRange[0];
        int end = visibleRange[1];
        if (currentPosition > end || currentPosition < start) {
            return findPlayableVideoInRange(start, end);
        }

        // Forward search does no bounds checks of its own; it relies on end being a valid index in
        // itemList.
        int nextPosition = findPlayableVideoForward(currentPosition, end);
        if (nextPosition != noPosition) {
            return nextPosition;
        }

        // The wrap includes currentPosition, so a lone visible video can be picked again after it
        // completes; after an error it is flagged and skipped.
        nextPosition = findBackPlayableVideo(currentPosition, start);

        if (nextPosition != noPosition) {
            return nextPosition;
        }

        return noPosition;
    }

    /**
     * Only swaps the holder's display back to the thumbnail; it leaves videoHolder and
     * currentPosition as they are.
     */
    private void resetVideoHolder() {
        if (videoHolder != null) {
            videoHolder.changeThumbStatus(true);
            videoHolder.changeVideoStatus(false);
        }
    }

    /**
     * Playable means a goods item with a non-empty URL that onError has not flagged with
     * isVideoError.
     */
    private boolean isPlayableVideo(BaseItem baseItem) {
        return baseItem instanceof MallHomeGoodsItem
                && !TextUtils.isEmpty((((MallHomeGoodsItem) baseItem).homeVideoUrl))
                && !((MallHomeGoodsItem) baseItem).isVideoError;
    }

    /**
     * 从前向后查找，遇到能播放的视频就返回
     *
     * @param currentPosition
     * @param end
     * @return
     */
    private int findPlayableVideoForward(int currentPosition, int end) {
        // Starts after currentPosition, so that item is excluded; callers pass start - 1 to
        // include start. A playable item still needs a visible holder.
        for (int i = currentPosition + 1; i <= end; i++) {
            if (isPlayableVideo(itemList.get(i))) {
                if (isVideoHolderVisible(i)) {
                    return i;
                }
            }
        }
        return noPosition;
    }

    /**
     * 从可见范围开头查找到当前位置，遇到能播放的视频就返回
     *
     * @param currentPosition
     * @param start
     * @return
     */
    private int findBackPlayableVideo(int currentPosition, int start) {
        // Runs from start through currentPosition inclusive, and returns the first playable item
        // whose holder is still visible.
        for (int i = start; i <= currentPosition; i++) {
            if (isPlayableVideo(itemList.get(i))) {
                if (isVideoHolderVisible(i)) {
                    return i;
                }
            }
        }
        return noPosition;
    }

    private int findPlayableVideoInRange(int start, int end) {
        // Both ends must be valid indexes with start <= end, which also rejects the {-1, -1} range
        // returned without a layout.
        if (!ArrayUtils.inRange(itemList, start) || !ArrayUtils.inRange(itemList, end) || end < start) {
            return noPosition;
        }
        BTLog.d(logTag, "start:" + start + "   end:" + end + "  size:" + itemList.size());

        // Keeping the current video avoids switching to an earlier one while it is still on
        // screen. This branch checks only visibility, not isPlayableVideo.
        if (currentPosition >= start && currentPosition <= end) {
            //如果当前的currentPosition是在可见视频范围内并且是可见状态，就仍然返回当前position
            if (isVideoHolderVisible(currentPosition)) {
                return currentPosition;
            }
        }

        // Passing start - 1 makes the forward search begin at start itself.
        int nextPosition = findPlayableVideoForward(start - 1, end);
        if (nextPosition != noPosition) {
            return nextPosition;
        }

        return noPosition;
    }


    /**
     * Chooses a video for the current visible range and starts it; if that is the bound item,
     * startVideoAt just calls play.
     */
    public void findCurrentVideo() {
        int[] visibleRange = getVisibleRange();
        int position = findPlayableVideoInRange(visibleRange[0], visibleRange[1]);
        startVideoAt(position);
    }

    /**
     * Only stops playback, never starts it. The video stops when its item leaves the visible range
     * or its holder is almost fully scrolled out.
     */
    public void onListScrolling() {
        int[] visibleRange = getVisibleRange();
        int start = visibleRange[0];
        int end = visibleRange[1];
        if (currentPosition != noPosition && (currentPosition < start || currentPosition > end || !isVideoHolderVisible(currentPosition))) {
            stopCurrentVideo();
        }
    }

    /**
     * Returns {first, last} visible adapter positions, or {-1, -1} without a recycler view or with
     * another layout manager. For a staggered grid it takes the minimum first and the maximum last
     * over all spans: firsts [4, 3] and lasts [9, 10] give {3, 10}.
     */
    private int[] getVisibleRange() {
        int start = noPosition;
        int end = noPosition;
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                start = llm.findFirstVisibleItemPosition();
                end = llm.findLastVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                try {
                    int[] firsts = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                    int[] lasts = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                    for (int first : firsts) {
                        // start == -1 seeds the minimum with the first span's value.
                        if (first < start || start == -1) {
                            start = first;
                        }
                    }
                    for (int last : lasts) {
                        // end starts at -1, so any valid last position replaces it.
                        if (last > end) {
                            end = last;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new int[]{start, end};
    }


    /**
     * Unlike onInVisible, this also forgets the holder and position, so the next start always
     * rebinds.
     */
    public void stopCurrentVideo() {
        stopVideo();
        resetVideoHolder();
        videoHolder = null;
        currentPosition = noPosition;
    }

    /**
     * Half the screen width minus both side paddings and the center gap: screen 1080, padding 30
     * and gap 20 give (1080 - 60 - 20) / 2 = 500. Once positive, it is never recomputed, even for
     * a later context.
     */
    public static int getCartWidth(Context context) {
        if (cachedCartWidth > 0) return cachedCartWidth;
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        int rlPadding = context.getResources().getDimensionPixelOffset(R.dimen.mall_home_page_padding_rl_v3);
        int cent = context.getResources().getDimensionPixelOffset(R.dimen.mall_home_page_event_line_w);
        cachedCartWidth = (screenWidth - rlPadding * 2 - cent) / 2;
        return cachedCartWidth;
    }

    public static int getLongCartHeight(Context context) {
        // Long body plus the gap. With width 500: body (int)(500 / 0.6218182) = 804, short body
        // 388, gap 804 - 2 * 388 = 28, so the height is 832, exactly twice the short card height
        // of 388 + 28 = 416.
        return (int) (getCartWidth(context) / 0.6218182F) + getSpaceHeight(context);
    }

    public static int getShortCartHeight(Context context) {
        // Short body plus the same gap, so two short cards always sum to one long card under the
        // integer math.
        return (int) (getCartWidth(context) / (90f / 70f)) + getSpaceHeight(context);
    }

    /**
     * 获取卡片上半部分和下半部分之间的空隙高度
     *
     * @param context
     * @return
     */
    public static int getSpaceHeight(Context context) {
        // The gap is chosen so that a long card's body equals two short bodies plus one gap.
        float width = getCartWidth(context);
        int l = (int) (width / 0.6218182F);
        int s = (int) (width / (90f / 70f));
        return l - s * 2;

    }

    public static int getGoodsThumbSize(Context context) {
        // Thumb size scales with card width: width 500 gives (int)(500 * 0.39766082) = 198.
        return (int) (getCartWidth(context) * 0.39766082F);
    }

    //播放器回调
    private OnPlayStatusCallback playStatusCallback = new OnPlayStatusCallback() {
        // Passes the decoded size to the bound holder so it can fit the texture; events after
        // stopCurrentVideo find videoHolder null and are ignored.
        @Override
        public boolean onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
            BTLog.d(logTag, "onVideoSizeChanged");
            if (videoHolder != null) {
                videoHolder.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
            return true;
        }

        // Calls alphaOut on the holder only once a real frame is on screen, so the thumbnail stays
        // until then.
        @Override
        public void onFirstFrameRender() {
            BTLog.d(logTag, "onFirstFrameRender");
            if (videoHolder != null) {
                videoHolder.alphaOut();
            }
        }

        @Override
        public void onSeekDone() {

        }

        @Override
        public void onReady() {
            BTLog.d(logTag, "onReady");
        }

        @Override
        public void onLoading() {
            BTLog.d(logTag, "onLoading");
        }

        @Override
        public void onBufferProgress(long bufferedDuration, long totalDuration, int progress) {

        }

        @Override
        public void onPlay() {
            BTLog.d(logTag, "onPlay");
        }

        @Override
        public void onPause() {
            BTLog.d(logTag, "onPause");
        }

        @Override
        public void onProgress(long duration, long allDuration) {

        }

        @Override
        public void onStop() {
            BTLog.d(logTag, "onStop");
        }

        // With looping off, this is where autoplay moves on; if no other visible video is
        // playable, findNextVideoPosition can return the same position and startVideoAt calls play
        // on it.
        @Override
        public void onComplete(boolean completeAll) {
            BTLog.d(logTag, "onComplete");
            int nextVideoPosition = findNextVideoPosition();
            startVideoAt(nextVideoPosition);
        }

        // The holder is reset first so the thumbnail returns whatever happens next. The cause is
        // then taken from ExoPlaybackException by its type; other exceptions leave e null.
        @Override
        public void onError(Exception exception) {
            BTLog.d(logTag, "onError");
            resetVideoHolder();
            Throwable e = null;
            if (exception instanceof ExoPlaybackException) {
                ExoPlaybackException error = (ExoPlaybackException) exception;
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    e = error.getSourceException();
                } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    e = error.getRendererException();
                } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                    e = error.getUnexpectedException();
                }
            }

            // Socket, timeout, host lookup, SSL and HTTP data-source failures whose message
            // contains "connect" count as network errors; a null e counts as none.
            boolean networkError = (e instanceof SocketException || e instanceof SocketTimeoutException
                    || e instanceof UnknownHostException
                    || (e instanceof HttpDataSource.HttpDataSourceException
                    && e.getMessage() != null && e.getMessage().contains("connect"))
                    || e instanceof SSLException);

            // A non-network failure flags the item so isPlayableVideo skips it from then on, and
            // playback moves to the next visible video.
            if (!networkError) {
                //出现网络错误不标记视频出错，其他错误标记后播放下一个
                if (ArrayUtils.inRange(itemList, currentPosition) && itemList.get(currentPosition) instanceof MallHomeGoodsItem) {
                    ((MallHomeGoodsItem) itemList.get(currentPosition)).isVideoError = true;
                }

                int nextVideoPosition = findNextVideoPosition();
                startVideoAt(nextVideoPosition);
            } else {
                // Only currentPosition is cleared; the item stays playable, so a later
                // findCurrentVideo can pick it again.
                currentPosition = noPosition;
            }
        }
    };

    /**
     * 判断视频vh是否还显示
     *
     * @param currentPosition
     * @return
     */
    private boolean isVideoHolderVisible(int currentPosition) {
        // Visible means the holder's top is below -getVideoWH and above the bottom edge. With
        // getVideoWH 300 and height 1500, a top of -250 or 1499 counts, while -300 or 1500 does
        // not; an unbound holder or one of another type gives false.
        if (recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
            if (viewHolder instanceof MallBaseGoodsVideoHolder) {
                MallBaseGoodsVideoHolder videoHolder = (MallBaseGoodsVideoHolder) viewHolder;
                int viewTopOnRecyclerView = videoHolder.getViewTopOnRecyclerView();
                return viewTopOnRecyclerView > -videoHolder.getVideoWH() && viewTopOnRecyclerView < recyclerView.getHeight();
            }
        }
        return false;
    }

}
