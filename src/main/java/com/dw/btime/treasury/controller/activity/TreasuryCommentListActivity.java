/*
 * Shows the comments of one library item, chosen by the item id and content type in the launching
 * intent: an optional hot section, the full paged section, and ad rows mixed into the full
 * section. Requests go out through TreasuryMgr, and their answers arrive as messages on the
 * receivers registered in onRegisterMessageReceiver. Those receivers rebuild or patch mItems and
 * notify TreasuryCommentAdapter. The first page comes from the content request and replaces mItems
 * in bindCommentFeeds. Later pages come from the list request and are appended using the startId
 * and startIndex cursor kept from the previous answer. Adds, deletes, likes and replies patch rows
 * in place and keep commentCount current; that count is handed back to the caller when the screen
 * finishes, and dialog menus differ for operators, comment authors and other users.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.dto.ad.AdFlow;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.libary.CommentFeedsList;
import com.dw.btime.dto.libary.LibraryCommentContentFeedsListRes;
import com.dw.btime.dto.libary.LibraryCommentFeedsListRes;
import com.dw.btime.dto.news.LibraryComment;
import com.dw.btime.dto.news.LibraryCommentRes;
import com.dw.btime.dto.news.LibraryReply;
import com.dw.btime.dto.news.LibraryReplyListRes;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.AutoVideoUtils;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.adapter.CommentListAdapter;
import com.dw.btime.treasury.adapter.holder.TreasuryCommentAdSinglePicVideoHolder;
import com.dw.btime.treasury.item.TreasuryCommentAdItem;
import com.dw.btime.treasury.item.TreasuryCommentItem;
import com.dw.btime.treasury.item.TreasuryCommunityTitleItem;
import com.dw.btime.treasury.item.TreasuryReplyItem;
import com.dw.btime.treasury.view.TreasuryCommentItemView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.ClipboardUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;
import com.dw.videoauto.VideoMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the comment row callbacks (like, reply, avatar, picture, long press on a reply, more
 * replies), so the adapter can hand user actions on comment rows back to this activity.
 */
public class TreasuryCommentListActivity extends BTListBaseActivity implements TreasuryCommentItemView.OnCommentOperListener {
    private TitleBarV1 titleBar;
    private RecyclerListView listView;
    /**
     * Created lazily when the first answer is bound and null until then, so every notify call
     * below checks it first.
     */
    private TreasuryCommentAdapter adapter;
    private TextView commentInput;

    /**
     * Both values are read from the intent with -1 as the default. A contentType of 1008 is sent
     * on as 0 to every screen opened from here, while requests made here use it unchanged.
     */
    private int contentType;
    private int itemId;
    /**
     * Paging cursor from the last list or content answer, passed back by onBTMore. It is null
     * until the first answer arrives and is replaced by whatever each later answer carries.
     */
    private Long startId;
    private Integer startIndex;
    /**
     * Forwarded to the hot list and detail screens, and it makes reply reports use complaint type
     * 6.
     */
    private boolean fromNews;

    /**
     * Total shown in the all-comments title and returned to the caller under
     * treasury_item_comment_num. It stays -1 until a content answer is bound. Replies count toward
     * it: a new reply adds one, and deleting a comment also subtracts its replyNum. Each decrement
     * is clamped at zero.
     */
    private int commentCount = -1;
    /**
     * Comment whose reply is waiting until the user has fixed an empty user name; onActivityResult
     * uses it to resume the reply.
     */
    private TreasuryCommentItem pendingCommentItem;
    /**
     * True between onPause and onResume. Receivers check it to skip tips and error messages, and
     * onReplyAdded checks it so the detail screen is not opened from the background.
     */
    private boolean paused;
    /**
     * Set by a back key-down and cleared by the matching key-up, so the screen finishes once per
     * press.
     */
    private boolean backPressed = false;
    /**
     * Built during field initialization, so it posts to the looper of the thread that creates the
     * activity. It drives the delayed reply refresh and the delayed like request.
     */
    private Handler handler = new Handler();

    /**
     * Handles taps on the media area or the avatar of an ad row; the adapter hands this listener
     * to each ad holder when the row is bound.
     */
    private TreasuryCommentAdSinglePicVideoHolder.OnAdClickListener adClickListener =
            new TreasuryCommentAdSinglePicVideoHolder.OnAdClickListener() {
                @Override
                public void onVideoOrPicClick(TreasuryCommentAdItem adItem) {
                    if (adItem != null) {
                        // addAdItem gives view type 7 to flow type 202, so 7 marks the video
                        // variant here. Any other ad row is treated as a picture that links to its
                        // url.
                        boolean isVideo = (adItem.itemType == 7);
                        if (isVideo) {
                            logParentingClick("Click_Video", adItem.logTrackInfoV2, null);
                            // Video clicks are reported through ConfigUtils.addMonitorLog with the
                            // same argument 2 used for every ad click in this class.
                            ConfigUtils.addMonitorLog(TreasuryCommentListActivity.this, adItem.adTrackApiListV2, 2);
                            FileItem video = adItem.videoItem;
                            PlayVideoUtils.playVideo(TreasuryCommentListActivity.this, video);
                        } else {
                            // An empty url skips navigation, but the click is still logged and
                            // reported.
                            if (!TextUtils.isEmpty(adItem.url)) {
                                onQbb6Click(adItem.url);
                            }
                            logParentingClick("Click", adItem.logTrackInfoV2, null);
                            ConfigUtils.addMonitorLog(TreasuryCommentListActivity.this, adItem.adTrackApiListV2, 2);
                        }
                    }
                }

                @Override
                public void onAdAvatarClick(TreasuryCommentAdItem adItem) {
                    if (adItem != null) {
                        // The advertiser uid is attached as a string parameter to the avatar click
                        // event.
                        HashMap<String, String> logParams = new HashMap<>();
                        logParams.put("uid", String.valueOf(adItem.uid));
                        logParentingClick("Click_Avatar", adItem.logTrackInfoV2, logParams);
                        // Routing failures are caught and printed, so a bad route leaves the user
                        // on this screen.
                        try {
                            // Builds the same user home route that onAvatar uses, with type -1,
                            // category 0 and the remind dialog turned off.
                            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://community/user/home")
                                    .withLong("uid", adItem.uid)
                                    .withInt("type", -1)
                                    .withLong("community_category_id", 0L)
                                    .withBoolean("extra_show_remind_dialog", false)
                                    .build();
                            QbbRouter.with(TreasuryCommentListActivity.this).build(routeUrl).go();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

    /**
     * Removes a closed ad from the list and records it with AdCloseHelper, so addAdItem filters it
     * out of every later answer.
     */
    private TreasuryCommentAdSinglePicVideoHolder.OnCloseClickCallback adCloseCallback =
            new TreasuryCommentAdSinglePicVideoHolder.OnCloseClickCallback() {

                @Override
                public void onCloseClick(TreasuryCommentAdItem adItem) {
                    if (adItem != null && mItems != null) {
                        logParentingClick("Close_Ad", BaseItem.getLogTrackInfo(adItem), null);
                        int count = mItems.size();
                        // Scans from the end and stops at the first ad whose aid matches, so one
                        // close removes at most one row.
                        for (int i = count - 1; i >= 0; i--) {
                            BaseItem item = mItems.get(i);
                            if (item instanceof TreasuryCommentAdItem) {
                                TreasuryCommentAdItem ad = (TreasuryCommentAdItem) item;
                                if (ad.aid == adItem.aid) {
                                    closeAd(ad.adBaseItem);

                                    // Only the single removal is notified, which keeps the
                                    // positions of the other rows valid without a full reload.
                                    mItems.remove(i);
                                    if (adapter != null) {
                                        adapter.notifyItemRemoved(i);
                                    }

                                    // The row above may have been drawn as not last only because
                                    // the ad followed it, so it becomes bottom only if it is now
                                    // the final row. For example, with rows separator, title,
                                    // comment and ad, the ad at 3 is removed and the size drops to
                                    // 3. The comment at 2 then equals size - 1, so its isBottom
                                    // turns true.
                                    int preIndex = i - 1;
                                    if (preIndex >= 0 && preIndex < mItems.size()) {
                                        BaseItem preItem = mItems.get(preIndex);
                                        // Every type 1 row added in this class is a
                                        // TreasuryCommentItem, so the cast holds.
                                        if (preItem.itemType == 1) {
                                            TreasuryCommentItem commentItem = (TreasuryCommentItem) preItem;
                                            commentItem.isBottom = preIndex == mItems.size() - 1;

                                            if (adapter != null) {
                                                adapter.notifyItemChanged(preIndex);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            };

    /**
     * Reads the target item from the intent, shows the progress view and requests the first page.
     * The answer arrives on the /library/comment/content/get/v2 receiver, which hides the progress
     * view and binds the rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);
        paused = false;
        Intent intent = getIntent();
        // Missing extras leave contentType and itemId at -1, and that value is still used in the
        // request below.
        contentType = intent.getIntExtra("treasury_content_type", -1);
        itemId = intent.getIntExtra("treasury_item_id", -1);
        fromNews = intent.getBooleanExtra("from_news", false);
        // The layout has to be set before initViews looks up its views.
        this.setContentView(R.layout.treasury_comment_list);
        initViews();
        // Registers this screen with VideoMonitor so that ad rows can add play items once they are
        // attached; onDestroy undoes this.
        VideoMonitor.getInstance().bind(this, 1);
        IdeaViewUtils.setViewVisible(mProgress);
        TreasuryMgr.getInstance().requestContentList(itemId, contentType);
        // Stores the item id and content type as JSON in mLogTrack for analytics.
        setLogTrack(contentType, itemId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag so tips and errors show again once the screen is back in front.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen as paused so receivers stop showing tips, and sets VideoConfig.autoSync
        // to true.
        paused = true;
        VideoConfig.autoSync = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the VideoMonitor binding made in onCreate.
        VideoMonitor.getInstance().unbind(this);
    }

    /**
     * Looks up the views of the layout set in onCreate and wires their listeners. The bind and
     * append paths use listView, and the receivers use mProgress and mUpdateBar, all of which are
     * set here.
     */
    private void initViews() {
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        String title = this.getResources().getString(R.string.str_community_detail_comment);
        titleBar.setTitleText(title);
        // A double tap on the title scrolls the list back to the top.
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                IdeaViewUtils.moveRecyclerListViewToTop(listView);
            }
        });
        // The left button finishes through finishWithResult, like the back key, so the caller
        // receives the current comment count.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });
        // Only operators get the right-hand button that opens the menu for the reported and
        // shielded comment lists.
        if (ConfigUtils.isOperator()) {
            titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    showOperatorMenu();
                }
            });
        }

        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        // Pull to refresh calls onDoRefresh, which repeats the first-page request.
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);

        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Only the bottom load-more hook does anything. It asks for the next page with the cursor
        // kept from the last answer, and appendCommentList adds the result.
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                TreasuryMgr.getInstance().requestCommentList(itemId, contentType, startId, startIndex);
            }
        });
        // Row taps go to onItemClicked with the adapter position, which indexes mItems directly.
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                onItemClicked(position);
            }
        });

