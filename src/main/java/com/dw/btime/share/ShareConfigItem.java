/*
 * Plain settings object for a share panel: style, title and cancel colours, font scale, whether
 * the font scale bar shows and whether cancelling is allowed, plus the primary share codes and
 * secondary action codes. It can be filled through its setters or made by Builder, whose build
 * passes each builder field to a new item through those setters. No value is checked on either
 * side, so any int passes through.
 */
package com.dw.btime.share;

public class ShareConfigItem {

    /**
     * Left unset it is 0, the same value as IShareConst.S_STYLE_LIGHT.
     */
    private int style;
    private int titleTextColor;
    private int cancelTextColor;
    private int fontScale;
    private boolean showFontScaleBar;
    private boolean canCancel;
    /**
     * Both arrays are stored by reference and not copied, so changing a passed array, such as a
     * public IShareConst group, changes what this item holds.
     */
    private int[] primaryShareTypes;
    private int[] secondActionTypes;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    /**
     * Returns the stored array itself, so changes made by the caller reach this item.
     */
    public int[] getPrimaryShareTypes() {
        return primaryShareTypes;
    }

    public void setPrimaryShareTypes(int[] shareTypes) {
        this.primaryShareTypes = shareTypes;
    }

    public int[] getSecondActionTypes() {
        return secondActionTypes;
    }

    public void setSecondActionTypes(int[] secondActionTypes) {
        this.secondActionTypes = secondActionTypes;
    }

    public int getFontScale() {
        return fontScale;
    }

    public void setFontScale(int fontScale) {
        this.fontScale = fontScale;
    }

    public boolean isShowFontScaleBar() {
        return showFontScaleBar;
    }

    public void setShowFontScaleBar(boolean showFontScaleBar) {
        this.showFontScaleBar = showFontScaleBar;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public void setCancelTextColor(int cancelTextColor) {
        this.cancelTextColor = cancelTextColor;
    }


    /**
     * Fields mirror ShareConfigItem one for one and start at Java defaults: 0, false and null.
     */
    public static class Builder {
        private int style;
        private int titleTextColor;
        private int cancelTextColor;
        private int fontScale;
        private boolean showFontScaleBar;
        private boolean canCancel;
        private int[] primaryShareTypes;
        private int[] secondActionTypes;


        /**
         * Each getter reads back what has been set on the builder so far.
         */
        public int getTitleTextColor() {
            return titleTextColor;
        }

        /**
         * Each with-method returns this builder so calls chain, for example new
         * Builder().withStyle(IShareConst.S_STYLE_DARK).withCanCancel(true).build().
         */
        public Builder withTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return Builder.this;
        }

        public int[] getPrimaryShareTypes() {
            return primaryShareTypes;
        }

        public Builder withPrimaryShareTypes(int[] primaryShareTypes) {
            this.primaryShareTypes = primaryShareTypes;
            return Builder.this;
        }

        public int[] getSecondActionTypes() {
            return secondActionTypes;
        }

        public Builder withSecondActionTypes(int[] secondShareTypes) {
            this.secondActionTypes = secondShareTypes;
            return Builder.this;
        }

        public int getFontScale() {
            return fontScale;
        }

        public Builder withFontScale(int fontScale) {
            this.fontScale = fontScale;
            return Builder.this;
        }

        public boolean isShowFontScaleBar() {
            return showFontScaleBar;
        }

        public Builder withShowFontScaleBar(boolean showFontScaleBar) {
            this.showFontScaleBar = showFontScaleBar;
            return Builder.this;
        }

        public boolean isCanCancel() {
            return canCancel;
        }

        public Builder withCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return Builder.this;
        }

        public int getCancelTextColor() {
            return cancelTextColor;
        }

        public Builder withCancelTextColor(int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return Builder.this;
        }

        public int getStyle() {
            return style;
        }

        public Builder withStyle(int style) {
            this.style = style;
            return Builder.this;
        }

        /**
         * Each call makes a new item, so one builder can build again; the items it builds then
         * hold the same array objects.
         */
        public ShareConfigItem build() {
            ShareConfigItem item = new ShareConfigItem();
            item.setStyle(style);
            item.setTitleTextColor(titleTextColor);
            item.setPrimaryShareTypes(primaryShareTypes);
            item.setSecondActionTypes(secondActionTypes);
            item.setShowFontScaleBar(showFontScaleBar);
            item.setCanCancel(canCancel);
            item.setCancelTextColor(cancelTextColor);
            item.setFontScale(fontScale);
            return item;
        }
    }

}
