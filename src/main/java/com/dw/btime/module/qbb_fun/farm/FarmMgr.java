package com.dw.btime.module.qbb_fun.farm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.FarmData;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileType;
import com.dw.btime.dto.file.IFile;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.module.qbb_fun.DatabaseHelper;
import com.dw.btime.module.qbb_fun.QbbFunModule;
import com.dw.core.imageloader.SimpleImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The file farms (servers that hold the files, by file kind) and the file types, fetched from the
 * server ({@link #updateFileConfig}), kept in btime_fun.db and in memory.
 * <p>
 * A file type's number tells the kind: 1000-1999 photos, 2000-2999 videos, and so on; a farm
 * with that kind (number / 1000) as its file scope serves such files.
 */
public class FarmMgr {

    private static FarmMgr instance;

    private final Object dbLock = new Object();
    private DatabaseHelper databaseHelper;
    private CloudCommand cloudCommand;
    private List<FarmData> farms;
    private List<FileType> fileTypes;

    public static synchronized FarmMgr getInstance() {
        if (instance == null) {
            instance = new FarmMgr();
        }
        return instance;
    }

    private FarmMgr() {
    }

    private Context getContext() {
        Context context = QbbFunModule.getContext();
        if (context == null) {
            context = SimpleImageLoader.getApplicationContext();
        }
        return context;
    }

    SQLiteDatabase getWritableDatabase() {
        synchronized (dbLock) {
            if (databaseHelper == null) {
                Context context = getContext();
                if (context == null) {
                    return null;
                }
                databaseHelper = new DatabaseHelper(context.getApplicationContext());
            }
            return databaseHelper.getWritableDatabase();
        }
    }

    private synchronized List<FarmData> getFarms() {
        if (farms == null) {
            farms = FarmV2Dao.Instance().queryList();
        }
        return farms;
    }

    private synchronized List<FileType> getFileTypes() {
        if (fileTypes == null) {
            fileTypes = FileTypeDao.Instance().queryList();
        }
        return fileTypes;
    }

    private synchronized void save(List<FarmData> newFarms, List<FileType> newFileTypes) {
        if (newFarms != null) {
            FarmV2Dao.Instance().deleteAll();
            FarmV2Dao.Instance().insertList(newFarms);
            farms = new ArrayList<>(newFarms);
        }
        if (newFileTypes != null) {
            FileTypeDao.Instance().deleteAll();
            FileTypeDao.Instance().insertList(newFileTypes);
            fileTypes = new ArrayList<>(newFileTypes);
        }
    }

    /**
     * Moves the farms and file types of older versions into the tables, when the tables are
     * still empty. The callback hears the result either way.
     */
    public void checkNeedTransData(FarmDataTransferInterface transfer) {
        if (transfer == null) {
            return;
        }
        boolean result = true;
        try {
            if (getFarms().isEmpty() && getFileTypes().isEmpty()) {
                ArrayList<FarmData> oldFarms = transfer.getOldFarmDataList();
                ArrayList<FileType> oldTypes = transfer.getOldFileTypeList();
                save(oldFarms, oldTypes);
            }
        } catch (Exception e) {
            result = false;
        }
        transfer.onTransResult(result);
    }

    /**
     * Makes sure the file type table exists and holds the known types (the Flutter pages read it).
     */
    public void createFileTypeDaoForFlutter() {
        List<FileType> types = getFileTypes();
        if (types.isEmpty()) {
            return;
        }
        FileTypeDao.Instance().deleteAll();
        FileTypeDao.Instance().insertList(types);
    }

    /**
     * @return the farm that serves this file, or null when none is known
     */
    public FarmData getFarm(FileData file) {
        List<FarmData> list = getFarms();
        if (list == null || list.isEmpty()) {
            return null;
        }
        int scope = file != null && file.getFileType() != null ? file.getFileType() / 1000 : 0;
        FarmData fallback = null;
        for (FarmData farm : list) {
            if (farm == null) {
                continue;
            }
            Integer fileScope = farm.getFileScope();
            if (fileScope != null && fileScope == scope) {
                return farm;
            }
            if (fallback == null && (fileScope == null || fileScope == 0)) {
                fallback = farm;
            }
        }
        return fallback != null ? fallback : list.get(0);
    }

    /**
     * @param fileType the type number a file carries
     * @return its file type, or null when unknown
     */
    public FileType getFileType(int fileType) {
        for (FileType type : getFileTypes()) {
            if (type != null && type.getFileType() != null && type.getFileType() == fileType) {
                return type;
            }
        }
        return null;
    }

    /**
     * @param ext an extension ("jpg", ".jpg") or a file name ending in one, case ignored
     * @return its type number, or 0 when unknown
     */
    public int getFileTypeByExt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            return 0;
        }
        int dot = ext.lastIndexOf('.');
        if (dot >= 0) {
            ext = ext.substring(dot + 1);
        }
        ext = ext.toLowerCase(Locale.US);
        for (FileType type : getFileTypes()) {
            String typeExt = type != null ? type.getExt() : null;
            if (typeExt != null && typeExt.startsWith(".")) {
                typeExt = typeExt.substring(1); // the server's extensions carry their dot
            }
            if (type != null && type.getFileType() != null && ext.equalsIgnoreCase(typeExt)) {
                return type.getFileType();
            }
        }
        return 0;
    }

    /**
     * Fetches the farms and file types from the server and keeps them.
     */
    public void updateFileConfig() {
        if (cloudCommand == null) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            cloudCommand = new CloudCommand(FarmMgr.class.getSimpleName());
            cloudCommand.init(context.getApplicationContext());
        }
        cloudCommand.runGetHttps(IFile.APIPATH_CONFIG_GET, new HashMap<String, Object>(), FileConfigRes.class,
                new CloudCommand.OnResponseListener() {
                    @Override
                    public void onResponse(int requestId, int resultCode, Object response) {
                        if (resultCode == 0 && response instanceof FileConfigRes) {
                            FileConfigRes res = (FileConfigRes) response;
                            save(res.getFarmList(), res.getFileTypeList());
                        }
                    }

                    @Override
                    public void afterResponse(int requestId, int resultCode, Object response, Bundle bundle) {
                    }
                }, null);
    }

    /**
     * Reply of the file config request.
     */
    public static class FileConfigRes extends CommonRes {
        private static final long serialVersionUID = 1L;

        private ArrayList<FarmData> farmList;
        private ArrayList<FileType> fileTypeList;

        public ArrayList<FarmData> getFarmList() {
            return farmList;
        }

        public void setFarmList(ArrayList<FarmData> farmList) {
            this.farmList = farmList;
        }

        public ArrayList<FileType> getFileTypeList() {
            return fileTypeList;
        }

        public void setFileTypeList(ArrayList<FileType> fileTypeList) {
            this.fileTypeList = fileTypeList;
        }
    }
}
