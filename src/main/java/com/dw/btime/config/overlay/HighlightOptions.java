package com.dw.btime.config.overlay;

/**
 * Options of a highlight: what a tap inside it does.
 */
public class HighlightOptions {

    public interface HighlightClickCallback {
        /** x, y: where the highlight was tapped, in window coordinates. */
        void onHighlightClick(float x, float y);
    }

    HighlightClickCallback clickCallback;

    public static class Builder {
        private final HighlightOptions options = new HighlightOptions();

        public Builder setHighlightClickCallback(HighlightClickCallback callback) {
            options.clickCallback = callback;
            return this;
        }

        public HighlightOptions build() {
            return options;
        }
    }
}
