/*
 * Uploads one local file in blocks and can resume from a database record of those blocks. run
 * picks a server host, then resolveBlocks either reuses cached block rows (when getServerHost
 * returned true and rows exist) or calls createBlocks. createBlocks gets a secret and upload tag
 * from start and cuts the file into block files on disk or, in memory mode, into offsets within
 * the source. uploadBlocks sends each pending block with up to three attempts and saves each
 * success. When every block has succeeded, cancelFileBodies sends end, removes temp files and
 * rows, and notifies the listener. mHost, mSecret and mUploadTag are shared fields set along this
 * path, and mRunning is set false as run finishes.
 */
package com.dw.btime.engine.multipartfile;

import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.FileUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.upload.FileUploadListener;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.file.FileDataRes;
import com.dw.btime.engine.dao.BlockUploadDBAdapter;
import com.dw.btime.engine.dao.FileBlock;
import com.dw.btime.engine.dao.TableBlockUploadV1;
import com.dw.btime.engine.uploadlog.UploadLogger;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BtimeSwitcher;
import com.dw.core.utils.MD5Digest;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class BlockFileUploadRunnableV1 extends BlockFileUploadBaseRunnableV1 {

    public BlockFileUploadRunnableV1(LocalFileData f, long parentID, FileUploadListener l, long ownerId, long storyId){
        super(f, parentID, l, ownerId, storyId);
    }

    /**
     * Copies readNum bytes starting at startPos of the source into iFile through a 1 KB buffer,
     * and returns false on any exception; both streams are closed in finally. If the source ends
     * first, the block is just shorter and true is still returned, which is why the caller also
     * checks the block length.
     */
    private boolean createBlockFile(File srcBigFile, File iFile, long startPos, int readNum){
        UploadLogger.upload(mLocalFile, "3_3_7_1", "createBlockFile maxBlockSize = " + readNum + ", pos = " + startPos);
        FileOutputStream fOut = null;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(srcBigFile, "r");
            fOut =new FileOutputStream(iFile);
            raf.seek(startPos);
            int alreadyRead = 0;
            byte[] buffer = new byte[1024];
            int count;
            // alreadyRead includes the chunk just read, so the loop stops once readNum is reached
            // or read returns no more data.
            while (alreadyRead < readNum && (count = raf.read(buffer)) > 0){
                alreadyRead += count;
                if (alreadyRead < readNum){
                    fOut.write(buffer, 0, count);
                } else {
                    // The last chunk is trimmed to the bytes still owed. For readNum 2500, two
                    // full chunks give 2048, the third read brings alreadyRead to 3072, and 2500 -
                    // (3072 - 1024) = 452 bytes are written.
                    fOut.write(buffer, 0, readNum - (alreadyRead - count));
                }
            }
            fOut.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            UploadLogger.upload(mLocalFile, "3_3_7_2", "createBlockFile fail exception : " + e.getMessage());
            return false;
        } finally {
            if (fOut != null){
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (raf != null){
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从大文件分割出文件块
     */
    private ArrayList<FileBlock> createBlocks(String uploadTempPath, String srcBigPathSplit) throws FileNotFoundException {
        // Returns null when start fails, its file data is incomplete, the file is empty or a block
        // cannot be written; the last two cases call end(true, ...) first. A missing source throws
        // FileNotFoundException instead, which resolveBlocks logs on its own.
        AliAnalytics.logFileUploadStep(mLocalFile, "GetFid_start");

        UploadLogger.upload(mLocalFile, "3_3_1", "start createBlocks");
        File srcBigFile = new File(uploadTempPath);
        if (isInvalidFile(srcBigFile)) {
            UploadLogger.upload(mLocalFile, "3_3_2", "file not exist");
            throw new FileNotFoundException(uploadTempPath);
        }

        String fileType = BTFileUtils.getFileType(uploadTempPath);
        // The secret and upload tag from this response are stored in fields and copied into each
        // block, and the tag also names the temp directory.
        FileDataRes res = start(fileType);
        if (res == null) {
            UploadLogger.upload(mLocalFile, "3_3_3", "start res=null");
            return null;
        }

        FileData fileData = res.getFileData();
        if (isInValidFileData(fileData)) {
            UploadLogger.upload(mLocalFile, "3_3_4", "start fileData info not collect");
            return null;
        }

        AliAnalytics.logFileUploadStep(mLocalFile, "GetFid_end");
        AliAnalytics.logFileUploadStep(mLocalFile, "Split_start");
        mSecret = fileData.getSecret();
        mUploadTag = fileData.getUploadTag();
        UploadLogger.upload(mLocalFile, "3_3_5", "get fid success, uploadTag = " + mUploadTag);

        long fileSize = srcBigFile.length();
        // The remainder becomes its own block only if it is over 1000 bytes or the file is smaller
        // than one block; a smaller tail is folded into the last full block by the size rule
        // below. Three blocks plus 800 bytes gives 3 blocks, the last one BLOCK_SIZE + 800 bytes
        // long. Three blocks plus 1500 bytes gives 4, and any non-empty file smaller than
        // BLOCK_SIZE gives 1.
        long blockNum = fileSize / BLOCK_SIZE;
        long lastBlockSize = fileSize % BLOCK_SIZE;
        if (lastBlockSize != 0 && (lastBlockSize > 1000 || (blockNum <= 0 && lastBlockSize > 0))) {
            ++blockNum;
        }

        // Only a zero-byte file reaches here, because any non-empty file yields at least one block
        // above.
        if (blockNum <= 0) {
            //0字节文件立马提交
            end(true, 0, null);
            UploadLogger.upload(mLocalFile,  "3_3_6", "createBlocks ==> blockNum <= 0");
            return null;
        }

        // The free-space figure is used only in log lines.
        long sizeAvailableStore = 0;
        try {
            sizeAvailableStore = StorageUtils.getSDAvailableStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 切成小块
        int beUseMemory;
        // In memory mode no block files or temp directory are made; each block points into the
        // source through startPos and size instead.
        if (BtimeSwitcher.isForceMemoryUpload() || StorageUtils.checkSDCardFull()) {
            beUseMemory = 1;
        } else {
            beUseMemory = 0;
        }

        //创建目录
        String tempPath = getTempPath(mUploadTag);
        File tempDir = new File(tempPath);
        if (beUseMemory == 0) {
            tempDir.mkdirs();
        }

        ArrayList<FileBlock> fileBlocks = new ArrayList<FileBlock>((int)blockNum);
        for (int i = 0; i < blockNum; ++i) {
            File iFile = new File(tempPath, i + ".tmp");
            // Every block but the last is BLOCK_SIZE bytes; the last takes whatever remains,
            // including any tail of 1000 bytes or less folded in above.
            long curBlockSize = (i == blockNum - 1) ? fileSize - (blockNum - 1) * BLOCK_SIZE : BLOCK_SIZE;
            try {
                sizeAvailableStore = StorageUtils.getSDAvailableStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UploadLogger.upload(mLocalFile, "3_3_7",
                    "createBlocks ==> make one blocki=" + i + ", blockSize = " + curBlockSize + ", AvailableStore = " + sizeAvailableStore);
            if (beUseMemory == 0) {
                // Abort if the first write fails. If it succeeds but leaves an empty file, write
                // once more, and abort if that fails or is still empty. On abort the partly built
                // temp directory is removed and end(true, blockNum, null) is sent before returning
                // null.
                if (!createBlockFile(srcBigFile, iFile, BLOCK_SIZE * i, (int)curBlockSize) ||
                        iFile.length() == 0 && (!createBlockFile(srcBigFile, iFile, BLOCK_SIZE * i, (int)curBlockSize) || iFile.length() == 0)) {
                    //删除已创建的文件及其目录
                    FileUtils.deleteFolder(new File(tempPath));
                    //分割出错立马提交
                    end(true, (int) blockNum, null);
                    UploadLogger.upload(mLocalFile, "3_3_8",
                            "createBlocks ==> createBlockFile failed i=" + i + ", blockSize = " + curBlockSize);
                    return null;
                }
            }
            FileBlock fileBlock = new FileBlock();
            fileBlock.useMemory = beUseMemory;
            fileBlock.startPos = BLOCK_SIZE * i;
            fileBlock.srcPath = srcBigPathSplit;
            fileBlock.secret = mSecret;
            fileBlock.uploadTag = mUploadTag;

            fileBlock.index = i;
            fileBlock.indexPath = iFile.getAbsolutePath();
            // State 0 means not yet uploaded; uploadBlocks sets 1 on success or 2 on failure and
            // stores it by upload tag and index.
            fileBlock.state = 0;
            // On disk the size is the real block file length, which is smaller than curBlockSize
            // if the source ran short; in memory mode the computed size is used.
            if (beUseMemory == 0) {
                fileBlock.size = iFile.length();
            } else {
                fileBlock.size = curBlockSize;
            }

            fileBlock.last = 0;
            fileBlock.host = mHost;
            fileBlocks.add(fileBlock);
        }
        AliAnalytics.logFileUploadStep(mLocalFile, "Split_end");
        UploadLogger.upload(mLocalFile, "3_3_9", "createBlocks success");
        return fileBlocks;
    }

    /**
     * Returns the block list for run, or null after notifying the listener with no result and
     * clearing mRunning. Cached rows are reused only when needCache is true and rows exist;
     * otherwise blocks are built fresh and inserted into the table so a later run can find them.
     */
    private ArrayList<FileBlock> resolveBlocks(boolean needCache,
                                               ArrayList<FileBlock> dbFileBlocks,
                                               String uploadTempPath, String srcBigPathSplit) {
        ArrayList<FileBlock> resultFileBlocks;
        if (needCache && dbFileBlocks.size() > 0) {
            for (int index = 0; index < dbFileBlocks.size(); ++index) {
                FileBlock fileBlock = dbFileBlocks.get(index);
                // Blocks that failed before (state 2) go back to pending so they are retried,
                // while uploaded blocks (state 1) keep their state and are skipped.
                if (fileBlock.state == 2) {
                    fileBlock.state = 0;
                }
                // Host, secret and tag are restored from the cached rows; with several rows, the
                // last row's values remain.
                mHost = fileBlock.host;
                mSecret = fileBlock.secret;
                mUploadTag = fileBlock.uploadTag;
            }
            resultFileBlocks = dbFileBlocks;
        } else {
            TableBlockUploadV1 blockUpload = TableBlockUploadV1.Instance();
            BlockUploadDBAdapter blockUploaddb = BlockUploadDBAdapter.Instance();

            ArrayList<FileBlock> fileBlocks = null;
            boolean create = true;
            try {
                fileBlocks = createBlocks(uploadTempPath, srcBigPathSplit);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // 需要避免因取消导致的异常，导致读取大文件异常产生
                if (!isCanceled()) {
                    AliAnalytics.logFileUploadError(mLocalFile, mUploadTag, BLOCK_SIZE,
                            mLocalFile.getServerHost(), -404, "Split", mFarmType);
                    UploadLogger.upload(mLocalFile, "3_4", "BlockFileUploadRunnable run : file not exist");
                }
                // Clearing create keeps the generic -1 split error below from being logged for a
                // missing file, which has already logged -404 unless cancelled.
                create = false;
            }
            resultFileBlocks = fileBlocks;
            if (resultFileBlocks == null) {
                // The -1 error is recorded only when the server issued an upload tag, the file is
                // active and the upload was not cancelled.
                if (mLocalFile != null && mLocalFile.isActivity()
                        && !TextUtils.isEmpty(mUploadTag) &&
                        create && !isCanceled()) {
                    AliAnalytics.logFileUploadError(mLocalFile, mUploadTag, BLOCK_SIZE,
                            mLocalFile.getServerHost(), -1, "Split", mFarmType);
                    UploadLogger.upload(mLocalFile,  "3_5", "BlockFileUploadRunnable run : blocks=null");
                }

                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return null;
            }
            //写入db
            blockUpload.insert(blockUploaddb, resultFileBlocks);
        }
        return resultFileBlocks;
    }

    @Override
    public void run() {
        UploadLogger.upload(mLocalFile, "3", "BlockFileUploadRunnable start ");
        // Without a local file there is nothing to upload or notify.
        if (mLocalFile == null) {
            mRunning = false;
            return;
        }

        farm = mLocalFile.getFarm();
        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile,  "3_1", "BlockFileUploadRunnable run : isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }
        //大文件切分临时文件夹
        String uploadTempPath = mLocalFile.getUploadTempPath();
        String uploadTempPathSplit = mLocalFile.getUploadTempPath();
        // The returned flag decides in resolveBlocks whether cached block rows may be reused; if
        // mHost is still empty after this call, the upload ends with an empty notification.
        boolean needQuery = getServerHost();
        if (TextUtils.isEmpty(mHost)) {
            UploadLogger.upload(mLocalFile,  "3_2", "BlockFileUploadRunnable run : host is empty");
            notifyFileUploadDone(mLocalFile, null, null);
            mRunning = false;
            return;
        }
        mLocalFile.setServerHost(mHost);

        //从数据库获取块
        TableBlockUploadV1 blockUpload = TableBlockUploadV1.Instance();
        BlockUploadDBAdapter blockUploaddb = BlockUploadDBAdapter.Instance();
        // Cached blocks are looked up by the temp path, the same key used to delete the rows when
        // the upload finishes or its data goes missing.
        ArrayList<FileBlock> dbFileBlocks = blockUpload.getFileBlocks(blockUploaddb, uploadTempPathSplit);

        deleteDBOrFileCache(uploadTempPathSplit);
        checkClearBlocks(needQuery, dbFileBlocks);

        ArrayList<FileBlock> fileBlocks = resolveBlocks(needQuery,dbFileBlocks, uploadTempPath, uploadTempPathSplit);
        // When resolveBlocks returns null it has already notified the listener and cleared
        // mRunning.
        if (fileBlocks == null) return;
        final int blockNum = fileBlocks.size();
        // A cancel during splitting is handled here before any block is sent; cancelUpload gets
        // the block count and the temp path key.
        if (isCanceled()) {
            mRunning = false;
            cancelUpload(blockNum, uploadTempPathSplit);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            UploadLogger.upload(mLocalFile, "3_6", "BlockFileUploadRunnableV1 run : isCanceled");
            UploadLogger.send(mLocalFile);
            return;
        }

        AliAnalytics.logFileUploadStep(mLocalFile, "BlockUpload_start");
        // On failure uploadBlocks has already cleared mRunning, so it is cleared here only on the
        // success path.
        boolean uploadSuc = uploadBlocks(blockNum, fileBlocks, uploadTempPathSplit);
        if (uploadSuc){
            checkBlocksUploaded(fileBlocks, blockNum);
            mRunning = false;
        }
    }

    /**
     * The upload is finalized only when every block is in state 1; if any block has another state,
     * nothing more happens here.
     */
    private void checkBlocksUploaded(ArrayList<FileBlock> fileBlocks, int blockNum) {
        boolean allSuc = true;
        for (int i = 0; i < blockNum; ++i) {
            FileBlock fileBlock = fileBlocks.get(i);
            final int blockState = fileBlock.state;
            if (blockState != 1) {
                allSuc = false;
                break;
            }
        }

        if (allSuc) {
            cancelFileBodies();
        }
    }

    /**
     * Returns true only when the loop runs to its end. Every false return has already cleared
     * mRunning, and every one except a cancel has notified the listener with no result. Blocks in
     * any state other than 0 are skipped, so a resumed upload sends only what is still pending.
     */
    private boolean uploadBlocks(int blockNum, ArrayList<FileBlock> fileBlocks, String uploadTempPathSplit) {
        TableBlockUploadV1 blockUpload = TableBlockUploadV1.Instance();
        BlockUploadDBAdapter blockUploaddb = BlockUploadDBAdapter.Instance();
        for (int i = 0; i < blockNum; ++i) {
            FileBlock fileBlock = fileBlocks.get(i);
            final int blockState = fileBlock.state;

            if (blockState == 0) {
                int ret = 0;
                int j = 0;
                boolean changeHost = false;
                boolean fileNoExis = false;
                // Up to three attempts, with the attempt index passed to uploadBlock. Code 0 marks
                // the block done and saves state 1; 404 means the data is gone; 6022 asks for a
                // host change; 6013 is retried. Other codes of 1000 or more, except 6008, stop at
                // once, while codes under 1000 and 6008 are retried while the block data still
                // exists.
                while (j < 3) {
                    ret = uploadBlock(fileBlock, j);
                    boolean goon = false;
                    if (ret == 404) {
                        goon = false;
                        fileNoExis = true;
                        changeHost = false;
                        break;
                    }
                    if (ret == 6022) {
                        goon = false;
                        fileNoExis = false;
                        changeHost = true;
                        break;
                    } else if (ret == 0) {
                        fileBlock.state = 1;
                        blockUpload.updateBlockState(blockUploaddb, mUploadTag, fileBlock.index, fileBlock.state);
                        goon = false;
                        fileNoExis = false;
                        changeHost = false;
                        break;
                    } else if (ret == 6013) {
                        goon = true;
                        fileNoExis = false;
                    } else if (ret >= 1000 && ret != 6008) {
                        goon = false;
                        fileNoExis = false;
                        break;
                    } else {
                        // For codes under 1000 or 6008, a vanished block file (the source in memory
                        // mode) counts as missing.
                        // Otherwise the block is retried, and codes under 1000 also switch host if
                        // all attempts fail.
                        boolean isExit = new File(fileBlock.useMemory == 1 ? fileBlock.srcPath : fileBlock.indexPath).exists();
                        if (!isExit) {
                            goon = false;
                            fileNoExis = true;
                            changeHost = false;
                            break;
                        }
                        //数据异常需要更新host
                        if (ret < 1000) {
                            // Once set, changeHost stays true for the rest of this block's
                            // attempts, so a later retryable code still ends in a host change if
                            // no attempt succeeds.
                            changeHost = true;
                        }
                        goon = true;
                        fileNoExis = false;
                    }

                    if (goon) {
                        // Waits grow with the attempt: 1000 ms after the first, 1500 ms after the
                        // second and 2000 ms after the third, even though no fourth attempt
                        // follows.
                        SystemClock.sleep((j + 1) * 500 + 500);
                    }
                    // A cancel ends the retries with ret still non-zero, so unless a host change
                    // was flagged, the block falls to the last branch below and is saved as state
                    // 2.
                    if (isCanceled()) {
                        AliAnalytics.logFileUploadCancel(mLocalFile);
                        goon = false;
                        break;
                    } else {
                        ++j;
                    }
                }
                //上传失败回调,将本次上传结果通知监听者
                if (fileNoExis) {
                    // Missing data drops the whole upload: temp blocks and table rows are deleted,
                    // so no cached rows remain to resume from.
                    UploadLogger.upload(mLocalFile,  "3_10", "block upload file not exist");
                    //删除已创建的文件及其目录
                    FileUtils.deleteFolder(new File(getTempPath(mUploadTag)));
                    //删除文件块数据库
                    blockUpload.delete(blockUploaddb, uploadTempPathSplit);
                    notifyFileUploadDone(mLocalFile, null, null);
                    mRunning = false;
                    return false;
                } else if (changeHost) {
                    changeHost();
                    notifyFileUploadDone(mLocalFile, null, null);
                    mRunning = false;
                    return false;
                } else if (ret != 0) {
                    fileBlock.state = 2;
                    blockUpload.updateBlockState(blockUploaddb, mUploadTag, fileBlock.index, fileBlock.state);
                    notifyFileUploadDone(mLocalFile, null, null);
                    mRunning = false;
                    return false;
                }
            }

            // Cancel is checked again after each block, including skipped ones.
            if (isCanceled()) {
                mRunning = false;
                cancelUpload(blockNum, uploadTempPathSplit);
                AliAnalytics.logFileUploadCancel(mLocalFile);
                return false;
            }
        }
        return true;
    }

    /**
     * Finalizes an upload whose blocks all succeeded. The block list is read again from the table
     * by the temp path, and its size is the block count sent with end.
     */
    private void cancelFileBodies() {
        if(null == mLocalFile) {
            return;
        }

        AliAnalytics.logFileUploadStep(mLocalFile, "BlockUpload_end");
        AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_start");

        UploadLogger.upload(mLocalFile, "3_11", "block upload success");
        TableBlockUploadV1 blockUpload = TableBlockUploadV1.Instance();
        BlockUploadDBAdapter blockUploaddb = BlockUploadDBAdapter.Instance();
        String endTxt = mLocalFile.getUploadTempPath();
        String uploadTempPath = mLocalFile.getUploadTempPath();
        ArrayList<FileBlock> fileBlocks = blockUpload.getFileBlocks(blockUploaddb, uploadTempPath);
        final int blockNum = fileBlocks.size();
        // For files that need the video splitter, the blocks are merged into one output file and
        // the temp blocks and rows are deleted. end is sent only if the merge worked, with
        // md5String set from the merged file first. The listener gets the output path either way,
        // and a null result when the merge failed.
        if (VideoConfig.needVideoSplitter(mLocalFile)) {
            String outputFilePath = getAssemblyOutputFile(mUploadTag);
            boolean blockFileMerge = assemblyFileFromBlocks(fileBlocks, outputFilePath);
            //删除缓存
            FileUtils.deleteFolder(new File(getTempPath(mUploadTag)));
            //删除文件块数据库
            blockUpload.delete(blockUploaddb, endTxt);

            if (blockFileMerge) {
                md5String = MD5Digest.getFileMD5(outputFilePath);
                FileDataRes bodyRes = end(false, blockNum, null);
                AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_end");
                notifyFileUploadDone(mLocalFile, bodyRes, outputFilePath);
            } else {
                notifyFileUploadDone(mLocalFile, null, outputFilePath);
            }
        } else {
            //发送结束请求
            FileDataRes bodyRes = end(false, blockNum, null);

            // A 6013 result from end is answered by merging the blocks and sending end again with
            // the merged file's MD5; if the merge fails, the first response is kept.
            if (bodyRes != null && bodyRes.getRc() == 6013) {
                //MD5冲突时，合并文件块，用end接口带上二进制比较文件的MD5
                String outputExt = getImageAssemblyOutput(mUploadTag);

                boolean blockFileMerge = assemblyFileFromBlocks(fileBlocks, outputExt);
                if (blockFileMerge) {
                    String secondMd5 = MD5Digest.getFileMD5(outputExt);
                    //发送结束请求
                    bodyRes = end(false, blockNum, secondMd5);
                }
            }
            AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_end");

            //删除已创建的文件及其目录
            FileUtils.deleteFolder(new File(getTempPath(mUploadTag)));
            //删除数据库
            blockUpload.delete(blockUploaddb, uploadTempPath);
            notifyFileUploadDone(mLocalFile, bodyRes, null);
        }
    }

    @Override
    public void notifyUploadProgress() {
        // Progress is the uploaded size recorded in the table for this temp path, as a whole
        // percentage of mFileLength: 300 of 1200 bytes gives 25.
        long uploadedSize = TableBlockUploadV1.Instance().getuploadedSize(BlockUploadDBAdapter.Instance(), mLocalFile.getUploadTempPath());
        // With a zero length the division is skipped and the last stored progress is reported
        // again.
        if(mFileLength > 0){
            int progressInt = (int) (uploadedSize * 100 / mFileLength);
            // Progress never goes down: a lower figure, for example after blocks are reset, keeps
            // the previous value.
            if (progressInt > mUploadProgress){
                mUploadProgress = progressInt;
            }
            BTLog.i("BlockFileUploadRunnableV1", "notifyUploadProgress: " + mUploadProgress);
        }
        notifyUploadProgress(mUploadProgress);
    }
}