        commentInput = (TextView) findViewById(R.id.comment_et);
        // The comment bar opens the add-comment screen; the new comment comes back through the
        // /library/comment/add receiver.
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddComment();
            }
        });
    }

    /**
     * Lets the operator choose between the reported list (type 1) and the shielded list (type 2);
     * cancel does nothing.
     */
    private void showOperatorMenu() {
        String[] strs = getResources().getStringArray(R.array.treasury_oper_list);
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(IListDialogConst.S_TYPE_REPORTED_COMMENT, IListDialogConst.S_TYPE_SHIELDED_COMMENT, IListDialogConst.S_TYPE_CANCEL)
                .withValues(strs)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int action) {
                if (action == IListDialogConst.S_TYPE_REPORTED_COMMENT) {
                    openOperCommentList(1);
                } else if (action == IListDialogConst.S_TYPE_SHIELDED_COMMENT) {
                    openOperCommentList(2);
                }
            }
        });
    }

    /**
     * Opens the operator comment list for this item. A contentType of 1008 is sent as 0, the same
     * mapping used for every screen started here.
     */
    private void openOperCommentList(int type) {
        Intent intent = new Intent(this, TreasuryOperCommentListActivity.class);
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("treasury_item_id", itemId);
        intent.putExtra("type", type);
        this.startActivity(intent);
    }

    /**
     * Starts the add-comment screen in top-level mode, with community_from_comment set to true.
     * openReply, by contrast, sets it to false and passes a comment id.
     */
    private void openAddComment() {
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        intent.putExtra("community_from_comment", true);
        intent.putExtra("treasury_item_id", itemId);
        this.startActivity(intent);
    }

    /**
     * Handles a row tap by the kind of row. A comment row opens an options menu that depends on
     * operator status. A type 5 row opens the hot comment list. Ad rows of type 6 or 7 log the
     * click and open the ad url. Positions out of range and null rows are ignored, and other row
     * kinds do nothing.
     */
    private void onItemClicked(int position) {
        if (mItems == null || position < 0 || position >= mItems.size()) {
            return;
        }
        BaseItem item = mItems.get(position);
        if (item == null) {
            return;
        }
        if (item instanceof TreasuryCommentItem) {
            TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
            if (ConfigUtils.isOperator()) {
                showOperatorOptions(commentItem);
            } else {
                showCommentOptions(commentItem);
            }
        } else if (item.itemType == 5) {
            Intent intent = new Intent(this, TreasuryHotCommentListActivity.class);
            intent.putExtra("from_news", fromNews);
            if (contentType == 1008) {
                intent.putExtra("treasury_content_type", 0);
            } else {
                intent.putExtra("treasury_content_type", contentType);
            }
            intent.putExtra("treasury_item_id", itemId);
            startActivity(intent);
        } else if (item.itemType == 6
                || item.itemType == 7) {
            // A tap on the ad row body logs a plain Click event even for video ads; taps on the
            // media or the avatar are handled by adClickListener instead.
            if (item instanceof TreasuryCommentAdItem) {
                TreasuryCommentAdItem adItem = (TreasuryCommentAdItem) item;
                logParentingClick("Click", adItem.logTrackInfoV2, null);
                ConfigUtils.addMonitorLog(TreasuryCommentListActivity.this, adItem.adTrackApiListV2, 2);

                if (!TextUtils.isEmpty(adItem.url)) {
                    onQbb6Click(adItem.url);
                }
            }
        }
    }

    /**
     * Returns commentCount with RESULT_OK on every exit path; if no content answer was ever bound,
     * the value is still -1.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("treasury_item_comment_num", commentCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed on key-down, and the screen is finished in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A key-up that has no key-down before it in this activity goes to the default handling
        // instead of finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            finishWithResult();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Rebuilds mItems from scratch from one content answer, hot section first. The rows come out
     * in this order: separator (type 2), hot title (type 3, titleType 0), up to five hot comments
     * and an optional more row (type 5). After that come a separator, the all-comments title
     * (titleType 1), comments and ads or a placeholder (type 4), and a load-more footer (type 0)
     * when more pages exist. It also resets the paging cursor and commentCount.
     */
    private void bindCommentFeeds(CommentFeedsList hotCommentFeedsList, CommentFeedsList allCommentFeedsList) {
        mItems = new ArrayList<>();
        if (hotCommentFeedsList != null) {
            // This local variable shadows the field of the same name; it holds only the hot total
            // and decides whether the more row appears.
            int commentCount = V.toInt(hotCommentFeedsList.getAllCount());
            List<MItemData> hotList = hotCommentFeedsList.getList();
            if (hotList != null) {
                // At most five hot comments are shown. With a hot total of 8 and 6 entries
                // returned, hasHotMore is true and showCount is 5, so five comments are added,
                // none marked bottom, followed by the more row. With a total of 3 and 3 entries,
                // all three are added and the third is the bottom row.
                boolean hasHotMore = commentCount > 5;
                int showCount = Math.min(hotList.size(), 5);
                mItems.add(new BaseItem(2));

                String hotTitle = hotCommentFeedsList.getTitle();
                String formatCount = ConfigUtils.getCommunityFormatNum(this, V.toInt(hotCommentFeedsList.getAllCount()));
                // A non-empty server title is used as it is; otherwise the title comes from a
                // string resource filled with the formatted hot total.
                if (!TextUtils.isEmpty(hotTitle)) {
                    mItems.add(new TreasuryCommunityTitleItem(3, hotTitle, 0));
                } else {
                    String text = getResources().getString(R.string.str_community_hot_comments_num, formatCount);
                    mItems.add(new TreasuryCommunityTitleItem(3, text, 0));
                }
                for (int i = 0; i < showCount; i++) {
                    MItemData data = hotList.get(i);
                    // Entries with empty data are skipped, and of the rest only type 30 entries
                    // become comment rows, so no ads appear in the hot section. A skipped entry
                    // still uses up one of the five slots.
                    if (data != null && !TextUtils.isEmpty(data.getData())) {
                        int type = V.toInt(data.getType());
                        if (type == 30) {
                            // subType 0 marks the row as hot, which hasHotComment relies on after
                            // deletions.
                            addCommentItem(data, hasHotMore, showCount, i, 0);
                        }
                    }
                }
                if (hasHotMore) {
                    mItems.add(new BaseItem(5));
                }
            }
        }

        if (allCommentFeedsList != null) {
            // The cursor is replaced on every full reload, so a refresh restarts paging from this
            // answer.
            startId = allCommentFeedsList.getStartId();
            startIndex = allCommentFeedsList.getStartIndex();

            // commentCount is taken from the total of the full section; the hot total never feeds
            // it.
            commentCount = V.toInt(allCommentFeedsList.getAllCount(), commentCount);
            List<MItemData> allList = allCommentFeedsList.getList();
            mItems.add(new BaseItem(2));

            String totalTitle = allCommentFeedsList.getTitle();
            String formatCount = ConfigUtils.getCommunityFormatNum(this, commentCount);
            if (!TextUtils.isEmpty(totalTitle)) {
                // A server title gets the formatted count appended after two spaces; for a title T
                // and a count of 12, the text is T, two spaces, then the formatted form of 12.
                totalTitle = totalTitle + "  " + formatCount;
                // titleType 1 marks the all-comments title, which refreshAllCommentTitle,
                // onCommentAdded and addEmptyCommentPlaceholder search for.
                mItems.add(new TreasuryCommunityTitleItem(3, totalTitle, 1));
            } else {
                String text = getResources().getString(R.string.str_community_all_comments, formatCount);
                mItems.add(new TreasuryCommunityTitleItem(3, text, 1));
            }
            boolean hasMore = V.toBool(allCommentFeedsList.getLoadMore());
            // An empty page shows the placeholder row instead of comments; the footer can still
            // follow if more pages are flagged.
            if (ArrayUtils.isEmpty(allList)) {
                mItems.add(new BaseItem(4));
            } else {
                for (int i = 0; i < allList.size(); i++) {
                    MItemData data = allList.get(i);
                    if (data != null && !TextUtils.isEmpty(data.getData())) {
                        int type = V.toInt(data.getType());
                        if (type == 30) {
                            // subType 1 marks rows of the full section. The size passed in counts
                            // every raw entry, including ads and skipped entries, so only the
                            // entry at the last raw index can be bottom.
                            addCommentItem(data, hasMore, allList.size(), i, 1);
                        } else if (type == 5) {
                            // Ad entries (type 5) become rows only if addAdItem accepts them.
                            addAdItem(data, allList, hasMore, i);
                        }
                    }
                }
            }

            // This footer row (type 0) is the one appendCommentList removes before it adds the
            // next page.
            if (hasMore) {
                mItems.add(new BaseItem(0));
            }
        } else {
            // When the answer has no full section, the count becomes 0, and a title with a
            // formatted zero plus the placeholder are shown.
            commentCount = 0;
            mItems.add(new BaseItem(2));
            String text = getResources().getString(R.string.str_community_all_comments,
                    ConfigUtils.getCommunityFormatNum(this, 0));
            mItems.add(new TreasuryCommunityTitleItem(3, text, 1));
            mItems.add(new BaseItem(4));
        }

        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        // The adapter is created once, given both ad listeners and attached to the list. Later
        // binds swap in the new list and redraw everything, because any row may have changed.
        if (adapter == null) {
            adapter = new TreasuryCommentAdapter(listView, this, getPageNameWithId());
            adapter.setItems(mItems);
            adapter.setAdClickListener(adClickListener);
            adapter.setCloseClickCallback(adCloseCallback);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses one feed entry into a comment row and appends it; entries whose JSON does not parse
     * are dropped. A row is bottom only when it sits at the last index of its source list and no
     * further page follows. With size 4, index 3 and hasMore false, isBottom is true; with hasMore
     * true, no row of that page is bottom.
     */
    private void addCommentItem(MItemData data, boolean hasMore, int size, int index, int type) {
        LibraryComment libraryComment = GsonUtil.convertJsonToObj(data.getData(), LibraryComment.class);
        if (libraryComment == null) {
            return;
        }
        TreasuryCommentItem commentItem = new TreasuryCommentItem(1, libraryComment);
        commentItem.subType = type;
        if (index == size - 1 && (!hasMore)) {
            commentItem.isBottom = true;
        } else {
            commentItem.isBottom = false;
        }
        mItems.add(commentItem);
    }

    /**
     * Turns one feed entry into an ad row when it parses, has a flow type and has not been closed
     * before through AdCloseHelper. Flow type 201 gives a picture row (view type 6) and 202 a
     * video row (view type 7); any other flow type is dropped. Bottom marking follows the rule in
     * addCommentItem, using index i in the raw list.
     */
    private void addAdItem(MItemData data, List<MItemData> list, boolean hasMore, int i) {
        AdFlow adBaseItem = GsonUtil.convertJsonToObj(data.getData(), AdFlow.class);
        if (adBaseItem == null) {
            return;
        }
        if (adBaseItem.getFlowType() == null) {
            return;
        }
        if (AdCloseHelper.getInstance().isInAdCloseList(adBaseItem)) {
            return;
        }
        int viewType = -1;
        if (adBaseItem.getFlowType().intValue() == 201) {
            viewType = 6;
        } else if (adBaseItem.getFlowType().intValue() == 202) {//视频
            viewType = 7;
        }
        if (viewType != -1) {
            TreasuryCommentAdItem adItem = new TreasuryCommentAdItem(viewType, adBaseItem);
            if (i == list.size() - 1 && (!hasMore)) {
                adItem.isBottom = true;
            } else {
                adItem.isBottom = false;
            }
            mItems.add(adItem);
        }
    }

    /**
     * Adds one more page after the rows already shown. The old footer is removed and notified
     * first, then the page is added at the end; when the list grew, only the inserted range is
     * notified. For example, with 20 rows and the footer at 19, removing it leaves 19, so lastSize
     * is 19. A page of 10 comments plus a new footer makes 30 rows, and 11 inserted rows are
     * notified from position 19.
     */
    private void appendCommentList(CommentFeedsList cl) {
        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else if (mItems.size() > 0) {
            int count = mItems.size();
            // Searches from the end and removes at most one footer row.
            for (int i = count - 1; i >= 0; i--) {
                if (BaseItem.isType(mItems.get(i), 0)) {
                    mItems.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
        int lastSize = mItems.size();

        // A null page, which the list receiver passes on failure, leaves hasMore false. The footer
        // is then not restored, and loading more stops until the next full refresh.
        boolean hasMore = false;
        if (cl != null) {
            if (cl.getLoadMore() != null) {
                hasMore = cl.getLoadMore();
            }
            // The cursor moves to the values of this page for the next onBTMore.
            startIndex = cl.getStartIndex();
            startId = cl.getStartId();

            // The row that was last before this page is no longer the end of the list, so a
            // comment row there loses its bottom mark.
            if (!mItems.isEmpty()) {
                BaseItem lastItem = mItems.get(mItems.size() - 1);
                if (BaseItem.isType(lastItem, 1)) {
                    ((TreasuryCommentItem) lastItem).isBottom = false;
                }
            }
            if (ArrayUtils.isNotEmpty(cl.getList())) {
                List<MItemData> list = cl.getList();
                for (int i = 0; i < list.size(); i++) {
                    MItemData data = list.get(i);
                    // Entries with a null type are skipped; the data is not checked for emptiness
                    // here before it is parsed.
                    if (data == null || data.getType() == null) {
                        continue;
                    }
                    int type = data.getType();
                    if (type == 30) {
                        addCommentItem(data, hasMore, list.size(), i, 1);
                    } else if (type == 5) {
                        addAdItem(data, list, hasMore, i);
                    }
                }
            }
        }
        if (hasMore) {
            mItems.add(new BaseItem(0));
        }

        if (ArrayUtils.isEmpty(mItems)) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }

        if (adapter == null) {
            adapter = new TreasuryCommentAdapter(listView, this, getPageNameWithId());
            adapter.setItems(mItems);
            adapter.setAdClickListener(adClickListener);
            adapter.setCloseClickCallback(adCloseCallback);
            listView.setAdapter(adapter);
        } else {
            // If the page added no rows, the adapter falls back to a full reload after the footer
            // removal.
            if (mItems.size() > lastSize) {
                adapter.notifyItemRangeInserted(lastSize, mItems.size() - lastSize);
            } else {
                adapter.setItems(mItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Subscribes to the TreasuryMgr answers by path. Most handlers first hide the waiting dialog
     * shown before the request. Error tips in these handlers appear only while the screen is not
     * paused: a network-error code from DWNetWorkUtils gets its own text, and other errors show
     * the server error info.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Answer to a report sent from confirmReportComment or confirmReportReply; it shows a
        // success tip or an error and leaves the list unchanged.
        registerMessageReceiver("/audit/complain/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_report_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Answer to the first-page request from onCreate and onDoRefresh; the progress view and
        // pull to refresh are ended in every outcome.
        registerMessageReceiver("/library/comment/content/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                IdeaViewUtils.setViewGone(mProgress);
                if (mUpdateBar != null) {
                    mUpdateBar.finishRefresh();
                }
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentContentFeedsListRes res = (LibraryCommentContentFeedsListRes) msg.obj;
                    if (res != null) {
                        bindCommentFeeds(res.getHotCommentFeedsList(), res.getAllCommentFeedsList());
                    }
                } else if (msg.arg1 == 12005) {
                    setEmptyVisible(true, false, getResources().getString(R.string.str_treasury_art_not_exsit));
                } else {
                    // Other failures show the error empty view only when nothing is on screen, so
                    // a failed refresh keeps the rows already shown.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });

        // Answer to a load-more request. On failure a null page goes to appendCommentList, which
        // then removes the footer without adding rows.
        registerMessageReceiver("/library/comment/list/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                IdeaViewUtils.setViewGone(mProgress);
                if (mUpdateBar != null) {
                    mUpdateBar.finishRefresh();
                }
                CommentFeedsList feedsList = null;
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentFeedsListRes res = (LibraryCommentFeedsListRes) msg.obj;
                    if (res != null) {
                        feedsList = res.getCommentFeedsList();
                    }
                }
                appendCommentList(feedsList);
            }
        });

        // A new comment from the add-comment screen is inserted at the top of the full section;
        // failures are ignored here.
        registerMessageReceiver("/library/comment/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (BaseActivity.isMessageOK(msg)) {
                    LibraryCommentRes res = (LibraryCommentRes) msg.obj;
                    if (res != null) {
                        onCommentAdded(res.getLibraryComment());
                    }
                }
            }
        });

        // Answer to the user's own comment delete. The deleted id comes from the message data, or
        // 0 when it is missing, and the success tip is shown even while paused.
        registerMessageReceiver("/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        long deleteId = bundle.getLong("community_comment_id", 0L);
                        onCommentDeleted(deleteId);
                        ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Marking a comment as sensitive removes it from this list in the same way as a delete.
        registerMessageReceiver("/lib/opt/comment/sensitive", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        long deleteId = bundle.getLong("community_comment_id", 0L);
                        onCommentDeleted(deleteId);
                        ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // The like flag in the data is the requested state. On failure it is flipped, so the row
        // goes back to its old state and the count stays the same. On success the row keeps the
        // new state and its likeNum moves by one.
        registerMessageReceiver("/library/comment/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long commentId = 0;
                boolean like = false;
                boolean success = false;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    commentId = bundle.getLong("community_comment_id", 0L);
                    like = bundle.getBoolean("community_comment_like", false);
                }
                if (BaseActivity.isMessageOK(msg)) {
                    success = true;
                } else {
                    like = !like;
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
                onCommentLikeResult(commentId, like, success);
            }
        });


        registerMessageReceiver("/library/reply/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Replies marked with from_treasury_comment_detail true, or sent with no data, are
                // skipped here. openReply and onReply send false, so their answers are handled by
                // this receiver.
                boolean fromTreasuryComment = bundle == null || bundle.getBoolean("from_treasury_comment_detail", false);
                if (fromTreasuryComment) {
                    return;
                }
                if (BaseActivity.isMessageOK(msg)) {
                    final LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    if (res != null) {
                        // The reply list refresh runs 450 ms after the answer, through handler.
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onReplyAdded(res.getReplyList());
                                }
                            }, 450);
                        } else {
                            onReplyAdded(res.getReplyList());
                        }
                    }
                }
            }
        });

        // Answer to a reply delete by its author. The answer carries the comment's remaining
        // replies, which replace those on the row, and the count drops by one for each matching
        // row.
        registerMessageReceiver("/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    long commentId = 0;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0L);
                    }
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    List<LibraryReply> replies = null;
                    if (res != null && res.getReplyList() != null) {
                        replies = res.getReplyList();
                    }
                    updateCommentReplies(commentId, replies);
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Answer to blacklisting a user; it only shows a tip and the list is not changed.
        registerMessageReceiver("/lib/opt/black/user/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_oper_succeed);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Answer to ignoring a complaint; it only shows a tip.
        registerMessageReceiver("/lib/opt/library/comment/complain/ignore", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_unreport_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });

        // Operator delete, with or without blacklisting, removes the comment in the same way as a
        // normal delete.
        registerMessageReceiver("/lib/opt/library/comment/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        long deleteId = bundle.getLong("community_comment_id", 0L);
                        onCommentDeleted(deleteId);
                        ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
        // Answer to setting or clearing hot. It shows only a success tip; failures are silent, and
        // the rows stay as they are until the next refresh.
        registerMessageReceiver("/lib/opt/library/comment/set/hot", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_oper_succeed);
                }
            }
        });

        // Operator reply delete is applied in the same way as the author's reply delete.
        registerMessageReceiver("/lib/opt/library/reply/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideBTWaittingDialog();
                if (BaseActivity.isMessageOK(msg)) {
                    long commentId = 0;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        commentId = bundle.getLong("community_comment_id", 0L);
                    }
                    LibraryReplyListRes res = (LibraryReplyListRes) msg.obj;
                    List<LibraryReply> replies = null;
                    if (res != null && res.getReplyList() != null) {
                        replies = res.getReplyList();
                    }
                    updateCommentReplies(commentId, replies);
                    if (!paused) {
                        ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_community_delete_success);
                    }
                } else {
                    if (!paused) {
                        if (DWNetWorkUtils.isNetworkError(msg.arg1)) {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, msg.arg1);
                        } else {
                            ConfigCommonUtils.showError(TreasuryCommentListActivity.this, BaseActivity.getErrorInfo(msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the replies of every row with this comment id and lowers commentCount by one for
     * each such row, clamped at zero. It then rewrites the all-comments title and redraws the
     * list. A null reply list is passed to TreasuryCommentItem.update as it is.
     */
    private void updateCommentReplies(long commentId, List<LibraryReply> replies) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentCount--;
                        if (commentCount < 0) {
                            commentCount = 0;
                        }

                        commentItem.update(replies);
                    }
                }
            }
        }
        refreshAllCommentTitle();
    }

    /**
     * Opens the comment detail screen and passes fromNews along.
     */
    private void openCommentDetail(long commentId) {
        Intent intent = TreasuryCommentDetailActivity.newIntent(this, commentId, contentType, itemId);
        intent.putExtra("from_news", fromNews);
        startActivity(intent);
    }

    /**
     * Applies a reply-add answer. The count grows by one, the comment is found through the first
     * reply in the list, and every row of that comment gets the new reply list. A null list does
     * nothing; an empty list still adds to the count but matches only rows with comment id 0.
     */
    private void onReplyAdded(List<LibraryReply> replies) {
        if (replies == null) {
            return;
        }
        commentCount++;

        long commentId = 0;
        LibraryReply newReply = null;
        if (!replies.isEmpty()) {
            newReply = replies.get(0);
        }
        if (newReply != null && newReply.getCommentId() != null) {
            commentId = newReply.getCommentId();
        }

        // With more than two replies, the detail screen opens, but only while the screen is in
        // front; the row is updated either way.
        if (replies.size() > 2 && !paused) {
            openCommentDetail(commentId);
        }

        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId) {
                        commentItem.update(replies);
                    }
                }
            }
        }
        refreshAllCommentTitle();
    }

    /**
     * Applies a like answer to every row of that comment, so a comment shown in both the hot and
     * the full section stays in step. zaning is cleared on each matching row whatever the outcome,
     * and the list is redrawn only if some row matched.
     */
    private void onCommentLikeResult(long commentId, boolean like, boolean success) {
        boolean changed = false;
        if (mItems != null) {
            changed = false;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.commentId == commentId) {
                        changed = true;
                        commentItem.liked = like;
                        commentItem.zaning = false;
                        if (success) {
                            if (like) {
                                commentItem.likeNum++;
                            } else {
                                commentItem.likeNum--;
                            }
                        }
                    }
                }
            }
        }
        if (changed && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes rows of the given type from mItems without notifying the adapter; for type 4 it
     * stops after the first match.
     */
    private void removeItemsOfType(int type) {
        if (mItems != null) {
            boolean one = type == 4;
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == type) {
                    mItems.remove(i);
                    if (one) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts comment rows but stops at two, because only the question of exactly one matters.
     */
    private boolean hasSingleComment() {
        int total = 0;
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    total++;
                    if (total > 1) {
                        break;
                    }
                }
            }
        }
        return total == 1;
    }

    /**
     * Rewrites the first all-comments title from the string resource with the current
     * commentCount, which replaces any server title, then redraws the whole list.
     */
    private void refreshAllCommentTitle() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 3) {
                    TreasuryCommunityTitleItem titleItem = (TreasuryCommunityTitleItem) item;
                    if (titleItem.titleType == 1) {
                        String text = getResources().getString(R.string.str_community_all_comments,
                                ConfigUtils.getCommunityFormatNum(TreasuryCommentListActivity.this, (long) commentCount));
                        titleItem.title = text;
                        break;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A comment row with subType 0 came from the hot section in bindCommentFeeds; when none are
     * left, onCommentDeleted removes the hot header rows.
     */
    private boolean hasHotComment() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentItem.subType == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes a deleted comment, tidies the rows around it and redraws the whole list. The count
     * drops by one for the comment and, inside removeCommentItem, by its replyNum. With a count of
     * 10 and a comment with 3 replies, the result is 6, and any value under zero becomes 0.
     */
    private void onCommentDeleted(long commentId) {
        commentCount--;
        if (commentCount < 0) {
            commentCount = 0;
        }
        if (mItems != null) {
            removeCommentItem(commentId);
            // With no comment left, the placeholder takes the place of the comment rows.
            if (!hasCommentItem()) {
                addEmptyCommentPlaceholder();
            } else {
                // When the hot section has lost its last comment, three rows go in order: its
                // title, then the row that moved into the title's index if it is a separator, then
                // the first more row.
                if (!hasHotComment()) {
                    int deleteIndex = -1;
                    for (int i = 0; i < mItems.size(); ) {
                        BaseItem item = mItems.get(i);
                        if (BaseItem.isType(item, 3)) {
                            TreasuryCommunityTitleItem titleItem = (TreasuryCommunityTitleItem) item;
                            if (titleItem.titleType == 0) {
                                mItems.remove(i);
                                deleteIndex = i;
                                break;
                            }
                        }
                        i++;
                    }
                    // deleteIndex stays -1 when no hot title was found, and then no separator is
                    // removed here.
                    if (ArrayUtils.inRange(mItems, deleteIndex) && BaseItem.isType(mItems.get(deleteIndex), 2)) {
                        mItems.remove(deleteIndex);
                    }

                    for (int i = 0; i < mItems.size(); i++) {
                        BaseItem item = mItems.get(i);
                        if (BaseItem.isType(item, 5)) {
                            mItems.remove(i);
                            break;
                        }
                    }
                }
                // Unlike refreshAllCommentTitle, this loop updates every all-comments title, not
                // only the first.
                for (int i = 0; i < mItems.size(); i++) {
                    BaseItem item = mItems.get(i);
                    if (BaseItem.isType(item, 3)) {
                        TreasuryCommunityTitleItem titleItem = (TreasuryCommunityTitleItem) item;
                        if (titleItem.titleType == 1) {
                            String text = getResources().getString(R.string.str_community_all_comments,
                                    ConfigUtils.getCommunityFormatNum(TreasuryCommentListActivity.this, (long) commentCount));
                            titleItem.title = text;
                        }
                    }
                }
                // If a separator ends the list, the comment just above it is marked bottom, since
                // the removed comment may have been the one that carried the mark.
                if (!mItems.isEmpty() && BaseItem.isType(mItems.get(mItems.size() - 1), 2)) {
                    int i = mItems.size() - 2;
                    if (i >= 0) {
                        BaseItem item = mItems.get(i);
                        if (BaseItem.isType(item, 1)) {
                            TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                            commentItem.isBottom = true;
                        }
                    }
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first row with this id and subtracts its replyNum from the count, clamped at
     * zero; a second row for the same comment further down stays.
     */
    private void removeCommentItem(long commentId) {
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (BaseItem.isType(item, 1)) {
                TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                if (commentItem.commentId == commentId) {
                    commentCount -= commentItem.replyNum;
                    if (commentCount < 0) {
                        commentCount = 0;
                    }
                    mItems.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Reports whether any comment row of type 1 is left in mItems.
     */
    private boolean hasCommentItem() {
        boolean has = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (BaseItem.isType(item, 1)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Removes the hot title, updates the text of the all-comments title and inserts the
     * placeholder directly below that title.
     */
    private void addEmptyCommentPlaceholder() {
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (BaseItem.isType(baseItem, 3)) {
                TreasuryCommunityTitleItem title = (TreasuryCommunityTitleItem) baseItem;
                if (title.titleType == 0) {
                    mItems.remove(i);
                    break;
                }
            }
        }

        int insertIndex = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (BaseItem.isType(item, 3)) {
                TreasuryCommunityTitleItem titleItem = (TreasuryCommunityTitleItem) item;
                if (titleItem.titleType == 1) {
                    insertIndex = i;
                    String text = getResources().getString(R.string.str_community_all_comments,
                            ConfigUtils.getCommunityFormatNum(TreasuryCommentListActivity.this, (long) commentCount));
                    titleItem.title = text;
                }
            }
        }
        // If no all-comments title exists, insertIndex stays 0 and the placeholder goes to index
        // 1. mItems must hold at least one row for this insert to succeed.
        mItems.add(insertIndex + 1, new BaseItem(4));
    }

    /**
     * Puts a newly posted comment at the top of the full section. Any placeholder is removed first
     * and the count grows by one. The comment then goes directly below the all-comments title;
     * with the title at index 5, the new row lands at 6.
     */
    private void onCommentAdded(LibraryComment comment) {
        if (comment == null || mItems == null) {
            return;
        }
        removeItemsOfType(4);
        commentCount++;
        int selectIndex = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem baseItem = mItems.get(i);
            if (baseItem != null && baseItem.itemType == 3) {
                TreasuryCommunityTitleItem titleItem = (TreasuryCommunityTitleItem) baseItem;
                if (titleItem.titleType == 1) {
                    String text = getResources().getString(R.string.str_community_all_comments,
                            ConfigUtils.getCommunityFormatNum(TreasuryCommentListActivity.this, (long) commentCount));
                    titleItem.title = text;
                    selectIndex = i;
                    break;
                }
            }
        }

        // Insertion errors are caught and printed, and the adapter is still refreshed afterwards.
        try {
            // A title at index 0, or no title at all, leads to a new full section at the end:
            // separator, title, the comment as bottom row, and another separator.
            if (selectIndex > 0) {
                TreasuryCommentItem commentItem = new TreasuryCommentItem(1, comment);
                mItems.add(selectIndex + 1, commentItem);
                // The new row is bottom only when it is the one comment row in the whole list.
                if (hasSingleComment()) {
                    commentItem.isBottom = true;
                } else {
                    commentItem.isBottom = false;
                }
            } else {
                String all = getResources().getString(R.string.str_community_all_comments,
                        ConfigUtils.getCommunityFormatNum(TreasuryCommentListActivity.this, (long) commentCount));
                mItems.add(new BaseItem(2));
                mItems.add(new TreasuryCommunityTitleItem(3, all, 1));
                TreasuryCommentItem commentItem = new TreasuryCommentItem(1, comment);
                commentItem.isBottom = true;
                mItems.add(commentItem);
                mItems.add(new BaseItem(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins the non-empty parts with no separator. A null list gives null and an empty list gives
     * an empty string, and callers treat both as no text.
     */
    private String joinContents(List<String> contents) {
        if (contents == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String content : contents) {
            if (TextUtils.isEmpty(content)) {
                continue;
            }
            sb.append(content);
        }
        return sb.toString();
    }

    /**
     * Opens the add-comment screen as a reply to this comment, addressed to the comment's author
     * when that author is known. Without libUserItem, the target uid is 0 and the hint is null.
     */
    private void openReply(TreasuryCommentItem item) {
        if (item == null) {
            return;
        }
        String replyTip = null;
        long toUid = 0;
        if (item.libUserItem != null) {
            toUid = item.libUserItem.uid;
            replyTip = getResources().getString(R.string.str_reply_format, item.libUserItem.screenName);
        }
        Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
        intent.putExtra("community_reply_tip", replyTip);
        intent.putExtra("uid", toUid);
        if (contentType == 1008) {
            intent.putExtra("treasury_content_type", 0);
        } else {
            intent.putExtra("treasury_content_type", contentType);
        }
        // false here means that the /library/reply/add receiver of this screen handles the answer.
        intent.putExtra("from_treasury_comment_detail", false);
        intent.putExtra("community_comment_id", item.commentId);
        intent.putExtra("community_from_comment", false);
        intent.putExtra("treasury_item_id", itemId);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then shows the waiting dialog and requests the delete; the
     * /library/comment/delete receiver hides the dialog and updates the list.
     */
    private void confirmDeleteComment(final long deleteId) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_parent_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestDeleteComment(deleteId);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Comments are reported with complaint type 3, and the action is logged with the comment's
     * track info before the request goes out.
     */
    private void confirmReportComment(final long uid, final String actionName) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_parent_sure_to_report_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        AliAnalytics.logParentingV3(getPageNameWithId(), "Complain", actionName);
                        TreasuryMgr.getInstance().requestComplainUser(uid, 3);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Reply reports pick the complaint type by source: 6 when fromNews is set; otherwise 7 for
     * content type 0 and any type not listed, 8 for 2, 9 for 8 and 10 for 16. The answer arrives
     * on the /audit/complain/add receiver.
     */
    private void confirmReportReply(final long uid) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_parent_sure_to_report_this_reply,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        int type = 8;
                        if (fromNews) {
                            type = 6;
                        } else {
                            switch (contentType) {
                                case 0:
                                    type = 7;
                                    break;
                                case 2:
                                    type = 8;
                                    break;
                                case 8:
                                    type = 9;
                                    break;
                                case 16:
                                    type = 10;
                                    break;
                                default:
                                    type = 7;
                                    break;
                            }
                        }
                        TreasuryMgr.getInstance().requestComplainUser(uid, type);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Both operator delete variants share this dialog and differ only in the listTreasury flag
     * passed to the request.
     */
    private void confirmDeleteOptComment(final long commentId, final boolean listTreasury) {
        DWDialog.showCommonDialog(this, R.string.str_prompt, R.string.str_parent_sure_to_delete_this_comment,
                R.layout.bt_custom_hdialog, true, R.string.str_confirm,
                R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestOptCommentDelete(commentId, listTreasury);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Builds the operator menu for a comment. The value and type arrays run in parallel, so each
     * label must sit at the same index as its action type. The operator's own comments also get a
     * personal delete. Other comments get a report entry whose action type is the literal 50,
     * which the matching case below handles.
     */
    private void showOperatorOptions(final TreasuryCommentItem item) {
        if (item == null) {
            return;
        }
        long uid = UserDataMgr.getInstance().getUID();
        boolean own = item.uid == uid;

        String[] values;
        int[] types;
        if (own) {
            values = new String[]{getString(R.string.str_comment_sensitive), getString(R.string.str_parent_delete),
                    getString(R.string.str_comment_operate_delete), getString(R.string.str_comment_set_hot),
                    getString(R.string.str_comment_set_not_hot), getString(R.string.str_comment_reply), getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_SENSITIVE, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_PUSH_TO_HOT, IListDialogConst.S_TYPE_PULL_FORM_HOT, IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            values = new String[]{getString(R.string.str_comment_sensitive), getString(R.string.str_comment_operate_delete),
                    getString(R.string.str_comment_set_not_hot), getString(R.string.str_comment_set_hot),
                    getString(R.string.str_comment_reply), getString(R.string.str_parent_report), getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_SENSITIVE, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_PULL_FORM_HOT, IListDialogConst.S_TYPE_PUSH_TO_HOT, IListDialogConst.S_TYPE_REPLY_COMMENT, 50, IListDialogConst.S_TYPE_CANCEL};
        }
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(values)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int action) {
                switch (action) {
                    // Setting or clearing hot goes through requestOptCommentLike with true or
                    // false; the answer arrives on /lib/opt/library/comment/set/hot.
                    case IListDialogConst.S_TYPE_PUSH_TO_HOT: {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestOptCommentLike(contentType, itemId, item.commentId, true);
                    }
                    break;
                    case IListDialogConst.S_TYPE_PULL_FORM_HOT: {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestOptCommentLike(contentType, itemId, item.commentId, false);
                    }
                    break;
                    case IListDialogConst.S_TYPE_REJECT: {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestOptCommentComplainIngore(item.commentId);
                    }
                    break;
                    case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST:
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestBlackUser(item.uid);
                        break;
                    case 50:
                        confirmReportComment(item.uid, item.logTrackInfoV2);
                        break;
                    case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION:
                        confirmDeleteOptComment(item.commentId, false);
                        break;
                    case IListDialogConst.S_TYPE_ADD_INTO_BLACKLIST_AND_DELETE:
                        confirmDeleteOptComment(item.commentId, true);
                        break;
                    case IListDialogConst.S_TYPE_SENSITIVE: {
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestCommentSensitive(item.commentId);
                    }
                    break;
                    case IListDialogConst.S_TYPE_REPLY_COMMENT:
                        openReply(item);
                        break;
                    // Ownership is checked again when the action runs, and deleting someone else's
                    // comment only shows a tip.
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        long currentUid = UserDataMgr.getInstance().getUID();
                        boolean own = item.uid == currentUid;
                        if (own) {
                            confirmDeleteComment(item.commentId);
                        } else {
                            ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_parent_opt_not_mine_tip);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the menu for a user who is not an operator. Copy is offered only when the joined text
     * is non-empty. The author gets delete, while others get reply and report. For example, a
     * comment with only a picture by someone else offers reply, report and cancel.
     */
    private void showCommentOptions(final TreasuryCommentItem item) {
        if (item == null) {
            return;
        }
        long uid = UserDataMgr.getInstance().getUID();
        boolean own = item.uid == uid;

        boolean hasText = !TextUtils.isEmpty(joinContents(item.contents));
        String[] values;
        int[] types;
        if (hasText) {
            if (own) {
                values = this.getResources().getStringArray(R.array.parent_detail_own_oper_list1);
                types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                values = this.getResources().getStringArray(R.array.parent_detail_other_oper_list);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
        } else {
            if (own) {
                values = this.getResources().getStringArray(R.array.parent_detail_own_oper_list);
                types = new int[]{IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            } else {
                values = this.getResources().getStringArray(R.array.parent_detail_other_oper_list3);
                types = new int[]{IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
            }
        }
        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(values)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int action) {
                switch (action) {
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        confirmDeleteComment(item.commentId);
                        break;
                    case IListDialogConst.S_TYPE_REPLY_COMMENT:
                        // A reply needs a user name. Without one, the comment is kept in
                        // pendingCommentItem and the fix-name dialog opens with source 2, which
                        // onActivityResult uses to resume the reply.
                        if (ConfigUtils.isEmptyUserName()) {
                            pendingCommentItem = item;
                            ConfigCommonUtils.showFixNameErrorDlg(TreasuryCommentListActivity.this, 2, 0L);
                        } else {
                            openReply(item);
                        }
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        confirmReportComment(item.uid, item.logTrackInfoV2);
                        break;
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        copyToClipboard(joinContents(item.contents));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only successful results are handled. After the name-fix screen, source 2 resumes the pending
     * reply and source 1 opens the add-comment screen; other values are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED) {
            int from = -1;
            if (intent != null) {
                from = intent.getIntExtra("from_community_fix_action", -1);
            }
            if (from == 2) {
                openReply(pendingCommentItem);
            } else if (from == 1) {
                openAddComment();
            }
        }
    }

    /**
     * The tip appears only when ClipboardUtils reports that the copy succeeded.
     */
    private void copyToClipboard(String text) {
        if (ClipboardUtils.setText(this, text)) {
            ConfigCommonUtils.showTipInfo(this, R.string.str_article_copy);
        }
    }

    /**
     * A refresh repeats the first-page request; bindCommentFeeds then replaces all rows and resets
     * the paging cursor.
     */
    @Override
    public void onDoRefresh(RefreshableView refreshableView) {
        super.onDoRefresh(refreshableView);
        TreasuryMgr.getInstance().requestContentList(itemId, contentType);
    }


    /**
     * The like request goes out 200 ms after the tap, and its answer comes back on the
     * /library/comment/like receiver.
     */
    private void requestLikeDelayed(final long commentId, final boolean like) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TreasuryMgr.getInstance().requestCommentLike(contentType, itemId, commentId, like);
                }
            }, 200);
        }
    }

    /**
     * Logs the like event with 1 for a like and 0 for an unlike, then schedules the request.
     */
    @Override
    public void onCommentLiked(long commentId, boolean like, String logTrackInfo) {
        String event = like ? "1" : "0";
        AliAnalytics.logParentingV3(getPageNameWithId(), "Like", logTrackInfo,
                AliAnalytics.getLogExtInfo(null, event, null, null, null, null, null, null));

        requestLikeDelayed(commentId, like);
    }

    /**
     * A tap on a reply the current user wrote opens the reply options. A tap on anyone else's
     * reply opens the add-comment screen as an answer to that reply, carrying its id and its
     * author's uid.
     */
    @Override
    public void onReply(long uid, long replyId, String replyTip, long commentId) {
        boolean own = uid == UserDataMgr.getInstance().getUID();
        if (own) {
            showReplyOptions(commentId, replyId);
        } else {
            Intent intent = new Intent(this, TreasuryAddCommentActivity.class);
            if (contentType == 1008) {
                intent.putExtra("treasury_content_type", 0);
            } else {
                intent.putExtra("treasury_content_type", contentType);
            }
            intent.putExtra("community_reply_tip", replyTip);
            intent.putExtra("from_treasury_comment_detail", false);
            intent.putExtra("community_comment_id", commentId);
            intent.putExtra("community_from_comment", false);
            intent.putExtra("treasury_item_id", itemId);
            intent.putExtra("community_reply_id", replyId);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
    }

    /**
     * Menu for a reply, shown to the reply's author from onReply and to the comment's author from
     * onLongReplyClick. Delete appears in both variants, and report appears only when the reply is
     * someone else's. If the reply is no longer found, uid stays 0, so copy and report do nothing
     * while delete still sends the request.
     */
    private void showReplyOptions(final long commentId, final long replyId) {
        TreasuryCommentItem commentItem = findCommentItem(commentId);
        TreasuryReplyItem replyItem = null;
        long uid = 0;
        if (commentItem != null) {
            replyItem = findReplyItem(commentItem, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        }
        final TreasuryReplyItem reply = replyItem;
        final boolean own = uid == UserDataMgr.getInstance().getUID();
        String copy = this.getResources().getString(R.string.str_parent_copy);
        String delete = this.getResources().getString(R.string.str_parent_delete);
        String cancel = this.getResources().getString(R.string.str_parent_cancel);
        String report = this.getResources().getString(R.string.str_parent_report);

        String[] values;
        int[] types;
        if (own) {
            values = new String[]{copy, delete, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            values = new String[]{copy, delete, report, cancel};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }

        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(values)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int action) {
                switch (action) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        if (reply != null) {
                            copyToClipboard(reply.data);
                        }
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        if (!own && reply != null) {
                            confirmReportReply(reply.uid);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Operator menu for a reply; it returns without a menu when the comment or the reply is gone.
     * On the operator's own reply it adds a personal delete, and on others it adds reply and
     * report. Copy and personal delete look the reply up again when chosen.
     */
    private void showReplyOptionsDetailed(final long commentId, final long replyId) {
        TreasuryCommentItem commentItem = findCommentItem(commentId);
        if (commentItem == null) {
            return;
        }
        final TreasuryReplyItem reply = findReplyItem(commentItem, replyId);
        if (reply == null) {
            return;
        }

        long uid = UserDataMgr.getInstance().getUID();
        boolean own = reply.uid == uid;
        String[] values;
        int[] types;
        if (own) {
            values = new String[]{getString(R.string.str_copy), getString(R.string.str_delete), getString(R.string.str_comment_operate_delete), getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_CANCEL};
        } else {
            values = new String[]{getString(R.string.str_copy), getString(R.string.str_comment_operate_delete), getString(R.string.str_comment_reply), getString(R.string.str_parent_report), getString(R.string.cancel)};
            types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, IListDialogConst.S_TYPE_DELETE_FOR_OPERATION, IListDialogConst.S_TYPE_REPLY_COMMENT, IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};
        }

        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(values)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int action) {
                switch (action) {
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        TreasuryCommentItem commentItem = findCommentItem(commentId);
                        if (commentItem != null) {
                            TreasuryReplyItem replyItem = findReplyItem(commentItem, replyId);
                            if (replyItem != null) {
                                long uid = UserDataMgr.getInstance().getUID();
                                boolean own = replyItem.uid == uid;
                                if (own) {
                                    showBTWaittingDialog();
                                    TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                                } else {
                                    ConfigCommonUtils.showTipInfo(TreasuryCommentListActivity.this, R.string.str_parent_opt_not_mine_tip);
                                }
                            }
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_FOR_OPERATION:
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestOptReplyDelete(commentId, replyId, false);
                        break;
                    case IListDialogConst.S_TYPE_REPLY_COMMENT:
                        // Replying reuses onReply with the reply's author and a hint built from
                        // that author's user name.
                        onReply(reply.uid, replyId, getResources().getString(R.string.str_reply_format, reply.userName), commentId);
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        long currentUid = UserDataMgr.getInstance().getUID();
                        boolean own = reply.uid == currentUid;
                        if (!own) {
                            confirmReportReply(reply.uid);
                        }
                        break;
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        TreasuryCommentItem commentItem2 = findCommentItem(commentId);
                        if (commentItem2 != null) {
                            TreasuryReplyItem replyItem = findReplyItem(commentItem2, replyId);
                            if (replyItem != null) {
                                copyToClipboard(replyItem.data);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Searches the row's reply list for the reply id, skipping null entries. It returns null when
     * the row or the list is missing or when nothing matches.
     */
    private TreasuryReplyItem findReplyItem(TreasuryCommentItem commentItem, long replyId) {
        if (commentItem != null && commentItem.replyItemList != null) {
            Iterator<TreasuryReplyItem> iterator = commentItem.replyItemList.iterator();
            while (iterator.hasNext()) {
                TreasuryReplyItem replyItem = iterator.next();
                if (replyItem == null) {
                    continue;
                }
                if (replyItem.replyId == replyId) {
                    return replyItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first comment row with this id, which is the hot copy when a comment appears in
     * both sections.
     */
    private TreasuryCommentItem findCommentItem(long commentId) {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 1) {
                    TreasuryCommentItem commentItem = (TreasuryCommentItem) item;
                    if (commentId == commentItem.commentId) {
                        return commentItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Shows a comment picture full screen, starting at index 0 of a one-item params set.
     */
    @Override
    public void onCommentThumbClick(FileItem info, String logTrackInfo) {
        if (info == null) {
            return;
        }
        AliAnalytics.logParentingV3(getPageNameWithId(), "View_Image", logTrackInfo);
        LargeViewParams params = LargeViewParam.makeParams(info);
        openLargeView(params, 0);
    }

    /**
     * When routing gives no intent nothing happens, and routing exceptions are caught and printed.
     */
    private void openLargeView(LargeViewParams params, int position) {
        try {
            Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();

            if (intent == null) {
                return;
            }
            intent.putExtra("can_save", true);
            intent.putExtra("extra_large_view_params", params);
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the user home page for the tapped avatar; failures are dropped without logging.
     */
    @Override
    public void onAvatar(long uid) {
        try {
            RouteUrl routeUrl = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", -1)
                    .withLong("community_category_id", 0L)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(routeUrl).go();
        } catch (Exception e) {
        }
    }

    @Override
    public void onReplyMoreClick(long commentId) {
        openCommentDetail(commentId);
    }

    /**
     * Returns 0 when the comment row is not in the list.
     */
    private long getCommentUid(long commentId) {
        TreasuryCommentItem commentItem = findCommentItem(commentId);
        long uid = 0;
        if (commentItem != null) {
            uid = commentItem.uid;
        }
        return uid;
    }

    /**
     * Operators get the detailed menu. Other users are split by who wrote the comment: its author
     * gets showReplyOptions with delete, and everyone else gets showReplyOptionsForUser.
     */
    @Override
    public void onLongReplyClick(long commentId, long replyId) {
        if (ConfigUtils.isOperator()) {
            showReplyOptionsDetailed(commentId, replyId);
        } else {
            long commentUid = getCommentUid(commentId);
            boolean own = (commentUid == UserDataMgr.getInstance().getUID());
            if (own) {
                showReplyOptions(commentId, replyId);
            } else {
                showReplyOptionsForUser(commentId, replyId);
            }
        }
    }

    /**
     * Three-entry menu for a reply under someone else's comment. It shows copy, then delete for
     * one's own reply or report otherwise, then cancel; values and types are built so that the
     * middle label matches the middle action.
     */
    private void showReplyOptionsForUser(final long commentId, final long replyId) {
        TreasuryCommentItem commentItem = findCommentItem(commentId);
        TreasuryReplyItem replyItem = null;
        long uid = 0;
        if (commentItem != null) {
            replyItem = findReplyItem(commentItem, replyId);
            if (replyItem != null) {
                uid = replyItem.uid;
            }
        }
        final TreasuryReplyItem reply = replyItem;

        boolean own = uid == UserDataMgr.getInstance().getUID();
        String copy = this.getResources().getString(R.string.str_parent_copy);
        String delete = this.getResources().getString(R.string.str_parent_delete);
        String cancel = this.getResources().getString(R.string.str_parent_cancel);
        String report = this.getResources().getString(R.string.str_parent_report);

        String[] values;
        int[] types;
        if (own) {
            values = new String[]{copy, delete, cancel};
        } else {
            values = new String[]{copy, report, cancel};
        }
        types = new int[]{IListDialogConst.S_TYPE_COPY_COMMENT, own ? IListDialogConst.S_TYPE_DELETE_COMMENT : IListDialogConst.S_TYPE_REPORT_COMMENT, IListDialogConst.S_TYPE_CANCEL};

        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                .withTitle(getString(R.string.str_operation))
                .withCanCancel(true)
                .withTypes(types)
                .withValues(values)
                .build(), new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int action) {
                switch (action) {
                    case IListDialogConst.S_TYPE_COPY_COMMENT:
                        if (reply != null) {
                            copyToClipboard(reply.data);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_COMMENT:
                        showBTWaittingDialog();
                        TreasuryMgr.getInstance().requestDeleteReply(commentId, replyId);
                        break;
                    case IListDialogConst.S_TYPE_REPORT_COMMENT:
                        if (reply != null) {
                            confirmReportReply(reply.uid);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Page name for analytics by content type. Types 2, 0 and 8 have their own names, and every
     * other type, 1008 included, uses the article name.
     */
    @Override
    public String getPageName() {
        if (contentType == 2) {
            return "Lib_Recipe_Comment_List";
        }
        if (contentType == 0) {
            return "Lib_Article_Comment_List";
        }
        if (contentType == 8) {
            return "Lib_Food_Comment_List";
        }
        return "Lib_Article_Comment_List";
    }

    /**
     * An ad added here stays filtered out by addAdItem on every later bind or append.
     */
    private void closeAd(AdBaseItem item) {
        AdCloseHelper.getInstance().addAdToCloseList(item);
    }

    private void logParentingClick(String eventName, String logTrackInfo, HashMap<String, String> logParams) {
        AliAnalytics.logParentingV3(getPageNameWithId(), eventName, logTrackInfo, logParams);
    }

    /**
     * Serializes the item id and type as JSON strings into mLogTrack.
     */
    private void setLogTrack(int itemType, int itemId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("itemId", String.valueOf(itemId));
        map.put("itemType", String.valueOf(itemType));
        mLogTrack = GsonUtil.createGson().toJson(map);
    }

    /**
     * Holder for section title rows; it shows an empty text when no item is bound.
     */
    static class CommunityTitleHolder extends BaseRecyclerHolder {
        TextView titleView;

        public CommunityTitleHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
        }

        public void bindTitle(TreasuryCommunityTitleItem item) {
            if (item == null) {
                titleView.setText("");
            } else {
                titleView.setText(item.title);
            }
        }
    }

    /**
     * Adds the title, placeholder, more and ad row kinds to CommentListAdapter; every other view
     * type falls back to the base adapter.
     */
    class TreasuryCommentAdapter extends CommentListAdapter {

        private TreasuryCommentAdSinglePicVideoHolder.OnAdClickListener adClickListener;
        private TreasuryCommentAdSinglePicVideoHolder.OnCloseClickCallback closeCallback;

        public void setAdClickListener(TreasuryCommentAdSinglePicVideoHolder.OnAdClickListener adClickListener) {
            this.adClickListener = adClickListener;
        }

        public void setCloseClickCallback(TreasuryCommentAdSinglePicVideoHolder.OnCloseClickCallback closeCallback) {
            this.closeCallback = closeCallback;
        }

        public TreasuryCommentAdapter(RecyclerView listView, TreasuryCommentItemView.OnCommentOperListener listener, String logTrackInfo) {
            super(listView, listener, logTrackInfo);
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 3) {
                View view = inflater.inflate(R.layout.parent_detail_title_view, parent, false);
                return new CommunityTitleHolder(view);
            } else if (viewType == 4) {
                // The placeholder row (type 4) gets layout params of match-parent width and
                // wrap-content height after inflation.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                View view = inflater.inflate(R.layout.detail_no_comment_view, parent, false);
                view.setLayoutParams(params);
                return new BaseRecyclerHolder(view);
            } else if (viewType == 6 || viewType == 7) {
                View view = inflater.inflate(R.layout.parenting_treasury_comment_ad_pic_or_video, parent, false);
                return new TreasuryCommentAdSinglePicVideoHolder(view);
            } else if (viewType == 5) {
                View view = inflater.inflate(R.layout.parent_more_hot_comment_view, parent, false);
                return new BaseRecyclerHolder(view);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        /**
         * The base binding runs first for every row, then title and ad rows get their own data.
         * Listeners are set on each bind because RecyclerView reuses holders for different rows.
         */
        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            BaseItem item = getItem(position);
            if (holder instanceof CommunityTitleHolder && item instanceof TreasuryCommunityTitleItem) {
                ((CommunityTitleHolder) holder).bindTitle((TreasuryCommunityTitleItem) item);
            } else if (holder instanceof TreasuryCommentAdSinglePicVideoHolder
                    && item instanceof TreasuryCommentAdItem) {
                TreasuryCommentAdSinglePicVideoHolder adHolder = (TreasuryCommentAdSinglePicVideoHolder) holder;
                TreasuryCommentAdItem adItem = (TreasuryCommentAdItem) item;
                adHolder.setOnAdClickListener(adClickListener);
                adHolder.setOnCloseClickCallback(closeCallback);
                adHolder.setInfo(adItem);

                // The row view is registered with AliAnalytics together with the page name, the
                // log track info and the ad track APIs.
                String logTrackInfo = BaseItem.getLogTrackInfo(adItem);
                List<AdTrackApi> list = BaseItem.getAdTrackApiList(adItem);
                AliAnalytics.instance.monitorParentView(holder.itemView,
                        TreasuryCommentListActivity.this.getPageNameWithId(), logTrackInfo, list);
            }
        }

        /**
         * An ad row whose video item yields paths is registered with VideoMonitor using the first
         * two path entries and the row's position, and its texture view is stored as a tag on the
         * row view. Rows with no paths return early.
         */
        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            BaseItem item = getItem(holder.getAdapterPosition());
            if (holder instanceof TreasuryCommentAdSinglePicVideoHolder
                    && item instanceof TreasuryCommentAdItem) {
                TreasuryCommentAdItem adItem = (TreasuryCommentAdItem) item;
                TreasuryCommentAdSinglePicVideoHolder videoHolder = (TreasuryCommentAdSinglePicVideoHolder) holder;
                String[] videoUrls = AutoVideoUtils.getVideoPaths(adItem.videoItem);
                if (videoUrls == null) {
                    return;
                }
                holder.itemView.setTag(R.id.tag_video_texture_view, videoHolder.getVideoView());
                VideoMonitor.getInstance().addPlayItem(holder.itemView, videoUrls[0], videoUrls[1], holder.getAdapterPosition());
            }
        }

        /**
         * Every detached ad row is removed from VideoMonitor, and picture ads also reset their
         * image.
         */
        @Override
        public void onViewDetachedFromWindow(BaseRecyclerHolder holder) {
            super.onViewDetachedFromWindow(holder);
            if (holder instanceof TreasuryCommentAdSinglePicVideoHolder) {
                VideoMonitor.getInstance().detachWindow(holder.itemView);
                int position = holder.getAdapterPosition();
                boolean isVideo = isVideoItem(position);
                if (!isVideo) {
                    ((TreasuryCommentAdSinglePicVideoHolder) holder).resetVideoImage();
                }
            }
        }

        /**
         * Reads the isVideo flag of an ad row; any other row counts as not video.
         */
        private boolean isVideoItem(int position) {
            BaseItem item = getItem(position);
            if (item instanceof TreasuryCommentAdItem) {
                return ((TreasuryCommentAdItem) item).isVideo;
            }
            return false;
        }
    }

}
