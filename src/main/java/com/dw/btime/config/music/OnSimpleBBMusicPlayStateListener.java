/*
 * A do-nothing OnBBMusicPlayStateListener: every callback has an empty body, so a caller can
 * subclass it and override only the playback events it cares about.
 */
package com.dw.btime.config.music;

/**
 * 一个简单的实现
 */

public class OnSimpleBBMusicPlayStateListener implements OnBBMusicPlayStateListener {

    @Override
    public void onPosition(int position) {

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onRemain(int currentPlayingIndex, long remainTime) {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onPlay(BBMusicItem bb) {

    }

    @Override
    public void onSeekToLast(int position) {

    }
}
