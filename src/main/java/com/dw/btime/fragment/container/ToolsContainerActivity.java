/*
 * Hosts a baby picker and the tool page picked for a baby, chosen by the integer "router" extra
 * that the static builders at the bottom write. onCreate either restores fragments by the saved
 * tag or calls one selectBabyFor* method. Each of those shows a DefaultSelectBabyListFragment when
 * the list is wanted, or else calls onBabySelected directly with the intent's bid. onBabySelected
 * either adds a growth or vaccine fragment into R.id.fragment_container or starts the task-list or
 * record-calendar activity. The needBabyList flag is rewritten on each selection and decides
 * whether finish() closes the activity or only removes the content fragment to return to the list.
 */
package com.dw.btime.fragment.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.fragment.tools.GrowthPageFragment;
import com.dw.btime.fragment.tools.babylist.DefaultSelectBabyListFragment;
import com.dw.btime.fragment.tools.babylist.OnBabySelectListener;
import com.dw.btime.parent.controller.activity.NewParentTaskListActivity;
import com.dw.btime.parent.controller.activity.ParentRecordCalendarActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.vaccine.VaccineFragment;

/**
 * Set as the picker's OnBabySelectListener both when a picker is created and when a restored one
 * is found, so selections come back to onBabySelected.
 */
public class ToolsContainerActivity extends BaseActivity implements OnBabySelectListener{
    private long startTime; // 宝宝在哪个时间段生效
    private long endTime;// 宝宝在那个时间段生效
    /**
     * Tag of the last fragment passed to showFragment. It is saved in onSaveInstanceState and read
     * back in onCreate, where a non-empty tag that still resolves to a fragment skips the routing
     * switch.
     */
    private String fragmentTag;
    /**
     * Read from the "itemId" extra, which only the five-argument vaccine builder sets, and
     * forwarded to VaccineFragment; it is 0 when the extra is absent.
     */
    private long itemId = 0;

