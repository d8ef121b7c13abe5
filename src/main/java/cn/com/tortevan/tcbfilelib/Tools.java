/*
 * Holds three unrelated static helpers that share no state: one asks su to run a shell command as
 * root, a pair stores and reads booleans in one private preferences file, and one makes and caches
 * a video thumbnail as a JPEG under the app cache directory. The preference pair must use the same
 * file name for a read to see a write.
 */
package cn.com.tortevan.tcbfilelib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Tools {
    private static final String TAG = "tcbfilelib";

    /**
     * 升级root权限，
     * @return boolean：成功或者失败
     */
    public static boolean upgradeRootPermission() {
        Process process = null;
        DataOutputStream os = null;
        // The command goes to the su shell's stdin, and the trailing exit ends that shell so
        // waitFor can return.
        // 755: the owner (root) may write, every other app may only read and list
        String cmd="chmod 755 /system"; //命令：这里只是打开文件的操作权限，
        try {
            process = Runtime.getRuntime().exec("su");//切换到root帐号
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd + "\n");
            os.writeBytes("exit\n");
            os.flush();
            // A denied request or a failed command gives a nonzero exit code
            if (process.waitFor() != 0) {
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as exec failing to start su or the wait being interrupted, makes
            // the result false.
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Writes into the same private preferences file getBoolSP reads; commit writes synchronously
     * on the calling thread, and its success result is not checked.
     */
    public static void saveBoolSP(Context context, String SPKey, boolean SPValue){
        SharedPreferences sp = context.getSharedPreferences("cn.com.tortevan.filelib.pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SPKey,SPValue);
        editor.commit();
    }

    public static boolean getBoolSP(Context context, String SPKey, boolean defValue){
        SharedPreferences sp = context.getSharedPreferences("cn.com.tortevan.filelib.pref", Context.MODE_PRIVATE);
        // Returns defValue when the key has never been saved.
        return sp.getBoolean(SPKey, defValue);
    }

    public static String saveImageToCache(Context context, String absolutePath, String name) {
        File appDir = null;
        String path = null;

        // Thumbnails live in a VideoThumbnail folder of the cache directory, which the system may
        // clear, in which case the next call builds them again.
        String filePath = context.getCacheDir().getAbsolutePath();
        appDir = new File(filePath, "VideoThumbnail");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        Log.d(TAG, "appDir：" + appDir.getAbsolutePath());

        // The cache entry is keyed only by name: a second call with the same name returns the
        // stored file even if absolutePath points at a different video.
        File currentFile = new File(appDir, name);
        if (currentFile.exists()) {
            //already added
            path = currentFile.getAbsolutePath();
            Log.d(TAG, "path：" + "video image has exist!");
        } else {
            // This call returns null for an unreadable video: no file is written and null returned.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(absolutePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                return null;
            }

            FileOutputStream fos = null;
            boolean written = false;

            try {
                fos = new FileOutputStream(currentFile);
                // Quality 100 is the highest JPEG quality; written stays false if compress reports
                // failure or the stream throws before compress returns.
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (bitmap != null) {
                        // Recycling frees the bitmap's pixels, so it must come after compress; the
                        // bitmap is not used afterwards.
                        bitmap.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "VideoThumbnail：" + currentFile.getAbsolutePath());
            // A failed write leaves no partial file behind and returns null.
            if (!written) {
                currentFile.delete();
                return null;
            }
            path = currentFile.getAbsolutePath();
        }
        return path;
    }
}
