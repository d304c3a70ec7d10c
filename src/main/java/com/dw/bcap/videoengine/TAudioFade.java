package com.dw.bcap.videoengine;

/**
 * An audio fade inserted into a TAssembler. It only carries the native handle that
 * TAssembler.insertAudioFade sets and removeAudioFade passes back.
 */
public class TAudioFade {
    long mNativeHandle;

    public TAudioFade() {
    }
}
