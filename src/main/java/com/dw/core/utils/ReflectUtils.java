/*
 * Finds declared methods and fields by class or by class name, makes them accessible, and then
 * invokes methods or reads and writes field values. All lookups go through findMethod and
 * findField. On API 28 and above, these first call Class.getDeclaredMethod or getDeclaredField
 * through reflection, with those Method handles cached in two static fields, and otherwise fall
 * back to a direct call. Each failure is printed and becomes a null return or a no-op, so callers
 * must check for null.
 */
package com.dw.core.utils;

import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {
	/**
	 * Only methods declared by the class itself are found, not inherited ones, because both lookup
	 * paths use getDeclaredMethod.
	 */
	public static Method getMethod(String className, String methodName, Class<?>... parameter_types) {
		Class<?> cls;
		try {
			cls = Class.forName(className);
			return getMethod(cls, methodName, parameter_types);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Method getMethod(Class<?> cls, String methodName, Class<?>... parameter_types) {
		Method method = findMethod(cls, methodName, parameter_types);
		
		if (method != null)
			method.setAccessible(true);

		return method;
	}

	public static Field getField(String className, String fieldName) {
        Class<?> cls;
        try {
			cls = Class.forName(className);
			return getField(cls, fieldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}

	public static Field getField(Class<?> cls, String fieldName) {
		Field field = findField(cls, fieldName);

		if (field != null)
			field.setAccessible(true);
		return field;
	}

	/**
	 * Looks up a method with no parameters and calls it with no arguments; for a static method the
	 * receiver can be null.
	 */
	public static Object invokeSimpleMethod(Object receiver, Class<?> cls, String method) {
		final Method m = getMethod(cls, method);
		if (m != null) {
			return invokeMethod(receiver, m);
		}
		return null;
	}


	public static Object invokeMethod(Object receiver, Method m, Object... parms) {
		Object rst = null;
		try {
			// Any exception is swallowed, including one thrown by the target method itself, so a
			// null result can mean either a failure or a genuine null return value.
			rst = m.invoke(receiver, parms);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rst;
	}

	public static Object getFieldValue(Object receiver, String className, String fieldName) {
        Object rst = null;
        Field f = getField(className, fieldName);
		if (f != null) {
            try {
                rst = f.get(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
        return rst;
	}

    public static Object getFieldValue(Object receiver, Class<?> cls, String fieldName) {
        Object rst = null;
        Field f = getField(cls, fieldName);
        if (f != null) {
            try {
                rst = f.get(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rst;
    }

    /**
     * An exception from a receiver or value of the wrong type is printed, and the field is left
     * unchanged.
     */
    public static void setFieldValue(Object receiver, String className, String fieldName, Object value){
        Field f = getField(className, fieldName);
        if (f != null) {
            try {
                f.set(receiver, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setFieldValue(Object receiver, Class<?> cls, String fieldName, Object value){
        Field f = getField(cls, fieldName);
        if (f != null) {
            try {
                f.set(receiver, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


	/**
	 * Reflective handles to Class.getDeclaredMethod and Class.getDeclaredField, filled by
	 * initHiddenMethods. A handle stays null if its lookup fails, and each later call retries that
	 * lookup.
	 */
	private static Method declaredMethodLookup;
	private static Method declaredFieldLookup;

	private static void initHiddenMethods(){
		if (declaredMethodLookup == null) {
			try {
				declaredMethodLookup = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
			} catch (Exception e){
				e.printStackTrace();
			}

		}
		if(declaredFieldLookup == null){
			try{
				declaredFieldLookup = Class.class.getDeclaredMethod("getDeclaredField", String.class);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private static Method findMethod(Class<?> cls, String name, Class<?>... params) {
		// If the reflective call throws, for example a NoSuchMethodException wrapped in an
		// InvocationTargetException, control falls through to the direct lookup below, which tries
		// again.
		if (Build.VERSION.SDK_INT >= 28) {
			initHiddenMethods();
			if (declaredMethodLookup != null) {
				try {
					// On API 28+ call Class.getDeclaredMethod reflectively
					return (Method) declaredMethodLookup.invoke(cls, name, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			return cls.getDeclaredMethod(name, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Field findField(Class<?> cls, String name) {
		if (Build.VERSION.SDK_INT >= 28) {
			initHiddenMethods();
			if (declaredFieldLookup != null) {
				try {
					// On API 28+ call Class.getDeclaredField reflectively
					return (Field) declaredFieldLookup.invoke(cls, name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		try {
			return cls.getDeclaredField(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
