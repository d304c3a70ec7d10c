/*
 * Hosts a two-page pager. Page 0 shows a MallSubScriptionFragment built from the launching
 * intent's type, id, avatar and log-track extras. Page 1 shows a mall homepage fragment that
 * starts as a plain BaseFragment placeholder and is swapped in on demand. Tab taps and swipes both
 * end in onPageSelected, which logs the switch, moves currentFragment and recolours the tabs.
 * currentFragment is the shared state that addBackLog and resetBackTime forward to. The
 * subscription fragment also receives activity results and gets first pick of touch events.
 */
package com.dw.btime.usermsg.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.commons.MainTabInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mall.controller.MallHomepageFragmentImp;
import com.dw.btime.mall.controller.MallHomepageFragmentV3;
import com.dw.btime.mall.controller.activity.MallCrazyBuySearchActivity;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;

import java.util.HashMap;

public class MallSubScriptionPageActivity extends BaseActivity {

    private TextView tab1Text;
    private TextView tab2Text;

    private View tab1Line;
    private View tab2Line;

    private ViewPager viewPager;

    private SubScriptionPagerAdapter pagerAdapter;


    private MallSubScriptionFragment subScriptionFragment;
    /**
     * Starts as a placeholder BaseFragment; ensureMallFragment replaces it with the homepage
     * fragment the first time the mall page is needed.
     */
    private BaseFragment mallFragment;

    private View searchView;

    /**
     * The page currently shown, which receives the back-log and create-time calls. It stays null
     * until page 0 is instantiated or a page is selected.
     */
    private BaseFragment currentFragment;

    /**
     * type, id and subScriptionAvatar come from intent extras and are passed unchanged to the
     * subscription fragment; type and id default to 0 when the extras are absent.
     */
    private int type;
    private String subScriptionAvatar;
    private long id;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(16711680);

        if (getIntent() != null) {
            type=getIntent().getIntExtra("type",0);
            subScriptionAvatar=getIntent().getStringExtra("sub_scription_avatar");
            id=getIntent().getLongExtra("id",0);
            mLogTrack = getIntent().getStringExtra("logTrackInfo");
        }

        setContentView(R.layout.mall_sub_scription_page);


        // Gives page 1 something to show before the mall tab is first chosen; getItem returns it
        // as is because the field is not null.
        mallFragment=new BaseFragment();

