package com.dw.player.cache;

import java.util.TreeSet;

/**
 * The cached parts of one resource (one cache key), in position order.
 */
public class BTCachedContent {
    private final TreeSet<BTSimpleCacheSpan> spans;

    BTCachedContent(TreeSet<BTSimpleCacheSpan> spans) {
        this.spans = spans;
    }

    public TreeSet<BTSimpleCacheSpan> getSpans() {
        return spans;
    }
}
