/*
 * Each data source from this factory is a DefaultHttpDataSource subclass. Its open lets the parent
 * connect and then works out the full resource length from the response. Its read passes every
 * chunk of bytes, with that length and the open call's DataSpec, to the BTCacheUtil the factory
 * held when the source was made. The user agent, timeouts and redirect policy are fixed at
 * construction.
 */
package com.dw.player.component;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.List;
import java.util.Map;

/**
 * Http data sources for the player. With a {@link BTCacheUtil} set, every byte read is also handed
 * to it, so that the BT cache mode keeps the video in its segment files.
 */
public class BTHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private BTCacheUtil cacheUtil;

    public BTHttpDataSourceFactory(String userAgent) {
        // Uses ExoPlayer's default timeouts and does not follow redirects between http and https.
        this(userAgent, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false);
    }

    public BTHttpDataSourceFactory(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                                   boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    public void setBTCacheUtil(BTCacheUtil cacheUtil) {
        // Sources already created keep the util they were made with; null switches caching off for
        // sources made later.
        this.cacheUtil = cacheUtil;
    }

    /**
     * Sets a header sent with every request of the data sources made from now on.
     */
    public void setDefaultRequestProperty(String name, String value) {
        getDefaultRequestProperties().set(name, value);
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        return new BTHttpDataSource(userAgent, connectTimeoutMillis, readTimeoutMillis,
                allowCrossProtocolRedirects, defaultRequestProperties, cacheUtil);
    }

    private static final class BTHttpDataSource extends DefaultHttpDataSource {
        private final BTCacheUtil cacheUtil;
        private DataSpec dataSpec;
        /**
         * Stays LENGTH_UNSET until an open finds the length; while it is unset, read caches
         * nothing.
         */
        private long totalLength = C.LENGTH_UNSET;

        BTHttpDataSource(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                         boolean allowCrossProtocolRedirects, RequestProperties requestProperties,
                         BTCacheUtil cacheUtil) {
            super(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, requestProperties);
            this.cacheUtil = cacheUtil;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            // The parent opens first because the response headers that contentTotalLength reads
            // exist only after connecting.
            long length = super.open(dataSpec);
            this.dataSpec = dataSpec;
            totalLength = contentTotalLength(dataSpec, length);
            return length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
            int read = super.read(buffer, offset, readLength);
            // Only positive counts are cached; at end of input read returns C.RESULT_END_OF_INPUT,
            // which is negative.
            if (cacheUtil != null && read > 0 && totalLength != C.LENGTH_UNSET && dataSpec != null) {
                // Only the open call's DataSpec is passed, not how far into that range this read
                // falls.
                cacheUtil.cache(totalLength, dataSpec, buffer, offset, read);
            }
            return read;
        }

        /**
         * The length of the whole resource: the total of a "Content-Range: bytes a-b/total"
         * answer, else the request start plus the bytes the answer brings.
         */
        private long contentTotalLength(DataSpec dataSpec, long openLength) {
            Map<String, List<String>> headers = getResponseHeaders();
            List<String> ranges = headers == null ? null : headers.get("Content-Range");
            if (ranges != null && !ranges.isEmpty()) {
                String range = ranges.get(0);
                int slash = range == null ? -1 : range.lastIndexOf('/');
                if (slash >= 0) {
                    try {
                        return Long.parseLong(range.substring(slash + 1).trim());
                    } catch (NumberFormatException e) {
                        // "*": total unknown, fall through
                    }
                }
            }
            // Without a usable total, a request at position 500 whose open reports 300 bytes gives
            // 800. An unknown open length gives LENGTH_UNSET, and so no caching.
            return openLength == C.LENGTH_UNSET ? C.LENGTH_UNSET : dataSpec.position + openLength;
        }
    }
}
