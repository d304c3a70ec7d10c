/*
 * Shows one logistics-tracking web page inside a BTWebView, taking the address from the
 * "webview_url" intent extra. Only addresses that ConfigUtils.isQbbScheme accepts are loaded, both
 * at start and when the page navigates; anything else brings up the empty view. When a page
 * finishes loading, the title bar takes the page title, and its left item switches between a close
 * label and a back icon. The left item, the back key and the close label all simply finish the
 * activity; none of them walks back through web history.
 */
package com.dw.btime.mall.controller.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.bridge.utils.ModuleUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.mall.R;
import com.dw.core.utils.NetWorkUtils;

public class MallLogisticsActivity extends BaseActivity{
    private TitleBarV1 titleBar;
    private BTWebView webView;
    private View emptyView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // May be null or empty, in which case the check at the end of onCreate shows the empty
        // view instead of loading.
        String url = getIntent().getStringExtra("webview_url");
		
		setContentView(R.layout.mall_logistics);
        emptyView = findViewById(R.id.empty);
        DWViewUtils.setOnTouchListenerReturnTrue(emptyView);
        titleBar = findViewById(R.id.title_bar);
		webView = findViewById(R.id.webview);
		webView.setBTWebViewListener(new BTWebViewListener() {
            @Override
            public void onPageStarted(BTWebView view, String url, Bitmap favicon) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(BTWebView view, String url) {
                // The tracking id is added before the scheme check, so the check and the load both
                // use the rewritten address.
                url = ModuleUtils.addTrackIdToURL(MallLogisticsActivity.this, url);
                if (!TextUtils.isEmpty(url)) {
                    if (ConfigUtils.isQbbScheme(url)) {
                        view.changeWebMinHeight(url);
                        view.loadUrl(url);
                    } else {
                        // A non-matching link is not opened at all; the page is covered by the
                        // empty view.
                        DWViewUtils.setEmptyViewVisible(emptyView, MallLogisticsActivity.this, true, true);
                    }
                }
                // Always true, so the web view never follows a link by itself: it either loads the
                // link here or does nothing.
                return true;
            }

            @Override
            public void onProgressChanged(BTWebView view, int newProgress) {

            }

            @Override
            public void onReceivedError(BTWebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            }

            @Override
            public void onPageFinished(BTWebView view, String url) {
                // Runs after each load, so the left item reflects whether the web view now has
                // history.
                updateLeftButton(view.canGoBack());
            }

            @Override
            public void onReceivedTitle(BTWebView view, String title) {
                titleBar.setTitleText(title);
            }

            @Override
            public boolean shouldLoadingBTUrl(BTWebView view, String url) {
                return false;
            }
        });
        if(webView != null){
            updateLeftButton(webView.canGoBack());
        }
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);

        // Sets the empty view by network state first; the URL check below can still show it even
        // when the network is up.
        if(!NetWorkUtils.networkIsAvailable(this)) {
            DWViewUtils.setEmptyViewVisible(emptyView,this, true, true);
        }else {
            DWViewUtils.setEmptyViewVisible(emptyView,this, false, false);
        }
        if (!TextUtils.isEmpty(url) && ConfigUtils.isQbbScheme(url)) {
            webView.changeWebMinHeight(url);
            webView.loadUrl(url);
        } else {
            DWViewUtils.setEmptyViewVisible(emptyView,this, true, true);
        }
	}

    private void updateLeftButton(boolean canBack) {
        // Clears the old item first, so repeated calls after each page load don't stack left
        // items.
        titleBar.removeLeft();
        if (canBack) {
            titleBar.addLeftText(R.string.str_close, getResources().getColor(R.color.text_assist));
        } else {
            titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                back();
            }
        });
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Finishes on release of the back key and returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Gives the web view a chance to free its resources when the screen goes away.
        if (webView != null) {
            webView.onDestroy();
        }
	}

	private void back() {
	    finish();
	}


	@Override
	public String getPageName() {
		return "Mall_Logistics";
	}
}
