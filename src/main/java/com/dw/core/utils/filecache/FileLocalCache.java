/*
 * Stores strings, Gson JSON and Java-serialized objects as one file per key inside a single
 * directory. Every public method builds a fresh QuickFile for the key through getCacheFile and
 * hands the disk work to it, so an instance holds no state beyond the directory and each call
 * reads or writes the disk anew. Errors never reach the caller: I/O and parse failures are printed
 * and turned into false or null, so a null read can mean a missing file, a wrong type or a broken
 * file.
 */
package com.dw.core.utils.filecache;

import android.util.Log;

import com.dw.core.utils.GsonUtil;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * 通过本地文件来缓存数据
 */
public class FileLocalCache {

    /**
     * Directory that holds the cache files; each key becomes a file name directly under it.
     */
    private final File cacheDir;

    /**
     * @param cacheDir 存储缓存文件的目录
     */
    public FileLocalCache(String cacheDir) {
        this(new File(cacheDir));
    }

    /**
     * @param cacheDir 存储缓存文件的目录
     */
    public FileLocalCache(File cacheDir) {
        this.cacheDir = cacheDir;
        // A failed mkdirs here only logs a warning; QuickFile tries to create the parent again
        // before each write.
        if (this.cacheDir != null && !this.cacheDir.exists()) {
            if (!this.cacheDir.mkdirs()) {
                Log.w("FileLocalCache", "mkdirs failed: " + this.cacheDir.getAbsolutePath());
            }
        }
    }

    /**
     * 保存文字缓存
     *
     * @param key   缓存的key，在这个缓存目录中应该是唯一的，会作为文件名。
     * @param value 文字内容的缓存，长度没做限制，请根据自身情况自行决断，一般一行能显示的过来就行了
     * @return 是否保存成功
     */
    public boolean saveCache(String key, String value) {
        try {
            // writeString returns without writing for a null or empty value, and this method then
            // still returns true while any earlier file for the key stays in place.
            getCacheFile(key).writeString(value);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取一份文字缓存，如果缓存不存在则返回null
     *
     * @param key 缓存的key，在这个缓存目录中应该是唯一的，会作为文件名。
     * @return 如果有一份存在的缓存，则返回文字内容。
     */
    public String readCache(String key) {
        try {
            // A missing key, or a key whose path is a directory, yields null from readString
            // rather than an exception.
            return getCacheFile(key).readString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 缓存json对象（使用gson转成json字符串），所有成员变量都会保留，依赖于gson实现
     *
     * @param key    缓存的key，在这个缓存目录中应该是唯一的，会作为文件名。
     * @param object 需要缓存的对象
     * @return 是否保存成功
     */
    public boolean saveJsonObjCache(String key, Object object) {
        try {
            // The JSON text goes through saveCache, so the same empty-value and temp-file rules
            // apply.
            return saveCache(key, GsonUtil.createGson().toJson(object));
        } catch (JsonIOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取一份json对象缓存，如果缓存不存在，或json格式有错误，则返回null
     *
     * @param key 缓存的key
     * @param cls class对象，用于指定读取后的obj是什么类型的
     * @return 返回读取到的缓存对象，如果不存在或有错误则返回null
     */
    public <T> T readJsonObjCache(String key, Class<T> cls) {
        try {
            // For a missing file str is null, which Gson turns into a null result instead of
            // throwing.
            String str = getCacheFile(key).readString();
            return GsonUtil.createGson().fromJson(str, cls);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取一份json对象缓存，如果缓存不存在，或json格式有错误，则返回null
     *
     * @param key    缓存的key
     * @param typeOf type对象，用于指定读取后的obj是什么类型的，通常用于解析泛型和集合
     * @return 返回读取到的缓存对象，如果不存在或有错误则返回null
     */
    public <T> T readJsonObjCache(String key, Type typeOf) {
        try {
            String str = getCacheFile(key).readString();
            return GsonUtil.createGson().fromJson(str, typeOf);
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存一份Java序列化对象的缓存到本地，可以读取出来。<br/>
     * 被序列化的类请注意实现{@link java.io.Serializable}，并且注意Java序列化的机制，<br/>如果中途修改了类，导致class发生变化，再次读取的时候可能会失败
     *
     * @param key   文件对应的key
     * @param value 实现的{@link Serializable}对象
     * @return 是否保存成功
     */
    public boolean saveObjCache(String key, Serializable value) {
        try {
            // writeObject skips a null value without error, so this still returns true.
            getCacheFile(key).writeObject(value);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取一份Java序列化对象的缓存，但被序列化对象的类必须注意实现{@link java.io.Serializable}，并且注意Java序列化的机制
     *
     * @param key 文件对应的key
     * @param cls 序列化存储的类型，如果存储的类型和读取指定的类型不一致，则会返回null
     * @return 存储的对象。如果不存在存储的对象或存储的对象类型不一致，则返回null
     */
    public <T extends Serializable> T readObjCache(String key, Class<T> cls) {
        try {
            // A stored object of another type gives null; a stream that no longer matches a
            // changed class surfaces as an IOException and also gives null.
            return getCacheFile(key).readObject(cls);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 删除缓存
     *
     * @param key 缓存对应的key
     */
    public void delete(String key) {
        try {
            // The boolean result of File.delete is ignored, so a missing file or a failed delete
            // passes silently.
            getCacheFile(key).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private QuickFile getCacheFile(String key) {
        // The key is used as given as a child path; QuickFile's writers pass it to
        // File.createTempFile, which needs at least three characters, so shorter keys make saves
        // throw IllegalArgumentException, which the IOException catches here don't handle.
        return new QuickFile(cacheDir, key);
    }
}
