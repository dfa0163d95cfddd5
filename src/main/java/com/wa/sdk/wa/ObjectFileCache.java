/*
 * Saves Serializable objects as one file each in a cache directory and tracks them in a
 * synchronized, access-ordered map from file name to absolute path. open checks the directory, and
 * the constructor rebuilds the map from every file there whose name starts with "Cache_". put
 * writes a new object, records it and trims the oldest entries past maxSize. getOldest and
 * removeOldest then let callers use the least recently used entry first. currentSize is refreshed
 * from the map size after every change.
 */
package com.wa.sdk.wa;

import com.wa.sdk.common.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectFileCache {

    private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("Cache_");
        }
    };
    private final File cacheDir;
    /**
     * Access order (the third argument, true) makes the first entry iterated the least recently
     * read or written one, and each get moves its key to the end.
     */
    private final Map entries = Collections.synchronizedMap(new LinkedHashMap<>(32, 0.75F, true));
    /**
     * Mirrors entries.size() and is recomputed after each add or remove rather than counted.
     */
    private int currentSize = 0;
    private int maxSize = 20;

    private ObjectFileCache(File dir) {
        cacheDir = dir;
        restoreEntries();
    }

    /**
     * Returns null when the path cannot be made into a writable directory; the mkdirs result is
     * not checked, and the isDirectory and canWrite tests decide.
     */
    public static ObjectFileCache open(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (!dir.isDirectory() || !dir.canWrite()) {
            return null;
        }

        return new ObjectFileCache(dir);
    }

    private static String fileNameFor(Object object) {
        return "Cache_" + object.getClass().getSimpleName() + "@" + object.hashCode() + ".cache";
    }

    public void put(Object object) {
        synchronized (entries) {
            String fileName = fileNameFor(object);
            // An object whose file name is already tracked is not rewritten, and this lookup also
            // marks that entry as the most recently used.
            if (null == entries.get(fileName)) {
                try {
                    File file = new File(cacheDir, fileName);
                    String filePath = file.getAbsolutePath();
                    boolean written = writeFile(object, filePath);
                    // Non-Serializable objects give false, so nothing is recorded or trimmed.
                    if (written) {
                        addEntry(fileName, filePath);
                        trimToSize();
                        LogUtil.i("WA_INTERFACE_4.3.0", "Add an object to cache: " + filePath);
                    }
                } catch (IOException e) {
                    LogUtil.e("WA_INTERFACE_4.3.0", "Error in put object to file : " + LogUtil.getStackTrace(e));
                }
            }
        }
    }

    public void restoreEntries() {
        if (cacheDir==null || !cacheDir.exists() || !cacheDir.isDirectory()) {
            return;
        }
        synchronized (entries) {
            // Files arrive in whatever order listFiles returns them, and that order becomes their
            // starting age order.
            File[] cacheFiles = cacheDir.listFiles(cacheFileFilter);
            if (cacheFiles == null) {
                return;
            }
            for (File cacheFile : cacheFiles) {
                addEntry(cacheFile.getName(), cacheFile.getAbsolutePath());
            }
        }
    }

    /**
     * Despite its parameter name, this expects an absolute file path, as getOldest passes it.
     * After logging any read or class error it returns null.
     */
    public Object readCachedObject(String entryKey) {
        try {
            return readFromFile(entryKey);
        } catch (IOException | ClassNotFoundException e) {
            LogUtil.e("WA_INTERFACE_4.3.0", "Read object from file error: " + entryKey + "\n" + LogUtil.getStackTrace(e));
        }
        return null;
    }

    /**
     * With delFile false only the map entry is removed and the file stays, so the next open
     * restores it.
     */
    public void removeOldest(boolean delFile) {
        synchronized (entries) {
            if (entries.isEmpty()) return;
            Map.Entry<String, String> oldest = (Map.Entry<String, String>) entries.entrySet().iterator().next();
            removeEntry(oldest.getKey(), delFile);
        }
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public Object getOldest() {
        synchronized (entries) {
            if (entries.isEmpty()) return null;
            Map.Entry<String, String> oldest = (Map.Entry<String, String>) entries.entrySet().iterator().next();
            return readCachedObject(oldest.getValue());
        }
    }

    private void trimToSize() {
        int fileDeleted = 0;
        // Removes at most 4 entries per call and always deletes their files; e.g. with maxSize 20
        // and 26 entries, 22 remain until later puts trim again.
        while (fileDeleted < 4 && currentSize > maxSize) {
            Map.Entry<String, String> oldest = (Map.Entry<String, String>) entries.entrySet().iterator().next();
            File file = new File(oldest.getValue());
            entries.remove(oldest.getKey());
            file.delete();
            currentSize = entries.size();
            fileDeleted++;
            LogUtil.d("WA_INTERFACE_4.3.0", "flushCache - Removed cache file, " +  file);
        }
    }

    /**
     * Closes the object stream before the file stream in every case; exceptions pass up to
     * readCachedObject.
     */
    private Object readFromFile(String pathname) throws IOException, ClassNotFoundException {
        Object object = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(new File(pathname));
            ois = new ObjectInputStream(fis);
            object = ois.readObject();
        } finally {
            if (ois != null) {
                ois.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
        return object;
    }

    private void addEntry(String key, String filename) {
        entries.put(key, filename);
        currentSize = entries.size();
    }

    private void removeEntry(String key, boolean delFile) {
        if (entries.containsKey(key)) {
            String value = (String) entries.get(key);
            entries.remove(key);
            if (delFile) {
                final File file = new File(value);
                if (file.exists()) {
                    file.delete();
                }
            }
            currentSize = entries.size();
        }
    }

    private boolean writeFile(Object object, String path) throws IOException {
        boolean isWritten = false;
        if (object instanceof Serializable) {
            FileOutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                fos = new FileOutputStream(path);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(object);
                isWritten = true;
            } finally {
                if (oos != null) {
                    oos.close();
                }
                if (fos != null) {
                    fos.close();
                }
            }
        }
        return isWritten;
    }

}
