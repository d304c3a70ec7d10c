/*
 * Resolves a RouteRequest's URL to a registered RouteDef and turns it into an action: starting an
 * activity or service, building an Intent or fragment, or handing back a provider. Each public
 * entry point takes the request's RouteUrl, calls matchRoute for the priority-sorted matches from
 * RealRouteMap, and uses the first one. The setParams overloads copy the URL's parameters into
 * Intent extras or fragment arguments. go() also launches the built Intent through startIntent,
 * which picks a launcher (fragment, activity or plain context) from whatever the request carries.
 * A missing URL or no match yields null, false or an empty Intent instead of an exception.
 */
package com.dw.router.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dw.router.Logger;
import com.dw.router.obj.RouteDef;
import com.dw.router.obj.RouteRequest;
import com.dw.router.obj.RouteUrl;
import com.dw.router.provider.DefaultProvider;
import com.dw.router.provider.IProvider;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * router center
 **/
public class RouteHub {

    /**
     * Static-only hub; the private constructor blocks instantiation.
     */
    private RouteHub() {
    }

    //====================== in fact to do route ============================================
    public static IProvider forProvider(RouteRequest request) {
        // Returns the first matched RouteDef itself as the provider, without checking its provider
        // flag; a null URL returns null, while no match falls back to
        // DefaultProvider.DEFAULT_INSTANCE.
        final RouteUrl routeUrl = request.getRouteUrl();
        if (routeUrl == null) {
            return null;
        }
        final List<RouteDef> routeDefs = matchRoute(routeUrl);
        if (!routeDefs.isEmpty()) {
            RouteDef def = routeDefs.get(0);
            if (def != null) {
                return def;
            }
        }
        Logger.w("can't find the Provider Impl, use Default");
        return DefaultProvider.DEFAULT_INSTANCE;
    }

    /**
     * Returns true only when an activity or service was actually started. A provider route is
     * dispatched through RouteDef.go with the request's context and still returns false, so
     * callers cannot tell that case apart from a failed lookup.
     */
    public static boolean go(RouteRequest request) {
        final RouteUrl routeUrl = request.getRouteUrl();
        if (routeUrl == null) {
            return false;
        }
        final List<RouteDef> routeDefs = matchRoute(routeUrl);
        if (routeDefs.isEmpty()) {
            return false;
        }
        // After matchRoute's ascending sort, get(0) holds the lowest priority value; with equal
        // priorities the earliest registered module wins.
        RouteDef routeDef = routeDefs.get(0);
        if (routeDef.isProvider()) {
            routeDef.go(request.getContext(), routeUrl);
            return false;
        } else {
            final Intent intent = newIntent(request, routeDef);
            // newIntent never returns null, but it returns a bare Intent when it found no context;
            // that Intent has no component, so this check stops the start attempt.
            return intent.getComponent() != null && startIntent(request, intent, routeDef);
        }
    }

