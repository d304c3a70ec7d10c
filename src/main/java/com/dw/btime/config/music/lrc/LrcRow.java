/*
 * A single timed lyric line: a time in milliseconds, the raw timestamp text, and the trimmed lyric
 * text. createRows turns one raw line into rows, one for each leading timestamp, and all of them
 * share the line's text. In HD mode, ID tag lines are dropped and a line without timestamps
 * becomes a single row at time 0. compareTo orders rows by time for sorting.
 */
package com.dw.btime.config.music.lrc;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词数据实体
 */
public class LrcRow implements Comparable<LrcRow> {
    public final static String TAG = "LrcRow";

    public final static int S_TYPE_DEFAULT = 0;//默认是Krc
    /**
     * Selects HD parsing: ID tag lines are ignored, and untimed text lines are kept as rows at
     * time 0.
     */
    public final static int S_TYPE_HD = 1;
    /**
     * 对应歌词时间轴上的一段实际时间,单位为毫秒,
     */
    public long time;
    /**
     * 每一行的歌词内容
     */
    public String content;
    /**
     * 原始时间轴上的时间
     */
    public String strTime;


    public LrcRow() {
    }

    @Override
    public String toString() {
        return "[" + strTime + " ]" + content;
    }

    /**
     * content is trimmed, so a null content throws NullPointerException.
     */
    public LrcRow(String strTime, long timeToMillis,
                  String content) {
        this.strTime = strTime;
        this.time = timeToMillis;
        this.content = content.trim();
    }

    public static List<LrcRow> createRows(String oneLine) {
        return createRows(oneLine, S_TYPE_DEFAULT);
    }

    public static List<LrcRow> createRows(String oneLine, int sType) {
        try {
            if(isIdTagLine(oneLine,sType)){
                return null;
            }else{
                // The line must open with '[' and have its first ']' at index 9, which means an
                // eight-character first timestamp such as [01:02.50].
                if ((oneLine.indexOf("[")) == 0 && oneLine.indexOf("]") == 9) {
                    int lastIndex = oneLine.lastIndexOf("]");
                    // The text is whatever follows the last ']'. If that is blank, the line gives
                    // no rows, so timestamp-only lines are dropped.
                    String content = oneLine.substring(lastIndex + 1, oneLine.length());
                    if (TextUtils.isEmpty(content.trim())) {
                        return null;
                    }
                    // 如果不为空，则先去掉[*:*.*],再用[或]切割字符串
                    String tempStr = oneLine.substring(0, lastIndex + 1)
                            .replace("[", "-")
                            .replace("]", "-");
                    // For "[00:10.00][00:40.00]hi" the prefix becomes "-00:10.00--00:40.00-",
                    // which splits into "", "00:10.00", "" and "00:40.00".
                    String[] timeArr = tempStr.split("-");
                    List<LrcRow> lrcRows = new ArrayList();
                    long time;
                    for (String aTimeArr : timeArr) {
                        // Empty pieces come from the leading bracket and from brackets that sit
                        // next to each other.
                        if (aTimeArr.trim().length() == 0) {
                            continue;
                        }
                        // Any timestamp here may have a different width. For example,
                        // "[00:10.00][00:40]hi" throws on the second one, which has no fraction
                        // field, so the whole line returns null.
                        time = parseTimeToMillis(aTimeArr);
                        lrcRows.add(new LrcRow(aTimeArr, time, content));
                    }
                    return lrcRows;
                }else if(sType==S_TYPE_HD){
                    if(!TextUtils.isEmpty(oneLine)){
                        List<LrcRow> lrcRows = new ArrayList();
                        lrcRows.add(new LrcRow("",0, oneLine));
                        return lrcRows;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "createRows exception:" + e.getMessage());
            return null;
        }
        // With the default type, a line that fails the timestamp format gives null.
        return null;
    }

    /**
     * The fields are minutes, seconds, and a fraction of a second read as up to three decimal digits.
     * For example, 01:02.50 gives 60000 + 2000 + 500 = 62500. A non-numeric field throws, and
     * createRows turns that into null.
     */
    private static long parseTimeToMillis(String aTimeArr) {
        // Replacing '.' with ':' lets one split produce the minutes, seconds and fraction fields.
        String[] timeStr = aTimeArr.replace('.', ':').split(":");
        return Integer.valueOf(timeStr[0]) * 1000 * 60 + Integer
                .valueOf(timeStr[1]) * 1000 + Integer
                .valueOf((timeStr[2] + "00").substring(0, 3));
    }

    /**
     * 处理klc歌词文件的首行是附带的歌词歌手作者ID之类的信息，附带一个工具提示行
     * 例如首行
     * [al:]
     * [ar:周杰伦]
     * [au:周杰伦]
     * [by:]
     * [re:qqMusic]
     * [ti:夜曲]
     * [ve:v1.78.24]
     */

    private static boolean isIdTagLine(String lrc, int sType) {
        // ID tags are only recognised in HD mode; the default type always returns false here.
        if (sType == S_TYPE_HD) {
            if (!TextUtils.isEmpty(lrc)) {
                if (lrc.startsWith("[al:")
                        || lrc.startsWith("[ar:")
                        || lrc.startsWith("[au:")
                        || lrc.startsWith("[by:")
                        || lrc.startsWith("[re:")
                        || lrc.startsWith("[ti:")
                        || lrc.startsWith("[ve:")
                        || lrc.startsWith("[ver:")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int compareTo(LrcRow another) {
        // Gives a negative, zero or positive result from the time difference, so sorting puts
        // earlier rows first.
        return (int) (this.time - another.time);
    }
}
