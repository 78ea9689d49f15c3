/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize sums
 * file lengths recursively across both and formats the total. clearAllCache deletes every file
 * beneath them.
 */
package cn.xm.djs.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存的计算与清除 (内部缓存目录和外部缓存目录)
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        // getExternalCacheDir can return null when external storage is unavailable, and
        // getFolderSize counts that as 0.
        long cacheSize = getFolderSize(context.getCacheDir());
        cacheSize += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    // 删除目录下的文件, 目录保留 (volley 缓存目录仍在用)
    private static void deleteDir(File dir) {
        // listFiles can still return null on an I/O error, hence the second guard.
        if (dir == null || !dir.isDirectory())
            return;
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                deleteDir(child);
            else
                child.delete();
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null)
            return 0;
        File[] fileList = file.listFiles();
        if (fileList == null)
            return 0;
        for (File f : fileList) {
            // Directories add only the sizes of their files, not their own entry length.
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * 格式化单位, 如 "0.0KB", "1.23MB"
     */
    private static String getFormatSize(double size) {
        // Below 1024 KB the size shows in KB with one decimal, e.g. 1536 bytes → 1.5KB. From 1024
        // KB it moves to MB with two decimals, e.g. 1572864 bytes → 1.50MB.
        double kiloByte = size / 1024;
        if (kiloByte < 1024) {
            return new BigDecimal(kiloByte).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double gigaByte = megaByte / 1024;
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