    /**
     * Chooses who performs the start from the sources the request holds, in a fixed order per kind
     * of target, and returns false when none of them applies.
     */
    private static boolean startIntent(RouteRequest request, Intent intent, RouteDef def) {
        final Integer defKey = request.getRequestCode();
        final Context context = request.getContext();
        final Activity activity = request.getActivity();
        final Fragment fragmentSupport = request.getV4fragment();
        final android.app.Fragment fragment = request.getFragment();

        // Services start only through an Activity: the request's activity first, then the
        // framework fragment's, then the support fragment's. A fragment whose getActivity() is
        // null ends the search with false, and a request holding only a Context cannot start a
        // service.
        if (def.isService()) {
            if (activity != null) {
                activity.startService(intent);
                return true;
            } else if (fragment != null) {
                Activity aty = fragment.getActivity();
                if (aty != null) {
                    aty.startService(intent);
                    return true;
                }
            } else if (fragmentSupport != null) {
                Activity aty = fragmentSupport.getActivity();
                if (aty != null) {
                    aty.startService(intent);
                    return true;
                }
            }
        } else if (def.isActivity()) {
            // Fragments are tried before the activity so that startActivityForResult delivers the
            // result to the fragment. A request code that is null or below zero means a plain
            // startActivity; code 0 still starts for a result.
            if (fragment != null) {
                if (defKey != null && defKey >= 0) {
                    fragment.startActivityForResult(intent, defKey);
                } else {
                    fragment.startActivity(intent);
                }
                return true;
            } else if (fragmentSupport != null) {
                if (defKey != null && defKey >= 0) {
                    fragmentSupport.startActivityForResult(intent, defKey);
                } else {
                    fragmentSupport.startActivity(intent);
                }
                return true;
            } else if (activity != null) {
                if (defKey != null && defKey >= 0) {
                    activity.startActivityForResult(intent, defKey);
                    // The transition is overridden only on this activity path, and only when both
                    // animation ids are 0 or more.
                    if (request.getEnterAnim() >= 0 && request.getExitAnim() >= 0) {
                        activity.overridePendingTransition(request.getEnterAnim(), request.getExitAnim());
                    }
                } else {
                    activity.startActivity(intent);
                    if (request.getEnterAnim() >= 0 && request.getExitAnim() >= 0) {
                        activity.overridePendingTransition(request.getEnterAnim(), request.getExitAnim());
                    }
                }
                return true;
            } else if (context instanceof Activity) {
                context.startActivity(intent);
                return true;
            } else if (context instanceof ContextWrapper) {
                final Context context1 = ((ContextWrapper) context).getBaseContext();
                if (context1 instanceof Activity) {
                    context1.startActivity(intent);
                } else {
                    // Outside an Activity, Android needs FLAG_ACTIVITY_NEW_TASK to start an
                    // activity; setFlags replaces any flags newIntent copied from the request.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                return true;
            }
        }
        // Reached when the def is neither a service nor an activity, or when no usable launcher
        // was found.
        return false;
    }

    /**
     * Writes the URL path under QbbRoute_Url, then each parameter with a non-empty key and a
     * non-null value as a typed extra. The instanceof order matters: String comes before
     * CharSequence, Bundle before Parcelable because Bundle is Parcelable, and arrays before
     * Serializable because every Java array is Serializable, so an int[] becomes an int-array
     * extra. Unlisted scalars such as Boolean fall through to the Serializable branch.
     */
    private static void setParams(Intent router, RouteUrl url) {
        if (url == null) {
            return;
        }
        router.putExtra("QbbRoute_Url", url.getUriPath());
        final Map<String, Object> params = url.getParams();
        if (params == null || params.isEmpty()) {
            return;
        }

        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            final Object value = params.get(key);
            if (value == null) {
                continue;
            }
            if (value instanceof Byte) {
                router.putExtra(key, (Byte) value);
            } else if (value instanceof Integer) {
                router.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                router.putExtra(key, (Long) value);
            } else if (value instanceof Short) {
                router.putExtra(key, (Short) value);
            } else if (value instanceof Float) {
                router.putExtra(key, (Float) value);
            } else if (value instanceof Double) {
                router.putExtra(key, (Double) value);
            } else if (value instanceof String) {
                router.putExtra(key, (String) value);
            } else if (value instanceof CharSequence) {
                router.putExtra(key, (CharSequence) value);
            } else if (value instanceof Bundle) {
                router.putExtra(key, (Bundle) value);
            } else if (value instanceof Parcelable) {
                router.putExtra(key, (Parcelable) value);
            } else if (value.getClass().isArray()) {
                Class type = value.getClass().getComponentType();
                if (type == int.class) {
                    int[] ret = (int[]) value;
                    router.putExtra(key, ret);
                } else if (type == long.class) {
                    long[] ret = (long[]) value;
                    router.putExtra(key, ret);
                } else if (type == byte.class) {
                    byte[] ret = (byte[]) value;
                    router.putExtra(key, ret);
                } else if (type == float.class) {
                    float[] ret = (float[]) value;
                    router.putExtra(key, ret);
                } else if (type == double.class) {
                    double[] ret = (double[]) value;
                    router.putExtra(key, ret);
                } else if (type == short.class) {
                    short[] ret = (short[]) value;
                    router.putExtra(key, ret);
                } else if (type == boolean.class) {
                    boolean[] ret = (boolean[]) value;
                    router.putExtra(key, ret);
                } else if (String.class.isAssignableFrom(type)) {
                    String[] ret = (String[]) value;
                    router.putExtra(key, ret);
                } else if (CharSequence.class.isAssignableFrom(type)) {
                    CharSequence[] ret = (CharSequence[]) value;
                    router.putExtra(key, ret);
                } else if (Parcelable.class.isAssignableFrom(type)) {
                    Parcelable[] ret = (Parcelable[]) value;
                    router.putExtra(key, ret);
                } else {
                    Logger.w("find an unsupported param value:\nroute: " + url.toString() + "\nunsupported key: " + key);
                }
            } else if (value instanceof Serializable) {
                router.putExtra(key, (Serializable) value);
            } else {
                Logger.w("find an unsupported param value:\nroute: " + url.toString() + "\nunsupported key: " + key);
            }
        }
    }