    /**
     * Starts false, but onCreate overwrites it from "need_babyList" with a default of true, and
     * onBabySelected then sets it to the inverse of noBabyList. finish(), onBackPressed,
     * resetBackTime and addBackLog all branch on it.
     */
    private boolean needBabyList = false;
    /**
     * Baby id from the intent, used only when no list is shown; on the list path the picker
     * supplies its own bid to onBabySelected.
     */
    private long bid = 0;
    private BaseFragment babySelectFragment; //选择宝宝页面
    private BaseFragment contentFragment; //宝宝内容页面
    /**
     * Stays -1 unless the router is 2, where it is read from "from_vacc_prompt" and later passed
     * into VaccineFragment.
     */
    private int fromVaccPrompt = -1;
    //【任务列表】 +【记录日历】直接打开时显示的进度View
    private View progressView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_container);

        progressView = findViewById(R.id.progress);

        Intent intent = getIntent();
        // On recreation the saved tag is read first so the lookup below can find a fragment the
        // FragmentManager has already restored.
        if (savedInstanceState != null) {
            fragmentTag = savedInstanceState.getString("fragmentTag");
        }
        if (intent != null) {
            int router = intent.getIntExtra("router", -1);
            // A missing extra defaults to true, so an intent without it shows the picker.
            needBabyList = intent.getBooleanExtra("need_babyList", true);
            bid = intent.getLongExtra("bid", 0);
            startTime = intent.getLongExtra("extra_start_time", 0);
            endTime = intent.getLongExtra("extra_end_time", 0);
            itemId = intent.getLongExtra("itemId", 0);

            Fragment fragment = null;
            // A failed lookup is printed and treated like no fragment, which falls through to
            // building a fresh picker or page.
            if (!TextUtils.isEmpty(fragmentTag)) {
                try {
                    fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fragment == null) {
                // Router values are 1 growth, 2 vaccine, 4 PT plan, 5 task list and 6 record
                // calendar, matching the builders below; any other value leaves the container
                // empty. The type handed on is not always the router number: for example, router 5
                // becomes type 6.
                switch (router) {
                    case 1:
                        selectBabyForGrowth();
                        break;
                    case 2:
                        fromVaccPrompt = intent.getIntExtra("from_vacc_prompt", -1);
                        selectBabyForVaccine();
                        break;
                    case 4:
                        selectBabyForPTPlan();
                        break;
                    case 5:
                        selectBabyForTaskList();
                        break;
                    case 6:
                        selectBabyForRecordCalendar();
                        break;
                    default:
                        break;
                }
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // The picker is tagged with the simple class name and the content pages with the
                // full name, matching the tags given to showFragment, so these lookups must keep
                // the same forms.
                Fragment picker = fm.findFragmentByTag(DefaultSelectBabyListFragment.class.getSimpleName());
                if (picker instanceof DefaultSelectBabyListFragment) {
                    ((DefaultSelectBabyListFragment) picker).setOnBabySelectListener(this);
                    babySelectFragment = (BaseFragment) picker;
                }
                // Only the growth and vaccine pages are added as fragments, so those are the two
                // content tags checked.
                Fragment content = fm.findFragmentByTag(GrowthPageFragment.class.getName());
                if (content == null) {
                    content = fm.findFragmentByTag(VaccineFragment.class.getName());
                }
                if (content instanceof BaseFragment) {
                    contentFragment = (BaseFragment) content;
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for CommonUI.REQUEST_CODE_VACCINE_CELL are forwarded, and only to
        // contentFragment; everything else stops after the base call.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CommonUI.REQUEST_CODE_VACCINE_CELL) {
            if(contentFragment != null){
                contentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }



    /**contentFragment可见时：未处理返回或不需要宝宝列表则交给系统处理；否则直接交给系统处理**/
    @Override
    public void onBackPressed() {
        boolean hasDispose = false;
        if(contentFragment != null && contentFragment.isVisible()){
            hasDispose = contentFragment.onBackPressed();
            // Example: with a list in use and the fragment returning true, nothing more happens;
            // with no list, the base back handling runs even when the fragment handled the press.
            if(!hasDispose || !needBabyList){
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }


    /**
     @param bid
     @param type
     0-》growth
     1-》vaccine
     5-》PT计划
     6-》任务列表
     7-》记录日历
     */
    @Override
    public void onBabySelected(final long bid, int type, final boolean noBabyList){
        // noBabyList is true when the caller skipped the picker; the direct paths of the
        // selectBabyFor* methods pass true.
        boolean bShowBar = !noBabyList;
        try {
            /**
             * 首先设置布局
             **/
            needBabyList = bShowBar;

            long diff;
            switch (type){
                case 0:
                    // A new fragment is made on each selection; since it is not yet added,
                    // showFragment takes the add path with the full class name as its tag.
                    contentFragment = GrowthPageFragment.newInstance(bid);
                    showFragment(contentFragment, GrowthPageFragment.class.getName(), bShowBar);
                    if(babySelectFragment != null){  //宝宝选择fragment
                        // The picker stays added underneath. It is only told onStop here, and
                        // finish() calls its onResume again when the content is removed.
                        babySelectFragment.onStop();
                    }
                    break;
                case 1:
                    contentFragment = VaccineFragment.newInstance(bid,fromVaccPrompt,itemId);
                    showFragment(contentFragment,VaccineFragment.class.getName(),bShowBar);
                    if(babySelectFragment != null){
                        babySelectFragment.onStop();
                    }
                    break;
                case 6:
                    // A zero bid opens nothing.
                    if (bid != 0) {
                        // lastSelectTime is stamped by selectBabyForTaskList, and the open is held
                        // until at least 500 ms after it. Example: a selection 200 ms later is
                        // posted with a 300 ms delay, while one at 700 ms opens at once.
                        diff = System.currentTimeMillis() - lastSelectTime;
                        if(diff < 500){
                            MyApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openTaskList(bid, noBabyList);
                                }
                            }, 500 - diff);
                        } else {
                            openTaskList(bid, noBabyList);
                        }
                    }
                    break;
                case 7:
                    if (bid != 0) {
                        // Same 500 ms spacing as the task-list case, counted from
                        // selectBabyForRecordCalendar.
                        diff = System.currentTimeMillis() - lastSelectTime;
                        if(diff < 500){
                            MyApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    openRecordCalendar(bid, startTime, endTime, noBabyList);
                                }
                            }, 500 - diff);
                        } else {
                            openRecordCalendar(bid, startTime, endTime, noBabyList);
                        }
                    }
                    break;
                default:
                    break;
            }

        }catch (Exception e){
            // Any exception in the branches is printed and dropped; needBabyList has already been
            // changed by then.
            e.printStackTrace();
        }
    }

    /**
     * Time of the last task-list or record-calendar selector call. It is 0 before either runs,
     * which makes diff large so the open happens immediately.
     */
    private long lastSelectTime;
    private void openRecordCalendar(long bid, long startTime, long endTime, boolean noBabyList) {
        Intent intent = new Intent(this, ParentRecordCalendarActivity.class);
        intent.putExtra("extra_bid", bid);
        intent.putExtra("extra_start_time", startTime);
        intent.putExtra("extra_end_time", endTime);
        // Without a list this screen only relays: the target starts with a fade-in and this
        // activity finishes with a fade-out. With a list it stays underneath, so going back
        // returns to the picker.
        if (noBabyList) {
            startActivity(intent);
            overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
            this.finish();
            overridePendingTransition(0, R.anim.parent_assist_evaluation_fadeout);
        } else {
            startActivity(intent);
        }
    }

    private void openTaskList(long bid, boolean noBabyList) {
        // Same relay pattern as openRecordCalendar.
        if (noBabyList) {
            NewParentTaskListActivity.start(this, bid);
            overridePendingTransition(R.anim.parent_assist_evaluation_fadein, 0);
            this.finish();
            overridePendingTransition(0, R.anim.parent_assist_evaluation_fadeout);
        } else {
            NewParentTaskListActivity.start(this, bid);
        }
    }

    @Override
    public void finish() {
        // With a list in use, finish() while content is visible steps back to the picker. The
        // content fragment is removed, its back log is recorded, the picker is resumed and its
        // timing is reset. The activity only closes when the picker is what shows.
        if(needBabyList){
            if(contentFragment != null && contentFragment.isVisible()){
                removeFragment(contentFragment);
                contentFragment.addBackLog();
                if(babySelectFragment != null){
                    babySelectFragment.onResume();
                }
                // needBabyList is true here, so this resets the picker's create time.
                resetBackTime();
            }else {
                super.finish();
            }
        } else
            super.finish();
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }

    @Override
    public void resetBackTime() {
        // Without a list the content fragment owns the timing; with one, the picker does. If the
        // matching fragment is null, nothing happens.
        if(!needBabyList && contentFragment != null){
            contentFragment.resetFragmentCreateTime();
        }else if(needBabyList && babySelectFragment != null){
            babySelectFragment.resetFragmentCreateTime();
        }
    }

    @Override
    public void addBackLog() {
        // Same ownership rule as resetBackTime.
        if(!needBabyList && contentFragment != null){
            contentFragment.addBackLog();
        }else if(needBabyList && babySelectFragment != null){
            babySelectFragment.addBackLog();
        }
    }





    /** 显示子fragment
     * **/
    private void showFragment(BaseFragment fragment, String tag, boolean bShowBar) {
        // Remembered for onSaveInstanceState before the transaction is committed.
        this.fragmentTag = tag;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Fragments fresh from newInstance are not yet added, so they take the add branch; show()
        // covers an instance already held by the manager.
        if (fragment.isAdded()) {
            // Custom animations are applied only when the bar is shown; pickers are passed false
            // and appear without them.
            if (bShowBar) {
                ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            }
            ft.show(fragment);
            ft.commit();
        } else {
            if (bShowBar) {
                ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
            }
            ft.add(R.id.fragment_container, fragment, tag);
            ft.commit();
        }
    }

    private void removeFragment(BaseFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses the same enter and exit animations as showFragment.
        ft.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        ft.remove(fragment).commit();
    }


    /**
     * 用于生长曲线页
     */
    private void selectBabyForGrowth() {
        if (needBabyList) {
            // The number given to newInstance is the type the picker hands back to onBabySelected;
            // here 0 selects the growth branch.
            DefaultSelectBabyListFragment f = DefaultSelectBabyListFragment.newInstance(0);
            f.setOnBabySelectListener(this);
            showFragment(f, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babySelectFragment = f;
        } else {
            onBabySelected(bid, 0, true);
        }
    }
    /**用于疫苗页**/
    private void selectBabyForVaccine() {
        if (needBabyList) {
            DefaultSelectBabyListFragment f = DefaultSelectBabyListFragment.newInstance(1);
            f.setOnBabySelectListener(this);
            showFragment(f, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babySelectFragment = f;
        } else {
            onBabySelected(bid, 1, true);
        }
    }

    /**用于PT计划*/
    private void selectBabyForPTPlan(){
        if (needBabyList) {
            DefaultSelectBabyListFragment f = DefaultSelectBabyListFragment.newInstance(5);
            f.setOnBabySelectListener(this);
            showFragment(f, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babySelectFragment = f;
        } else {
            onBabySelected(bid, 5, true);
        }
    }

    /**用于任务列表*/
    private void selectBabyForTaskList() {
        // Stamped before either branch so the 500 ms spacing in onBabySelected also applies to the
        // direct call, which therefore opens about 500 ms later.
        lastSelectTime = System.currentTimeMillis();
        if (needBabyList) {
            DefaultSelectBabyListFragment f = DefaultSelectBabyListFragment.newInstance(6);
            f.setOnBabySelectListener(this);
            showFragment(f, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babySelectFragment = f;
        } else {
            // The progress view covers that wait, since this path shows no fragment.
            BTViewUtils.setViewVisible(progressView);
            onBabySelected(bid, 6, true);
        }
    }

    /*用于记录日历*/
    private void selectBabyForRecordCalendar() {
        lastSelectTime = System.currentTimeMillis();
        if (needBabyList) {
            DefaultSelectBabyListFragment f = DefaultSelectBabyListFragment.newInstance(7);
            f.setOnBabySelectListener(this);
            showFragment(f, DefaultSelectBabyListFragment.class.getSimpleName(), false);
            babySelectFragment = f;
        } else {
            BTViewUtils.setViewVisible(progressView);
            onBabySelected(bid, 7, true);
        }
    }


    /******************* Intent构造>>>>>>>>>>>>>>>>>>>>>>>**********************************/
    public static Intent buildIntentToGrowthPage(Context context, long bid, boolean needBabySelect){
        Intent intent = new Intent(context, ToolsContainerActivity.class);
        // Router 1 leads onCreate to selectBabyForGrowth; bid is used only when needBabySelect is
        // false.
        intent.putExtra("router", 1);
        intent.putExtra("need_babyList", needBabySelect);
        intent.putExtra("bid", bid);
        return intent;
    }

    public static Intent buildIntentToTaskList(Context context, long bid, boolean needBabySelect){
        Intent intent = new Intent(context, ToolsContainerActivity.class);
        // Router 5 leads to the task-list selector, which hands type 6 to onBabySelected.
        intent.putExtra("router", 5);
        intent.putExtra("need_babyList", needBabySelect);
        intent.putExtra("bid", bid);
        return intent;
    }
    /**needBabySelect -> should always be true**/
    public static Intent buildIntentToRecordCalendar(Context context, long bid, long startTime, long endTime){
        Intent intent = new Intent(context, ToolsContainerActivity.class);
        // Router 6 leads to the record-calendar selector, which hands on type 7. The list flag is
        // fixed to true, and the time range passes through to ParentRecordCalendarActivity.
        intent.putExtra("router", 6);
        intent.putExtra("need_babyList", true);
        intent.putExtra("bid", bid);
        intent.putExtra("extra_start_time", startTime);
        intent.putExtra("extra_end_time", endTime);
        return intent;
    }

    public static Intent buildIntentToVaccine(Context context, long bid , int fromVaccPrompt,boolean needBabySelect){
        Intent intent = new Intent(context, ToolsContainerActivity.class);
        // Router 2 also makes onCreate read from_vacc_prompt, which reaches VaccineFragment.
        intent.putExtra("router", 2);
        intent.putExtra("need_babyList", needBabySelect);
        intent.putExtra("from_vacc_prompt",fromVaccPrompt);
        intent.putExtra("bid", bid);
        return intent;
    }

    public static Intent buildIntentToVaccine(Context context, long bid , int fromVaccPrompt,
                                              boolean needBabySelect, long itemId){
        // Builds on the four-argument form and adds itemId; it is the only builder that sets that
        // extra.
        Intent intent = buildIntentToVaccine(context, bid , fromVaccPrompt, needBabySelect);
        intent.putExtra("itemId", itemId);
        return intent;
    }

    public static Intent buildIntentToPTPlanTool(Context context,long bid , boolean needBabySelect){
        Intent intent = new Intent(context,ToolsContainerActivity.class);
        // Router 4 leads to selectBabyForPTPlan.
        intent.putExtra("router",4);
        intent.putExtra("need_babyList",needBabySelect);
        intent.putExtra("bid",bid);
        return intent;
    }

    /**
     * onSaveInstanceState(Bundle outState)
     * 将fragmentTag写入到Bundle中用于在onCreate中恢复
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fragmentTag", fragmentTag);
    }


}
