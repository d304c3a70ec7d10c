package com.dw.btime.media.camera;

/**
 * Implemented by views that turn their content to follow device orientation.
 */
public interface Rotatable {
    /**
     * @param orientation Device orientation in degrees
     * @param animation Whether to apply animation
     */
    void setOrientation(int orientation, boolean animation);
}
