/*
 * Lazily creates one DaoManager per process. On the first getDataBaseHelper call it builds one
 * DataBaseHelper from Utils.getApp(), and every later call returns that same helper.
 */
package com.dranoria.upload.manager;

import com.dranoria.upload.dao.DataBaseHelper;
import com.dranoria.upload.utils.Utils;

/**
 * Holds the one DataBaseHelper of the upload database, made on first use with the application
 * context.
 */
public class DaoManager {
    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile DaoManager instance;

    private DataBaseHelper dataBaseHelper;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager();
                }
            }
        }
        return instance;
    }

    public synchronized DataBaseHelper getDataBaseHelper() {
        if (dataBaseHelper == null) {
            dataBaseHelper = new DataBaseHelper(Utils.getApp());
        }
        return dataBaseHelper;
    }
}
