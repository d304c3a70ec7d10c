/*
 * Static file helpers built on the FileUtils base class: emptying folders, copying only when
 * needed, formatting and measuring sizes, writing debug text dumps, detecting image type, and two
 * background cache trimmers. Both trimmers use the same guard: a static boolean is set before work
 * is queued on BTExecutorService and is cleared by the queued task when it finishes, so calls made
 * during a run return at once. clearFileCache fills the static cacheFiles list through
 * collectFiles, sorts it oldest first and deletes from the front. checkChapterFileCacheSize
 * instead empties the whole chapter music folder once it grows too large.
 */
package com.dw.btime.util;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dranoria.image.fundamental;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public  class BTFileUtils extends FileUtils {
    /**
     * Set by clearFileCache before its task is queued and cleared by that task on each of its two
     * exits; while it is true, further calls return without queuing anything.
     */
    private static boolean fileCacheClearing =false;
    /**
     * Same guard for checkChapterFileCacheSize: set on the calling thread and cleared by the
     * background task after the folder has been emptied.
     */
    private static boolean chapterCacheClearing =false;
    /**
     * Reused between runs of clearFileCache: the task empties it, collectFiles appends every
     * regular file it finds, and the sorted list then drives deletion. It never holds directories.
     */
    private static List<File> cacheFiles;

    /**
     * Empties a directory but keeps the directory itself; a null, missing or non-directory
     * argument does nothing. Subdirectories go to the inherited deleteFolder. Each regular file is
     * renamed to the delete-file path plus the current millisecond time and then deleted under
     * that name. An exception ends the whole loop, so the remaining entries stay in place.
     */
    public static void deleteFolderFiles(File file) {
        if(file==null||!file.exists()||!file.isDirectory()){
            return;
        }
        try{
            File[]fileLists=file.listFiles();
            if(fileLists!=null) {
                for (int i = 0; i < fileLists.length; i++) {
                    if (fileLists[i].isDirectory()) {
                        deleteFolder(fileLists[i]);
                    } else {
                        File tempFile=new File(FileConfig.getDeleteFilePath()+System.currentTimeMillis());
                        fileLists[i].renameTo(tempFile);
                        tempFile.delete();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Copies data's source file to its target path and creates missing parent folders first. Null
     * data or an empty path does nothing, and a missing source throws FileNotFoundException. An
     * existing target is overwritten only when the source is non-empty and the two lengths differ,
     * so a target of equal length is kept without comparing contents; for example, a 0-byte source
     * never replaces an existing 500-byte target.
     */
    public static void copyFileThrowException(LocalFileData data) throws IOException {
        if (data != null) {
            String filePath = data.getFilePath();
            String srcFilePath = data.getSrcFilePath();
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(srcFilePath)) {
                String dir = getParentFilePath(filePath);
                File dirFile = new File(dir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                File srcFile = new File(srcFilePath);
                if (!srcFile.exists()) {
                    throw new FileNotFoundException(srcFilePath + " not exist");
                }
                File dstFile = new File(filePath);
                if (!dstFile.exists()) {
                    copyFile(srcFile, dstFile);
                } else {
                    if (srcFile.length() > 0 && dstFile.length() != srcFile.length()) {
                        copyFile(srcFile, dstFile);
                    }
                }
            }
        }
    }

    /**
     * 计算缓存的大小
     *
     */
    public static String calSize(Context context,long size) {
        // Returns null below 1 MiB. Otherwise sizeP is the remainder in whole tenths of a MiB. For
        // example, 3500000 bytes gives sizeM 3 and remainder 354272, so sizeP is 3. The remainder
        // tops out at 1048575, so sizeP ranges from 0 to 9.
        if (size < 1024 * 1024) {
            return null;
        } else {
            long sizeM = size / (1024 * 1024);
            long sizeP = (size - sizeM * 1024 * 1024) * 10 / (1024 * 1024);
            // Both parts go to the str_file_size_unit_mb format as separate string arguments; the
            // tenths are truncated, not rounded.
            return context.getResources().getString(R.string.str_file_size_unit_mb, String.valueOf(sizeM), String.valueOf(sizeP));
        }
    }
    /**
     * Measures the chapter music folder and, above 100 whole MiB, empties it on the background
     * executor. Only the direct entries are summed with File.length, with no recursion; an
     * exception while listing keeps the total reached so far.
     */
    public  static void  checkChapterFileCacheSize(){
        final File bbMusicDir=new File(FileConfig.getBBmusicFileDir());
        long allFileSize=0;
        try{
            if(bbMusicDir.exists()){
                File [] fileLists=bbMusicDir.listFiles();
                if(fileLists!=null) {
                    for (File file : fileLists) {
                        if(file!=null&&file.exists()){
                            allFileSize += file.length();
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Integer division truncates, so clearing needs at least 101 MiB: 105000000 bytes is
        // 100.13 MiB, which becomes 100 and does not trigger.
        long allFileSizeInM=allFileSize/1024/1024;
        BTLog.d("BTFileUtils","checkChapterFileCacheSize: "+allFileSize+", sizeM : "+allFileSizeInM);
        // The flag is set before the task is queued, so a second call in the meantime sees it and
        // queues nothing.
        if(allFileSizeInM>100&&!chapterCacheClearing){
            chapterCacheClearing=true;
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    deleteFolderFiles(bbMusicDir);
                    chapterCacheClearing=false;
                }
            });
        }
    }
    /**
     * Trims the external cache directory in the background. If all its files total more than 1024
     * MiB, the oldest are deleted one by one until the total is 512 MiB or less. Every run that
     * finds files also reports the total to AliAnalytics.
     */
    public static void clearFileCache(){
        if(fileCacheClearing){
            return;
        }
        fileCacheClearing=true;

        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // The list survives from earlier runs, so it is emptied before collecting;
                // otherwise files would be counted twice.
                if(cacheFiles==null){
                    cacheFiles=new ArrayList<>();
                }else{
                    cacheFiles.clear();
                }
                BTLog.start();
                File cacheDir = FileConfig.getExternalCacheDir();
                // Any exception while walking the tree is printed, and the files collected up to
                // that point are still used.
                try {
                    collectFiles(cacheDir);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // No files means nothing to measure or delete. The flag must still be reset here,
                // or later calls would never run again.
                if(cacheFiles==null||cacheFiles.isEmpty()){
                    fileCacheClearing=false;
                    BTLog.cost("clearCacheFile");
                    return;
                }
                try{
                    // Sorts by lastModified in ascending order, so the oldest files come first and
                    // are deleted first; a null entry sorts before any file. If sorting throws,
                    // the list keeps directory-walk order.
                    Collections.sort(cacheFiles,new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareFiles((File)o1,(File)o2);
                        }
                        public int compareFiles(File file1,File file2){
                            if(file1!=null&&file2!=null){
                                // Mapping the long difference to -1, 0 or 1 avoids the sign errors
                                // that a direct cast to int could give for large time gaps.
                                long diff=file1.lastModified()-file2.lastModified();
                                if(diff>0){
                                    return 1;
                                }else if(diff==0){
                                    return 0;
                                }else{
                                    return -1;
                                }
                            }else if(file1!=null){
                                return 1;
                            }else if(file2!=null){
                                return -1;
                            }
                            return 0;
                        }
                    });
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                float allFileSize = 0;
                for (File tmpFile : cacheFiles) {
                    if(tmpFile==null){
                        continue;
                    }
                    allFileSize += (float)tmpFile.length();
                }
                float allFileSizeInM=allFileSize/1024/1024;
                BTLog.d("CLEAR_FILE"," allFileSizeInM = "+allFileSizeInM+" M");
                AliAnalytics.logCacheFileSize(allFileSizeInM);
                // Worked case: 1300 MiB of cache exceeds 1024, so files are deleted oldest first
                // until the running total reaches 512 MiB or below, which removes about 788 MiB;
                // 900 MiB deletes nothing.
                if(allFileSizeInM>1024) {
                    for (File tmpFile : cacheFiles) {
                        if(tmpFile==null){
                            continue;
                        }
                        // .nomedia marker files are kept, and their size stays in the running
                        // total.
                        if(TextUtils.equals(".nomedia",tmpFile.getName())){
                            BTLog.d("CLEAR_FILE","tmpFile = .nomedia continue");
                            continue;
                        }
                        // The size is read before deleting because it cannot be read afterwards.
                        // It is subtracted only if deletion succeeds, so a failed deletion keeps
                        // counting toward the total.
                        long fileSize = getDirOrFileSize(tmpFile);
                        boolean result = com.dw.core.utils.FileUtils.deleteFileOrFolder(tmpFile);
                        if(result){
                            BTLog.d("CLEAR_FILE","tmpFile = "+tmpFile.getName());
                            allFileSize -= fileSize;
                        }
                        float cuurentAllFileSizeInM = allFileSize / 1024 / 1024;
                        BTLog.d("CLEAR_FILE", "current allFileSize = " + cuurentAllFileSizeInM + " M");
                        // The check runs after every file that was attempted, whether or not its
                        // deletion succeeded, and ends the loop once 512 MiB or less remains.
                        if (cuurentAllFileSizeInM <= 512) {
                            BTLog.d("CLEAR_FILE", "allFileSize <=512 M ,stop delete");
                            break;
                        }
                    }
                }
                // Reached on the normal path; together with the early return above, this allows
                // later calls to run again.
                fileCacheClearing=false;
                BTLog.cost("clearCacheFile");
            }
        });
    }
    /**
     * Walks the tree depth first and appends only non-directory entries to cacheFiles; an empty
     * directory, or one whose listFiles returns null, adds nothing. Each directory level adds one
     * recursive call.
     */
    private static void collectFiles(File file) {
        if (file.isDirectory()) { // 如果是目录
            File[] childFiles = file.listFiles();
            if (childFiles != null && childFiles.length > 0) {
                for (File childFile : childFiles) {
                    collectFiles(childFile);
                }
            }
        } else {// 文件送入集合
            if(cacheFiles ==null){
                cacheFiles =new ArrayList<File>();
            }
            cacheFiles.add(file);
        }
    }
    /**
     * Returns 0 for null, the recursive total for a directory, and File.length for anything else,
     * which is 0 for a path that does not exist.
     */
    public static long getDirOrFileSize(File path) {
        if(path==null){
            return 0;
        }
        if(path.isDirectory()){ // 文件夹
            return  getFolderSize(path);
        }else{
            return path.length();
        }
    }
    /**
     * Adds file lengths through every level of subfolders; a folder whose listFiles returns null
     * counts as 0.
     */
    private static long getFolderSize(File folder) {
        long size = 0;
        if(folder==null){
            return size;
        }
        File[] fileList = folder.listFiles();
        if(fileList!=null&&fileList.length>0)
            for (File file : fileList) {
                if(file==null){
                    continue;
                }
                if (file.isDirectory()) {
                    size = size + getFolderSize(file);

                } else {
                    size = size + file.length();
                }
            }
        return size;
    }


    /**
     * Dumps text to a new file in the temp cache dir, only in debug builds and never for null
     * content. The write runs on the background executor, and each call gets its own file named by
     * elapsedRealtimeNanos.
     */
    public static void writeFile(final String fileContent){
        if(!Utils.DEBUG){
            return;
        }
        if(fileContent==null){
            return;
        }
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream outputStream=null;
                String fileName= FileConfig.getTmpCacheDir()+"/"+SystemClock.elapsedRealtimeNanos()+".txt";
                File file=new File(fileName);
                if(!file.exists()){
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try{
                    outputStream=new FileOutputStream(file);
                    // getBytes encodes with the platform default charset.
                    outputStream.write(fileContent.getBytes());
                }catch (IOException ex){
                    ex.printStackTrace();
                }finally {
                    DWUtils.closeSilently(outputStream);
                }
            }
        });
    }


    /**
     * Asks fundamental for the file's image type and maps it to an extension: BMP, GIF and PNG get
     * their own, and HEIF maps to .heic. An unknown type, any other value, or an exception during
     * detection yields .jpg.
     */
    public static String getImageFormat(String filePath) {
        int format = fundamental.T_UNKNOWN;
        try {
            format = fundamental.getimagefomat(filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return format == fundamental.T_BMP ? ".bmp" :
                format == fundamental.T_GIF ? ".gif" :
                        format == fundamental.T_PNG ? ".png" :
                                format == fundamental.T_HEIF ? ".heic" : ".jpg";
    }
}
