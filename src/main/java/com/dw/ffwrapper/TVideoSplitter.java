/*
 * Checks a media file, normalizes transcoding settings, and runs one transcode on a background
 * thread through a TFFWrapper. build resolves the input path (from a Uri when useUri is set) and
 * checks it with TMediaInfo. It then copies the caller's settings into a fresh TVideoSplitterParam
 * with a clamped audio bitrate, an output size scaled into the maximum bounds and rounded down to
 * even, and a floor on crf. start launches a TVideoSplitterThread that reads that copy and calls
 * blkHighTranscode or blkTranscode depending on isHighDefinition, and stop asks the wrapper to
 * force-stop while the run is unfinished. setCallback gives one callback to both the splitter and
 * the wrapper, and callback1 to callback3 forward native progress, block and codec-change events
 * to it.
 */
package com.dw.ffwrapper;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

public final class TVideoSplitter
{
	/**
	 * Fixed output name; the thread puts it directly under mOutDir, so every run into the same
	 * directory targets the same path.
	 */
	public static final String OUT_PUT_PREFIX = "ffmpeg-spliter.mp4";

	/**
	 * Performs a single transcode, reading mParam and tffWrapper through the splitter it holds.
	 */
	static final class TVideoSplitterThread extends Thread
	{
		private TVideoSplitter mSplitter;
		/**
		 * Becomes true only after the transcode call returns normally and stays false if it
		 * throws; volatile because stopTs reads it from the caller's thread.
		 */
		public volatile boolean mEnded = false;

		public TVideoSplitterThread(TVideoSplitter splitter)
		{
			mSplitter = splitter;
		}

		/**
		 * Once mEnded is true this does nothing, so forceStop is only requested while the
		 * transcode is still running.
		 */
		public void stopTs()
		{
			if (!mEnded) {
				mSplitter.tffWrapper.forceStop();
			}
		}

		@Override
		public void run()
		{
			// Exceptions are only logged here; no onError callback is raised from this method.
			try {
				long begtime = System.currentTimeMillis();
				mEnded = false;

				TVideoSplitterParam param = mSplitter.mParam;

				// Length and output path are set on the wrapper before either transcode call
				// starts.
				mSplitter.tffWrapper.currentLength = param.mLen;
				mSplitter.tffWrapper.filePath = param.mOutDir + "/" + OUT_PUT_PREFIX;

				if (param.isHighDefinition) {
					// Start and length are converted from milliseconds to seconds, e.g. mStart
					// 1500 becomes 1.5. Only this branch passes mVideoDecoder and fastStart.
					mSplitter.tffWrapper.blkHighTranscode(param.mInputFile, param.mBlockSize,
							param.mStart / 1000.0, param.mLen / 1000.0,
							param.crf, 25, param.mAudioBitrate,
							param.mWidth, param.mHeight,
							param.mCreationTime, param.mOutDir + "/" + OUT_PUT_PREFIX, param.mDebug,
							param.mVideoDecoder, param.mDecodeThreads, param.mEncodeThreads, param.fileUri, param.fastStart);
				} else {
					mSplitter.tffWrapper.blkTranscode(param.mInputFile, param.mBlockSize,
							param.mStart / 1000.0, param.mLen / 1000.0,
							param.crf, 25, param.mAudioBitrate,
							param.mWidth, param.mHeight,
							param.mCreationTime, param.mOutDir + "/" + OUT_PUT_PREFIX, param.mDebug,
							param.mDecodeThreads, param.mEncodeThreads, param.fileUri);
				}
				mEnded = true;
				Log.i("TVideoSplitter", "video ts all cost  " + (System.currentTimeMillis() - begtime));
			} catch (Exception e) {
				Log.e("TVideoSplitter", e.getMessage());
			}
		}
	}


	/**
	 * Caller-supplied settings. build copies selected fields into a new instance, and that copy is
	 * what the thread reads. mStart and mLen are in milliseconds.
	 */
	public static final class TVideoSplitterParam
	{
		public String mInputFile;
		public String mOutDir;
		public String mLogFile;
		public String mCreationTime;

		public int mStart = 0;
		public int mLen;
		public int mMaxOutWidth;
		public int mMaxOutHeight;
		public int mVideoBitrate;
		public int mVideoFpsNum;
		public int mVideoFpsDen;
		public Integer crf;
		public int mBlockSize;
		public String mBlockExt;
		int mVideoCodec;
		int mAudioCodec;
		public int mAudioChannel;
		public int mAudioSampleRate;
		int mAudioBitDepth;
		public int mAudioBitrate;
		public boolean mHWDecodec = true;
		public boolean mSWCodec;
		public boolean isHighDefinition;

		public boolean mDebug;

		String mVideoDecoder;

		public Integer mWidth;// must even
		public Integer mHeight;// must even
		public Integer mRotate;


		public boolean mHasVideo;
		public boolean mHasAudio;

