/*
 * Keeps a device table and the media database in step with storage paths being added or removed.
 * An intent with a path adds or removes that one device; an intent without a path checks every
 * stored device and removes those whose directory is gone. Each change writes the device table
 * first, then touches the media database only when checkMediaDBState finds its rows out of step.
 */
package cn.com.tortevan.tcbfilelib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.List;

public class UpdateDbService extends IntentService {
    private static final String TAG = "tcbfilelib";
    public static final String PARAM_KEY_REMOVE = "PARAM_KEY_REMOVE";
    public static final String PARAM_KEY_PATH   = "PARAM_KEY_PATH";

    private DeviceMgmt mDeviceMgmt = null;
    private FileMgmt mFileMgmt = null;
    private boolean mRemove = false;
    private String mPath = "";

    public UpdateDbService() {
        super("UpdateDbService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Runs for each start before the intent is queued, so both managers are set before
        // onHandleIntent first reads them.
        mDeviceMgmt = DeviceMgmt.getmInstance(this);
        mFileMgmt = FileMgmt.getInstance(this);

        return super.onStartCommand(intent,flags,startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each queued intent is read when the worker thread takes it, so each keeps its own values.
        mPath = intent.getStringExtra(PARAM_KEY_PATH);
        // A missing remove flag defaults to true, so an intent carrying only a path removes that
        // device.
        mRemove = intent.getBooleanExtra(PARAM_KEY_REMOVE, true);
        Log.d(TAG, "mRemove:" + mRemove + " mPath:" + mPath);

        if (mPath ==null || mPath.isEmpty()) {
            checkDeviceExt();
        } else {
            updateDeviceDB(this, mRemove, mPath);
        }
    }

    private void checkDeviceExt() {
        Log.d(TAG, "checkDeviceExt");

        List<TDevice> list = mDeviceMgmt.getDevices();
        if (list == null || list.size() < 1) {
            Log.d(TAG, "getDevices is null");
            return;
        }

        for (TDevice td : list) {
            File file = new File(td.getPath());
            if (!file.exists()) {
                Log.d(TAG, td.getPath() + " not exists");
                updateDeviceDB(this,true, td.getPath());
            } else {
                Log.d(TAG, td.getPath() + " exists");
            }
        }
    }

    // which sd does not in the lib, need to update
    private void updateDeviceDB(Context context, boolean remove, String path) {
        Log.d(TAG, "updateDeviceDB");
        TDevice sd = mDeviceMgmt.assembleDeviceByPath(path);
        TDeviceDao td = mDeviceMgmt.getTDeviceDao();
        // If the DAO is missing, the database is opened once and the DAO fetched again; if it is
        // still null nothing changes, not even the media database.
        if (td == null) {
            mDeviceMgmt.initDatabase();
            td = mDeviceMgmt.getTDeviceDao();
            if (td == null) {
                return;
            }
        }

        // The device name is the row key here, as deleteByKey uses it, so insertOrReplace with an
        // existing name overwrites that row's path.
        if(remove) {
            td.deleteByKey(sd.getName());
        } else {
            //add sd to sd table
            td.insertOrReplace(new TDevice(sd.getName(),sd.getPath()));
        }

        updateMediaDB(sd, remove);
    }

    private void updateMediaDB(TDevice sd, boolean remove) {
        Log.d(TAG, "updateMediaDB");
        if (checkMediaDBState(sd,remove)) {
            if (remove) {
                mFileMgmt.removeFileFromMediaDb(sd.getPath());
            } else {
                mFileMgmt.addFileToMediaDb(sd.getPath());
            }
        }
    }

    private boolean checkMediaDBState(TDevice sd, boolean remove) {
        Log.d(TAG, "checkMediaDBState");
        boolean needUpdate = false;

        String selection = " _data = ? or _data like ? ";
        // The device's path and everything under it, not a sibling whose name extends it
        String[] selectionArg = new String[]{sd.getPath(), sd.getPath() + "/%"};
        List<TFile> fileList = mFileMgmt.getFileList(selection,selectionArg,null);

        // A removal is needed when a non-null list comes back; an add only when the lookup
        // returned null, so a device that already has media rows is not added again.
        if (remove) {
            if(fileList != null) {
                needUpdate = true;
            }
        } else {
            if(fileList == null) {
                needUpdate = true;
            }
        }

        return needUpdate;
    }

}
