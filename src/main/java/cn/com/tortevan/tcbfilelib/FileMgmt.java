/*
 * Wraps Android's MediaStore to list media files, folders and packages, turns each query row into
 * a TFile, and copies, moves or deletes files while keeping the media database in step.
 * getInstance builds the single instance; its constructor fetches the NetOpt, DeviceMgmt and
 * MediaScanner instances. While a saved first-run flag is unset, it also starts UpdateDbService
 * for each extra storage volume. Most public queries ask the internal volume first, then the
 * external one, and append the second list to the first. Every row passes through
 * assembleFileByDb, which fills gaps with checkBucketName, checkNullArr and checkMimeType. File
 * operations then call addFileToMediaDb or removeFileFromMediaDb so later queries see the change.
 */
package cn.com.tortevan.tcbfilelib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;

import com.litesuits.common.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 文件管理，主要处理媒体文件的查询排序等操作
 * 对文件提供复制、移动、删除等操作
 */

public class FileMgmt {
    /**
     * Kind codes: callers pass them to choose the table, projection and filters. checkMimeType
     * writes them back into TFile.fileType, where FILE_TYPE_ALL marks a row that has neither a
     * MIME type nor an .apk name.
     */
    public final static int FILE_TYPE_IMAGE = 0;
    public final static int FILE_TYPE_AUDIO = 1;
    public final static int FILE_TYPE_VIDEO = 2;
    public final static int FILE_TYPE_PACKAGE = 3;
    public final static int FILE_TYPE_ALL = 4;

    /**
     * Volume names handed to MediaStore.Files.getContentUri; every query method picks one of them
     * from its isInternalStorage flag.
     */
    private final static String VOLUME_TYPE_INTERNAL = "internal";
    private final static String VOLUME_TYPE_EXTERNAL = "external";

    /**
     * Static and shared by all calls. checkExtPermission overwrites it on each check and leaves it
     * true, so it only ever holds the last result.
     */
    private static boolean sStoragePermission = false;

    private static FileMgmt sInstance = null;
    /**
     * Set once by getInstance from Build.DEVICE; when true, checkExtPermission skips the runtime
     * permission query.
     */
    private static boolean isMagicBox = false;
    private Context mContext = null;
    private NetOpt mNetOpt = null;
    private DeviceMgmt mDeviceMgmt = null;
    private MediaScanner mMediaScanner = null;

    /**
     * Private, so getInstance is the only way to build one. The first-run database step runs here,
     * inside the synchronized getInstance call and on the caller's thread, before the instance is
     * stored.
     */
    private FileMgmt(Context context){
        mContext = context;
        // getInstance passes the application context, so the helper singletons are handed that
        // context as well.
        mNetOpt = NetOpt.getmInstance(mContext);
        mDeviceMgmt = DeviceMgmt.getmInstance(mContext);
        mMediaScanner =  MediaScanner.getInstance(mContext);
        firstRunInitDbData();
    }

    /**
     * 获取FileMgmt单例
     *
     * @param activityContext 上下文
     * @return FileMgmt单例
     */
    public static synchronized FileMgmt getInstance(Context activityContext) {
        // The method is synchronized, so two threads cannot both see null here and build two
        // instances.
        if (sInstance == null) {
            sInstance = new FileMgmt(activityContext.getApplicationContext());
            // The device check runs once, together with creating the single instance, which keeps
            // the application context, not the calling screen; later calls reuse it.
            isMagicBox = Build.DEVICE.contains("MagicBox");
        }
        return sInstance;
    }

    /**
     * Releases only the scanner. sInstance keeps this object, so the next getInstance call returns
     * it instead of building a new one.
     */
    public void release(){
        mMediaScanner.release();
    }