		public int mDecodeThreads;
		public int mEncodeThreads;

		public boolean useUri;
		public Context context;
		public Uri fileUri;
		public boolean fastStart = false;
	}

	private TVideoSplitter()
	{
	}


	/**
	 * Throws if useUri is set without a context, or if TMediaInfo reports the input unsupported.
	 * The caller's object is modified: mInputFile is replaced by the resolved path, and below API
	 * 23 mSWCodec is forced on and mHWDecodec off.
	 */
	public static TVideoSplitter build(TVideoSplitterParam param) throws Exception {

		if (param.useUri) {
			if (param.context == null) {
				throw new Exception("context is null!!!");
			}
			param.mInputFile = TUtils.findPath(param.context, param.fileUri);
		}
		TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(param.mInputFile);

		if (!mediaInfo.isSupport()) {
			throw new Exception("unsupported input file: " + param.mInputFile + ", reason: "
					+ mediaInfo.getUnSupportReason());
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			param.mSWCodec = true;
			param.mHWDecodec = false;
		}

		TVideoSplitter splitter = new TVideoSplitter();
		TVideoSplitterParam ffParam = new TVideoSplitterParam();

		ffParam.mInputFile = param.mInputFile;
		ffParam.mOutDir = param.mOutDir;
		ffParam.mLogFile = param.mLogFile;
		ffParam.mCreationTime = param.mCreationTime;

		ffParam.mStart = param.mStart;
		ffParam.mLen = param.mLen;
		ffParam.mMaxOutWidth = param.mMaxOutWidth;
		ffParam.mMaxOutHeight = param.mMaxOutHeight;
		ffParam.mVideoBitrate = param.mVideoBitrate;
		ffParam.mVideoFpsDen = param.mVideoFpsDen;
		ffParam.mVideoFpsNum = param.mVideoFpsNum;
		ffParam.mBlockSize = param.mBlockSize;
		ffParam.mBlockExt = param.mBlockExt;
		// Codec values and bit depth are fixed here, whatever the caller set.
		ffParam.mVideoCodec = 27;
		ffParam.mAudioCodec = 86018;
		ffParam.mAudioChannel = param.mAudioChannel;
		ffParam.mAudioSampleRate = param.mAudioSampleRate;
		ffParam.mAudioBitDepth = 16;

		//  max kbps = 128 kbps
		if (param.mAudioBitrate <= 128*1000 && param.mAudioBitrate > 0) {
			// Bitrate is in bits per second. A value from 1 to 128000 is kept, and zero, negative
			// or larger values become 128000, e.g. 192000 becomes 128000.
			ffParam.mAudioBitrate = param.mAudioBitrate;
		} else {
			ffParam.mAudioBitrate = 128*1000;
		}

		// mWidth and mHeight are Integer and unboxed here, so they must be non-null. Comparing the
		// longer input side with the longer bound, and the shorter with the shorter, makes the
		// limit independent of orientation.
		int maxIn = Math.max(param.mWidth, param.mHeight);
		int minIn = Math.min(param.mWidth, param.mHeight);
		int maxOut = Math.max(param.mMaxOutWidth, param.mMaxOutHeight);
		int minOut = Math.min(param.mMaxOutWidth, param.mMaxOutHeight);

		ffParam.mWidth = param.mWidth;
		ffParam.mHeight = param.mHeight;

		// 实际宽高超过最大输出宽高时，按比例缩放
		if (maxIn > maxOut || minIn > minOut) {
			// rate is the input aspect ratio and maxRate that of the bounding box. Example:
			// 3840x2160 into 1920x1080 gives equal ratios, so the landscape branch sets height
			// 1080 and width round(1080*1.7778) = 1920.
			float rate = (float) (param.mWidth) / param.mHeight;
			float maxRate = (float) (maxOut) / minOut;

			// Example: 4000x1000 into 1920x1080 has rate 4 > 1.78, so width becomes 1920 and
			// height round(1920/4) = 480.
			if (rate > maxRate) { // 宽高比过大，按宽缩放，宽高比不变
				if (param.mWidth > maxOut) {
					ffParam.mWidth = maxOut;
					ffParam.mHeight = Math.round((float) (ffParam.mWidth) / rate);
				}
			} else if (rate >= 1) { // 横屏，按高缩放，宽高比不变
				if (param.mHeight > minOut) {
					ffParam.mHeight = minOut;
					ffParam.mWidth = Math.round((float) (ffParam.mHeight) * rate);
				}
			} else { // 竖屏，按宽缩放，过高时再按高缩放，宽高比不变
				// Example: 1080x2400 into 1920x1080 keeps width 1080 because it is not above
				// minOut. Height 2400 exceeds 1920, so height becomes 1920 and width
				// round(1920*0.45) = 864.
				if (param.mWidth > minOut) {
					ffParam.mWidth = minOut;
					ffParam.mHeight = Math.round((float) (ffParam.mWidth) / rate);
				}
				if (ffParam.mHeight > maxOut) {
					ffParam.mHeight = maxOut;
					ffParam.mWidth = Math.round((float) (ffParam.mHeight) * rate);
				}
			}
		}

		// Shifting right then left clears the lowest bit, rounding odd sizes down to even, e.g.
		// 865 becomes 864.
		ffParam.mWidth = (ffParam.mWidth >> 1) << 1;
		ffParam.mHeight = (ffParam.mHeight >> 1) << 1;

		// crf defaults to 26 when null and is raised to at least 23. Values of 23 or more pass
		// through unchanged.
		if (param.crf == null) {
			ffParam.crf = 26;
		} else {
			if(param.crf < 23) {
				ffParam.crf = 23;
			} else {
				ffParam.crf = (param.crf);
			}
		}

		// mRotate is taken from the media info only when the caller left it null or set it to 1.
		// Any other value leaves ffParam.mRotate null.
		if (param.mRotate == null || param.mRotate == 1) {
			ffParam.mRotate = mediaInfo.mVideoRotation;
		}

		ffParam.isHighDefinition = param.isHighDefinition;

		ffParam.mDebug = param.mDebug;

		ffParam.mHasVideo = mediaInfo.mHasVideo;
		ffParam.mHasAudio = mediaInfo.mHasAudio;

		ffParam.mDecodeThreads = param.mDecodeThreads;
		ffParam.mEncodeThreads = param.mEncodeThreads;
		ffParam.fastStart = param.fastStart;
		ffParam.fileUri = param.fileUri;
		ffParam.mVideoDecoder = param.mVideoDecoder;

		// The splitter keeps only this copy, so later changes to the caller's primitive fields do
		// not affect the run.
		splitter.mParam = ffParam;

		return splitter;
	}

