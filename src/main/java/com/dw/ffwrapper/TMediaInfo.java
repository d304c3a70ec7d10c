package com.dw.ffwrapper;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Result of parsing a media file through the native library. TVideoSplitter.nativeGetMediaInfo
 * fills the fields. isSupport() is true only when every check in getMediaInfo(String) passes.
 */
public final class TMediaInfo {
	/**
	 * The codec ids are compared with the ids the native layer writes into mVideoCodec and
	 * mAudioCodec, so they must follow its numbering. 0 marks a codec that getMediaInfo rejected.
	 */
	public static final int T_CODEC_UNSUPPORT = 0;	

	//Audio codec list
	public static final int TAUDIO_CODEC_MP3			= 86017;
	public static final int TAUDIO_CODEC_AAC			= 86018;
	public static final int TAUDIO_CODEC_AMR_NB		= 73728;
	public static final int TAUDIO_CODEC_AMR_WB		= 73729;
	public static final int TAUDIO_CODEC_QCELP		= 86040;
	public static final int TAUDIO_CODEC_PCM_S16BE	= 65537;

	//Video codec list
	public static final int TVIDEO_CODEC_H263			= 4;
	public static final int TVIDEO_CODEC_MPEG4		= 12;
	public static final int TVIDEO_CODEC_H264			= 27;
	public static final int TVIDEO_CODEC_H265			= 173;

	/**
	 * These are the values of getUnSupportCode(). It stays 0 when the file is supported.
	 */
	public static final int T_ERROR_CODE_INPUT_PARAM 				= -1;
	public static final int T_ERROR_CODE_FILE_NOT_EXIST				= -2;
	public static final int T_ERROR_CODE_NATIVE_RESULT				= -3;
	public static final int T_ERROR_CODE_NO_VIDEO_TRACK				= -4;
	public static final int T_ERROR_CODE_VIDEO_NOT_SUPPORT		= -5;
	public static final int T_ERROR_CODE_AUDIO_NOT_SUPPORT		= -6;
	public static final int T_ERROR_CODE_COLORSPACE_NOT_SUPPORT	= -7;
	
	/*the msec duration of media file*/
	public int mDuration = 0;
	
	public String mCreationTime;
	
	/*has video track or not*/
	public boolean mHasVideo = false;
	
	/*the video codec id*/
	public int mVideoCodec = 0; 
	
	/*the msec duration of video track*/
	public int mVideoDuration = 0;
	
	/*the video track frame width*/
	public int mVideoWidth = 0;
	
	/*the video track frame height*/
	public int mVideoHeight = 0;
	
	/*the video track bit rate*/
	public int mVideoBitrate = 0;
	
	/*the video rotation angle from metadata*/
	public int mVideoRotation = 0;
	
	/*the video numerator of fps*/
	public int mVideoFPSNum = 0;
	
	/*the video denominator of fps*/
	public int mVideoFPSDen = -1;
	
	/*has audio track or not*/
	public boolean mHasAudio = false;
	
	/*the audio codec id*/
	public int mAudioCodec = 0;
	
	/*the msec duration of audio track*/
	public int mAudioDuration = 0;
	
	/*the audio track channel*/
	public int mAudioChannel = 0;
	
	/*the audio track sample rate*/
	public int mAudioSampleRate = 0;
	
	/*the audio track bit rate*/
	public int mAudioBitrate = 0;
	
	/*the audio track bit depth*/
	public int mAudioBitDepth = 0;
	
	private boolean mSupport = false;
	
	private String mReason = null;
	
	private int mErrorCode;
	
	private String mTitle = null;
	
	private String mDescription = null;
	
	/**
	 * No Java code here assigns this, mTitle or mDescription, so only the native call sets them.
	 * If it leaves this false, the file is reported as an unsupported color space.
	 */
	private boolean thumbnailSupport;
	
	private TMediaInfo(){		
	}

    /**
     * Returns null for a null context or uri, while the path overload always returns an object. If
     * findPath fails, the null path gives T_ERROR_CODE_INPUT_PARAM.
     */
    public static TMediaInfo getMediaInfo(Context context, Uri uri) {
        if (context == null) return null;
        if (uri == null) return null;
        String path = TUtils.findPath(context, uri);
        TMediaInfo info = getMediaInfo(path);
        // The path is /proc/<pid>/fd/<n> and resolves only while the descriptor is open, so it is
        // released after parsing, never before.
        TUtils.removeFileDescriptor(uri);
        return info;
    }