    /**
     * Paths under /data/data skip the check and return true. Every other path, including null or
     * empty, queries the storage permission on Android M and later unless the device is a
     * MagicBox. A missing permission is only logged and the flag is then forced to true. This
     * method therefore returns true in every case, and the early returns in its callers are not
     * reached.
     */
    private boolean checkExtPermission(String path){
        boolean ret = true;
        if (path == null || path.isEmpty() ||
                !path.startsWith("/data/data")) {
            String permission = "android.permission-group.STORAGE";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isMagicBox) {
                sStoragePermission = EasyPermissions.hasPermissions(mContext, permission);
            }else{
                sStoragePermission = true;
            }
            if (!sStoragePermission) {
                Log.e("tcbfilelib", "application has no permission to operation external storage!!!");
            }
            // 没有权限时只输出错误日志，仍然继续执行
            sStoragePermission = true;
            ret = sStoragePermission;
        }
        return ret;
    }

    /**
     * 媒体文件查询
     *
     * @param fileType                文件类型[FileMgmt.FILE_TYPE_**]
     * @param inputTitle              要过滤的媒体文件名
     * @param inputPath               媒体文件的路径
     * @param isPathMatchExactly      path是否完全匹配
     * @param inputParentId         媒体文件所在的目录Id，在文件夹浏览的时候会用
     * @param inputOrder              排序字段 [MediaStore.Files.FileColumns.*]
     * @param isDESC                  排序是否是降序
     * @param pickFilterFilesPostFix  指定类型进行过滤，如果没有给出完整路径也要带个.
     *                                如  .txt  那么指定的文件夹下 所有txt后缀的文件都会查询出来
     * @param filterShortDuring       过滤掉时长没达到这个时长的文件
     * @param filterFilesPostFix      过滤固定扩展名的文件,如果没有给出完整路径也要带个.
     *                                如  .txt  那么指定的文件夹下 所有txt后缀的文件都会被过滤
     * @return 成功则返回符合条件的TFile列表，否则返回null表示没有要查询的文件
     */
    public List<TFile> getFileList(int fileType, String inputTitle, String inputPath,
                                   boolean isPathMatchExactly, String inputParentId, String inputOrder, boolean isDESC,
                                   String[] pickFilterFilesPostFix, int filterShortDuring, String[] filterFilesPostFix) {
        // Internal volume first. When it yields rows, the external rows are appended after them;
        // otherwise the external result, which may itself be null, is returned as is. The result
        // is null only when neither volume has a visible match.
        List<TFile> mArr = getFileList(fileType, true, inputTitle, inputPath,
                isPathMatchExactly, inputParentId, inputOrder, isDESC,
                pickFilterFilesPostFix, filterShortDuring, filterFilesPostFix);
        if (mArr != null) {
            List<TFile> tempArr = getFileList(fileType, false, inputTitle, inputPath,
                    isPathMatchExactly, inputParentId, inputOrder, isDESC,
                    pickFilterFilesPostFix, filterShortDuring, filterFilesPostFix);
            if (tempArr != null) {
                mArr.addAll(tempArr);
            }
        } else {
            mArr = getFileList(fileType, false, inputTitle, inputPath,
                    isPathMatchExactly, inputParentId, inputOrder, isDESC,
                    pickFilterFilesPostFix, filterShortDuring, filterFilesPostFix);
        }
        return mArr;
    }

    /**
     * 媒体文件查询
     *
     * @param fileType                文件类型[FileMgmt.FILE_TYPE_**]
     * @param isInternalStorage     是否要在内存中查询[false为外存]
     * @param inputTitle              要过滤的媒体文件名
     * @param inputPath               媒体文件的路径
     * @param isPathMatchExactly      path是否完全匹配
     * @param inputParentId         媒体文件所在的目录Id，在文件夹浏览的时候会用
     * @param inputOrder              排序字段 [MediaStore.Files.FileColumns.*]
     * @param isDESC                  排序是否是降序
     * @param pickFilterFilesPostFix  指定类型进行过滤，如果没有给出完整路径也要带个.
     *                                如  .txt  那么指定的文件夹下 所有txt后缀的文件都会查询出来
     * @param filterShortDuring       过滤掉时长没达到这个时长的文件
     * @param filterFilesPostFix      过滤固定扩展名的文件,如果没有给出完整路径也要带个.
     *                                如  .txt  那么指定的文件夹下 所有txt后缀的文件都会被过滤
     * @return 成功则返回符合条件的TFile列表，否则返回null表示没有要查询的文件
     */
    public List<TFile> getFileList(int fileType,
                                   boolean isInternalStorage,
                                   String inputTitle,
                                   String inputPath,
                                   boolean isPathMatchExactly,
                                   String inputParentId,
                                   String inputOrder, boolean isDESC,
                                   String[] pickFilterFilesPostFix,
                                   int filterShortDuring,
                                   String[] filterFilesPostFix) {
        List<TFile> mArr = null;
        if (!checkExtPermission(inputPath)) {
            return mArr;
        }
        Log.d("tcbfilelib", "getFileList " + "fileType:" + fileType + " internalVolume:" + isInternalStorage + " title:" + inputTitle
                + " path:" + inputPath + " orderColumn:" + inputOrder + " desc:" + isDESC);
        Cursor mCur = assembleConditionForCursor(fileType, isInternalStorage, inputTitle, inputPath, isPathMatchExactly, inputParentId,
                inputOrder, isDESC, pickFilterFilesPostFix, filterShortDuring, filterFilesPostFix);
        // A null cursor and an empty cursor both end in a null result; the empty cursor is closed
        // first.
        if (mCur == null) {
            return mArr;
        } else if (mCur.getCount() == 0) {
            mCur.close();
            return mArr;
        }
        mArr = new ArrayList<>();
        // At least one row is known to exist here, so the do-while reads the first row before
        // moving on.
        mCur.moveToFirst();
        do {
            TFile mTFile = assembleFileByDb(fileType, isInternalStorage, mCur);
            // Rows whose display name starts with a dot are dropped. checkNullArr has already
            // filled an empty name from the path, so this check sees the derived name rather than
            // the raw column.
            if (mTFile.displayName.indexOf(".") != 0) {
                mArr.add(mTFile);
            }
            Log.d("tcbfilelib", mTFile.toString());
        } while (mCur.moveToNext());
        if (mCur != null) {
            mCur.close();
        }
        // Every row may have been hidden by the dot rule. The empty list is then turned into null,
        // so callers get the same value as for no rows at all.
        if (mArr.size() == 0) {
            mArr = null;
        }
        return mArr;
    }

    /**
     * 内部存储和外部存储媒体文件查询
     *
     * @param selection    过滤条件
     * @param selectionArg 过滤条件的参数
     * @param order        排序字段 [MediaStore.Files.FileColumns.*]
     * @return 成功则返回符合条件的TFile列表，否则返回null表示没有要查询的文件
     */
    public List<TFile> getFileList(String selection,
                                   String[] selectionArg,
                                   String order) {
        // Same internal-then-external merge as the typed overload. The caller's raw selection,
        // arguments and order go unchanged to both volumes.
        List<TFile> mArr = getFileList(true, selection,
                selectionArg, order);
        if (mArr != null) {
            List<TFile> tempArr = getFileList(false, selection,
                    selectionArg, order);
            if (tempArr != null) {
                mArr.addAll(tempArr);
            }
        } else {
            mArr = getFileList(false, selection,
                    selectionArg, order);
        }
        return mArr;
    }

    /**
     * 媒体文件查询
     *
     * @param isInternalStorage 是否要在内存中查询
     * @param selection         过滤条件
     * @param selectionArg      过滤条件的参数
     * @param order             排序字段 [MediaStore.Files.FileColumns.*]
     * @return 成功则返回符合条件的TFile列表，否则返回null表示没有要查询的文件
     */
    public List<TFile> getFileList(boolean isInternalStorage,
                                   String selection,
                                   String[] selectionArg,
                                   String order) {
        List<TFile> mArr = null;
        // Passing null sends checkExtPermission down the permission branch rather than the
        // /data/data shortcut.
        if (!checkExtPermission(null)) {
            return mArr;
        }
        Log.d("tcbfilelib", "getFileList " + " internalVolume:" + isInternalStorage + " selection:" + selection
                + " selectionArg:" + (selectionArg != null && selectionArg.length > 0 ? selectionArg[0] : null));
        // The FILE_TYPE_ALL branch of assembleFileByDb reads each of these columns by name, so
        // every one must stay in this list; getColumnIndex gives -1 for a column that is not
        // projected.
        String[] projection = {MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.PARENT,
                MediaStore.Files.FileColumns.MIME_TYPE};
        Uri mUri;
        if (isInternalStorage) {
            mUri = MediaStore.Files.getContentUri(VOLUME_TYPE_INTERNAL);
        } else {
            mUri = MediaStore.Files.getContentUri(VOLUME_TYPE_EXTERNAL);
        }
        Cursor mCur = getCursorByCondition(mUri, projection, selection, selectionArg, order);
        if (mCur == null) {
            return mArr;
        } else if (mCur.getCount() == 0) {
            mCur.close();
            return mArr;
        }
        Log.d("tcbfilelib", "mCur.getCount():" + mCur.getCount());
        mArr = new ArrayList<>();
        mCur.moveToFirst();
        do {
            // Rows are assembled as FILE_TYPE_ALL. checkMimeType then sets each file's real kind
            // from its own MIME type, so a mixed result carries a type per file.
            TFile mTFile = assembleFileByDb(FILE_TYPE_ALL, isInternalStorage, mCur);
            Log.d("tcbfilelib", mTFile.toString());
            if (mTFile.displayName.indexOf(".") != 0) {
                mArr.add(mTFile);
            }
        } while (mCur.moveToNext());
        if (mCur != null) {
            mCur.close();
        }
        if (mArr.size() == 0) {
            mArr = null;
        }
        return mArr;
    }


    /**
     * 根据给定的查询条件进行查询，用在目录过滤中
     *
     * @param uri          要查询的uri,也起确定查询媒体的内外存储
     * @param projection   要查询的字段
     * @param selection    过滤条件
     * @param selectionArg 过滤条件的参数
     * @param order        排序字段 [MediaStore.Files.FileColumns.*]
     * @return 查询得到的cursor，可能为null
     */
    private Cursor getCursorByCondition(Uri uri, String[] projection,
                                        String selection, String[] selectionArg, String order) {
        // Thin wrapper over ContentResolver.query. The cursor may be null, and the caller must
        // close it.
        return mContext.getContentResolver().query(uri,
                projection,
                selection,
                selectionArg,
                order);
    }

    /**
     * 组装查询条件并执行查询
     *
     * @param fileType                文件类型[FileMgmt.FILE_TYPE_**]
     * @param isInternalStorage     是否要在内存中查询
     * @param inputTitle              要过滤的媒体文件名
     * @param inputPath               媒体文件的路径
     * @param isPathMatchExactly      path是否完全匹配
     * @param inputParentId         媒体文件所在的目录，在文件夹浏览的时候会用
     * @param inputOrder              排序字段 [MediaStore.Files.FileColumns.*]
     * @param isDESC                  排序是否是降序
     * @param pickFilterFilesPostFix  指定类型进行过滤，如果没有给出完整路径也要带个.
     *                                如  .txt  那么指定的文件夹下 所有txt后缀的文件都会查询出来
     * @param filterShortDuring       过滤掉时长没达到这个时长的文件
     * @param filterFilesPostFix      过滤固定扩展名的文件
     * @return 组装成功则返回可以查询的cursor对象，否则返回null
     */
    private Cursor assembleConditionForCursor(int fileType,
                                              boolean isInternalStorage,
                                              String inputTitle,
                                              String inputPath,
                                              boolean isPathMatchExactly,
                                              String inputParentId,
                                              String inputOrder, boolean isDESC,
                                              String[] pickFilterFilesPostFix,
                                              int filterShortDuring,
                                              String[] filterFilesPostFix) {

        Cursor mCur = null;
        String selection = "";//要查询的条件语句
        String[] selectionArg = null;//要查询的条件语句的参数
        List<String> arrSelection = new ArrayList<>();
        String order;//排序的方式
        // Null title and path become empty strings. An empty title adds no title filter. An empty
        // path with a loose match becomes '%%', which matches every path; with an exact match it
        // compares against '' and matches none.
        if (inputTitle == null) {
            inputTitle = "";
        }
        if (inputPath == null) {
            inputPath = "";
        }
        //如果要指定类型进行过滤，这一步是第一步
        if (pickFilterFilesPostFix != null && pickFilterFilesPostFix.length > 0) {
            // Pick filters come first so their placeholders line up with the first entries of
            // arrSelection. Every later clause appends its arguments in the same order in which it
            // appends its text.
            selection += " ( ";
            for (int i = 0, length = pickFilterFilesPostFix.length; i < length; i++) {
                selection += MediaStore.Audio.Media.DATA + " like ? or ";
                // The suffix is wrapped in % on both sides, so it matches anywhere in the path,
                // not only at the end.
                arrSelection.add("%" + pickFilterFilesPostFix[i] + "%");
            }
            // Drops the trailing ' or ', which is four characters. With {".ssa", ".srt"} the text
            // becomes ' ( _data like ? or _data like ? ) and ', with the arguments '%.ssa%' and
            // '%.srt%'.
            selection = selection.substring(0, selection.length() - 4);
            selection += " ) and ";
        }
        //查询时过滤文件类型
        if (filterFilesPostFix != null && filterFilesPostFix.length > 0) {
            for (int i = 0, length = filterFilesPostFix.length; i < length; i++) {
                // Each exclusion ends with ' and '. The type branch below then starts with its own
                // condition, which completes that 'and'.
                selection += MediaStore.Audio.Media.DATA + " not like ? and ";
                arrSelection.add("%" + filterFilesPostFix[i] + "%");
            }
        }
        //排序处理
        if (inputOrder != null && !inputOrder.isEmpty()) {
            // With no column given, the title is used; the direction is appended either way. For
            // example, date_modified with isDESC gives 'date_modified desc', and no column with
            // ascending order gives 'title asc'.
            order = inputOrder;
        } else {
            order = MediaStore.Audio.Media.TITLE;
        }
        if (isDESC) {
            order += " desc";
        } else {
            order += " asc";
        }
        // Each branch picks a table and a projection for its kind. The volume flag then picks that
        // table's internal or external content URI.
        switch (fileType) {
            case FILE_TYPE_AUDIO:
                // The audio projection has no bucket column, so assembleFileByDb derives the
                // bucket name from the path for audio rows.
                String[] projection = {MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.Media.DATE_MODIFIED,
                        MediaStore.Audio.Media.MIME_TYPE};
                // Audio rows must last at least filterShortDuring milliseconds; passing 0 keeps
                // rows whose duration is 0 or more. The threshold is bound as a string argument.
                selection += MediaStore.Audio.Media.DURATION + " >=? ";
                arrSelection.add(String.valueOf(filterShortDuring));
                if (isPathMatchExactly) {
                    selection += " and " + MediaStore.Audio.Media.DATA + " = ?";
                    arrSelection.add(inputPath);
                } else {
                    selection += " and " + MediaStore.Audio.Media.DATA + " like ?";
                    arrSelection.add("%" + inputPath + "%");
                }

                if (!inputTitle.isEmpty()) {
                    selection += " and " + MediaStore.Audio.Media.TITLE + " like ? ";
                    arrSelection.add("%" + inputTitle + "%");
                }

                selectionArg = arrSelection.toArray(new String[arrSelection.size()]);
                Uri mUri;
                if (isInternalStorage) {
                    mUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                } else {
                    mUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                mCur = mContext.getContentResolver().query(mUri,
                        projection,
                        selection,
                        selectionArg,
                        order);
                break;
            case FILE_TYPE_VIDEO:
                String[] projection1 = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.TITLE,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.RESOLUTION,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.LONGITUDE,
                        MediaStore.Video.Media.LATITUDE,
                        MediaStore.Video.Media.MIME_TYPE};

                //过滤掉dat后缀的视频和没达到预计长度的视频
                selection += MediaStore.Video.Media.DATA + " not like ? " + "and "
                        + MediaStore.Video.Media.DURATION + " >=? ";
                // Video drops paths ending in .dat. Unlike the pick and exclude filters, this
                // pattern has no trailing %, so only the end of the path is matched.
                arrSelection.add("%.dat");
                arrSelection.add(String.valueOf(filterShortDuring));
                if (!inputTitle.isEmpty()) {
                    selection += " and " + MediaStore.Video.Media.TITLE + " like ? ";
                    arrSelection.add("%" + inputTitle + "%");
                }
                if (isPathMatchExactly) {
                    selection += " and " + MediaStore.Video.Media.DATA + " = ?";
                    arrSelection.add(inputPath);
                } else {
                    selection += " and " + MediaStore.Video.Media.DATA + " like ?";
                    arrSelection.add("%" + inputPath + "%");
                }
                selectionArg = arrSelection.toArray(new String[arrSelection.size()]);
                if (isInternalStorage) {
                    mUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
                } else {
                    mUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }
                mCur = mContext.getContentResolver().query(mUri,
                        projection1,
                        selection,
                        selectionArg,
                        order);
                break;
            case FILE_TYPE_PACKAGE:
                String[] projection2 = {MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.TITLE,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATE_ADDED,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.PARENT};

                selection += MediaStore.Files.FileColumns.DATA + " like ? ";
                // Packages come from the Files table and are recognized only by a path ending in
                // .apk; filterShortDuring is not used for this kind.
                arrSelection.add("%.apk");
                if (!inputTitle.isEmpty()) {
                    selection += " and " + MediaStore.Files.FileColumns.TITLE + " like ? ";
                    arrSelection.add("%" + inputTitle + "%");
                }
                if (isPathMatchExactly) {
                    selection += " and " + MediaStore.Files.FileColumns.DATA + " = ?";
                    arrSelection.add(inputPath);
                } else {
                    selection += " and " + MediaStore.Files.FileColumns.DATA + " like ?";
                    arrSelection.add("%" + inputPath + "%");
                }

                selectionArg = arrSelection.toArray(new String[arrSelection.size()]);
                if (isInternalStorage) {
                    mUri = MediaStore.Files.getContentUri(VOLUME_TYPE_INTERNAL);
                } else {
                    mUri = MediaStore.Files.getContentUri(VOLUME_TYPE_EXTERNAL);
                }
                mCur = mContext.getContentResolver().query(mUri,
                        projection2,
                        selection,
                        selectionArg,
                        order);
                break;
            case FILE_TYPE_IMAGE:
                String[] projection3 = {MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.LONGITUDE,
                        MediaStore.Images.Media.LATITUDE,
                        MediaStore.Images.Media.MIME_TYPE};
                // Images carry no duration condition, so filterShortDuring has no effect here. The
                // path clause is the first condition, which completes any ' and ' left by the
                // filters above.
                if (isPathMatchExactly) {
                    selection += MediaStore.Images.Media.DATA + " = ? ";
                    arrSelection.add(inputPath);
                } else {
                    selection += MediaStore.Images.Media.DATA + " like ? ";
                    arrSelection.add("%" + inputPath + "%");
                }
                if (!inputTitle.isEmpty()) {
                    selection += " and " + MediaStore.Images.Media.TITLE + " like ? ";
                    arrSelection.add("%" + inputTitle + "%");
                }
                selectionArg = arrSelection.toArray(new String[arrSelection.size()]);
                if (isInternalStorage) {
                    mUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                } else {
                    mUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                mCur = mContext.getContentResolver().query(mUri,
                        projection3,
                        selection,
                        selectionArg,
                        order);
                break;
            case FILE_TYPE_ALL:
                String[] projection4 = {MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.TITLE,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATE_ADDED,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.PARENT};
                // Same path and title rules as images, but on the Files table. Only this kind also
                // honors inputParentId, which limits rows to one folder by its media-store id.
                if (isPathMatchExactly) {
                    selection += MediaStore.Files.FileColumns.DATA + " = ?";
                    arrSelection.add(inputPath);
                } else {
                    selection += MediaStore.Files.FileColumns.DATA + " like ?";
                    arrSelection.add("%" + inputPath + "%");
                }
                if (!inputTitle.isEmpty()) {
                    selection += " and " + MediaStore.Files.FileColumns.TITLE + " like ? ";
                    arrSelection.add("%" + inputTitle + "%");
                }
                if (inputParentId != null && !inputParentId.isEmpty()) {
                    selection += " and " + MediaStore.Files.FileColumns.PARENT + " = ? ";
                    arrSelection.add(inputParentId);
                }
                selectionArg = arrSelection.toArray(new String[arrSelection.size()]);
                if (isInternalStorage) {
                    mUri = MediaStore.Files.getContentUri(VOLUME_TYPE_INTERNAL);
                } else {
                    mUri = MediaStore.Files.getContentUri(VOLUME_TYPE_EXTERNAL);
                }
                mCur = mContext.getContentResolver().query(mUri,
                        projection4,
                        selection,
                        selectionArg,
                        order);
                break;
        }
        // Logs the final where text, its arguments and the order. The loop reads selectionArg,
        // which each of the five branches above fills.
        Log.d("tcbfilelib", "selection:" + selection);
        String strSelection = "";
        for (String str : selectionArg) {
            strSelection += " " + str;
        }
        Log.d("tcbfilelib", "selectionArg:" + strSelection);
        Log.d("tcbfilelib", "strOrder:" + order);
        return mCur;
    }

    /**
     * 根据查到的数据库信息进行查询信息的组装
     *
     * @param fileType          文件类型[FileMgmt.FILE_TYPE_**]
     * @param isInternalStorage 是否要在内存中查询
     * @param mCur              数据库查询cursor
     * @return 组装好的TFile对象
     */
    private TFile assembleFileByDb(int fileType, boolean isInternalStorage, Cursor mCur) {
        // Reads one row at the cursor's current position, using the column names the query builder
        // projected for the same fileType. The cursor is neither moved nor closed here.
        Cursor mAlbumCur = null;
        TFile mTFile = new TFile();
        String mimeType = "";
        switch (fileType) {
            case FILE_TYPE_IMAGE:
                mTFile.id = mCur.getString(mCur.getColumnIndex(MediaStore.Images.Media._ID));
                mTFile.title = mCur.getString(mCur.getColumnIndex(MediaStore.Images.Media.TITLE));
                mTFile.data = mCur.getString(mCur.getColumnIndex(MediaStore.Images.Media.DATA));
                // tempDate is declared in this first case and reused by the later cases, because a
                // switch body is a single scope.
                long tempDate = mCur.getLong(mCur.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                // The stored value is in seconds; multiplying gives milliseconds, e.g. 1234
                // becomes 1234000. tempDate is a long, so the product is computed as a long.
                mTFile.dateModify = 1000 * tempDate;
                mTFile.bucketName = mCur.getString(mCur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                checkBucketName(mTFile);
                // The folder path is everything before the last '/', e.g. /sdcard/DCIM/a.jpg gives
                // /sdcard/DCIM. data must contain a '/'.
                mTFile.bucketPath = mTFile.data.substring(0, mTFile.data.lastIndexOf("/"));
                mTFile.size = mCur.getInt(mCur.getColumnIndex(MediaStore.Images.Media.SIZE));
                mTFile.width = mCur.getInt(mCur.getColumnIndex(MediaStore.Images.Media.WIDTH));
                mTFile.height = mCur.getInt(mCur.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                mTFile.orientation = mCur.getInt(mCur.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                mTFile.longitude = mCur.getLong(mCur.getColumnIndex(MediaStore.Images.Media.LONGITUDE));
                mTFile.latitude = mCur.getLong(mCur.getColumnIndex(MediaStore.Images.Media.LATITUDE));
                mTFile.displayName = mCur.getString(mCur.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                // The image projection has no PARENT column, so a second query on the Files table
                // fetches it for this row.
                mTFile.parentId = getParentIdForMediaFile(isInternalStorage, mTFile);
                mimeType = mCur.getString(mCur.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                break;
            case FILE_TYPE_AUDIO:
                mTFile.id = mCur.getString(mCur.getColumnIndex(MediaStore.Audio.Media._ID));
                mTFile.title = mCur.getString(mCur.getColumnIndex(MediaStore.Audio.Media.TITLE));
                mTFile.data = mCur.getString(mCur.getColumnIndex(MediaStore.Audio.Media.DATA));
                mTFile.album = mCur.getString(mCur.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                mTFile.albumId = mCur.getString(mCur.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                mTFile.artist = mCur.getString(mCur.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                tempDate = mCur.getLong(mCur.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                mTFile.dateModify = 1000 * tempDate;
                mTFile.size = mCur.getInt(mCur.getColumnIndex(MediaStore.Audio.Media.SIZE));
                mTFile.duration = mCur.getLong(mCur.getColumnIndex(MediaStore.Audio.Media.DURATION));
                // A zero or negative stored duration is replaced by reading the file's own
                // metadata, which opens the file for each such row.
                if (mTFile.duration <= 0) {
                    mTFile.duration = getMeidaDuring(mTFile.data);
                }

                // No bucket name is read for audio, so this always sets it to the last folder
                // name, e.g. /sdcard/Music/a.mp3 gives Music.
                checkBucketName(mTFile);
                mTFile.bucketPath = mTFile.data.substring(0, mTFile.data.lastIndexOf("/"));
                mTFile.displayName = mCur.getString(mCur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                Uri uri;
                if (isInternalStorage) {
                    uri = MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;
                } else {
                    uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                }
                // The art of this song's own album row
                mAlbumCur = mContext.getContentResolver().query(uri, new String[]{MediaStore.Audio.Albums.ALBUM_ART},
                        MediaStore.Audio.Albums._ID + " = ?", new String[]{mTFile.albumId}, null);
                // Only the first matching album row is read. When the album has no row, or the
                // cursor is null, albumImage stays unset.
                if (mAlbumCur != null) {
                    if (mAlbumCur.moveToFirst()) {
                        mTFile.albumImage = mAlbumCur.getString(mAlbumCur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    }
                    mAlbumCur.close();
                }
                mTFile.parentId = getParentIdForMediaFile(isInternalStorage, mTFile);
                mimeType = mCur.getString(mCur.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                break;
            case FILE_TYPE_VIDEO:
                mTFile.id = mCur.getString(mCur.getColumnIndex(MediaStore.Video.Media._ID));
                mTFile.title = mCur.getString(mCur.getColumnIndex(MediaStore.Video.Media.TITLE));
                mTFile.data = mCur.getString(mCur.getColumnIndex(MediaStore.Video.Media.DATA));
                mTFile.resolution = mCur.getString(mCur.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                tempDate = mCur.getLong(mCur.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
                mTFile.dateModify = 1000 * tempDate;
                mTFile.bucketName = mCur.getString(mCur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                checkBucketName(mTFile);
                mTFile.bucketPath = mTFile.data.substring(0, mTFile.data.lastIndexOf("/"));
                mTFile.size = mCur.getInt(mCur.getColumnIndex(MediaStore.Video.Media.SIZE));
                mTFile.width = mCur.getInt(mCur.getColumnIndex(MediaStore.Video.Media.WIDTH));
                mTFile.height = mCur.getInt(mCur.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                mTFile.duration = mCur.getInt(mCur.getColumnIndex(MediaStore.Video.Media.DURATION));
                if (mTFile.duration <= 0) {
                    mTFile.duration = getMeidaDuring(mTFile.data);
                }
                mTFile.longitude = mCur.getLong(mCur.getColumnIndex(MediaStore.Video.Media.LONGITUDE));
                mTFile.latitude = mCur.getLong(mCur.getColumnIndex(MediaStore.Video.Media.LATITUDE));
                mTFile.displayName = mCur.getString(mCur.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                mTFile.parentId = getParentIdForMediaFile(isInternalStorage, mTFile);
                // Asks Tools.saveImageToCache for a thumbnail for every video row, keyed by an MD5
                // of the path, so listing many videos repeats this work per row.
                mTFile.thumbnailPath = getVideoThumbnail(mTFile.data);
                mimeType = mCur.getString(mCur.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                break;
            case FILE_TYPE_PACKAGE:
                mTFile.id = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns._ID));
                mTFile.title = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                mTFile.data = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                tempDate = mCur.getLong(mCur.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                mTFile.dateModify = 1000 * tempDate;
                mTFile.size = mCur.getInt(mCur.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                mTFile.bucketName = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                checkBucketName(mTFile);
                mTFile.bucketPath = mTFile.data.substring(0, mTFile.data.lastIndexOf("/"));
                mTFile.displayName = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                // Files-table rows carry PARENT directly, so package rows and all-file rows need
                // no extra query.
                mTFile.parentId = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.PARENT));
                mimeType = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                break;
            case FILE_TYPE_ALL:
                mTFile.id = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns._ID));
                mTFile.title = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
                mTFile.data = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                tempDate = mCur.getLong(mCur.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                mTFile.dateModify = 1000 * tempDate;
                mTFile.size = mCur.getInt(mCur.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                mTFile.bucketName = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                checkBucketName(mTFile);
                mTFile.bucketPath = mTFile.data.substring(0, mTFile.data.lastIndexOf("/"));
                mTFile.displayName = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                mTFile.parentId = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.PARENT));
                mimeType = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                break;
        }
        // Names are filled before checkMimeType because it reads displayName when the MIME type is
        // empty.
        checkNullArr(isInternalStorage, fileType, mTFile);
        checkMimeType(mimeType, mTFile);
        if (mAlbumCur != null) {
            mAlbumCur.close();
        }
        return mTFile;
    }

    /**
     * 根据媒体文件获取所在所属的目录Id，也就所属该媒体文件所在的目录Id
     *
     * @param isInternalStorage 是否要在内存中查询
     * @param tFile             媒体文件
     * @return 媒体文件所属的目录Id
     */
    private String getParentIdForMediaFile(boolean isInternalStorage, TFile tFile) {
        // Stays empty when the query returns null or finds no row.
        String pid = "";
        Uri uri;
        if (isInternalStorage) {
            uri = MediaStore.Files.getContentUri(VOLUME_TYPE_INTERNAL);
        } else {
            uri = MediaStore.Files.getContentUri(VOLUME_TYPE_EXTERNAL);
        }
        // Looks up the Files row that has the same id as the media row and returns its PARENT
        // column as a string.
        Cursor mCur = mContext.getContentResolver().query(uri,
                new String[]{MediaStore.Files.FileColumns.PARENT},
                MediaStore.Files.FileColumns._ID + " = ? ",
                new String[]{tFile.id},
                null);
        if (mCur != null && mCur.getCount() > 0) {
            mCur.moveToFirst();
            pid = mCur.getString(mCur.getColumnIndex(MediaStore.Files.FileColumns.PARENT));
            mCur.close();
        }
        return pid;
    }

    /**
     * 纠正媒体文件BucketName，为空时取所在目录名
     */
    private void checkBucketName(TFile tFile) {
        // Takes the name of the folder that holds the file: /storage/x/Movies/clip.mp4 is cut to
        // /storage/x/Movies and then to Movies. A file directly under / yields an empty name.
        if (tFile != null && (tFile.bucketName == null || tFile.bucketName.isEmpty())) {
            String tempPath = tFile.data;
            tempPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
            tempPath = tempPath.substring(tempPath.lastIndexOf("/") + 1, tempPath.length());
            tFile.bucketName = tempPath;
        }
    }

    /**
     * 根据mime类型纠正文件类型
     * 主要用在非媒体文件的时候，分别有package和other类型
     */
    private void checkMimeType(String mimeType, TFile tFile) {
        // The MIME text is checked for audio, then video, then image. A non-empty type matching
        // none of them, such as application/pdf, leaves fileType untouched. Without a MIME type
        // the name decides: app.apk gives FILE_TYPE_PACKAGE and notes.txt gives FILE_TYPE_ALL.
        // Because contains is used, app.apk.bak also counts as a package.
        if (tFile != null) {
            if (mimeType != null && !mimeType.isEmpty()) {
                if (mimeType.contains("audio")) {
                    tFile.fileType = FILE_TYPE_AUDIO;
                } else if (mimeType.contains("video")) {
                    tFile.fileType = FILE_TYPE_VIDEO;
                } else if (mimeType.contains("image")) {
                    tFile.fileType = FILE_TYPE_IMAGE;
                }
            } else {
                if (tFile.displayName.contains(".apk")) {
                    tFile.fileType = FILE_TYPE_PACKAGE;
                } else {
                    tFile.fileType = FILE_TYPE_ALL;
                }
            }
        }
    }

    /**
     * 补齐mediaDb中空置的数据，包括名字，类型，是否目录
     *
     * @param isInternalStorage 是否要在内存中查询
     * @param fileType          文件类型
     * @param tFile             媒体文件
     */
    private void checkNullArr(boolean isInternalStorage, int fileType, TFile tFile) {
        if (tFile != null) {
            // An empty name is taken from the last path segment, e.g. /sdcard/a/song.mp3 gives
            // song.mp3.
            if (tFile.displayName == null || tFile.displayName.isEmpty()) {
                tFile.displayName = tFile.data.substring(tFile.data.lastIndexOf("/") + 1);
            }
            //区分是否是目录
            File f = new File(tFile.data);
            // Whether a row is a folder is decided by the file on disk at this moment, not by the
            // row. A path that no longer exists counts as a file.
            if (f.isDirectory()) {
                if (tFile.title == null || tFile.title.isEmpty()) {
                    tFile.title = tFile.displayName;
                }
                tFile.isDirectory = true;
                // Counts entries of the same kind at any depth below the folder, which costs one
                // extra query per folder row.
                tFile.dirFileCount = getDirFileCount(isInternalStorage, fileType, tFile.data);
            } else {
                if (tFile.title == null || tFile.title.isEmpty()) {
                    // The title drops the last extension: song.mp3 gives song. A name with no dot
                    // is kept whole, and so is a name like .hidden, whose dot is at position 0.
                    int pos = tFile.displayName.lastIndexOf(".");
                    if (pos > 0) {
                        tFile.title = tFile.displayName.substring(0, pos);
                    } else {
                        tFile.title = tFile.displayName;
                    }
                }
                tFile.isDirectory = false;
            }
        }
    }

    /**
     * 根据指定的媒体文件类型来获取存在这种类型媒体文件的文件夹
     *
     * @param fileType 文件类型[FileMgmt.FILE_TYPE_**]
     *                 媒体文件：  AUDIO  VIDEO IMAGE
     *                 非媒体文件： PACKAGE
     * @return 将内部存储和外部存储的目录都获取到
     */
    public List<TFile> getDirByFileType(int fileType) {
        // Same merge as getFileList: internal folders first, then external ones; the result is
        // null only when both are null.
        List<TFile> mArr = getDirByFileType(fileType, true);
        if (mArr != null) {
            List<TFile> tempArr = getDirByFileType(fileType, false);
            if (tempArr != null) {
                mArr.addAll(tempArr);
            }
        } else {
            mArr = getDirByFileType(fileType, false);
        }
        return mArr;
    }

    /**
     * 根据指定的媒体文件类型来获取存在这种类型媒体文件的文件夹
     *
     * @param fileType          文件类型[FileMgmt.FILE_TYPE_**]
     *                          媒体文件：  AUDIO  VIDEO IMAGE
     *                          非媒体文件： PACKAGE
     * @param isInternalStorage 是否在内存中查询
     * @return 返回存在媒体文件的文件夹对应的TFile对象列表
     */
    public List<TFile> getDirByFileType(int fileType, boolean isInternalStorage) {
        Log.d("tcbfilelib", "getDirByFileType " + "fileType：" + fileType
                + " internalVolume：" + isInternalStorage);
        // A null path always takes the permission branch of the check.
        if (!checkExtPermission(null)) {
            return null;
        }
        List<TFile> mArr = null;
        String selection = "";
        // Each result row is one bucket name together with the number of matching files in it; the
        // count is aliased ct so it can be read back by name below.
        String[] projection = {MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                "count(*) as ct"};
        // selection末尾闭合括号后接group by，利用查询语句拼接实现分组
        switch (fileType) {
            case FILE_TYPE_AUDIO:
                // Audio folders count only tracks longer than 60000 ms, i.e. one minute; shorter
                // tracks are not counted.
                selection += MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                        + " and " + MediaStore.Audio.Media.DURATION + ">60000";
                // With the outer parentheses the resolver adds, the text becomes '(media_type = …
                // and duration>60000) group by (bucket_display_name)', so rows are grouped by
                // bucket.
                selection += ") group by (" + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME;
                break;
            case FILE_TYPE_VIDEO:
                selection += MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        + " and " + MediaStore.Video.Media.DATA;
                // '0=0' is always true, so it adds no condition before the parenthesis is closed.
                selection += " not like '%.dat' and 0=0";
                selection += ") group by (" + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME;
                break;
            case FILE_TYPE_IMAGE:
                selection += MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " and 0=0";
                selection += ") group by (" + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME;
                break;
            case FILE_TYPE_PACKAGE:
                // This case writes its own closing parenthesis before the space, so the group by
                // clause below starts without one.
                selection += MediaStore.Files.FileColumns.DATA + " "
                        + "LIKE '%.apk' and 0=0) ";
                selection += " group by (" + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME;
                break;
        }
        Uri mUri;
        if (isInternalStorage) {
            mUri = MediaStore.Files.getContentUri(VOLUME_TYPE_INTERNAL);
        } else {
            mUri = MediaStore.Files.getContentUri(VOLUME_TYPE_EXTERNAL);
        }
        // No arguments are bound; every value is written into the selection text.
        Cursor mCountCur = mContext.getContentResolver().query(mUri, projection, selection, null, null);
        // An empty result returns null.
        if (mCountCur == null || mCountCur.getCount() <= 0) {
            if (mCountCur != null) {
                mCountCur.close();
            }
            return mArr;
        }
        mArr = new ArrayList<>();
        mCountCur.moveToFirst();
        do {
            String bucketName = mCountCur.getString(mCountCur
                    .getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
            int count = mCountCur.getInt(mCountCur.getColumnIndex("ct"));

            // Any indexed path that ends in the bucket name matches, on both volumes. Two folders
            // sharing a last name, e.g. /a/Music and /b/Music, both come back, each carrying this
            // bucket's total count.
            selection = MediaStore.Files.FileColumns.DATA + " like ? ";
            String[] selectionArg = new String[1];
            selectionArg[0] = "%" + bucketName;
            List<TFile> fileList = getFileList(selection, selectionArg, null);
            if (fileList != null && fileList.size() > 0) {
                for (TFile file : fileList) {
                    file.dirFileCount = count;
                    mArr.add(file);
                    Log.d("tcbfilelib", "folder:" + file.title + " count:" + file.dirFileCount);
                }
            } else {
                // With no indexed path for the bucket, DeviceMgmt is asked for a device by that
                // name. The first device found becomes a folder entry with only its title, name,
                // path, folder flag and count set; if none is found, the bucket is skipped.
                List<TDevice> listDev = mDeviceMgmt.getDevicesByPath(bucketName);
                if (listDev != null && listDev.size() > 0) {
                    TDevice tDevice = listDev.get(0);
                    TFile tFile = new TFile();
                    tFile.title = tDevice.getName();
                    tFile.displayName = tDevice.getName();
                    tFile.data = tDevice.getPath();
                    tFile.isDirectory = true;
                    tFile.dirFileCount = count;
                    mArr.add(tFile);
                    Log.d("tcbfilelib", "convert device to folder");
                    Log.d("tcbfilelib", "folder:" + tFile.title + " count:" + tFile.dirFileCount);
                }
            }
        } while (mCountCur.moveToNext());
        if (mCountCur != null) {
            mCountCur.close();
        }
        return mArr;
    }

    /**
     * 获取文件夹下，对应类型的文件数量
     *
     * @param isInternalStorage 是否在内存中查询
     * @param fileType          文件类型[FileMgmt.FILE_TYPE_**]
     *                          媒体文件：FILE_TYPE_AUDIO
     *                          FILE_TYPE_VIDEO
     *                          FILE_TYPE_IMAGE
     *                          非媒体文件：FILE_TYPE_PACKAGE
     * @param directoryPath     要查询的文件夹路径
     * @return 文件分类对应的数量
     */
    private int getDirFileCount(boolean isInternalStorage, int fileType, String directoryPath) {
        // Counts rows at any depth below directoryPath: /sdcard/DCIM becomes the pattern
        // /sdcard/DCIM/%, which also matches /sdcard/DCIM/x/y.jpg. FILE_TYPE_ALL and any other
        // code go to the default case and count every row below.
        int count = 0;
        String selection = "";
        String[] selectionArg;
        switch (fileType) {
            case FILE_TYPE_AUDIO:
                selection += MediaStore.Files.FileColumns.DATA + " LIKE ? and ";
                selection += MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
                selectionArg = new String[1];
                selectionArg[0] = directoryPath + "/" + "%";
                break;
            case FILE_TYPE_VIDEO:
                selection += MediaStore.Files.FileColumns.DATA + " LIKE ? and ";
                selection += MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                selectionArg = new String[1];
                selectionArg[0] = directoryPath + "/" + "%";
                break;
            case FILE_TYPE_IMAGE:
                selection += MediaStore.Files.FileColumns.DATA + " LIKE ? and ";
                selection += MediaStore.Files.FileColumns.MEDIA_TYPE + " = "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                selectionArg = new String[1];
                selectionArg[0] = directoryPath + "/" + "%";
                break;
            case FILE_TYPE_PACKAGE:
                selection += MediaStore.Files.FileColumns.DATA + " LIKE ? and ";
                selection += MediaStore.Files.FileColumns.DATA + " LIKE ? ";
                selectionArg = new String[2];
                selectionArg[0] = directoryPath + "/" + "%";
                selectionArg[1] = "%.apk";
                break;
            default:
                selection += MediaStore.Files.FileColumns.DATA + " LIKE ? ";
                selectionArg = new String[1];
                selectionArg[0] = directoryPath + "/" + "%";
                break;
        }
        Uri uri;
        if (isInternalStorage) {
            uri = MediaStore.Files.getContentUri(VOLUME_TYPE_INTERNAL);
        } else {
            uri = MediaStore.Files.getContentUri(VOLUME_TYPE_EXTERNAL);
        }
        Cursor mCountCur = mContext.getContentResolver()
                .query(uri,
                        new String[]{"count(*)"},
                        selection,
                        selectionArg,
                        null);
        // count(*) yields a single row, so moving to it and reading column 0 gives the total; a
        // null cursor leaves the count at 0.
        if (mCountCur != null) {
            mCountCur.moveToFirst();
            count = mCountCur.getInt(0);
            mCountCur.close();
        }
        return count;
    }

    /**
     * 获取媒体文件的时长[毫秒]
     *
     * @param path 媒体文件路径
     * @return 返回文件时长
     */
    public int getMeidaDuring(String path) {
        Log.d("tcbfilelib", "getMeidaDuring " + "path：" + path);
        if (!checkExtPermission(path)) {
            return 0;
        }
        // Returns 0 for a null or empty path, for a file the retriever cannot open, and for a
        // missing duration, because every exception inside the try is caught.
        int duration = 0;
        if (path != null && !path.isEmpty()) {
            MediaMetadataRetriever mmr = null;
            Uri mUri = Uri.parse(path);
            try {
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(mContext, mUri);
                String strDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (strDuration != null && !strDuration.isEmpty()) {
                    // Parsing uses Integer, so a duration that is not an integer, or one above
                    // Integer.MAX_VALUE milliseconds, throws here and leaves the result at 0.
                    duration = Integer.valueOf(strDuration);
                }
            } catch (Exception e) {
                // 读取失败时时长保持为0
            } finally {
                if (mmr != null) {
                    // release() declares IOException since API 29
                    try { mmr.release(); } catch (IOException e) { e.printStackTrace(); }
                }
            }
            Log.d("tcbfilelib", "duration:" + duration);
        }
        return duration;
    }

    /**
     * 获取视频缩略图的存储路径
     *
     * @param path 视频的路径
     * @return 缩略图的存储路径
     */
    public String getVideoThumbnail(String path) {
        Log.d("tcbfilelib", "getVideoThumbnail " + "path：" + path);
        if (!checkExtPermission(path)) {
            return null;
        }
        // The cache key is an MD5 of the path, so the same video path always gives the same key.
        // What is stored and returned comes from Tools.saveImageToCache.
        return Tools.saveImageToCache(mContext, path, MD5.md5SumString(path));
    }

    /**
     * 缩放图片清晰度,清晰度过低会使图片变模糊
     *
     * @param bitmap 原始图片的Bitmap对象
     * @param width  缩放目标宽度
     * @param height 缩放目标高度
     * @return Bitmap对象
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Log.d("tcbfilelib", "scaleBitmap " + "width：" + width + " height：" + height);
        // extractThumbnail scales and center-crops to exactly width by height, so a target with a
        // different aspect ratio cuts off the edges.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height);
    }

    /**
     * 从本地文件获取歌词信息
     *
     * @param songTitle 要查询的媒体文件名
     * @param path      歌词所在目录的路径
     * @return 查到歌词信息的TFile列表
     */
    public List<TFile> getLrcFromLocal(String songTitle, String path) {
        List<TFile> list = null;
        Log.d("tcbfilelib", "getLrcFromLocal " + "title：" + songTitle + " path：" + path);
        if (!checkExtPermission(path)) {
            return null;
        }
        // Both a title and a path are required, and the path must be an existing folder on disk;
        // otherwise null is returned.
        if (path != null && !path.isEmpty() && songTitle != null && !songTitle.isEmpty()) {
            File file = new File(path);
            if (file.isDirectory()) {//读取文件夹所有歌词
                // Searches the Files table on both volumes for paths containing the folder path
                // and .lrc, and for titles containing songTitle. Files in subfolders therefore
                // match too, and results are ordered by title ascending.
                list = getFileList(FILE_TYPE_ALL, songTitle, path,
                        false, null, null, false,
                        new String[]{".lrc"}, 0, null);
            }
        }
        return list;
    }

    /**
     * 从网络获取歌词信息
     *
     * @param songTitle 要查询的媒体文件名
     * @param artist    媒体文件所属权利人信息
     * @param duration  媒体文件的时长
     * @return 返回歌词内容
     */
    public String getLrcFromNet(String songTitle, String artist, String duration) {
        Log.d("tcbfilelib", "getLrcFromNet " + "title：" + songTitle + " artist：" + artist + " duration：" + duration);
        // Returns null only when both duration and title are missing. Either one alone is enough
        // to ask NetOpt, and artist may be null.
        if ((duration == null || duration.isEmpty()) && (songTitle == null || songTitle.isEmpty())) {
            return null;
        }
        return mNetOpt.searchLrc(songTitle, artist, duration);
    }

    /**
     * 从本地文件获取字幕信息
     *
     * @param title 要查询的媒体文件名
     * @param path  字幕所在目录的路径
     * @return 字幕的TFile列表
     */
    public List<TFile> getSubTitleFromLocal(String title, String path) {
        List<TFile> list = null;
        Log.d("tcbfilelib", "getSubTitleFromLocal " + "title：" + title + " path：" + path);
        if (!checkExtPermission(path)) {
            return null;
        }
        if (path != null && !path.isEmpty() && title != null && !title.isEmpty()) {
            File file = new File(path);
            if (file.isDirectory()) {//读取文件夹所有字幕
                // Same search as for lyrics. Any of the four subtitle extensions is accepted
                // through the or-group of pick filters.
                list = getFileList(FILE_TYPE_ALL, title, path, false, null, null, false,
                        new String[]{".ssa", ".srt", ".sub", ".ass"}, 0, null);
            }
        }
        return list;
    }

    /**
     * 从网络获取字幕信息
     *
     * @param title 媒体文件名
     * @return 返回符合查找条件的字幕简介信息
     */
    public List<SubShort> getSubTitleShortFromNet(String title) {
        Log.d("tcbfilelib", "getSubTitleShortFromNet " + "title：" + title);
        if (title == null || title.isEmpty()) {
            return null;
        }
        // An empty title returns null without a network call; otherwise the lookup and its result
        // come from NetOpt.
        return mNetOpt.searchSubShort(title);
    }

    /**
     * 从网络获取字幕信息
     *
     * @param id 字幕简介信息的字幕id
     * @return 符合查询条件的完整字幕信息
     */
    public List<SubDetail> getSubTitleDetailFromNet(String id) {
        Log.d("tcbfilelib", "getSubTitleDetailFromNet " + "id：" + id);
        if (id == null || id.isEmpty()) {
            return null;
        }
        // An empty id returns null without a network call; otherwise NetOpt resolves it into the
        // full subtitle entries.
        return mNetOpt.searchSubDetail(id);
    }

    /**
     * 拷贝文件到指定位置
     * 源是文件  目的地是文件--直接覆盖
     * 源是文件  目的地是目录--复制到该目录下
     * 源是目录  目的地是目录--直接合并
     *
     * @param source  : 要复制的文件目录
     * @param purpose : 目标文件目录
     * @return false when nothing could be copied or the copy failed
     */
    public boolean copy(String source, String purpose) {
        Log.d("tcbfilelib", "copy " + "source：" + source + " purpose：" + purpose);
        if (!checkExtPermission(source) || !checkExtPermission(purpose)) {
            return false;
        }
        if (source == null || purpose == null || source.isEmpty() || purpose.isEmpty()) {
            return false;
        }
        File fileSource = new File(source);
        File filePurpose = new File(purpose);
        try {
            // The three cases are checked independently; a file copied to a path that does not
            // exist yet becomes that file.
            if (fileSource.isFile() && !filePurpose.isDirectory()) {
                FileUtils.copyFile(fileSource, filePurpose);
                // The scan uses the target path, so a file copied over an existing file is
                // rescanned at the same place.
                addFileToMediaDb(purpose);
            }
            if (fileSource.isFile() && filePurpose.isDirectory()) {
                FileUtils.copyFileToDirectory(fileSource, filePurpose);
                // The copied file keeps its name inside the folder, e.g. /a/x.mp3 copied to /b
                // gives /b/x.mp3, and that path is the one scanned.
                addFileToMediaDb(filePurpose.getAbsolutePath() + File.separator + fileSource.getName());
            }
            // A folder is merged into an existing folder and the whole target folder is scanned. A
            // folder copied to a path that is a file, or that does not exist, matches no branch,
            // and the method still returns true.
            if (fileSource.isDirectory() && filePurpose.isDirectory()) {
                FileUtils.copyDirectory(fileSource, filePurpose);
                addFileToMediaDb(purpose);
            }
        } catch (IOException e) {
            // Any IOException from the copy leads to false; scans already requested by earlier
            // branches are not undone.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 移动文件到指定位置
     * 源是文件  目的地是文件
     * 源是文件  目的地是目录
     * 源是目录  目的地是目录
     *
     * @param source  : 要移动的文件目录
     * @param purpose : 目标文件目录
     * @return false when the move failed
     */
    public boolean move(String source, String purpose) {
        Log.d("tcbfilelib", "move " + "source：" + source + " purpose：" + purpose);
        if (!checkExtPermission(source) || !checkExtPermission(purpose)) {
            return false;
        }
        if (source == null || purpose == null || source.isEmpty() || purpose.isEmpty()) {
            return false;
        }
        File fileSource = new File(source);
        File filePurpose = new File(purpose);
        try {
            // A file moved onto a file replaces it; onto a path that does not exist yet, becomes it
            if (fileSource.isFile() && !filePurpose.isDirectory()) {
                // Done as a copy followed by a delete. If the delete throws, the target already
                // exists and false is returned without removing the source's media rows.
                FileUtils.copyFile(fileSource, filePurpose);
                FileUtils.forceDelete(fileSource);
                addFileToMediaDb(purpose);
            }

            if (fileSource.isFile() && filePurpose.isDirectory()) {
                // Passing true lets the library create a missing target folder; here it already
                // exists, because isDirectory was checked.
                FileUtils.moveFileToDirectory(fileSource, filePurpose, true);
                addFileToMediaDb(filePurpose.getAbsolutePath() + File.separator + fileSource.getName());
            }

            if (fileSource.isDirectory() && filePurpose.isDirectory()) {
                // The source folder goes inside the target, e.g. /a/Music moved into /b becomes
                // /b/Music, but the scan is requested for /b itself. Whenever the try finishes,
                // the source rows are removed from the media database afterwards, even if no
                // branch ran.
                FileUtils.moveDirectoryToDirectory(fileSource, filePurpose, true);
                addFileToMediaDb(purpose);
            }
            //删除mediaDb中该目录
            removeFileFromMediaDb(source);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 删除指定文件或目录
     *
     * @param source : 要删除的文件目录
     * @return false when the delete failed
     */
    public boolean delete(String source) {
        Log.d("tcbfilelib", "delete " + "source：" + source);
        if (!checkExtPermission(source)) {
            return false;
        }
        if (source == null || source.isEmpty()) {
            return false;
        }
        File fileSource = new File(source);
        try {
            // Anything that is not a plain file, such as a folder or a missing path, goes to
            // deleteDirectory. A plain file whose delete() fails returns false before the media
            // rows are touched.
            if (!fileSource.isFile()) {
                FileUtils.deleteDirectory(fileSource);
            } else if (!fileSource.delete()) {
                return false;
            }
            //删除mediaDb中该目录
            removeFileFromMediaDb(source);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Hands the path to MediaScanner so the media database learns of a new or changed file; null
     * or empty paths are ignored.
     */
    public void addFileToMediaDb(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        Log.d("tcbfilelib", "addFileToMediaDb path:" + path);
        File file = new File(path);
        mMediaScanner.scanFile(file);
    }

    /**
     * Returns how many rows were deleted from both volumes together, with any negative result
     * counted as 0.
     */
    public int removeFileFromMediaDb(String path) {
        int delRows = 0;
        if (path == null || path.isEmpty()) {
            return delRows;
        }
        Log.d("tcbfilelib", "removeFileFromMediaDb path：" + path);
        // new File normalizes a trailing slash, so '/a/b/' and '/a/b' both give the arguments
        // '/a/b' and '/a/b/%'.
        String selection = "_data = ? or _data like ?";
        // The path itself and everything under it: "/a/b" and "/a/b/...", not a sibling "/a/bc"
        String[] selectionArg = new String[]{new File(path).getPath(), new File(path, "%").getPath()};
        Log.d("tcbfilelib", "selection：" + selection);
        Log.d("tcbfilelib", "selectionArg：" + selectionArg[0]);
        // Both volumes are cleared with the same where clause, internal first.
        int tempRows = mContext.getContentResolver().delete(MediaStore.Files.getContentUri(VOLUME_TYPE_INTERNAL), selection, selectionArg);
        if (tempRows < 0) {
            tempRows = 0;
        }
        delRows += tempRows;
        tempRows = mContext.getContentResolver().delete(MediaStore.Files.getContentUri(VOLUME_TYPE_EXTERNAL), selection, selectionArg);
        if (tempRows < 0) {
            tempRows = 0;
        }
        delRows += tempRows;
        Log.d("tcbfilelib", "delRows：" + delRows);
        return delRows;
    }

    //----------------------------------以下处理第一次执行的数据------------------------------

    private void firstRunInitDbData() {
        // The flag defaults to true, so the step runs when it has never been saved. It is set to
        // false right after the services are started, without waiting for them, so later instances
        // do not repeat it.
        boolean needFirstRun = Tools.getBoolSP(mContext, "SP_BOOL_FIRST_RUN", true);
        if (needFirstRun) {
            firstDbDeal(mContext);
            Tools.saveBoolSP(mContext, "SP_BOOL_FIRST_RUN", false);
        }
    }

    private void firstDbDeal(Context activityContext) {
        String[] storageList = null;
        StorageManager mStorageManager = (StorageManager) activityContext.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is not part of the public StorageManager API, so it is reached by
            // reflection. If the lookup or the call fails, storageList stays null and only a log
            // line follows.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            storageList = (String[]) getVolumePathsMethod.invoke(mStorageManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        if (storageList != null && storageList.length > 0) {
            Log.d("tcbfilelib", "storageList.length=" + storageList.length);
            for (String storage : storageList) {
                // Paths containing sdcard or /emulated/0 are skipped, so only the other volumes
                // get a service.
                if (storage.contains("sdcard") || storage.contains("/emulated/0")) {
                    continue;
                }
                File storageDir = new File(storage);
                // A volume must exist, be writable and hold at least one entry before its update
                // is started.
                if (storageDir.exists() && storageDir.canWrite()
                        && storageDir.list().length > 0) {
                    //开启服务更新数据库
                    Intent intent = new Intent();
                    // UpdateDbService is started once per qualifying volume, with PARAM_KEY_REMOVE
                    // set to false and the volume path as extras.
                    intent.setClass(mContext, UpdateDbService.class);
                    intent.putExtra("PARAM_KEY_REMOVE", false);
                    intent.putExtra("PARAM_KEY_PATH", storage);
                    mContext.startService(intent);
                    Log.d("tcbfilelib", "firstDbDeal Mount:" + storage);
                }
            }
        } else {
            Log.d("tcbfilelib", "storageList is null");
        }
    }
}
