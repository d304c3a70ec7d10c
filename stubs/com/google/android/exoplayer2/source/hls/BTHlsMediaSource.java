// Stand-in for BTHlsMediaSource, which is not in ExoPlayer (a customised HLS source no registry serves): only the members the app calls; it builds ExoPlayer's own HlsMediaSource.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class BTHlsMediaSource {

    private BTHlsMediaSource() {
    }

    public static final class Factory {
        private final HlsMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.factory = new HlsMediaSource.Factory(dataSourceFactory);
        }

        public MediaSource createMediaSource(Uri uri) {
            return factory.createMediaSource(MediaItem.fromUri(uri));
        }
    }
}
