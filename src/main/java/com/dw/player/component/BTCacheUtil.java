/*
 * Stores downloaded video byte ranges in part files named by their start position, and joins them
 * into the cache file once they cover the whole length. cache() copies each chunk into a
 * CacheTask, files it in a queue keyed by the request position, and hands it to a single-thread
 * executor, so chunks are written one at a time in arrival order. Part sizes live in an in-memory
 * map mirrored to a text index file beside the cache file, while bytes received per request
 * position are kept only in memory. When the covered bytes equal the total length, the parts are
 * copied into a preallocated temp file that takes the cache file's name, and the parts and the
 * index are deleted.
 */
package com.dw.player.component;

import android.util.LongSparseArray;
import android.util.PrintStreamPrinter;

import com.dw.player.BTVideoPlayer;
import com.dw.player.Logger;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 视频分段缓存工具类
 *
 */
public class BTCacheUtil {

    /**
     * The finished cache file, and the base path for the ".tmp", ".bi" and part-file names; once
     * it exists, cache() and download() stop writing.
     */
    private File cacheFile;
    /**
     * Held around the completeness check and merge in download() and around entry removal in
     * removePosition(); in both places it is taken before partLock.
     */
    private final Object indexLock = new Object();
    /**
     * Guards partLengths and writtenLengths, which the executor thread and callers of
     * removePosition() or checkBi() both touch.
     */
    private final Object partLock = new Object();
    /**
     * Pending tasks per request start position; a task takes itself out when it finishes, and
     * draining a queue is how its tasks get cancelled.
     */
    private final LongSparseArray<LinkedBlockingQueue<CacheTask>> taskQueues;
    /**
     * Bytes stored in each part file, keyed by part start. It stays null until loadIndex()
     * succeeds, and CacheTask.run() writes nothing while it is null.
     */
    private LongSparseArray<AtomicLong> partLengths;
    /**
     * Bytes received so far per request position, counting bytes skipped because an earlier part
     * already held them; saveIndex() does not write these.
     */
    private LongSparseArray<AtomicLong> writtenLengths;
    private ExecutorService executor;
    /**
     * Counts task runs so that download() rewrites the index on every 100th; it is only read and
     * changed on the executor thread.
     */
    private int saveCounter = 0;

    public BTCacheUtil(File cacheFile) {
        this.cacheFile = cacheFile;
        this.executor = Executors.newSingleThreadExecutor();
        this.taskQueues = new LongSparseArray<LinkedBlockingQueue<CacheTask>>();
        this.writtenLengths = new LongSparseArray<AtomicLong>();
        // With a null argument this only creates the parent directory.
        ensureFile(null);
    }

