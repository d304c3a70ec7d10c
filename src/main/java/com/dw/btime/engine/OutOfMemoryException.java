/*
 * Checked exception for memory shortage; only the message constructor also frees half the image
 * cache.
 */
package com.dw.btime.engine;

import com.dw.core.imageloader.ImageCacheMgr;

public class OutOfMemoryException extends Exception {
    private static final long serialVersionUID = 1L;

	public OutOfMemoryException() {
    }

    public OutOfMemoryException(String message) {
        super(message);
        ImageCacheMgr.getInstance().releaseHalfCache();
    }
}
