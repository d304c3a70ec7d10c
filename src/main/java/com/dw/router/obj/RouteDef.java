/*
 * Describes one route and, for provider routes, calls into the target class by reflection. A
 * RouteDef stores the URL, the target class and a priority, and isActivity, isService and
 * isFragment classify the target by assignability. For providers, servicesMap maps a service name
 * to a method name. go and callMethod share the same steps: find the static init method named by
 * providerInitMtd, check that it returns the target class, build the object through Util.create,
 * cache it in instanceObject when isInstance is set, then invoke the method found by name on that
 * object. All setup must be finished before go or callMethod runs, since both read the fields only
 * at call time.
 */
package com.dw.router.obj;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.dw.router.Util;
import com.dw.router.provider.IProvider;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

@SuppressWarnings("rawtypes")
public class RouteDef implements IProvider {
    public static final int PRIORITY_DEFAULT = 0;
    private String url;
    private Class clazz;
    private boolean isProvider;
    private int priority = PRIORITY_DEFAULT;
    /**
     * Created on the first addService call, so it stays null for routes that have no services;
     * getServiceMethod then returns null.
     */
    private ArrayMap<String, String> servicesMap;
    private String providerInitMtd;//init method to get the Provider instance
    private boolean constructWithCtx;// is provider's construct method need context param
    private boolean isInstance;// is provider use same instance in application
    /**
     * Holds the provider object after the first successful build when isInstance is true.
     * Otherwise it stays null and each call builds a new object.
     */
    private Object instanceObject;
    public RouteDef(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setProviderInitMtd(String providerInitMtd) {
        this.providerInitMtd = providerInitMtd;
    }

    public String getProviderInitMtd() {
        return providerInitMtd;
    }

    public boolean isConstructWithCtx() {
        return constructWithCtx;
    }

    public void setConstructWithCtx(boolean constructWithCtx) {
        this.constructWithCtx = constructWithCtx;
    }

    public void addService(String serviceName, String methodName) {
        if (null == servicesMap) {
            servicesMap = new ArrayMap<>();
        }
        // Null or empty names are dropped silently, though the map has already been created.
        if (!TextUtils.isEmpty(serviceName) && !TextUtils.isEmpty(methodName)) {
            servicesMap.put(serviceName, methodName);
        }
    }

    /**
     * Returns null when no services were added, when the name is empty, or when the name is
     * unknown.
     */
    public String getServiceMethod(String serviceName) {
        if (null != servicesMap && !TextUtils.isEmpty(serviceName)) {
            return servicesMap.get(serviceName);
        }
        return null;
    }

    public void setProvider(boolean provider) {
        isProvider = provider;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class cls) {
        this.clazz = cls;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isProvider() {
        return isProvider;
    }

    public boolean isInstance() {
        return isInstance;
    }

    public void setInstance(boolean isInstance) {
        this.isInstance = isInstance;
    }

    public boolean isService() {
        return clazz != null && Service.class.isAssignableFrom(clazz);
    }

    public boolean isActivity() {
        return clazz != null && Activity.class.isAssignableFrom(clazz);
    }

    /**
     * Both the framework Fragment and the androidx Fragment count, so a target of either kind is
     * reported as a fragment.
     */
    public boolean isFragment() {
        return clazz != null && (Fragment.class.isAssignableFrom(clazz)
                || androidx.fragment.app.Fragment.class.isAssignableFrom(clazz));
    }

    @Override
    public void go(Context context, RouteUrl url) {
        // go only acts when a method is registered under the service name go; otherwise the call
        // does nothing.
        String targetMethodName = getServiceMethod("go");
        Class clazzCache = clazz;
        if (null != clazzCache && !TextUtils.isEmpty(targetMethodName)) {
            String methodName = getProviderInitMtd();
            if (TextUtils.isEmpty(methodName)) {
                Log.e("QBBRouter", "callMethod: can't find the construct method of the Provider(" + clazz.getName() + "), please use @ProviderInit Annotation to mark the init Method");
                return;
            }
            //invoke method
            Object clazzObj = instanceObject;
            if (null == clazzObj) {
                Method initMtd = null;
                try {
                    // With constructWithCtx false the init method must take no arguments; with it
                    // true it must take exactly one Context. getDeclaredMethod searches only this
                    // class, not its superclasses.
                    if (!isConstructWithCtx()) {
                        initMtd = clazzCache.getDeclaredMethod(methodName);
                    } else {
                        initMtd = clazzCache.getDeclaredMethod(methodName, Context.class);
                    }
                    // A non-static init method is rejected by clearing initMtd, which leads to the
                    // not-found log below. A static one must return exactly the target class, so a
                    // method returning a supertype or a subtype fails.
                    boolean isStatic = Modifier.isStatic(initMtd.getModifiers());
                    if (isStatic) {
                        Class<?> returnType = initMtd.getReturnType();
                        if (returnType != clazzCache) {
                            Log.e("QBBRouter", "the return Type of the init Method for the Provider(" + clazzCache + ") is not correct");
                            return;
                        }
                    } else {
                        initMtd = null;
                    }
                } catch (NoSuchMethodException e) {
                    //no operation
                }
                if (null == initMtd) {
                    Log.e("QBBRouter", "callMethod go: can't find the construct method of the Provider(" + clazzCache.getName() + "), please check whether it exists and make sure the method is static");
                    return;
                } else {
                    //create object and start invoke
                    if (!isConstructWithCtx()) {
                        // The Context passed to go is forwarded only when the init method takes
                        // one.
                        clazzObj = Util.create(initMtd, null);
                    } else {
                        clazzObj = Util.create(initMtd, context);
                    }
                    // Only an isInstance route caches the object. The cache is checked first on
                    // later calls, so init runs once for such routes.
                    if (isInstance) {
                        instanceObject = clazzObj;
                    }
                }
            }
            if (null == clazzObj) {
                Log.w("QBBRouter", "callMethod go: init Provider failed");
                return;
            }

            //methods
            Method[] methods = clazzCache.getDeclaredMethods();
            for (Method iterator : methods) {
                if (null != iterator && targetMethodName.equals(iterator.getName())) {
                    try {
                        iterator.invoke(clazzObj, url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w("QBBRouter", "callMethod go: invoke method fail:" + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public <T> T callMethod(Context context, String serviceName, Class<T> returnType, Object... params) {
        // Unlike go, the service name comes from the caller and the result is typed by returnType.
        // Null is returned on every failure path, so a caller cannot tell a failure from a method
        // that returned null.
        String targetMethodName = getServiceMethod(serviceName);
        Class clazzCache = clazz;
        if (null != clazzCache && !TextUtils.isEmpty(targetMethodName)) {
            String methodName = getProviderInitMtd();
            if (TextUtils.isEmpty(methodName)) {
                Log.e("QBBRouter", "callMethod: can't find the construct method of the Provider(" + clazz.getName() + "), please use @ProviderInit Annotation to mark the init Method");
                return null;
            }
            //invoke method
            Object clazzObj = instanceObject;
            if (null == clazzObj) {
                Method initMtd = null;
                try {
                    if (!isConstructWithCtx()) {
                        initMtd = clazzCache.getDeclaredMethod(methodName);
                    } else {
                        initMtd = clazzCache.getDeclaredMethod(methodName, Context.class);
                    }
                    boolean isStatic = Modifier.isStatic(initMtd.getModifiers());
                    if (isStatic) {
                        Class<?> returnType2 = initMtd.getReturnType();
                        if (returnType2 != clazzCache) {
                            Log.e("QBBRouter", "the return Type of the init Method for the Provider(" + clazzCache + ") is not correct");
                            return null;
                        }
                    } else {
                        initMtd = null;
                    }
                } catch (NoSuchMethodException e) {
                    //no operation
                }
                if (null == initMtd) {
                    Log.e("QBBRouter", "callMethod: can't find the construct method of the Provider(" + clazzCache.getName() + "), please check whether it exists and make sure the method is static");
                    return null;
                } else {
                    //create object and start invoke
                    if (!isConstructWithCtx()) {
                        clazzObj = Util.create(initMtd, null);
                    } else {
                        clazzObj = Util.create(initMtd, context);
                    }
                    if (isInstance) {
                        instanceObject = clazzObj;
                    }
                }
            }
            if (null == clazzObj) {
                Log.w("QBBRouter", "callMethod: init Provider failed");
                return null;
            }

            //methods
            Method[] methods = clazzCache.getDeclaredMethods();
            // A method matches only if it has the name, carries the router's Service annotation
            // and has the requested return type after boxing. For example, a method returning int
            // matches a request for Integer.class, and void matches Void.class. The first match
            // that invokes without an exception wins; a failing match is logged and the search
            // continues.
            for (Method iterator : methods) {
                if (null != iterator && targetMethodName.equals(iterator.getName())
                        && iterator.isAnnotationPresent(com.dw.router.annotation.Service.class)
                        && transBasicClass(iterator.getReturnType()) == transBasicClass(returnType)) {
                    try {
                        // The cast is unchecked. params become the invoked method's arguments, so
                        // their count and types must fit it, or invoke throws and the exception is
                        // caught below.
                        return (T) iterator.invoke(clazzObj, params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.w("QBBRouter", "callMethod: invoke method fail:" + e.getMessage());
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps primitive types, void included, to their wrapper classes and returns any other class
     * unchanged, so the primitive and boxed forms compare equal.
     */
    private Class<?> transBasicClass(Class<?> returnType) {
        if (returnType == int.class) {
            return Integer.class;
        } else if (returnType == short.class) {
            return Short.class;
        } else if (returnType == byte.class) {
            return Byte.class;
        } else if (returnType == long.class) {
            return Long.class;
        } else if (returnType == float.class) {
            return Float.class;
        } else if (returnType == double.class) {
            return Double.class;
        } else if (returnType == boolean.class) {
            return Boolean.class;
        } else if (returnType == void.class) {
            return Void.class;
        } else {
            return returnType;
        }
    }
}