    /**
     * Returns at once when the cache file already exists, because a merged file means the video is
     * complete, and also for a negative length.
     */
    public synchronized void cache(long totalLength, DataSpec dataSpec, byte[] data, int offset, int length) {
        if (cacheFile == null || cacheFile.exists())
            return;
        if (length < 0)
            return;

        // Loads the index on the first call only; if that fails, partLengths stays null and the
        // queued task returns without writing.
        loadIndex();

        int contentLength = offset + length;
        byte[] temp = data;
        try {
            // The slice is clipped to the end of data: data of 8192 bytes with offset 100 and
            // length 9000 copies bytes 100..8191. The copy keeps later changes to data out of the
            // queued task.
            if (contentLength >= data.length) {
                temp = Arrays.copyOfRange(data, offset, data.length);
            } else {
                temp = Arrays.copyOfRange(data, offset, contentLength);
            }
        } catch (Exception e) {
            // If the copy throws, for example when offset is past the end of data, temp still
            // refers to the whole array.
            e.printStackTrace();
        }
        CacheTask task = new CacheTask(cacheFile, totalLength, dataSpec, temp);

        // Tasks for the same request position share one queue, so removePosition(position) can
        // reach all of them.
        LinkedBlockingQueue<CacheTask> queue = taskQueues.get(dataSpec.position);
        if (queue == null) {
            queue = new LinkedBlockingQueue<CacheTask>();
            synchronized (taskQueues) {
                taskQueues.put(dataSpec.position, queue);
            }
        }
        task.setQueue(queue);

        try {
            queue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The single worker thread runs tasks in submission order, so writes to one part never
        // overlap.
        executor.execute(task);
    }

    /**
     * Always makes the parent directory; with a non-null argument it also creates that file empty
     * if missing, printing and ignoring creation errors.
     */
    private synchronized void ensureFile(File partFile) {
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }
        if (partFile != null && !partFile.exists()) {
            try {
                partFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the temp file at the full video length so mergeParts() can seek to any part start;
     * an existing temp file is left untouched, size included.
     */
    private synchronized void preallocate(long length) {
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }

        // 创建缓存文件，并指定总长度
        File targetFile = getTempFile();
        if (targetFile.exists())
            return;

        RandomAccessFile raf = null;
        try {
            targetFile.createNewFile();
            raf = new RandomAccessFile(targetFile, "rw");
            raf.setLength(length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private File getTempFile() {
        String path = cacheFile.getAbsolutePath();
        return new File(path + ".tmp");
    }

    /**
     * For example, "/a/v.mp4" with start 1024 gives "/a/v_1024.mp4.tmp". A file name without a
     * "." gets the start at its end: "/a/v" gives "/a/v_1024.tmp".
     */
    private File getPartFile(long startPos) {
        String name = cacheFile.getAbsolutePath();

        // 在扩展名前插入 "_" + 分段起始位置
        int insertPos = name.lastIndexOf(".");
        // A dot that sits before the last separator belongs to a directory, and a missing dot
        // gives -1; both put the start at the end, so "/a.b/v" becomes "/a.b/v_1024.tmp".
        if (insertPos < name.lastIndexOf(File.separator)) {
            insertPos = name.length();
        }
        StringBuilder stringBuilder = new StringBuilder(name);
        String result = stringBuilder.insert(insertPos, "_" + startPos).toString();
        return new File(result + ".tmp");
    }

    /**
     * Returns true once partLengths is set. A missing index file is created empty along with an
     * empty map; false comes only when that creation fails, which leaves the map null.
     */
    private synchronized boolean loadIndex() {
        if (partLengths != null) {
            return true;
        }

        File indexFile = getIndexFile();
        if (!indexFile.exists()) {
            try {
                indexFile.createNewFile();
                partLengths = new LongSparseArray<AtomicLong>();
                return true;
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            partLengths = new LongSparseArray<AtomicLong>();
        }

        FileInputStream input = null;
        BufferedReader reader = null;
        try {
            input = new FileInputStream(indexFile);
            reader = new BufferedReader(new InputStreamReader(input));

            String line;
            while ((line = reader.readLine()) != null) {
                // Each line reads "start#size", so "1048576#524288" gives a 524288-byte part at
                // offset 1048576; lines with another field count or a non-number are skipped, and
                // a read error keeps the lines read before it.
                String[] segs = line.split("#");
                if (segs.length != 2) {
                    continue;
                }
                try {
                    long startPos = Long.parseLong(segs[0]);
                    long partSize = Long.parseLong(segs[1]);
                    this.partLengths.put(startPos, new AtomicLong(partSize));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    private File getIndexFile() {
        String path = cacheFile.getAbsolutePath();
        return new File(path + ".bi");
    }

    void removePosition(long position) {
        // Cancels pending tasks for this position, drops its size entries and rewrites the index;
        // the part file on disk is not deleted here.
        try {
            // 终止下载
            if (taskQueues != null) {
                LinkedBlockingQueue<CacheTask> queue = taskQueues.get(position);
                if (queue != null) {
                    synchronized (taskQueues) {
                        CacheTask task;
                        while ((task = queue.poll()) != null) {
                            // Polling takes the task out of its queue; a task already handed to
                            // the executor still runs, and download() returns early for it if it
                            // has not yet passed the cancelled check.
                            task.setCancelled(true);
                        }
                        taskQueues.remove(position);
                    }
                }
            }

            // 删除分段
            synchronized (indexLock) {
                synchronized (partLock) {
                    if (partLengths != null) {
                        partLengths.remove(position);
                    }
                    if (writtenLengths != null) {
                        writtenLengths.remove(position);
                    }
                    saveIndex();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drains and cancels every queue, then forgets all of them; part sizes, part files and the
     * index stay as they are.
     */
    public void cancelAllTask() {
        if (taskQueues == null) {
            return;
        }

        synchronized (taskQueues) {
            for (int i = taskQueues.size() - 1; i >= 0; i--) {
                LinkedBlockingQueue<CacheTask> queue = taskQueues.valueAt(i);
                CacheTask task;
                while ((task = queue.poll()) != null) {
                    task.setCancelled(true);
                }
            }
            taskQueues.clear();
        }
    }

    /**
     * Writes one chunk. partFile receives the final cache file from cache(), not a part file; the
     * actual part comes from getPartFile(dataSpec.position).
     */
    class CacheTask implements Runnable {

        private File partFile;
        private long totalLength;
        private DataSpec dataSpec;
        private byte[] data;
        private LinkedBlockingQueue<CacheTask> queue;
        private boolean cancelled;

        CacheTask(File partFile, long totalLength, DataSpec dataSpec, byte[] data) {
            this.partFile = partFile;
            this.totalLength = totalLength;
            this.dataSpec = dataSpec;
            this.data = data;
        }

        void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            // A null map means loadIndex() failed or checkBi() reset it, so nothing is written for
            // this chunk.
            if (partLengths == null) {
                return;
            }
            saveCounter += 1;
            // With BTVideoPlayer.isDebug set, exceptions reach the executor thread; otherwise they
            // are printed and dropped.
            if (BTVideoPlayer.isDebug) {
                download();
            } else {
                try {
                    download();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void download() {
            Logger.d("BTCacheUtil", "position+" + dataSpec.position);
            // The cache file existing means the merge already happened, so the chunk is not
            // needed.
            if (partFile.exists()) {
                removeFromQueue();
                return;
            }
            if (cancelled) {
                removeFromQueue();
                return;
            }

            AtomicLong partSize;
            AtomicLong writtenSize;
            synchronized (partLock) {
                // Creates zero entries under partLock, so every position seen has both sizes
                // before the branches below read them.
                partSize = partLengths.get(dataSpec.position);
                if (partSize == null) {
                    partSize = new AtomicLong(0L);
                    partLengths.put(dataSpec.position, partSize);
                }
                writtenSize = writtenLengths.get(dataSpec.position);
                if (writtenSize == null) {
                    writtenSize = new AtomicLong(0L);
                    writtenLengths.put(dataSpec.position, writtenSize);
                }
            }

            File currentPartFile = getPartFile(dataSpec.position);
            if (!currentPartFile.exists()) {
                // 这里的目的是处理当分批下载的分段，
                // 其加载请求时 position 大于之前缓存的分段的 position
                // 就是要把现在的 position 指向前一段的后半截

                long previousPosition = findPartStart(dataSpec.position);
                Logger.d("BTCacheUtil", "writeToIndex+" + previousPosition);

                AtomicLong prevLength;
                synchronized (partLock) {
                    prevLength = partLengths != null ? partLengths.get(previousPosition) : null;
                }
                // Example: part 0 holds 1000 bytes, a request at 600 has written 0 and brings 500
                // bytes, so currentEndPos is 1100 and previousEndPos is 1000.
                if (previousPosition >= 0 && prevLength != null && getPartFile(previousPosition).exists()) {
                    long previousEndPos = previousPosition + prevLength.get();
                    long currentEndPos = dataSpec.position + data.length + writtenSize.get();

                    // When the chunk ends at or before the previous part's end, its bytes are
                    // already stored and nothing is written.
                    if (currentEndPos > previousEndPos) {
                        long justLengthBefore = currentEndPos - previousEndPos;
                        // Continuing the example: justLengthBefore is 100 and justPositionBefore
                        // is 400, so data[400..499] is appended at offset 1000 of part 0.
                        long justPositionBefore = data.length - justLengthBefore;

                        if (writeToPart(data, (int) justPositionBefore, (int) justLengthBefore, previousPosition, prevLength.get())) {
                            prevLength.addAndGet(justLengthBefore);
                        }
                    }
                } else {
                    // No part covers this position, so a new part file begins here with the first
                    // chunk at offset 0.
                    ensureFile(currentPartFile);
                    if (writeToPart(data, 0, data.length, dataSpec.position, 0)) {
                        partSize.addAndGet(data.length);
                    }
                }
            } else {
                long pos = partSize.get();
                // The part file already exists, so the chunk is appended at the part's recorded
                // size.
                if (writeToPart(data, 0, data.length, dataSpec.position, pos)) {
                    partSize.addAndGet(data.length);
                }
            }

            // Counts the chunk even when nothing was written or the write failed, so the next
            // chunk's currentEndPos lines up with the stream position of this request.
            writtenSize.addAndGet(data.length);

            synchronized (indexLock) {
                // The check and the merge run under indexLock, and removePosition() holds that
                // lock while it changes the maps, so the two do not interleave.
                if (isComplete()) {
                    Logger.d("BTCacheUtil", "download complete!");
                    preallocate(totalLength);
                    int copyFailed = mergeParts();
                    // An index of 0 or more names a part with a recorded size but no file;
                    // dropping its entry keeps it out of later checks, so the missing bytes are
                    // awaited again.
                    if (copyFailed >= 0) {
                        synchronized (partLock) {
                            if (partLengths != null) {
                                long failedKey = partLengths.keyAt(copyFailed);
                                partLengths.removeAt(copyFailed);
                                if (writtenLengths != null) {
                                    writtenLengths.remove(failedKey);
                                }
                            }
                        }
                    }
                    // Returns before the periodic save; after a merge the index file is gone, so
                    // saveIndex() would write nothing anyway.
                    removeFromQueue();
                    return;
                }
            }

            // The index is rewritten on every 100th task run, not per chunk, so the latest sizes
            // may exist only in memory until then.
            if (saveCounter % 100 == 0) {
                saveCounter = 0;
                saveIndex();
            }

            removeFromQueue();
        }

        private int mergeParts() {
            // Returns -2 after a full merge, the index of a part whose file is missing, or -1 for
            // any other failure. Parts are copied in ascending start order, so overlapping bytes
            // end up with the later part's content.
            File tempFile = getTempFile();
            if (!tempFile.exists())
                return -1;

            synchronized (partLock) {
                if (partLengths == null) {
                    return -1;
                }
                RandomAccessFile raf;
                try {
                    raf = new RandomAccessFile(tempFile, "rw");
                } catch (FileNotFoundException e) {
                    return -1;
                }
                int size = partLengths.size();
                for (int i = 0; i < size; i++) {
                    long key = partLengths.keyAt(i);
                    AtomicLong partSize = partLengths.valueAt(i);
                    File part = getPartFile(key);
                    byte[] buffer = new byte[1024 * 1024];
                    if (partSize != null && partSize.get() > 0 && !part.exists()) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return i;
                    }
                    FileInputStream input = null;
                    try {
                        // A part's start in the video is also its byte offset in the final file.
                        raf.seek(key);
                        input = new FileInputStream(part);
                        while (true) {
                            int length;
                            if ((length = input.read(buffer)) > 0) {
                                raf.write(buffer, 0, length);
                            } else {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            raf.close();
                        } catch (IOException ignored) {
                        }
                        return -1;
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The temp file takes the cache file's name, and the cache file's existence then
                // stops cache() and download() on later calls.
                tempFile.renameTo(partFile);

                // 清除碎片文件
                for (int i = 0; i < size; i++) {
                    long key = partLengths.keyAt(i);
                    File part = getPartFile(key);
                    if (part.exists()) {
                        try {
                            part.delete();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
                File indexFile = getIndexFile();
                if (indexFile.exists()) {
                    try {
                        indexFile.delete();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                return -2;
            }
        }

        /**
         * Sums the bytes covered by the union of all parts, walking them in ascending start order
         * and extending or closing one running range.
         */
        private boolean isComplete() {
            synchronized (partLock) {
                if (partLengths == null) {
                    return false;
                }
                int size = partLengths.size();
                Logger.d("CheckUnbroken", "===================================");
                //计算最大连续存储容量
                long continueTotal = 0L;
                long lastPartStartPos = 0L;
                long continueLength = 0L;
                for (int j = 0; j < size; j++) {
                    long partStartPos = partLengths.keyAt(j);
                    long partSize = partLengths.valueAt(j).get();
                    long partEndPos = partStartPos + partSize;
                    long lastPartLength = lastPartStartPos + continueLength;

                    // A part that ends inside the current range adds nothing and is skipped.
                    // Example with total 1000: parts 0:400 and 300:300 merge into a 600-byte
                    // range, then 800:200 starts after 600, so the total becomes 600 and a new
                    // range begins.
                    if (lastPartLength < partEndPos) {//当最后分段的容量小于当前分段时
                        if (lastPartLength < partStartPos) {//当上一个分段结束点小于当前分段开始点时，排除连续部分
                            continueTotal = continueTotal + continueLength;

                            lastPartStartPos = partStartPos;
                            continueLength = partSize;
                        } else {//相交部分，需要处理
                            continueLength = partEndPos - lastPartStartPos;
                        }
                        Logger.d("CheckUnbroken", "startPos:" + partStartPos + " partSize=" + partSize + " endPos:" + partEndPos + " continueTotal:" + continueLength + " mTotalLength=" + totalLength);
                    }
                }
                Logger.d("CheckUnbroken", "===================================");

                // That example gives 600 + 200 = 800, not 1000, so the merge is not run yet.
                return (continueTotal + continueLength) == totalLength;
            }
        }

        private void removeFromQueue() {
            if (queue != null) {
                // Keeps the queue limited to tasks that have not finished, so cancellation only
                // reaches pending ones.
                queue.remove(this);
            }
        }

        void setQueue(LinkedBlockingQueue<CacheTask> queue) {
            this.queue = queue;
        }
    }

    public void checkBi() {
        // If the index file vanished while a map is loaded, the map is dropped; tasks then write
        // nothing until the next cache() call reloads it and creates a fresh empty index.
        synchronized (partLock) {
            if (partLengths != null) {
                File indexFile = getIndexFile();
                if (!indexFile.exists()) {
                    this.partLengths = null;

                    ensureFile(null);
                }
            }
        }
    }

    /**
     * @param data     缓存的字节数组
     * @param offset   写入字节数据的偏移量
     * @param length   写入的长度
     * @param position 分段的起始position
     * @param seek     在分段文件中写入的位置
     * @return 是否写入成功
     */
    private synchronized boolean writeToPart(byte[] data, int offset, int length, long position, long seek) {
        // Writes only into a part file that already exists and returns false otherwise; seeking
        // past its end grows the file.
        File partFile = getPartFile(position);
        if (partFile.exists()) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(partFile, "rw");
                raf.seek(seek);
                raf.write(data, offset, length);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * 查找指定position索引之前是否有缓存，有返回该缓存的position
     */
    private long findPartStart(long position) {
        // Returns the first part, in ascending start order, whose closed range holds position. The
        // end is inclusive: part 0 with 1000 bytes matches position 1000, so a request starting at
        // a part's end continues that part.
        synchronized (partLock) {
            if (partLengths != null) {
                int size = partLengths.size();

                for (int i = 0; i < size; i++) {
                    long startPosition = partLengths.keyAt(i);
                    AtomicLong partSize = partLengths.valueAt(i);

                    if (partSize != null && position >= startPosition && position <= startPosition + partSize.get()) {
                        return startPosition;
                    }
                }
            }
        }

        return -1;
    }

    private void saveIndex() {
        // Rewrites the whole index with one line per part; does nothing when the index file is
        // missing, as after a merge deleted it.
        File indexFile = getIndexFile();
        if (!indexFile.exists())
            return;

        FileOutputStream outputStream = null;
        PrintStream outputStreamWriter = null;
        try {
            outputStream = new java.io.FileOutputStream(indexFile, false);
            outputStreamWriter = new PrintStream(outputStream);
            PrintStreamPrinter printStreamPrinter = new PrintStreamPrinter(outputStreamWriter);

            synchronized (partLock) {
                if (partLengths != null) {
                    int size = partLengths.size();
                    for (int i = 0; i < size; i++) {
                        // Writes the same "start#size" form that loadIndex() parses.
                        printStreamPrinter.println(partLengths.keyAt(i) + "#" + (partLengths.valueAt(i).get()));
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (outputStreamWriter != null) {
                outputStreamWriter.close();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
