/*
 * Shows a web page inside a recycler row using BTWebView, with a progress view while it loads and
 * an empty view when loading fails offline. setInfo starts a load only for a URL that
 * ConfigUtils.isQbbScheme accepts and that differs from the last one loaded. It then hides the web
 * view until the page is reported ready, either by onPageFinished or by onProgressChanged reaching
 * 99. The pageLoaded flag makes the reveal and the relaodImage script call happen once per load.
 * After destroy, the null checks skip the web view calls.
 */
package com.dw.btime.course.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.webview.BTWebView;
import com.dw.btime.config.webview.BTWebViewListener;
import com.dw.btime.course.item.CourseDetailWebInfoItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

public class CourseDetailWebInfoHolder extends BaseRecyclerHolder implements BTWebViewListener{
    private BTWebView webView;
    private View progressView;
    private View emptyView;
    /**
     * False from the start of a load or reload until the first readiness signal. Both setInfo and
     * the retry click reset it.
     */
    private boolean pageLoaded = false;
    private FrameLayout contentView;
    /**
     * Remembers the URL last passed to loadUrl, so rebinding the same item does not reload the
     * page.
     */
    private String loadedUrl;

    public CourseDetailWebInfoHolder(View itemView) {
        super(itemView);
        contentView = (FrameLayout) itemView.findViewById(R.id.content_view);
        progressView = itemView.findViewById(R.id.progress);
        emptyView = itemView.findViewById(R.id.empty);
        webView = ((BTWebView)itemView.findViewById(R.id.web_view));
        webView.setSupportZoom(false);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled (false);
        webView.setBTWebViewListener(this);
    }

    public void setInfo(CourseDetailWebInfoItem item){
        if(item!=null && ConfigUtils.isQbbScheme(item.webUrl)
                && (TextUtils.isEmpty(loadedUrl) || !TextUtils.equals(item.webUrl, loadedUrl) )){
            setProgressVisible(true);
            setEmptyViewVisible(false, false);
            pageLoaded = false;
            if(webView != null){
                webView.loadUrl(item.webUrl);
            }
            IdeaViewUtils.setViewInVisible(webView);
            loadedUrl = item.webUrl;
        }
    }
    private void setEmptyViewVisible(boolean visible, boolean isNetwork){
        // The retry listener reloads the current page and returns to the loading state. It clears
        // pageLoaded so that the next finish or progress signal reveals the view again.
        IdeaViewUtils.setClickableEmptyViewVisible(emptyView, itemView.getContext(), visible, isNetwork, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    webView.reload();
                    pageLoaded = false;
                    setEmptyViewVisible(false, false);
                    setProgressVisible(true);
                }
            }
        });
    }
    private void setProgressVisible(boolean visible){
        if(visible){
            IdeaViewUtils.setViewVisible(progressView);
        }else {
            IdeaViewUtils.setViewGone(progressView);
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(BTWebView webView, String url) {
        return false;
    }

    @Override
    public void onPageStarted(BTWebView webView, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(BTWebView webView, String url) {
        if (!pageLoaded) {
            setProgressVisible(false);
            IdeaViewUtils.setViewVisible(this.webView);
            pageLoaded = true;
            relaodImage();
        }
    }

    @Override
    public void onReceivedError(BTWebView webView, int errorCode, String description, String failingUrl) {
        // An error switches to the empty view only when the network is unavailable. With a
        // connection, the progress view stays as it is.
        if (!DWNetWorkUtils.networkIsAvailable(itemView.getContext())) {
            setEmptyViewVisible(true, true);
        }
    }

    @Override
    public void onReceivedTitle(BTWebView view, String title) {

    }

    @Override
    public void onProgressChanged(BTWebView webView, int newProgress) {
        if (!pageLoaded) {
            // Progress of 99 or more counts as loaded, which can reveal the page before
            // onPageFinished arrives. The flag then keeps onPageFinished from repeating the work.
            if (newProgress >= 99) {
                setProgressVisible(false);
                IdeaViewUtils.setViewVisible(this.webView);
                pageLoaded = true;
                relaodImage();
            }
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

    }

    @Override
    public boolean shouldLoadingBTUrl(BTWebView view, String url) {
        return false;
    }
    public void destroy(){
        if(contentView != null){
            contentView.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    public void relaodImage(){
        if (webView != null) {
            webView.callJSFunction("scrollTopSettedCallBack", "");
        }
    }
}
