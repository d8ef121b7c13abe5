/*
 * Feeds files to Android's MediaScannerConnection. scanFile flattens a file or a directory tree
 * into absolute file paths and submits them in one call, with no MIME types and no callback. The
 * instance is a lazily built singleton. release only drops the static reference, so the next
 * getInstance call builds a new one with its context.
 */
package cn.com.tortevan.tcbfilelib;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 把文件交给系统媒体扫描器，更新媒体数据库
 */
public class MediaScanner {
    private static MediaScanner sInstance = null;
    private Context mContext;

    private MediaScanner(Context context) {
        mContext = context;
    }

    public static synchronized MediaScanner getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaScanner(context);
        }
        return sInstance;
    }

    /**
     * 扫描一个文件；目录则扫描其下所有文件
     */
    public void scanFile(File file) {
        List<String> paths = new ArrayList<>();
        collect(file, paths);
        Log.d("tcbfilelib", "scanFile " + file + " files:" + paths.size());
        // An empty directory, or a path that is neither a readable directory nor a file, submits
        // nothing.
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(mContext, paths.toArray(new String[0]), null, null);
        }
    }

    private void collect(File file, List<String> paths) {
        File[] children = file.listFiles();
        // listFiles returns null for anything that is not a readable directory. In that case only
        // a regular file is kept.
        if (children == null) {
            if (file.isFile()) {
                paths.add(file.getAbsolutePath());
            }
            return;
        }
        for (File child : children) {
            collect(child, paths);
        }
    }

    public void release() {
        sInstance = null;
    }
}
