/*
 * Records cache files with their sizes in a DAO, and reads and writes raw bytes or text in the
 * thumbnail cache directory. Every name-based save or read resolves the name against the directory
 * fetched once at construction. All saves funnel into the File overload, which wraps the bytes in
 * a stream for FileUtils.writeFile. addFile and deleteAll are synchronized on the instance, so DAO
 * bookkeeping calls don't interleave; the read and write methods are not synchronized.
 */
package com.dw.btime.config.helper;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.config.dao.FileCacheDao;
import com.dw.core.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileCacheMgr {

    /**
     * Created on the first call to Instance() and shared after that.
     */
    private static FileCacheMgr instance;

    /**
     * Resolved once in the constructor, so an existing instance does not see a later change to
     * FileConfig's directory.
     */
    private String thumbnailCacheDir;

    public FileCacheMgr() {
        thumbnailCacheDir = FileConfig.getThumbnailCacheDir();
    }

    public static FileCacheMgr Instance() {
        if (instance == null) {
            instance = new FileCacheMgr();
        }
        return instance;
    }

    /**
     * Skips paths that don't exist. Otherwise it stores the path with its length in bytes at the
     * moment of this call.
     */
    public synchronized void addFile(String pathname) {
        File file = new File(pathname);
        if (!file.exists()) {
            return;
        }
        long fileSize = file.length();
        FileCacheDao.Instance().insert(pathname, fileSize);
    }

    /**
     * Clears every DAO record but does not delete any files on disk; the count the DAO returns is
     * only logged in debug builds.
     */
    public synchronized void deleteAll() {
        int res = FileCacheDao.Instance().deleteAll();
        if (DWUtils.DEBUG)
            BTLog.i("FileCacheMgr", "deleteAll res = " + res);
    }

    public boolean saveStringToFile(String cacheFileName, String data) throws IOException {
        // Encodes with the platform default charset through getBytes(), so a null data string
        // throws NullPointerException here rather than returning false.
        return saveDataToFile(cacheFileName, data.getBytes(), false);
    }

    public boolean saveStringToFile(String cacheFileName, String data, boolean append) throws IOException {
        return saveDataToFile(cacheFileName, data.getBytes(), append);
    }

    public boolean saveDataToFile(String cacheFileName, byte[] data) throws IOException {
        File cacheFile = new File(thumbnailCacheDir, cacheFileName);
        return saveDataToFile(cacheFile, data, false);
    }

    public boolean saveDataToFile(String cacheFileName, byte[] data, boolean append) throws IOException {
        File cacheFile = new File(thumbnailCacheDir, cacheFileName);
        return saveDataToFile(cacheFile, data, append);
    }

    /**
     * Returns false for a null file or null data without touching disk. Otherwise the result and
     * any IOException come from FileUtils.writeFile, and append chooses between appending and
     * overwriting.
     */
    public boolean saveDataToFile(File cacheFile, byte[] data, boolean append) throws IOException {
        if (cacheFile == null
                || data == null) {
            return false;
        }
        InputStream is = new ByteArrayInputStream(data);
        return FileUtils.writeFile(is, cacheFile, append);
    }

    public byte[] readDataFromFile(String cacheFileName) {
        File cacheFile = new File(thumbnailCacheDir, cacheFileName);
        // Returns whatever FileUtils.readFileData yields for the resolved file, including its
        // result for a missing file.
        return FileUtils.readFileData(cacheFile);
    }

    public String readTxtFromFile(String cacheFileName) {
        File cacheFile = new File(thumbnailCacheDir, cacheFileName);
        return FileUtils.readTxtFile(cacheFile.getAbsolutePath());
    }

}