        findViewById(R.id.back_iv).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.tab_view1).setOnClickListener(v -> selectFirstTab(v));
        findViewById(R.id.tab_view2).setOnClickListener(v -> selectSecondTab(v));

        tab1Text= (TextView) findViewById(R.id.tv_tab_1);
        tab2Text= (TextView) findViewById(R.id.tv_tab_2);

        // Only the second tab's label is set in code, from the main tab info at index 2 or from a
        // fallback string.
        setTabName(tab2Text);

        tab1Line=findViewById(R.id.img_tab_1_line);
        tab2Line=findViewById(R.id.img_tab_2_line);

        searchView=findViewById(R.id.search_iv);
        searchView.setOnClickListener(v -> openSearch(v));

        viewPager=(ViewPager) findViewById(R.id.view_pager);
        // With only two pages, a limit of 1 keeps both pages alive once they are created.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new SubScriptionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);


        // onPageSelected is not called for the initial page 0. instantiateItem(0) sets
        // currentFragment for that case.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The outgoing page logs its exit before currentFragment moves, and the incoming
                // page then has its create time reset, so one page's exit log is paired with a
                // fresh start time on the next.
                if(currentFragment!=null) {
                    currentFragment.addBackLog();
                }
                if(position==0){
                    DWViewUtils.setViewGone(searchView);
                    HashMap<String, String> ut = new HashMap<>();
                    ut.put("Type", "Message");
                    AliAnalytics.logUserMsgV3(getPageName(), "Switch", null, ut);

                    currentFragment = subScriptionFragment;
                }else{
                    // Swiping to page 1 also upgrades the placeholder, the same as tapping the
                    // second tab.
                    ensureMallFragment();
                    DWViewUtils.setViewVisible(searchView);

                    HashMap<String, String> ut = new HashMap<>();
                    ut.put("Type", "Mall");
                    AliAnalytics.logUserMsgV3(getPageName(), "Switch", null, ut);
                    currentFragment = mallFragment;
                }
                if(currentFragment!=null) {
                    currentFragment.resetFragmentCreateTime();
                }
                updateTabColors(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Colours page 0 as selected at start, because no onPageSelected call arrives for the
        // initial page.
        updateTabColors(0);

        // Requests the cart count only when the stored count is zero or below.
        if (MallSp.getInstance().getMallCartCount() <= 0) {
            MallMgr.getInstance().requestGoodsCount();
        }

    }


    private void onBackClick(View v){
        closeActivity();
    }


    private void selectFirstTab(View v){
        if(viewPager!=null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Upgrades the placeholder before switching. The onPageSelected call that follows runs
     * ensureMallFragment again, which does nothing once the fragment is a MallHomepageFragmentImp.
     */
    private void selectSecondTab(View v){
        if(viewPager!=null) {
            ensureMallFragment();
            viewPager.setCurrentItem(1);
        }
    }

    private void openSearch(View v){
        MallCrazyBuySearchActivity.startActivity(MallSubScriptionPageActivity.this,null,0);
        AliAnalytics.logUserMsgV3(getPageName(), "Open_Search", null, null);
    }

    /**
     * Position 0 highlights the first tab and any other value highlights the second. The selected
     * tab gets the primary text colour and a visible underline; the other tab gets the description
     * colour and a hidden underline.
     */
    private void updateTabColors(int position) {

        if(position==0){
            tab1Text.setTextColor(getResources().getColor(R.color.text_primary));
            tab2Text.setTextColor(getResources().getColor(R.color.text_desc));

            DWViewUtils.setViewVisible(tab1Line);
            DWViewUtils.setViewInVisible(tab2Line);

        }else{
            tab1Text.setTextColor(getResources().getColor(R.color.text_desc));
            tab2Text.setTextColor(getResources().getColor(R.color.text_primary));

            DWViewUtils.setViewInVisible(tab1Line);
            DWViewUtils.setViewVisible(tab2Line);
        }
    }



    /**
     * Always has exactly two pages. getItem builds the subscription fragment lazily and otherwise
     * returns whatever mallFragment holds, so replacing that field and then calling
     * notifyDataSetChanged changes what page 1 shows.
     */
    class SubScriptionPagerAdapter extends FragmentStatePagerAdapter {

        SubScriptionPagerAdapter(FragmentManager fm) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
            // state.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }
        @Override
        public Fragment getItem(int position) {
            if(position==0) {
                if(subScriptionFragment==null){
                    subScriptionFragment= MallSubScriptionFragment.newInstance(type,id,subScriptionAvatar,mLogTrack);
                }
                return subScriptionFragment;
            }else{

                if(mallFragment==null){
                    createMallFragment();
                }
                return mallFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Restored pages come back without getItem, so the page-0 reference is taken here.
            // currentFragment is set only when no page has been selected yet, which covers the
            // initial page.
            if (position == 0 && item instanceof MallSubScriptionFragment) {
                subScriptionFragment = (MallSubScriptionFragment) item;
                if (currentFragment == null) {
                    currentFragment = subScriptionFragment;
                }
            }
            return item;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces the pager to recreate pages after notifyDataSetChanged
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


    private void closeActivity() {
       finish();
    }

    /**
     * Set on back key down and read on back key up, so the activity closes only for a back press
     * that began here. A key-up with no matching down goes to the superclass.
     */
    private boolean backKeyPressed = false;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            closeActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Every result is forwarded to the subscription fragment after the superclass has handled it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(subScriptionFragment!=null){
            subScriptionFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * The subscription fragment sees each touch first; when it returns true the event stops there,
     * and the activity's views never receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(subScriptionFragment!=null){
                if(subScriptionFragment.dispatchTouchEvent(ev)){
                    return true;
                }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void addBackLog() {
        super.addBackLog();
        if(currentFragment!=null) {
            currentFragment.addBackLog();
        }
    }

    @Override
    public void resetBackTime() {
        super.resetBackTime();
        if(currentFragment!=null) {
            currentFragment.resetFragmentCreateTime();
        }
    }

    /**
     * Falls back to str_main_tab_youpin when there is no tab info at index 2 or its name is empty.
     */
    private void setTabName(TextView tabTextView){
        if(tabTextView==null){
            return;
        }
        MainTabInfo tabInfo = BTEngine.singleton().getCommonMgr().getMainTabInfo(2);
        if(tabInfo==null || TextUtils.isEmpty(tabInfo.getTabName())){
            tabTextView.setText(R.string.str_main_tab_youpin);
        }else {
            tabTextView.setText(tabInfo.getTabName());
        }
    }


    @Override
    public String getPageName() {
        return "Message_Enterprise_Mall";
    }


    /**
     * Builds the homepage fragment with true and tags it with this page's name as its source.
     */
    private void createMallFragment(){
        mallFragment=
                MallHomepageFragmentV3.newInstance(true);
        mallFragment.setPageFrom(getPageName());
    }

    /**
     * Does nothing once mallFragment is a MallHomepageFragmentImp. Otherwise it replaces the field
     * and hands refreshPagerAdapter to sendMessageOnBase with 500L. Because getItemPosition
     * returns POSITION_NONE, that refresh makes the pager drop the placeholder page and call
     * getItem again, which now returns the new fragment. An exception while scheduling is printed
     * and ignored, and no refresh runs.
     */
    private void ensureMallFragment(){
        if(!(mallFragment instanceof  MallHomepageFragmentImp)){
            createMallFragment();
            try{

                sendMessageOnBase(() -> refreshPagerAdapter(),500L );
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Skipped when the activity is destroyed or finishing, because the refresh runs some time
     * after it was scheduled.
     */
    private void refreshPagerAdapter(){
        if(isDestroyed() || isFinishing() || pagerAdapter==null){
            return;
        }
        pagerAdapter.notifyDataSetChanged();
    }


}
