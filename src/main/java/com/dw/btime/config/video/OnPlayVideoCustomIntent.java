/*
 * Single-method callback through which a caller adds its own extras to an Intent.
 */
package com.dw.btime.config.video;

import android.content.Intent;

public interface OnPlayVideoCustomIntent {
    void putCustomExtras(Intent intent);
}
