/*
 * Walks files and folders to total their bytes, formats a byte count with a unit, and deletes the
 * contents of a folder; these are used to measure and clear the image loader's disk cache. The
 * walk recurses into every child. A folder whose listing comes back null counts as empty and is
 * skipped.
 */
package com.dortaria.backhome.util;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files and folders for the cache screen, and their clearing.
 */
public class GetFileSizeUtil {

    /**
     * Bytes in the file, or in everything under the folder; 0 when it doesn't exist.
     */
    public long getFileSize(File file) throws Exception {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for a folder that cannot be read, so that folder adds 0.
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Bytes in the image loader's disk cache.
     */
    public long getCacheSize(Context context) throws Exception {
        return getFileSize(Glide.getPhotoCacheDir(context));
    }

    /**
     * e.g. 0 -> ".00B" (what MySettingActivity reads as "no cache"), 1536 -> "1.50KB", 3145728 -> "3.00MB".
     */
    public String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("#.00");
        // Each range divides by the unit below the next threshold; for example, 1048575 bytes
        // stays in KB and prints as "1024.00KB" after rounding.
        if (size < 1024) {
            return format.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Deletes the file, or everything under the folder while keeping the folder itself.
     */
    public void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The child's contents are deleted first and then the child itself, because a
                    // folder's delete only succeeds once it is empty.
                    deleteFile(child);
                    child.delete();
                }
            }
        } else {
            // Reached only when the top-level call gets a plain file; when given a folder, the
            // folder itself is kept.
            file.delete();
        }
    }
}
