/*
 * Extracts every entry of a zip archive into a target directory, creating that directory and any
 * missing parent folders, and copies each file entry through one shared 8 KB buffer. Each entry's
 * resolved path is checked against the canonical target directory before anything is written.
 * Extraction stops with an IOException at the first entry that resolves outside it, and entries
 * written before that point stay on disk.
 */
package com.dw.core.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip
 */
public class ZipUtils {

    /**
     * 把 zipFile 解到 outPath 目录下，保留目录结构。跳出目标目录的条目（../）视为错误。
     */
    public static void unZipFolder(File zipFile, String outPath) throws IOException {
        File outDir = new File(outPath);
        if (!outDir.exists() && !outDir.mkdirs()) {
            throw new IOException("can't create " + outPath);
        }
        // The trailing separator makes the prefix test exact: with target /data/out, an entry
        // resolving to /data/outside would pass a plain startsWith but fails this one.
        String outCanonical = outDir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(outCanonical)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
