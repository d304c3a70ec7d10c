/*
 * Transcodes the video and audio of one source file with asynchronous MediaCodec decoders and
 * encoders, then muxes the result with Android's MediaMuxer when bufferSize <= 0 or through the
 * native muxer methods otherwise. transcode resets all state, builds the pipelines and then blocks
 * in awaitEncode until both encoder-done flags are set; its finally block releases everything.
 * Video goes extractor → decoder → OutputSurface → drawn into the encoder's InputSurface; audio
 * goes extractor → decoder → copied by encodeAudio into encoder input buffers. Encoder output is
 * held in queues until setupMuxer has started a muxer and addTrack has handled the codec config
 * buffers, and then muxVideo and muxAudio write it. Codec callbacks share the flags and queues,
 * and the done flags are guarded by this object's monitor.
 */
package com.dw.mediacodec;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.dw.ffwrapper.TBufferInfo;
import com.dw.ffwrapper.TVideoSplitter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Transcoder Api with MediaCodec
 */
public final class TMCWrapper {
    private final String TAG = "TMCWrapper";
    /**
     * logdw always logs LOG_LEVEL_ERROR, but logs the debug and info levels only when transcode
     * was called with verbose set.
     */
    private final int LOG_LEVEL_ERROR = -1;
    private final int LOG_LEVEL_DEBUG = 0;
    private final int LOG_LEVEL_INFO = 1;

    /**
     * Set when the extractor has no more samples or the clip end is passed; it stops the read loop
     * in the decoder's input callback.
     */
    private boolean mVideoReadDone = false;
    private boolean mAudioReadDone = false;
    /**
     * awaitEncode returns only when both of these are true. They are set by an end-of-stream
     * buffer in muxVideo or muxAudio, by transcodeStop, or at setup for a stream that is absent.
     */
    private boolean mVideoEncoderDone = false, mAudioEncoderDone = false;

    /**
     * False until setupMuxer has started a muxer; while false, muxVideo and muxAudio queue encoder
     * output instead of writing it.
     */
    private boolean mMuxing = false;
    /**
     * Checked at the top of every codec callback so that work stops once transcodeStop has run.
     */
    private boolean isCancel = false;

    /**
     * Compared with zero to decide whether the native muxer is open; this class itself only resets
     * it to zero.
     */
    private long mNativeHandle;
    private MediaCodec mVideoDecoder = null, mVideoEncoder = null;
    private MediaCodec mAudioDecoder = null, mAudioEncoder = null;


    /**
     * The encoder's input surface with its EGL context; decoded frames are drawn into it and
     * swapped to feed the encoder.
     */
    private InputSurface mInputSurface = null;
    /**
     * Gives the video decoder its output Surface; awaitNewImage and drawImage move each decoded
     * frame into the current EGL context.
     */
    private OutputSurface mOutputSurface = null;

    private MediaExtractor mVideoExtractor = null, mAudioExtractor = null;

    /**
     * Encoder output formats from onOutputFormatChanged; setupMuxer runs once every present stream
     * has reported one.
     */
    private MediaFormat mEncoderVideoFormat = null, mEncoderAudioFormat = null;
    /**
     * Track descriptions for native-muxer mode, filled at setup and reused by addTrack for the
     * track headers.
     */
    private TBufferInfo mVideoInfo = null;
    private TBufferInfo mAudioInfo = null;

    private MediaMuxer mMuxer = null;

    /**
     * MediaMuxer track indices, -1 until setupMuxer adds the tracks.
     */
    private int mOutputVideoTrack = -1, mOutputAudioTrack = -1;

    /**
     * Per-sample step from getSampleTimes when clipping. The decoder callbacks add it to videoPst
     * or audioPst for each sample and use the sum as the new timestamp, so with a step of 33333
     * the first queued sample gets 33333 and the second 66666.
     */
    private long videoSampleTime = 0, audioSampleTime = 0;
    private long videoPst = 0, audioPst = 0;


    /**
     * Runs the video decoder's callbacks, which also do the EGL drawing; it is quit in transcode's
     * finally block.
     */
    private HandlerThread mVideoDecoderHandlerThread = null;
    /**
     * Codec buffer indices kept until they can be used; each list is filled and drained in the
     * same order as its matching BufferInfo list, so the two stay paired.
     */
    private LinkedList<Integer> mVideoEncoderOutputIndexs,
            mAudioDecoderOutputIndexs, mAudioEncoderInputIndexs,
            mAudioEncoderOutputIndexs;

    private LinkedList<BufferInfo> mVideoEncoderOutputBufferInfos,
            mAudioDecoderOutputBufferInfos, mAudioEncoderOutputBufferInfos;


