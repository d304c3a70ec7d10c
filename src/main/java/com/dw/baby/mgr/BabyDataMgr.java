/*
 * Lazily created, process-wide cache of BabyData records in front of BabyDao2. Reads try the
 * in-memory list first and fall back to the database. Writes change the list at once and then the
 * database; the database work goes to BackgroundTasks when the caller is on the Android main
 * thread and runs inline otherwise. Until cacheLoaded becomes true, single-record writes and cache
 * misses trigger a full reload from the database instead of editing the list. The last-viewed baby
 * id is passed straight through to LastViewStore.
 */
package com.dw.baby.mgr;

import android.content.Context;
import android.os.Looper;

import com.dw.baby.dto.BabyData;
import com.dw.btime.config.BaseMgr;

import java.util.ArrayList;
import java.util.List;

import unnamed.BabyDao2;
import unnamed.BackgroundTasks;
import unnamed.LastViewStore;

public class BabyDataMgr extends BaseMgr {
    private List<BabyData> babyList;
    private static BabyDataMgr instance = null;
    /**
     * Set once the full list has come from the database or from setBabyDataList. deleteCache
     * clears the list but leaves this flag set, so after that getBabyList returns null without
     * querying again.
     */
    private boolean cacheLoaded = false;

    private BabyDataMgr() {
        super("RPC-BabyDataMgr");
    }

    public static BabyDataMgr getInstance() {
        if (instance == null)
            instance = new BabyDataMgr();
        return instance;
    }

    @Override
    public void init(Context ctx) {
        super.init(ctx);
    }

    @Override
    public void uninit() {
        super.uninit();
    }

