/*
 * Shows a baby's parenting tasks as tabbed pages. It reads the baby id from the intent, asks
 * ParentAstMgr for the task categories, and keeps the returned request id. A
 * "/parenting/interactive/task/tabs" message is handled only when its request id and baby id
 * match. A matching response builds a pager adapter from the tabs, links it to the TabLayout and
 * jumps to the tab flagged as default; a missing response or a failure shows the empty view
 * instead. Page changes keep the tab strip in step and log a Switch_Module event with the page
 * fragment's cid.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parenting.PtInteractionTaskData;
import com.dw.btime.dto.parenting.PtInteractionTaskTab;
import com.dw.btime.dto.parenting.PtInteractionTaskTabsRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.NewParentTaskListFragmentPagerAdapter;
import com.dw.btime.parent.controller.fragment.ParentTaskListFragment;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.PTUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.HashMap;
import java.util.List;

public class NewParentTaskListActivity extends BaseActivity {
    private long babyId;
    private TitleBarV1 titleBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NewParentTaskListFragmentPagerAdapter pagerAdapter;
    /**
     * 0 means no request is pending. initDataV1 sets it, and a matching response resets it, so a
     * repeated message with the same id is ignored.
     */
    private int requestId = 0;
    private View progressView;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_parenting_task_list;
    }

    @Override
    public void initViewsV1() {
        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_task_list);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titleBar = (TitleBarV1)findViewById(R.id.title_bar);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });
        // babyId is read here, so it must already be set by initIntent; otherwise the age check
        // sees 0.
        if (PTUtils.isOldThanThreeMonth(babyId)) {
            titleBar.setTitleText(R.string.str_parent_ast_task_title_six_mon);
        }else{
            titleBar.setTitleText(R.string.str_parent_ast_task_title);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (viewPager != null) {
                    // Reads the pager's current item and ignores the callback's position. It then
                    // syncs the tab strip and logs the selected page's cid when that page is a
                    // ParentTaskListFragment.
                    int index =  viewPager.getCurrentItem();
                    if (tabLayout != null) {
                        tabLayout.selectTab(index);
                    }
                    if (pagerAdapter != null) {
                        Fragment fragment = pagerAdapter.getItem(index);
                        if (fragment instanceof ParentTaskListFragment) {
                            ParentTaskListFragment taskListFragment = (ParentTaskListFragment) fragment;
                            HashMap<String, String> ext = new HashMap<>();
                            ext.put("Cid", String.valueOf(taskListFragment.getCid()));
                            trackEvent("Switch_Module", null, ext);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initIntent(Intent intent) {
        if (intent != null) {
            babyId = intent.getLongExtra("extra_bid", 0L);
        }
    }

    @Override
    public void initDataV1() {
        showLoading(true);
        requestId = ParentAstMgr.getInstance().requestTaskCategory(babyId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parenting/interactive/task/tabs", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Loading is hidden for every message on this path, including ones later ignored
                // as belonging to another request.
                showLoading(false);
                int requestId = 0;
                long babyId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                    babyId = bundle.getLong("alarm_baby_id");
                }
                // Handles the message only for the same baby and the pending request id. For
                // example, after initDataV1 stored id 7, a message with id 7 and this baby is
                // handled and the pending id drops to 0. A later copy of id 7 then fails the
                // check.
                if (babyId == NewParentTaskListActivity.this.babyId && NewParentTaskListActivity.this.requestId != 0 && requestId == NewParentTaskListActivity.this.requestId) {
                    if (isMessageOK(msg)) {
                        // A successful message with no payload shows the plain empty view; a
                        // failed message shows the network-error variant.
                        PtInteractionTaskTabsRes res = (PtInteractionTaskTabsRes) msg.obj;
                        if (res != null) {
                            showTabs(res);
                        }else{
                            showEmptyView(true, false);
                        }
                    }else{
                        showEmptyView(true, true);
                    }
                    NewParentTaskListActivity.this.requestId = 0;
                }
            }
        });
    }

    /**
     * Plain startActivity: this screen returns no result to its caller.
     */
    public static void start (Context context, long bid) {
        Intent intent = new Intent(context, NewParentTaskListActivity.class);
        intent.putExtra("extra_bid", bid);
        context.startActivity(intent);
    }

    /**
     * Null tabs show the empty view. Otherwise the loop checks every tab, so the last one flagged
     * defaultSelect wins; for flags false, true, true the index is 2, and with no flag set the
     * pager stays on its current page.
     */
    private void showTabs (PtInteractionTaskTabsRes res) {
        List<PtInteractionTaskTab> tabs = res.getTabs();
        PtInteractionTaskData taskData = res.getData();
        if (tabs != null) {
            int index = -1;
            for (PtInteractionTaskTab tab : tabs) {
                boolean isTag = false;
                if (tab.getDefaultSelect() != null) {
                    isTag = tab.getDefaultSelect();
                }
                if (isTag) {
                    index = tabs.indexOf(tab);
                }
            }
            // Keeps two pages on each side of the current one alive.
            viewPager.setOffscreenPageLimit(2);
            // The adapter and the tab-strip link are built on the first response only; later calls
            // just notify the existing adapter.
            if (pagerAdapter == null) {
                pagerAdapter = new NewParentTaskListFragmentPagerAdapter(
                        getSupportFragmentManager(),
                        tabs,
                        babyId,
                        taskData);
                pagerAdapter.setCategoryList(tabs);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
            }else{
                pagerAdapter.notifyDataSetChanged();
            }
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
            // Re-selects the tab for the current page 50 ms later on the application handler. The
            // null checks cover views that are gone by the time it runs.
            LifeApplication.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager != null) {
                        int i =  viewPager.getCurrentItem();
                        if (tabLayout != null) {
                            tabLayout.selectTab(i);
                        }
                    }
                }
            }, 50);
        }else{
            showEmptyView(true, false);
        }
    }

    private void showLoading(boolean isLoading) {
        DWViewUtils.displayLoading(progressView, isLoading);
    }

    private void showEmptyView(boolean isShow, boolean isNetError) {
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, isShow, isNetError);
    }

    @Override
    public String getPageName() {
        return "Parent_Task_List_Main";
    }

    /**
     * Logs under this page's name with id; onPageSelected passes a null info string.
     */
    private void trackEvent(String label, String info, HashMap<String, String> ext) {
        AliAnalytics.logParentingV3(getPageNameWithId(), label, info, ext);
    }
}
