/*
 * Turns raw lyric text into a list of LrcRow entries.
 */
package com.dw.btime.config.music.lrc;

import java.util.List;

public interface ILrcBuilder {
    List<LrcRow> getLrcRows(String rawKrc);
}
