/*
 * Null-tolerant helpers for platform, AndroidX and java.util containers and arrays. They cover
 * size and emptiness checks that treat null as empty, bounds-checked reads and removals, deletion
 * of an element from an array, and membership tests for boxed primitives. Other helpers hand back
 * a cleared container or a new empty one. None of them throws for a null container, and the
 * collection and map clear helpers also swallow ConcurrentModificationException.
 */
package com.dw.core.utils;

import android.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.collection.SparseArrayCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArrayUtils {

    /**
     * Each getSize overload reports 0 for null, so callers cannot tell a null container from an
     * empty one.
     */
    public static int getSize(List<?> list) {
        return list != null ? list.size() : 0;
    }

    public static int getSize(Map<?, ?> map) {
        return map != null ? map.size() : 0;
    }

    public static int getSize(Set<?> map) {
        return map != null ? map.size() : 0;
    }

    public static int getSize(SparseArray<?> array) {
        return array != null ? array.size() : 0;
    }

    public static int getSize(SparseArrayCompat<?> array) {
        return array != null ? array.size() : 0;
    }

    /**
     * SparseIntArray, SparseLongArray and SparseBooleanArray hold primitive values and share no
     * common type, hence their separate overloads.
     */
    public static int getSize(SparseIntArray map) {
        return map != null ? map.size() : 0;
    }

    public static int getSize(SparseLongArray map) {
        return map != null ? map.size() : 0;
    }

    public static int getSize(SparseBooleanArray map) {
        return map != null ? map.size() : 0;
    }

    public static int getSize(LongSparseArray<?> map) {
        return map != null ? map.size() : 0;
    }

    /**
     * The AndroidX LongSparseArray is a different type from the platform one, so each needs its
     * own overload.
     */
    public static int getSize(androidx.collection.LongSparseArray<?> map) {
        return map != null ? map.size() : 0;
    }

    /**
     * For arrays, the length field stands in for size.
     */
    public static int getSize(Object[] list) {
        return list != null ? list.length : 0;
    }

    /**
     * Each isNotEmpty is the exact negation of the matching isEmpty overload below.
     */
    public static boolean isNotEmpty(Set<?> set) {
        return set != null && !set.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static boolean isNotEmpty(Object[] list) {
        return list != null && list.length > 0;
    }

    public static boolean isNotEmpty(SparseArray<?> map) {
        return map != null && map.size() > 0;
    }

    public static boolean isNotEmpty(SparseArrayCompat<?> map) {
        return map != null && map.size() > 0;
    }

    public static boolean isNotEmpty(SparseIntArray map) {
        return map != null && map.size() > 0;
    }

    public static boolean isNotEmpty(SparseLongArray map) {
        return map != null && map.size() > 0;
    }

    public static boolean isNotEmpty(SparseBooleanArray map) {
        return map != null && map.size() > 0;
    }

    public static boolean isNotEmpty(LongSparseArray<?> map) {
        return map != null && map.size() > 0;
    }

    public static boolean isNotEmpty(androidx.collection.LongSparseArray<?> map) {
        return map != null && map.size() > 0;
    }


    /**
     * Every isEmpty overload counts null as empty.
     */
    public static boolean isEmpty(Set<?> set) {
        return set == null || set.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Object[] list) {
        return list == null || list.length == 0;
    }

    public static boolean isEmpty(SparseArray<?> map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(SparseArrayCompat<?> map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(SparseIntArray map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(SparseLongArray map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(SparseBooleanArray map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(LongSparseArray<?> map) {
        return map == null || map.size() == 0;
    }

    public static boolean isEmpty(androidx.collection.LongSparseArray<?> map) {
        return map == null || map.size() == 0;
    }

    public static boolean inRange(List<?> list, int index) {
        // Valid indices run from 0 to size - 1; for a list of 3, an index of 3 or -1 gives false.
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean inRange(Object[] list, int index) {
        // The same bounds rule is applied to the array's length.
        return list != null && index >= 0 && index < list.length;
    }

    public static <T> T getItem(List<T> list, int index) {
        // Out-of-range or null input yields null, which callers cannot tell apart from a stored
        // null element.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }


    /**
     * Shifts every element after index one slot to the left inside the caller's array, then copies
     * the first length - 1 elements into a new array, so the input array is left altered.
     */
    public static Object[] deleteArrayByIndex(int index, Object[] array){
        if (array==null||array.length==0||index<0){
            // Null or empty input, or a negative index, is returned as is, not as a new array.
            return array;
        }

        // A one-element array gives a zero-length result.
        Object[] newArray=new Object[array.length-1];
        try {
            // For index 1 of {a, b, c}, the input becomes {a, c, c} and the result is {a, c}. An
            // index at or past the last slot skips the loop, so the last element is the one
            // dropped.
            for (int i=index;i<array.length-1;i++){
                array[i]=array[i+1];
            }
            System.arraycopy(array, 0, newArray, 0, newArray.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return newArray;
    }


    /**
     * Uses the same in-place shift and copy as the Object[] version, for long values.
     */
    public static long[] deleteArrayByIndex(int index, long[] array){
        if (array==null||array.length==0||index<0){
            return array;
        }

        long[] newArray=new long[array.length-1];
        try {
            for (int i=index;i<array.length-1;i++){
                array[i]=array[i+1];
            }
            System.arraycopy(array, 0, newArray, 0, newArray.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return newArray;
    }

    /**
     * Uses the same in-place shift and copy as the Object[] version, for int values.
     */
    public static int[] deleteArrayByIndex(int index, int[] array){
        if (array==null||array.length==0||index<0){
            return array;
        }

        int[] newArray=new int[array.length-1];
        try {
            for (int i=index;i<array.length-1;i++){
                array[i]=array[i+1];
            }
            System.arraycopy(array, 0, newArray, 0, newArray.length);
        }catch (Exception e){
            e.printStackTrace();
        }
        return newArray;
    }



    public static <T> T removeItem(List<T> list, int index) {
        // The int index selects List.remove(int), which removes by position and returns the
        // removed element; an index out of range returns null.
        return list != null && !list.isEmpty() && inRange(list, index) ? list.remove(index) : null;
    }

    /**
     * A ConcurrentModificationException during clear is printed and swallowed instead of
     * propagated.
     */
    public static void clear(Collection<?> list) {
        if (list != null) {
            try {
                list.clear();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Behaves like the collection version, for maps.
     */
    public static void clear(Map<?, ?> map) {
        if (map != null) {
            try {
                map.clear();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        }
    }


    /* ************************************* 类型判读 **************************************************** */

    /**
     * 第一个参数是否与后面的可选参数任意一个相等
     *
     * @param target
     * @param any
     * @return
     */
    public static boolean isAny(Byte target, byte... any) {
        // A null target or an empty candidate list gives false.
        if (target == null) {
            return false;
        }

        if (any == null || any.length == 0)
            return false;

        for (byte b : any) {
            // Byte is unboxed for the comparison, so values are compared, not object identity.
            if (target == b)
                return true;
        }

        return false;
    }

    /**
     * 第一个参数是否与后面的可选参数任意一个相等
     *
     * @param target
     * @param any
     * @return
     */
    public static boolean isAny(Short target, short... any) {
        if (target == null) {
            return false;
        }

        // A null varargs array arises only when null is passed explicitly.
        if (any == null || any.length == 0)
            return false;

        for (short b : any) {
            // Short unboxes here in the same way.
            if (target == b)
                return true;
        }

        return false;
    }

    /**
     * 第一个参数是否与后面的可选参数任意一个相等
     *
     * @param target
     * @param any
     * @return
     */
    public static boolean isAny(Integer target, int... any) {
        if (target == null) {
            return false;
        }

        if (any == null || any.length == 0)
            return false;

        // Unboxing makes this a value comparison: for target 5 and candidates 3 and 5, the second
        // candidate returns true.
        for (int b : any) {
            if (target == b)
                return true;
        }

        return false;
    }


    /**
     * 第一个参数是否与后面的可选参数任意一个相等
     *
     * @param target
     * @param any
     * @return
     */
    public static boolean isAny(Long target, long... any) {
        // Applies the same null and empty handling as the other isAny overloads.
        if (target == null) {
            return false;
        }

        if (any == null || any.length == 0)
            return false;

        for (long b : any) {
            if (target == b)
                return true;
        }

        return false;
    }

    public static <E> ArrayList<E> emptyArrayList(ArrayList<E> list) {
        // Reuses the passed list after clearing it, so any other holder of that reference sees it
        // emptied; only null gets a fresh list.
        if (list != null) {
            clear(list);
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * Applies the same reuse-or-create rule to the AndroidX ArraySet.
     */
    public static <E> ArraySet<E> emptyArraySet(ArraySet<E> list) {
        if (list != null) {
            clear(list);
            return list;
        }
        return new ArraySet<>();
    }

    /**
     * Applies the same rule to the platform ArraySet.
     */
    public static <E> android.util.ArraySet<E> emptyArraySet(android.util.ArraySet<E> list) {
        if (list != null) {
            clear(list);
            return list;
        }
        return new android.util.ArraySet<>();
    }

    /**
     * Maps follow the same reuse-or-create rule and are cleared through clear(Map).
     */
    public static <K, V> HashMap<K, V> emptyHashMap(HashMap<K, V> map) {
        if (map != null) {
            clear(map);
            return map;
        }
        return new HashMap<>();
    }

    /**
     * The AndroidX and platform ArrayMap each get their own overload with the same rule.
     */
    public static <K, V> ArrayMap<K, V> emptyArrayMap(ArrayMap<K, V> map) {
        if (map != null) {
            clear(map);
            return map;
        }
        return new ArrayMap<>();
    }

    public static <K, V> android.util.ArrayMap<K, V> emptyArrayMap(android.util.ArrayMap<K, V> map) {
        if (map != null) {
            clear(map);
            return map;
        }
        return new android.util.ArrayMap<>();
    }

    public static <E> SparseArrayCompat<E> emptySparseArray(SparseArrayCompat<E> array) {
        if (array != null) {
            // The sparse-array variants call clear directly, without the
            // ConcurrentModificationException guard used for collections and maps.
            array.clear();
            return array;
        }
        return new SparseArrayCompat<>();
    }

    public static <E> SparseArray<E> emptySparseArray(SparseArray<E> array) {
        if (array != null) {
            array.clear();
            return array;
        }
        return new SparseArray<>();
    }

    public static SparseIntArray emptySparseIntArray(SparseIntArray array) {
        if (array != null) {
            array.clear();
            return array;
        }
        return new SparseIntArray();
    }

    public static SparseLongArray emptySparseLongArray(SparseLongArray array) {
        if (array != null) {
            array.clear();
            return array;
        }
        return new SparseLongArray();
    }

    /**
     * Returns the given array cleared in place, or a new one for null.
     */
    public static SparseBooleanArray emptySparseBooleanArray(SparseBooleanArray array) {
        if (array != null) {
            array.clear();
            return array;
        }
        return new SparseBooleanArray();
    }

}