    /**
     * filePath names the output for both muxers and forms the block file names in doCallback.
     */
    public String filePath;
    public String creationTime;
    /**
     * Clip length in microseconds, compared against sample times; zero means read to the end of
     * the source.
     */
    public Integer currentLength;
    /**
     * Choose which pipelines transcode builds; each also decides whether the other track's header
     * must be waited for.
     */
    public boolean hasVideo, hasAudio;

    /**
     * A value above zero selects the native muxer and is passed to nativeMuxerOpen.
     */
    private Integer bufferSize = 0;

    //ffmpeg muxer
    private boolean debug = false, useFfMuxer = false;
    /**
     * Set when an encoder emits its codec config buffer; the held buffer index and info are kept
     * until addTrack releases them.
     */
    private boolean addVideoTrack = false, addAudioTrack = false;
    private int videoTrackIndex = 0, audioTrackIndex = 0;
    private BufferInfo videoTrackInfo = null, audioTrackInfo = null;


    /**
     * Receives progress from doCallback; transcode calls it without a null check.
     */
    public TVideoSplitter.TVideoSplitterCallback sblkCallback;

    //report progress (type 1) or a finished block (type 0x66CCFF) to the callback
    void doCallback(int type, int current, int status) {


        // Status 0, 1 and 2 map to the second onProgress argument 3, 4 and 6; for 1 and 2 both
        // counts are currentLength. In this class only muxVideo and muxAudio call this, always
        // with type 1 and status 1.
        if (type == 1) {
            if (status == 0) {
                sblkCallback.onProgress(0, 3, current, currentLength);
            } else if (status == 1) {
                sblkCallback.onProgress(0, 4, currentLength, currentLength);
            } else if (status == 2) {
                sblkCallback.onProgress(0, 6, currentLength, currentLength);
            }
        } else if (type == 0x66CCFF) {
            // The name is filePath plus "_out_", the block number and ".blk", e.g. "/d/v.mp4" and
            // 2 give "/d/v.mp4_out_2.blk"; status 1 passes true as the last argument.
            String fn = String.format("%s_out_%d.blk", filePath, current);
            if (status == 0) {
                sblkCallback.onOneBlockReady(fn, current, false);
            } else if (status == 1) {
                sblkCallback.onOneBlockReady(fn, current, true);
            }

        }
    }