    /**
     * Stores the caller's list object itself as the cache, so later cache edits change that list.
     * The table is cleared with deleteAll before insertBabyList writes the new list, and both
     * steps run in the same thread in that order.
     */
    public void setBabyDataList(final List<BabyData> list) {
        this.babyList = list;
        this.cacheLoaded = true;
        if (isMainThread()) {
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    BabyDao2.getInstance().deleteAll();
                    BabyDao2.getInstance().insertBabyList(list);
                }
            });
        } else {
            BabyDao2.getInstance().deleteAll();
            BabyDao2.getInstance().insertBabyList(list);
        }
    }

    /**
     * A record whose bid is already cached is swapped in place; any other record is appended.
     * While cacheLoaded is false, both branches hand off to addBaby, which saves the record and
     * then reloads the whole list. Example: the cache is not loaded and baby 7 is absent, so
     * replaceInCache returns false and addBaby(baby) runs saveToDb and then loadBabyList.
     */
    public void insertOrUpdateBaby(BabyData baby) {
        if (!replaceInCache(baby)) {
            if (!this.cacheLoaded) {
                addBaby(baby);
                return;
            }
            addToCache(baby);
        } else {
            if (!this.cacheLoaded) {
                addBaby(baby);
                return;
            }
        }

        saveToDb(baby);
    }

    /**
     * Returns the live cached list, not a copy. A null or empty cache causes a synchronous
     * database load only while cacheLoaded is false. Once it is loaded, an empty list is returned
     * as it is and null stays null.
     */
    public List<BabyData> getBabyList() {
       if ((this.babyList != null) && (!this.babyList.isEmpty())) {
            return this.babyList;
        }
        if (!this.cacheLoaded) {
            loadBabyList();
        }
        return this.babyList;
    }

    /**
     * A cache hit returns the shared instance. A miss queries the database on the calling thread.
     * If the cache is loaded, a non-null result is appended to it; otherwise addBaby(null) only
     * schedules a full reload, and the returned record comes straight from the query.
     */
    public BabyData getBaby(long bid) {
        BabyData baby = findCachedBaby(bid);
        if (baby != null) {
            return baby;
        }

        BabyData ret = BabyDao2.getInstance().queryBaby(bid);
        if (this.cacheLoaded) {
            addToCache(ret);
        } else {
            addBaby(null);
        }
        return ret;
    }

    /**
     * The cache entry is removed first, so readers stop seeing it at once. The database row is
     * deleted afterwards.
     */
    public void deleteBaby(final long bid) {
        removeFromCache(bid);

        if (isMainThread()) {
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    deleteFromDb(bid);
                }

            });
        }else {
            deleteFromDb(bid);
        }
    }

    /**
     * deleteAll runs on the calling thread, even when that is the main thread, before
     * BackgroundTasks is reset.
     */
    public void deleteCache() {
        if (this.babyList != null) {
            this.babyList.clear();
            this.babyList = null;
        }
        BabyDao2.getInstance().deleteAll();
        BackgroundTasks.reset();
    }

    /**
     * The save comes before the reload, so the refreshed list includes the new row. Inside the
     * background task saveToDb sees a non-main thread and runs inline, which keeps that order. A
     * null baby skips the save and only reloads.
     */
    private void addBaby(final BabyData baby) {
        if (isMainThread()) {
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    if (baby != null) {
                        saveToDb(baby);
                    }
                    loadBabyList();
                }
            });
        } else {
            if(baby != null) {
                saveToDb(baby);
            }
            loadBabyList();
        }
    }

    /**
     * Appends without checking for a duplicate bid. The callers check first, with replaceInCache
     * or findCachedBaby. The null check is repeated under the lock so two threads cannot both
     * create a new list.
     */
    private void addToCache(BabyData baby) {
        if (baby == null) {
            return;
        }
        if (this.babyList == null) {
            synchronized (this) {
                if (this.babyList == null) {
                    this.babyList = new ArrayList<BabyData>();
                }
            }
        }
        synchronized (this) {
            this.babyList.add(baby);
        }
    }

    /**
     * First scans by index, then finds the matched entry again with indexOf under the lock,
     * because the list may change between the scan and the lock. It returns true once a match is
     * seen, even if that entry is gone before set runs. A null record or null bid returns false.
     */
    private boolean replaceInCache(BabyData baby) {
        if ((baby == null) || (baby.getBID() == null)) {
            return false;
        }
        long bid = baby.getBID();
        if (this.babyList != null) {
            int size = this.babyList.size();
            for (int i = 0; i < size; i++) {
                BabyData eb = findCachedByIndex(i, bid);
                if (eb != null) {
                    if (this.babyList != null) {
                        synchronized (this) {
                            List<BabyData> list = this.babyList;
                            int j = (list != null) ? list.indexOf(eb) : -1;
                            if (j >= 0) {
                                list.set(j, baby);
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same scan-and-relocate pattern as replaceInCache. Only the first entry with the bid
     * is removed. Any exception is printed and reported as false.
     */
    private boolean removeFromCache(long bid) {
        try {
            if (this.babyList != null) {
                int size = this.babyList.size();
                for (int i = 0; i < size; i++) {
                    BabyData eb = findCachedByIndex(i, bid);
                    if (eb != null) {
                        if (this.babyList != null) {
                            synchronized (this) {
                                List<BabyData> list = this.babyList;
                                int j = (list != null) ? list.indexOf(eb) : -1;
                                if (j >= 0) {
                                    list.remove(j);
                                }
                            }
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private BabyData findCachedBaby(long bid) {
        if ((this.babyList == null) || (this.babyList.isEmpty())) {
            return null;
        }
        int size = this.babyList.size();
        for (int i = 0; i < size; i++) {
            BabyData eb = findCachedByIndex(i, bid);
            if (eb != null) {
                return eb;
            }
        }
        return null;
    }

    /**
     * The record is updated first. A result of zero or less is taken to mean no row changed, and
     * the record is then inserted.
     */
    private void saveToDb(final BabyData baby) {
        if (isMainThread()) {
            BackgroundTasks.execute(new Runnable() {
                @Override
                public void run() {
                    if (BabyDao2.getInstance().updateBaby(baby) <= 0) {
                        BabyDao2.getInstance().insertBaby(baby);
                    }
                }
            });
        } else {
            if (BabyDao2.getInstance().updateBaby(baby) <= 0) {
                BabyDao2.getInstance().insertBaby(baby);
            }
        }
    }

    private void deleteFromDb(final long bid) {
        BabyDao2.getInstance().deleteBaby(bid);
    }

    /**
     * The query result replaces the list reference, even if it is null or empty. Either way the
     * cache counts as loaded, so getBabyList will not query again.
     */
    private void loadBabyList() {
        this.babyList = BabyDao2.getInstance().queryBabyList();
        this.cacheLoaded = true;
    }

    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Checks the size again on every call because the list can shrink while a caller loops up to
     * an earlier size. An index out of range or any exception gives null. The stored Long is
     * unboxed against the primitive bid, so equal values match.
     */
    private BabyData findCachedByIndex(int i, long bid) {
        try {
            if ((this.babyList != null) && (i < this.babyList.size())) {
                BabyData eb = this.babyList.get(i);
                if ((eb != null) && (eb.getBID() != null) && (eb.getBID() == bid)) {
                    return eb;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Kept in LastViewStore, apart from the cache. The id is not checked against the list.
     */
    public long getLastViewBaby() {
        return LastViewStore.getInstance().getLastViewBaby();
    }

    public void setLastViewBaby(long bid) {
        LastViewStore.getInstance().setLastViewBaby(bid);
    }
}
