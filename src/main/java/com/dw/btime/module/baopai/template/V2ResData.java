/*
 * Plain resource record with public fields for a resource's id, title, type, name, parent
 * directory, timestamps, url, thumbnail path, user text and alignment, and ordering. Four inner
 * holders for font, music, puzzle and user-data values each expose getter and setter pairs.
 */
package com.dw.btime.module.baopai.template;

public class V2ResData {
    public long resId;
    public String title;
    public String secret;
    public int type;
    public String name;
    public String avatar;
    public long parentDirId; // 父文件夹id
    public long createTime;
    public long updateTime;
    public String desc;
    public String url;
    public String thumbPath;
    public int userDataAlign;
    public String userDataText;
    public int orderId;

    /**
     * FontInfo and the other holders are inner, non-static classes, so each instance needs an
     * enclosing V2ResData, e.g. data.new FontInfo().
     */
    public class FontInfo {
        private long fontId;

        public long getFontId() {
            return fontId;
        }

        public void setFontId(long fontId) {
            this.fontId = fontId;
        }

    }

    public class MusicInfo {
        public long musicId;

        public long getMusicId() {
            return musicId;
        }

        public void setMusicId(long musicId) {
            this.musicId = musicId;
        }

    }

    public class PuzzleInfo {
        private int windowCount;//窗口个数
        private int aspect;//画框比例

        public int getWindowCount() {
            return windowCount;
        }

        public int getAspect() {
            return aspect;
        }

        public void setWindowCount(int windowCount) {
            this.windowCount = windowCount;
        }

        public void setAspect(int aspect) {
            this.aspect = aspect;
        }
    }

    public class UserData {
        private String text;
        private int alignment;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getAlignment() {
            return alignment;
        }

        /**
         * This int overload of setText writes alignment; text changes only through the String
         * overload.
         */
        public void setText(int alignment) {
            this.alignment = alignment;
        }
    }

}
