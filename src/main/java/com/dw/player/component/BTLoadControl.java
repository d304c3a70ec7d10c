/*
 * Puts one volatile switch in front of DefaultLoadControl's loading decision. The nested Builder
 * starts from DefaultLoadControl's default buffer durations and builds the control with its own
 * allocator.
 */
package com.dw.player.component;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

/**
 * {@link DefaultLoadControl} whose loading can be switched off (for example on mobile data):
 * while buffer loading is not allowed, no more media is loaded.
 */
public class BTLoadControl extends DefaultLoadControl {
    /**
     * Volatile because app code sets it while the player's playback thread reads it in
     * shouldContinueLoading.
     */
    private volatile boolean allowBufferLoading = true;

    /**
     * Protected: made through the Builder or a subclass.
     */
    protected BTLoadControl(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                            int bufferForPlaybackAfterRebufferMs) {
        // A target buffer size of C.LENGTH_UNSET lets DefaultLoadControl derive the size from the
        // selected tracks; the other settings are its defaults.
        super(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE), minBufferMs, maxBufferMs,
                bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, C.LENGTH_UNSET,
                DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS, DEFAULT_BACK_BUFFER_DURATION_MS,
                DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
    }

    public void setAllowBufferLoading(boolean allow) {
        allowBufferLoading = allow;
    }

    @Override
    public boolean shouldContinueLoading(long playbackPositionUs, long bufferedDurationUs, float playbackSpeed) {
        // When switched off, the parent is not consulted and false pauses loading. Buffered media
        // still plays, and loading resumes at a later check once the switch is back on.
        return allowBufferLoading && super.shouldContinueLoading(playbackPositionUs, bufferedDurationUs, playbackSpeed);
    }

    public static final class Builder {
        private int minBufferMs = DEFAULT_MIN_BUFFER_MS;
        private int maxBufferMs = DEFAULT_MAX_BUFFER_MS;
        private int bufferForPlaybackMs = DEFAULT_BUFFER_FOR_PLAYBACK_MS;
        private int bufferForPlaybackAfterRebufferMs = DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS;

        public Builder() {
        }

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                                            int bufferForPlaybackAfterRebufferMs) {
            // Values are not checked here; DefaultLoadControl's constructor checks them when the
            // control is built.
            this.minBufferMs = minBufferMs;
            this.maxBufferMs = maxBufferMs;
            this.bufferForPlaybackMs = bufferForPlaybackMs;
            this.bufferForPlaybackAfterRebufferMs = bufferForPlaybackAfterRebufferMs;
            return this;
        }

        public BTLoadControl createDefaultLoadControl() {
            return new BTLoadControl(minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs);
        }
    }
}
