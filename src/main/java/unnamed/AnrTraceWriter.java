/*
 * Dumps the ANR trace of the current process into a timestamped text file, as a Runnable meant for
 * a worker thread. run reads the trace file at the path given to the constructor, filtered by this
 * process's pid, and writes nothing if no trace item is found. The file goes to the app's private
 * files directory when the log singleton holds a context, and otherwise to an "ANR" folder on
 * external storage. It holds PID and APP header lines, then the trace lines between a start marker
 * line and an end marker line, encoded as UTF-8.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dw.loghub.crash.anr.TraceFileFilter;
import com.dw.loghub.crash.anr.TracesItem;
import com.dw.loghub.impl.QBBMainLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AnrTraceWriter implements Runnable {

    private String tracePath;

    public AnrTraceWriter(String tracePath) {
        this.tracePath = tracePath;
    }

    @Override
    public void run() {
        TracesItem tracesItem = TraceFileFilter.readDumpTraceFile(tracePath, android.os.Process.myPid());
        if (tracesItem != null) {
            Context context = QBBMainLog.getInstance().getContext();
            File tracesFile = null;
            try {
                if (context != null) {
                    File filesDir = context.getFilesDir();
                    // The name carries the current millisecond, so a write at millisecond 1000
                    // produces anr_1000.txt.
                    tracesFile = new File(filesDir, "anr_" + System.currentTimeMillis() + ".txt");
                } else {
                    File sdDir = new File(Environment.getExternalStorageDirectory(), "ANR");
                    if (!sdDir.exists()) {
                        sdDir.mkdirs();
                    }
                    tracesFile = new File(sdDir, "anr_" + System.currentTimeMillis() + ".txt");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (tracesFile != null) {
                FileOutputStream outputStream = null;
                try {
                    Log.d("ParseTask", "run: " + tracesFile.getAbsolutePath());
                    outputStream = new FileOutputStream(tracesFile);
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("PID = ").append(tracesItem.getPid()).append("\n");
                    stringBuilder.append("APP = ").append(tracesItem.getApp()).append("\n");

                    stringBuilder.append("Content start ***************").append("\n");
                    List<String> list = tracesItem.getContentList();
                    // A null or empty content list still yields both marker lines, with nothing
                    // between them.
                    if (list != null && !list.isEmpty()) {
                        for (String line : list) {
                            stringBuilder.append(line).append("\n");
                        }
                    }
                    stringBuilder.append("Content *************** end").append("\n");
                    byte[] bytes = stringBuilder.toString().getBytes("UTF-8");
                    outputStream.write(bytes);
                    outputStream.flush();
                    outputStream.close();
                    outputStream = null;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // After a write, flush or close failure, the stream is closed here and any
                    // error from closing is ignored.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }
    }
}
