package com.dw.player.cache;

import com.google.android.exoplayer2.upstream.cache.CacheSpan;

import java.io.File;

/**
 * A cached part of a resource in a {@link BTSimpleCache}: its bytes from position, length long,
 * are in file.
 */
public class BTSimpleCacheSpan extends CacheSpan {

    BTSimpleCacheSpan(CacheSpan span) {
        super(span.key, span.position, span.length, span.lastTouchTimestamp, span.file);
    }
}
