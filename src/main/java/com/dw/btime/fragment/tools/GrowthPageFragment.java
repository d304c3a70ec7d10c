/*
 * Shows one baby's growth records as a tabbed pager: a record list on page 0, then height and
 * weight curve pages, and a head curve page only while the growth manager reports head data. The
 * baby id comes from the arguments or saved state, and onActivityCreated loads the baby and
 * hasHeadGrowth before initViews, because the titles and the adapter's page count both read
 * hasHeadGrowth. Growth manager replies arrive as "/growth/get/v1", "/growth/delete" and
 * "/growth/add" messages; each handler rechecks head data and the add button, then forwards the
 * message to every attached page view. Adds and edits run in GrowthInputActivity, and their
 * results are gathered into deletedIds, updatedIds and added. On back, those collected changes are
 * handed to the host activity as its result.
 */
package com.dw.btime.fragment.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.BabyInfoActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.GrowthInputActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.ExtendedViewPager;
import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.growth.GrowthData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.GrowthMgr;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.growth.GrowthType;
import com.dw.btime.view.GrowthCurvesView;
import com.dw.btime.view.GrowthListItem;
import com.dw.btime.view.GrowthListView;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.core.utils.BTMessageLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnGrowthOperListener so the record list page can report item taps to onItemClick.
 */
