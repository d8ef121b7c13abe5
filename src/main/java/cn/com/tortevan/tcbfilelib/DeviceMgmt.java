/*
 * Keeps a record of storage devices in a greenDAO TDEVICE table inside the private tcbfilelib.db
 * database. The first getmInstance call opens or creates the database and the table, and the query
 * methods rely on that DAO. Devices are loaded all at once or matched by exact path.
 * assembleDeviceByPath only builds an unsaved TDevice.
 */
package cn.com.tortevan.tcbfilelib;

import android.content.Context;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.internal.DaoConfig;

import java.io.File;
import java.util.List;

/**
 * 存储设备管理，设备记录保存在greenDAO的TDEVICE表中
 */
public class DeviceMgmt {
    private static DeviceMgmt mInstance = null;
    private Context mContext;
    private TDeviceDao mTDeviceDao = null;

    private DeviceMgmt(Context context) {
        mContext = context;
        initDatabase();
    }

    /**
     * The method is synchronized, so two threads on first use cannot build two instances. Later
     * calls ignore their context and return the first instance.
     */
    public static synchronized DeviceMgmt getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceMgmt(context);
        }
        return mInstance;
    }

    public void initDatabase() {
        Database db = new StandardDatabase(mContext.openOrCreateDatabase("tcbfilelib.db", Context.MODE_PRIVATE, null));
        // Passing true makes the statement CREATE TABLE IF NOT EXISTS, so reopening an existing
        // database keeps its rows.
        TDeviceDao.createTable(db, true);
        mTDeviceDao = new TDeviceDao(new DaoConfig(db, TDeviceDao.class));
    }

    public TDeviceDao getTDeviceDao() {
        return mTDeviceDao;
    }

    public List<TDevice> getDevices() {
        return mTDeviceDao.loadAll();
    }

    public List<TDevice> getDevicesByPath(String path) {
        return mTDeviceDao.queryBuilder().where(TDeviceDao.Properties.Path.eq(path)).list();
    }

    /**
     * @return 以路径最后一级命名的设备，如 /mnt/usb/sda1 得到 sda1
     */
    public TDevice assembleDeviceByPath(String path) {
        return new TDevice(new File(path).getName(), path);
    }
}
