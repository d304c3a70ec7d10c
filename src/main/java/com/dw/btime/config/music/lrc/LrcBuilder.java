/*
 * Parses raw lyric text line by line. Each non-empty line goes through LrcRow.createRows, and
 * every row that comes back is collected into one list. The list is then sorted by time through
 * LrcRow.compareTo. Reading failures discard the whole result.
 */
package com.dw.btime.config.music.lrc;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.DWUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LrcBuilder implements ILrcBuilder {
    /**
     * Passed unchanged as the second argument of LrcRow.createRows, which reads it as the row
     * type: 0 is S_TYPE_DEFAULT and 1 is S_TYPE_HD.
     */
    private int timeOffset;

    public LrcBuilder() {
        // Defaults to 0, so plain bracket-timestamp parsing is used.
        this(0);
    }

    public LrcBuilder(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    @Override
    public List<LrcRow> getLrcRows(String rawKrc) {
        if (DWUtils.DEBUG) {
            BTLog.d("LrcBuilder", "getLrcRows by rawString");
        }
        // Null or empty input gives null, not an empty list, so callers must check for null.
        if (rawKrc == null || rawKrc.length() == 0) {
            if (DWUtils.DEBUG) {
                BTLog.w("LrcBuilder", "getLrcRows rawLrc null or empty");
            }
            return null;
        } else {
            StringReader reader = new StringReader(rawKrc);
            BufferedReader tr = new BufferedReader(reader);
            String rawLine;
            List<LrcRow> rows = new ArrayList();

            LrcRow lrcRow;
            try {
                do {
                    rawLine = tr.readLine();
                    if (DWUtils.DEBUG) {
                        BTLog.d("LrcBuilder", "lrc raw line: " + rawLine);
                    }

                    // Blank lines are skipped. The null that marks the end of the text also takes
                    // this continue, which jumps to the loop test and ends the loop.
                    if (rawLine == null || rawLine.length() <= 0) {
                        continue;
                    }

                    List<LrcRow> lrcRows = LrcRow.createRows(rawLine, timeOffset);
                    // createRows gives null for ID tag lines, for lines with no lyric text and for
                    // lines it cannot parse, so those lines add nothing.
                    if (lrcRows == null || lrcRows.size() <= 0) {
                        continue;
                    }
                    Iterator iterator = lrcRows.iterator();
                    while (iterator.hasNext()) {
                        lrcRow = (LrcRow) iterator.next();
                        rows.add(lrcRow);
                    }

                } while (rawLine != null);

                if (rows.size() > 0) {
                    // Rows are sorted across all lines. For example, "[00:40.00]b" followed by
                    // "[00:10.00][00:50.00]a" gives a at 10000, b at 40000 and a at 50000.
                    Collections.sort(rows);

                    if (rows.size() > 0) {
                        // This pass only logs each row in debug builds.
                        Iterator it = rows.iterator();
                        while (it.hasNext()) {
                            lrcRow = (LrcRow) it.next();
                            if (DWUtils.DEBUG) {
                                BTLog.d("LrcBuilder", "lrcRow:" + lrcRow.toString());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (DWUtils.DEBUG) {
                    BTLog.e("LrcBuilder", "parse exceptioned:" + e.getMessage());
                }
                // Any exception while reading drops the rows already collected and returns null.
                return null;
            } finally {
                // Runs on both the normal path and the exception path, so the readers are closed
                // either way.
                try {
                    tr.close();
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Non-empty text in which no line parsed still returns an empty list here, not null.
            return rows;
        }
    }

}
