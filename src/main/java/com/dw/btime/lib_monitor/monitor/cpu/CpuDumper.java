package com.dw.btime.lib_monitor.monitor.cpu;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads process information from /proc for crash reports.
 */
public class CpuDumper {

    /**
     * The text of /proc/[pid]/status (name, state, memory, thread count), or an empty string when
     * it can't be read.
     */
    public static String getProcessStatus(int pid) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}
