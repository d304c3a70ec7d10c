/*
 * Shows the user's coupons on two swipeable pages, active and history, with a tab bar that follows
 * the pager and drives it. The pager adapter creates the two page views lazily and keeps them in
 * pageViews. The activity forwards events to those pages: coupon-list replies from the message
 * receiver, a refresh after the get-coupon screen returns OK, onDeteleCoupon with the id returned
 * from order detail, and resume calls to the page on screen. onDestroy clears the manager's coupon
 * cache and tears the pages down.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.mall.R;
import com.dw.btime.mall.config.MallRequestCode;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.view.MallCouponActiveView;
import com.dw.btime.mall.view.MallCouponBaseView;
import com.dw.btime.mall.view.MallCouponHistoryView;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;

public class MallCouponTabActivity extends BTListBaseActivity {
    private ViewPager pager;
    /**
     * Index 0 holds the active page and index 1 the history page. It is null until the first
     * instantiateItem and is set to null again in onDestroy.
     */
    private View[] pageViews;
    private TabLayout tabBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_coupon_tab);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_mall_coupon_my_coupon);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
               back();
            }
        });
        titleBar.addRightText(R.string.str_title_coupon_tab_title, getResources().getColor(R.color.text_primary));
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                Intent intent = new Intent(MallCouponTabActivity.this,MallGetCouponActivity.class);
                // A RESULT_OK from this screen makes onActivityResult refresh every page.
                startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_GET_COUPON);
            }
        });
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new CouponPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step with swipes; the tab listener below does the reverse.
                tabBar.selectTab(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setCurrentItem(0);
        tabBar = (TabLayout) findViewById(R.id.cheap_tablayout);
        // Tab order must match the pager indices: active first, history second.
        ArrayList<String> titles = new ArrayList<>();
        if(titles.isEmpty()){
            titles.add(getResources().getString(R.string.str_mall_coupon_active));
            titles.add(getResources().getString(R.string.str_mall_coupon_history));
        }
        tabBar.setTabs(titles);
        tabBar.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Negative tab positions are ignored.
                if(position >= 0){
                    if(pager != null) {
                        pager.setCurrentItem(position);
                    }
                }
            }
            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    public void loadBTUrl(String url){
        // Delegates to the four-argument overload with fixed extra arguments.
        loadBTUrl(url, 1, Integer.MIN_VALUE, false);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/mall/coupon/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Each created page that is a MallCouponBaseView receives every coupon-list reply.
                if (pageViews != null) {
                    for (int i = 0; i < pageViews.length; i++) {
                        if (pageViews[i] != null && pageViews[i] instanceof MallCouponBaseView) {
                            ((MallCouponBaseView) pageViews[i]).onCouponGeted(message);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager's coupon cache is cleared on exit. Pages get onDestory, then the array is
        // set to null, so later messages and results reach no page.
        MallMgr.getInstance().clearCouponCache();
        if (pageViews != null) {
            for (int i = 0; i < pageViews.length; i++) {
                if (pageViews[i] instanceof MallCouponBaseView) {
                    ((MallCouponBaseView) pageViews[i]).onDestory();
                }
            }
            pageViews = null;
        }

        if(pager != null){
            pager.setAdapter(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MallRequestCode.REQUEST_CODE_TO_GET_COUPON) {
            if (pageViews != null) {
                for (int i = 0; i < pageViews.length; i++) {
                    if (pageViews[i] != null && pageViews[i] instanceof MallCouponBaseView) {
                        ((MallCouponBaseView) pageViews[i]).onRefreshCoupon();
                    }
                }
            }
        } else if(requestCode == MallRequestCode.REQUEST_CODE_TO_ORDER_DETAIL){
            if(data != null){
                // Falls back to 0 when order detail returns no coupon id; every page still
                // receives the call.
                long cid = data.getLongExtra("mall_coupon_id", 0L);
                if (pageViews != null) {
                    for (int i = 0; i < pageViews.length; i++) {
                        if (pageViews[i] != null && pageViews[i] instanceof MallCouponBaseView) {
                            ((MallCouponBaseView) pageViews[i]).onDeteleCoupon(cid);
                        }
                    }
                }
            }
        }
    }

    private void back() {
        finish();
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    class CouponPagerAdapter extends PagerAdapter {

        private CouponPagerAdapter() {}

        /**
         * Reuses the cached view for the position or creates it. The view itself is returned as
         * the page key, so isViewFromObject matches pages by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (pageViews == null) {
                pageViews = new View[2];
            }
            View view = null;
            if (position >= 0 && position < pageViews.length) {
                view = pageViews[position];
            }
            if (view == null) {
                if (position == 0) {
                    view = new MallCouponActiveView(MallCouponTabActivity.this);
                } else if (position == 1) {
                    view = new MallCouponHistoryView(MallCouponTabActivity.this);
                }
                // Cached so a page scrolled away and back keeps the same view and its state.
                pageViews[position] = view;
            }
            if (view != null) {
                ((ViewPager) container).addView(view, 0);
            }
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the view from the container but keeps it in pageViews for reuse.
            if (pageViews == null) return;
            if (position < 0 || position >= pageViews.length) return;
            View view = pageViews[position];
            if (view != null) {
                ((ViewPager) container).removeView(view);
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the size of pageViews.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Opens order detail only for a positive coupon id, flagged as coming from the coupon screen.
     * Its result comes back under REQUEST_CODE_TO_ORDER_DETAIL.
     */
    public void onGetOrder(long cid){
        if(cid > 0){
            Intent intent = new Intent(this,MallOrderDetailListActivity.class);
            intent.putExtra("mall_from_coupon", true);
            intent.putExtra("mall_coupon_id", cid);
            startActivityForResult(intent, MallRequestCode.REQUEST_CODE_TO_ORDER_DETAIL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pager == null){
            return;
        }
        // Only the page on screen is resumed: index 0 resumes the active view and index 1 the
        // history view.
        int index = pager.getCurrentItem();
        if(pageViews != null){
            for(int i = 0; i < pageViews.length; i++){
                if(pageViews[i] != null) {
                    if(index ==0){
                        if(pageViews[i] instanceof MallCouponActiveView){
                            ((MallCouponActiveView)pageViews[i]).onResume();
                        }
                    }else if(index ==1){
                        if(pageViews[i] instanceof MallCouponHistoryView){
                            ((MallCouponHistoryView)pageViews[i]).onResume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getPageName(){return "Mall_Coupon";}

    public interface OnMallCouponGetListener {
        void onCouponGeted(Message message);
    }
}
