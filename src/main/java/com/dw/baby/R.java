package com.dw.baby;

public final class R {
    private R() {}
}
