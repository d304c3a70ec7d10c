/*
 * Uploads one local file to the server in fixed-size blocks, keeping block records in a database
 * table keyed by the upload temp path so a later run can resume. run first resolves a host. It
 * then either reuses stored blocks or asks the server for a file id and secret and splits the
 * file, writing temp block files or, in memory mode, only offsets and sizes. Each pending block is
 * uploaded with retries, and its state is stored: 0 pending, 1 uploaded, 2 failed. Once all blocks
 * are in state 1, an end call finishes the file, sometimes after reassembling the blocks, and the
 * temp folder and table rows are removed.
 */
package com.dw.btime.engine;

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
import com.dw.btime.engine.dao.TableBlockUpload;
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

public class BlockFileUploadRunnable extends BlockFileUploadBaseRunnable {

    public BlockFileUploadRunnable(LocalFileData data, long timeStamp, FileUploadListener listener, long backupSize, long backupAvaialbleSize) {
        super(data, timeStamp, listener, backupSize, backupAvaialbleSize);
    }

    /**
     * Copies up to pieceSize bytes starting at pos into indexFile, overwriting it, in 1 KB reads.
     * It returns true whenever no exception occurs, so callers check indexFile.length()
     * afterwards. It returns false after logging any exception.
     */
    private boolean createBlockFile(File fileToSplit, File indexFile, long pos, int pieceSize) {
        RandomAccessFile rfile = null;
        FileOutputStream indexOut = null;
        UploadLogger.upload(mLocalFile, "3_3_7_1", "createBlockFile maxBlockSize = " + pieceSize + ", pos = " + pos);
        try {
            rfile = new RandomAccessFile(fileToSplit, "r");
            indexOut = new FileOutputStream(indexFile);
            rfile.seek(pos);
            byte[] buf = new byte[1024];
            int len = pieceSize;
            int read_len = 0;
            int read = 0;
            // The last chunk is cut to len - read_len so the piece never exceeds pieceSize.
            // Example: pieceSize 2500 writes 1024, then 1024, then 452 bytes of the third read.
            while ((read = rfile.read(buf)) > 0 && read_len < len) {
                if ((read_len + read) < len) {
                    indexOut.write(buf, 0, read);
                    read_len += read;
                } else {
                    indexOut.write(buf, 0, len - read_len);
                    read_len = len;
                    break;
                }
            }
            indexOut.flush();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            UploadLogger.upload(mLocalFile, "3_3_7_2", "createBlockFile fail exception : " + ex.getMessage());
            return false;
        } finally {
            try {
                if (indexOut != null)
                    indexOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (rfile != null)
                    rfile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the file with start() to obtain mFileId and mSecret, then splits it into FileBlock
     * records. Returns null when start fails, the file data is invalid, the block count is zero or
     * a block file can't be written; in the last two cases end(true, ...) is sent first. Throws
     * FileNotFoundException when the file to split is invalid.
     */
    private ArrayList<FileBlock> createBlocks(String fileToSplitPath, String srcPath) throws FileNotFoundException {
        AliAnalytics.logFileUploadStep(mLocalFile, "GetFid_start");
        UploadLogger.upload(mLocalFile, "3_3_1", "start createBlocks");
        File fileToSplit = new File(fileToSplitPath);
        if (isInvalidFile(fileToSplit)) {
            UploadLogger.upload(mLocalFile, "3_3_2", "file not exist");
            throw new FileNotFoundException(fileToSplitPath);
        }

        FileDataRes fileDataRes = start();
        if (fileDataRes == null) {
            UploadLogger.upload(mLocalFile, "3_3_3", "start res=null");
            return null;
        }
        FileData fileData = fileDataRes.getFileData();
        if (isInValidFileData(fileData)) {
            UploadLogger.upload(mLocalFile, "3_3_4", "start fileData info not collect");
            return null;
        }
        AliAnalytics.logFileUploadStep(mLocalFile, "GetFid_end");
        AliAnalytics.logFileUploadStep(mLocalFile, "Split_start");
        mSecret = fileData.getSecret();
        mFileId = fileData.getFid();
        UploadLogger.upload(mLocalFile, "3_3_5", "get fid success, fid = " + mFileId);
        long fileLength = fileToSplit.length();
        long available = fileLength;
        int blockNum;
        // A file shorter than BLOCK_SIZE gets blockNum 0 and available 0, so the check below makes
        // it one block. For longer files, a remainder over 1000 bytes adds a block, while a
        // remainder of 1000 or less is folded into the last block by the size computed in the
        // loop. Example with BLOCK_SIZE B: length 2B+500 gives 2 blocks, the last of size B+500;
        // length 2B+5000 gives 3.
        if ((blockNum = (int) (available / BLOCK_SIZE)) <= 0) {
            available = 0;
        } else if (available % BLOCK_SIZE > 1000) {
            blockNum += 1;
        }
        if (available != fileLength) {
            blockNum += 1;
        }
        // Reached only for an empty file. The server is ended with 0 blocks and no list is
        // returned.
        if (blockNum <= 0) {
            end(true, 0, BTFileUtils.getFileType(fileToSplitPath), null);
            UploadLogger.upload(mLocalFile, "3_3_6", "createBlocks ==> blockNum <= 0");
            return null;
        }
        long availableStore = 0;
        try {
            availableStore = StorageUtils.getSDAvailableStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Memory mode is forced by a switch or chosen when storage is full. It writes no temp
        // files and records only offsets and sizes, and later existence checks look at srcPath
        // instead of a block file.
        boolean useMemory = false;
        if (BtimeSwitcher.isForceMemoryUpload() || StorageUtils.checkSDCardFull()) {
            useMemory = true;
        }
        String tempPath = getTempPath(mFileId);
        File tempFile = new File(tempPath);
        if (!useMemory) {
            tempFile.mkdirs();
        }
        ArrayList<FileBlock> blocks = new ArrayList<>(blockNum);
        for (int i = 0; i < blockNum; i++) {
            File indexFile = new File(tempPath, i + ".tmp");
            boolean succeed;
            // the last block takes everything left of the file
            if (i == blockNum - 1) {
                available = fileLength - (blockNum - 1L) * BLOCK_SIZE;
            } else {
                available = BLOCK_SIZE;
            }
            // Free storage is re-read for each block only so it can be logged.
            try {
                availableStore = StorageUtils.getSDAvailableStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UploadLogger.upload(mLocalFile, "3_3_7", "createBlocks ==> make one blocki=" + i
                    + ", blockSize = " + available + ", AvailableStore = " + availableStore);
            if (!useMemory) {
                succeed = createBlockFile(fileToSplit, indexFile, i * BLOCK_SIZE, (int) available);
                // A zero-length result is retried once. If it fails again, the whole temp folder
                // is removed and the server is ended as failed.
                if (succeed && indexFile.length() == 0) {
                    succeed = createBlockFile(fileToSplit, indexFile, i * BLOCK_SIZE, (int) available);
                }
                if (!succeed || indexFile.length() == 0) {
                    FileUtils.deleteFolder(new File(tempPath));
                    end(true, blockNum, BTFileUtils.getFileType(fileToSplitPath), null);
                    UploadLogger.upload(mLocalFile, "3_3_8", "createBlocks ==> createBlockFile failed i"
                            + "=" + i + ", blockSize = " + available);
                    return null;
                }
            }
            FileBlock fileBlock = new FileBlock();
            fileBlock.useMemory = useMemory ? 1 : 0;
            fileBlock.startPos = i * BLOCK_SIZE;
            fileBlock.srcPath = srcPath;
            fileBlock.secret = mSecret;
            fileBlock.fileId = mFileId;
            fileBlock.index = i;
            fileBlock.indexPath = indexFile.getAbsolutePath();
            fileBlock.state = 0;
            // In file mode the size comes from the written block file rather than the planned
            // value.
            fileBlock.size = useMemory ? available : indexFile.length();
            fileBlock.last = 0;
            fileBlock.host = mHost;
            blocks.add(fileBlock);
        }
        AliAnalytics.logFileUploadStep(mLocalFile, "Split_end");
        UploadLogger.upload(mLocalFile, "3_3_9", "createBlocks success");
        return blocks;
    }

    /**
     * isIOError is true when createBlocks returned null without throwing; the missing-file case is
     * logged separately in prepareBlocks. The error is logged only for an active file that already
     * has a file id and was not canceled.
     */
    private void reportSplitError(boolean isIOError) {
        if (mLocalFile != null && mLocalFile.isActivity() && mFileId > 0
                && isIOError && !isCanceled()) {
            AliAnalytics.logFileUploadError(mLocalFile, mFileId, BLOCK_SIZE, mLocalFile.getServerHost(),
                    -1, "Split", mFarmType);
            UploadLogger.upload(mLocalFile, "3_5", "BlockFileUploadRunnable run : blocks=null");
        }
    }

    /**
     * Returns the blocks to upload, or null after notifying the listener with no result and
     * clearing mRunning. New blocks are created and inserted into the table when reuse is off or
     * nothing is stored. Otherwise stored blocks are reused: failed ones (state 2) are reset to
     * pending, and host, secret and file id are restored from them, with the last block's values
     * kept.
     */
    private ArrayList<FileBlock> prepareBlocks(boolean useExistingBlock, ArrayList<FileBlock> blocks, String path, String srcPath) {
        if (!useExistingBlock || blocks.size() <= 0) {
            TableBlockUpload tableBlockUpload = TableBlockUpload.Instance();
            BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
            boolean isIOError = false;
            try {
                blocks = createBlocks(path, srcPath);
                // Set only when createBlocks returns without throwing, so a null list here means a
                // split failure rather than a missing file.
                isIOError = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (!isCanceled()) {
                    AliAnalytics.logFileUploadError(mLocalFile, mFileId, BLOCK_SIZE, mLocalFile.getServerHost(),
                            -404, "Split", mFarmType);
                    UploadLogger.upload(mLocalFile, "3_4", "BlockFileUploadRunnable run : file not exist");
                }
                blocks = null;
            }
            if (blocks == null) {
                reportSplitError(isIOError);
                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return null;
            }
            tableBlockUpload.insert(dbAdapter, blocks);
        } else {
            for (int i = 0; i < blocks.size(); i++) {
                FileBlock block = blocks.get(i);
                if (block.state == 2) {
                    block.state = 0;
                }
                mHost = block.host;
                mSecret = block.secret;
                mFileId = block.fileId;
            }
        }
        return blocks;
    }

    @Override
    public void run() {
        UploadLogger.upload(mLocalFile, "3", "BlockFileUploadRunnable start ");
        if (mLocalFile == null) {
            mRunning = false;
            return;
        }

        farm = mLocalFile.getFarm();

        if (isCanceled()) {
            mRunning = false;
            UploadLogger.upload(mLocalFile, "3_1", "BlockFileUploadRunnable run : isCanceled");
            UploadLogger.send(mLocalFile);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            return;
        }
        String path = mLocalFile.getUploadTempPath();
        String srcPath = mLocalFile.getUploadTempPath();
        // The return value decides whether stored blocks may be reused, and mHost is checked right
        // afterwards. An empty host ends the upload with no result.
        boolean useExistingBlock = getServerHost();
        if (TextUtils.isEmpty(mHost)) {
            UploadLogger.upload(mLocalFile, "3_2", "BlockFileUploadRunnable run : host is empty");
            notifyFileUploadDone(mLocalFile, null, null);
            mRunning = false;
            return;
        }
        deleteDBOrFileCacheV1(srcPath);
        mLocalFile.setServerHost(mHost);


        TableBlockUpload tableBlockUpload = TableBlockUpload.Instance();
        BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        ArrayList<FileBlock> blocks = tableBlockUpload.getFileBlocks(dbAdapter, srcPath);
        checkClearBlocks(useExistingBlock, blocks);
        //createBlocks
        blocks = prepareBlocks(useExistingBlock, blocks, path, srcPath);
        if (blocks == null) return;

        int totalBlockSize = blocks.size();

        // A cancel between splitting and uploading is handled here with the full block count.
        if (isCanceled()) {
            mRunning = false;
            cancelUpload(totalBlockSize, srcPath);
            AliAnalytics.logFileUploadCancel(mLocalFile);
            UploadLogger.upload(mLocalFile, "3_6", "BlockFileUploadRunnable run : isCanceled");
            UploadLogger.send(mLocalFile);
            return;
        }
        //upload blocks
        AliAnalytics.logFileUploadStep(mLocalFile, "BlockUpload_start");

        // When uploadBlocks returns false it has already notified or canceled and cleared
        // mRunning. Only a pass that uploaded every block reaches the final check.
        if (uploadBlocks(totalBlockSize, blocks, srcPath)) {
            checkBlocksUploaded(blocks, totalBlockSize);
            mRunning = false;
        }
    }

    /**
     * Uploads blocks in list order, skipping any whose state is not 0. Returns true only when
     * every pending block succeeded. On a missing file, host change, leftover error or cancel it
     * notifies or cancels, clears mRunning and returns false, leaving the rest for a later run.
     */
    private boolean uploadBlocks(int totalBlockSize, ArrayList<FileBlock> blocks, String srcPath) {
        TableBlockUpload tableBlockUpload = TableBlockUpload.Instance();
        BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        for (int i = 0; i < totalBlockSize; i++) {
            FileBlock block = blocks.get(i);
            boolean fileNotExist = false;
            boolean changeHost = false;
            // Cancel is also checked while skipping finished blocks, so it is honored even when
            // nothing is uploaded.
            if (block.state != 0) {
                if (isCanceled()) {
                    mRunning = false;
                    cancelUpload(totalBlockSize, srcPath);
                    AliAnalytics.logFileUploadCancel(mLocalFile);
                    return false;
                }
                continue;
            }
            int errorCode = 0;

            // 404 means the block file is gone. 6022 requests a host change. 0 persists success.
            // 6013 waits and retries. Other codes of 1000 or more, except 6008, stop the attempts.
            // Codes below 1000 and 6008 retry only while the block file (the source file in memory
            // mode) exists, and codes below 1000 also mark a host change that only a later success
            // clears.
            for (int k = 0; k < 3; k++) {
                errorCode = uploadBlock(block, k);
                if (errorCode == 404) {
                    fileNotExist = true;
                    break;
                }

                if (errorCode == 6022) {
                    changeHost = true;
                    break;
                }

                if (errorCode == 0) {
                    block.state = 1;
                    // Success is stored at once so a later run skips this block, and it clears a
                    // host change set by an earlier attempt.
                    tableBlockUpload.updateBlockState(dbAdapter, mFileId, block.index, block.state);
                    changeHost = false;
                    break;
                }

                if (errorCode != 6013) {
                    // other server errors are not retried
                    if (errorCode >= 1000 && errorCode != 6008) {
                        break;
                    }

                    // try again later
                    File file = new File(block.useMemory == 1 ? block.srcPath : block.indexPath);
                    if (!file.exists()) {
                        fileNotExist = true;
                        break;
                    }
                    if (errorCode < 1000) {
                        changeHost = true;
                    }
                }
                // The wait grows per attempt: 1000, 1500, then 2000 ms. The third wait still runs
                // before the loop ends.
                SystemClock.sleep(1000 + k * 500);
                // Breaking here keeps the last nonzero error code, so the block then goes through
                // the host-change or failure exit below.
                if (isCanceled()) {
                    AliAnalytics.logFileUploadCancel(mLocalFile);
                    break;
                }
            }

            // A missing block file makes the split unusable. The temp blocks and table rows are
            // removed, so the next run finds no stored blocks and splits again.
            if (fileNotExist) {
                UploadLogger.upload(mLocalFile, "3_10", "block upload file not exist");
                FileUtils.deleteFolder(new File(getTempPath(mFileId)));
                tableBlockUpload.delete(dbAdapter, srcPath);
                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return false;
            }
            // The host change is requested and this run ends without a result.
            if (changeHost) {
                changeHost();
                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return false;
            }
            // Any other leftover error marks the block failed. prepareBlocks resets state 2 to 0
            // on the next run, so the block is retried.
            if (errorCode != 0) {
                block.state = 2;
                tableBlockUpload.updateBlockState(dbAdapter, mFileId, block.index, block.state);
                notifyFileUploadDone(mLocalFile, null, null);
                mRunning = false;
                return false;
            }
            if (isCanceled()) {
                mRunning = false;
                cancelUpload(totalBlockSize, srcPath);
                AliAnalytics.logFileUploadCancel(mLocalFile);
                return false;
            }
        }
        return true;
    }

    /**
     * Finishes the upload only when every block is in state 1; otherwise nothing happens here.
     */
    private void checkBlocksUploaded(ArrayList<FileBlock> blocks, int totalBlockSize) {
        boolean succeed = true;
        for (int i = 0; i < totalBlockSize; i++) {
            FileBlock block = blocks.get(i);
            if (block.state != 1) {
                succeed = false;
                break;
            }
        }
        if (succeed) {
            cancelFileBodies();
        }
    }

    /**
     * Finishes a completed upload. It rereads the blocks from the table, calls end and notifies
     * the listener. For video split uploads, the blocks are reassembled locally, temp data is
     * removed, and the MD5 is stored in md5String before end is called with SPLITTER_EXT. Other
     * files are ended by their type.
     */
    private void cancelFileBodies() {
        if (mLocalFile == null) return;
        AliAnalytics.logFileUploadStep(mLocalFile, "BlockUpload_end");
        AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_start");
        UploadLogger.upload(mLocalFile, "3_11", "block upload success");
        TableBlockUpload tableBlockUpload = TableBlockUpload.Instance();
        BlockUploadDBAdapter dbAdapter = BlockUploadDBAdapter.Instance();
        String mainPath = mLocalFile.getUploadTempPath();
        String srcPath = mLocalFile.getUploadTempPath();
        ArrayList<FileBlock> blocks = tableBlockUpload.getFileBlocks(dbAdapter, srcPath);
        int totalBlockSize = blocks.size();
        FileDataRes fileDataRes = null;
        if (VideoConfig.needVideoSplitter(mLocalFile)) {
            String assemblePath = getAssemblyOutputFile(mFileId);
            boolean succeed = assemblyFileFromBlocks(blocks, assemblePath);
            // Temp blocks and rows are removed whether or not assembly succeeded, so a failed
            // assembly can't be resumed from stored blocks.
            FileUtils.deleteFolder(new File(getTempPath(mFileId)));
            tableBlockUpload.delete(dbAdapter, srcPath);
            if (succeed) {
                md5String = MD5Digest.getFileMD5(assemblePath);
                fileDataRes = end(false, totalBlockSize, SPLITTER_EXT, null);
                AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_end");
                notifyFileUploadDone(mLocalFile, fileDataRes, assemblePath);
            } else {
                notifyFileUploadDone(mLocalFile, null, assemblePath);
            }
        } else {
            String fileType = BTFileUtils.getFileType(mainPath);
            fileDataRes = end(false, totalBlockSize, fileType, null);

            // A 6013 reply from end leads to a local reassembly and a second end call carrying the
            // assembled file's MD5.
            if (fileDataRes != null && fileDataRes.getRc() == 6013) {
                // assemble the blocks locally and end again with their MD5
                String assemblePath = getImageAssemblyOutput(mFileId);
                if (assemblyFileFromBlocks(blocks, assemblePath)) {
                    // This local md5String hides the field of the same name, and only this second
                    // end call receives it.
                    String md5String = MD5Digest.getFileMD5(assemblePath);
                    fileDataRes = end(false, totalBlockSize, fileType, md5String);
                }
            }
            AliAnalytics.logFileUploadStep(mLocalFile, "BlockEnd_end");
            FileUtils.deleteFolder(new File(getTempPath(mFileId)));
            tableBlockUpload.delete(dbAdapter, srcPath);
            notifyFileUploadDone(mLocalFile, fileDataRes, null);
        }
    }

    @Override
    protected void notifyUploadProgress() {
        TableBlockUpload table = TableBlockUpload.Instance();
        BlockUploadDBAdapter adapter = BlockUploadDBAdapter.Instance();
        long size = table.getuploadedSize(adapter, mLocalFile.getUploadTempPath());
        if(mFileLength > 0) {
            int uploadProgress = (int) ((size * 100) / mFileLength);
            if (uploadProgress > mUploadProgress) {
                mUploadProgress = uploadProgress;
            }
            BTLog.i("BlockFileUploadRunnable", "notifyUploadProgress: " + uploadProgress);
        }
        notifyUploadProgress(mUploadProgress);
    }
}
