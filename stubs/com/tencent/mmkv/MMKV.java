// Stand-in for the MMKV library (served only with native libraries): a key-value store kept as a Properties file, saved on every write.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class MMKV {
    private static File root;
    private static MMKV defaultInstance;
    private final File file;
    private final Properties props = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException ignored) {
            }
        }
    }

    // Each initialize drops the cached instance, so the next defaultMMKV reads its file afresh.
    public static synchronized String initialize(Context context) {
        root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        defaultInstance = null;
        return root.getAbsolutePath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (root == null) throw new IllegalStateException("MMKV not initialized");
        if (defaultInstance == null) defaultInstance = new MMKV(new File(root, "mmkv.default"));
        return defaultInstance;
    }

    public synchronized boolean putString(String key, String value) {
        props.setProperty(key, value);
        return save();
    }

    public synchronized String getString(String key, String defaultValue) {
        return props.getProperty(key, defaultValue);
    }

    public synchronized boolean putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        String value = props.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public synchronized void removeValueForKey(String key) {
        props.remove(key);
        save();
    }

    /**
     * This stub rewrites the whole Properties file on every write. A failed write only makes the
     * put return false, and the value stays in memory. The library keeps its data in a
     * memory-mapped file instead.
     */
    private boolean save() {
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
