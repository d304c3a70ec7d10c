package com.dw.btime.config.music;

/**
 * Interface for abstracting interactions with whatever component
 * gets access/loses access to the audio focus.
 */
public interface MusicFocusable {
    /** Signals that audio focus was gained. */
    public void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost.
     *
     * @param canDuck If true, audio can continue in "ducked" mode (low volume). Otherwise, all
     *                audio must stop.
     */
    public void onLostAudioFocus(boolean canDuck);
}
