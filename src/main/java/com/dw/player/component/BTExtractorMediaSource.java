/*
 * Builds ExoPlayer progressive media sources from the given data source factory and an extractors
 * factory that defaults to DefaultExtractorsFactory.
 */
package com.dw.player.component;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Progressive (single file) media read through the player's data sources, for the BT cache mode.
 */
public final class BTExtractorMediaSource {

    /**
     * Not instantiable; only the nested Factory is used.
     */
    private BTExtractorMediaSource() {
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;
        private ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setExtractorsFactory(ExtractorsFactory extractorsFactory) {
            // Null puts the default back, so createMediaSource always has an extractors factory.
            this.extractorsFactory = extractorsFactory == null ? new DefaultExtractorsFactory() : extractorsFactory;
            return this;
        }

        public MediaSource createMediaSource(Uri uri) {
            // A new ProgressiveMediaSource.Factory is made on each call with the current
            // extractors factory, so a later setExtractorsFactory affects only sources created
            // after it.
            return new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        }
    }
}
