package com.dw.encrypt;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131755108;
    }
}
