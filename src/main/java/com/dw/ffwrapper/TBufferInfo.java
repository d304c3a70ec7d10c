package com.dw.ffwrapper;

import java.nio.ByteBuffer;

/**
 * One buffer handed to the native muxer: a track header (flag 2, with the track's codec fields)
 * or an encoded sample (flag 1 for a key frame, 8 for any other) of the audio or the video track.
 */
public class TBufferInfo {
	/*the encoded data or the track header*/
	public ByteBuffer mBuffer;

	/*the bytes of mBuffer to write*/
	public int bufferSize;

	/*1: key frame, 8: other sample, 2: track header*/
	public int flag;

	/*presentation time in microseconds*/
	public long stamp;

	public boolean hasVideo = false;

	public boolean hasAudio = false;

	/*the video codec id, width and height of the track header*/
	public int mVideoCodec;

	public int mVideoWidth;

	public int mVideoHeight;

	/*the audio codec id, bit rate, channels and sample rate of the track header*/
	public int mAudioCodec;

	public int mAudioBitrate;

	public int mAudioChannel;

	public int mAudioSampleRate;
}
