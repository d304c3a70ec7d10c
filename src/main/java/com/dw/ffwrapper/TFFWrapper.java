/*
 * Builds ffmpeg argument lists for block transcoding, crop, concat, compress and clip, and passes
 * each list to the native process or blkProcess method, returning its int. Uri overloads resolve
 * the Uri to a /proc descriptor path with TUtils.findPath, run the path overload, then release it
 * with TUtils.removeFileDescriptor. Validation failures return small negative codes before any
 * native call. doblkCallback maps (type, progress, status) onto
 * TVideoSplitter.TVideoSplitterCallback, using filePath and currentLength, and doCallback forwards
 * to TCallback.
 */
package com.dw.ffwrapper;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class TFFWrapper {

    private long mNativeHandle;
    /**
     * Base name for block outputs; doblkCallback appends "_out_<n>.blk" to it.
     */
    public String filePath;
    /**
     * Reported as the total length by doblkCallback; a null value is set to 0 on the first
     * callback.
     */
    public Integer currentLength;
    public TVideoSplitter.TVideoSplitterCallback sblkCallback;
    public TCallback sCallback;

    /**
     * Written by forceStop(); volatile, so a thread reading it sees the update without locking.
     */
    private volatile int forceStop = 0;

    public static final int MSG_PROCESS = 1;

    /**
     * With MSG_PROCESS, status 0 reports progress against currentLength, while statuses 1 and 2
     * pass currentLength as both values with stage codes 4 and 6. Other statuses report nothing.
     * type -1 becomes onError(2, ...) and any other negative type becomes onError(3, ...). An
     * exception on the way ends in onError(1, 1, 0).
     */
    void doblkCallback(final int type, final int progress, final int status) {

        if (currentLength == null) {
            currentLength = 0;
        }

        try {
            if (type == MSG_PROCESS) {

                if (status == 0) {
                    sblkCallback.onProgress(0, 3, progress, currentLength);
                } else if (status == 1) {
                    sblkCallback.onProgress(0, 4, currentLength, currentLength);
                } else if (status == 2) {
                    sblkCallback.onProgress(0, 6, currentLength, currentLength);
                }

            } else if (type == 0x66CCFF) {

                // Example: filePath "/a/v.mp4" and progress 2 give "/a/v.mp4_out_2.blk"; status 1
                // passes true, status 0 passes false, and any other status sends nothing.
                String out = String.format("%s_out_%d.blk", filePath, progress);

                if (status == 0) {
                    sblkCallback.onOneBlockReady(out, progress, false);
                } else if (status == 1) {
                    sblkCallback.onOneBlockReady(out, progress, true);
                }
            } else if (type == -1) {
                sblkCallback.onError(2, progress, status);
            } else if (type < 0) {
                sblkCallback.onError(3, progress, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sblkCallback.onError(1, 1, 0);
        }
    }


    /**
     * Passes (type, status, progress) in that order as (evt_type, evt_code, evt_message); the
     * return value is dropped, and a null sCallback means nothing is sent.
     */
    void doCallback(int type, int status, int progress) {


        if (sCallback != null) {
            sCallback.onNotifyCallback(type, status, progress);
        }
    }

    /**
     * 文件分段输入开始
     */
    public int blkTranscode(
            String file,
            Integer index,
            Double start,
            Double duration,
            Integer crf,
            Integer fps,
            Integer abit,
            Integer width,
            Integer height,
            String creation_time,
            String out,
            boolean debug,
            int threadf,
            int threads, Uri uri) throws IOException {

        // ffmpeg applies options placed before -i to the input and later ones to the output, so
        // -ss and the first -threads act on decoding. index, start, duration, fps and abit must be
        // non-null, since toString is called on them.
        List<String> cmds = new ArrayList<>();

        cmds.add("ffmpeg");

        if (debug) {
            cmds.add("-d");
        }

        cmds.add("-blk");
        cmds.add(index.toString());

        cmds.add("-y");

        cmds.add("-noautorotate");

        cmds.add("-ss");
        cmds.add(start.toString());

        if (threadf > 0) {
            cmds.add("-threads");
            cmds.add(String.valueOf(threadf));
        }

        cmds.add("-i");
        cmds.add(file);

        cmds.add("-c:v");
        cmds.add("libx264");

        if (threads > 0) {
            cmds.add("-threads");
            cmds.add(String.valueOf(threads));
        }

        cmds.add("-x264opts");
        cmds.add(String.format("crf=%d", crf));

        cmds.add("-preset");
        cmds.add("superfast");

        cmds.add("-profile:v");
        cmds.add("baseline");

        cmds.add("-vlevel");
        cmds.add("3.1");

        cmds.add("-g");
        // The GOP equals the frame rate; for example fps 30 puts a keyframe every 30 frames, about
        // once a second.
        cmds.add(fps.toString());

        cmds.add("-s");
        cmds.add(String.format("%dx%d", width, height));

        cmds.add("-r");
        cmds.add(fps.toString());


        cmds.add("-c:a");
        cmds.add("libfdk_aac");

        cmds.add("-b:a");
        cmds.add(abit.toString());

        cmds.add("-max_muxing_queue_size");
        cmds.add("1024");

        cmds.add("-sws_flags");
        cmds.add("area");

        cmds.add("-t");
        cmds.add(duration.toString());

        // A blank or null creation_time adds no metadata; otherwise the trimmed value is written.
        if (creation_time != null && !"".equals(creation_time.trim())) {
            cmds.add("-metadata");
            cmds.add("creation_time=" + creation_time.trim());
        }

        cmds.add(out);

        int i = blkProcess(cmds);

        // Releases the reference a caller took with findPath when it resolved file from uri; a
        // null uri just returns -1.
        TUtils.removeFileDescriptor(uri);

        return i;
    }

    public int blkHighTranscode(
            String file,
            Integer index,
            Double start,
            Double duration,
            Integer crf,
            Integer fps,
            Integer abit,
            Integer width,
            Integer height,
            String creation_time,
            String out,
            boolean debug,
            String c_v,
            int threadf,
            int threads,
            Uri uri, boolean fastStart) throws IOException {

        List<String> cmds = new ArrayList<>();

        cmds.add("ffmpeg");

        if (debug) {
            cmds.add("-d");
        }

        // Unlike blkTranscode, -blk is added only for a positive index, and the keyframe interval
        // is fixed at 50 with crf passed directly. No -t is added, so the output runs from start
        // to the end of the input.
        if (index > 0) {
            cmds.add("-blk");
            cmds.add(index.toString());
        }

        cmds.add("-y");

        cmds.add("-noautorotate");

        cmds.add("-ss");
        cmds.add(start.toString());

        // Placed before -i, so c_v picks the decoder for the input.
        if (c_v != null) {
            cmds.add("-c:v");
            cmds.add(c_v);
        }

        if (threadf > 0) {
            cmds.add("-threads");
            cmds.add(String.valueOf(threadf));
        }

        cmds.add("-i");
        cmds.add(file);

        cmds.add("-c:v");
        cmds.add("libx264");

        if (threads > 0) {
            cmds.add("-threads");
            cmds.add(String.valueOf(threads));
        }

        cmds.add("-profile:v");
        cmds.add("high");

        cmds.add("-level");
        cmds.add("3.1");

        cmds.add("-crf");
        cmds.add(crf.toString());

        cmds.add("-keyint_min");
        cmds.add("1");

        cmds.add("-g");
        cmds.add("50");

        cmds.add("-preset");
        cmds.add("superfast");

        cmds.add("-me_method");
        cmds.add("hex");

        cmds.add("-subq");
        cmds.add("2");

        cmds.add("-s");
        cmds.add(String.format("%dx%d", width, height));

        cmds.add("-r");
        cmds.add(fps.toString());

        cmds.add("-c:a");
        cmds.add("libfdk_aac");

        cmds.add("-b:a");
        cmds.add(abit.toString());

        cmds.add("-max_muxing_queue_size");
        cmds.add("1024");

        cmds.add("-sws_flags");
        cmds.add("area");

        // +faststart moves the MP4 index to the front once encoding ends, so playback can begin
        // before the whole file is read.
        if (fastStart) {
            cmds.add("-movflags");
            cmds.add("+faststart");
        }

        if (creation_time != null && !"".equals(creation_time.trim())) {
            cmds.add("-metadata");
            cmds.add("creation_time=" + creation_time.trim());
        }

        cmds.add(out);

        int i = blkProcess(cmds);

        TUtils.removeFileDescriptor(uri);

        return i;
    }

    /**
     * 强制停止ffmpeg子进程
     */

    public int blkStop(Integer index) throws IOException {
        return stopFFmpeg(index);
    }

    /**
     * 合并多个文件为一个文件
     */
    public int concatByUri(Context context, List<Uri> paths,
                           String rotate,
                           int d,
                           String output) throws IOException {

        // Returns -1 for a null context and -2 for a null or empty list. Uris that findPath cannot
        // open are skipped silently, so concat may get a shorter list; an empty list makes it
        // return -1.
        if (context == null) {
            return -1;
        }

        if (paths == null || paths.isEmpty()) {
            return -2;
        }

        List<String> strings = new ArrayList<>();

        String _temp;
        for (Uri u : paths) {
            _temp = TUtils.findPath(context, u);
            if (_temp != null) {
                strings.add(_temp);
            }
        }

        try {
            return concat(strings, rotate, d, output);
        } finally {
            // Runs even if concat throws, releasing one reference for each Uri in paths, including
            // ones that never resolved.
            TUtils.removeFileDescriptor(paths);
        }
    }

    /**
     * 合并多个文件为一个文件
     */
    public int concat(List<String> files,
                      String rotate,
                      int reversion,
                      String output) throws IOException {

        if (files == null || files.isEmpty() || files.get(0) == null || "".equals(files.get(0))) {
            return -1;
        }

        String _folder = files.get(0);
        // The list goes beside the first entry, so "/sdcard/a/x.mp4" gives
        // "/sdcard/a/filelist.txt". With no separator, lastIndexOf gives -1 and the name stays
        // "filelist.txt" in the working directory. An existing file is overwritten.
        _folder = _folder.substring(0, _folder.lastIndexOf(File.separator) + 1).concat("filelist.txt");

        FileWriter fileWriter = new FileWriter(_folder);
        for (String p : files) {
            // Each line reads file '<path>'; for example the path a'b is written as file 'a'\''b'.
            fileWriter.write("file '");
            // concat 列表中的单引号需转义
            fileWriter.write(p.replace("'", "'\\''"));
            fileWriter.write("'\n");
        }
        fileWriter.flush();
        fileWriter.close();

        // Hands over the list file's path rather than the media paths, for the stream-copy concat
        // below.
        return concat(_folder, rotate, reversion, output);
    }

    /**
     * -1 = context = null
     * -2 = uri = null
     * -3 = 无法从uri解释出路径
     *
     * @param width       期望宽
     * @param height      期望高
     */
    public int crop(
            Context context,
            Uri uri,
            int width,
            int height,
            String rotate,
            int reversion,
            String output) {

        // The descriptor is released only after the path overload returns; a -3 result means
        // findPath opened nothing.
        if (context == null) {
            return -1;
        }

        if (uri == null) {
            return -2;
        }

        String _transed = TUtils.findPath(context, uri);

        if (_transed == null) {
            return -3;
        }

        int i = crop(
                _transed,
                width,
                height,
                rotate,
                reversion,
                output);

        TUtils.removeFileDescriptor(uri);
        return i;
    }

    /**
     * 裁剪
     *
     * @param width       期望宽
     * @param height      期望高
     */
    public int crop(
            String file,
            int width,
            int height,
            String rotate,
            int reversion,
            String output) {

        List<String> cmds = new ArrayList<>();

        cmds.add("ffmpeg");

        cmds.add("-y");

        cmds.add("-i");
        cmds.add(file);

        cmds.add("-vf");
        // Only width and height are given, so ffmpeg centres the window; for example crop=720:720
        // on a 1280x720 input keeps x 280 to 1000.
        cmds.add("crop=" + width + ":" + height);

        cmds.add("-c:a");
        cmds.add("copy");

        cmds.add("-threads");
        cmds.add("5");

        cmds.add("-preset");
        cmds.add("ultrafast");

        cmds.add("-tune");
        cmds.add("zerolatency");

        cmds.add("-strict");
        cmds.add("-2");

        // A non-blank rotate string is written as creation_time metadata, and reversion becomes
        // the video stream's rotate tag; for example 90 gives rotate=90.
        if (rotate != null && !"".equals(rotate.trim())) {
            cmds.add("-metadata");
            cmds.add("creation_time=" + rotate.trim());
        }

        cmds.add("-metadata:s:v");
        cmds.add("rotate=" + reversion);

        cmds.add(output);

        return process(cmds);
    }

    /**
     * 转码concat
     */
    public int concat(String path,
                      String rotate,
                      int reversion,
                      String output) {

        List<String> cmds = new ArrayList<>();

        cmds.add("ffmpeg");

        cmds.add("-y");

        cmds.add("-f");
        cmds.add("concat");

        // -safe 0 lets the concat demuxer accept any path in the list, and -c copy joins the
        // streams without re-encoding, so the inputs need matching codec parameters.
        cmds.add("-safe");
        cmds.add("0");

        cmds.add("-i");
        cmds.add(path);

        cmds.add("-c");
        cmds.add("copy");

        cmds.add("-movflags");
        cmds.add("+faststart");

        if (rotate != null && !"".equals(rotate.trim())) {
            cmds.add("-metadata");
            cmds.add("creation_time=" + rotate.trim());
        }

        cmds.add("-metadata:s:v");
        cmds.add("rotate=" + reversion);

        cmds.add(output);

        return process(cmds);
    }

    /**
     * -1 = context = null
     * -2 = uri = null
     * -3 = 无法从uri解释出路径
     *
     * @param width       输出宽
     * @param height      输出高
     * @param start_time  可传毫秒
     * @param duration_time     可传毫秒
     */
    public int compress(Context context,
                        Uri uri,
                        String output,
                        Long start_time,
                        Long duration_time,
                        Integer width,
                        Integer height,
                        Boolean c_first) {

        if (context == null) {
            return -1;
        }

        if (uri == null) {
            return -2;
        }

        String _transed = TUtils.findPath(context, uri);

        if (_transed == null) {
            return -3;
        }

        int i = compress(
                _transed,
                output,
                start_time,
                duration_time,
                width,
                height,
                c_first);

        TUtils.removeFileDescriptor(uri);
        return i;
    }

    /**
     * 转码压缩
     */
    public int compress(String file,
                        String output,
                        Long start_time,
                        Long duration_time,
                        Integer width,
                        Integer height, Boolean c_first) {

        // Times are in milliseconds; null or non-positive values become null, and their -ss or -t
        // option is left out.
        String _start = parseTime(start_time);
        String _duration = parseTime(duration_time);

        List<String> cmds = new ArrayList<>();

        cmds.add("ffmpeg");

        // 确认输出文件 -y
        cmds.add("-y");

        cmds.add("-noautorotate");

        // 输入偏移量 -ss
        if (_start != null) {
            cmds.add("-ss");
            cmds.add(_start);
        }

        // 输入时长 -t duration

        if (c_first && _duration != null) {
            // With c_first true, -t sits before -i and limits how much input is read; otherwise
            // the -t after -i limits the output. c_first must be non-null, because it is unboxed.
            cmds.add("-t");
            cmds.add(_duration);
        }

        // 输入流来源
        cmds.add("-i");
        cmds.add(file);

        if (!c_first && _duration != null) {
            cmds.add("-t");
            cmds.add(_duration);
        }

        // 输出格式-视频编码器
        cmds.add("-c:v");
        cmds.add("libx264");

        // 设置输出 档次
        cmds.add("-profile:v");
        cmds.add("high");

        cmds.add("-level");
        cmds.add("3.1");

        cmds.add("-crf");
        cmds.add("26");

        cmds.add("-keyint_min");
        cmds.add("1");

        cmds.add("-g");
        cmds.add("50");

        cmds.add("-preset");
        cmds.add("ultrafast");

        // 搜索方法 hex
        cmds.add("-me_method");
        cmds.add("hex");

        cmds.add("-subq");
        cmds.add("2");

        cmds.add("-s");
        cmds.add(String.format("%dx%d", width, height));

        cmds.add("-r");
        cmds.add("25");

        // 复制音频
        cmds.add("-c:a");
        cmds.add("copy");

        cmds.add("-threads");
        cmds.add("5");

        cmds.add("-max_muxing_queue_size");
        cmds.add("1024");

        cmds.add("-sws_flags");
        cmds.add("area");

        // 输出流
        cmds.add(output);

        // Unlike crop and clip, compression runs through blkProcess.
        return blkProcess(cmds);
    }

    /**
     * -1 = context = null
     * -2 = uri = null
     * -3 = 无法从uri解释出路径
     *
     * @param start_time  可传毫秒
     * @param duration_time     可传毫秒
     */
    public int clip(
            Context context,
            Uri uri,
            Long start_time,
            Long duration_time,
            String output) {

        if (context == null) {
            return -1;
        }

        if (uri == null) {
            return -2;
        }

        String _transed = TUtils.findPath(context, uri);

        if (_transed == null) {
            return -3;
        }

        int i = clip(
                _transed,
                start_time,
                duration_time,
                output);

        TUtils.removeFileDescriptor(uri);
        return i;
    }


    /**
     * 剪切视频
     */
    public int clip(
            String file,
            Long start_time,
            Long duration_time,
            String output) {

        // A null or negative start becomes 0, which parseTime turns into null, so no -ss is added.
        if (start_time == null || start_time < 0) {
            start_time = 0L;
        }

        String _start = parseTime(start_time);
        String _duration = parseTime(duration_time);

        // If this is null the method returns -1 before any native call, the same code the Uri
        // overload returns for a null context.
        TMediaInfo mediaInfo = TMediaInfo.getMediaInfo(file);

        List<String> cmds = new ArrayList<>();

        cmds.add("ffmpeg");

        // 确认输出文件 -y
        cmds.add("-y");

        cmds.add("-noautorotate");

        // 输入偏移量 -ss
        if (_start != null) {
            cmds.add("-ss");
            cmds.add(_start);
        }

        // 输入流来源
        cmds.add("-i");
        cmds.add(file);

        // 输入时长 -t duration
        if (_duration != null && duration_time != null && duration_time > 0) {
            // Added only for a positive duration; placed after -i, it bounds the output length.
            cmds.add("-t");
            cmds.add(_duration);
        }

        cmds.add("-c:v");
        // Video is stream-copied, and make_zero shifts timestamps so the output starts at zero.
        cmds.add("copy");

        cmds.add("-avoid_negative_ts");
        cmds.add("make_zero");

        if (mediaInfo != null) {

            // Audio is re-encoded with libfdk_aac at 24k unless mAudioCodec equals 86018, in which
            // case it is copied.
            if (mediaInfo.mAudioCodec != 86018) {
                // 音频转码为 aac
                cmds.add("-c:a");
                cmds.add("libfdk_aac");

                cmds.add("-b:a");
                cmds.add("24k");
            } else {
                cmds.add("-c:a");
                cmds.add("copy");
            }

            if (mediaInfo.mCreationTime != null) {
                cmds.add("-metadata");
                cmds.add("creation_time=" + mediaInfo.mCreationTime);
            }

            cmds.add("-max_muxing_queue_size");
            cmds.add("1024");

            cmds.add("-movflags");
            cmds.add("+faststart");

            // 输出流
            cmds.add(output);

            return process(cmds);
        } else {
            return -1;
        }
    }

    private String parseTime(Long start_time) {
        // Formats milliseconds as a GMT time of day; for example 83500 gives "00:01:23.500".
        // Values of 24 hours or more wrap, so 90000000 gives "01:00:00.000", and a formatting
        // failure is treated like a missing time.
        if (start_time != null && start_time > 0) {
            try {
                SimpleDateFormat simpleTimeZone = new SimpleDateFormat("HH:mm:ss.SSS");
                simpleTimeZone.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                return simpleTimeZone.format(new Date(start_time));
            } catch (Exception e) {
            }
        }

        return null;
    }

    public native int stopFFmpeg(Integer index);

    /**
     * Both runners take the whole list beginning with "ffmpeg", and the public methods return
     * their int unchanged.
     */
    public native int process(List<String> mTranscodeCommandParameters);

    public native int blkProcess(List<String> mTranscodeCommandParameters);

    public void forceStop() {
        forceStop = 1;
    }


    /**
     * Receives the (type, status, progress) values that doCallback forwards; doCallback ignores
     * the returned int.
     */
    public interface TCallback {

        int onNotifyCallback(int evt_type, int evt_code, int evt_message);

    }

}