	// 进度回调，错误退出，block完成回调
	public interface TVideoSplitterCallback
	{
		void onProgress(int progressPercent, int progressSeconds, int ffProgressState,
						int ffProgressStateExtra);

		void onError(int errorCode, int errorStage, int errorPts);

		void onOneBlockReady(String playList, int index, boolean isLast);

		void onDecoderChanged(boolean swdecode, boolean swencode, int reason);
	}


	// error code
	public static final int RES_OK = 0;
	public static final int ERROR_UNKNOWN = 1;// 未知错误
	public static final int ERROR_OUTPUT_NOT_EXIST = 2;
	public static final int ERROR_TRANSCODE = 3;
	public static final int CHG_REASON_CODEC_NOT_SUPPORT = 1;
	public static final int CHG_REASON_CS_NOT_SUPPORT = 2;
	public static final int CHG_REASON_UNKNOWN = 3;// 未知错误


	// ffmpeg progress state define
	public static final int INIT = 1;
	public static final int START = 2;
	public static final int PROCESS = 3;
	public static final int STOP = 4;
	public static final int UNINIT = 5;
	public static final int CANCELD = 6;


	private TVideoSplitterThread mThread;
	private TVideoSplitterParam mParam;
	private long mNativeHandle;

	public TFFWrapper tffWrapper;


	static native int nativeGetMediaInfo(String path, TMediaInfo info);

	static native int nativeGetKeyFramePos(String path, int point, boolean forward);

	{
		// Instance initializer: each splitter gets its own wrapper before build assigns mParam.
		tffWrapper = new TFFWrapper();
	}

	private TVideoSplitterCallback mCallback;

	/**
	 * The callback is stored twice: here for the callback1 to callback3 forwarders, and on the
	 * wrapper as sblkCallback. Set it before start so events from the run reach it.
	 */
	public void setCallback(TVideoSplitterCallback callback) {
		mCallback = callback;
		tffWrapper.sblkCallback = callback;
	}

	public void start()
	{
		// A splitter runs at most one thread. mThread is never cleared, so later calls are ignored
		// even after the first run ends.
		if (mThread != null) {
			return;
		}

		mThread = new TVideoSplitterThread(this);
		mThread.setName("qbb_ts_thread");
		mThread.start();
	}

	/**
	 * Does nothing before start.
	 */
	public void stop() {
		if (mThread != null) {
			mThread.stopTs();
		}
	}

	// for jni callback
	void callback1(int progressPercent, int progressSeconds, int ffProgressState,
				   int ffProgressStateExtra)
	{
		// Events are dropped while no callback is set.
		if (mCallback == null) {
			return;
		}

		mCallback.onProgress(progressPercent, progressSeconds, ffProgressState,
				ffProgressStateExtra);
	}

	void callback2(String playList, int blockIndex, boolean isLast) {
		if (mCallback == null) {
			return;
		}

		mCallback.onOneBlockReady(playList, blockIndex, isLast);
	}


	void callback3(boolean swdecode, boolean swencode, int reason)
	{
		if (mCallback == null) {
			return;
		}

		mCallback.onDecoderChanged(swdecode, swencode, reason);
	}
}
