package com.dw.loghub.crash.anr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 从ANR traces文件中取出指定进程的段落：
 * 从"----- pid N at ..."开始，到"----- end N -----"结束，"Cmd line: "行为进程名。
 */
public class TraceFileFilter {

    /**
     * 文件不存在、读取失败或没有该pid的段落时返回null
     */
    public static TracesItem readDumpTraceFile(String path, int pid) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        String startMark = "----- pid " + pid + " ";
        String endMark = "----- end " + pid + " ";
        TracesItem item = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            boolean inSection = false;
            while ((line = reader.readLine()) != null) {
                if (!inSection) {
                    if (line.startsWith(startMark)) {
                        inSection = true;
                        item = new TracesItem();
                        item.setPid(pid);
                        item.getContentList().add(line);
                    }
                } else {
                    item.getContentList().add(line);
                    if (line.startsWith("Cmd line:") && item.getApp() == null) {
                        item.setApp(line.substring("Cmd line:".length()).trim());
                    }
                    if (line.startsWith(endMark)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return item;
    }
}
