/*
 * Carries an audio id that AudioPlayer reads from its tag to key saved seek positions.
 */
package com.dw.btime.config.media;

public class AudioHolder {
    public long audioId;
}
