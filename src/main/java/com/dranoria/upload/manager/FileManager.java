/*
 * Manages the local files of an upload pipeline. It builds time-stamped scratch paths under one
 * app-specific root. It splits a source file into byte ranges or numbered part files and reads
 * single blocks into memory. It computes uppercase-hex MD5 digests of files or stream ranges,
 * reassembles numbered block files into one output, saves bitmaps through a temporary file and
 * deletes the scratch files a task produced. Task-level methods look up an UploadTaskConfig by id
 * through DataBaseManager and depend on its block directory and block count. Splitting reports
 * failures as integer codes through ClipResultCallback instead of throwing.
 */
package com.dranoria.upload.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.dw.core.utils.FileUtils;
import com.dranoria.upload.config.BlockInfo;
import com.dranoria.upload.config.UploadTaskConfig;
import com.dranoria.upload.utils.LogUtil;
import com.dranoria.upload.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileManager
{
    /**
     * 100 * 1024 * 1024 = 104857600 bytes; getMemoryLimit falls back to this when ShutDownManager
     * reports no positive limit.
     */
    public static final long copyThreshold = 100 * 1024 * 1024;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    public static final long copyThresholdOneFile = 10 * 1024 * 1024;

    /**
     * Acts only when neither the path nor its parent exists. Returns false only when mkdirs throws
     * a SecurityException, because the boolean result of mkdirs is not checked here.
     */
    public static boolean createParentDir(String path)
    {
        File file = new File(path);
        if (!file.exists() && file.getParentFile() != null && !file.getParentFile().exists())
        { // 判断目录是否存在
            try
            {
                file.getParentFile().mkdirs();
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike createParentDir, a false result from mkdirs is treated as failure before the copy is
     * handed to FileUtils.copyFile.
     */
    public static boolean copyFile(String srcPath, String dstpath)
    {
        File file = new File(dstpath);
        if (!file.exists() && file.getParentFile() != null && !file.getParentFile().exists())
        { // 判断目录是否存在
            try
            {
                if (!file.getParentFile().mkdirs())
                {
                    return false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
        }
        return FileUtils.copyFile(srcPath, dstpath);
    }

    /**
     * Returns null when no file name can be taken from the URL. Example: with root R and file name
     * a.jpg at millisecond time T, the result is R/mediatemp/Ta.jpg. Because the root itself comes
     * from getExternalFilesDir("mediatemp"), the folder name can appear twice in the path.
     */
    public static String getTempFilePath(Context contextCompat, String fileUrl)
    {
        String fileName = FileUtils.getFileNameByPath(fileUrl);
        if (fileName == null)
        {
            return null;
        }
        return getRootPath(contextCompat) + File.separator + "mediatemp" + File.separator + System.currentTimeMillis() + fileName;
    }

    /**
     * Puts the time and the file name after a "compress" prefix in the same folder. No null check
     * is made, so string concatenation would append a null name as the text "null".
     */
    public static String getImageZipPath(Context contextCompat, String fileUrl)
    {
        Log.e("TAG", "getImageZipPath: " + fileUrl);
        String fileName = FileUtils.getFileNameByPath(fileUrl);
        return getRootPath(contextCompat) + File.separator + "mediatemp" + File.separator + "compress"
                + System.currentTimeMillis() + fileName;
    }

    /**
     * Uses the title from FileUtils.getTitleByFilename and appends the caller's type as the
     * suffix, so the extension comes from the argument and not from the source name.
     */
    public static String getImageZipPath(Context contextCompat, String fileUrl, String type)
    {
        String fileName = FileUtils.getTitleByFilename(fileUrl);
        return getRootPath(contextCompat) + File.separator + "mediatemp" + File.separator + "compress"
                + System.currentTimeMillis() + fileName + type;
    }

    /**
     * Same layout as getImageZipPath but with a "mark" prefix, keeping watermark outputs
     * distinguishable inside one folder.
     */
    public static String getWaterMarkPath(Context contextCompat, String fileUrl)
    {
        String fileName = FileUtils.getFileNameByPath(fileUrl);
        return getRootPath(contextCompat) + File.separator + "mediatemp" + File.separator + "mark"
                + System.currentTimeMillis() + fileName;
    }

    /**
     * Placed directly under the root, not in the mediatemp subfolder. Example: "/d/clip.mp4" gives
     * raw name "clip", so the result is R/Tclip. A path without a dot yields a null raw name,
     * which becomes the text "null".
     */
    public static String getBlockDir(Context contextCompat, String fileUrl)
    {
        String fileName = getRawNameByPath(fileUrl);
        return getRootPath(contextCompat) + File.separator + System.currentTimeMillis() + fileName;
    }

    /**
     * The merged output lives inside the block directory, so deleting that directory also removes
     * it.
     */
    public static String getMergePath(String blockDir)
    {
        return blockDir + File.separator + "merge.mp4";
    }

    public static String getTitleByFilename(String fileUrl)
    {
        return FileUtils.getTitleByFilename(fileUrl);
    }

    /**
     * Any existing path counts as success, whether it is a directory or a regular file. An
     * exception from mkdirs is swallowed and reported as false.
     */
    public static boolean createDir(String tempPath)
    {
        File file = new File(tempPath);
        if (file.exists())
        {
            return true;
        }
        try
        {
            return file.mkdirs();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Prefers the app-specific external "mediatemp" directory. It uses internal storage when that
     * returns null, for example when external storage is unavailable. Every path builder here
     * starts from this root.
     */
    private static String getRootPath(Context contextCompat)
    {
        File file = contextCompat.getExternalFilesDir("mediatemp");
        if (file == null)
        {
            return contextCompat.getFilesDir().getPath();
        }
        return file.getPath();
    }

    /**
     * Returns -1 on any exception, which keeps failure distinguishable from a genuine 0 bytes
     * free.
     */
    public static long getUsableSpace()
    {
        try
        {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                return Environment.getExternalStorageDirectory().getUsableSpace();
            }
            return Environment.getDataDirectory().getUsableSpace();
        } catch (Exception e)
        {
            return -1;
        }
    }


    public static long getMemoryLimit()
    {
        long maxMemory = ShutDownManager.getMemoryLimit();
        if (maxMemory <= 0)
        {
            maxMemory = copyThreshold;
        }
        return maxMemory;
    }

    /**
     * Computes block ranges without reading any data; each range runs from start up to, but not
     * including, end. Example: length 2500 and blockSize 1000 give [0,1000), [1000,2000) and
     * [2000,2500). An empty file gives an empty list. Error code 1 means an empty path and 2 a
     * missing file; in both cases null is returned.
     */
    public static List<BlockInfo> splitFileMemory(String path, int blockSize, ClipResultCallback callback)
    {
        if (TextUtils.isEmpty(path))
        {
            callback.onError(1);
            return null;
        }
        List<BlockInfo> blockDetails = new ArrayList<>();
        File file = new File(path);
        if (!file.exists())
        {
            callback.onError(2);
            return null;
        }
        long start = 0;
        long end = 0;
        long length = file.length();
        // The loop ends once end reaches or passes length. On the last block, end can exceed
        // length even though the stored end is clamped.
        while (length - end > 0)
        {
            BlockInfo blockInfo = new BlockInfo();
            start = end;
            blockInfo.setStart(start);
            end = start + blockSize;
            if (end > length)
            {
                blockInfo.setEnd(length);
            }
            else
            {
                blockInfo.setEnd(end);
            }
            blockDetails.add(blockInfo);
        }
        return blockDetails;
    }

    /**
     * Opens the file for each call, seeks to start and performs one read into a buffer of
     * blockSize bytes. Example: length 2500, start 2000 and blockSize 1000 read 500 bytes, so a
     * 500-byte copy is returned instead of the full buffer. At end of file it returns null without
     * calling the callback. I/O errors report -1 and other exceptions -2, both returning null.
     */
    public static byte[] getBlockMemory(long start, File srcFile, int blockSize, ClipResultCallback callback)
    {
        byte[] b = new byte[blockSize];
        RandomAccessFile in = null;
        try
        {
            in = new RandomAccessFile(srcFile, "r");
            in.seek(start);
            // 读取数据并获取读取的实际长度
            int actualBlockSize = in.read(b);
            // 判断是否读取到文件末尾
            if (-1 == actualBlockSize)
            {
                return null;
            }
            else if (actualBlockSize != blockSize)
            {
                byte[] actualBuf = new byte[actualBlockSize];
                System.arraycopy(b, 0, actualBuf, 0, actualBlockSize);
                return actualBuf;
            }
            else
            {
                return b;
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            callback.onError(-1);
            return null;
        } catch (Exception e)
        {
            e.printStackTrace();
            callback.onError(-2);
            return null;
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException ignore)
                {
                }
            }
        }
    }

    /**
     * 分块
     *
     * @param destDir   目标目录
     * @param blockSize 块大小
     * @param callback  分块结果回调
     */
    public static List<String> splitFile(Context application, String srcFilePath, String destDir, int blockSize, ClipResultCallback callback)
    {
        LogUtil.i("block block md5 srcfile" + srcFilePath + "--len--" + new File(srcFilePath).length());
        return splitFile(srcFilePath, destDir, blockSize, callback);
    }

    /**
     * 分块
     *
     * @param srcFilePath 原文件路径
     * @param destDir     目标目录
     * @param blockSize   块大小
     * @param callback    分块结果回调
     */
    private static List<String> splitFile(String srcFilePath, String destDir, long blockSize, ClipResultCallback callback)
    {// 源文件不为空，或者该文件存在都是前置条件
        if (srcFilePath != null)
        {
            File srcFile = new File(srcFilePath);
            if (srcFile.exists())
            {
                if (srcFile.isDirectory())
                {
                    callback.onError(4);
                    return null;
                }
                else
                {
                    String srcFileName = srcFile.getName();
                    Log.e("TAG", "splitFile: " + srcFileName + "--" + srcFilePath);
                    long fileLen = srcFile.length();
                    // Clamping makes a single block when the file is smaller than blockSize. For
                    // an empty file both become 0, 0.0/0 is NaN, and (int) NaN is 0, so no parts
                    // are created.
                    if (blockSize > fileLen)
                    {// 块大小大于文件大小时取文件大小
                        blockSize = fileLen;
                    }
                    // Example: fileLen 2500 and blockSize 1000 give count 3, producing names
                    // "name.part0" to "name.part2" under destDir.
                    int count = (int) Math.ceil(fileLen * 1.0 / blockSize);
                    List<String> blockPaths = new ArrayList<>();
                    for (int i = 0; i < count; i++)
                    {
                        blockPaths.add(destDir + File.separator + srcFileName + ".part" + i);
                    }
                    split(srcFilePath, blockPaths, fileLen, blockSize, count, callback);
                    return blockPaths;
                }
            }
        }
        callback.onError(3);
        return null;
    }

    /**
     * 分块
     */
    private static void split(String srcFilePath, List<String> blockPaths, long fileLen, long blockSize, int blockCount, ClipResultCallback callback)
    {
        // All blocks before the last use blockSize; the last takes the remainder. Example: 2500
        // bytes in 1000-byte blocks start at 0, 1000 and 2000, and the last block is 500 bytes.
        long spiltStart = 0;
        for (int i = 0; i < blockCount; i++)
        {
            if (i == blockCount - 1)
            {
                blockSize = fileLen - spiltStart;
            }
            spiltDetail(srcFilePath, blockPaths, i, spiltStart, blockSize, callback);
            spiltStart += blockSize;
        }
    }

    /**
     * 分块细节
     */
    private static void spiltDetail(String srcFilePath, List<String> blockPaths, int i, long spiltStart, long blockSize, ClipResultCallback callback)
    {
        // Copies blockSize bytes starting at spiltStart into part file i, through a 1024-byte
        // buffer. Each block reopens the source. Codes: 5 when the directory cannot be made, 1
        // when a file cannot be opened, 2 for read/write or other failures. Because the callback
        // fires per block, one split can report several errors.
        RandomAccessFile in = null;
        BufferedOutputStream out = null;
        File srcFile = new File(srcFilePath);
        File blockFile = new File(blockPaths.get(i));
        if (!blockFile.getParentFile().exists())
        {// 要写入目录不存在，先创建
            try
            {
                blockFile.getParentFile().mkdirs();
            } catch (Exception e)
            {
                e.printStackTrace();
                callback.onError(5);
                return;
            }
        }
        try
        {
            in = new RandomAccessFile(srcFile, "r");
            out = new BufferedOutputStream(new FileOutputStream(blockFile));
            in.seek(spiltStart);
            byte[] buf = new byte[1024];
            int readCount;
            while (true)
            {
                readCount = in.read(buf);
                // The end of the source ends the copy early even if fewer than blockSize bytes
                // were written.
                if (-1 == readCount)
                {
                    break;
                }
                // Example: with 100 bytes still wanted and a 1024-byte read, blockSize becomes
                // -924. Only -924 + 1024 = 100 bytes are written, so the block never takes bytes
                // from the next range.
                blockSize = blockSize - readCount;
                if (blockSize < 0)
                {// 读超了
                    out.write(buf, 0, (int) blockSize + readCount);
                    break;
                }
                else
                {
                    out.write(buf, 0, readCount);
                }
            }
            out.flush();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            callback.onError(1);
            LogUtil.e("TAG", "spiltDetail: " + e.getMessage());
        } catch (IOException e)
        {
            e.printStackTrace();
            callback.onError(2);
            LogUtil.e("TAG", "spiltDetail: " + e.getMessage());
        } catch (Exception e)
        {
            e.printStackTrace();
            callback.onError(2);
        } finally
        {
            // The output is closed first; close swallows exceptions, so a failure closing one
            // stream does not skip the other.
            close(out, in);
        }
    }

    /**
     * 文件合并
     *
     * @param srcFilePaths 待合并的文件绝对路径数组
     * @param toDes        合并成的文件的绝对路径
     * @return true为成功，false为失败
     */
    private static boolean mergeFiles(String[] srcFilePaths, String toDes)
    {
        //验证参数合法性
        if (srcFilePaths == null || srcFilePaths.length < 1 || TextUtils.isEmpty(toDes))
        {
            return false;
        }

        //只有一个分块，直接复制即可
        if (srcFilePaths.length == 1)
        {
            // A single block is copied as-is, without the existence checks applied to multiple
            // blocks.
            return FileUtils.copyFile(srcFilePaths[0], toDes);
        }

        //待合并的文件
        File[] files = new File[srcFilePaths.length];

        //遍历待合并的文件，如果文件不存在，则返回false
        for (int i = 0; i < srcFilePaths.length; i++)
        {
            files[i] = new File(srcFilePaths[i]);

            if (TextUtils.isEmpty(srcFilePaths[i]) || !files[i].exists() || !files[i].isFile())
            {
                return false;
            }
        }

        //目标文件
        File targetFile = new File(toDes);
        BufferedOutputStream outputStream = null;
        BufferedInputStream in = null;
        try
        {
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            //读取文件内容的 byte 数组
            byte fileContent[];
            int temp = 0;
            fileContent = new byte[1024];
            //遍历待合并文件
            for (int i = 0; i < srcFilePaths.length; i++)
            {
                in = new BufferedInputStream(new FileInputStream(files[i]));

                // Blocks are appended in array order, so the order of the paths decides the order
                // of the bytes in the output.
                while ((temp = in.read(fileContent)) > 0)
                {
                    //将读取的内容写入到文件末尾
                    outputStream.write(fileContent, 0, temp);
                    outputStream.flush();
                }

                LogUtil.i("merge block path --" + files[i].getPath());
                // Each input is closed before the next opens; the finally block only holds the
                // last one, and closing a stream that is already closed is harmless.
                in.close();
            }

            outputStream.flush();
            outputStream.close();

        } catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
            return false;
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        } finally
        {
            close(in, outputStream);
        }
        return true;
    }

    /**
     * Writes to a temporary file in the target's directory and renames it only after a successful
     * compress, so the final path never holds a half-written image. On a compress or close failure
     * the temporary file is deleted and false is returned.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, String saveFilePath)
    {
        if (TextUtils.isEmpty(saveFilePath))
        {
            return false;
        }
        boolean isPNG = false;
        File saveFile = new File(saveFilePath);
        FileUtils.createParentDir(saveFile);
        File tempFile;
        String saveFileName = saveFile.getName();
        try
        {
            // If createTempFile fails, a name built from System.nanoTime() in the same directory
            // is used instead, and created just below.
            tempFile = File.createTempFile(saveFileName, ".tmp", saveFile.getParentFile());
        } catch (Exception e)
        {
            e.printStackTrace();
            tempFile = new File(saveFile.getParentFile(), System.nanoTime() + saveFileName + ".tmp");
        }
        if (!tempFile.exists())
        {
            try
            {
                tempFile.createNewFile();
            } catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        FileOutputStream out = null;
        boolean saved = false;
        String type = FileUtils.getFileType(saveFilePath);
        // Matches only when the returned type, trimmed and lowercased, equals ".png" (so " .PNG"
        // matches). Any other type, including null, is encoded as JPEG at quality 85, while PNG
        // uses quality 100.
        if (type != null && ".png".equals(type.trim().toLowerCase()))
        {
            isPNG = true;
        }
        try
        {
            out = new FileOutputStream(tempFile);
            if (isPNG)
            {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            else
            {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
        } catch (FileNotFoundException | SecurityException e)
        {
            e.printStackTrace();
            return false;
        } finally
        {
            if (out != null)
            {
                try
                {
                    out.flush();
                    out.close();
                } catch (IOException e)
                {
                    // A failing flush or close marks the save as failed even though compress
                    // reported success, because the bytes may not have reached the file.
                    saved = false;
                    e.printStackTrace();
                }
            }
        }
        if (!saved)
        {
            tempFile.delete();
            return false;
        }
        // renameTo is used inside the same directory; a false result is reported as failure.
        if (!tempFile.renameTo(saveFile))
        {
            Log.w("FileUtils", "saveBitmapToFile rename fail");
            return false;
        }
        return true;
    }

    /**
     * The codes overlap between methods: 1 and 2 mean different things in splitFileMemory and
     * spiltDetail. A code can only be read by knowing which method reported it.
     */
    public interface ClipResultCallback
    {
        void onError(int type);
    }

    /**
     * Closes in argument order, skips null entries and ignores any exception, so every non-null
     * resource gets a close attempt.
     */
    private static void close(Closeable... closeables)
    {
        if (closeables == null)
        {
            return;
        }
        for (Closeable closeable : closeables)
        {
            if (closeable == null)
            {
                continue;
            }
            try
            {
                closeable.close();
            } catch (Exception ignore)
            {
            }
        }
    }

    private static <T extends Closeable> void closeAll(T... objects)
    {
        if (objects == null)
        {
            return;
        }
        for (T object : objects)
        {
            if (object == null)
            {
                continue;
            }
            try
            {
                object.close();
            } catch (Exception ignore)
            {
            }
        }
    }

    /**
     * Returns the part between the last separator and the last dot. Example: "/a/b/clip.v1.mp4"
     * gives "clip.v1". With no dot it returns null. If the last dot lies before the last
     * separator, as in "/a.b/clip", substring throws and null is returned.
     */
    private static String getRawNameByPath(String sourchFilePath)
    {
        Log.e("TAG", "getRawNameByPath: " + sourchFilePath);
        if (TextUtils.isEmpty(sourchFilePath))
        {
            return null;
        }
        int extNamePosition = sourchFilePath.lastIndexOf(".");
        if (extNamePosition <= -1)
        {
            return null;
        }
        try
        {
            return sourchFilePath.substring(sourchFilePath.lastIndexOf(File.separator) + 1, extNamePosition);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns -1 for a missing path or a directory, so 0 can only mean an existing empty file.
     */
    public static long getFileLength(String filePath)
    {
        File file = new File(filePath);
        if (!file.exists() || !file.isFile())
        {
            return -1;
        }
        return file.length();
    }

    /**
     * Null or whitespace-only paths produce a null File. That flows to getFileMD5 returning null
     * and then to bytes2HexString returning "".
     */
    public static String getFileMD5ToString(String filePath)
    {
        return getFileMD5ToString(isSpace(filePath) ? null : new File(filePath));
    }

    private static boolean isSpace(final String s)
    {
        if (s == null)
        {
            return true;
        }
        for (int i = 0, len = s.length(); i < len; ++i)
        {
            if (!Character.isWhitespace(s.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    private static String getFileMD5ToString(File file)
    {
        return bytes2HexString(getFileMD5(file));
    }


    /**
     * Uppercase digits, so the digests produced here are uppercase hex.
     */
    private final static char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Each byte becomes two characters, high nibble first. The & 0x0f masks off sign extension:
     * byte -1 shifted right by 4 is still -1, and masking gives 15, so 0xFF becomes "FF".
     */
    private static String bytes2HexString(byte[] bytes)
    {
        if (bytes == null)
        {
            return "";
        }
        int len = bytes.length;
        if (len <= 0)
        {
            return "";
        }
        char[] ret = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++)
        {
            ret[j++] = HEX_DIGITS[bytes[i] >> 4 & 0x0f];
            ret[j++] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(ret);
    }


    /**
     * DigestInputStream updates the digest on every read, so reading to the end is enough to hash
     * the whole file. It returns null when the file is null, MD5 is unavailable or reading fails.
     */
    private static byte[] getFileMD5(File file)
    {
        if (file == null)
        {
            return null;
        }
        DigestInputStream digestInputStream = null;
        try
        {
            FileInputStream fis = new FileInputStream(file);
            LogUtil.i("block md5 file " + fis.available());
            MessageDigest md = MessageDigest.getInstance("MD5");
            digestInputStream = new DigestInputStream(fis, md);
            byte[] buffer = new byte[1024];
            // The empty body is intentional; the reads themselves feed the digest.
            while (digestInputStream.read(buffer) > 0)
            {
                ;
            }
            md = digestInputStream.getMessageDigest();
            return md.digest();
        } catch (NoSuchAlgorithmException | IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (digestInputStream != null)
            {
                try
                {
                    // Closing the DigestInputStream also closes the wrapped FileInputStream.
                    digestInputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Synchronized on the class, like the clear methods, so these deletions do not run
     * concurrently with each other.
     */
    public synchronized static void delFile(String blockDir)
    {
        FileUtils.deleteFileOrFolder(blockDir);
    }

    /**
     * Deletes the scratch artifacts recorded for a task. Each path is deleted only when it differs
     * from the source path, so a stage that reused the user's original file does not cause it to
     * be removed. Each deletion has its own try, so one failure does not stop the rest.
     */
    public synchronized static void clearCache(UploadTaskConfig uploadTaskConfig)
    {
        if (uploadTaskConfig != null)
        {
            String uploadPath = uploadTaskConfig.getUploadPath();
            String srcPath = uploadTaskConfig.getFilePath();
            String tempPath = uploadTaskConfig.getTempPath();
            String zipPath = uploadTaskConfig.getZipPath();
            String blockDir = uploadTaskConfig.getBlockDir();

            LogUtil.d("clearCache uploadPath -- " + uploadPath);
            LogUtil.d("clearCache filePath -- " + srcPath);
            LogUtil.d("clearCache tempPath -- " + tempPath);
            LogUtil.d("clearCache zipPath -- " + zipPath);
            LogUtil.d("clearCache blockDir -- " + blockDir);

            // This check only logs; the deletion below runs regardless.
            if (blockDir != null)
            {
                File blockFile = new File(blockDir);
                if (!blockFile.exists())
                {
                    LogUtil.i("block not exist" + blockDir);
                }
            }

            if (blockDir != null)
            {
                try
                {
                    LogUtil.d("del blockDir --" + FileUtils.deleteFileOrFolder(blockDir) + "--" + blockDir);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.e(e.getMessage());

                }
            }
            if (zipPath != null && !zipPath.equals(srcPath))
            {
                try
                {
                    LogUtil.d("del zipPath -- " + FileUtils.deleteFileOrFolder(zipPath) + "--" + zipPath);

                } catch (Exception e)
                {
                    LogUtil.e(e.getMessage());
                }
            }
            if (uploadPath != null && !uploadPath.equals(srcPath))
            {
                try
                {
                    LogUtil.d("del uploadPath --" + FileUtils.deleteFileOrFolder(uploadPath) + "--" + uploadPath);
                } catch (Exception e)
                {
                    LogUtil.e(e.getMessage());
                }
            }
            if (tempPath != null && !tempPath.equals(srcPath))
            {
                try
                {
                    LogUtil.d("del tempPath -- " + FileUtils.deleteFileOrFolder(tempPath) + "--" + tempPath);
                } catch (Exception e)
                {
                    LogUtil.e(e.getMessage());
                }
            }
            // The block directory is deleted again after the other paths.
            if (blockDir != null)
            {
                try
                {
                    LogUtil.d("del blockDir --" + FileUtils.deleteFileOrFolder(blockDir) + "--" + blockDir);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.e(e.getMessage());
                }
            }

        }
    }

    /**
     * A task id with no stored config gives null, which the overload treats as a no-op.
     */
    public synchronized static void clearCache(long taskId)
    {
        clearCache(DataBaseManager.getTaskConfig(taskId));
    }

    /**
     * Removes only the block directory, leaving the zip, temp and upload files of the task in
     * place.
     */
    public synchronized static void clearBlockFiles(UploadTaskConfig uploadTaskConfig)
    {
        LogUtil.i("clearBlockFiles enter");
        if (uploadTaskConfig != null)
        {
            String blockDir = uploadTaskConfig.getBlockDir();
            LogUtil.i("clearBlockFiles blockDir --" + blockDir);

            if (blockDir != null)
            {
                try
                {
                    LogUtil.i("clearBlockFiles blockDir -- " + blockDir + "--" + FileUtils.deleteFileOrFolder(blockDir));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    LogUtil.e(e.getMessage());
                }
            }
        }
    }

    public synchronized static void clearBlockFiles(long taskId)
    {
        LogUtil.i("clearBlockFiles by taskId enter");
        clearBlockFiles(DataBaseManager.getTaskConfig(taskId));
    }

    /**
     * Deletes the whole root from getRootPath, using the application context from Utils. Every
     * path built by the getters in this class lies under that root.
     */
    public static void clearAllCacheFiles()
    {
        boolean deleteFileOrFolder = FileUtils.deleteFileOrFolder(getRootPath(Utils.getApp()));
        LogUtil.i("clearAllCacheFiles --" + deleteFileOrFolder);

    }

    /**
     * Despite the name, len acts as an end offset: the bytes from off up to len are hashed, which
     * is len - off bytes. Example: off 1000 and len 2500 hash 1500 bytes. The caller's stream is
     * closed afterwards.
     */
    public static String getFileMD5(InputStream is, long off, long len)
    {
        if (is == null)
        {
            return null;
        }
        return bytes2HexString(getFileMD5Bytes(is, off, len));
    }

    private static byte[] getFileMD5Bytes(InputStream is, long off, long len)
    {
        if (is == null)
        {
            return null;
        }
        DigestInputStream digestInputStream = null;
        try
        {
            try
            {
                LogUtil.i("block md5 memery " + is.available() + "--" + (len - off));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            digestInputStream = new DigestInputStream(is, md);
            byte[] buffer = new byte[1024];
            // The range is narrowed to int, so it assumes a range below 2 GiB.
            int readLen = (int) (len - off);
            // DigestInputStream does not override skip, so the skipped bytes bypass the digest and
            // only the range after off is hashed.
            digestInputStream.skip(off);
            int n;
            // Each read is capped at the bytes still wanted, and the loop stops at the end of the
            // stream or once readLen reaches 0.
            while (readLen > 0 && (n = digestInputStream.read(buffer, 0, Math.min(buffer.length, readLen))) > 0)
            {
                readLen -= n;
            }
            md = digestInputStream.getMessageDigest();
            return md.digest();
        } catch (NoSuchAlgorithmException | IOException e)
        {
            e.printStackTrace();
        } finally
        {
            if (digestInputStream != null)
            {
                try
                {
                    digestInputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;

    }

    /**
     * The URI path is only checked for emptiness; the name comes from the time and the caller's
     * type.
     */
    public synchronized static String getTempFileNameByUriPath(Context context, String uriPath, String type)
    {
        if (TextUtils.isEmpty(uriPath))
        {
            return null;
        }
        return getRootPath(context) + File.separator + "mediatemp" + File.separator + System.currentTimeMillis() + type;
    }

    /**
     * Existence means the resolver can open the URI for reading. Only FileNotFoundException is
     * caught and mapped to false, and the descriptor is closed at once because only the open
     * result matters.
     */
    public static boolean isFileExist(Context context, Uri uri)
    {
        if (context == null)
        {
            return false;
        }
        boolean flag = false;
        ContentResolver resolver = context.getContentResolver();
        ParcelFileDescriptor parcelFileDescriptor = null;
        try
        {
            parcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null)
            {
                flag = true;
            }
        } catch (FileNotFoundException e)
        {
            flag = false;
        } finally
        {
            close(parcelFileDescriptor);
        }
        return flag;
    }

    /**
     * Same naming as getImageZipPath but with the extension from type, since URIs give no usable
     * file name here.
     */
    public synchronized static String getImageZipPathByUriPath(Context context, String uriPath, String type)
    {
        if (TextUtils.isEmpty(uriPath))
        {
            return null;
        }
        return getRootPath(context) + File.separator + "mediatemp" + File.separator + "compress"
                + System.currentTimeMillis() + type;
    }

    /**
     * Same scheme with the "mark" prefix; the URI path only guards against empty input.
     */
    public synchronized static String getWaterMarkPathByUriPath(Context context, String uriPath, String type)
    {
        if (TextUtils.isEmpty(uriPath))
        {
            return null;
        }
        return getRootPath(context) + File.separator + "mediatemp" + File.separator + "mark"
                + System.currentTimeMillis() + type;
    }

    /**
     * Unlike getBlockDir, no file name is appended, so the directory name is just the time under
     * the root.
     */
    public synchronized static String getBlockDirByUriPath(Context context, String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }
        return getRootPath(context) + File.separator + System.currentTimeMillis();
    }

    /**
     * Expects blocks named "ffmpeg-spliter.mp4_out_<i>.blk" for i from 0 to blockCount - 1. If any
     * is missing, it returns false before writing. With a blockCount of 0 the array is empty, and
     * the private mergeFiles then returns false.
     */
    public static boolean mergeFiles(long taskId, String destFilePath)
    {
        if (!FileUtils.createParentDir(new File(destFilePath)))
        {
            return false;
        }
        UploadTaskConfig uploadTaskConfig = DataBaseManager.getTaskConfig(taskId);
        if (uploadTaskConfig == null)
        {
            return false;
        }
        String blockDir = uploadTaskConfig.getBlockDir();
        int blockCount = uploadTaskConfig.getBlockCount();
        String[] sourceMergeFilePaths = new String[blockCount];
        for (int i = 0; i < blockCount; i++)
        {
            String blockPath = blockDir + File.separator + "ffmpeg-spliter.mp4_out_" + i + ".blk";
            File blockFile = new File(blockPath);
            if (blockFile.exists())
            {
                sourceMergeFilePaths[i] = blockPath;
            }
            else
            {
                return false;
            }
        }
        return mergeFiles(sourceMergeFilePaths, destFilePath);
    }

    /**
     * Uses the same block naming as mergeFiles, but writes through a 100 KiB buffer. It stops at
     * the first block that fails, and an empty block counts as a failure. A blockCount of 0 leaves
     * the list empty and returns false.
     */
    public static boolean assemblyFileFromBlocks(long taskId, String mFileAssemblyPath)
    {
        if (!FileUtils.createParentDir(new File(mFileAssemblyPath)))
        {
            return false;
        }
        UploadTaskConfig uploadTaskConfig = DataBaseManager.getTaskConfig(taskId);
        if (uploadTaskConfig == null)
        {
            return false;
        }
        String blockDir = uploadTaskConfig.getBlockDir();
        int blockCount = uploadTaskConfig.getBlockCount();
        List<File> blocks = new ArrayList<>();
        for (int i = 0; i < blockCount; i++)
        {
            String blockPath = blockDir + File.separator + "ffmpeg-spliter.mp4_out_" + i + ".blk";
            File blockFile = new File(blockPath);
            if (blockFile.exists())
            {
                blocks.add(blockFile);
            }
            else
            {
                return false;
            }
        }
        if (blocks.isEmpty())
        {
            return false;
        }
        boolean success = true;
        byte[] buf = new byte[1024 * 100];
        FileOutputStream out = null;
        try
        {
            // The file is truncated when opened, so no bytes already at this path remain. If a
            // block fails, the blocks written before it stay in the file.
            out = new FileOutputStream(mFileAssemblyPath, false);
            // The success test in the condition stops writing after the first failed block.
            for (int i = 0; i < blocks.size() && success; i++)
            {
                if (blocks.get(i) != null)
                {
                    success = writeBlock(out, blocks.get(i), buf);
                }
            }
            out.flush();
        } catch (Exception e)
        {
            success = false;
        } finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    /**
     * Appends one block file to the shared output using the caller's buffer. available() on a
     * FileInputStream reports the remaining bytes, so a zero-length block is rejected before any
     * read. Any exception, from reading or writing, returns false.
     */
    private static boolean writeBlock(FileOutputStream outputStream, File blockFile, byte[] buf)
    {
        FileInputStream inputStream = null;
        try
        {
            inputStream = new FileInputStream(blockFile);
            if (inputStream.available() > 0)
            {
                int len = 0;
                // Reads until read returns -1 or 0, writing only the bytes that were actually read
                // each time.
                do
                {
                    len = inputStream.read(buf);
                    if (len > 0)
                    {
                        outputStream.write(buf, 0, len);
                    }
                }
                while (len > 0);
            }
            else
            {
                // 空块视为失败
                return false;
            }
        } catch (Exception e)
        {
            return false;
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }

        return true;
    }
}
