/*
 * Downloads one URL either to a file or, when storage is short, straight into an in-memory Bitmap.
 * preData picks a unique temp name and checks for HTTP 200. parseData chooses the storage path and
 * either streams bytes into the temp file or decodes the stream. postData closes the temp file and
 * renames it to mFilename, and recycle closes and deletes any temp file still there. The
 * insufficientSpace and bitmap fields carry the outcome to downloadNotify, and cancel sets mStatus
 * to -1, which parseData polls between reads.
 */
package com.dw.core.imageloader.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import com.dw.core.imageloader.Logger;
import com.dw.core.utils.BitmapUtils;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.download.IDownload;
import com.dw.core.utils.download.OnDownloadListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 直接下载bitmap
 */
public class BitmapDownload extends IDownload {

	public String mFilename;
	public OnDownloadListener mListener;
	private RandomAccessFile randomAccessFile;
	private String tempFilePath;
	private Bitmap bitmap;
	/**
	 * Once set it stays true for this instance; it selects the in-memory decode in parseData and
	 * is passed to the listener by downloadNotify.
	 */
	private boolean insufficientSpace;

	public BitmapDownload(String url, String filename, OnDownloadListener listener) {
		mUrl = url;
		mFilename = filename;
		mListener = listener;
	}

	public void setHttpConnectTimeOut(int http_connect_timeout) {
		this.http_connect_timeout = http_connect_timeout;
	}

	public void setHttpReadTimeOut(int http_read_timeout) {
		this.http_read_timeout = http_read_timeout;
	}

	@Override
	public boolean isPrepared() {
		// All three values are required; if any is missing the status becomes 102 and the download
		// is refused.
		if (mUrl == null || mFilename == null || mListener == null) {
			mStatus = 102;
			return false;
		}
		return true;
	}

	@Override
	public boolean isCancelled() {
		return (mStatus == -1);
	}

	private String createTempName(String filePath) {
		// The nanoTime suffix, as in a.jpg_123456789.tmp, makes it unlikely that two downloads to
		// the same filename share a temp file.
		return filePath + "_" + System.nanoTime() + ".tmp";
	}

	@Override
	public boolean preData() throws IOException {
		tempFilePath = createTempName(mFilename);
		// The temp name is fixed before any bytes are read, so recycle can delete the file even
		// when parseData fails.
		return mConnection.getResponseCode() == 200;
	}

	@Override
	public boolean parseData(InputStream is) throws IOException {
		if (is == null) {
			return false;
		}
		if (Logger.fakeNoSpace) {
			insufficientSpace = true;
		} else {
			long available = StorageUtils.getSDAvailableStore();
			// The space check applies only when fewer than 52428800 bytes are free. Memory mode is
			// then forced by an invalid SD card, or by a size plus a 1064960-byte margin that
			// exceeds the free space. Example: with 30,000,000 free and mTotalSize 29,000,000, the
			// sum 30,064,960 > 30,000,000, so no file is written.
			if (available < 52428800L) {
				if (!StorageUtils.isSDCardValid()) {
					insufficientSpace = true;
				} else if (mTotalSize + 1064960 > available) {
					insufficientSpace = true;
				}
			}
		}
		if (!insufficientSpace) {// 如果存储空间足够
			try {
				File file = new File(tempFilePath);
				// A failed mkdirs is only logged; if the directory is still missing, createNewFile
				// throws and the catch below switches to memory mode.
				String filePath = file.getParent();
				if (filePath != null) {
					file = new File(filePath);
					if (!file.exists()) {
						boolean status = file.mkdirs();
						if (!status) {
							Log.w("DownloadItem", "makeDir failed:" + file.getAbsolutePath());
						}
					}
				}
				file = new File(tempFilePath);
				file.createNewFile();
				randomAccessFile = new RandomAccessFile(file, "rw");
				randomAccessFile.seek(0);
			} catch (IOException e) {
				e.printStackTrace();
				insufficientSpace = true;
			}
		}
		// This check runs before any data is read; a temp file may already exist by now, and
		// recycle removes it.
		if (isCancelled())
			return false;
		if (insufficientSpace) {
			// Memory mode returns true even when decoding yields no bitmap or runs out of memory;
			// the listener then receives a null bitmap, with status 104 in the out-of-memory case.
			BitmapFactory.Options opt = BitmapUtils.createNativeAllocOptions(false);//直接分配内存
			try {
				this.bitmap = BitmapFactory.decodeStream(is, null, opt);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				mStatus = 104;
			}
			if (this.bitmap != null) {
				if (mListener != null) {
					mListener.onProgress(mFilename, mTotalSize, mTotalSize);
				}
			}
			return true;
		} else {
			int count;
			byte[] buf = new byte[2048];
			int curLen = 0;
			// Copies in 2048-byte chunks, checks for cancel before each write, and reports the
			// running byte count against mTotalSize.
			while ((count = is.read(buf)) != -1) {
				if (isCancelled()) {
					return false;
				}
				if (randomAccessFile != null) {
					randomAccessFile.write(buf, 0, count);
				}
				curLen += count;
				if (mListener != null) {
					mListener.onProgress(mFilename, curLen, mTotalSize);
				}
				// Sleeps 2 ms when no bytes are buffered before the next read.
				if (is.available() == 0) {
					SystemClock.sleep(2);
				}
			}
			return true;
		}
	}

	@Override
	public boolean postData() {
		// In memory mode no file was opened, so nothing is renamed.
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
				randomAccessFile = null;
			} catch (Exception e) {
				return false;
			}
			File tmpFile = new File(tempFilePath);
			if (tmpFile.exists()) {
				tmpFile.renameTo(new File(mFilename));
			}
		}
		return true;
	}

	@Override
	public void recycle() {
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
				randomAccessFile = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// After a successful postData the temp file has already been renamed, so this removes only
		// a partial or abandoned download.
		if (tempFilePath != null) {
			File tmpFile = new File(tempFilePath);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
		}
	}

	@Override
	public void downloadNotify() {
		if (mListener != null) {
			mListener.onDownload(mStatus, insufficientSpace, bitmap, mFilename);
		}
	}

	@Override
	public void onError(String url, String error_message) {
		if (mListener != null) {
			mListener.onError(url, error_message);
		}
	}

	/**
	 * mStatus -1 makes parseData return false at its next check; disconnecting can also end a read
	 * blocked on the connection.
	 */
	public void cancel() {
		mStatus = -1;
		if (this.mConnection != null) {
			try {
				this.mConnection.disconnect();
			} catch (Exception e) {
			}
		}
	}
}