    /**
	 * get the media info object, parsed by the native library
	 * @param mediaFile the absolute file path of media file
	 * @return the media info object; check {@link TMediaInfo#isSupport()} for validity
	 */
	public static TMediaInfo getMediaInfo(String mediaFile) {
		TMediaInfo mediaInfo = new TMediaInfo();
		
		if(TextUtils.isEmpty(mediaFile)){
			mediaInfo.mReason = "invalid input param!!!";
			mediaInfo.mErrorCode = T_ERROR_CODE_INPUT_PARAM;
			return mediaInfo;
		}
		
		File fmedia = new File(mediaFile);
		if (!fmedia.exists() || !fmedia.isFile()) {
			mediaInfo.mReason = "file is not exist or is not a file!!!";
			mediaInfo.mErrorCode = T_ERROR_CODE_FILE_NOT_EXIST;
			return mediaInfo;
		}
		
		// The native call writes straight into mediaInfo. Any nonzero result is a failure, and its
		// raw value survives only in the reason text.
		int result = TVideoSplitter.nativeGetMediaInfo(mediaFile, mediaInfo);
		if(result != 0){
			mediaInfo.mReason = "nativeGetMediaInfo res: " + result;
			mediaInfo.mErrorCode = T_ERROR_CODE_NATIVE_RESULT;
			return mediaInfo;
		}
		
		// The checks run in this order and the first failure sets the code. A file without video
		// is rejected, but a missing audio track is accepted.
		if(!mediaInfo.mHasVideo){
			mediaInfo.mReason = "no video track!!!";
			mediaInfo.mVideoCodec = T_CODEC_UNSUPPORT;
			mediaInfo.mErrorCode = T_ERROR_CODE_NO_VIDEO_TRACK;
			return mediaInfo;
		}
		
		if(!isCodecSupported(true, mediaInfo.mVideoCodec)){
			// The reason is built before mVideoCodec is reset to T_CODEC_UNSUPPORT, so it still
			// shows the rejected id.
			mediaInfo.mReason = "video codec: " + mediaInfo.mVideoCodec + " is not support!!!";
			mediaInfo.mVideoCodec = T_CODEC_UNSUPPORT;
			mediaInfo.mErrorCode = T_ERROR_CODE_VIDEO_NOT_SUPPORT;
			return mediaInfo;
		}
		
		if(mediaInfo.mHasAudio){
			if(!isCodecSupported(false, mediaInfo.mAudioCodec)){
				mediaInfo.mReason = "audio codec: " + mediaInfo.mAudioCodec + " is not support!!!";
				mediaInfo.mAudioCodec = T_CODEC_UNSUPPORT;
				mediaInfo.mErrorCode = T_ERROR_CODE_AUDIO_NOT_SUPPORT;
				return mediaInfo;
			}
		}

		// This failure also clears mVideoCodec, though the codec itself passed.
		if (!mediaInfo.thumbnailSupport) {
			mediaInfo.mReason = "color space is not support!!!";
			mediaInfo.mVideoCodec = T_CODEC_UNSUPPORT;
			mediaInfo.mErrorCode = T_ERROR_CODE_COLORSPACE_NOT_SUPPORT;
			return mediaInfo;
		}
		
		mediaInfo.mSupport = true;
		return mediaInfo;
	}
	
	/**
	 * Check the media info is supported or not.
	 * @return true => supported, false=> unsupported
	 */
	public boolean isSupport(){
		return mSupport;
	}
	
	/**
	 * get the unsupport reason, only take effect when {@link TMediaInfo#isSupport()} is false
	 * @return the unsupport reason string
	 */
	public String getUnSupportReason(){
		return mReason;
	}
	
	public int getUnSupportCode(){
		return mErrorCode;
	}
	
	/**
	 * get the nearest key frame pos before the given time point 
	 * @param context the context object
	 * @param uri the media file uri
	 * @param offset the given time point , SHOULD in msec
	 * @param isThumb to consider whether the thumb picture supported
	 * @return return the key frame pos, <0 if the input is invalid
	 */
	public static int getKeyFramePos(Context context,Uri uri, int offset, boolean isThumb) {
		// Its own failures are -1, -2 and -3. The path overload returns 0 for bad input instead.
		if (context==null) return -1;
		if (uri==null) return -2;
		String mediaFile = TUtils.findPath(context,uri);
		if (mediaFile == null) return -3;
		int result = TMediaInfo.getKeyFramePos(mediaFile,offset,isThumb);
		TUtils.removeFileDescriptor(uri);
		return result;
	}

