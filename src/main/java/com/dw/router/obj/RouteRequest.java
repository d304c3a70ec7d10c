/*
 * Collects what one navigation needs: where to launch from (a context, an Activity or either kind
 * of Fragment), the target RouteUrl, the request code, Intent flags, transition animations and a
 * result callback. Setters return this for chaining, and build, go and the for methods hand the
 * request to RouteHub. The callback and any in-memory URL parameters are stored in QbbRouter under
 * this object's hashCode, which is not overridden here, so one request object must be used for the
 * whole navigation. The callback is removed again when routing finds no target.
 */
package com.dw.router.obj;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.dw.router.QbbRouter;
import com.dw.router.callback.Callback;
import com.dw.router.core.RouteHub;
import com.dw.router.provider.IProvider;

import java.util.Map;

public class RouteRequest {
    private Context context;
    private Activity activity;
    private Fragment fragment;
    private androidx.fragment.app.Fragment v4fragment;//兼容support包的Fragment

    private RouteUrl routeUrl;
    /**
     * Null until set, so RouteHub can tell that no request code was given; build with a String
     * sets it to 0.
     */
    private Integer requestCode;
    /**
     * Both stay -1 until withTransition is called.
     */
    private int enterAnim = -1, exitAnim = -1;
    private Integer mFlags;
    private Callback mCallback;

    public RouteRequest setContext(Context context) {
        this.context = context;
        // An Activity context is also recorded as the activity, so getActivity works for callers
        // that only set a context.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        return this;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Activity getActivity() {
        return activity;
    }

    public androidx.fragment.app.Fragment getV4fragment() {
        return v4fragment;
    }

    /**
     * Falls back in order through the explicit context, the activity, the framework Fragment and
     * then the androidx Fragment, returning null when none is set. On API 23 and later the
     * framework Fragment's getContext is used, since that level added it; earlier versions use its
     * Activity.
     */
    public Context getContext() {
        if (null != context) {
            return context;
        } else if (null != activity) {
            return activity;
        } else if (null != fragment) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return fragment.getContext();
            } else {
                return fragment.getActivity();
            }
        } else if (null != v4fragment) {
            return v4fragment.getContext();
        }
        return null;
    }

    public RouteRequest setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public RouteRequest setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public RouteRequest setFragment(androidx.fragment.app.Fragment fragment) {
        this.v4fragment = fragment;
        return this;
    }

    public RouteUrl getRouteUrl() {
        return routeUrl;
    }

    public RouteRequest setRouteUrl(RouteUrl url) {
        this.routeUrl = url;
        return this;
    }

    public Integer getRequestCode() {
        return requestCode;
    }

    public RouteRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * Sets the launch flags for this operation. Flags can be any combination of
     * {@link Intent}'s {@code FLAG_ACTIVITY_*} flags.
     *
     * @param flags {@link Intent} flag values
     * @return this request for chaining
     */
    public RouteRequest withFlags(int flags) {
        this.mFlags = flags;
        return this;
    }

    public Integer getFlags() {
        return mFlags;
    }

    public RouteRequest withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;

        return this;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public RouteRequest withCallback(Callback callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * 将String地址转为RouteUrl，http/https地址包装为webview路由
     *
     * @param url 地址
     * @return 当前请求
     */
    @Deprecated
    public RouteRequest setUrl(String url) {
        //当作一个真正的网页进行地址跳转
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            // The http or https address is appended as it is, becoming the url parameter value of
            // the webview route.
            url = "qbb6url://webview?url=" + url;
        }
        // Any other string, including a null or empty one, reaches RouteUrl.Builder unchanged.
        routeUrl = new RouteUrl.Builder(url).build();
        return this;
    }

    public RouteRequest build(String url) {
        return build(url, 0);
    }

    /**
     * The callback must already be set through withCallback before build is called, or nothing is
     * saved here.
     */
    public RouteRequest build(String url, int requestCode) {
        setUrl(url).setRequestCode(requestCode);
        if (null != mCallback) {
            QbbRouter.saveCallback(hashCode(), mCallback);
        }
        return this;
    }

    public RouteRequest build(RouteUrl routeUrl) {
        this.setRouteUrl(routeUrl);
        if (null != mCallback) {
            QbbRouter.saveCallback(hashCode(), mCallback);
        }
        return this;
    }

    public RouteRequest build(RouteUrl routeUrl, int requestCode) {
        setRouteUrl(routeUrl).setRequestCode(requestCode);
        if (null != mCallback) {
            QbbRouter.saveCallback(hashCode(), mCallback);
        }
        return this;
    }

    public IProvider forProvider() {
        return RouteHub.forProvider(this);
    }

    public Intent forIntent() {
        Intent intent = RouteHub.forIntent(this);
        // An Intent with no component means no target was resolved, so the saved callback is
        // dropped. This relies on RouteHub always returning an Intent object.
        if (intent.getComponent() == null) {
            QbbRouter.removeCallback(this.hashCode());
        }
        return intent;
    }

    public Fragment forFragment() {
        Fragment fragment = RouteHub.forFragment(this);
        // A null Fragment means the route did not resolve, so the saved callback is dropped.
        if (null == fragment) {
            QbbRouter.removeCallback(this.hashCode());
        }
        return fragment;
    }

    public androidx.fragment.app.Fragment forFragmentV4() {
        androidx.fragment.app.Fragment fragment = RouteHub.forFragmentV4(this);
        if (null == fragment) {
            QbbRouter.removeCallback(this.hashCode());
        }
        return fragment;
    }

    public boolean go() {
        return go(null);
    }

    public boolean go(Integer requestCode) {
        // A null requestCode keeps whatever code was set before. The callback and memory params
        // are saved before RouteHub.go so the target can find them by this request's hashCode; on
        // failure only the callback is removed.
        if (null != requestCode) {
            setRequestCode(requestCode);
        }
        if (null != mCallback) {
            QbbRouter.saveCallback(this.hashCode(), mCallback);
        }
        if (null != routeUrl) {
            Map<String, Object> memoryParams = routeUrl.getMemoryParams();
            if (null != memoryParams && !memoryParams.isEmpty()) {
                QbbRouter.saveRouteMemoryParams(this.hashCode(), memoryParams);
            }
        }
        boolean result = RouteHub.go(this);
        if (!result) {
            QbbRouter.removeCallback(this.hashCode());
        }
        return result;
    }
}
