/*
 * Extends File with whole-file text and Java-serialization reads and writes. Both writers first
 * fill a temporary file created in the same directory and then rename it onto this path, so the
 * target is replaced only after the full content has been written and flushed. Both readers return
 * null when the path is missing or isn't a regular file, and ensureParentDir creates missing
 * parent directories before any write.
 */
package com.dw.core.utils.filecache;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;

/**
 * 提供一些快捷的读取操作
 */
public class QuickFile extends File {

    public QuickFile(String pathname) {
        super(pathname);
    }

    public QuickFile(String parent, String child) {
        super(parent, child);
    }

    public QuickFile(File parent, String child) {
        super(parent, child);
    }

    public QuickFile(URI uri) {
        super(uri);
    }

    /**
     * 写入文字到此File
     *
     * @param string 文字内容
     */
    public void writeString(String string) throws IOException {
        // Null or empty text is skipped entirely: no file is created and an existing one is left
        // as it is.
        if (TextUtils.isEmpty(string)) {
            return;
        }

        // If the parent directory can't be made the method returns normally, so callers can't tell
        // that nothing was written.
        if (!ensureParentDir()) {
            return;
        }

        FileWriter stringWriter = null;
        try {
            // The file's own name serves as the temp prefix, and createTempFile throws
            // IllegalArgumentException when it is shorter than three characters; putting the temp
            // file beside the target keeps the rename inside one directory.
            File tmp = File.createTempFile(this.getName(), ".tmp", this.getParentFile());
            // FileWriter uses the platform default charset, the same one FileReader uses in
            // readString.
            stringWriter = new FileWriter(tmp, false);
            stringWriter.write(string);
            stringWriter.flush();
            // When the rename fails the temp file is only marked for deletion at exit and the old
            // target stays unchanged, with no exception.
            if (!tmp.renameTo(this)) {
                tmp.deleteOnExit();
            }
        } finally {
            if (stringWriter != null) {
                stringWriter.close();
            }
        }
    }

    /**
     * 读取此文件内文字，如果此文件不存在，则会返回null
     *
     * @return 要读取的文字
     */
    public String readString() throws IOException {
        if (!exists() || !isFile()) {
            return null;
        }
        FileReader stringStream = null;
        try {
            stringStream = new FileReader(this);

            char[] chIn = new char[1024];
            StringBuilder builder = new StringBuilder();
            int readCount = 0;
            // read returns -1 at end of stream, ending the loop; an empty file gives an empty
            // string, not null.
            while ((readCount = stringStream.read(chIn)) > 0) {
                builder.append(chIn, 0, readCount);
            }

            return builder.toString();
        } finally {
            if (stringStream != null) {
                stringStream.close();
            }
        }
    }

    /**
     * 写入一个对象{@link java.io.Serializable}
     *
     * @param serializable 实现{@link Serializable}的对象
     */
    public void writeObject(Object serializable) throws IOException {
        if (serializable == null) {
            return;
        }

        if (!ensureParentDir()) {
            return;
        }

        ObjectOutputStream objStream = null;
        FileOutputStream fStream = null;
        try {
            File tmp = File.createTempFile(this.getName(), ".tmp", this.getParentFile());
            fStream = new FileOutputStream(tmp, false);
            objStream = new ObjectOutputStream(fStream);
            objStream.writeObject(serializable);
            // Pushes the buffered serialized bytes into the temp file before it is renamed onto
            // the target.
            objStream.flush();
            if (!tmp.renameTo(this)) {
                tmp.deleteOnExit();
            }
        } finally {
            if (objStream != null) {
                objStream.close();
            }
            if (fStream != null) {
                fStream.close();
            }
        }
    }

    /**
     * 读取一个对象{@link java.io.Serializable}
     *
     * @return 读到的对象
     */
    public <T> T readObject(Class<T> cls) throws IOException {
        if (!exists() || !isFile()) {
            return null;
        }
        FileInputStream fStream = null;
        ObjectInputStream objectStream = null;
        try {
            fStream = new FileInputStream(this);
            objectStream = new ObjectInputStream(fStream);
            Object obj = objectStream.readObject();
            // isInstance is false for a stored null or an object of another type, so both come
            // back as null instead of causing a ClassCastException.
            if (cls.isInstance(obj)) {
                return (T) obj;
            } else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectStream != null) {
                objectStream.close();
            }
            if (fStream != null) {
                fStream.close();
            }
        }
        return null;
    }

    /**
     * Returns false only when the parent is missing and mkdirs fails; a path with no parent counts
     * as ready.
     */
    private boolean ensureParentDir() {
        File parentDir = this.getParentFile();
        if (parentDir != null) {
            if (!parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    Log.w("QuickFile", "mk parent dir failed: " + getAbsolutePath());
                    return false;
                }
            }
        }
        return true;
    }
}
