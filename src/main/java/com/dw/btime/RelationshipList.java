/*
 * Shows the relatives of one baby, chosen by the "bid" extra. A header holds a dad slot and a mom
 * slot. Below it, a list shows the other relatives, followed by paired placeholder rows for
 * suggested relationships nobody holds yet. The screen is first built from BabyMgr's cached
 * relative list. reloadItems rebuilds it whenever the relative-list message arrives or a relative
 * screen returns RESULT_OK. reloadItems fills the two header slots, stores the rows in mItems,
 * which RelativeAdapter reads, and refreshes the list. Every invite entry point works only when
 * the baby right value is 1.
 */
package com.dw.btime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.baby.SendInviteQrcodeActivity;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.text.VerticalImageSpan;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.overlay.BTOverlay;
import com.dw.btime.config.overlay.BTOverlayPage;
import com.dw.btime.config.overlay.Builder;
import com.dw.btime.config.overlay.Controller;
import com.dw.btime.config.overlay.OnLayoutInflatedListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.dto.baby.RelationshipCode;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.relationship.RelationShipUtils;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.RelaListItem;
import com.dw.btime.view.RelaListItemNullView;
import com.dw.btime.view.RelaListItemView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RelationshipList extends BTListBaseActivity {
    private static final String TAG = RelationshipList.class.getName();
    /**
     * babyId comes from the "bid" extra and never changes. baby is read again in onActivityResult,
     * so later right checks use current data.
     */
    private BabyData baby;
    private long babyId;
    private BTEngine engine = BTEngine.singleton();
    private BabyMgr babyMgr = engine.getBabyMgr();
    private ImageView momImage;
    private ImageView momGuardian;
    private ImageView dadImage;
    private ImageView dadGuardian;
    private TextView momState;
    private TextView dadState;

    private TextView dadVisitTime;
    private TextView momVisitTime;
    /**
     * Set to true by updateDadView/updateMomView only when the slot is empty and the baby right is
     * 1. Both are reset to false at the start of each update. The visit-time click handlers check
     * them before opening an invite.
     */
    private boolean dadInviteEnabled;
    private boolean momInviteEnabled;
    private RelativeAdapter adapter;
    /**
     * Built by updateDadView/updateMomView when a parent is found and cleared in onActivityResult.
     * While null, openRelativeInfo does nothing for that slot.
     */
    private RelaListItem.RelaListRelItem dadItem;
    private RelaListItem.RelaListRelItem momItem;
    private TitleBarV1 titleBar;

    /**
     * These values serve both as BaseItem.itemType for each row and as the adapter's view type.
     * They must stay within 0..2 to fit getViewTypeCount().
     */
    public static final int TYPE_RELA_VIEW = 0;
    public static final int TYPE_NULL_VIEW = 1;
    public static final int TYPE_DIV = 2;

    /**
     * Id of the refresh this screen started. The list message handler compares against it, logs
     * parent status once for the matching response, then resets it to 0.
     */
    private int relativeRequestId;
    /**
     * Set in onResume and onPause to track whether the activity is in the foreground.
     */
    private boolean paused;

    @Override
    public String getPageName() {
        return "Qbb_Relative_List";
    }

    /**
     * Index 0 styles the title, 1 the current-user marker and 2 the visit count, matching TITLE,
     * WHO and COUNT in buildStatusLabel. onCreate fills them before the first reloadItems, which
     * needs them through updateDadView/updateMomView.
     */
    private ForegroundColorSpan[] textColorSpans = new ForegroundColorSpan[3];
    private AbsoluteSizeSpan[] textSizeSpans = new AbsoluteSizeSpan[3];
    private VerticalImageSpan[] iconSpans = new VerticalImageSpan[3];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(15);
        mDestroy = false;
        // A missing extra gives 0. The lookup then finds no baby and the screen closes below.
        babyId = getIntent().getLongExtra("bid", 0);
        baby = BabyDataMgr.getInstance().getBaby(babyId);
        // Returning right after finish keeps the rest of setup, including setContentView, from
        // running for a baby that cannot be shown.
        if (baby == null) {
            CommonUI.showTipInfo(this, R.string.err_baby_not_existed);
            finish();
            return;
        }
        // A baby with no relationship data also closes the screen with its own tip.
        boolean hasRelationship = BabyDataUtils.hasRelationShip(babyId);
        if (!hasRelationship) {
            CommonUI.showTipInfo(this, R.string.err_baby_no_releative);
            finish();
            return;
        }
        setContentView(R.layout.relationship_list);
        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleText(R.string.str_title_bar_title_relationship);

        // The left item and the back key both go through backWithResult, so the caller always gets
        // RESULT_OK.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                backWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                BTViewUtils.moveListViewToTop(mListView);
            }
        });

        // The right invite entry is added only when the baby right value is 1. onActivityResult
        // repeats this block because the right may change on another screen.
        titleBar.removeRight();
        int babyRight = BabyDataUtils.getBabyRight(baby);
        if (babyRight == 1) {
            titleBar.addRightText(R.string.str_invite, getResources().getColor(R.color.text_primary));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    logInviteOpen("relationship_right");
                    openInvite(true, false, false);
                }
            });

            // The flag is set right after the first showing, so the invite guide appears at most
            // once.
            Config config = BTEngine.singleton().getConfig();
            if (!config.isRelativeListEntered()) {
                showInviteGuide();
                config.setRelativeListEntered(true);
            }
        }

        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        TextView empty = (TextView) mEmpty.findViewById(R.id.tv_empty_prompt);
        empty.setText(R.string.str_relationshiplist_empty);

        mListView = (ListView) findViewById(R.id.list);
        final RequestManager loader = SimpleImageLoader.with(this);
        // Image requests pause while the list is scrolling.
        mListView.setOnScrollListener(new PauseOnScrollListener(loader, true, this));

        mListView.setVerticalScrollBarEnabled(false);
        mListView.setHorizontalScrollBarEnabled(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header added in initHeaderView sits at list position 0, so the header count
                // is subtracted to get an adapter index. A negative index gets null from getItem
                // and is ignored.
                int pos = position - mListView.getHeaderViewsCount();
                // Only relative rows open a detail screen. Divider rows do nothing, and
                // placeholder rows handle their own taps in the adapter.
                if (null != adapter && null != adapter.getItem(pos) && ((BaseItem) adapter.getItem(pos)).itemType == TYPE_RELA_VIEW) {
                    openRelativeItem(pos);
                }
            }
        });
        // The header is added before any adapter is set, because reloadItems below may set one.
        initHeaderView();
        textColorSpans[0] = new ForegroundColorSpan(getResources().getColor(R.color.text_normal));
        textColorSpans[1] = new ForegroundColorSpan(getResources().getColor(R.color.text_assist));
        textColorSpans[2] = new ForegroundColorSpan(getResources().getColor(R.color.text_assist));
        textSizeSpans[0] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_rela_who));
        textSizeSpans[1] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_rela_who));
        textSizeSpans[2] = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.textsize_rela_count));
        iconSpans[0] = null;
        // Only the WHO slot has an icon. Slots 0 and 2 stay null, so buildStatusLabel places an
        // icon span only over the current-user marker.
        iconSpans[1] = new VerticalImageSpan(this, R.drawable.ic_relative_me);
        iconSpans[0] = null;
        // A cached list is drawn at once. Otherwise the screen waits in the no-data state until
        // the refresh result arrives.
        List<Relative> items = babyMgr.getRelativeList(babyId);
        if (items != null && !items.isEmpty()) {
            setState(0, false, false, true);
            reloadItems();
        } else {
            setState(1, false, true, true);
        }
        // A refresh is always requested. Its id is kept so the message handler can tell its own
        // response apart.
        relativeRequestId = babyMgr.refreshRelativeList(babyId, false);
        if (mEmpty != null) {
            BTViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView refreshView) {
        // A pull starts a request only in state 0, which the list message handler sets. While
        // state 2, set just below, is active, further pulls are ignored until a response arrives.
        if (mState == 0) {
            relativeRequestId = babyMgr.refreshRelativeList(babyId, false);
            setState(2, true, false, true);
        }
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {
    }

    private Controller overlayController;

    /**
     * Shows a one-page overlay. A tap on it advances the overlay and opens the same recommend
     * invite as the title bar entry. The controller is kept so onDestroy can advance it.
     */
    private void showInviteGuide() {
        Builder builder = BTOverlay.with(this);
        OnLayoutInflatedListener layoutInflatedListener = new OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(View view, final Controller controller) {
                ImageView guideImage = (ImageView) view.findViewById(R.id.iv_guide_invite);
                guideImage.setImageResource(R.drawable.ic_guide_invite);
                BTStatusBarUtil.setUpLollipopTop(view, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        controller.showNext();
                        logInviteOpen("relationship_right");
                        openInvite(true, false, false);
                    }
                });
            }
        };
        // One page is added with a transparent background, so the layout's own content forms the
        // whole guide.
        builder.addGuidePage(BTOverlayPage.newInstance()
                .setLayoutRes(R.layout.guide_invite)
                .setOnLayoutInflatedListener(layoutInflatedListener)
                .setBackgroundColor(0));
        overlayController = builder.show();
    }


    /**
     * Inflates the parent header and keeps its views for updateDadView/updateMomView. Tapping an
     * avatar opens that parent's detail screen. Tapping a visit-time line opens an invite for that
     * parent only while its enabled flag is true.
     */
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View header = inflater.inflate(R.layout.relationship_head, null);
        momImage = (ImageView) header.findViewById(R.id.mom);
        dadImage = (ImageView) header.findViewById(R.id.dad);
        momState = (TextView) header.findViewById(R.id.tv_mom_state);
        momVisitTime = (TextView) header.findViewById(R.id.tv_mom_visit_time);
        dadState = (TextView) header.findViewById(R.id.tv_dad_state);
        dadVisitTime = (TextView) header.findViewById(R.id.tv_dad_visit_time);
        dadGuardian = (ImageView) header.findViewById(R.id.dad_guardian);
        momGuardian = (ImageView) header.findViewById(R.id.mom_guardian);
        momImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRelativeInfo(false, true);
            }
        });
        dadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRelativeInfo(true, false);
            }
        });
        momVisitTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (momInviteEnabled) {
                    logInviteOpen("relationship_mama");
                    openInvite(false, false, true);
                }
            }
        });
        dadVisitTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dadInviteEnabled) {
                    logInviteOpen("relationship_baba");
                    openInvite(false, true, false);
                }
            }
        });
        // The header is added with no data and as not selectable, so it never counts as an adapter
        // item.
        mListView.addHeaderView(header, null, false);
    }

    /**
     * Opens the detail screen for one header slot, passing uid and relativeId from the slot item.
     * A false isDad selects the mom slot. Returns false and opens nothing while that slot item is
     * null.
     */
    private boolean openRelativeInfo(boolean isDad, boolean isMom) {
        if (isDad) {
            if (null != dadItem) {
                Intent intent = new Intent(this, RelativeInfo.class);
                intent.putExtra("bid", babyId);
                intent.putExtra("uid", dadItem.uid);
                intent.putExtra("relativeId", dadItem.relativeId);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_INFO);
                return true;
            }
        } else {
            if (null != momItem) {
                Intent intent = new Intent(this, RelativeInfo.class);
                intent.putExtra("bid", babyId);
                intent.putExtra("uid", momItem.uid);
                intent.putExtra("relativeId", momItem.relativeId);
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_INFO);
                return true;
            }
        }
        return false;
    }

    /**
     * List rows pass only bid and uid, while header slots also pass relativeId. The result returns
     * to onActivityResult under the same request code.
     */
    private boolean openRelativeItem(int pos) {
        BaseItem item = (BaseItem) adapter.getItem(pos);
        if (item != null && item.itemType == TYPE_RELA_VIEW) {
            Relative relative = ((RelaListItem.RelaListRelItem) item).relative;
            if (relative != null) {
                Intent intent = new Intent(this, RelativeInfo.class);
                intent.putExtra("bid", babyId);
                intent.putExtra("uid", relative.getUID());
                startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_RELATIVE_INFO);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the baby right again at tap time. Right values other than 1 show an error tip instead
     * of opening anything.
     */
    private void openInvite(boolean isRecommend, boolean isDad, boolean isMom) {
        int babyRight = BabyDataUtils.getBabyRight(baby);
        if (babyRight == 1) {
            // A switch chooses the QR-code invite screen or the plain invite screen. Both get the
            // same extras.
            Class<?> cls = DWBTimeSwitcher.isQRCodeInviteOpen() ? SendInviteQrcodeActivity.class : SendInvite.class;
            Intent intent = new Intent(this, cls);
            intent.putExtra("bid", babyId);
            // Recommend entries send only the baby id. Header entries also mark whether the baby
            // is a pregnancy or a new baby, and which parent is being invited.
            if (!isRecommend) {
                if (BabyDataUtils.isPregnancy(baby)) {
                    intent.putExtra("is_from_pgnt_main", true);
                } else {
                    intent.putExtra("is_new_baby", true);
                }
                if (isDad) {
                    intent.putExtra("is_invite_dad", true);
                } else if (isMom) {
                    intent.putExtra("is_invite_mom", true);
                } else {
                    intent.putExtra("is_invite_dad", false);
                }
            }
            startActivity(intent);
        } else {
            CommonUI.showTipInfo(this, R.string.str_add_relationship_invit_error);
        }
    }

    private void showEmptyView() {
        setEmptyVisible(true);
    }

    /**
     * Visibility changes only when it differs from the requested state. A null empty view is
     * skipped.
     */
    private void setEmptyVisible(boolean visible) {
        if (mEmpty != null) {
            if (visible) {
                if (mEmpty.getVisibility() == View.GONE || mEmpty.getVisibility() == View.INVISIBLE) {
                    mEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mEmpty.getVisibility() == View.VISIBLE) {
                    mEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Loading resumes only when the list is not being scrolled, in step with the scroll
        // listener that pauses image requests.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns leave the screen as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 20 and the relative info request can both change relationships or rights. Either
        // one rebuilds the title bar entry, the header slots and the list.
        if (requestCode == 20
                || requestCode == CommonUI.REQUEST_CODE_TO_RELATIVE_INFO) {
            // The slot items are cleared so a parent removed elsewhere cannot still be opened.
            // reloadItems builds them again if that parent is still present.
            dadItem = null;
            momItem = null;
            baby = BabyDataMgr.getInstance().getBaby(babyId);
            if (titleBar != null) {
                titleBar.removeRight();
                int babyRight = BabyDataUtils.getBabyRight(baby);
                if (babyRight == 1) {
                    titleBar.addRightText(R.string.str_invite, getResources().getColor(R.color.text_primary));
                    titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                        @Override
                        public void onRightItemClick(View v) {
                            logInviteOpen("relationship_right");
                            openInvite(true, false, false);
                        }
                    });
                }
            }
            reloadItems();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through backWithResult. All other keys return false, so they are not reported
        // as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backWithResult();
            return true;
        }
        return false;
    }


    private void backWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        // An open guide overlay is advanced past its only page, and the reference is dropped.
        if (overlayController != null) {
            overlayController.showNext();
            overlayController = null;
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Each list message redraws the screen, whether or not this screen requested it. State 0
        // also allows the next pull-to-refresh.
        registerMessageReceiver("/baby/relative/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                reloadItems();
                // Parent status is logged only for the response to this screen's own request.
                // Resetting the id to 0 makes that happen once per request. An id of 0 never
                // matches.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId != 0 && relativeRequestId == requestId) {
                    relativeRequestId = 0;
                    logParentStatus();
                }

            }
        });
    }

    /**
     * Each relative with right value 1 is inserted at index 0 and all others are appended, so
     * those owners come first in reverse order. For example, [A(1), B(0), C(1)] gives [C, A, B].
     * Null entries are dropped. A null or empty input returns null.
     */
    private List<Relative> moveOwnersFirst(List<Relative> items) {
        List<Relative> moveFirstItems = null;
        if (items != null && items.size() > 0) {
            moveFirstItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Relative relative = items.get(i);
                if (relative != null) {
                    int right = Utils.getRelativeRight(relative);
                    if (right == 1) {
                        moveFirstItems.add(0, relative);
                    } else {
                        moveFirstItems.add(relative);
                    }
                }
            }
        }
        return moveFirstItems;
    }

    /**
     * Builds title-only placeholder relatives for relationship codes that no listed relative
     * holds. Codes whose rela type is 0, 1, 6 or 7 are never suggested. Returns null for a null
     * list, and an empty list when no codes are available.
     */
    private List<Relative> missingRelationships(List<Relative> items) {
        List<Relative> addRelatives = null;
        if (items != null) {
            addRelatives = new ArrayList<>();
            List<RelationshipCode> codes = RelationShipUtils.getFilteredRelationship();
            if (codes == null || codes.isEmpty()) {
                return addRelatives;
            }
            int count = codes.size();
            for (int i = 0; i < count; i++) {
                RelationshipCode code = codes.get(i);
                if (code == null) {
                    continue;
                }
                int id = code.getId();
                // The rela type groups code ids. Type 1 and type 0 are the codes that reloadItems
                // places in the dad and mom header slots.
                int type = ConfigUtils.getRelaCode(id);
                if (type != 0
                        && type != 1
                        && type != 7
                        && type != 6) {
                    if (!hasRelationship(items, id)) {
                        boolean isMissing = false;
                        // in these two categories only the listed relationships are suggested
                        if (type == 4) {
                            if (id == 17
                                        || id == 30
                                        || id == 31
                                        || id == 34) {
                                isMissing = true;
                            }
                        } else if (type == 5) {
                            if (id == 16
                                        || id == 25) {
                                isMissing = true;
                            }
                        } else {
                            isMissing = true;
                        }
                        // A placeholder holds only the code's title, with a null relationship.
                        // addPlaceholderItems matches old rows by this title.
                        if (isMissing) {
                            Relative relative = new Relative();
                            relative.setTitle(code.getTitle());
                            relative.setRelationship(null);
                            addRelatives.add(relative);
                        }
                    }
                }
            }
        }
        return addRelatives;
    }

    /**
     * The id is matched against each relative's relationship id; the caller passes a code id.
     */
    private boolean hasRelationship(List<Relative> items, int relationshipId) {
        if (items == null) {
            return false;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Relative relative = items.get(i);
            // Relatives with a null relationship never match.
            if (relative != null
                    && relative.getRelationship() != null
                    && relationshipId == relative.getRelationship()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Splits relatives into a right-1 group and a group for every other right value. Each group is
     * sorted by visit count, and the right-1 group goes first. Null relatives and relatives with a
     * null right are dropped. A null input returns null.
     */
    private List<Relative> groupAndSort(List<Relative> items) {
        if (items == null) return null;

        final List<Relative> ownerItems = new ArrayList<>();
        List<Relative> gurItems = new ArrayList<>();
        final List<Relative> moveFirstItems = new ArrayList<>();
        for (Relative relative : items) {
            if (relative != null && relative.getRight() != null) {
                if (relative.getRight() == 1) {
                    ownerItems.add(relative);
                } else {
                    gurItems.add(relative);
                }
            }
        }
        sortByVisitNum(ownerItems);
        sortByVisitNum(gurItems);
        moveFirstItems.addAll(ownerItems);
        moveFirstItems.addAll(gurItems);
        return moveFirstItems;
    }

    /**
     * Sorts in place, most visits first, counting a null relative or a null count as 0.
     * Collections.sort is stable, so equal counts keep their input order. For example, visit
     * counts [2, 5, null, 2] become [5, 2, 2, null].
     */
    private void sortByVisitNum(List<Relative> items) {
        if (items == null) return;
        Collections.sort(items, new Comparator<Relative>() {
            @Override
            public int compare(Relative lhs, Relative rhs) {
                int lhsNum = 0;
                if (lhs != null && lhs.getVisitNum() != null) {
                    lhsNum = lhs.getVisitNum();
                }
                int rhsNum = 0;
                if (rhs != null && rhs.getVisitNum() != null) {
                    rhsNum = rhs.getVisitNum();
                }
                if (lhsNum > rhsNum) {
                    return -1;
                } else if (lhsNum == rhsNum) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    private void reloadItems() {
        // Reads the current cached list each time, so this method works both before and after a
        // refresh.
        List<Relative> items = babyMgr.getRelativeList(babyId);
        ArrayList<BaseItem> newItems = new ArrayList<>();

        Relative mom = null;
        boolean hasMom = false;
        Relative dad = null;
        boolean hasDad = false;
        Relative cur = null;
        // Owners are moved to the front first, so when several relatives share the dad or mom
        // code, one with right value 1 is picked for the header slot.
        List<Relative> itemList = moveOwnersFirst(items);
        boolean hasRela = ArrayUtils.isNotEmpty(itemList);
        if (hasRela) {
            List<Relative> anotherRelative = new ArrayList<>();
            for (int i = 0; i < itemList.size(); i++) {
                Relative relative = itemList.get(i);
                // Relatives with no relationship are skipped entirely and appear nowhere on
                // screen.
                if (relative == null || relative.getRelationship() == null) continue;
                // Only the first dad-code and the first mom-code relative go to the header. Later
                // ones with the same code fall through to the list.
                if (!hasDad && ConfigUtils.getRelaCode(relative.getRelationship()) == 1) {
                    hasDad = true;
                    dad = relative;
                    continue;
                }
                if (!hasMom && ConfigUtils.getRelaCode(relative.getRelationship()) == 0) {
                    mom = relative;
                    hasMom = true;
                    continue;
                }
                // The current user, unless already placed in a header slot, is held back and put
                // at the top of the list. If several relatives share the current user's uid, only
                // the last one is kept.
                if (isCurrentUser(relative.getUID())) {
                    cur = relative;
                    continue;
                }
                anotherRelative.add(relative);
            }
            // groupAndSort never returns null here, because anotherRelative is a new list, so
            // adding at index 0 is safe.
            List<Relative> owners = groupAndSort(anotherRelative);
            if (cur != null) {
                owners.add(0, cur);
            }
            // Relative rows must be added before placeholders, because addPlaceholderItems counts
            // the rows already in newItems to find its own entries.
            addRelativeItems(newItems, owners);
            addPlaceholderItems(newItems, owners);
        }
        // The header slots are updated even when there are no relatives, so both slots show their
        // invite or no-parent state.
        updateDadView(hasDad, dad);
        updateMomView(hasMom, mom);
        // Loading is stopped before mItems is replaced and the adapter refreshed.
        stopFileLoad();
        mItems = newItems;
        // The adapter is created once and then only notified, because it reads mItems directly.
        if (adapter == null) {
            adapter = new RelativeAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view appears only when there are no rows and both header slots are empty. A
        // parent-only baby still shows the header.
        boolean notShow = ArrayUtils.isEmpty(mItems) && !hasMom && !hasDad;
        if (notShow) {
            showEmptyView();
        } else {
            setEmptyVisible(false);
        }
    }


    /**
     * Adds one relative row per non-null relative, in order. Each matching old row, found by
     * relative id, is removed from mItems, so an old row is matched at most once. mItems is
     * replaced in reloadItems right after this.
     */
    private void addRelativeItems(List<BaseItem> newItems, List<Relative> items) {
        for (int i = 0; i < items.size(); i++) {
            Relative relative = items.get(i);
            if (relative == null) continue;
            RelaListItem.RelaListRelItem relaRelItem = null;
            if (mItems != null) {
                long rid = V.toLong(relative.getID());
                for (int j = 0; j < mItems.size(); j++) {
                    BaseItem oldItem = mItems.get(j);
                    if (BaseItem.isType(oldItem, TYPE_RELA_VIEW)) {
                        RelaListItem.RelaListRelItem relItem = (RelaListItem.RelaListRelItem) oldItem;
                        Relative relItemRelative = relItem.relative;
                        // getID() is unboxed in the comparison, and the null check before it keeps
                        // that from failing.
                        if (relItemRelative != null && relItemRelative.getID() != null && relItemRelative.getID() == rid) {
                            relaRelItem = new RelaListItem.RelaListRelItem(TYPE_RELA_VIEW, relative);
                            mItems.remove(j);
                            break;
                        }
                    }
                }
            }
            if (relaRelItem == null) {
                relaRelItem = new RelaListItem.RelaListRelItem(TYPE_RELA_VIEW, relative);
            }
            newItems.add(relaRelItem);
        }

    }

    /**
     * Appends suggested relationships as two-per-row placeholder rows between a leading and a
     * trailing divider. It relies on newItems holding only the relative rows on entry: one per
     * element of items, since groupAndSort and the current user add no nulls.
     */
    private void addPlaceholderItems(List<BaseItem> newItems, List<Relative> items) {
        // divIndex starts at the count of relative rows, which is the index where the opening
        // divider goes.
        int divIndex = items.size();
        List<Relative> nullRelatives = missingRelationships(items);
        boolean hasAdded = ArrayUtils.isNotEmpty(nullRelatives);
        if (hasAdded) {
            // The dividers are added only when at least one suggestion exists, so no suggestions
            // means no dividers.
            newItems.add(new BaseItem(TYPE_DIV));
        }
        // An odd count gets a blank placeholder with a null title, so every row has two halves.
        // For example, 5 suggestions become 6, filling 3 rows.
        if (nullRelatives.size() % 2 != 0) {
            Relative relative = new Relative();
            relative.setTitle(null);
            relative.setRelationship(null);
            nullRelatives.add(relative);
        }
        List<Relative> rightRelatives = new ArrayList<>();
        for (int i = 0; i < nullRelatives.size(); i++) {
            Relative r = nullRelatives.get(i);
            if (r != null) {
                // Even-indexed suggestions start a new row as relative1. Odd-indexed ones are held
                // back to become relative2 of those rows afterwards.
                if (i % 2 == 0) {
                    RelaListItem.RelaListNullItem item = null;
                    if (mItems != null) {
                        String title = r.getTitle();
                        String title1 = "";
                        String title2 = "";
                        for (int j = 0; j < mItems.size(); j++) {
                            BaseItem oldItem = mItems.get(j);
                            if (BaseItem.isType(oldItem, TYPE_NULL_VIEW)) {
                                RelaListItem.RelaListNullItem nullItem = (RelaListItem.RelaListNullItem) oldItem;
                                if (nullItem.relative1 != null) {
                                    title1 = nullItem.relative1.getTitle();
                                }
                                if (nullItem.relative2 != null) {
                                    title2 = nullItem.relative2.getTitle();
                                }
                                // An old placeholder row is reused if its left or right title
                                // equals this title, and that old row is taken out of mItems. The
                                // blank padding entry has an empty title and never matches.
                                if (!TextUtils.isEmpty(title) && (title.equals(title1) || title.equals(title2))) {
                                    item = new RelaListItem.RelaListNullItem(TYPE_NULL_VIEW);
                                    item.relative1 = r;
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new RelaListItem.RelaListNullItem(TYPE_NULL_VIEW);
                        item.relative1 = r;
                    }
                    newItems.add(item);
                } else {
                    rightRelatives.add(r);
                }
            }
        }
        // Skips past the opening divider, so divIndex points at the first placeholder row.
        if (hasAdded) {
            divIndex++;
        }

        // The i-th held-back suggestion fills the second half of the i-th placeholder row. For
        // example, with 3 relative rows, the divider is at 3 and the rows are at 4, 5 and 6.
        // Suggestions p0, p2 and p4 are already there as relative1, and p1, p3 and p5 become their
        // relative2.
        for (int i = 0; i < rightRelatives.size(); i++) {
            Relative relative = rightRelatives.get(i);
            BaseItem oldItem = newItems.get(divIndex + i);
            if (BaseItem.isType(oldItem, TYPE_NULL_VIEW)) {
                RelaListItem.RelaListNullItem nullItem = (RelaListItem.RelaListNullItem) oldItem;
                nullItem.relative2 = relative;
                newItems.set(divIndex + i, nullItem);
            }
        }
        if (hasAdded) {
            newItems.add(new BaseItem(TYPE_DIV));
        }
    }

    /**
     * Fills the mom header slot. The mom's line reads a not-arrived text until her id is set and
     * she has visited, and otherwise shows her last visit date and visit count. An empty slot
     * shows an invite prompt when the baby right is 1, and a plain no-parent text otherwise.
     */
    private void updateMomView(boolean hasMom, Relative mom) {
        // The baby is read again from BabyDataMgr instead of the baby field, so the right reflects
        // the latest cached data.
        int babyRight = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(babyId));
        // The invite arrow and the invite flag are cleared first, so a slot that now holds a mom
        // loses its invite action.
        momVisitTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        momInviteEnabled = false;
        if (hasMom) {
            String momLabel = getResources().getString(R.string.str_mom);
            int visitNum = V.toInt(mom.getVisitNum());
            boolean isMe = isCurrentUser(mom.getUID());
            long momID = V.toLong(mom.getID());
            // An id of 0 or a visit count of 0 or less both show the not-arrived text. Only a
            // saved relative with at least one visit reaches the date and count display.
            if (momID == 0 || visitNum <= 0) {
                momVisitTime.setText(R.string.invite_parent_not_arrival);
                momVisitTime.setTextColor(getResources().getColor(R.color.text_assist));
                momVisitTime.setVisibility(View.VISIBLE);
                momState.setText(momLabel);
                momState.setTextColor(getResources().getColor(R.color.text_primary));
            } else {
                if (visitNum > 0) {
                    Date visitTime;
                    // For the current user, the last visit is shown as now, since opening this
                    // screen is itself a visit.
                    if (isCurrentUser(mom.getUID())) {
                        visitTime = new Date();
                    } else {
                        visitTime = mom.getVisitTime();
                    }
                    if (visitTime != null) {
                        SimpleDateFormat format;
                        // Dates outside the current year use a format that includes the year, and
                        // dates in the current year use the shorter format.
                        boolean isDiff = DateUtils.isDifferentYear(visitTime);
                        if (isDiff) {
                            format = new SimpleDateFormat(getResources().getString(R.string.data_format_last_year));
                        } else {
                            format = new SimpleDateFormat(getResources().getString(R.string.data_format_cur_year));
                        }
                        String timeStr = format.format(visitTime);
                        timeStr = getResources().getString(R.string.str_relationshiplist_visite_time, timeStr);
                        momVisitTime.setText(timeStr);
                        momVisitTime.setTextColor(getResources().getColor(R.color.text_assist));
                        momVisitTime.setVisibility(View.VISIBLE);
                    } else {
                        // With no visit time, the line is hidden but keeps its space, so the
                        // header layout does not shift.
                        momVisitTime.setVisibility(View.INVISIBLE);
                    }
                    // checkPlurals chooses the plural quantity used to pick the form, while
                    // visitNum itself is the formatted value.
                    String visitStr = getResources().getQuantityString(R.plurals.str_add_relationship_visitnum, ConfigCommonUtils.checkPlurals(visitNum), visitNum);
                    CharSequence ss = buildStatusLabel(momLabel, visitStr, isMe);
                    momState.setText(ss);
                } else {
                    momState.setTextColor(getResources().getColor(R.color.text_primary));
                    momState.setText(R.string.str_add_relationship_visitnum_0);
                    momVisitTime.setVisibility(View.INVISIBLE);
                }
            }
            // The guardian badge shows only when the mom's relative right is 1.
            int gur = Utils.getRelativeRight(mom);
            if (gur == 1) {
                momGuardian.setImageResource(R.drawable.babylist_sign_own);
                momGuardian.setVisibility(View.VISIBLE);
            } else {
                momGuardian.setImageResource(0);
                momGuardian.setVisibility(View.GONE);
            }
            // The slot item is rebuilt on each reload with the header's own avatar size. The
            // default female image shows until the load result reaches momAvatarTarget.
            momItem = new RelaListItem.RelaListRelItem(TYPE_RELA_VIEW, mom);
            if (momItem.avatarItem != null) {
                momItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_dad_mom_width);
                momItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_dad_mom_height);
            }
            DWViewUtils.setImageResToView(momImage, R.drawable.ic_relative_default_f);
            BTImageLoader.loadImage(this, momItem.avatarItem, momAvatarTarget);
        } else {
            momImage.setImageResource(R.drawable.ic_relative_no_mom);
            String inviteMom;
            String momIsVisit;
            // A pregnancy baby gets a different invite label from the plain mom label.
            if (BabyDataUtils.isPregnancy(babyId)) {
                inviteMom = getResources().getString(R.string.str_rela_invite_mom_pgnt);
            } else {
                inviteMom = getResources().getString(R.string.str_mom);
            }
            momVisitTime.setVisibility(View.VISIBLE);
            // Only right value 1 enables tapping the visit line to invite, marked by the invite
            // arrow and a highlight color.
            if (babyRight == 1) {
                momInviteEnabled = true;
                momIsVisit = getResources().getString(R.string.invite_parent_not_arrival);
                CharSequence ss = buildStatusLabel(inviteMom, momIsVisit, false);
                momState.setText(ss);
                momVisitTime.setText(getResources().getString(R.string.str_to_invite));
                momVisitTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_rela_invite, 0);
                momVisitTime.setTextColor(getResources().getColor(R.color.text_Y1));
            } else {
                momState.setText(inviteMom);
                momState.setTextColor(getResources().getColor(R.color.text_normal));
                momVisitTime.setText(getResources().getString(R.string.str_relationship_no_dad_mom_and_right));
                momVisitTime.setTextColor(getResources().getColor(R.color.text_assist));
            }
            momGuardian.setImageResource(0);
            momGuardian.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the dad header slot in the same steps and states as updateMomView for the mom slot,
     * using the dad labels, the male default images and dadAvatarTarget.
     */
    private void updateDadView(boolean hasDad, Relative dad) {
        int babyRight = BabyDataUtils.getBabyRight(BabyDataMgr.getInstance().getBaby(babyId));
        dadVisitTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        dadInviteEnabled = false;
        if (hasDad) {
            String dadLabel = getResources().getString(R.string.str_dad);
            int visitNum = V.toInt(dad.getVisitNum());
            boolean isMe = isCurrentUser(dad.getUID());
            long dadID = V.toLong(dad.getID());
            // An id of 0 or no visits shows the not-arrived text instead of a date and count.
            if (dadID == 0 || visitNum <= 0) {
                dadVisitTime.setText(R.string.invite_parent_not_arrival);
                dadVisitTime.setTextColor(getResources().getColor(R.color.text_assist));
                dadVisitTime.setVisibility(View.VISIBLE);
                dadState.setText(dadLabel);
                dadState.setTextColor(getResources().getColor(R.color.text_primary));
            } else {
                if (visitNum > 0) {
                    Date visitTime;
                    if (isCurrentUser(dad.getUID())) {
                        visitTime = new Date();
                    } else {
                        visitTime = dad.getVisitTime();
                    }
                    if (visitTime != null) {
                        SimpleDateFormat format;
                        boolean isDiff = DateUtils.isDifferentYear(visitTime);
                        if (isDiff) {
                            format = new SimpleDateFormat(getResources().getString(R.string.data_format_last_year));
                        } else {
                            format = new SimpleDateFormat(getResources().getString(R.string.data_format_cur_year));
                        }
                        String timeStr = format.format(visitTime);
                        timeStr = getResources().getString(R.string.str_relationshiplist_visite_time, timeStr);
                        dadVisitTime.setText(timeStr);
                        dadVisitTime.setTextColor(getResources().getColor(R.color.text_assist));
                        dadVisitTime.setVisibility(View.VISIBLE);
                    } else {
                        dadVisitTime.setVisibility(View.INVISIBLE);
                    }
                    String visitStr = getResources().getQuantityString(R.plurals.str_add_relationship_visitnum, ConfigCommonUtils.checkPlurals(visitNum), visitNum);
                    CharSequence dadStatus = buildStatusLabel(dadLabel, visitStr, isMe);
                    dadState.setText(dadStatus);
                } else {
                    dadState.setTextColor(getResources().getColor(R.color.text_primary));
                    dadState.setText(R.string.str_add_relationship_visitnum_0);
                    dadVisitTime.setVisibility(View.INVISIBLE);

                }
            }
            // The guardian badge shows only when the dad's relative right is 1.
            int gur = Utils.getRelativeRight(dad);
            if (gur == 1) {
                dadGuardian.setImageResource(R.drawable.babylist_sign_own);
                dadGuardian.setVisibility(View.VISIBLE);
            } else {
                dadGuardian.setImageResource(0);
                dadGuardian.setVisibility(View.GONE);
            }
            // Rebuilt on every reload, so openRelativeInfo always uses the latest uid and
            // relativeId.
            dadItem = new RelaListItem.RelaListRelItem(TYPE_RELA_VIEW, dad);
            if (dadItem.avatarItem != null) {
                dadItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_dad_mom_width);
                dadItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_dad_mom_height);
            }
            DWViewUtils.setImageResToView(dadImage, R.drawable.ic_relative_default_m);
            BTImageLoader.loadImage(this, dadItem.avatarItem, dadAvatarTarget);
        } else {
            dadImage.setImageResource(R.drawable.ic_relative_no_dad);
            String inviteDad;
            String dadIsVisit;
            if (BabyDataUtils.isPregnancy(babyId)) {
                inviteDad = getResources().getString(R.string.str_rela_invite_dad_pgnt);
            } else {
                inviteDad = getResources().getString(R.string.str_dad);
            }
            dadVisitTime.setVisibility(View.VISIBLE);
            if (babyRight == 1) {
                dadIsVisit = getResources().getString(R.string.invite_parent_not_arrival);
                CharSequence ss = buildStatusLabel(inviteDad, dadIsVisit, false);
                dadState.setText(ss);
                dadInviteEnabled = true;
                dadVisitTime.setText(getResources().getString(R.string.str_to_invite));
                dadVisitTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_rela_invite, 0);
                dadVisitTime.setTextColor(getResources().getColor(R.color.text_Y1));
            } else {
                dadState.setText(inviteDad);
                dadState.setTextColor(getResources().getColor(R.color.text_normal));
                dadVisitTime.setText(getResources().getString(R.string.str_relationship_no_dad_mom_and_right));
                dadVisitTime.setTextColor(getResources().getColor(R.color.text_assist));
            }
            dadGuardian.setImageResource(0);
            dadGuardian.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the given uid with the logged-in user's uid. A null uid is never the current user.
     */
    private boolean isCurrentUser(Long userId) {
        if (userId != null && userId.longValue() == BTEngine.singleton().getUserMgr().getUID())
            return true;
        else
            return false;
    }

    /**
     * Returns the adapter index of the last relative row, scanning from the end, or 0 when there
     * is none or mItems is null.
     */
    private int lastRelativeIndex() {
        int index = 0;
        if (mItems != null) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null) {
                    if (item.itemType == TYPE_RELA_VIEW) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }

    /**
     * Indexes into the span arrays and the offset arrays of buildStatusLabel.
     */
    private static final int TITLE = 0;
    private static final int WHO = 1;
    private static final int COUNT = 2;

    /**
     * Builds title, marker and count into one styled string, with each part spanned by its own
     * color, size and optional icon. For "Dad" with me = true: the title spans 0..3. The marker
     * spans 4..5 over the second space, where the icon span draws. The count starts at 5 after two
     * more spaces. With me = false, the marker range is empty at 3..3 and the count starts at 3.
     */
    private CharSequence buildStatusLabel(String title, String count, boolean me) {
        int[] beginOffset = new int[3];
        int[] endOffset = new int[3];
        StringBuilder ss = new StringBuilder(title);

        beginOffset[TITLE] = 0;
        endOffset[TITLE] = ss.length();

        if (me) {
            ss.append(" ");
            beginOffset[WHO] = ss.length();
            ss.append(" ");
            endOffset[WHO] = ss.length();
        } else {
            ss.append("");
            beginOffset[WHO] = ss.length();
            ss.append("");
            endOffset[WHO] = ss.length();
        }

        beginOffset[COUNT] = ss.length();
        // Two spaces set the count apart from the title or marker. The count span includes them,
        // so they take the count's size.
        ss.append("  " + count);
        endOffset[COUNT] = ss.length();

        SpannableString spannable = new SpannableString(ss.toString());
        for (int i = TITLE; i <= COUNT; i++) {
            spannable.setSpan(textColorSpans[i], beginOffset[i], endOffset[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(textSizeSpans[i], beginOffset[i], endOffset[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // The icon span is applied only for the current user and only where an icon is set,
            // which is the marker range.
            if (me && iconSpans[i] != null) {
                spannable.setSpan(iconSpans[i], beginOffset[i], endOffset[i], Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Writes debug log lines only and changes nothing. It stops early when the baby is missing,
     * when the current user's relationship is not the mom code, or when the baby type is 1.
     * Otherwise it looks for a relative with the dad code in the cached list and logs when none is
     * found.
     */
    private void logParentStatus() {
        if (baby == null) {
            BTLog.d(TAG, "当前宝宝id为空");
            return;
        }
        Integer currentRelation = BabyDataUtils.getRelativeship(baby);
        if (ConfigUtils.getRelaCode(currentRelation) != 0) {
            BTLog.d(TAG, "亲关系不是妈妈");
            return;
        }
        // a missing baby type is treated like a pregnancy
        int babyType = 1;
        if (baby != null && baby.getBabyType() != null)
            babyType = baby.getBabyType();
        if (babyType == 1) {
            BTLog.d(TAG, "是孕期宝宝");
            return;
        }
        Relative dad = null;
        // Reads the cached list again instead of using the rows, because the header keeps the dad
        // out of mItems.
        List<Relative> items = BTEngine.singleton().getBabyMgr().getRelativeList(babyId);
        if (items != null && items.size() > 0) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                Relative relative = items.get(i);
                if (relative != null && relative.getRelationship() != null) {
                    if (ConfigUtils.getRelaCode(relative.getRelationship()) == 1) {
                        dad = relative;
                        break;
                    }
                }
            }
        }

        if (dad == null) {
            BTLog.d(TAG, "没有爸爸的亲关系");
        }
    }

    /**
     * Reads the activity's mItems directly, so reloadItems must replace or notify it after each
     * change. Rows are relative rows, placeholder rows or 16dp dividers.
     */
    class RelativeAdapter extends BaseAdapter {
        private Context context;

        public RelativeAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null mItems shows an empty list rather than failing.
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (null != mItems && position >= 0 && position < mItems.size()) {
                return mItems.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // The item type becomes the view type, so recycled views always match the row's kind.
            // Positions come from the ListView within getCount, so the item is not null here.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            BaseItem item = (BaseItem) getItem(position);
            if (item == null)
                return null;
            // A new view is made only when none is recycled. Because view types match item types,
            // a recycled view already has the right class.
            if (view == null) {
                if (item.itemType == TYPE_RELA_VIEW) {
                    view = new RelaListItemView(context);
                } else if (item.itemType == TYPE_DIV) {
                    // A divider is an image view 16dp high filled with the page background color.
                    view = new ImageView(context);
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            height));
                    ((ImageView) view).setImageResource(R.color.bg_page);
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    view = new RelaListItemNullView(context);
                }
            }
            if (item.itemType == TYPE_RELA_VIEW) {
                RelaListItem.RelaListRelItem realItem = (RelaListItem.RelaListRelItem) item;
                if (view instanceof RelaListItemView) {
                    RelaListItemView relaListItemView = (RelaListItemView) view;
                    relaListItemView.setInfo(realItem);
                    relaListItemView.setTopDividerVisible(false);
                    // Every relative row except the last gets 65.5dp of bottom padding. The last
                    // one gets none, so the list ends flush against the suggestion block.
                    int heightPx = position != lastRelativeIndex() ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65.5f, getResources().getDisplayMetrics()) : 0;
                    relaListItemView.setBottomPadding(heightPx);
                    if (realItem.avatarItem != null) {
                        // Avatar display settings are set on each bind, so rows built elsewhere
                        // still load at list-row size.
                        realItem.avatarItem.isAvatar = true;
                        realItem.avatarItem.isSquare = true;
                        realItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.relative_item_head_width);
                        realItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.relative_item_head_height);
                    }
                    // The gender default icon is set before loading, so a recycled row never
                    // briefly shows another relative's face.
                    relaListItemView.setHeadIcon(null, Utils.isMan(realItem.relative));
                    BTImageLoader.loadImage(RelationshipList.this, realItem.avatarItem, relaListItemView);
                }
            } else if (item.itemType == TYPE_NULL_VIEW) {
                if (view instanceof RelaListItemNullView) {
                    RelaListItemNullView relaListItemNullView = (RelaListItemNullView) view;
                    // Tapping either half of a placeholder row opens the same recommend invite.
                    // The half and the position passed to the listener are not used.
                    relaListItemNullView.setPosition(position);
                    RelaListItem.RelaListNullItem realItem = (RelaListItem.RelaListNullItem) item;
                    relaListItemNullView.setInfo(realItem);
                    relaListItemNullView.setOnItemClickListener(new RelaListItemNullView.OnItemClickListener() {
                        @Override
                        public void onItemClick(boolean b, int pos) {
                            logInviteOpen("relationship_recommend");
                            openInvite(true, false, false);
                        }
                    });
                }
            }
            return view;
        }
    }


    /**
     * Receives the dad avatar load. A loaded drawable is shown as is. A null result shows the male
     * default decoded and cropped to a circle. If memory runs out, the plain resource is used
     * instead.
     */
    private ITarget<Drawable> dadAvatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int i) {
            setLoadedDrawable(drawable, i);
        }

        public void setLoadedDrawable(Drawable drawable, int errorCode) {
            // dadImage is checked in case a result arrives before the header views are set.
            if (dadImage != null) {
                if (drawable != null) {
                    try {
                        dadImage.setImageDrawable(drawable);
                    } catch (OutOfMemoryError e) {
                        dadImage.setImageResource(R.drawable.ic_relative_default_m);
                    }
                } else {
                    Bitmap bitmap;
                    try {
                        // The fallback is cropped to a circle to match the round avatars the
                        // loader returns.
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_m);
                        bitmap = BTBitmapUtils.getCircleBitmap(bitmap, 0);
                        dadImage.setImageBitmap(bitmap);
                    } catch (OutOfMemoryError e) {
                        dadImage.setImageResource(R.drawable.ic_relative_default_m);
                    }
                }
            }
        }
    };

    /**
     * Receives the mom avatar load in the same way as dadAvatarTarget, using the female default
     * image.
     */
    private ITarget<Drawable> momAvatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int i) {
            setLoadedDrawable(drawable, i);

        }

        public void setLoadedDrawable(Drawable drawable, int errorCode) {
            if (momImage != null) {
                if (drawable != null) {
                    try {
                        momImage.setImageDrawable(drawable);
                    } catch (OutOfMemoryError e) {
                        momImage.setImageResource(R.drawable.ic_relative_default_f);
                    }
                } else {
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_relative_default_f);
                        bitmap = BTBitmapUtils.getCircleBitmap(bitmap, 0);
                        momImage.setImageBitmap(bitmap);
                    } catch (OutOfMemoryError e) {
                        momImage.setImageResource(R.drawable.ic_relative_default_f);
                    }
                }
            }
        }
    };

    /**
     * 打开邀请页埋点
     *
     * @param preOrderType 邀请入口标识
     */
    private void logInviteOpen(String preOrderType) {
        // Each call site passes its own entry tag: relationship_right for the title bar and the
        // guide, relationship_mama and relationship_baba for the header slots, and
        // relationship_recommend for placeholder rows.
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Open_Invite", null, AliAnalytics.getOpenHomeExtInfo(preOrderType));
    }
}
