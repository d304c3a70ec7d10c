/*
 * Shows the user's babies and little classes in one recycler list whose row 0 is always a header,
 * rebuilt from the BabyDataMgr and LitClassMgr caches. A call to refreshBabyAndLitClassList leads
 * to the "/baby/and/litclass/list/get" message, and that handler calls applyBabyList.
 * applyBabyList reuses old rows by id, sorts them into tiers and moves a pending merge pair to the
 * top. It then shows the list, the add-baby page or a retry text. Request ids kept in fields let
 * each reply handler pick out its own replies. needUpdate holds back refreshes while the fragment
 * is hidden until onVisible.
 */
package com.dw.btime.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.BabyRelationHelper;
import com.dw.btime.CommonUI;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.R;
import com.dw.btime.RelativeTransferListActivity;
import com.dw.btime.UpgradeHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.dialog.BTWaittingDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnScrolledListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.bpgnt.PgntBabyEditActivity;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.ConfigErrorCode;
import com.dw.btime.config.item.BabyItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.baby.BabyDataRes;
import com.dw.btime.dto.baby.BabyMegerRes;
import com.dw.btime.dto.baby.BindRelativeRes;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.fragment.adapter.BabyListAdapter;
import com.dw.btime.fragment.holder.BabyListHeadHolder;
import com.dw.btime.helper.CreateOrAddBabyHelper;
import com.dw.btime.litclass.LitClassCreateActivity;
import com.dw.btime.litclass.LitClassInfoActivity;
import com.dw.btime.litclass.view.LitClassItem;
import com.dw.btime.merge.BabyMergeActivity;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NullUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class BabyListFragment extends BabyListBaseFragment {
    /**
     * Progress dialog for redeeming an invitation. It is built once in onCreateView and shown when
     * invitation ids are sent. The list reply hides it, but only while fromUrl is set.
     */
    private BTWaittingDialog waittingDialog;

    /**
     * Set by change messages that arrive while the fragment is not visible. onVisible uses it to
     * issue one refresh and then resets it, so several hidden changes cost one request.
     */
    private boolean needUpdate = false;
    /**
     * Baby returned by a successful add-current-user reply. It is kept until the next list reply
     * so handleRelativeAddedResult can name it in its dialog, and cleared when that dialog is
     * confirmed.
     */
    private BabyData pendingBaby = null;
    /**
     * Copied from pendingBaby when the result dialog is built. On confirm the tab activity selects
     * this baby only if the id is above zero; it is then reset to 0.
     */
    private long pendingBid = 0l;
    /**
     * True when the add-relative reply failed with ERR_RELATIONSHIP_EXISTED. It picks the "already
     * existed" text over the generic failure text and is reset on dialog confirm.
     */
    private boolean relativeLimit = false;

    /**
     * Set by every add-relative reply and cleared when its result dialog is built. A reply
     * therefore produces at most one dialog, even if several list replies follow.
     */
    private boolean babyAddPending = false;
    /**
     * Static, so every instance shares it for the life of the process. The first
     * showCreateRelativeIfNeeded call turns it off. After that onVisible starts running its own
     * relationship check.
     */
    private static boolean firstRelativeCheck = true;
    /**
     * Set when a merge check reports status 1. The next successful list reply hides the tab
     * activity's waiting view and clears it, so the view stays up until the merged list has
     * loaded.
     */
    private boolean mergeDone = false;
    private TitleBarV1 titleBar;
    private BabyRelationHelper relationHelper;

    /**
     * Invitation ids read from Config and sent to BabyMgr. The "/baby/relative/add/current_user"
     * handler compares replies with them and empties them, so a repeated reply for the same ids is
     * ignored.
     */
    private String invisIds = "";

    private RecyclerListView listView;
    private CreateOrAddBabyHelper createHelper;
    /**
     * True when the tab activity was opened from a URL or addCurUser started a redemption. It
     * allows the list reply to hide the waiting dialog and show the add-relative result.
     */
    private boolean fromUrl;
    /**
     * The two baby ids of the pending merge pair that moveMergeItemsToTop found among the current
     * rows. Both are reset to 0 on every rebuild, and hasActivities reads them.
     */
    private long firstMergeBid = 0l, secondMergeBid = 0l;
    /**
     * Set at the end of onDestroy. The activity-count handlers return early once it is true, so
     * they do not touch rows after destruction.
     */
    private boolean destroyed;

    private View titleBottomLine;

    /**
     * Each id is returned by a manager call and compared with the "requestId" in the matching
     * reply. Zero means nothing is pending, and the handlers that check it never match a zero id.
     */
    private int logoutRequestId = 0;
    private int refreshRequestId = 0;
    private int removeRequestId = 0;
    private int listRequestId = 0;
    /**
     * True while the add-baby page is showing after a successful empty load. onVisible then logs a
     * page view each time the fragment becomes visible again.
     */
    private boolean emptyShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and kept. Later calls only detach it from its old parent
        // so it can be re-attached, and the list, adapter and listeners survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.babylist, container, false);

            titleBar = findViewById(R.id.title_bar);
            DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
            if (null != titleBar) {
                titleBottomLine = titleBar.getBtLine();
                BtBottomLineHelper.initTitleBarBottomLineGone(titleBottomLine);
                // Double-tapping the title scrolls the list back to its first row.
                titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
                    @Override
                    public void onDoubleClickTitle(View view) {
                        BTViewUtils.moveRecyclerListViewToTop(listView);
                    }
                });
            }

            final BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
            createWaittingDialog();
            mUpdateBar = findViewById(R.id.update_bar);
            mUpdateBar.setRefreshListener(this);
            mProgress = findViewById(R.id.progress);
            // Consuming every touch keeps taps from reaching the list under the progress view
            // while it is shown.
            mProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mTextEmpty = findViewById(R.id.text_empty);
            TextView tvTextEmpty = (TextView) mTextEmpty.findViewById(R.id.tv_empty_prompt);
            tvTextEmpty.setText(R.string.str_babylist_empty_tip);
            // Tapping the empty prompt retries: it enters the loading state and sends a fresh
            // refresh. The id is stored in refreshRequestId, so the list handler treats the reply
            // like any automatic refresh.
            tvTextEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setState(1, false, true, true);
                    refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                }
            });
            listView = findViewById(R.id.babylist);
            listView.setItemAnimator(null);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            listView.setLayoutManager(layoutManager);
            // Every scroll decides again, from the list position, whether the title bar's bottom
            // divider should show.
            listView.setScrolledListener(new OnScrolledListener() {
                @Override
                public void onIdea() {

                }

                @Override
                public void onScrolled(int dx, int dy, int rvpState) {
                    BtBottomLineHelper.displayTitleBarBottomLine(listView, titleBottomLine);
                }
            });
            listView.setItemClickListener((holder, position) -> handleItemClick(holder, position));
            // Seeds mItems with the header, so index 0 is the type-2 row even before any data
            // arrives.
            addHeadItem();
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    /**
     * Turns a tapped row into a baby id or a class id and hands it to the tab activity, clearing
     * the row's "new" marker first. Only types 0 (BabyItem) and 1 (LitClassItem) act; the header
     * and out-of-range positions return early. Example: a baby row with babyId 42 and isNew true
     * gets isNew false and is redrawn. onSelected(42) runs, "42" is removed from mRefreshNewBids,
     * and the set is saved only if it held that id.
     */
    private void handleItemClick(BaseRecyclerHolder holder, int position) {
        if (mItems == null || position >= mItems.size() || position < 0) return;
        long bid = 0;
        long cid = 0;
        boolean isBaby = true;
        boolean isNew = false;
        String trackInfoV2 = null;
        try {
            BaseItem item = mItems.get(position);
            if (item != null) {
                if (item.itemType != 0 && item.itemType != 1)
                    return;
                if (item.itemType == 0) {
                    BabyItem babyItem = (BabyItem) item;
                    bid = babyItem.babyId;
                    if (babyItem.isNew) {
                        babyItem.isNew = false;
                        isNew = true;
                    }
                    trackInfoV2 = babyItem.logTrackInfoV2;
                } else {
                    isBaby = false;
                    LitClassItem litClassItem = (LitClassItem) item;
                    cid = litClassItem.cid;
                    if (litClassItem.isNew) {
                        litClassItem.isNew = false;
                        isNew = true;
                    }
                    trackInfoV2 = litClassItem.logTrackInfoV2;
                }
                // Only this row is redrawn, so its marker disappears without rebinding the whole
                // list.
                if (isNew && mAdapter != null)
                    mAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            // fall back to an empty selection of the same kind
            bid = 0;
            cid = 0;
        }
        // Without the tab activity the click does nothing further, not even the analytics event.
        if (MainTabHelper.getTabActivity(getContext()) != null) {
            if (isBaby) {
                MainTabHelper.getTabActivity(getContext()).onSelected(bid);
                MainTabHelper.getTabActivity(getContext()).addBidLog("onBabyClick");
                // The baby set is kept in SpMgr, so it is written back only when the remove
                // changed it. Class ids are held only in memory and are never saved here.
                if (mRefreshNewBids != null && mRefreshNewBids.remove(String.valueOf(bid))) {
                    BTEngine.singleton().getSpMgr().setNewBabyList(mRefreshNewBids);
                }
            } else {
                MainTabHelper.getTabActivity(getContext()).onSelectedLitClass(cid);
                if (mRefreshNewCids != null) {
                    mRefreshNewCids.remove(String.valueOf(cid));
                }
            }
            logClick("Enter", trackInfoV2, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        createHelper = new CreateOrAddBabyHelper();
        createHelper.attach(this);
        FragmentActivity activity = getActivity();
        // The host activity gets create-baby callbacks only if it implements the callback
        // interface.
        if (activity instanceof CreateOrAddBabyHelper.OnCreateBabyCallback) {
            createHelper.setOnCreateBabyCallback((CreateOrAddBabyHelper.OnCreateBabyCallback) activity);
        }
        relationHelper = new BabyRelationHelper(getActivity());
        relationHelper.setPageNameWithId(getPageNameWithId());
        IFloatingWindowPathListener pathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(getContext());
        if (pathListener != null) {
            relationHelper.setPathListener(pathListener);
            relationHelper.setPath(pathListener.getPageWithIdPath());
        }
        // Restores the saved set of baby ids still marked new, so their markers survive a restart
        // until the user opens those babies.
        mRefreshNewBids = BTEngine.singleton().getSpMgr().getNewBabyList();
        destroyed = false;
        // Clearing the adapter makes the first applyBabyList build a new BabyListAdapter and
        // attach it to listView.
        mAdapter = null;
        if (MainTabHelper.getTabActivity(getContext()) != null) {
            fromUrl = MainTabHelper.getTabActivity(getContext()).isFromURL();
        }
        BTEngine engine = BTEngine.singleton();
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        invisIds = engine.getConfig().getInvisIds();
        if (fromUrl && !TextUtils.isEmpty(invisIds)) {
            fromUrl = true;
            mgr.addCurUser(invisIds);
            // The ids are cleared in Config right after sending, so they are not sent a second
            // time.
            engine.getConfig().setInvisIds("");
            showWaittingDialog();
            if (null != titleBar) {
                titleBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != titleBar) {
                // The title bar stays invisible until applyBabyList chooses between the list title
                // and the add-baby title through updateTitleBar.
                titleBar.setVisibility(View.INVISIBLE);
            }
            List<BabyData> babyData = BabyDataMgr.getInstance().getBabyList();
            List<LitClass> litClass = BTEngine.singleton().getLitClassMgr().getLitClassList();
            if ((babyData == null || babyData.isEmpty()) && (litClass == null || litClass.isEmpty())) {
                setState(1, false, true, true);
                if (MainTabHelper.getTabActivity(getContext()) != null)
                    MainTabHelper.getTabActivity(getContext()).setBottomBarVisible(false, false);
            } else {
                updateBabyList(babyData, litClass, false);
            }
            // With babies cached, loading also shows and the merge zone stays hidden until
            // updateMergeZone decides it again after the refresh.
            if (babyData != null && !babyData.isEmpty()) {
                displayLoading();
                if (MainTabHelper.getTabActivity(getContext()) != null)
                    MainTabHelper.getTabActivity(getContext()).setMergeBabyZoneViewVisible(false);
            }
            refreshRequestId = mgr.refreshBabyAndLitClassList();
        }
    }

    @Override
    public String getPageName() {
        return "Baby_List";
    }

    @Override
    public void onVisible() {
        super.onVisible();
        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
        if (needUpdate) {
            displayLoading();
            refreshRequestId = mgr.refreshBabyAndLitClassList();
            needUpdate = false;
        }
        if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
            resetFloatingState();
        }
        refreshRightMenu();
        // Until the first check has run, the list reply's handler is the only path that shows the
        // relationship prompt.
        if (!firstRelativeCheck) {
            if (MainTabHelper.getTabActivity(getContext()) != null) {
                if (BabyMgr.hasRelationshipUnfinishedBaby()) {
                    showCreateRelativeIfNeeded();
                    MainTabHelper.getTabActivity(getContext()).setBabyTipVisible(true);
                } else {
                    MainTabHelper.getTabActivity(getContext()).setBabyTipVisible(false);
                }
            }
        }
        if (emptyShown)
            AliAnalytics.logTimeLineV3("Add_Baby_Choose_Gender", "pageView", null, null);
    }

    @Override
    public void onDestroy() {
        FragmentActivity activity = getActivity();
        UpgradeHelper.release(activity != null && !activity.isFinishing() && !activity.isDestroyed());
        if (createHelper != null) {
            createHelper.detach();
            createHelper = null;
        }
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (android.app.Activity.RESULT_OK == resultCode) {
            if (createHelper != null) {
                createHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        if (isStateFinished()) {
            listRequestId = BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
            setState(2, true, false, true);
        }
    }

    /**
     * Public entry for the host. Only when no load is in progress, it jumps to the first row and
     * starts the update bar's refresh; this fragment is that bar's refresh listener.
     */
    public void scrollToTopAndRefresh() {
        if (isStateFinished()) {
            if (null != listView) {
                listView.scrollToPosition(0);
            }
            if (null != mUpdateBar) {
                mUpdateBar.refresh();
            }
        }
    }

    /**
     * Lets the host ask for one refresh; onVisible issues it the next time the fragment is shown.
     */
    public void setUpdateData(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/litclass/parent/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A failure is shown only while visible, using the server's text when present and
                // the numeric code otherwise. The list is rebuilt either way so the rows match the
                // cache.
                if (!isMessageOK(msg)) {
                    if (isFragmentVisible()) {
                        String error = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(error)) {
                            CommonUI.showError(getActivity(), error);
                        } else {
                            CommonUI.showError(getActivity(), msg.arg1);
                        }
                    }
                }
                List<LitClass> litClass = BTEngine.singleton().getLitClassMgr().getLitClassList();
                List<BabyData> bLst = BabyDataMgr.getInstance().getBabyList();
                updateBabyList(bLst, litClass, false);
                // With neither babies nor classes left, the bottom bar is hidden, matching the
                // add-baby page that applyBabyList shows for that case.
                if ((bLst == null || bLst.isEmpty()) && (litClass == null || litClass.isEmpty())) {
                    if (MainTabHelper.getTabActivity(getContext()) != null)
                        MainTabHelper.getTabActivity(getContext()).setBottomBarVisible(false, false);
                }
            }
        });
        // Handled exactly like the parent-quit reply: error while visible, rebuild, and hide the
        // bottom bar when nothing remains.
        registerMessageReceiver("/litclass/student/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!isMessageOK(msg)) {
                    if (isFragmentVisible()) {
                        String error = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(error)) {
                            CommonUI.showError(getActivity(), error);
                        } else {
                            CommonUI.showError(getActivity(), msg.arg1);
                        }
                    }
                }
                List<LitClass> litClass = BTEngine.singleton().getLitClassMgr().getLitClassList();
                List<BabyData> bLst = BabyDataMgr.getInstance().getBabyList();
                updateBabyList(bLst, litClass, false);
                if ((bLst == null || bLst.isEmpty()) && (litClass == null || litClass.isEmpty())) {
                    if (MainTabHelper.getTabActivity(getContext()) != null)
                        MainTabHelper.getTabActivity(getContext()).setBottomBarVisible(false, false);
                }
            }
        });
        // Handles the completion of any baby-and-class refresh, whoever sent it. It adds the
        // updated baby ids to the saved new set and replaces the new class set. It also finishes a
        // pending invitation flow, rebuilds the list, and updates the bottom bar and relationship
        // tip.
        registerMessageReceiver("/baby/and/litclass/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Leaving the loading state first lets onDoRefresh and scrollToTopAndRefresh work
                // again, even when the reply is an error.
                setState(0, false, false, true);
                Bundle b = msg.getData();
                refreshRequestId = 0;
                //merge new bid
                ArrayList<String> bids = b.getStringArrayList("baby_update_ids");
                // Baby ids build up as a union without duplicates. Example: saved ["1","2"] plus
                // reply ["2","3"] gives ["1","2","3"], which is then saved to SpMgr.
                if (ArrayUtils.isNotEmpty(bids)) {
                    if (mRefreshNewBids == null) {
                        mRefreshNewBids = bids;
                    } else {
                        for (String bid : bids) {
                            if (!mRefreshNewBids.contains(bid)) {
                                mRefreshNewBids.add(bid);
                            }
                        }
                    }
                    BTEngine.singleton().getSpMgr().setNewBabyList(mRefreshNewBids);
                }
                // Class ids are not merged: the old set is emptied and replaced by the reply's
                // list, which may be null. Class markers therefore last only until the next
                // refresh.
                if (mRefreshNewCids != null) {
                    mRefreshNewCids.clear();
                }
                mRefreshNewCids = b.getStringArrayList("litclass_update_ids");
                if (fromUrl) {
                    hideWaittingDialog();
                }
                if (isMessageOK(msg)) {
                    Config config = BTEngine.singleton().getConfig();
                    // On success the cloud update time becomes the local update time.
                    config.setBabyUpdateLocalTime(config.getBabyUpdateCloudTime());
                    if (fromUrl) {
                        // handleRelativeAddedResult shows nothing unless an add-relative reply has
                        // set babyAddPending.
                        handleRelativeAddedResult(pendingBaby, relativeLimit);
                    }
                }
                int requestId = b.getInt("requestId", 0);
                // sameRequest is true only for the reply to this fragment's pull-to-refresh, and a
                // zero id never matches. findTimeline holds when sameRequest does or the reply
                // asks for a timeline check; applyBabyList then does not scroll to the first new
                // row.
                boolean sameRequest = listRequestId == requestId && requestId != 0;
                boolean needCheckTimeline = b.getBoolean("checkTimelineBaby", false);
                List<BabyData> babyLst = BabyDataMgr.getInstance().getBabyList();
                List<LitClass> classLst = BTEngine.singleton().getLitClassMgr().getLitClassList();
                boolean findTimeline = needCheckTimeline || sameRequest;
                MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
                if (isMessageOK(msg)) {
                    if (activity != null) {
                        // The waiting view from the merge flow is hidden only after a successful
                        // list load that follows a finished merge.
                        if (mergeDone) {
                            mergeDone = false;
                            activity.hideBTWaittingView();
                        }
                    }
                    applyBabyList(babyLst, classLst, false, findTimeline);
                    // The bottom bar changes only while the fragment is visible: shown when at
                    // least one baby or class exists, hidden otherwise.
                    if (activity != null && isVisible()) {
                        if (ArrayUtils.isNotEmpty(babyLst) || ArrayUtils.isNotEmpty(classLst)) {
                            activity.setBottomBarVisible(true, false);
                        } else {
                            activity.setBottomBarVisible(false, false);
                        }
                    }
                } else {
                    // On failure the cached lists are still applied. hasError makes an empty
                    // result show the retry text instead of the add-baby page.
                    applyBabyList(babyLst, classLst, true, findTimeline);
                }
                // The tip follows whether any baby still has an unfinished relationship.
                // showCreateRelativeIfNeeded decides on its own whether the prompt dialog appears.
                if (activity != null) {
                    if (BabyMgr.hasRelationshipUnfinishedBaby()) {
                        showCreateRelativeIfNeeded();
                        activity.setBabyTipVisible(true);
                    } else {
                        activity.setBabyTipVisible(false);
                    }
                }
            }
        });
        // A baby was created: refresh now when visible, or defer through needUpdate. Errors appear
        // only while visible and when isMessageError accepts the message.
        registerMessageReceiver("/baby/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                if (isMessageOK(msg)) {
                    if (!isFragmentVisible()) {
                        needUpdate = true;
                    } else {
                        refreshRequestId = mgr.refreshBabyAndLitClassList();
                    }
                } else {
                    if (isFragmentVisible() && isMessageError(msg)) {
                        ConfigCommonUtils.showError(getContext(), msg);
                    }
                }
            }
        });
        // Same pattern for class creation, but the error shown is the numeric code from arg1.
        registerMessageReceiver("/litclass/class/init", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                if (isMessageOK(msg)) {
                    if (!isFragmentVisible()) {
                        needUpdate = true;
                    } else {
                        refreshRequestId = mgr.refreshBabyAndLitClassList();
                    }
                } else {
                    if (isFragmentVisible() && isMessageError(msg)) {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
            }
        });
        // Deleting an activity changes a baby's activity count. Only the matching row's actiNum is
        // copied from the cache; the list is not rebuilt.
        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (destroyed) return;
                if (isMessageOK(msg)) {
                    Bundle b = msg.getData();
                    long bid = b.getLong("bid", 0);
                    updateActiNum(bid);
                }
            }
        });
        // Same as the deletion handler: a new activity updates only that baby's count.
        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (destroyed) return;
                if (isMessageOK(msg)) {
                    Bundle b = msg.getData();
                    long bid = b.getLong("bid", 0);
                    updateActiNum(bid);
                }
            }
        });
        // Baby info changed: refresh now or defer. Unlike the creation handler, a failure is shown
        // even when the fragment is hidden.
        registerMessageReceiver("/baby/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                    if (!isFragmentVisible()) {
                        needUpdate = true;
                    } else {
                        refreshRequestId = mgr.refreshBabyAndLitClassList();
                    }
                } else {
                    ConfigCommonUtils.showError(getContext(), msg);
                }
            }
        });
        // Class info changed: same pattern as baby info, showing the numeric code on failure.
        registerMessageReceiver("/litclass/class/info/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                    if (!isFragmentVisible()) {
                        needUpdate = true;
                    } else {
                        refreshRequestId = mgr.refreshBabyAndLitClassList();
                    }
                } else {
                    CommonUI.showError(getActivity(), msg.arg1);
                }
            }
        });
        // Handles the reply to the removal request from confirmDeleteBaby. The transfer screen
        // opens for the bid only when the reply carries right 1, has other relatives and matches
        // removeRequestId. Otherwise the list is rebuilt from the cache. A missing payload or a
        // zero bid ends the handling.
        registerMessageReceiver("/baby/relative/remove/check", new BTMessageLooper.OnMessageListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int rid = bundle.getInt("requestId");
                if (isMessageOK(msg)) {
                    int right = bundle.getInt("right", 0);
                    BabyDataRes data = (BabyDataRes) msg.obj;
                    if (data != null) {
                        long bid = bundle.getLong("bid", 0);
                        if (bid == 0) return;
                        List<Relative> relatives = data.getRelatives();
                        if (right == 1 && relatives != null && !relatives.isEmpty() && rid == removeRequestId) {
                            Intent intent = new Intent(getContext(), RelativeTransferListActivity.class);
                            intent.putExtra("bid", bid);
                            startActivity(intent);
                        } else {
                            List<LitClass> litClass = BTEngine.singleton().getLitClassMgr().getLitClassList();
                            List<BabyData> bLst = BabyDataMgr.getInstance().getBabyList();
                            updateBabyList(bLst, litClass, false);
                            if ((bLst == null || bLst.isEmpty()) && (litClass == null || litClass.isEmpty())) {
                                if (MainTabHelper.getTabActivity(getContext()) != null)
                                    MainTabHelper.getTabActivity(getContext()).setBottomBarVisible(false, false);
                            }
                        }
                    }
                } else if (isFragmentVisible()) {
                    String error = getErrorInfo(msg);
                    if (!TextUtils.isEmpty(error)) {
                        CommonUI.showError(getActivity(), error);
                    } else {
                        CommonUI.showError(getActivity(), msg.arg1);
                    }
                }
            }
        });
        // Reply of the final removal after a manager transfer; it is handled like the quit
        // replies.
        registerMessageReceiver("/baby/relative/remove/and/transfer/manager", new BTMessageLooper.OnMessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (!isMessageOK(msg)) {
                    if (isFragmentVisible()) {
                        String error = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(error)) {
                            CommonUI.showError(getActivity(), error);
                        } else {
                            CommonUI.showError(getActivity(), msg.arg1);
                        }
                    }
                }
                List<LitClass> litClass = BTEngine.singleton().getLitClassMgr().getLitClassList();
                List<BabyData> bLst = BabyDataMgr.getInstance().getBabyList();
                updateBabyList(bLst, litClass, false);
                if ((bLst == null || bLst.isEmpty()) && (litClass == null || litClass.isEmpty())) {
                    MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
                    if (activity != null)
                        activity.setBottomBarVisible(false, false);
                }
            }
        });
        // Teacher quit reply, sent by confirmDeleteLitClass for rights 1 and 2; it is handled like
        // the other quit replies.
        registerMessageReceiver("/litclass/teacher/quit", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (!isMessageOK(msg)) {
                    if (isFragmentVisible()) {
                        String error = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(error)) {
                            CommonUI.showError(getActivity(), error);
                        } else {
                            CommonUI.showError(getActivity(), msg.arg1);
                        }
                    }
                }
                List<LitClass> litClass = BTEngine.singleton().getLitClassMgr().getLitClassList();
                List<BabyData> bLst = BabyDataMgr.getInstance().getBabyList();
                updateBabyList(bLst, litClass, false);
                if ((bLst == null || bLst.isEmpty()) && (litClass == null || litClass.isEmpty())) {
                    if (MainTabHelper.getTabActivity(getContext()) != null)
                        MainTabHelper.getTabActivity(getContext()).setBottomBarVisible(false, false);
                }
            }
        });
        // Only the reply whose invite_id equals the sent ids is handled. invisIds is emptied
        // before handleRelativeAdded, so a repeated reply with the same id is ignored.
        registerMessageReceiver("/baby/relative/add/current_user", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (fromUrl) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        String inviteId = bundle.getString("invite_id");
                        if (!TextUtils.isEmpty(invisIds) && invisIds.equals(inviteId)) {
                            invisIds = "";
                            handleRelativeAdded(msg);
                        }
                    }
                }
            }
        });

        // An invitation result only rebuilds from the caches and may show the bottom bar; it sends
        // no refresh.
        registerMessageReceiver("/baby/get/invitation/result", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                updateList();
            }
        });

        // Merge start reply, handled only when its requestId equals the tab activity's nonzero
        // merge request id. Success starts the tab activity's merge status checks. Failure hides
        // the waiting view, resets the merge ids and merge zone, and shows the error.
        registerMessageReceiver("/baby/meger/start", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int mergeRequestId = 0;
                if (MainTabHelper.getTabActivity(getContext()) != null) {
                    mergeRequestId = MainTabHelper.getTabActivity(getContext()).getMergeRequestId();
                }
                int requestId = b.getInt("requestId", 0);
                MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
                if (mergeRequestId != 0 && mergeRequestId == requestId) {
                    if (isMessageOK(msg)) {
                        BabyMegerRes res = (BabyMegerRes) msg.obj;
                        if (res != null && activity != null) {
                            activity.startCheckMergeBaby();
                        }
                    } else {
                        if (activity != null) {
                            activity.hideBTWaittingView();
                            activity.setMergedBabyIds();
                            activity.setMergeBabyZoneViewVisible(false);
                        }
                        String error = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(error)) {
                            CommonUI.showError(getActivity(), error);
                        } else {
                            CommonUI.showError(getActivity(), msg.arg1);
                        }
                    }
                }
            }
        });

        // Merge status reply, matched against the tab activity's nonzero check id. Status 1 stops
        // the checks, resets the merge state and sets mergeDone, then asks for a list refresh and
        // a delayed parenting type request. Other statuses leave the checks running. A failure
        // stops everything and shows the error.
        registerMessageReceiver("/baby/meger/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle b = msg.getData();
                int mergeCheckId = 0;
                if (MainTabHelper.getTabActivity(getContext()) != null) {
                    mergeCheckId = MainTabHelper.getTabActivity(getContext()).getMergeCheckId();
                }
                int requestId = b.getInt("requestId", 0);
                if (mergeCheckId != 0 && mergeCheckId == requestId) {
                    MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
                    BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
                    if (isMessageOK(msg)) {
                        BabyMegerRes res = (BabyMegerRes) msg.obj;
                        if (res != null) {
                            if (res.getStatus() == 1) {
                                mergeDone = true;
                                if (activity != null) {
                                    activity.stopCheckMergeBaby();
                                    activity.setMergedBabyIds();
                                    activity.setMergeBabyZoneViewVisible(false);
                                }
                                refreshRequestId = babyMgr.refreshBabyAndLitClassList();
                                ParentAstMgr.getInstance().requestParentingNewParentTypeDelay400ms();
                            }
                        }
                    } else {
                        if (activity != null) {
                            activity.hideBTWaittingView();
                            activity.stopCheckMergeBaby();
                            activity.setMergedBabyIds();
                            activity.setMergeBabyZoneViewVisible(false);
                        }
                        String error = getErrorInfo(msg);
                        if (!TextUtils.isEmpty(error)) {
                            CommonUI.showError(getActivity(), error);
                        } else {
                            CommonUI.showError(getActivity(), msg.arg1);
                        }
                    }
                }
            }
        });

        // Logout reply for this fragment's own request. It hides the wait dialog, clears the id so
        // a repeated reply is ignored, and shows a success tip.
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == BabyListFragment.this.logoutRequestId && logoutRequestId != 0) {
                    hideWaitDialog();
                    logoutRequestId = 0;
                    CommonUI.showTipInfo(getActivity(), R.string.str_settings_logout_successfully);
                }
            }
        });

        // After a pin change the list is rebuilt from the caches, whose order updateBabyOrder or
        // updateLitClassOrder has already set.
        registerMessageReceiver("/baby/top/set", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                refreshList();
            }
        });
        // msg.obj carries the bid as a boxed long. When the new set is empty nothing is removed,
        // saved or rebuilt.
        registerMessageReceiver("key_refresh_baby_list_new_red", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(isMessageOK(msg)) {
                    long bid = (long) msg.obj;
                    if(mRefreshNewBids != null && !mRefreshNewBids.isEmpty()) {
                        mRefreshNewBids.remove(String.valueOf(bid));
                        BTEngine.singleton().getSpMgr().setNewBabyList(mRefreshNewBids);
                        refreshList();
                    }
                }
            }
        });
        // Clears one baby's marker in place. The set in memory changes but is not written to SpMgr
        // here.
        registerMessageReceiver("action_update_baby_list_new_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(msg != null) {
                    Bundle data = msg.getData();
                    if(data != null) {
                        long bid = data.getLong("bid");
                        clearNewBaby(bid);
                    }
                }
            }
        });
        // After a relationship change, one row is refreshed from the cached baby without
        // rebuilding the list.
        registerMessageReceiver("action_update_baby_list_relation", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(msg != null) {
                    Bundle data = msg.getData();
                    if(data != null) {
                        long bid = data.getLong("bid");
                        updateBabyItem(bid);
                    }
                }
            }
        });
    }

    /**
     * Rebuild that still lets applyBabyList scroll to the first new row (findTimeline false).
     */
    private void updateBabyList(List<BabyData> babyLst, List<LitClass> LitClassLst, boolean hasError) {
        applyBabyList(babyLst, LitClassLst, hasError, false);
    }

    /**
     * Central rebuild. It reuses old rows that match by id, sorts them, moves the merge pair
     * first, and replaces mItems with the header plus the sorted rows. The adapter is built once
     * and later only given the new list. It then updates the merge zone, may scroll to the first
     * new row, and shows the list, the retry text or the add-baby page.
     */
    private void applyBabyList(List<BabyData> babyLst, List<LitClass> LitClassLst,
                               boolean hasError, boolean findTimeline) {
        List<BaseItem> babyItems = new ArrayList<>();
        // mItems is passed as the source so the collect methods can reuse matching old rows and
        // take them out. Whatever is left, the old header and unmatched rows, is dropped by the
        // clear below.
        collectBabyItems(mItems, babyItems, babyLst);
        List<BaseItem> litClassItems = new ArrayList<>();
        collectLitClassItems(mItems, litClassItems, LitClassLst);
        List<BaseItem> items = sortItems(babyItems, litClassItems);
        moveMergeItemsToTop(items);
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        // The order clear, header, rows keeps the header at position 0, so adapter positions and
        // findFirstNewIndex results line up with mItems.
        mItems.clear();
        addHeadItem();
        if (items != null && !items.isEmpty()) {
            mItems.addAll(items);
        }
        // Before onCreateView has made the list view, only mItems is updated; the adapter is
        // created on a later call.
        if (listView == null) return;
        if (mAdapter == null) {
            mAdapter = new BabyListAdapter(listView, mItems);
            mAdapter.setHeadItemClickListener(headItemListener);
            mAdapter.setLongClickListener(position -> onItemLongClick(position));
            if (null != listView) {
                listView.setAdapter(mAdapter);
            }
        } else {
            mAdapter.setItems(mItems);
            mAdapter.notifyDataSetChanged();
        }
        updateMergeZone();
        boolean canMerge = MainTabHelper.getTabActivity(getContext()) != null &&
                MainTabHelper.getTabActivity(getContext()).canMergeBaby();
        // No scroll when a merge can be offered, because the merge pair already sits on top. No
        // scroll either when findTimeline is set by a pull-to-refresh or a timeline check.
        if (!canMerge && !findTimeline) {
            int newBabyIndex = findFirstNewIndex();
            if (newBabyIndex >= 0 && listView != null) {
                listView.scrollToPosition(newBabyIndex);
            }
        }
        // A size over 1 means at least one baby or class besides the header.
        if (mItems != null && mItems.size() > 1) {
            emptyShown = false;
            setEmptyVisible(false, false, false);
            setLoadingVisible(false);
            setTextEmptyVisible(false);
            updateTitleBar(R.string.str_pgnt_baby, false);
            // The more menu, with create class and merge, is added only while the
            // "litclass_switch" flag is on; it defaults to true.
            if (AIFSwitch.getInstance().getBoolean("litclass_switch", true))
                addMoreMenu();
            SpMgr spMgr = BTEngine.singleton().getSpMgr();
            // The bubble flag is turned off once the filled list has been seen while visible.
            if (isFragmentVisible() && spMgr.getShowBabyListBubble()) {
                spMgr.setShowBabyListBubble(false);
            }
        } else {
            // A failed load with no rows shows the retry text and the plain title, never the
            // add-baby page.
            if (hasError) {
                setEmptyVisible(false, false, false);
                setLoadingVisible(false);
                setTextEmptyVisible(true);
                updateTitleBar(R.string.str_pgnt_baby, false);
                emptyShown = false;
            } else {
                // A successful empty load shows the add-baby page with a title that opens the
                // empty-list menu, and logs the page view.
                emptyShown = true;
                displayEmpty(false);
                updateTitleBar(R.string.str_title_bar_title_qbb6, true);
                AliAnalytics.logTimeLineV3("Add_Baby_Choose_Gender", "pageView", null, null);
            }
        }
    }

    /**
     * Returns true so the long press is consumed and no normal click follows.
     */
    private boolean onItemLongClick(int position) {
        logClick("babyList_menuShow", null, null);
        showItemMenu(position);
        return true;
    }

    /**
     * For each cached class, reuses the old LitClassItem with the same cid, updating it and
     * removing it from srcItems so it cannot match twice. Otherwise it builds a new item of type
     * 1. A null cid counts as 0, and null entries are skipped. isSelected follows order above 0,
     * and isNew follows whether the cid is in mRefreshNewCids.
     */
    private void collectLitClassItems(List<BaseItem> srcItems, List<BaseItem> litClassItems,
                                      List<LitClass> litClass) {
        if (ArrayUtils.isEmpty(litClass)) return;
        for (int i = 0; i < litClass.size(); i++) {
            LitClass item = litClass.get(i);
            if (item != null) {
                LitClassItem litClassItem = null;
                long cid = 0;
                if (item.getCid() != null) {
                    cid = item.getCid();
                }
                if (srcItems != null) {
                    for (int j = 0; j < srcItems.size(); j++) {
                        BaseItem curItem = srcItems.get(j);
                        if (curItem != null && curItem.itemType == 1) {
                            LitClassItem litClassItem1 = (LitClassItem) curItem;
                            if (litClassItem1.cid == cid) {
                                litClassItem1.update(item);
                                litClassItem = litClassItem1;
                                srcItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (litClassItem == null) {
                    litClassItem = new LitClassItem(1, item);
                }
                litClassItem.isSelected = litClassItem.order > 0;
                litClassItem.isNew = mRefreshNewCids != null && mRefreshNewCids.contains(String.valueOf(cid));
                litClassItems.add(litClassItem);
            }
        }
    }

    /**
     * Baby version of collectLitClassItems, matching on bid. New rows are built with
     * BabyItem(baby, 0, 0, false). isNew comes from membership in mRefreshNewBids, and a null bid
     * counts as 0.
     */
    private void collectBabyItems(List<BaseItem> srcItems, List<BaseItem> babyItems,
                                  List<BabyData> babyLst) {
        if (ArrayUtils.isEmpty(babyLst)) return;
        for (int i = 0; i < babyLst.size(); i++) {
            BabyData baby = babyLst.get(i);
            if (baby != null) {
                BabyItem babyItem = null;
                long bid = 0;
                if (baby.getBID() != null) {
                    bid = baby.getBID();
                }
                if (srcItems != null) {
                    for (int j = 0; j < srcItems.size(); j++) {
                        BaseItem item = srcItems.get(j);
                        if (item != null && item.itemType == 0) {
                            BabyItem babyItem1 = (BabyItem) item;
                            if (babyItem1.babyId == bid) {
                                babyItem1.update(baby);
                                babyItem = babyItem1;
                                srcItems.remove(j);
                                break;
                            }
                        }
                    }
                }
                if (babyItem == null) {
                    babyItem = new BabyItem(baby, 0, 0, false);
                }
                babyItem.isSelected = babyItem.order > 0;
                babyItem.isNew = mRefreshNewBids != null && mRefreshNewBids.contains(String.valueOf(bid));
                babyItems.add(babyItem);
            }
        }
    }

    /**
     * Returns the first position whose baby is new or has an unfinished relationship, or whose
     * class is new; -1 if none. Because the header is at 0, real results start at 1. Example:
     * header, pinned baby, new class gives 2.
     */
    private int findFirstNewIndex() {
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item == null) continue;
                if (item.itemType == 0) {
                    BabyItem babyItem = (BabyItem) item;
                    if (babyItem.isNew || babyItem.isRelationshipUnfinished)
                        return i;
                } else if (item.itemType == 1) {
                    LitClassItem litClassItem = (LitClassItem) item;
                    if (litClassItem.isNew)
                        return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds the display order in tiers, taking each tier out of its source list before the next
     * filter, so each item lands in one tier only. Order: pinned babies, pinned classes, classes
     * with right 1, 2, then 3, other classes, babies created by the user, babies with right 1,
     * "older" babies, other babies. Both input lists are emptied. Example: pinned baby, class with
     * right 2, own baby gives that order.
     */
    private List<BaseItem> sortItems(List<BaseItem> babyItems, List<BaseItem> litClassItems) {
        List<BaseItem> items = new ArrayList<>();
        List<BabyItem> orderBabyItems = filterOrderedBabies(babyItems);
        babyItems.removeAll(orderBabyItems);
        if (!orderBabyItems.isEmpty()) {
            items.addAll(orderBabyItems);
        }
        List<LitClassItem> orderLitClassItems = filterOrderedLitClasses(litClassItems);
        litClassItems.removeAll(orderLitClassItems);
        if (!orderLitClassItems.isEmpty()) {
            items.addAll(orderLitClassItems);
        }
        List<LitClassItem> teacherLitClass = filterLitClassRight1(litClassItems);
        litClassItems.removeAll(teacherLitClass);
        if (!teacherLitClass.isEmpty()) {
            items.addAll(teacherLitClass);
        }
        List<LitClassItem> jzLitClass = filterLitClassRight2(litClassItems);
        litClassItems.removeAll(jzLitClass);
        if (!jzLitClass.isEmpty()) {
            items.addAll(jzLitClass);
        }
        List<LitClassItem> cxLitClass = filterLitClassRight3(litClassItems);
        litClassItems.removeAll(cxLitClass);
        if (!cxLitClass.isEmpty()) {
            items.addAll(cxLitClass);
        }
        if (!litClassItems.isEmpty()) {
            items.addAll(litClassItems);
        }
        List<BabyItem> creatorItems = filterCreatorBabies(babyItems);
        babyItems.removeAll(creatorItems);
        if (!creatorItems.isEmpty()) {
            items.addAll(creatorItems);
        }
        List<BabyItem> rightBabyItems = filterRightBabies(babyItems);
        babyItems.removeAll(rightBabyItems);
        if (!rightBabyItems.isEmpty()) {
            items.addAll(rightBabyItems);
        }
        List<BabyItem> olderBabyItems = filterOlderBabies(babyItems);
        babyItems.removeAll(olderBabyItems);
        if (!olderBabyItems.isEmpty()) {
            items.addAll(olderBabyItems);
        }
        if (!babyItems.isEmpty()) {
            items.addAll(babyItems);
        }
        return items;
    }

    /**
     * Picks baby rows whose relationship ConfigUtils.isOlder accepts; sortItems calls it after the
     * creator and right-1 tiers have been removed.
     */
    private List<BabyItem> filterOlderBabies(List<BaseItem> babyItems) {
        List<BabyItem> olderBabyItems = new ArrayList<>();
        for (BaseItem item : babyItems) {
            if (item == null || item.itemType != 0)
                continue;
            BabyItem babyItem = (BabyItem) item;
            if (ConfigUtils.isOlder(babyItem.relationship)) {
                olderBabyItems.add(babyItem);
            }
        }
        return olderBabyItems;
    }

    /**
     * Picks baby rows with right exactly 1, in cache order.
     */
    private List<BabyItem> filterRightBabies(List<BaseItem> babyItems) {
        List<BabyItem> rightBabyItems = new ArrayList<>();
        for (BaseItem item : babyItems) {
            if (item == null || item.itemType != 0)
                continue;
            BabyItem babyItem = (BabyItem) item;
            if (babyItem.right == 1) {
                rightBabyItems.add(babyItem);
            }
        }
        return rightBabyItems;
    }

    /**
     * Picks baby rows whose creator equals the signed-in user's uid, which is read again for each
     * row.
     */
    private List<BabyItem> filterCreatorBabies(List<BaseItem> babyItems) {
        List<BabyItem> creatorItems = new ArrayList<>();
        for (BaseItem item : babyItems) {
            if (item == null || item.itemType != 0)
                continue;
            BabyItem babyItem = (BabyItem) item;
            if (babyItem.creator == BTEngine.singleton().getUserMgr().getUID()) {
                creatorItems.add(babyItem);
            }
        }
        return creatorItems;
    }

    /**
     * Picks class rows with right 3; they go after the right-1 and right-2 tiers.
     */
    private List<LitClassItem> filterLitClassRight3(List<BaseItem> litClassItems) {
        List<LitClassItem> cxItems = new ArrayList<>();
        for (BaseItem item : litClassItems) {
            if (item == null || item.itemType != 1)
                continue;
            LitClassItem litClassItem = (LitClassItem) item;
            if (litClassItem.right == 3) {
                cxItems.add(litClassItem);
            }
        }
        return cxItems;
    }

    /**
     * Picks class rows with right 2, placed between the right-1 and right-3 tiers.
     */
    private List<LitClassItem> filterLitClassRight2(List<BaseItem> litClassItems) {
        List<LitClassItem> jzItems = new ArrayList<>();
        for (BaseItem item : litClassItems) {
            if (item == null || item.itemType != 1)
                continue;
            LitClassItem litClassItem = (LitClassItem) item;
            if (litClassItem.right == 2) {
                jzItems.add(litClassItem);
            }
        }
        return jzItems;
    }

    /**
     * Picks class rows with right 1, the first unpinned class tier.
     */
    private List<LitClassItem> filterLitClassRight1(List<BaseItem> litClassItems) {
        List<LitClassItem> teacherItems = new ArrayList<>();
        for (BaseItem item : litClassItems) {
            if (item == null || item.itemType != 1)
                continue;
            LitClassItem litClassItem = (LitClassItem) item;
            if (litClassItem.right == 1) {
                teacherItems.add(litClassItem);
            }
        }
        return teacherItems;
    }

    /**
     * Picks class rows with order above 0 and sorts them from highest order down. Example: orders
     * 1, 5, 3 become 5, 3, 1. Collections.sort is stable, so equal orders keep their cache order.
     */
    private List<LitClassItem> filterOrderedLitClasses(List<BaseItem> litClassItems) {
        List<LitClassItem> orderLitClassItems = new ArrayList<>();
        for (BaseItem item : litClassItems) {
            if (item == null || item.itemType != 1)
                continue;
            LitClassItem litClassItem = (LitClassItem) item;
            if (litClassItem.order > 0) {
                orderLitClassItems.add(litClassItem);
            }
        }
        // Sorting is needed only when two or more classes are pinned.
        if (orderLitClassItems.size() > 1) {
            Collections.sort(orderLitClassItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareOrder((LitClassItem) o1, (LitClassItem) o2);
                }

                // higher order first
                private int compareOrder(LitClassItem lhs, LitClassItem rhs) {
                    if (lhs.order > rhs.order) {
                        return -1;
                    } else if (lhs.order == rhs.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return orderLitClassItems;
    }

    /**
     * Baby version of filterOrderedLitClasses: order above 0, highest first, equal orders in cache
     * order.
     */
    private List<BabyItem> filterOrderedBabies(List<BaseItem> babyItems) {
        List<BabyItem> orderBabyItems = new ArrayList<>();
        for (BaseItem item : babyItems) {
            if (item == null || item.itemType != 0)
                continue;
            BabyItem babyItem = (BabyItem) item;
            if (babyItem.order > 0) {
                orderBabyItems.add(babyItem);
            }
        }
        if (orderBabyItems.size() > 1) {
            Collections.sort(orderBabyItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareOrder((BabyItem) o1, (BabyItem) o2);
                }

                // higher order first
                private int compareOrder(BabyItem lhs, BabyItem rhs) {
                    if (lhs.order > rhs.order) {
                        return -1;
                    } else if (lhs.order == rhs.order) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        return orderBabyItems;
    }

    /**
     * Inserts a type-2 row at index 0, creating mItems if needed. It is called at first inflation
     * and after each clear in applyBabyList.
     */
    private void addHeadItem() {
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        BaseItem headItem = new BaseItem(2);
        mItems.add(0, headItem);
    }

    @Override
    protected void initEmptyViewStub() {
        if (mEmpty != null) return;
        ViewStub stub = findViewById(R.id.empty_stub);
        if (stub == null) return;
        mEmpty = stub.inflate();
        // Consuming touches keeps the list beneath from reacting while the add-baby page is up.
        mEmpty.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        View.OnClickListener createListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (createHelper != null) {
                    if (v.getId() == R.id.girl_tv) {
                        createHelper.directToCreateBaby(1);
                    } else if (v.getId() == R.id.boy_tv) {
                        createHelper.directToCreateBaby(0);
                    } else if (v.getId() == R.id.pgnt_tv) {
                        createHelper.directToCreateBaby(2);
                    }
                }
            }
        };
        TextView tvPgnt;
        tvPgnt = mEmpty.findViewById(R.id.girl_tv);
        tvPgnt.setOnClickListener(createListener);
        tvPgnt = mEmpty.findViewById(R.id.boy_tv);
        tvPgnt.setOnClickListener(createListener);
        tvPgnt = mEmpty.findViewById(R.id.pgnt_tv);
        tvPgnt.setOnClickListener(createListener);
        TextView tvInvite = mEmpty.findViewById(R.id.invite_tv);
        TextView tvScan = mEmpty.findViewById(R.id.tv_scan);
        // Exactly one of the two is visible: the scan button when QR invitations are open, the
        // enter-code button otherwise.
        if (DWBTimeSwitcher.isQRCodeInviteOpen()) {
            BTViewUtils.setViewVisible(tvScan);
            BTViewUtils.setViewGone(tvInvite);
            tvScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashMap<String, String> propertyMap = new HashMap<>();
                    propertyMap.put("Type", "Scan_Code");
                    AliAnalytics.logTimeLineV3("Add_Baby_Choose_Gender", "Click", null, propertyMap);
                    Intent intent = new Intent(MainTabHelper.getTabActivity(getContext()), QRCodeScanActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            BTViewUtils.setViewGone(tvScan);
            BTViewUtils.setViewVisible(tvInvite);
            tvInvite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (createHelper != null) {
                        createHelper.toEnterCode();
                    }
                }
            });
        }
    }

    private void setTitleBarText(int textId) {
        if (titleBar != null) {
            titleBar.setTitleText(textId);
        }
    }

    /**
     * Public entry that sends invitation ids saved in Config, as the URL path does. fromUrl is set
     * so the list reply finishes the flow, and the ids are cleared in Config so they go out once.
     * With no ids saved it does nothing.
     */
    public void addCurUser() {
        invisIds = BTEngine.singleton().getConfig().getInvisIds();
        if (!TextUtils.isEmpty(invisIds)) {
            BabyMgr mgr = BTEngine.singleton().getBabyMgr();
            fromUrl = true;
            mgr.addCurUser(invisIds);
            BTEngine.singleton().getConfig().setInvisIds("");
            showWaittingDialog();
        }
    }

    /**
     * Builds a four-entry list dialog for the row: view info, pin or unpin depending on
     * isSelected, delete or remove, and cancel. One-element arrays carry the id and kind into the
     * listener. A header row, or a row whose id is 0 or less, shows no dialog.
     */
    private void showItemMenu(final int position) {
        if (position < 0) return;
        if (mItems == null || position >= mItems.size()) return;
        BaseItem item = mItems.get(position);
        if (item == null) return;
        String name = "";
        String[] values = new String[4];
        int[] keys = new int[4];
        final long[] babyIds = new long[1];
        final boolean[] isBaby = new boolean[1];
        final long[] cids = new long[1];
        BabyItem babyItem = null;
        LitClassItem litClassItem = null;
        // menu types: 1284 info, 1285 top, 1286 cancel top, 1287 delete, 1 cancel
        if (item.itemType == 0) {
            babyItem = (BabyItem) item;
            values[0] = getResources().getString(R.string.str_lookup_baby_info);
            values[1] = getResources().getString(babyItem.isSelected ? R.string.str_up_baby_cancel : R.string.str_up_baby);
            values[2] = getResources().getString(R.string.str_babyinfo_delete);
            name = babyItem.nickName;
            isBaby[0] = true;
            babyIds[0] = babyItem.babyId;
            keys[0] = IListDialogConst.S_TYPE_VIEW_INFO;
            keys[1] = babyItem.isSelected ? IListDialogConst.S_TYPE_CANCEL_TOPPING : IListDialogConst.S_TYPE_TOPPING;
            keys[2] = IListDialogConst.S_TYPE_DELETE_BABY_OR_CLASS;
        } else if (item.itemType == 1) {
            litClassItem = (LitClassItem) item;
            values[0] = getResources().getString(R.string.str_lit_class_view_class_info);
            values[1] = getResources().getString(litClassItem.isSelected ? R.string.str_up_baby_cancel : R.string.str_lit_class_up);
            values[2] = getResources().getString(R.string.str_lit_class_view_class_remove);
            name = litClassItem.name;
            isBaby[0] = false;
            cids[0] = litClassItem.cid;
            keys[0] = IListDialogConst.S_TYPE_VIEW_INFO;
            keys[1] = litClassItem.isSelected ? IListDialogConst.S_TYPE_CANCEL_TOPPING : IListDialogConst.S_TYPE_TOPPING;
            keys[2] = IListDialogConst.S_TYPE_DELETE_BABY_OR_CLASS;
        }
        values[3] = getResources().getString(R.string.str_cancel);
        keys[3] = IListDialogConst.S_TYPE_CANCEL;
        // && binds tighter than ||: stop for a baby with bid ≤ 0 or a class with cid ≤ 0. A header
        // row ends here because isBaby is false and cid stays 0.
        if (isBaby[0] && babyIds[0] <= 0 || !isBaby[0] && cids[0] <= 0)
            return;
        ListDialogConfig config = new ListDialogConfig.Builder().withTitle(name).withCanCancel(true)
                .withTypes(keys).withValues(values).build();
        // Effectively-final copies, so the anonymous listener can use them.
        BabyItem finalBabyItem = babyItem;
        LitClassItem finalLitClassItem = litClassItem;
        DWDialog.showListDialogV2(getActivity(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int itemKey) {
                switch (itemKey) {
                    case IListDialogConst.S_TYPE_VIEW_INFO:
                        if (isBaby[0]) {
                            logClick("babyList_menu_click_babyInfo", null, null);
                            openBabyPage(babyIds[0]);
                        } else {
                            logClick("babyList_menu_click_litClassInfo", null, null);
                            openLitClassPage(cids[0]);
                        }
                        break;
                    case IListDialogConst.S_TYPE_TOPPING:
                        if (isBaby[0]) {
                            setBabyTop(finalBabyItem);
                            logClick("babyList_menu_click_babyOrder", null, null);
                        } else {
                            setLitClassTop(finalLitClassItem);
                            logClick("babyList_menu_click_litClassOrder", null, null);
                        }
                        break;
                    case IListDialogConst.S_TYPE_CANCEL_TOPPING:
                        if (isBaby[0]) {
                            logClick("babyList_menu_click_babyOrder", null, null);
                            cancelBabyTop(finalBabyItem);
                        } else {
                            cancelLitClassTop(finalLitClassItem);
                            logClick("babyList_menu_click_litClassOrder", null, null);
                        }
                        break;
                    case IListDialogConst.S_TYPE_DELETE_BABY_OR_CLASS:
                        if (isBaby[0]) {
                            confirmDeleteBaby(finalBabyItem);
                        } else {
                            confirmDeleteLitClass(finalLitClassItem);
                        }
                        break;
                    case IListDialogConst.S_TYPE_CANCEL:
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The pin is applied locally first, giving the next order and rebuilding, and then sent to the
     * server. With no network nothing changes locally or remotely.
     */
    private void setBabyTop(BabyItem item) {
        if (item == null) return;
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            updateBabyOrder(true, item.babyId);
            BTEngine.singleton().getBabyMgr().requestBabyUp(item.babyId, true, 0);
        }
    }

    /**
     * Unpins locally, rebuilds, then sends the unpin request with the item's order field, but only
     * when the network is available.
     */
    private void cancelBabyTop(BabyItem item) {
        if (item == null) return;
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            updateBabyOrder(false, item.babyId);
            BTEngine.singleton().getBabyMgr().requestBabyUp(item.babyId, false, item.order);
        }
    }

    /**
     * Same as setBabyTop for a class; relShipWithClass is sent with the request.
     */
    private void setLitClassTop(LitClassItem item) {
        if (item == null) return;
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            updateLitClassOrder(true, item.cid);
            BTEngine.singleton().getLitClassMgr().requestLitClassTopSet(item.cid, item.relShipWithClass, true, 0);
        }
    }

    /**
     * Unpins the class locally, then sends the request with its relationship and order field.
     */
    private void cancelLitClassTop(LitClassItem item) {
        if (item == null) return;
        if (BTNetWorkUtils.networkIsAvailable(getActivity())) {
            updateLitClassOrder(false, item.cid);
            BTEngine.singleton().getLitClassMgr().requestLitClassTopSet(item.cid, item.relShipWithClass, false, item.order);
        }
    }

    /**
     * Highest order among baby rows, 0 when none is pinned. Pinning uses this value plus 1 so the
     * newest pin sorts first. Example: pinned orders 2 and 5 give 6.
     */
    private int maxBabyOrder() {
        if (mItems == null) return 0;
        int maxOrder = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 0) {
                BabyItem babyItem = (BabyItem) item;
                if (babyItem.order > maxOrder) {
                    maxOrder = babyItem.order;
                }
            }
        }
        return maxOrder;
    }

    /**
     * Class version of maxBabyOrder. Classes keep their own order sequence, apart from babies.
     */
    private int maxLitClassOrder() {
        if (mItems == null) return 0;
        int maxOrder = 0;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item != null && item.itemType == 1) {
                LitClassItem litClassItem = (LitClassItem) item;
                if (litClassItem.order > maxOrder) {
                    maxOrder = litClassItem.order;
                }
            }
        }
        return maxOrder;
    }

    /**
     * Changes the cached BabyData directly (a null order means unpinned) and rebuilds so the row
     * moves at once. An unknown babyId changes nothing.
     */
    private void updateBabyOrder(boolean isTop, long babyId) {
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
        if (baby == null) return;
        if (isTop) {
            baby.setBabyOrder(maxBabyOrder() + 1);
        } else {
            baby.setBabyOrder(null);
        }
        refreshList();
    }

    /**
     * Rebuilds from the current caches with scrolling to a new row allowed.
     */
    private void refreshList() {
        List<BabyData> babyData = BabyDataMgr.getInstance().getBabyList();
        List<LitClass> litClass = BTEngine.singleton().getLitClassMgr().getLitClassList();
        updateBabyList(babyData, litClass, false);
    }

    /**
     * Class version of updateBabyOrder, writing the order into the cached LitClass.
     */
    private void updateLitClassOrder(boolean isTop, long id) {
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(id);
        if (litClass == null) return;
        if (isTop) {
            litClass.setOrder(maxLitClassOrder() + 1);
        } else {
            litClass.setOrder(null);
        }
        refreshList();
    }

    /**
     * Pregnancy entries open the pregnancy edit page in edit mode with its cover shown; all other
     * babies open BabyInfoActivity.
     */
    private void openBabyPage(long babyId) {
        if (!BabyDataUtils.isPregnancy(babyId)) {
            Intent intent = new Intent(getActivity(), BabyInfoActivity.class);
            intent.putExtra("bid", babyId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), PgntBabyEditActivity.class);
            intent.putExtra("from_edit", true);
            intent.putExtra("pgnt_show_cover", true);
            intent.putExtra("bid", babyId);
            startActivity(intent);
        }
    }

    /**
     * Opens the class info page with the cid under the "id" extra.
     */
    private void openLitClassPage(long id) {
        Intent intent = new Intent(getActivity(), LitClassInfoActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * After confirmation it asks BabyMgr to remove the signed-in user as this baby's relative,
     * passing the user's right. The returned id is stored so the "/baby/relative/remove/check"
     * handler can decide whether the transfer screen is needed.
     */
    private void confirmDeleteBaby(final BabyItem item) {
        if (item == null) return;
        String title = null, message = null, ok = null, cancel = null;
        title = getResources().getString(R.string.str_prompt);
        message = getResources().getString(R.string.str_babylist_delete, item.nickName);
        ok = getResources().getString(R.string.str_ok);
        cancel = getResources().getString(R.string.str_cancel);
        BTDialog.showCommonDialog(getActivity(), title, message,
                R.layout.bt_custom_hdialog, true, ok, cancel,
                new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {
                        BabyMgr mgr = BTEngine.singleton().getBabyMgr();
                        long uId = BTEngine.singleton().getUserMgr().getUID();
                        removeRequestId = mgr.removeRelativeWithBaby(item.babyId, uId, item.right);
                    }
                });
    }

    /**
     * After confirmation, rights 1 and 2 quit the class as a teacher; any other right quits as a
     * parent. The student's sid is sent in the parent case, or 0 when there is no student or sid.
     */
    private void confirmDeleteLitClass(final LitClassItem item) {
        if (item == null) return;
        String title = null, message = null, ok = null, cancel = null;
        title = getResources().getString(R.string.str_prompt);
        message = getResources().getString(R.string.str_lit_class_delete_format, item.name);
        ok = getResources().getString(R.string.str_ok);
        cancel = getResources().getString(R.string.str_cancel);
        BTDialog.showCommonDialog(getActivity(), title, message,
                R.layout.bt_custom_hdialog, true, ok, cancel,
                new DWDialog.OnDlgClickListener() {

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {
                        long uid = BTEngine.singleton().getUserMgr().getUID();
                        LitClassMgr litClassMgr = BTEngine.singleton().getLitClassMgr();
                        if (item.right == 2 || item.right == 1) {
                            litClassMgr.requestQuitTeacher(uid, item.cid);
                        } else {
                            long sid = item.student != null ? (item.student.getSid() != null ? item.student.getSid() : 0) : 0;
                            litClassMgr.requestQuitParent(item.cid, uid, sid, false);
                        }
                    }
                });
    }

    /**
     * When either baby of the merge pair has local activities, merging is turned off in the tab
     * activity. Otherwise the merge zone is shown if merging is still allowed. Nothing changes
     * while a floating window is showing.
     */
    private void updateMergeZone() {
        boolean ret = hasActivities();
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) return;
        if (ret) {
            if (MainTabHelper.getTabActivity(getContext()) != null)
                MainTabHelper.getTabActivity(getContext()).setCanMerge(false);
        } else {
            if (MainTabHelper.getTabActivity(getContext()) != null && MainTabHelper.getTabActivity(getContext()).canMergeBaby()) {
                MainTabHelper.getTabActivity(getContext()).setMergeBabyZoneViewVisible(true);
            }
        }
    }

    /**
     * Asks ActivityMgr for the local activities of both merge bids and reports whether either list
     * has any.
     */
    private boolean hasActivities() {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<Activity> firstActList = mgr.getLocalActivityList(firstMergeBid);
        List<Activity> secondActList = mgr.getLocalActivityList(secondMergeBid);
        return (firstActList != null && !firstActList.isEmpty())
                || (secondActList != null && !secondActList.isEmpty());
    }

    /**
     * Replaces the right action with a "more" icon that opens showMoreDialog. removeRight runs
     * first so repeated rebuilds do not stack icons.
     */
    private void addMoreMenu() {
        if (titleBar != null) {
            titleBar.removeRight();
            titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    showMoreDialog();
                }
            });
        }
    }

    /**
     * Wraps every cached baby in a new BabyItem so calculateMergeForDialog can decide whether
     * merging is offered. With merge it shows merge, create class and cancel, and logs a "View"
     * event; without it, create class and cancel. Each key array must follow the order of its
     * string array.
     */
    private void showMoreDialog() {
        boolean enableMerge = false;
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();
        if (babyDatas != null && !babyDatas.isEmpty()) {
            List<BaseItem> items = new ArrayList<>();
            for (BabyData babyData : babyDatas) {
                items.add(new BabyItem(babyData, 0));
            }
            enableMerge = BTEngine.singleton().getBabyMgr().calculateMergeForDialog(items);
        }
        String[] values;
        int[] keys;
        // menu types: 1288 merge, 1282 create class, 1 cancel
        if (enableMerge) {
            values = getResources().getStringArray(R.array.baby_list_merge_baby);
            logMergeClick("View");
            keys = new int[]{IListDialogConst.S_TYPE_MERGE_BABY, IListDialogConst.S_TYPE_CREATE_CLASS, IListDialogConst.S_TYPE_CANCEL};
        } else {
            values = getResources().getStringArray(R.array.baby_list_create_class);
            keys = new int[]{IListDialogConst.S_TYPE_CREATE_CLASS, IListDialogConst.S_TYPE_CANCEL};
        }
        ListDialogConfig config = new ListDialogConfig.Builder().withTitle(getString(R.string.str_operation))
                .withCanCancel(true).withTypes(keys).withValues(values).build();
        // A dialog display error is reported through logDialogError.
        BTDialogV2.showListDialogV2(getActivity(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_CREATE_CLASS: {
                        logClick("Create_Class", null, null);
                        if (createHelper != null) {
                            createHelper.toCreateLit();
                        }
                        break;
                    }
                    case IListDialogConst.S_TYPE_MERGE_BABY: {
                        logMergeClick("Click");
                        Intent intent = new Intent(MainTabHelper.getTabActivity(getContext()), BabyMergeActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case IListDialogConst.S_TYPE_CANCEL:
                    default:
                        //nothing to do
                        break;
                }
            }
        }, null, new BTDialogV2.OnDlgShowErrorListener() {
            @Override
            public void onDlgShowError() {
                logDialogError("Dialog_show_error");
            }
        });
    }

    /**
     * Logs a dialog failure event with itemType "Dialog".
     */
    private void logDialogError(String key) {
        HashMap<String, String> propertyMap = new HashMap<>();
        propertyMap.put("itemType", "Dialog");
        logClick(key, null, propertyMap);
    }

    /**
     * When Config holds repeated baby ids and merging is allowed, finds both rows, records their
     * bids and moves them to the front in the order met. If either is missing, the saved pair is
     * cleared and merging turned off. Example: rows A(7), B(3), C(9) with pair 9 and 7 become A,
     * C, B.
     */
    private void moveMergeItemsToTop(List<BaseItem> items) {
        final BabyMgr babyMgr = BTEngine.singleton().getBabyMgr();
        final Config config = BTEngine.singleton().getConfig();
        List<BaseItem> firstBabyItems = new ArrayList<>();
        // Reset on every rebuild, so hasActivities never reads a pair from an earlier list.
        firstMergeBid = 0;
        secondMergeBid = 0;
        if (items != null) {
            String curMerge = config.getRepeatedBabysNeed2Merge();
            if (!TextUtils.isEmpty(curMerge) && MainTabHelper.getTabActivity(getContext()) != null
                    && MainTabHelper.getTabActivity(getContext()).canMergeBaby()) {
                long[] bids = babyMgr.makeBids(curMerge);
                if (bids != null) {
                    for (BaseItem item : items) {
                        if (item == null || item.itemType != 0) continue;
                        BabyItem babyItem = (BabyItem) item;
                        if (babyItem.babyId == bids[0]) {
                            firstMergeBid = bids[0];
                            firstBabyItems.add(item);
                            if (secondMergeBid > 0) {
                                break;
                            }
                        } else if (babyItem.babyId == bids[1]) {
                            secondMergeBid = bids[1];
                            firstBabyItems.add(item);
                            if (firstMergeBid > 0) {
                                break;
                            }
                        }
                    }
                }
                if (firstMergeBid == 0 || secondMergeBid == 0) {
                    config.setRepeatedBabysNeed2Merge(null);
                    MainTabHelper.getTabActivity(getContext()).setCanMerge(false);
                }
            }
            // removeAll then addAll(0) moves the found rows to the front. With no pair found the
            // list stays as it was.
            items.removeAll(firstBabyItems);
            items.addAll(0, firstBabyItems);
        }
    }

    /**
     * True when NullUtils.allEmpty reports both the cached babies and classes as empty.
     */
    private boolean isAllEmpty() {
        List<LitClass> classes = BTEngine.singleton().getLitClassMgr().getLitClassList();
        List<BabyData> babyDatas = BabyDataMgr.getInstance().getBabyList();
        if (NullUtils.allEmpty(babyDatas, classes)) {
            return true;
        }
        return false;
    }

    /**
     * Shows the "more" icon when nothing exists or the class switch is on, and removes it
     * otherwise. The click checks emptiness again at click time, choosing the empty-list dialog or
     * the merge/create dialog from the data at that moment.
     */
    private void refreshRightMenu() {
        if (titleBar == null) return;
        boolean litSwitch = AIFSwitch.getInstance().getBoolean("litclass_switch", true);
        if (isAllEmpty() || litSwitch) {
            titleBar.removeRight();
            titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    if (isAllEmpty()) {
                        showEmptyListDialog(litSwitch);
                    } else {
                        showMoreDialog();
                    }
                }
            });
        } else {
            titleBar.removeRight();
        }
    }

    /**
     * Copies the cached activity count into the matching baby row and redraws only that row. An
     * unknown baby or a null count leaves the row as it is.
     */
    private void updateActiNum(long babyId) {
        BabyData baby = BabyDataMgr.getInstance().getBaby(babyId);
        if (baby == null) return;
        if (baby.getActiNum() == null) return;
        int num = baby.getActiNum();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    BabyItem babyItem = (BabyItem) item;
                    if (babyItem.babyId == babyId) {
                        babyItem.actiNum = num;
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Makes the title bar visible. hasAdd sets the add-baby title and a "more" icon that opens the
     * empty-list dialog; otherwise the right icon is removed and the baby title set.
     */
    private void updateTitleBar(int titleId, boolean hasAdd) {
        setTitleBarText(titleId);
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
            if (hasAdd) {
                titleBar.setTitleText(R.string.str_babylist_addbaby);
                titleBar.removeRight();
                titleBar.addRightImage(R.drawable.ic_titlebarv1_more_b);
                titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                    @Override
                    public void onRightItemClick(View view) {
                        showEmptyListDialog(AIFSwitch.getInstance().getBoolean("litclass_switch", true));
                    }
                });
            } else {
                titleBar.removeRight();
                titleBar.setTitleText(R.string.str_pgnt_baby);
            }
        }
    }

    /**
     * Create class is included only when show is true, which callers pass from the class switch.
     * Each key array must follow the order of its string array.
     */
    private void showEmptyListDialog(boolean show) {
        String[] values;
        int[] keys;
        // menu types: 1282 create class, 1283 logout, 1 cancel
        if (show) {
            values = getResources().getStringArray(R.array.baby_list_empty_list_items);
            keys = new int[]{IListDialogConst.S_TYPE_CREATE_CLASS, IListDialogConst.S_TYPE_LOGOUT, IListDialogConst.S_TYPE_CANCEL};
        } else {
            values = getResources().getStringArray(R.array.baby_list_empty_litclass_close);
            keys = new int[]{IListDialogConst.S_TYPE_LOGOUT, IListDialogConst.S_TYPE_CANCEL};
        }
        ListDialogConfig config = new ListDialogConfig.Builder().withTitle(getString(R.string.str_operation))
                .withCanCancel(true).withTypes(keys).withValues(values).build();
        DWDialog.showListDialogV2(getActivity(), config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case IListDialogConst.S_TYPE_CREATE_CLASS:
                        Intent intent = new Intent(getActivity(), LitClassCreateActivity.class);
                        startActivity(intent);
                        break;
                    case IListDialogConst.S_TYPE_LOGOUT:
                        logout();
                        break;
                    case IListDialogConst.S_TYPE_CANCEL:
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Stores the logout id so the "/user/logout" handler knows its own reply; the wait dialog
     * shown here is hidden there.
     */
    private void logout() {
        logoutRequestId = BTEngine.singleton().getUserMgr().logout(false);
        showWaitDialog();
    }

    /**
     * Header row actions: add baby and enter code go through createHelper, scanning goes through
     * the tab activity. Each is null-checked because createHelper is dropped in onDestroy.
     */
    private BabyListHeadHolder.OnBabyListHeadItemClickListener headItemListener
            = new BabyListHeadHolder.OnBabyListHeadItemClickListener() {
        @Override
        public void onAddBabyClick() {
            if (createHelper != null) {
                createHelper.toCreateBaby(false);
            }
        }

        @Override
        public void onEnterCodeClick() {
            if (createHelper != null) {
                createHelper.toEnterCode();
            }
        }

        @Override
        public void onScanCodeClick() {
            HashMap<String, String> propertyMap = new HashMap<>();
            propertyMap.put("Type", "Scan_Code");
            logClick("Click", null, propertyMap);
            if (MainTabHelper.getTabActivity(getContext()) != null) {
                MainTabHelper.getTabActivity(getContext()).toScanCode();
            }
        }
    };

    /**
     * Records the outcome of an invitation redemption, then requests a refresh. The result dialog
     * appears from the list reply, after this refresh. On success pendingBaby comes from the
     * response. On failure pendingBaby is left as it is, and relativeLimit tells the "already
     * existed" error apart from other errors.
     */
    private void handleRelativeAdded(Message message) {
        BTEngine engine = BTEngine.singleton();
        babyAddPending = true;
        if (isMessageOK(message)) {
            BindRelativeRes res = (BindRelativeRes) message.obj;
            BabyData data = res.getBabyData();
            pendingBaby = data;
            relativeLimit = false;
        } else {
            if (message.arg1 == ConfigErrorCode.ERR_RELATIONSHIP_EXISTED) {
                relativeLimit = true;
            } else {
                relativeLimit = false;
            }
        }
        refreshRequestId = engine.getBabyMgr().refreshBabyAndLitClassList();
    }

    /**
     * Created only once. The dialog shows the add-baby text.
     */
    private void createWaittingDialog() {
        if (waittingDialog == null) {
            waittingDialog = new BTWaittingDialog(getContext(), true,
                    getResources().getString(R.string.add_baby));
        }
    }

    private void showWaittingDialog() {
        if (waittingDialog != null) {
            waittingDialog.showWaittingDialog();
        }
    }

    private void hideWaittingDialog() {
        if (waittingDialog != null) {
            waittingDialog.hideWaittingDialog();
        }
    }

    /**
     * Nothing happens while a floating window is showing, and babyAddPending stays set for a later
     * list reply. Success builds a message naming the baby twice; failure picks the "existed" or
     * "failed" text. On confirm the pending baby is selected if its bid is above 0, and all
     * pending state is reset.
     */
    private void handleRelativeAddedResult(BabyData babyData, boolean relativeLimit) {
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity()))
            return;
        if (babyAddPending) {
            babyAddPending = false;
            String prompt = getString(R.string.str_prompt);
            String msg = null;
            boolean gou = false;
            if (babyData != null) {
                String name = babyData.getNickName();
                pendingBid = babyData.getBID();
                msg = getString(R.string.str_babylist_add_baby, name, name);
                gou = false;
            } else {
                if (relativeLimit) {
                    msg = getString(R.string.str_babylist_add_baby_existed);
                } else {
                    msg = getString(R.string.str_babylist_add_baby_failed);
                }
                gou = true;
            }
            BTDialog.showCommonDialog(getActivity(), prompt, msg,
                    R.layout.bt_custom_hdialog, gou, getString(R.string.str_ok), null,
                    new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            if (pendingBid > 0 && MainTabHelper.getTabActivity(getContext()) != null) {
                                MainTabHelper.getTabActivity(getContext()).onSelected(pendingBid);
                                MainTabHelper.getTabActivity(getContext()).addBidLog("showInvisPromptDlg");
                            }
                            pendingBid = 0;
                            pendingBaby = null;
                            BabyListFragment.this.relativeLimit = false;
                        }

                        @Override
                        public void onNegativeClick() {
                            // no-op. show dialog without negative click.
                        }
                    });
        }
    }

    /**
     * Public rebuild from the caches. It shows the bottom bar when anything exists but, unlike the
     * reply handlers, never hides it.
     */
    public void updateList() {
        List<BabyData> babyData = BabyDataMgr.getInstance().getBabyList();
        List<LitClass> litClass = BTEngine.singleton().getLitClassMgr().getLitClassList();
        updateBabyList(babyData, litClass, false);
        if ((babyData != null && !babyData.isEmpty()) || (litClass != null && !litClass.isEmpty())) {
            if (MainTabHelper.getTabActivity(getContext()) != null)
                MainTabHelper.getTabActivity(getContext()).setBottomBarVisible(true, false);
        }
    }

    /**
     * True as soon as any baby or class row has its "new" marker set; the header and null rows are
     * skipped.
     */
    public boolean hasNewBaby() {
        if (mItems != null) {
            for (BaseItem item : mItems) {
                if (item == null) continue;
                if (item.itemType == 1) {
                    LitClassItem litClassItem = (LitClassItem) item;
                    if (litClassItem.isNew) {
                        return true;
                    }
                } else if (item.itemType == 0) {
                    BabyItem babyItem = (BabyItem) item;
                    if (babyItem.isNew) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clears the marker on the first matching baby row and redraws it. The id leaves the set in
     * memory without being saved to SpMgr.
     */
    private void clearNewBaby(long bid) {
        if (mItems != null) {
            final int size = mItems.size();
            for (int i = 0; i < size; i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    BabyItem curItem = (BabyItem) item;
                    if (curItem.babyId == bid) {
                        curItem.isNew = false;
                        if (mRefreshNewBids != null && !mRefreshNewBids.isEmpty())
                            mRefreshNewBids.remove(String.valueOf(bid));
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Updates the first matching baby row from BabyDataMgr and redraws that row.
     */
    private void updateBabyItem(long bid) {
        if (mItems != null) {
            final int size = mItems.size();
            for (int i = 0; i < size; i++) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 0) {
                    BabyItem curItem = (BabyItem) item;
                    if (curItem.babyId == bid) {
                        BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
                        curItem.update(baby);
                        if (mAdapter != null) {
                            mAdapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Merge menu events use the general event logger with fixed button properties, unlike
     * logClick.
     */
    private void logMergeClick(String key) {
        HashMap<String, String> propertyMap = new HashMap<>();
        propertyMap.put("itemType", "Button");
        propertyMap.put("itemId", "Merge_Baby");
        AliAnalytics.logEventV3(getPageNameWithId(), key, null, propertyMap);
    }

    /**
     * Every click event goes through the class analytics logger under this page's name with id.
     */
    private void logClick(String key, String trackInfo, HashMap<String, String> propertyMap) {
        AliAnalytics.logLitClassV3(getPageNameWithId(), key, trackInfo, propertyMap);
    }

    /**
     * Proceeds on the first call in the process, or later only when
     * BabyRelationHelper.showCreateRelativeDialogFromResume is set. The first-call flag is cleared
     * before any check, so an attempt blocked by a missing activity, a floating window, a hidden
     * or paused fragment or a possible merge is not repeated by that flag.
     */
    private void showCreateRelativeIfNeeded() {
        if (firstRelativeCheck || BabyRelationHelper.showCreateRelativeDialogFromResume) {
            firstRelativeCheck = false;
            MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
            if (activity == null) return;
            if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity()))
                return;
            FragmentManager fm = activity.getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            boolean invisible = false;
            // Visibility is judged on the first BabyListFragment found in the activity's fragment
            // manager.
            for (Fragment fragment : fragments) {
                if (fragment instanceof BabyListFragment) {
                    BabyListFragment babyListFragment = (BabyListFragment) fragment;
                    if (babyListFragment.isHidden() || !babyListFragment.isResumed()) {
                        invisible = true;
                    }
                    break;
                }
            }
            if (!invisible && !activity.canMergeBaby() &&
                    !BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity())) {
                if (relationHelper != null) {
                    relationHelper.showCreateRelative();
                }
            }
        }
    }

    private void resetFloatingState() {
    }
}
