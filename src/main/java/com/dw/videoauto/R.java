package com.dw.videoauto;

public final class R {
    private R() {
    }

    //View Tag 用的id，保持跟app同步
    public static final class id {
        private id() {
        }

        //是否填充模式的 View Tag
        public static final int tag_video_fit_out = 2131299489;
        //播放按钮的View Tag
        public static final int tag_video_play_btn_view = 2131299490;
        //播放视频加载进度条的View Tag
        public static final int tag_video_progressbar_view = 2131299491;
        //播放视频控件的View Tag
        public static final int tag_video_texture_view = 2131299492;
        //视频封面控件的View Tag
        public static final int tag_video_thumbnail_view = 2131299493;

    }
}
