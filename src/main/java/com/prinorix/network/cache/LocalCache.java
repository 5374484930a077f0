/*
 * Stores string content on disk, one file per key, with each file named by the MD5 hex digest of
 * the key, so any URL becomes a fixed-length file name. An entry counts as present only while its
 * file's modification time plus the validity interval, in seconds, is still in the future. Expired
 * files are not deleted; they are treated as missing until clear removes them. A read-write lock
 * makes store and clear exclusive, while load and hasEntry can run together.
 */
package com.prinorix.network.cache;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

import timber.log.Timber;

public class LocalCache {

    private static final String LOCAL_CACHE_FOLDER = "network_cache";

    private final File cacheFolder;
    private final long validityInterval;
    private final Lock readLock, writeLock;

    /**
     * Creates the folder if it is absent and fails at construction if it cannot be created. That
     * failure would propagate out of RequestExecutor's constructor.
     */
    public LocalCache(@NonNull File cacheFolderRoot, long validityInterval) {
        cacheFolder = new File(cacheFolderRoot, LOCAL_CACHE_FOLDER);
        if (!cacheFolder.exists() && !cacheFolder.mkdirs()) {
            throw new IllegalStateException("cache folder is not available");
        }
        this.validityInterval = validityInterval;
        ReadWriteLock lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
    }

    private static String getCacheKey(String cacheEntryName) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(cacheEntryName.getBytes("UTF-8"));
            return ByteString.of(digest).hex();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new AssertionError(e);  //shouldn't happen, UTF-8 is supported by all vms, and MD5 is a standard algorithm
        }
    }

    private File getCacheFile(String cacheEntryName) {
        return new File(cacheFolder, getCacheKey(cacheEntryName));
    }

    /**
     * The file name is computed outside the lock because hashing touches no shared state. Only the
     * write itself is exclusive.
     */
    public boolean store(String key, String value) {
        File cacheFile = getCacheFile(key);
        writeLock.lock();
        try {
            return internalStore(key, value, cacheFile);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Overwrites any previous file and so refreshes its modification time, which restarts the
     * validity window. The bytes use the platform default charset, the same one internalLoad
     * decodes with.
     */
    private boolean internalStore(String key, String value, File cacheFile) {
        try (OutputStream outputStream = new FileOutputStream(cacheFile)) {
            byte[] bytes = value.getBytes();
            outputStream.write(bytes);
            Timber.i("cached %1$d bytes from %2$s", bytes.length, Uri.parse(key).getPath());
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
        return true;
    }

    public String load(String cacheEntryName) throws CacheMissException {
        readLock.lock();
        try {
            return internalLoad(cacheEntryName);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Calls hasEntry while load already holds the read lock. ReentrantReadWriteLock lets the same
     * thread take the read lock again, so this nesting does not block.
     */
    private String internalLoad(String cacheEntryName) throws CacheMissException {
        if (!hasEntry(cacheEntryName)) {
            throw new CacheMissException("entry for key " + cacheEntryName + " was not found");
        }
        File cacheFile = getCacheFile(cacheEntryName);
        try (BufferedSource cacheSource = Okio.buffer(Okio.source(cacheFile))) {
            byte[] bytes = cacheSource.readByteArray();
            Timber.i("serving cached %1$d bytes from %2$s", bytes.length, Uri.parse(cacheEntryName).getPath());
            return new String(bytes);
        } catch (IOException e) {
            Timber.e(e);
            throw new CacheMissException(e);
        }
    }

    public void clear() {
        Timber.i("clearing local data cache");
        writeLock.lock();
        try {
            internalClear();
        } finally {
            writeLock.unlock();
        }
    }

    private void internalClear() {
        // listFiles returns null when the folder is missing or cannot be read. In that case
        // nothing is deleted.
        if (cacheFolder == null || cacheFolder.listFiles() == null) {
            return;
        }
        for (File file : cacheFolder.listFiles()) {
            // A file that cannot be deleted is only logged, and the loop continues with the
            // remaining files.
            if (!file.delete()) {
                Timber.d("couldn't delete cache file " + file.getAbsolutePath());
            }
        }
    }

    public boolean hasEntry(String cacheEntryName) {
        readLock.lock();
        try {
            File cacheFile = getCacheFile(cacheEntryName);
            return cacheFile.exists() && isUpToDate(cacheFile);
        } finally {
            readLock.unlock();
        }
    }

    private boolean isUpToDate(File file) {
        // For example, with a 300-second interval a file written at time t is fresh until just
        // before t + 300000 ms. An interval of 0 makes every entry stale at once.
        return file.lastModified() + TimeUnit.SECONDS.toMillis(validityInterval) > System.currentTimeMillis();
    }
}