    /**
     * Returns 0 when both encoders finish or the run is stopped, and -1 when a clip check fails or
     * any exception is thrown; the finally block runs in every case. audioPath is opened for both
     * the video and the audio extractor.
     */
    public int transcode(String audioPath, Integer bufferSize, Integer currentTime,
                         Integer videoFramerate, Integer videoBitrate, Integer audioBitrate, Integer outputVideoWidth, Integer outputVideoHeight, boolean verbose) {

        // Every run starts from a reset state, so one instance can run transcode again after a
        // previous run.
        this.debug = verbose;
        isCancel = false;
        mVideoReadDone = false;
        mAudioReadDone = false;
        mVideoEncoderDone = false;
        mAudioEncoderDone = false;
        mMuxing = false;
        useFfMuxer = false;
        addVideoTrack = false;
        addAudioTrack = false;
        mOutputVideoTrack = -1;
        mOutputAudioTrack = -1;
        videoSampleTime = 0;
        audioSampleTime = 0;
        videoPst = 0;
        audioPst = 0;
        mVideoEncoderOutputIndexs = null;
        mAudioDecoderOutputIndexs = null;
        mAudioEncoderInputIndexs = null;
        mAudioEncoderOutputIndexs = null;
        mVideoEncoderOutputBufferInfos = null;
        mAudioDecoderOutputBufferInfos = null;
        mAudioEncoderOutputBufferInfos = null;
        this.bufferSize = bufferSize;
        try {
            logdw(LOG_LEVEL_INFO, "MediaCodec transcodr start!!!");

            // The choice of muxer is made once here; every later write branches on useFfMuxer.
            if (bufferSize <= 0)
                mMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            else {
                useFfMuxer = true;
                // Video header description for the native muxer, with codec id 1 and the requested
                // output size.
                mVideoInfo = new TBufferInfo();
                mVideoInfo.hasVideo = true;
                mVideoInfo.mVideoCodec = 1;
                mVideoInfo.mVideoWidth = outputVideoWidth;
                mVideoInfo.mVideoHeight = outputVideoHeight;
            }

            //write video
            if (hasVideo) {
                //create video extractor
                mVideoExtractor = MediaCodecUtil.createExtractor(audioPath);
                // An invalid clip returns -1 here, and the finally block still releases whatever
                // was created.
                MediaFormat inputVideoFormat = MediaCodecUtil.getMediaFromat(mVideoExtractor, true, true);


                boolean check = MediaCodecUtil.checkClip(inputVideoFormat, currentTime, currentLength);
                if (!check) {
                    logdw(LOG_LEVEL_ERROR, "clip video error");
                    return -1;
                }

                //create video encoder
                MediaFormat outputVideoFormat = MediaCodecUtil.createVideoOutputFormat(videoBitrate, videoFramerate,
                        outputVideoWidth, outputVideoHeight);

                // Used as an out parameter so createVideoEncoder can hand back the encoder's input
                // surface alongside the codec.
                AtomicReference<Surface> inputSurfaceReference = new AtomicReference<Surface>();
                mVideoEncoder = createVideoEncoder(outputVideoFormat, inputSurfaceReference);

                // The OutputSurface is created while the encoder's EGL context is current on this
                // thread. The context is released after setup because the decoder callbacks make
                // it current again on their own thread for each frame.
                mInputSurface = new InputSurface(inputSurfaceReference.get());
                mInputSurface.makeCurrent();
                mOutputSurface = new OutputSurface();

                // When clipping, the sample step is measured first and then the extractor is moved
                // to the nearest sync sample of currentTime, before the decoder starts pulling
                // samples.
                if (currentTime > 0) {
                    videoSampleTime = MediaCodecUtil.getSampleTimes(mVideoExtractor, inputVideoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), true);
                    mVideoExtractor.seekTo(currentTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }
                //create video decoder
                mVideoDecoder = createVideoDecoder(inputVideoFormat, currentTime, currentLength, mOutputSurface.getSurface());

                //release current surface
                mInputSurface.releaseEGLContext();

            } else //end of video
                mVideoEncoderDone = true;


            //audio clip
            if (hasAudio) {
                // A separate extractor on the same file, so audio and video keep their own read
                // positions.
                mAudioExtractor = MediaCodecUtil.createExtractor(audioPath);
                MediaFormat inputAudioFormat = MediaCodecUtil.getMediaFromat(mAudioExtractor, false, true);

                boolean check = MediaCodecUtil.checkClip(inputAudioFormat, currentTime, currentLength);
                if (!check) {
                    logdw(LOG_LEVEL_ERROR, "clip audio error");
                    return -1;
                }
                //create audio encoder
                MediaFormat outputAudioFormat = MediaCodecUtil.createAudioOutputFormat(
                        inputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                        audioBitrate, inputAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));

                // Audio header description for the native muxer, with codec id 1 and the output
                // audio parameters.
                if (useFfMuxer) {
                    mAudioInfo = new TBufferInfo();
                    mAudioInfo.hasAudio = true;
                    mAudioInfo.mAudioBitrate = audioBitrate;
                    mAudioInfo.mAudioChannel = inputAudioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    mAudioInfo.mAudioSampleRate = inputAudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    mAudioInfo.mAudioCodec = 1;

                }

                // Same measure-then-seek step as for video, on the audio extractor.
                if (currentTime > 0) {
                    audioSampleTime = MediaCodecUtil.getSampleTimes(mAudioExtractor, inputAudioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), false);
                    mAudioExtractor.seekTo(currentTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                }

                //create audio decoder
                mAudioDecoder = createAudioDecoder(inputAudioFormat, currentTime, currentLength);

                //audio encoder
                mAudioEncoder = createAudioEncoder(outputAudioFormat);

            } else
                mAudioEncoderDone = true;


            // Blocks this thread while the codec callbacks do the work, until both done flags are
            // true.
            awaitEncode();

        } catch (Exception ex) {
            logdw(LOG_LEVEL_ERROR, "mediacodec transcoder error: " + ex);
            return -1;
        } finally {

            // Each release sits in its own try block so one failure does not stop the rest from
            // being released.
            Log.d(TAG, "releasing extractor, decoder, encoder and muxer");

            try {
                if (mVideoExtractor != null)
                    mVideoExtractor.release();
            } catch (Exception e) {
                Log.e(TAG, "release videoExtractor error: ", e);
            }

            try {
                if (mAudioExtractor != null)
                    mAudioExtractor.release();
            } catch (Exception e) {
                Log.e(TAG, "release audioExtractor error: ", e);
            }

            // The decoder is stopped before the OutputSurface it renders into is released.
            try {
                if (mVideoDecoder != null) {
                    mVideoDecoder.stop();
                    mVideoDecoder.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "release videoDecoder error: ", e);
            }

            try {
                if (mOutputSurface != null)
                    mOutputSurface.release();
            } catch (Exception e) {
                Log.e(TAG, "release outputSurface error: ", e);
            }

            try {
                if (mVideoEncoder != null) {
                    mVideoEncoder.stop();
                    mVideoEncoder.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "release videoEncoder error: ", e);
            }

            try {
                if (mAudioDecoder != null) {
                    mAudioDecoder.stop();
                    mAudioDecoder.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "release audioDecoder error: ", e);
            }

            try {
                if (mAudioEncoder != null) {
                    mAudioEncoder.stop();
                    mAudioEncoder.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "release audioEncoder error: ", e);
            }

            try {
                if (mMuxer != null) {
                    mMuxer.stop();
                    mMuxer.release();
                }
            } catch (Exception e) {
                Log.e(TAG, "release mediaMuxer error: ", e);
            }

            // The native muxer is closed only when the handle shows it open.
            try {
                if (mNativeHandle != 0)
                    closeMuxer();

            } catch (Exception e) {
                Log.e(TAG, "release ffmpeg muxer error: ", e);
            }

            try {
                if (mInputSurface != null)
                    mInputSurface.release();
            } catch (Exception e) {
                Log.e(TAG, "release inputSurface error: ", e);
            }

            // quitSafely lets messages already due on the decoder thread run before its looper
            // ends.
            if (mVideoDecoderHandlerThread != null) {
                mVideoDecoderHandlerThread.quitSafely();
            }

            // Cleared so a later run cannot touch codecs, surfaces or muxers released by this one.
            mVideoExtractor = null;
            mAudioExtractor = null;
            mOutputSurface = null;
            mInputSurface = null;
            mVideoDecoder = null;
            mAudioDecoder = null;
            mVideoEncoder = null;
            mAudioEncoder = null;
            mEncoderAudioFormat = null;
            mEncoderVideoFormat = null;
            mVideoInfo = null;
            mAudioInfo = null;
            mMuxer = null;
            mNativeHandle = 0;
            mVideoDecoderHandlerThread = null;

        }
        return 0;
    }

    //stop transcoding
    public int transcodeStop() {
        // isCancel is set before taking the lock, so callbacks already running return early at
        // their next check.
        isCancel = true;
        Log.i(TAG, "stop MediaCodec transcode");
        synchronized (this) {
            Log.i(TAG, "Set video and audio status to done, and wait the other threads");

            // Setting both flags under the monitor and notifying makes awaitEncode return, so
            // transcode proceeds to its cleanup. The codec onError handlers call this too.
            mVideoEncoderDone = true; //disable the encoder thread
            mAudioEncoderDone = true;
            notifyAll(); //and wake it up if necessary
        }
        return 0;

    }

    //create video decoder
    private MediaCodec createVideoDecoder(MediaFormat inputFormat, final long currentSeekTime, final long currentLength, Surface surface)
            throws IOException {

        // The decoder's callbacks, including per-frame EGL drawing, run on this thread through the
        // Handler given to setCallback.
        mVideoDecoderHandlerThread = new HandlerThread("decoder-thread");
        mVideoDecoderHandlerThread.start();
        Handler videoHandler = new Handler(mVideoDecoderHandlerThread.getLooper());

        MediaCodec decoder = MediaCodec.createDecoderByType(MediaCodecUtil.getMimeType(inputFormat));
        decoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {

                if (isCancel)
                    return;

                // Each input buffer gets one sample: the loop reads until a sample is queued or
                // reading is done. A sample is taken while currentLength is 0 or its time is
                // within currentSeekTime + currentLength; with 2000000 and 5000000, samples up to
                // 7000000 µs are taken.
                ByteBuffer buffer = codec.getInputBuffer(index);
                if (buffer != null) {
                    while (!mVideoReadDone) {
                        int size = mVideoExtractor.readSampleData(buffer, 0);
                        long presentationTimeUs = mVideoExtractor.getSampleTime();


                        if (currentLength == 0 || presentationTimeUs <= currentSeekTime + currentLength) {
                            // When clipping, the source timestamp is replaced by the running sum
                            // of sample steps, so output time restarts near zero.
                            if (currentSeekTime > 0) {
                                //clip video
                                videoPst += videoSampleTime;
                                presentationTimeUs = videoPst;
                            }

                            // A negative size means no sample was read; nothing is queued and the
                            // extractor still advances.
                            if (size >= 0)
                                codec.queueInputBuffer(index, 0, size, presentationTimeUs, mVideoExtractor.getSampleFlags());

                            mVideoReadDone = !mVideoExtractor.advance();
                        } else {
                            // Past the clip end the sample is not queued, and reading ends.
                            mVideoReadDone = true;
                        }

                        if (mVideoReadDone) {
                            logdw(LOG_LEVEL_DEBUG, "Video extractor: EOS");
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            break;
                        }

                        // The loop repeats only when nothing was read and reading is not done.
                        if (size >= 0)
                            break;
                    }
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
                if (isCancel)
                    return;

                // Decoder codec config buffers are returned without rendering.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    logdw(LOG_LEVEL_DEBUG, "video decoder: codec config buffer");
                    mediaCodec.releaseOutputBuffer(i, false);
                    return;
                }

                // Releasing with render set to true sends the frame to the OutputSurface; empty
                // buffers are dropped.
                boolean doRender = (bufferInfo.size != 0);

                mediaCodec.releaseOutputBuffer(i, doRender);

                if (doRender) {
                    // Per frame: make the encoder's EGL context current on this thread, wait for
                    // the decoded image, draw it, stamp it in nanoseconds (33333 µs becomes
                    // 33333000 ns), swap to hand it to the encoder, then release the context.
                    mInputSurface.makeCurrent();
                    mOutputSurface.awaitNewImage();

                    mOutputSurface.drawImage();
                    mInputSurface.setPresentationTime(bufferInfo.presentationTimeUs * 1000);
                    mInputSurface.swapBuffers();
                    mInputSurface.releaseEGLContext();
                }

                // The encoder's input comes from a surface, so end of stream is signalled on the
                // encoder instead of queued as a buffer.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    logdw(LOG_LEVEL_DEBUG, "video decoder: EOS");
                    mVideoEncoder.signalEndOfInputStream();


                }
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                // Any codec error ends the whole transcode through transcodeStop.
                logdw(LOG_LEVEL_ERROR, "video decode error: " + e);
                transcodeStop();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {

            }
        }, videoHandler);

        decoder.configure(inputFormat, surface, null, 0);
        decoder.start();

        return decoder;
    }

    //create video encoder
    private MediaCodec createVideoEncoder(MediaFormat outputFormat, final AtomicReference<Surface> inputSurfaceReference)
            throws IOException {


        logdw(LOG_LEVEL_INFO, "codec name: " + MediaCodecUtil.getCodecName(outputFormat, true));
        // The encoder is created by name from getCodecName; the same name is logged just above.
        MediaCodec encoder = MediaCodec.createByCodecName(MediaCodecUtil.getCodecName(outputFormat, true));
        encoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
                //input stream through surface
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
                if (isCancel)
                    return;

                // The codec config buffer is kept unreleased until every present track has
                // delivered its config. addTrack then releases it, sending it first as a track
                // header in native-muxer mode.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    videoTrackIndex = i;
                    videoTrackInfo = bufferInfo;
                    addVideoTrack = true;
                    if (!hasAudio || addAudioTrack)
                        addTrack();

                    return;
                }
                // All other output goes to muxVideo, which writes it or holds it until the muxer
                // is ready.
                muxVideo(i, bufferInfo);

            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                logdw(LOG_LEVEL_ERROR, "video encoder error: " + e);
                transcodeStop();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                //should happen before receiving buffers, and should only happen once
                logdw(LOG_LEVEL_DEBUG, "video encoder: output format changed: " + mediaFormat);

                // A second format change is only logged; the new format replaces the old one.
                if (mOutputVideoTrack >= 0) {
                    logdw(LOG_LEVEL_ERROR, "video encoder change its output format again");
                }
                mEncoderVideoFormat = mediaFormat;
                // The later of the two encoders to report its format starts the muxer; with one
                // stream present, that encoder starts it alone.
                if (!hasAudio || mEncoderAudioFormat != null)
                    setupMuxer();
            }
        });
        // createInputSurface must be called after configure and before start.
        encoder.configure(outputFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurfaceReference.set(encoder.createInputSurface());
        encoder.start();

        return encoder;
    }

    //create audio decoder
    private MediaCodec createAudioDecoder(MediaFormat inputFormat, final long currentSeekTime, final long currentLength)
            throws IOException {

        MediaCodec decoder = MediaCodec.createDecoderByType(MediaCodecUtil.getMimeType(inputFormat));
        decoder.setCallback(new MediaCodec.Callback() {

            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {

                if (isCancel)
                    return;

                // Same read loop as the video decoder, on the audio extractor and audio clip
                // state.
                ByteBuffer buffer = mediaCodec.getInputBuffer(i);

                if (buffer != null) {
                    while (!mAudioReadDone) {
                        int size = mAudioExtractor.readSampleData(buffer, 0);
                        long presentationTimeUs = mAudioExtractor.getSampleTime();

                        if (currentLength == 0 || presentationTimeUs <= currentSeekTime + currentLength) {

                            // When clipping, the running sum in audioPst replaces the source
                            // timestamp.
                            if (currentSeekTime > 0) {
                                //clip audio
                                audioPst += audioSampleTime;
                                presentationTimeUs = audioPst;
                            }

                            if (size >= 0) {
                                mediaCodec.queueInputBuffer(i, 0, size, presentationTimeUs, mAudioExtractor.getSampleFlags());
                            }
                            mAudioReadDone = !mAudioExtractor.advance();
                        } else {
                            mAudioReadDone = true;
                        }

                        if (mAudioReadDone) {
                            logdw(LOG_LEVEL_DEBUG, "audio extractor: EOS");
                            mediaCodec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            break;
                        }

                        if (size >= 0)
                            break;
                    }
                }


            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
                //put getOutputBuffer() into audio encoder
                //the buffer may be reused,so the data has to be copied

                if (isCancel)
                    return;

                // Codec config output from the decoder is returned without being copied to the
                // encoder.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    logdw(LOG_LEVEL_DEBUG, "audio decoder: codec config buffer");
                    mediaCodec.releaseOutputBuffer(i, false);
                    return;
                }


                // The lists are created on first use. An index and its BufferInfo are added
                // together so that encodeAudio polls them as a pair.
                if (mAudioDecoderOutputIndexs == null) {
                    mAudioDecoderOutputIndexs = new LinkedList<>();
                }
                if (mAudioDecoderOutputBufferInfos == null) {
                    mAudioDecoderOutputBufferInfos = new LinkedList<>();
                }

                if (mAudioEncoderInputIndexs == null) {
                    mAudioEncoderInputIndexs = new LinkedList<>();
                }

                mAudioDecoderOutputIndexs.add(i);
                mAudioDecoderOutputBufferInfos.add(bufferInfo);

                // A copy happens only if an encoder input index is also waiting; otherwise this
                // output waits in the queue.
                encodeAudio();
            }


            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                logdw(LOG_LEVEL_ERROR, "audio decoder error: " + e);
                transcodeStop();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            }
        });

        // No surface is given, so decoded audio is read back as ByteBuffers in encodeAudio.
        decoder.configure(inputFormat, null, null, 0);
        decoder.start();

        return decoder;
    }

    //create audio encoder
    private MediaCodec createAudioEncoder(MediaFormat outputFormat)
            throws IOException {
        MediaCodec encoder = MediaCodec.createByCodecName(MediaCodecUtil.getCodecName(outputFormat, true));
        encoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
                if (isCancel)
                    return;

                // Each free encoder input index is queued and matched by encodeAudio with the
                // oldest waiting decoder output.
                if (mAudioEncoderInputIndexs == null) {
                    mAudioEncoderInputIndexs = new LinkedList<>();
                }
                mAudioEncoderInputIndexs.add(i);
                encodeAudio();
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {

                if (isCancel)
                    return;

                // Held like the video config buffer; the later of the two encoders to emit one
                // calls addTrack.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    audioTrackIndex = i;
                    audioTrackInfo = bufferInfo;
                    addAudioTrack = true;
                    if (!hasVideo || addVideoTrack)
                        addTrack();
                    return;
                }

                muxAudio(i, bufferInfo);
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                Log.e(TAG, "audio encoder error: " + e);
                transcodeStop();
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                Log.d(TAG, "audio encoder: output format changed: " + mediaFormat);
                // Same rule as for video: the muxer starts once every present stream has an output
                // format.
                mEncoderAudioFormat = mediaFormat;
                if (!hasVideo || mEncoderVideoFormat != null)
                    setupMuxer();
            }
        });


        encoder.configure(outputFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        return encoder;
    }

    //encode audio
    private void encodeAudio() {

        // Each call moves at most one buffer. It returns when either side has nothing waiting, so
        // with two decoder outputs and one encoder input, one pair moves and the other output
        // waits for the next input callback.
        if (mAudioDecoderOutputIndexs == null || mAudioDecoderOutputIndexs.size() == 0 || mAudioEncoderInputIndexs.size() == 0) {
            return;
        }


        int i = mAudioDecoderOutputIndexs.poll();
        int j = mAudioEncoderInputIndexs.poll();

        // Polled in the same order as the decoder index, so it describes buffer i.
        MediaCodec.BufferInfo bufferInfo = mAudioDecoderOutputBufferInfos.poll();
        ByteBuffer bufferOut = mAudioEncoder.getInputBuffer(j);

        if (bufferInfo != null && bufferInfo.size >= 0) {
            ByteBuffer byteBuffer = mAudioDecoder.getOutputBuffer(i);
            // A duplicate is used so setting its position and limit leaves the decoder buffer's
            // own view unchanged.
            ByteBuffer content = byteBuffer.duplicate();

            if (content != null && bufferOut != null) {
                // Copies bytes offset to offset+size into the encoder buffer from position 0. With
                // offset 0 and size 4096, 4096 bytes are queued with the decoder's timestamp and
                // flags, so an end-of-stream flag reaches the encoder this way.
                content.position(bufferInfo.offset);
                content.limit(bufferInfo.offset + bufferInfo.size);

                bufferOut.position(0);
                bufferOut.put(content);
                mAudioEncoder.queueInputBuffer(j, 0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);

            }

        }

        if (bufferInfo != null) {
            // The decoder buffer is returned only after its data has been copied.
            mAudioDecoder.releaseOutputBuffer(i, false);

            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                logdw(LOG_LEVEL_DEBUG, "audio decoder: EOS");
            }
        }

    }

    private void setupMuxer() {
        // Runs its body once per transcode; the guard ignores later calls.
        if (mMuxing)
            return;

        // MediaMuxer tracks must be added before start; in native mode the muxer is only opened
        // here, and the track headers come later from addTrack.
        if (!useFfMuxer) {
            if (mEncoderVideoFormat != null)
                mOutputVideoTrack = mMuxer.addTrack(mEncoderVideoFormat);

            if (mEncoderAudioFormat != null)
                mOutputAudioTrack = mMuxer.addTrack(mEncoderAudioFormat);

            logdw(LOG_LEVEL_INFO, "muxer: starting");
            mMuxer.start();
        } else
            openMuxer();

        mMuxing = true;
        // Created here so addTrack can poll them without null checks.
        if (mAudioEncoderOutputBufferInfos == null) {
            mAudioEncoderOutputBufferInfos = new LinkedList<>();
        }
        if (mVideoEncoderOutputBufferInfos == null) {
            mVideoEncoderOutputBufferInfos = new LinkedList<>();
        }
    }

    private void addTrack() {
        // The held config buffers are returned to the encoders. In native mode they are first
        // written with flag 2, which writeSampleStream routes to the add-track calls; in
        // MediaMuxer mode they are only released.
        if (hasVideo) {
            if (useFfMuxer) {
                ByteBuffer byteBuffer = mVideoEncoder.getOutputBuffer(videoTrackIndex);
                if (byteBuffer != null) {
                    mVideoInfo.mBuffer = byteBuffer;
                    mVideoInfo.bufferSize = videoTrackInfo.size;
                    mVideoInfo.flag = 2;
                    writeSampleStream(mVideoInfo);
                }
            }
            mVideoEncoder.releaseOutputBuffer(videoTrackIndex, false);
        }

        if (hasAudio) {
            if (useFfMuxer) {
                ByteBuffer audioByteBuffer = mAudioEncoder.getOutputBuffer(audioTrackIndex);
                if (audioByteBuffer != null) {
                    mAudioInfo.mBuffer = audioByteBuffer;
                    mAudioInfo.bufferSize = audioTrackInfo.size;
                    mAudioInfo.flag = 2;
                    writeSampleStream(mAudioInfo);
                }
            }
            mAudioEncoder.releaseOutputBuffer(audioTrackIndex, false);
        }

        // Then each output buffer held back while waiting is passed to muxVideo in arrival order,
        // video before audio.
        while (true) {
            BufferInfo poll = mVideoEncoderOutputBufferInfos.poll();
            if (poll == null) {
                break;
            }
            muxVideo(mVideoEncoderOutputIndexs.poll(), poll);
        }

        while (true) {
            BufferInfo poll = mAudioEncoderOutputBufferInfos.poll();
            if (poll == null) {
                break;
            }
            muxAudio(mAudioEncoderOutputIndexs.poll(), poll);
        }
    }

    //native muxer: true while a present track has not sent its header yet
    private boolean ffTracksPending() {
        // With both streams present and only the video header added this is true; once both are
        // added it is false. In MediaMuxer mode it is always false.
        return useFfMuxer && !((!hasVideo || addVideoTrack) && (!hasAudio || addAudioTrack));
    }

    //write video stream
    private void muxVideo(int i, BufferInfo bufferInfo) {
        // Until the muxer is running, and in native-muxer mode every track header is added,
        // encoder output buffers are held unreleased and queued here for addTrack to write.
        if (!mMuxing || ffTracksPending()) {

            if (mVideoEncoderOutputIndexs == null)
                mVideoEncoderOutputIndexs = new LinkedList<>();
            if (mVideoEncoderOutputBufferInfos == null)
                mVideoEncoderOutputBufferInfos = new LinkedList<>();

            mVideoEncoderOutputIndexs.add(i);
            mVideoEncoderOutputBufferInfos.add(bufferInfo);
            return;
        }
        // Once running, the encoded data is written to whichever muxer is in use and the buffer is
        // then returned to the encoder.
        ByteBuffer encodedData = mVideoEncoder.getOutputBuffer(i);

        // Empty or missing data is skipped but the buffer is still released, so the encoder keeps
        // getting buffers back.
        if (bufferInfo.size != 0 && encodedData != null) {
            if (!useFfMuxer)
                mMuxer.writeSampleData(mOutputVideoTrack, encodedData, bufferInfo);
            else {
                TBufferInfo info = new TBufferInfo();
                info.hasVideo = true;
                info.mBuffer = encodedData;
                info.bufferSize = bufferInfo.size;
                info.stamp = bufferInfo.presentationTimeUs;
                // Native flag 1 marks a key frame and 8 any other frame; stamp carries the encoder
                // timestamp in microseconds.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    info.flag = 1;
                } else {
                    info.flag = 8;

                }
                writeSampleStream(info);
            }
        }
        mVideoEncoder.releaseOutputBuffer(i, false);

        // Whichever encoder ends second reports progress status 1. notifyAll wakes awaitEncode,
        // which checks both flags.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            logdw(LOG_LEVEL_DEBUG, "video encoder: EOS");
            synchronized (this) {
                mVideoEncoderDone = true;
                if (mAudioEncoderDone)
                    doCallback(1, 0, 1);

                notifyAll();
            }
        }
    }

    //write audio stream to file
    private void muxAudio(int i, BufferInfo bufferInfo) {

        // Held unreleased until the muxer runs and every track header is in, the same rule as in
        // muxVideo.
        if (!mMuxing || ffTracksPending()) {

            if (mAudioEncoderOutputIndexs == null)
                mAudioEncoderOutputIndexs = new LinkedList<>();
            if (mAudioEncoderOutputBufferInfos == null)
                mAudioEncoderOutputBufferInfos = new LinkedList<>();

            mAudioEncoderOutputIndexs.add(i);
            mAudioEncoderOutputBufferInfos.add(bufferInfo);
            return;
        }

        // Same write path as muxVideo, with the audio track index or an audio TBufferInfo.
        ByteBuffer encodedData = mAudioEncoder.getOutputBuffer(i);
        if (bufferInfo.size != 0 && encodedData != null) {
            if (!useFfMuxer)
                mMuxer.writeSampleData(mOutputAudioTrack, encodedData, bufferInfo);
            else {

                TBufferInfo info = new TBufferInfo();
                info.hasAudio = true;
                info.mBuffer = encodedData;
                info.bufferSize = bufferInfo.size;
                info.stamp = bufferInfo.presentationTimeUs;
                // Same native flag choice as for video: 1 when the encoder marks a key frame, 8
                // otherwise.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    info.flag = 1;
                } else {
                    info.flag = 8;

                }
                writeSampleStream(info);
            }

        }

        // Released after the write so the encoder can reuse the buffer.
        mAudioEncoder.releaseOutputBuffer(i, false);

        // Mirrors muxVideo: sets the audio flag under the monitor and reports completion if video
        // is already done.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            logdw(LOG_LEVEL_DEBUG, "audio encoder: EOS");
            synchronized (this) {
                mAudioEncoderDone = true;
                if (mVideoEncoderDone)
                    doCallback(1, 0, 1);

                notifyAll();
            }
        }
    }


    private void awaitEncode() {
        synchronized (this) {
            // The condition is checked again after each wake-up; an interrupt does not end the
            // wait, and the loop waits again.
            while (!mVideoEncoderDone || !mAudioEncoderDone) {
                try {
                    wait();
                } catch (InterruptedException ie) {

                }
            }
        }
    }

    // log
    private void logdw(int level, String message) {
        // Errors are always logged; debug and info messages only when debug is true, and any other
        // level is dropped.
        if (level == LOG_LEVEL_ERROR) {
            Log.e(TAG, message);
            return;
        }

        if (debug) {
            switch (level) {
                case LOG_LEVEL_DEBUG:
                    Log.d(TAG, message);
                    break;
                case LOG_LEVEL_INFO:
                    Log.i(TAG, message);
                    break;
            }
        }
    }


    // open muxer
    public int openMuxer() {

        // Opens only when no handle is set and returns the native result; otherwise returns 0
        // without doing anything.
        if (mNativeHandle == 0) {
            Log.i("TFFMuxer", "open native muxer buffersize: " + bufferSize);
            return nativeMuxerOpen(filePath, creationTime, bufferSize);
        }

        return 0;
    }

    //write audio/video stream
    public int writeSampleStream(TBufferInfo bufferInfo) {

        // The missing-muxer case is only logged; the call below still runs.
        if (mNativeHandle == 0)
            Log.e("TFFMuxer", "write stream error, open ffmpeg muxer first!!!");

        // Audio is checked before video. Flag 2 adds a track header, any other flag writes a
        // sample, and a buffer marked as neither returns 0.
        if (bufferInfo.hasAudio) {
            if (bufferInfo.flag == 2)
                return nativeAddAudioTrack(bufferInfo);
            return nativeWriteAudioStream(bufferInfo);
        } else if (bufferInfo.hasVideo) {
            if (bufferInfo.flag == 2)
                return nativeAddVideoTrack(bufferInfo);
            return nativeWriteVideoStream(bufferInfo);
        }

        return 0;
    }

    public int closeMuxer() {

        return nativeMuxerClose();
    }

    //native implements
    public native int nativeMuxerOpen(String filePath, String creationTime, Integer bufferSize);

    public native int nativeMuxerClose();

    /**
     * These receive the TBufferInfo objects built in addTrack, muxVideo and muxAudio;
     * writeSampleStream returns their result, but its callers here ignore it.
     */
    public native int nativeWriteVideoStream(TBufferInfo info);

    public native int nativeWriteAudioStream(TBufferInfo info);

    public native int nativeAddVideoTrack(TBufferInfo info);

    public native int nativeAddAudioTrack(TBufferInfo info);


}
