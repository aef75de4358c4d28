package com.misarel.hei.dc;

public final class R {
    private R() {
    }
}