	/**
	 * get the nearest key frame pos before the given time point 
	 * @param mediaFile the source file path
	 * @param offset the given time point , SHOULD in msec
	 * @param isThumb to consider whether the thumb picture supported
	 * @return return the key frame pos, 0 if the input is invalid
	 */
	public static int getKeyFramePos(String mediaFile, int offset, boolean isThumb){
		
		// An empty path, a missing file or a negative offset all return 0, the same as a key frame
		// at time 0.
		if(TextUtils.isEmpty(mediaFile))		
			return 0;
			
		File fmedia = new File(mediaFile);
		if (!fmedia.exists() || !fmedia.isFile()) {
			return 0;
		}
		
		if(offset < 0)
			return 0;
		
		return TVideoSplitter.nativeGetKeyFramePos(mediaFile,offset,isThumb);
	}
	
	/**
	 * find whether the device has a hardware h.265/hevc encoder or not
	 * @return return the result of decide
	 */
	public static boolean isH265HWDecoderSupport(){
    	boolean result = false;
		
		// MediaCodecList(int) needs API 21. The loop keeps scanning after a match. A hit is any
		// encoder whose name contains lower-case "hevc" and that isSWCodec does not flag.
		MediaCodecList  mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
    	MediaCodecInfo[] mci = mcl.getCodecInfos();
    	for (int i = 0; i < mci.length; ++i) {
    		  MediaCodecInfo info = mci[i];
    		  if(info.isEncoder() && (-1 != info.getName().indexOf("hevc"))){
    			  if(!isSWCodec(info.getName())){
    				  result = true;
    			  }
    		  }
    	}
		return result;
	}
	
	/**
	 * Any name without the "OMX." prefix also counts as software, e.g. "c2.android.hevc.encoder"
	 * returns true.
	 */
	public static boolean isSWCodec(String name) {
		if (name.startsWith("OMX.google.")) {
			return true;
		}

		if (!name.startsWith("OMX.")) {
			return true;
		}

		return false;
	}
	
	/**
	 * get the title from media metadata info 
	 * @return the title string, null if no given
	 */
	public String getTitle(){
		return mTitle;
	}
	
	/**
	 * get the description from media metadata info 
	 * @return the description, null if no given
	 */
	public String getDescription(){
		return mDescription;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("[MEDIA INFO]: ");
		sb.append("file duration = " + mDuration + ", creation_time = "+ mCreationTime);
		sb.append(", has_video = " + mHasVideo + ", has_audio = " + mHasAudio);
		
		if(mHasVideo){
			sb.append("\nvideo_codec = " + mVideoCodec + ", video_duration = " + mVideoDuration);
			sb.append(", width = " + mVideoWidth + ", height = " + mVideoHeight);
			sb.append(", rotation = " + mVideoRotation +", bitrate = " + mVideoBitrate);
			sb.append(", fps num = " + mVideoFPSNum + ", den = " + mVideoFPSDen);
		}
		
		if(mHasAudio){
			sb.append("\naudio_codec = " + mAudioCodec + ", audio_duration = " + mAudioDuration);
			sb.append(", channel = " + mAudioChannel + ", samplerate = " + mAudioSampleRate);
			sb.append(", bitrate = " + mAudioBitrate + ", depth = " + mAudioBitDepth);
		}
		
		if(mTitle != null){
			sb.append(", title = " + mTitle);
		}
		
		if(mDescription != null){
			sb.append(", description = " + mDescription);
		}
		
		return sb.toString();
	}
	
	/**
	 * Exact lists: any other id, including 0, is unsupported.
	 */
	private static boolean isCodecSupported(boolean isVideoTrack, int codec){
		if(isVideoTrack){
			return (codec == TVIDEO_CODEC_H263 ||
					codec == TVIDEO_CODEC_H264 ||
					codec == TVIDEO_CODEC_H265 ||
					codec == TVIDEO_CODEC_MPEG4);
		}
		else {
			return (codec == TAUDIO_CODEC_AAC ||
					codec == TAUDIO_CODEC_AMR_NB ||
					codec == TAUDIO_CODEC_AMR_WB ||
					codec == TAUDIO_CODEC_QCELP ||
					codec == TAUDIO_CODEC_PCM_S16BE ||
					codec == TAUDIO_CODEC_MP3);
		}
	}
}