    /**
     * Same mapping as the Intent overload, but into fragment arguments through the Bundle's typed
     * put methods, with QbbRoute_Url written first.
     */
    private static void setParams(Bundle router, RouteUrl url) {
        if (url == null) {
            return;
        }
        router.putString("QbbRoute_Url", url.getUriPath());
        final Map<String, Object> params = url.getParams();
        if (params == null || params.isEmpty()) {
            return;
        }

        for (String key : params.keySet()) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            final Object value = params.get(key);
            if (value == null) {
                continue;
            }
            if (value instanceof Byte) {
                router.putByte(key, (Byte) value);
            } else if (value instanceof Integer) {
                router.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                router.putLong(key, (Long) value);
            } else if (value instanceof Short) {
                router.putShort(key, (Short) value);
            } else if (value instanceof Float) {
                router.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                router.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                router.putString(key, (String) value);
            } else if (value instanceof CharSequence) {
                router.putCharSequence(key, (CharSequence) value);
            } else if (value instanceof Bundle) {
                router.putBundle(key, (Bundle) value);
            } else if (value instanceof Parcelable) {
                router.putParcelable(key, (Parcelable) value);
            } else if (value.getClass().isArray()) {
                Class type = value.getClass().getComponentType();
                if (type != null) {
                    if (type == int.class) {
                        int[] ret = (int[]) value;
                        router.putIntArray(key, ret);
                    } else if (type == long.class) {
                        long[] ret = (long[]) value;
                        router.putLongArray(key, ret);
                    } else if (type == byte.class) {
                        byte[] ret = (byte[]) value;
                        router.putByteArray(key, ret);
                    } else if (type == float.class) {
                        float[] ret = (float[]) value;
                        router.putFloatArray(key, ret);
                    } else if (type == double.class) {
                        double[] ret = (double[]) value;
                        router.putDoubleArray(key, ret);
                    } else if (type == short.class) {
                        short[] ret = (short[]) value;
                        router.putShortArray(key, ret);
                    } else if (type == boolean.class) {
                        boolean[] ret = (boolean[]) value;
                        router.putBooleanArray(key, ret);
                    } else if (String.class.isAssignableFrom(type)) {
                        String[] ret = (String[]) value;
                        router.putStringArray(key, ret);
                    } else if (CharSequence.class.isAssignableFrom(type)) {
                        CharSequence[] ret = (CharSequence[]) value;
                        router.putCharSequenceArray(key, ret);
                    } else if (Parcelable.class.isAssignableFrom(type)) {
                        Parcelable[] ret = (Parcelable[]) value;
                        router.putParcelableArray(key, ret);
                    } else if (value instanceof Serializable) {
                        router.putSerializable(key, (Serializable) value);
                    } else {
                        Logger.w("find an unsupported param value:\nroute: " + url.toString() + "\nunsupported key: " + key);
                    }
                }
            } else if (value instanceof Serializable) {
                router.putSerializable(key, (Serializable) value);
            } else {
                Logger.w("find an unsupported param value:\nroute: " + url.toString() + "\nunsupported key: " + key);
            }
        }
    }

    /**
     * Looks the exact uri path up in every module and sorts the hits by ascending priority, with
     * null entries placed last. Collections.sort is stable, so equal priorities keep module
     * registration order; for example, priorities 5 and 0 come out as [0, 5], and callers take the
     * 0.
     */
    private static List<RouteDef> matchRoute(RouteUrl url) {
        final String rawUrl = url.getUriPath();
        final List<RouteDef> routeDefs = RealRouteMap.getInstance().filterUrl(rawUrl);
        if (!routeDefs.isEmpty()) {
            //  高优先级的放在后面
            Collections.sort(routeDefs, new Comparator<RouteDef>() {
                @Override
                public int compare(RouteDef def1, RouteDef def2) {
                    if (def1 != null && def2 != null) {
                        if (def1.getPriority() > def2.getPriority()) {
                            return 1;
                        } else if (def1.getPriority() < def2.getPriority()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else if (def1 != null) {
                        return -1;
                    } else if (def2 != null) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }
        // The match summary, naming each matched class, is built only when logging is enabled.
        if (Logger.ENABLE) {
            final int count = routeDefs.size();
            StringBuilder sb = new StringBuilder();
            sb.append("find " + count + " route matches the url: " + rawUrl);
            for (RouteDef def : routeDefs) {
                if (def != null) {
                    final Class type = def.getClazz();
                    if (type != null) {
                        sb.append(" as ");
                        sb.append(type.getName());
                        sb.append(" ");
                    }
                }
            }
            Logger.i(sb.toString());
        }

        return routeDefs;
    }

    /**
     * Null when the URL is missing, nothing matches, or the first match is not flagged as a
     * fragment; later matches are never tried.
     */
    public static android.app.Fragment forFragment(RouteRequest request) {
        final RouteUrl routeUrl = request.getRouteUrl();
        if (routeUrl == null) {
            return null;
        }
        final List<RouteDef> routeDefs = matchRoute(routeUrl);
        if (routeDefs.isEmpty()) {
            return null;
        }
        final RouteDef def = routeDefs.get(0);
        return newFragment(request, def);
    }

    /**
     * Unlike newFragment, newFragmentV4 does not check isFragment, so any matched class name is
     * passed to Fragment.instantiate.
     */
    public static Fragment forFragmentV4(RouteRequest request) {
        final RouteUrl routeUrl = request.getRouteUrl();
        if (routeUrl == null) {
            return null;
        }
        final List<RouteDef> routeDefs = matchRoute(routeUrl);
        if (routeDefs.isEmpty()) {
            return null;
        }
        final RouteDef def = routeDefs.get(0);
        return newFragmentV4(request, def);
    }

    /**
     * Never returns null: a missing URL or no match gives an empty Intent with no component, which
     * callers can test with getComponent() as go() does.
     */
    public static Intent forIntent(RouteRequest request) {
        final RouteUrl routeUrl = request.getRouteUrl();
        if (routeUrl == null) {
            return new Intent();
        }
        final List<RouteDef> routeDefs = matchRoute(routeUrl);
        if (routeDefs.isEmpty()) {
            return new Intent();
        }
        final RouteDef def = routeDefs.get(0);
        return newIntent(request, def);
    }

    private static android.app.Fragment newFragment(RouteRequest request, RouteDef def) {
        if (def != null && def.getClazz() != null && def.isFragment()) {
            final Class clazz = def.getClazz();
            Bundle bundle = new Bundle();
            // The arguments carry the request's hash code under Route_key, the key newIntent also
            // uses, followed by the URL path and parameters.
            bundle.putSerializable("Route_key", request.hashCode());
            setParams(bundle, request.getRouteUrl());
            return android.app.Fragment.instantiate(request.getContext(), clazz.getName(), bundle);
        }
        return null;
    }

    private static Fragment newFragmentV4(RouteRequest request, RouteDef def) {
        if (def != null && def.getClazz() != null) {
            final Class clazz = def.getClazz();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Route_key", request.hashCode());
            setParams(bundle, request.getRouteUrl());
            return Fragment.instantiate(request.getContext(), clazz.getName(), bundle);
        }
        return null;
    }

    /**
     * Takes the Intent's context from the first source the request holds, in this order: framework
     * fragment, support fragment, activity, plain context. Only that first source is used; if the
     * framework fragment is detached and its getActivity() is null, no Intent is built even when
     * an activity is also present, and an empty Intent is returned.
     */
    private static Intent newIntent(RouteRequest request, RouteDef def) {
        if (def != null && def.getClazz() != null) {
            final RouteUrl url = request.getRouteUrl();
            Intent intent = null;
            final Class clazz = def.getClazz();
            final android.app.Fragment f = request.getFragment();
            if (f == null) {
                final Fragment v4f = request.getV4fragment();
                if (v4f == null) {
                    final Activity activity = request.getActivity();
                    if (activity != null) {
                        intent = new Intent(activity, clazz);
                        setParams(intent, url);
                    } else {
                        final Context context = request.getContext();
                        if (context != null) {
                            intent = new Intent(context, clazz);
                            setParams(intent, url);
                        }
                    }
                } else {
                    final FragmentActivity fa = v4f.getActivity();
                    if (fa != null) {
                        intent = new Intent(fa, clazz);
                        setParams(intent, url);
                    }
                }
            } else {
                final Activity activity = f.getActivity();
                if (activity != null) {
                    intent = new Intent(activity, clazz);
                    setParams(intent, url);
                }
            }
            if (intent != null) {
                // setFlags replaces rather than adds, so request flags overwrite any flags already
                // set; startIntent may overwrite them again for a non-Activity context.
                Integer flags = request.getFlags();
                if (flags != null) {
                    intent.setFlags(flags);
                }
            }
            if (intent != null) {
                intent.putExtra("Route_key", Integer.valueOf(request.hashCode()));
            }
            return intent == null ? new Intent() : intent;
        }
        return new Intent();
    }
}