public class GrowthPageFragment extends BaseFragment
        implements GrowthListView.OnGrowthOperListener {
    /**
     * Loaded from BabyDataMgr by babyId; may be null, and it is reloaded after the baby info
     * screen returns.
     */
    private BabyData baby;
    private ExtendedViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Shown through BTViewUtils only when a growth fetch fails and no baby is loaded.
     */
    private View emptyView;
    /**
     * The "add" text in the title bar; it stays null when getBabyRight returns 2, so every
     * visibility update checks for null.
     */
    private View addRightView;
    /**
     * Id returned by removeGrowth; the "/growth/delete" handler ignores replies whose requestId
     * differs, and 0 never matches.
     */
    private int deleteRequestId;
    /**
     * Tab titles in adapter position order, holding 3 or 4 entries to match getCount.
     */
    private ArrayList<String> pageTitles;

    /**
     * Read from the "bid" argument or the saved state; stays 0 if neither holds it.
     */
    private long babyId = 0;
    /**
     * Set after any RESULT_OK from the add or edit screen, even when that result carries no data.
     */
    private boolean growthEdited = false;
    /**
     * Set once the growth tip dialog has shown, so leaving with no edits still reports RESULT_OK.
     */
    private boolean tipShown = false;
    /**
     * Act ids of deleted records, returned to the host as the "deleted" extra and kept across
     * recreation.
     */
    private ArrayList<Long> deletedIds = new ArrayList<>();
    /**
     * Act ids of edited records, returned to the host as the "updated" extra and kept across
     * recreation.
     */
    private ArrayList<Long> updatedIds = new ArrayList<>();
    /**
     * True once any add screen has reported "added"; it is never reset to false while the fragment
     * lives.
     */
    private boolean added = false;
    /**
     * Decides whether the pager has 4 pages or 3 and whether the head title exists; each handler
     * recomputes it from the growth manager.
     */
    private boolean hasHeadGrowth = false;

    /**
     * The caller supplies the baby id here, and onActivityCreated reads it back from the "bid"
     * argument.
     */
    public static GrowthPageFragment newInstance(long babyId) {
        Bundle bundle = new Bundle();
        GrowthPageFragment fragment = new GrowthPageFragment();
        bundle.putLong("bid", babyId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.growth_page, container, false);
    }

    /**
     * Must set babyId, baby and hasHeadGrowth before initViews, since the title bar right button,
     * the titles and the adapter all depend on them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation, the saved state wins over the arguments; growthEdited and tipShown are
        // not saved, so they restart as false.
        if (savedInstanceState != null) {
            babyId = savedInstanceState.getLong("bid", 0);
            // The lists are replaced only when present, so a missing key keeps the empty lists
            // from the field initialisers.
            ArrayList<Long> deleted = (ArrayList<Long>) savedInstanceState.getSerializable("deleted_ids");
            if (deleted != null) {
                deletedIds = deleted;
            }
            ArrayList<Long> updated = (ArrayList<Long>) savedInstanceState.getSerializable("updated_ids");
            if (updated != null) {
                updatedIds = updated;
            }
            added = savedInstanceState.getBoolean("added", false);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                babyId = bundle.getLong("bid", 0);
            }
        }
        BTEngine.singleton().getBabyMgr();
        // A null baby skips the head check, so hasHeadGrowth stays false and only three titles are
        // built.
        baby = BabyDataMgr.getInstance().getBaby(babyId);
        if (baby != null) {
            hasHeadGrowth = BTEngine.singleton().getGrowthMgr().hasHead(babyId);
        }
        // initViews sets the pager adapter only when the baby is non-null, so without a baby the
        // pager stays empty.
        initViews();

        if (baby != null) {
            // Only a return value of exactly 1 sets the timeline flag and stores the current time
            // for this baby; values above 1 are handled after a successful fetch.
            if (Utils.hasGrowthTask(baby) == 1) {
                TimelineFragment.needCheckGrowthTip = true;
                BTEngine.singleton().getConfig().updateGrowthTimeByBID(babyId, System.currentTimeMillis());
            }
        } else {
            // With no local baby, a list refresh is requested; its reply arrives through the
            // "/growth/get/v1" receiver.
            BTEngine.singleton().getGrowthMgr().refreshGrowthList(babyId);
        }
    }

    /**
     * Wires the title bar, pager and tabs; the pager listener refers to tabLayout, which is
     * assigned further down in this method.
     */
    private void initViews() {
        emptyView = findViewById(R.id.empty);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.growth_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Same result logic as onBackPressed: RESULT_OK with extras naming the changes,
                // plain RESULT_OK if only the tip was shown, and no result set otherwise.
                if (growthEdited || deletedIds.size() > 0 || updatedIds.size() > 0 || added) {
                    Intent intent = new Intent();
                    if (deletedIds.size() > 0) {
                        intent.putExtra("deleted", deletedIds);
                    }
                    if (updatedIds.size() > 0) {
                        intent.putExtra("updated", updatedIds);
                    }
                    if (added) {
                        intent.putExtra("added", true);
                    }
                    activity.setResult(Activity.RESULT_OK, intent);
                } else if (tipShown) {
                    activity.setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                scrollListToTop();
            }
        });

        // The add button appears for any right value except 2, and it is visible only while the
        // baby already has growth records.
        titleBar.removeRight();
        int right = BabyDataUtils.getBabyRight(baby);
        if (right != 2) {
            addRightView = titleBar.addRightText(R.string.str_title_bar_rbtn_add,
                    getResources().getColor(R.color.text_primary));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    // A birthday counted as a due date opens a dialog that offers the baby info
                    // screen instead of the input screen.
                    if (BTDateUtils.isDueDate(baby != null ? baby.getBirthday() : null)) {
                        showDueDateDialog();
                    } else {
                        toGrowthInput();
                    }
                }
            });
            List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, false);
            if (growthDatas == null || growthDatas.isEmpty()) {
                if (addRightView != null) {
                    addRightView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (addRightView != null) {
                    addRightView.setVisibility(View.VISIBLE);
                }
            }
        }
        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);
        // A limit of 3 with at most 4 pages keeps every page attached once created, so the
        // dispatch loops that walk pager children reach all pages.
        viewPager.setOffscreenPageLimit(3);
        // Without a baby there is no adapter, so no pages exist and the tab and dispatch calls
        // find no children.
        if (baby != null) {
            viewPager.setAdapter(new GrowthPagerAdapter());
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = (TabLayout) findViewById(R.id.growth_tab);

        // getPageTitle reads pageTitles, so the list is built before setupWithViewPager binds the
        // tabs to the pager.
        pageTitles = buildPageTitles(hasHeadGrowth);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int pos) {
                // Tab positions map one to one onto pager items; negative positions and positions
                // above 3 change nothing.
                if (pos < 0) {
                    return;
                }
                switch (pos) {
                    case 0:
                        if (viewPager != null) {
                            viewPager.setCurrentItem(0, false);
                        }
                        break;
                    case 1:
                        if (viewPager != null) {
                            viewPager.setCurrentItem(1, false);
                        }
                        break;
                    case 2:
                        if (viewPager != null) {
                            viewPager.setCurrentItem(2, false);
                        }
                        break;
                    case 3:
                        // Page 3 exists only while hasHeadGrowth is true, and any exception from
                        // selecting it is caught and printed.
                        try {
                            if (viewPager != null) {
                                int current = 3;
                                viewPager.setCurrentItem(current, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onTabReselected(int pos) {

            }
        });
    }

    /**
     * Title order must match instantiateItem: records, height, weight, then head only when hasHead
     * is true; for example, false gives 3 titles and true gives 4.
     */
    private ArrayList<String> buildPageTitles(boolean hasHead) {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.growth_record_title));
        list.add(getResources().getString(R.string.growth_height_lines_title));
        list.add(getResources().getString(R.string.growth_weight_lines_title));
        if (hasHead) {
            list.add(getResources().getString(R.string.growth_head_width_lines_title));
        }
        return list;
    }

    /**
     * All three receivers follow the same pattern: recheck head data, rebuild the titles and pager
     * on change, update the add button, then update the pages.
     */
    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/growth/get/v1", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int count = bundle.getInt("count", 0);
                // Replies with a "count" of 100 or more are ignored entirely; a missing count
                // reads as 0 and is handled.
                if (count < 100) {
                    dispatchGrowthReturn(msg);

                    // Comparing before rebuilding avoids needless pager notifications; a change
                    // from false to true, for example, grows getCount from 3 to 4.
                    boolean hasHead = BTEngine.singleton().getGrowthMgr().hasHead(babyId);
                    if (hasHead != hasHeadGrowth) {
                        hasHeadGrowth = hasHead;
                        pageTitles = buildPageTitles(hasHeadGrowth);
                        notifyPagerChanged();
                    }

                    // The add button follows the list fetched with false, while the delete and
                    // result paths fetch with true.
                    List<GrowthData> growthDatas = BTEngine.singleton().getGrowthMgr().getGrowthList(babyId, false);
                    if (growthDatas == null || growthDatas.isEmpty()) {
                        if (addRightView != null) {
                            addRightView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (addRightView != null) {
                            addRightView.setVisibility(View.VISIBLE);
                        }
                    }

                    // On success, a growth task count above 1 shows the tip dialog with that
                    // count; a count of 1 is handled only in onActivityCreated.
                    if (isMessageOK(msg)) {
                        int num = Utils.hasGrowthTask(baby);
                        if (num > 1) {
                            showGrowthTipDialog(getResources().getString(R.string.growth_input_tip2, num),
                                    getResources().getString(R.string.growth_input_tip2_pid),
                                    getResources().getString(R.string.growth_input_tip2_nid));
                        }
                    } else {
                        // Network failures are reported by error code, other failures by the
                        // server's error text; with no baby, the empty view is shown as well.
                        if (BTNetWorkUtils.isNetworkError(msg.arg1)) {
                            CommonUI.showError(getContext(), msg.arg1);
                        } else {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        }
                        if (baby == null) {
                            BTViewUtils.setEmptyViewVisible(emptyView, getContext(), true, true);
                        }
                    }
                }
            }
        });
        // The wait dialog is hidden for every delete reply, but the rest runs only for the reply
        // to this fragment's own request.
        registerMessageReceiver("/growth/delete", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideWaitDialog();

                Bundle bundle = msg.getData();
                int id = bundle.getInt("requestId", 0);
                long actid = bundle.getLong("actid", 0);
                GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();

                if (deleteRequestId != 0 && deleteRequestId == id) {
                    if (isMessageOK(msg)) {
                        if (deletedIds == null) {
                            deletedIds = new ArrayList<>();
                        }
                        // Only a positive act id is recorded; even so, the baby's height and
                        // weight are recomputed below.
                        if (actid > 0) {
                            deletedIds.add(actid);
                        }

                        //置baby的上次测量的身高和体重
                        List<GrowthData> growthDataList = growthMgr.getGrowthList(babyId, true);
                        // With no records left, both values are cleared; otherwise the last list
                        // entry supplies them.
                        if (growthDataList.size() < 1) {
                            baby.setHeight(null);
                            baby.setWeight(null);
                            BTEngine.singleton().getBabyMgr().updateBabyLocal(baby);
                        } else {
                            // Only positive values overwrite, so if the last record has weight but
                            // a null height, the baby keeps its previous height.
                            GrowthData growthData = growthDataList.get(growthDataList.size() - 1);
                            if (growthData.getHeight() != null && growthData.getHeight() > 0) {
                                baby.setHeight(growthData.getHeight());
                            }
                            if (growthData.getWeight() != null && growthData.getWeight() > 0) {
                                baby.setWeight(growthData.getWeight());
                            }
                            BTEngine.singleton().getBabyMgr().updateBabyLocal(baby);
                        }

                    } else {
                        // Prefers the server's error text and falls back to the numeric code in
                        // arg1.
                        if (!TextUtils.isEmpty(getErrorInfo(msg))) {
                            CommonUI.showError(getContext(), getErrorInfo(msg));
                        } else {
                            CommonUI.showError(getContext(), msg.arg1);
                        }
                    }

                    boolean hasHead = BTEngine.singleton().getGrowthMgr().hasHead(babyId);
                    if (hasHead != hasHeadGrowth) {
                        hasHeadGrowth = hasHead;
                        pageTitles = buildPageTitles(hasHeadGrowth);
                        notifyPagerChanged();
                    }

                    List<GrowthData> growthDatas = growthMgr.getGrowthList(babyId, true);
                    if (growthDatas == null || growthDatas.isEmpty()) {
                        if (addRightView != null) {
                            addRightView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (addRightView != null) {
                            addRightView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Pages get the delete reply only after the titles and button reflect the list
                    // that remains.
                    dispatchDeleteReturn(msg);
                }
            }
        });
        // Handles the add reply by updating the head page and, when the growth manager has a
        // preterm module for this baby, requesting a list refresh.
        registerMessageReceiver("/growth/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {

                boolean hasHead = BTEngine.singleton().getGrowthMgr().hasHead(babyId);
                if (hasHead != hasHeadGrowth) {
                    hasHeadGrowth = hasHead;
                    pageTitles = buildPageTitles(hasHeadGrowth);
                    notifyPagerChanged();
                }
                // The refresh is posted 500 ms later on the application handler; its reply comes
                // back through "/growth/get/v1".
                if (BTEngine.singleton().getGrowthMgr().getGrowthPretermModule(babyId) != null) {
                    LifeApplication.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //延时同步
                            BTEngine.singleton().getGrowthMgr().refreshGrowthList(babyId);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Forwards the fetch reply to every attached page, so the list and curve pages each update
     * from the same message.
     */
    private void dispatchGrowthReturn(Message msg) {
        if (viewPager == null) {
            return;
        }
        // Child order is not page order, and since all pages stay attached, each one receives the
        // message.
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof GrowthListView) {
                ((GrowthListView) view).onGrowthReturn(msg);
            } else if (view instanceof GrowthCurvesView) {
                ((GrowthCurvesView) view).onGrowthReturn(msg);
            }
        }
    }

    /**
     * Forwards the delete reply to every attached list or curve page, so each one can update its
     * own view.
     */
    private void dispatchDeleteReturn(Message msg) {
        if (viewPager == null) {
            return;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof GrowthListView) {
                ((GrowthListView) view).onDeleteReturn(msg);
            } else if (view instanceof GrowthCurvesView) {
                ((GrowthCurvesView) view).onDeleteReturn(msg);
            }
        }
    }

    /**
     * Asks each attached page to reload its data from the growth manager's current list.
     */
    private void updatePageViews() {
        if (viewPager == null) {
            return;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof GrowthListView) {
                ((GrowthListView) view).onUpdateDatas();
            } else if (view instanceof GrowthCurvesView) {
                ((GrowthCurvesView) view).onUpdateDatas();
            }
        }
    }

    /**
     * Shows the deleting message; confirmDeleteGrowth calls this before removeGrowth, and the
     * delete receiver hides it.
     */
    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(getString(R.string.growth_deletting_growth), false);
    }

    /**
     * Positive opens the add screen; negative only closes the dialog.
     */
    private void showGrowthTipDialog(String text, String opt1, String opt2) {
        BTDialog.showCommonDialog(getContext(), getString(R.string.str_prompt), text, R.layout.bt_custom_hdialog,
                true, opt1, opt2, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        toGrowthInput();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
        // These run as soon as the dialog is requested, whichever button the user later picks.
        tipShown = true;
        BTEngine.singleton().getConfig().updateGrowthTimeByBID(babyId, System.currentTimeMillis());
    }

    /**
     * The "add_growth" extra is true here and false on the edit path; the result returns as
     * REQUEST_CODE_ADD_GROWTH.
     */
    public void toGrowthInput() {
        Intent intent = new Intent(getContext(), GrowthInputActivity.class);
        intent.putExtra("bid", babyId);
        intent.putExtra("add_growth", true);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_ADD_GROWTH);
    }

    /**
     * Formats the birthday with the configured date pattern; baby is non-null here because the add
     * click checks it first.
     */
    private void showDueDateDialog() {
        // The positive button opens the baby info screen for babyId, whose result reloads the baby
        // field.
        SimpleDateFormat sdf = new SimpleDateFormat(ConfigCommonUtils.getDataFormat(getContext()));
        BTDialog.showCommonDialog(getContext(), getString(R.string.str_prompt),
                getString(R.string.str_baby_due_date, sdf.format(baby.getBirthday())),
                R.layout.bt_custom_hdialog, true,
                getString(R.string.str_baby_change_birth),
                getString(R.string.str_ok), new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        Intent intent = new Intent(getContext(), BabyInfoActivity.class);
                        intent.putExtra("bid", babyId);
                        startActivityForResult(intent, CommonUI.REQUEST_EDITBABYINFO);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Returns true to consume the back press after setting the same result as the title bar's left
     * button, or false when detached.
     */
    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (growthEdited || deletedIds.size() > 0 || updatedIds.size() > 0 || added) {
            Intent intent = new Intent();
            if (deletedIds.size() > 0) {
                intent.putExtra("deleted", deletedIds);
            }
            if (updatedIds.size() > 0) {
                intent.putExtra("updated", updatedIds);
            }
            if (added) {
                intent.putExtra("added", true);
            }
            activity.setResult(Activity.RESULT_OK, intent);
        } else if (tipShown) {
            activity.setResult(Activity.RESULT_OK);
        }
        finish();
        // Returns true even when no result was set, so the press is always handled here once an
        // activity exists.
        return true;
    }

    /**
     * Saves only babyId, the two id lists and the added flag, which onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bid", babyId);
        // Null lists are replaced with empty ones so the restore path always gets a list to use.
        if (deletedIds == null) {
            deletedIds = new ArrayList<>(1);
        }
        outState.putSerializable("deleted_ids", deletedIds);
        if (updatedIds == null) {
            updatedIds = new ArrayList<>(1);
        }
        outState.putSerializable("updated_ids", updatedIds);
        outState.putBoolean("added", added);
    }

    /**
     * Only RESULT_OK results are handled; any other result code returns at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 31: add growth, 32: edit growth
            case CommonUI.REQUEST_CODE_ADD_GROWTH:
            case CommonUI.REQUEST_CODE_UPDATE_GROWTH:
                if (data != null) {
                    // "deleted" takes priority: if both flags are true, the act id goes only to
                    // deletedIds.
                    boolean deleted = data.getBooleanExtra("deleted", false);
                    boolean updated = data.getBooleanExtra("updated", false);
                    // This is OR'd, so a later result without the "added" flag keeps an earlier
                    // add.
                    added = added || data.getBooleanExtra("added", false);
                    if (deleted || updated) {
                        long actId = data.getLongExtra("actId", 0);
                        // An act id of 0 is never recorded, though the pages and button still
                        // refresh below.
                        if (actId != 0) {
                            if (deleted) {
                                deletedIds.add(actId);
                            } else {
                                updatedIds.add(actId);
                            }
                        }
                    }
                }
                // From here on, the code runs even when data is null, so any OK result from these
                // screens marks the page as edited.
                growthEdited = true;
                updatePageViews();
                GrowthMgr growthMgr = BTEngine.singleton().getGrowthMgr();
                List<GrowthData> growthDatas = growthMgr.getGrowthList(babyId, true);
                if (growthDatas == null || growthDatas.isEmpty()) {
                    if (addRightView != null) {
                        addRightView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (addRightView != null) {
                        addRightView.setVisibility(View.VISIBLE);
                    }
                }

                // A new head measurement can add page 3, and deleting the last one can change the
                // count back to 3.
                boolean hasHead = growthMgr.hasHead(babyId);
                if (hasHead != hasHeadGrowth) {
                    hasHeadGrowth = hasHead;
                    pageTitles = buildPageTitles(hasHeadGrowth);
                    notifyPagerChanged();
                }
                break;
            // 23: baby info changed
            case CommonUI.REQUEST_EDITBABYINFO:
                // Only the baby field is reloaded here; the pages and title bar are not rebuilt.
                baby = BabyDataMgr.getInstance().getBaby(babyId);
                break;
        }
    }

    /**
     * Makes the pager re-read getCount after hasHeadGrowth changes; existing pages report
     * POSITION_UNCHANGED and are kept.
     */
    private void notifyPagerChanged() {
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Clearing the adapter makes the pager call destroyItem for each page, which runs that page
     * view's onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    /**
     * Opens an operation menu only for a baby right value of 1 or for a record owned by the
     * current user; otherwise a tap does nothing.
     */
    @Override
    public void onItemClick(GrowthListItem growthListItem) {
        if (growthListItem == null) {
            return;
        }
        GrowthData growthData = growthListItem.growthData;
        if (growthData == null) {
            return;
        }
        // Builds the menu by putting delete first, then putting edit before it, so types become
        // [3, 4, 1] and values become edit, delete, then the resource entries.
        String[] values1 = getResources().getStringArray(R.array.growth_item_opt);
        int[] types1 = new int[] {1};
        boolean hasOperation = false;
        if (BabyDataUtils.getBabyRight(baby) == 1
                || (growthData != null  && growthData.getOwnerid() != null &&
                growthData.getOwnerid().longValue() == BTEngine.singleton().getUserMgr().getUID())) {
            hasOperation = true;
        }
        // Type 1 falls into the default branch of the list dialog handler, so only types 3 and 4
        // act.
        if (hasOperation) {
            String[] values2 = new String[values1.length + 1];
            String delString = getResources().getString(R.string.growth_del);
            values2[0] = delString;
            System.arraycopy(values1, 0, values2, 1, values1.length);
            int[] types2 = new int[types1.length + 1];
            // 4: delete
            types2[0] = 4;
            System.arraycopy(types1, 0, types2, 1, types1.length);
            String editString = getResources().getString(R.string.growth_edit);
            String[] values = new String[values2.length + 1];
            values[0] = editString;
            System.arraycopy(values2, 0,  values, 1, values2.length);
            int[] types = new int[types2.length + 1];
            // 3: edit
            types[0] = 3;
            System.arraycopy(types2, 0, types, 1, types2.length);
            showItemOperationDialog(growthListItem, types, values);
        }
    }

    /**
     * Type 3 opens the edit screen with the record as JSON, and type 4 asks before deleting.
     */
    private void showItemOperationDialog(final GrowthListItem growthListItem, final int[] types, String[] values) {
        // Menus with fewer than two values are not shown.
        if (values == null || values.length < 2) {
            return;
        }
        ListDialogConfig config = new ListDialogConfig.Builder()
                .withCanCancel(true)
                .withTitle(getString(R.string.str_operation))
                .withTypes(types)
                .withValues(values)
                .build();
        DWDialog.showListDialogV2(this, config, new DWDialog.OnDlgListItemClickListenerV2() {
            @Override
            public void onListItemClickWithType(int type) {
                switch (type) {
                    case 3:
                        if (growthListItem != null && growthListItem.growthData != null) {
                            // The record is serialized with Gson and passed as the "growth_data"
                            // extra, with "add_growth" set to false.
                            String growthData = GsonUtil.createGson().toJson(growthListItem.growthData);
                            if (growthData != null && !TextUtils.isEmpty(growthData)) {
                                Intent intent = new Intent(getContext().getApplicationContext(), GrowthInputActivity.class);
                                intent.putExtra("bid", babyId);
                                intent.putExtra("add_growth", false);
                                intent.putExtra("growth_data", growthData);
                                startActivityForResult(intent, CommonUI.REQUEST_CODE_UPDATE_GROWTH);
                            }
                        }
                        break;
                    case 4:
                        confirmDeleteGrowth(growthListItem);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /** Asks for confirmation, then deletes the growth record of the item. */
    private void confirmDeleteGrowth(final GrowthListItem item) {
        // A missing act id passes 0 to the prompt builder, which also receives the baby.
        long futureId = 0;
        if (item.growthData != null && item.growthData.getActid() != null) {
            futureId = item.growthData.getActid();
        }
        // No baby means no prompt can be built, so the delete is skipped.
        if (baby == null) {
            return;
        }
        String text = CommonUI.getDeleteActPrompt(getContext(), baby, futureId, 0);
        BTDialog.showCommonDialog(getContext(), getResources().getString(R.string.str_prompt), text, R.layout.bt_custom_hdialog, true,
                getResources().getString(R.string.str_ok),
                getResources().getString(R.string.str_cancel), new DWDialog.OnDlgClickListener() {

            @Override
            public void onPositiveClick() {
                if (item != null && item.growthData != null) {
                    showWaitDialog();
                    // Stores the request id so that only the matching "/growth/delete" reply
                    // updates the state of this fragment.
                    deleteRequestId = BTEngine.singleton().getGrowthMgr().removeGrowth(item.growthData);
                }
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }

    //让当前显示的列表移到第一个
    private void scrollListToTop() {
        if (viewPager == null) {
            return;
        }
        // Only the record list page can scroll to the top; curve pages ignore the title double
        // tap.
        int pos = viewPager.getCurrentItem();
        View pageView = findPageView(pos);
        if (pageView instanceof GrowthListView) {
            ((GrowthListView) pageView).moveToTop();
        }
    }

    /**
     * Finds a page by the position tag set in instantiateItem, because child index order does not
     * follow page position.
     */
    private View findPageView(int pos) {
        if (viewPager == null) {
            return null;
        }
        View pageView = null;
        int count = viewPager.getChildCount();
        int index = -1;
        for (int i = 0; i < count; i++) {
            View childView = viewPager.getChildAt(i);
            if (childView == null) {
                continue;
            }
            try {
                // A child whose tag is not an Integer throws here; the exception is caught, and
                // the loop goes on with index unchanged.
                index = (int) childView.getTag();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pos == index) {
                pageView = childView;
                break;
            }
        }
        return pageView;
    }

    @Override
    public String getPageName() {
        return "Qbb_Growth";
    }

    /**
     * Builds its pages from the fragment's babyId, baby and hasHeadGrowth fields.
     */
    class GrowthPagerAdapter extends PagerAdapter {

        private GrowthPagerAdapter() {
        }

        /**
         * Gives 4 pages while head data exists and 3 otherwise, matching buildPageTitles.
         */
        @Override
        public int getCount() {
            if (hasHeadGrowth) {
                return 4;
            } else {
                return 3;
            }
        }

        /**
         * Creates each page view itself and returns it, so the pager tracks the view as the page
         * object.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View child = null;
            // Position 0 is the record list, whose taps reach the fragment through the listener;
            // any other position gets a curve view.
            if (position == 0) {
                child = new GrowthListView(getBTActivity(), GrowthPageFragment.this, babyId);
                ((GrowthListView) child).setOnGrowthOperListener(GrowthPageFragment.this);
            } else {
                child = LayoutInflater.from(getContext()).inflate(R.layout.growth_curves, container, false);
                GrowthType type = null;
                if (position == 1) {
                    // The boy curve is chosen only when ConfigUtils.isMan is true; a null baby or
                    // any other gender gets the girl curve, for example GHEIGHT_G on page 1.
                    if (baby != null && ConfigUtils.isMan(baby.getGender())) {
                        type = GrowthType.GHEIGHT_B;
                    } else {
                        type = GrowthType.GHEIGHT_G;
                    }
                } else if (position == 2) {
                    if (baby != null && ConfigUtils.isMan(baby.getGender())) {
                        type = GrowthType.GWEIGHT_B;
                    } else {
                        type = GrowthType.GWEIGHT_G;
                    }
                } else if (position == 3) {
                    if (baby != null && ConfigUtils.isMan(baby.getGender())) {
                        type = GrowthType.GHEAD_B;
                    } else {
                        type = GrowthType.GHEAD_G;
                    }
                }
                ((GrowthCurvesView) child).init(babyId, type);
            }
            // Inserting at index 0 puts the newest page first among the children, which is why
            // pages are looked up by tag.
            container.addView(child, 0);
            // This tag is what findPageView compares against the pager's current item.
            child.setTag(position);
            return child;
        }

        /**
         * Releases the page view through its own onDestroy before removing it from the container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                if (object instanceof GrowthListView) {
                    ((GrowthListView) object).onDestroy();
                } else if (object instanceof GrowthCurvesView) {
                    ((GrowthCurvesView) object).onDestroy();
                }
                container.removeView((View) object);
            }
        }

        /**
         * Titles come from pageTitles while in range; otherwise the PagerAdapter default is
         * returned.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (pageTitles != null && position >= 0 && position < pageTitles.size()) {
                return pageTitles.get(position);
            }
            return super.getPageTitle(position);
        }

        /**
         * Returning POSITION_UNCHANGED keeps existing page views after notifyDataSetChanged, so
         * only the page count changes.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
