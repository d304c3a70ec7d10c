/*
 * Produces ARGB thumbnails of a media file through a native decoder. Either init overload must
 * succeed first, leaving a nonzero native handle and the output size the native side fills in.
 * After that, generateThumbnail decodes one time point on the caller's thread, while
 * generateThumbAsynchronouslyForTimes starts a worker that decodes each requested time and passes
 * the bitmap to a callback. Both paths hold mMutex around every native decode, so only one decode
 * runs at a time, and cancel takes the same lock to stop further work. uninit releases the native
 * handle and the descriptor opened for a Uri.
 */
package com.dw.ffwrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public final class TThumbGenerator {
	
	/**
	 * Native context; init treats 0 after nativeInit as failure, and the async entry point refuses
	 * to run while it is 0.
	 */
	private long mNativeHandle;
	private ThumbnailCallBack mCallBack;
	/**
	 * Once true, generateThumbnail returns null and the worker stops before its next time; nothing
	 * in this class sets it back to false.
	 */
	private volatile boolean mCancled;
	private String mSrcFile;
	private Object mMutex = new Object();
	// set by the native layer
	private int mOutWidth;
	private int mOutHeight; 
	/**
	 * Set only by the Uri overload of init, so uninit can release the matching findPath reference;
	 * stays null after path-only init.
	 */
	private Uri uri;
	
	public void init(Context context, Uri uri, int width, int height, Boolean decodewhole) throws Exception{
		this.uri = uri;
		// findPath returns null on failure, which the path overload then rejects with an
		// exception.
		init(TUtils.findPath(context, uri),width,height,decodewhole);
	}
	
	public void init(String srcFile,int width,int height, Boolean decodewhole) throws Exception {
		
		if(TextUtils.isEmpty(srcFile) || width <= 0 || height <= 0){
			throw new Exception("invalid param!!!");
		}
		
		// A null box is treated as false.
		if (decodewhole==null) {
			decodewhole = false;
		}
		
		nativeInit(srcFile, width, height, decodewhole);
		if(0 == mNativeHandle){
			throw new Exception("thumb generator init failed!!!");
		}
		
		mSrcFile = srcFile;
	}
	
	/**
	 * generate thumbnail picture in sync mode
	 * @param msec the time point in MSEC where the bitmap generator on
	 * @return the generated bitmap object
	 * @throws Exception
	 */
	public Bitmap generateThumbnail(long msec) throws Exception{
		synchronized (mMutex) {
			if(mCancled){
				return null;
			}

			try {
				Bitmap result = null;
				
				// One int per ARGB pixel, sized from the native output size; for example, 160x90
				// gives 14400 ints.
				int[] arrBmp = new int[mOutWidth * mOutHeight];
				boolean res = nativeGetThumbnailAtTime(msec, arrBmp);
				if(res){
					result = Bitmap.createBitmap(arrBmp, mOutWidth, mOutHeight, Bitmap.Config.ARGB_8888);
				}
				
				return result;
			} catch (OutOfMemoryError e) {
				Log.w("TThumbGenerator", "create bitmap oom, w: "+ mOutWidth + ", h: " + mOutHeight);
				return null;
			}
		}
	}
	
	class GeneratorThread extends Thread{
		
		private TThumbGenerator mGenerator;
		private long[] mTimes;
		
		public GeneratorThread(TThumbGenerator generator, long[] msecs){
			this.mGenerator = generator;
			this.mTimes = msecs;
		}
		
		@Override
		public void run() {

			for(int i = 0; i < mTimes.length; i++){
	    		// The lock is taken once per time point, so cancel or a synchronous call can get
	    		// in between frames.
	    		synchronized (mMutex) {	    			
					if (mCancled)
						break;

					Bitmap bmp = null;
					boolean res = false;

					try {
						int[] arrBmp = new int[mOutWidth * mOutHeight];
						res = nativeGetThumbnailAtTime(mTimes[i], arrBmp);
						
						if (res) {
							bmp = Bitmap.createBitmap(arrBmp, mOutWidth, mOutHeight,
									Bitmap.Config.ARGB_8888);
						}
					} catch (OutOfMemoryError e) {
						Log.w("TThumbGenerator", "create bitmap oom, w: "
								+ mOutWidth + ", h: " + mOutHeight);
						bmp = null;
						res = false;
					}

					// The callback runs on the worker while it still holds mMutex and takes
					// ownership of the bitmap; without a callback the bitmap is recycled at once.
					if (mCallBack != null) {
						mCallBack.thumbnail(mGenerator, mSrcFile, bmp,mTimes[i],res);
					} else {
						if (bmp != null) {
							bmp.recycle();
						}
					}
	    		}
	    		
	    		
				try {
					sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	public void generateThumbAsynchronouslyForTimes(long[] msecs, ThumbnailCallBack callBack) throws Exception {
		if(0 == mNativeHandle){
			throw new Exception("thumb generator not init !!!");
		}
		
		if(msecs == null || msecs.length == 0){
			return;
		}
		
		// The worker reads this field on every frame, so a later call's callback also receives
		// frames from a worker that is still running.
		mCallBack = callBack;
		new GeneratorThread(this,msecs).start();
	}
	
	public void cancel(){
		synchronized (mMutex) {
			mCancled = true;
		}
	}
	
	public void uninit(){
		if(0L != mNativeHandle){
			nativeUninit();
		}
		// After a path-only init, uri is null and removeFileDescriptor returns -1 without doing
		// anything.
		TUtils.removeFileDescriptor(uri);
	}
	
	public interface ThumbnailCallBack {
		/**
		 * 
		 * @param thumbGenerator the thumb generator object
		 * @param srcFile the handling media file
		 * @param result  thumb picture
		 * @param time the time point where the result on
		 * @param isSuccess whether the fetch successed
		 */
		void thumbnail(TThumbGenerator thumbGenerator, String srcFile, Bitmap result, long time, boolean isSuccess);

	}
	
	native void nativeInit(String file, int width, int height, boolean decodeWhole);
	native void nativeUninit();
	native boolean nativeGetThumbnailAtTime(long ms, int[] bufferIn);
}
