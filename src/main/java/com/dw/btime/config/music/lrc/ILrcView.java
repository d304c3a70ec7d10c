/*
 * A lyric display: load rows, attach a listener, scroll to a time.
 */
package com.dw.btime.config.music.lrc;

import java.util.List;

public interface ILrcView {
    void setLrc(List<LrcRow> lrcRows);
    void setListener(ILrcViewListener mListener);
    void seekLrcToTime(long time);
}
