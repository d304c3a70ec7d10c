/*
 * Shows one of two scrolling lists for a mall product: a plain list of detail photos whose URLs
 * arrive in the launching intent, or a paged list of buyer comments fetched through MallMgr. In
 * comment mode, requestComments starts a load, the comments receiver turns the response into
 * summary header content and MallMommyBuyComment rows, and CommentAdapter renders the shared items
 * list, which ends with a loading row while more pages may exist. mState keeps pull refresh and
 * load-more from starting while another load is marked in progress, and mMoreRequestId tells an
 * appended page apart from a first page. Tag chips in the header change selectedTagId and restart
 * the list, and like taps round-trip through the like receiver, which updates the matching row.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.PhotoItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.FlowLayout;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.commons.MKeyValue;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.MallCommentDataAndUserData;
import com.dw.btime.dto.mall.MallCommentTag;
import com.dw.btime.dto.mall.MallItemCommentListRes;
import com.dw.btime.dto.mall.PostPiece;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallMommyBuyComment;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallDetailPhotoView;
import com.dw.btime.mall.view.MallMommyBuyCommentView;
import com.dw.btime.mall.view.SimpleRatingBar;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MallMommyBuyCommentListActivity extends BaseActivity implements AbsListView.OnScrollListener,
        RefreshableView.RefreshListener, MallMommyBuyCommentView.OnPhotoClickListener {
    /**
     * Key for the photo URL list extra, read only when activity_type is TYPE_PHOTO_DETAIL.
     */
    public static final String INTENT_DETAIL_LIST = "detail_list";
    public static final int TYPE_PHOTO_DETAIL = 0;
    /**
     * 0表示照片详情图片列表
     * 2表示评论列表
     */
    private int activityType = 0;
    /**
     * Product id sent with every comment request; defaults to 0 when the intent lacks "item_id".
     */
    private long itemId;
    private ArrayList<String> detailList;
    private ListView listView;
    /**
     * Rows shown by CommentAdapter: itemType 0 is a photo, 1 a comment, 2 the trailing load-more
     * row. In comment mode the type-2 row is always added last, which onScroll and
     * removeLoadingItem depend on.
     */
    private List<BaseItem> items;
    private CommentAdapter commentAdapter;
    private View commentInfoView;
    private View emptyTipView;
    private FlowLayout tagFlowLayout;
    private View progressView;
    private View emptyView;
    private RefreshableView refreshView;
    /**
     * Load state read by setState: 0 idle, 1 first load behind the full-screen progress, 2 pull
     * refresh, 3 loading more. onScroll, onMore and onDoRefresh start a request only when it is 0.
     */
    protected int mState;
    /**
     * Whether the load-more row should show its spinner; read by bindMoreView and pushed to the
     * visible row by setIsGetMore.
     */
    protected boolean mIsGetMore;
    /**
     * Request id returned for the latest load-more request; the comments receiver treats a
     * response carrying this id as an appended page rather than a first page.
     */
    protected long mMoreRequestId = 0;
    private int screenWidth;
    private int screenHeight;
    private float screenDensity;
    private Handler handler = new Handler();
    /**
     * Tag filter sent with each comment request; set to 1 for the first load and replaced when a
     * different tag chip is tapped.
     */
    private int selectedTagId;
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff0000);
        destroyed = false;
        screenWidth = BTScreenUtils.getScreenWidth(this);
        screenHeight = BTScreenUtils.getScreenHeight(this);
        screenDensity = BTScreenUtils.getScreenDensity(this);

        setContentView(R.layout.mall_mommy_buy_comment_list);

        items = new ArrayList<BaseItem>();
        Intent intent = getIntent();
        // Any value other than 0 or 2 leaves loadInitialData doing nothing, so the list stays
        // empty.
        activityType = intent.getIntExtra("activity_type", TYPE_PHOTO_DETAIL);
        itemId = intent.getLongExtra("item_id", 0);
        if(activityType == TYPE_PHOTO_DETAIL){
            detailList = intent.getStringArrayListExtra(INTENT_DETAIL_LIST);
        }
        // initViews must run before loadInitialData, since the load uses listView, progressView
        // and, in comment mode, the header views that initViews creates.
        initViews();
        initTitleBar();
        loadInitialData();

        // Logs the page view under this page's name and id.
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);
    }

    private void initTitleBar() {
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        if(activityType == TYPE_PHOTO_DETAIL){
            mBaseTitleBar.setTitleText(R.string.str_mall_detail_photo_text);
        }else{
            mBaseTitleBar.setTitleText(R.string.str_mall_detail_comment);
        }

        initBackButton();
        // Double-tapping the title scrolls the list back to the top.
        this.mBaseTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(listView);
            }
        });
    }

    private void initBackButton() {
        mBaseTitleBar.removeLeft();
        mBaseTitleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b).setOnClickListener(l -> onBackClick(l));
    }

    private void onBackClick(View v) {
        finish();
    }
    private void initViews() {
        refreshView = (RefreshableView) findViewById(R.id.update_bar);
        refreshView.setRefreshListener(this);
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.list);
        // The activity is handed to this listener along with the image loader; it is the list's
        // only scroll listener, so onScroll below depends on it passing scroll events on.
        listView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));


        refreshView.setVisibility(View.VISIBLE);
        // Photo mode has no paging or refresh, so pull-to-refresh is switched off and no summary
        // header is added.
        if(activityType == TYPE_PHOTO_DETAIL){
            refreshView.setRefreshEnabled(false);
        }else{
            refreshView.setRefreshEnabled(true);

            // The header holds the rating summary, tag chips and in-list empty tip; bindSummary
            // writes into these views, so they exist only in comment mode.
            View headerView = getLayoutInflater().inflate(R.layout.mall_mommy_buy_comment_list_header, null);
            commentInfoView = headerView.findViewById(R.id.comment_info);
            tagFlowLayout = (FlowLayout) headerView.findViewById(R.id.tag_view);
            emptyTipView = headerView.findViewById(R.id.tv_empty);
            listView.addHeaderView(headerView);
        }
    }

    private void loadInitialData() {
        if (activityType == TYPE_PHOTO_DETAIL) {
            hideProgress();
            // A missing or empty URL list shows the empty page instead of an empty list.
            if(detailList == null || detailList.isEmpty()){
                showEmpty(true, false);
                return;
            }
            // Each non-empty URL becomes a photo row with a distinct negative id, -100, -101 and
            // so on; skipped empty URLs use up no id.
            int index = -100;
            for (String url : detailList) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                PhotoItem item = new PhotoItem(0);
                BaseItem.addFileItem(url, item, 2);
                item.id = index;
                items.add(item);
                index--;
            }
            refreshAdapter();
        }else if (activityType == 2) {
            // The first comment load asks for tag 1 with flag 0, under the full-screen progress of
            // state 1.
            selectedTagId = 1;
            setState(1, false, true);
            requestComments(0, false, false);
        }
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Detaching the adapter before clearing items keeps the list from asking a null items list
        // for its count.
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (commentAdapter != null) {
            commentAdapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void showEmpty(boolean show, boolean error) {
        // For a non-error empty state the text and drawable are set and the view is shown whatever
        // show is; only the error case passes show on.
        if(!error){
            TextView empty = (TextView) emptyView.findViewById(R.id.tv_empty_prompt);
            empty.setText(R.string.str_mall_comment_empty_content);
            empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bg_mall_comment_empty, 0, 0);

            DWViewUtils.setViewVisible(emptyView);
        }else{
            DWViewUtils.setEmptyViewVisible(emptyView, this, show, true);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles every comment-list response, whether it is a first page, a refresh, a tag change
        // or an appended page.
        registerMessageReceiver("/mall/v5/item/detail/comments/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Any response, good or bad, returns to the idle state so refresh and load-more
                // can start again.
                setState(0, false, false);
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                boolean fromCommentTag = bundle.getBoolean("key_from_comment_tag", false);
                // A response counts as an appended page only when its id matches the last
                // load-more request.
                boolean more = requestId == mMoreRequestId;

                if (BaseActivity.isMessageOK(msg)) {
                    MallItemCommentListRes res = (MallItemCommentListRes) msg.obj;

                    if (res != null) {
                        boolean hasMore = false;
                        if (res.getList() != null) {
                            int count = bundle.getInt("count", 0);
                            // A full page means more may follow: with count 20, a 20-item page
                            // adds a loading row, while 12 items ends the list. A missing list or
                            // a zero count means no loading row.
                            if (count > 0) {
                                hasMore = res.getList().size() >= count;
                            }
                        }
                        List<MallCommentTag> tagList = res.getTagList();
                        double doubleRating = 0;
                        if (res.getGoodCommentRate() != null) {
                            doubleRating = res.getGoodCommentRate();
                        }
                        double starRate = 0;
                        if(res.getStarNum() != null){
                            // The star value is scaled by five, so 0.9 becomes 4.5 stars.
                            starRate = res.getStarNum().doubleValue() * 5.0;
                        }
                        int commentNum = 0;
                        if (res.getCount() != null) {
                            commentNum = res.getCount();
                        }
                        // A first page reporting no comments and no good rate replaces the list
                        // with the full-page empty view.
                        if(!more && commentNum <= 0 && doubleRating <= 0){//评价为零的情况
                            showEmpty(true, false);
                            return;
                        }
                        handleComments(res.getList(), more, hasMore, doubleRating, commentNum, tagList, starRate, fromCommentTag);
                    }else{
                        showEmpty(true, false);
                    }
                }else{
                    // A failed first page shows the error empty view. A failed later page keeps
                    // the rows and shows the error; if no rows remain, the header shows a 100%
                    // rate, five stars, no tags and the in-list empty tip, unless the request came
                    // from a tag.
                    if(!more){
                        showEmpty(true, true);
                    }else{
                        if(ArrayUtils.isEmpty(items)){
                            //总数为0
                            bindSummary(1, 0, null, 5, fromCommentTag);
                            refreshAdapter();
                        }
                        ConfigCommonUtils.showError(MallMommyBuyCommentListActivity.this, msg.arg1);
                    }
                }
            }
        });

        // Handles the result of a like or unlike, using the comment id and flag carried in the
        // bundle.
        registerMessageReceiver("/mall/items/comment/like/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean isSuccess = true;

                long commentId = 0;
                boolean like = false;
                if (bundle != null) {
                    commentId = bundle.getLong("mall_comment_id", 0);
                    like = bundle.getBoolean("mall_comment_like", false);
                }

                // On failure the flag is flipped back to the state before the tap, and isSuccess
                // false stops updateLikeState from changing the like count.
                if (!(BaseActivity.isMessageOK(msg))) {
                    isSuccess = false;
                    like = !like;

                    if(DWNetWorkUtils.isNetworkError(msg.arg1)){
                        ConfigCommonUtils.showError(MallMommyBuyCommentListActivity.this, msg.arg1);
                    }else{
                        ConfigCommonUtils.showError(MallMommyBuyCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }

                updateLikeState(commentId, like, isSuccess);
            }
        });
    }

    /**
     * Finds the comment row with this id, sets its liked flag, clears its zaning flag and, when
     * updateNum is true, moves likeNum up or down by one; the list is redrawn only if a row
     * matched.
     */
    private void updateLikeState(long commentId, boolean like, boolean updateNum) {
        boolean change = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem baseItem = items.get(i);
                if (baseItem != null && baseItem.itemType == 1) {
                    MallMommyBuyComment item = (MallMommyBuyComment) baseItem;
                    if (item.id == commentId) {
                        item.isLiked = like;
                        item.zaning = false;
                        if (updateNum) {
                            if (like) {
                                item.likeNum++;
                            } else {
                                item.likeNum--;
                            }
                        }
                        change = true;
                    }
                }
            }
        }
        if (change && commentAdapter != null) {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the header from a response; when fromCommentTag is true the rate, stars and tag chips
     * are left as they are, so the chosen chip stays, and only the empty tip is updated.
     */
    private void bindSummary(double doubleRating, int commentCount, List<MallCommentTag> tagList, double starRate, boolean fromCommentTag) {
        // Rates above 1 are capped at 1, so the shown percentage never exceeds 100.
        doubleRating = doubleRating > 1 ? 1 : doubleRating;

        if (!fromCommentTag) {
            TextView goodRateView = (TextView) commentInfoView.findViewById(R.id.satisf_degress_value);

            String strRating = null;
            // An exact 100% shows as "100"; other rates keep one decimal, so 0.957 shows as "95.7"
            // and 0 as "0.0". Since the formatted text is never empty, the rate view is always
            // shown.
            if (doubleRating * 100 == 100) {
                strRating = "100";
            } else {
                strRating = (new DecimalFormat("0.0")).format(doubleRating * 100);
            }
            if (!TextUtils.isEmpty(strRating)) {
                goodRateView.setVisibility(View.VISIBLE);
                goodRateView.setText(strRating + getString(R.string.str_mall_detail_comment_stisf_value));
            } else {
                goodRateView.setVisibility(View.GONE);
            }

            //初始化星级评分
            float starNum = 5;
            // Rounds the star value to one decimal with a US locale so the decimal point parses
            // back; 4.46 becomes 4.5. If parsing fails, the bar shows 5.
            try{
                starNum = Float.parseFloat(String.format(Locale.US, "%.1f", starRate));
            }catch (Exception e){
                e.printStackTrace();
            }
            SimpleRatingBar rateView = (SimpleRatingBar) commentInfoView.findViewById(R.id.rating_bar_new);
            rateView.setMinRating(0);
            rateView.setRating(starNum);

            if (tagList != null && !tagList.isEmpty()) {
                tagFlowLayout.setVisibility(View.VISIBLE);
                // Chips are rebuilt from scratch on each header update, so old chips never pile
                // up.
                tagFlowLayout.removeAllViews();
                for (int i = 0; i < tagList.size(); i++) {
                    MallCommentTag tagItem = tagList.get(i);
                    if (tagItem != null) {
                        // Tags with no name, or a missing or non-positive count, get no chip.
                        if (TextUtils.isEmpty(tagItem.getTagName()) || tagItem.getNum() == null || tagItem.getNum() <= 0) {
                            continue;
                        }
                        final TextView tagView = new TextView(this);
                        tagView.setText(tagItem.getTagName() + " " + tagItem.getNum());
                        tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        tagView.setTextColor(getResources().getColorStateList(R.color.mall_comment_tag_text_color));
                        tagView.setBackgroundResource(R.drawable.mall_comment_tag_bg);
                        // The chip keeps its tag name as the view tag; selectTag and the click
                        // handler find the chip and its tag by this name.
                        tagView.setTag(tagItem.getTagName());
                        tagView.setGravity(Gravity.CENTER);
                        if (tagItem.getTagId() != null) {
                            if (selectedTagId == tagItem.getTagId()) {
                                tagView.setSelected(true);
                            } else {
                                tagView.setSelected(false);
                            }
                        } else {
                            tagView.setSelected(false);
                        }
                        int vPadding = BTScreenUtils.dp2px(this, 4);
                        int hPadding = BTScreenUtils.dp2px(this, 10);
                        tagView.setPadding(hPadding, vPadding, hPadding, vPadding);
                        // Marks the tapped chip, then looks up its tag by name; a tag without an
                        // id, or the one already selected, stops here with no new request.
                        // Otherwise the new id is stored, the rows are cleared and the first page
                        // is requested with scrollTop set.
                        tagView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tagView.getTag() != null) {
                                    String tagName = (String) tagView.getTag();
                                    selectTag(tagName);
                                    for (MallCommentTag tag : tagList) {
                                        if (tag != null) {
                                            if (!TextUtils.isEmpty(tag.getTagName())) {
                                                if (tag.getTagName().equals(tagName)) {
                                                    if (tag.getTagId() == null || tag.getTagId() == selectedTagId) {
                                                        return;
                                                    }
                                                    selectedTagId = tag.getTagId();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    if (items != null) {
                                        items.clear();
                                        if(commentAdapter != null){
                                            commentAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    requestComments(0, false, true);
                                }
                            }
                        });
                        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.mall_comment_tag_margin);
                        layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.mall_comment_tag_top_margin);
                        tagView.setLayoutParams(layoutParams);
                        tagFlowLayout.addView(tagView);
                    }
                }
            }else{
                tagFlowLayout.setVisibility(View.GONE);
            }
        }

        // The empty tip appears inside the list only when the comment count is zero or less.
        if(emptyTipView != null){
            if(commentCount <= 0){
                int commentInfoHeight = commentInfoView.getMeasuredHeight();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emptyTipView.getLayoutParams();
                if(layoutParams == null){
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Places the tip near mid-screen below the summary: with screenHeight 1920, a
                // 600px summary, a 144px title bar, a 72px status bar and density 3, the margin is
                // 960-600-144-72-135 = 9. The measured height is zero if the header has not been
                // measured yet.
                layoutParams.topMargin = screenHeight / 2 - commentInfoHeight - getResources().getDimensionPixelSize(R.dimen.title_bar_height) - BTScreenUtils.getStatusBarHeight(this) - (int) (screenDensity * 45);
                emptyTipView.setLayoutParams(layoutParams);
                emptyTipView.setVisibility(View.VISIBLE);
            }else{
                emptyTipView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects every chip whose tag equals tagName and deselects the rest; an empty name changes
     * nothing.
     */
    private void selectTag(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return;
        }
        if (tagFlowLayout != null && tagFlowLayout.getChildCount() > 0) {
            for (int i = 0; i < tagFlowLayout.getChildCount(); i++) {
                TextView tagItem = (TextView) tagFlowLayout.getChildAt(i);
                if (tagItem != null) {
                    if (tagItem.getTag() != null && tagItem.getTag().equals(tagName)) {
                        tagItem.setSelected(true);
                    } else {
                        tagItem.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Updates the header, drops the trailing loading row, then adds the page's comments: appended
     * at the end for a later page, or, for a first page, inserted at the top in response order
     * after rows with the same ids are removed. A loading row is appended again when hasMore is
     * true, and the list is redrawn.
     */
    private void handleComments(List<MallCommentDataAndUserData> dtoList, boolean more, boolean hasMore, double doubleRating, int commentNum, List<MallCommentTag> tagList, double starRate, boolean fromCommentTag) {
        // With no comments, the stars show 5 rather than the reported value.
        bindSummary(doubleRating, commentNum, tagList, commentNum <= 0 ? 5 : starRate, fromCommentTag);
        removeLoadingItem();
        int lastIndex = 0;
        if (dtoList != null) {
            // Removing rows with matching ids lets a refreshed first page replace entries without
            // duplicating them.
            if (!more) {
                removeExistingComments(dtoList);
            }
            for (MallCommentDataAndUserData dto : dtoList) {
                // Entries without a comment id are dropped, since likes, photo taps and
                // de-duplication all match rows by this id.
                if (dto != null && dto.getCommentid() != null) {
                    MallMommyBuyComment item = new MallMommyBuyComment(1);
                    item.logTrackInfo = dto.getLogTrackInfo();
                    item.userName = dto.getUserName();
                    item.babyBirthday = dto.getBabyBirthday();
                    item.babyType = V.ti(dto.getBabyType());
                    item.id = dto.getCommentid();
                    item.rate = V.td(dto.getRate());
                    item.createTime = dto.getCommentTime();
                    item.reply = dto.getReply();
                    item.replyName = dto.getReplyScreenName();
                    item.avatar = dto.getAvatar();
                    item.likeNum = V.ti(dto.getLikeNum());
                    item.isLiked = V.tb(dto.getLiked());

                    if (!TextUtils.isEmpty(item.avatar)) {
                        // The avatar gets its own file item, sized to the avatar dimensions and
                        // carrying the comment id.
                        FileItem file = new FileItem(0, 0, item.key);
                        file.setData(item.avatar);
                        file.displayWidth = getResources().getDimensionPixelSize(R.dimen.mall_comment_avatar_width);
                        file.displayHeight = getResources().getDimensionPixelSize(R.dimen.mall_comment_avatar_height);
                        file.id = item.id;
                        item.avatarItem = file;
                    }
                    if (!TextUtils.isEmpty(dto.getCommentData())) {
                        // The comment body is a JSON list of pieces: type 0 pieces are kept as
                        // text content, type 1 pieces with data become thumbnail file items, and
                        // other types are ignored.
                        List<PostPiece> piList = (List<PostPiece>) GsonUtil.convertJsonToObj(dto.getCommentData(), new TypeToken<List<PostPiece>>(){}.getType());
                        if (piList != null) {
                            for (PostPiece piece : piList) {
                                if (piece != null && piece.getType() != null) {
                                    // 0: 文字, 1: 图片
                                    if (piece.getType() == 0) {
                                        if (item.content == null) {
                                            item.content = new ArrayList<>();
                                        }
                                        item.content.add(piece);
                                    } else if (piece.getType() == 1) {
                                        if (!TextUtils.isEmpty(piece.getData())) {
                                            BaseItem.addFileItem(piece.getData(), item,
                                                    getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_width_new),
                                                    getResources().getDimensionPixelSize(R.dimen.mall_comment_thumb_height_new));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(dto.getProp())) {
                        Type type = new TypeToken<List<MKeyValue>>(){}.getType();
                        item.props = (List<MKeyValue>) GsonUtil.convertJsonToObj(dto.getProp(), type);
                    }
                    // lastIndex keeps first-page comments in response order: with rows [A, B, C]
                    // and a fresh page [C, D], C is removed first, then C goes to 0 and D to 1,
                    // giving [C, D, A, B].
                    if (more) {
                        items.add(item);
                    } else {
                        items.add(lastIndex, item);
                        lastIndex++;
                    }
                }
            }
        }
        if (hasMore) {
            BaseItem loadItem = new BaseItem(2);
            items.add(loadItem);
        }

        refreshAdapter();
    }

    /**
     * Only the last row is checked, since the loading row is always added at the end.
     */
    private void removeLoadingItem() {
        if (ArrayUtils.isEmpty(items)) {
            return;
        }
        int size = items.size();

        if (size < 1) {
            return;
        }
        BaseItem loadingItem = items.get(size - 1);
        if (loadingItem != null && 2 == loadingItem.itemType) {
            items.remove(loadingItem);
        }
    }

    private void removeExistingComments(List<MallCommentDataAndUserData> dtoList) {
        if (ArrayUtils.isNotEmpty(items)) {
            for (MallCommentDataAndUserData dto : dtoList) {
                if (dto != null && dto.getCommentid() != null) {
                    for (BaseItem item : items) {
                        if (item != null && (item instanceof MallMommyBuyComment) && ((MallMommyBuyComment) item).id == dto.getCommentid()) {
                            // Breaking right after the removal leaves the inner loop before its
                            // iterator is used again, so removing while iterating does not throw;
                            // each id removes at most one row.
                            items.remove(item);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * The adapter is created and attached on first use; later calls only redraw.
     */
    private void refreshAdapter() {
        if (commentAdapter == null) {
            commentAdapter = new CommentAdapter();
            listView.setAdapter(commentAdapter);
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies a load state: 1 hides the list behind the progress view; 3 shows the more spinner
     * and blocks pull refresh; 2 hides the progress and, unless fromTimer, starts the refresh
     * animation with !left; any other value, including 0, restores the idle list and ends refresh.
     */
    protected void setState(int state, boolean fromTimer, boolean left) {
        mState = state;
        if (mState == 1) {
            progressView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else if (mState == 3) {
            setIsGetMore(true);
            refreshView.setRefreshEnabled(false);
        } else if (state == 2) {
            hideProgress();
            if (!fromTimer) {
                refreshView.startRefresh(!left);
            }
        } else {
            refreshView.setVisibility(View.VISIBLE);
            hideProgress();
            setIsGetMore(false);
            refreshView.setRefreshEnabled(true);
            refreshView.finishRefresh();
        }
    }

    /**
     * Updates only a load-more row that is on screen; an off-screen row picks the flag up from
     * bindMoreView when it is next bound.
     */
    protected void setIsGetMore(boolean isGetMore) {
        if (listView == null) {
            return;
        }
        mIsGetMore = isGetMore;
        int headerCount = listView.getHeaderViewsCount();
        int first = listView.getFirstVisiblePosition();
        int childCount = listView.getChildCount();

        for (int i = 0; i < items.size(); i++) {
            BaseItem item = items.get(i);
            if (item == null) {
                continue;
            }
            if (item.itemType == 2) {
                // Adapter positions are shifted by the header rows: with one header, first 3 and
                // five children, a loading row at index 6 is visible and maps to child 6-3+1=4.
                if (i < first - headerCount || i >= first + childCount - headerCount) {
                    break;
                }
                View view = listView.getChildAt(i - first + headerCount);
                if (view != null) {
                    View progress = view.findViewById(R.id.more_item_progress);
                    if (mIsGetMore) {
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reaching the last row while idle, with a loading row at the end, starts the next page.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (mState == 0) {
                if (items != null && !items.isEmpty()) {
                    BaseItem item = items.get(items.size() - 1);
                    if (item != null && item.itemType == 2) {
                        onMore(items.size() - 1);
                    }
                }
            }
        }
    }

    /**
     * The flag is the loading row's position, which equals the number of rows before it.
     */
    protected void onMore(long flag) {
        if (mState == 0) {
            setState(3, false, false);
            // The returned id is kept so the receiver can recognise this response as an appended
            // page.
            mMoreRequestId = requestComments(flag, false, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Returns the request id given by MallMgr; selectedTagId is sent with every request.
     */
    private int requestComments(long flag, boolean clearCache, boolean scrollTop) {
        return MallMgr.getInstance().requestGoodsCommentList(itemId, flag, clearCache, selectedTagId, scrollTop);
    }

    /**
     * Finds the comment with this id and opens the large-image viewer on its file items at the
     * tapped index; nothing opens if the comment is not found, has no files, or the route gives no
     * intent.
     */
    @Override
    public void onPhotoClick(long commentId, int index) {
        LargeViewParams params = null;
        if (items != null && !items.isEmpty()) {
            MallMommyBuyComment mallComment = null;
            for (BaseItem item : items) {
                if (item != null && (item instanceof MallMommyBuyComment)) {
                    if (((MallMommyBuyComment) item).id == commentId) {
                        mallComment = (MallMommyBuyComment) item;
                        break;
                    }
                }
            }
            if (mallComment != null) {
                List<FileItem> largeItems = mallComment.getFileItemList();
                if (largeItems != null && !largeItems.isEmpty()) {
                    params = LargeViewParam.makeParams(largeItems);
                }
            }
        }
        if (params != null) {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
            if (intent == null) {
                return;
            }
            intent.putExtra("position", index);
            intent.putExtra("extra_large_view_params", params);
            startActivity(intent);
        }

    }

    private void trackEvent(String event, String pageName, HashMap<String, String> eventInfo) {
        AliAnalytics.logMallV3(getPageNameWithId(), event, pageName, eventInfo);
    }

    @Override
    public void onCommentLike(long commentId, boolean newIsLiked, String pageName) {
        trackEvent("Like", pageName, AliAnalytics.getLogExtInfo(null, newIsLiked ? "1" : "0", null, null, null, null, null, null));
        MallMgr.getInstance().addCommentPraise(commentId, newIsLiked);
    }

    /**
     * Pull refresh applies only to the comment list and only when idle; it clears the cache and
     * enters state 2 with fromTimer true, so startRefresh is not called again.
     */
    @Override
    public void onDoRefresh(RefreshableView view) {
        if(activityType == 2){
            if (mState == 0) {
                requestComments(0, true, false);
                setState(2, true, false);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Mall_Product_Comment_List";
    }


    /**
     * Serves items to the list; getItemViewType returns itemType directly, so every itemType must
     * stay within 0 to 2 to fit getViewTypeCount.
     */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return ((BaseItem) getItem(position)).itemType;
        }

        /**
         * A null row returns the recycled view unchanged; photo rows fall through to the default
         * branch, which does nothing more.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);

            if (item == null) {
                return convertView;
            }
            View view = convertView;
            // 0: 图片, 1: 评论, 2: 加载更多
            switch (item.itemType) {
                case 1: {
                    view = bindCommentView((MallMommyBuyComment) item, view);
                    break;
                }

                case 2:
                    view = bindMoreView(view, parent);
                    break;
                case 0:
                    view = bindPhotoView((PhotoItem) item, view);
                default:
                    break;
            }

            return view;
        }

        /**
         * Reuses a recycled photo view, clears its old bitmap, resolves any missing URL or file
         * data, sets each file at full screen width, then loads all of the row's images into the
         * view.
         */
        private View bindPhotoView(PhotoItem item, View contentView) {
            MallDetailPhotoView view = (MallDetailPhotoView) contentView;
            if (view == null) {
                view = new MallDetailPhotoView(MallMommyBuyCommentListActivity.this);
            }
            view.setTag(Long.valueOf(item.id));
            view.setBitmap(null);
            List<FileItem> fileItemList = item.getFileItemList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                for (FileItem fileItem : fileItemList) {
                    if (fileItem.fileData == null || fileItem.url == null) {
                        resolveImageSize(fileItem);
                    }
                    fileItem.index = 0;
                    fileItem.fitType = 2;
                    view.setItem(fileItem, screenWidth);
                }
                ImageLoaderUtil.loadImages(MallMommyBuyCommentListActivity.this, item.getFileItemList(), view);
            }
            return view;
        }

        /**
         * Fills url or fileData from gsonData, then sets the display size from the file's
         * dimensions, using 2 for any missing or non-positive side. Wider images are scaled to
         * screen width: 2160x1440 on a 1080 screen becomes 1080x720.
         */
        private void resolveImageSize(FileItem item) {
            if (item == null) {
                return;
            }
            if (TextUtils.isEmpty(item.gsonData)) return;

            if (FileItem.isUrlRes(item.gsonData)) {
                item.url = item.gsonData;
            } else {
                item.fileData = FileDataUtils.createFileData(item.gsonData);
            }
            if (item.fileData == null) {
                return;
            }

            FileData fileData = (FileData) item.fileData;
            int w = 0;
            int h = 0;
            if (fileData.getWidth() != null) {
                w = fileData.getWidth();
            }
            if (w <= 0) {
                w = 2;
            }
            if (fileData.getHeight() != null) {
                h = fileData.getHeight();
            }
            if (h <= 0) {
                h = 2;
            }
            item.displayWidth = w;
            item.displayHeight = h;
            if (w > screenWidth) {
                float ratio = ((float) screenWidth) / w;
                item.displayWidth = screenWidth;
                item.displayHeight = (int) ((h) * ratio);
            }
        }

        /**
         * Rebinds a comment view: clears the avatar and loads the new one or an empty image, then
         * numbers the first thumbnails and clears their slots before loading the files.
         */
        private View bindCommentView(MallMommyBuyComment item, View contentView) {
            MallMommyBuyCommentView view = (MallMommyBuyCommentView) contentView;
            if (view == null) {
                view = new MallMommyBuyCommentView(MallMommyBuyCommentListActivity.this);
            }
            view.setOnPhotoClickListener(MallMommyBuyCommentListActivity.this);
            view.setItem(item);
            view.setAvatar(null);

            if (item.avatarItem != null) {
                item.avatarItem.isSquare = true;
                item.avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.mall_comment_avatar_width);
                item.avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.mall_comment_avatar_height);
                ImageLoaderUtil.loadImage(MallMommyBuyCommentListActivity.this, item.avatarItem, view.getAvatarTarget());
            } else {
                ImageLoaderUtil.loadNullImage(MallMommyBuyCommentListActivity.this, view.getAvatarTarget());
            }

            List<FileItem> fileItemList = item.getFileItemList();
            if (fileItemList != null && !fileItemList.isEmpty()) {
                // At most four thumbnail slots are prepared, so any image past the fourth gets no
                // index and no cleared slot.
                int count = Math.min(fileItemList.size(), 4);
                for (int i = 0; i < count; i++) {
                    FileItem fileItem = fileItemList.get(i);
                    if (fileItem != null) {
                        fileItem.index = i;
                        fileItem.fitType = 2;
                    }
                    view.setThumb(null, i);
                }
                ImageLoaderUtil.loadImages(MallMommyBuyCommentListActivity.this, fileItemList, view.getCommentTarget());
            }

            return view;
        }

        /**
         * Inflates the loading row once and keeps its holder in the view tag; each bind sets the
         * spinner from mIsGetMore.
         */
        private View bindMoreView(View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = LayoutInflater.from(MallMommyBuyCommentListActivity.this).inflate(R.layout.list_more, parent, false);
                MoreItemHolder holder = new MoreItemHolder();
                holder.progressBar = view.findViewById(R.id.more_item_progress);
                view.setTag(holder);
            }
            MoreItemHolder holder = (MoreItemHolder) view.getTag();
            if (holder != null) {
                if (mIsGetMore) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                }
            }

            return view;
        }
    }
}
