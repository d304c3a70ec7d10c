package com.dw.share;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int share_fake_anim = 0x7f010073;

        private anim() {
        }
    }
}
