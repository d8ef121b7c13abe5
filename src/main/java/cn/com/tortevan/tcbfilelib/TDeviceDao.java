/*
 * Maps TDevice objects to the two-column TDEVICE table for greenDAO. createTable builds the table,
 * bindValues writes name and path into statement slots 1 and 2, and the readEntity methods read
 * them back in the same order from a cursor offset. The device name itself is the key, so an
 * insert never takes its key from the row id. An entity whose name is null counts as having no
 * key.
 */
package cn.com.tortevan.tcbfilelib;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO的TDevice表访问对象，以设备名为主键
 */
public class TDeviceDao extends AbstractDao<TDevice, String> {
    public static final String TABLENAME = "TDEVICE";

    /**
     * Ordinals 0 and 1 match the column order in createTable and the offsets used by readEntity.
     * The true flag marks NAME as the primary key.
     */
    public static class Properties {
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
    }

    public TDeviceDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"TDEVICE\" ("
                + "\"NAME\" TEXT PRIMARY KEY NOT NULL ,"
                + "\"PATH\" TEXT);");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, TDevice entity) {
        // Bindings are cleared first because greenDAO reuses statements. A null path then leaves
        // slot 2 unbound, which SQLite stores as NULL.
        stmt.clearBindings();
        stmt.bindString(1, entity.getName());
        if (entity.getPath() != null) {
            stmt.bindString(2, entity.getPath());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TDevice entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected TDevice readEntity(Cursor cursor, int offset) {
        // The name column is NOT NULL, so it is read directly. Only the path at offset+1 is
        // checked for NULL.
        return new TDevice(cursor.getString(offset), cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected void readEntity(Cursor cursor, TDevice entity, int offset) {
        entity.setName(cursor.getString(offset));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected String updateKeyAfterInsert(TDevice entity, long rowId) {
        return entity.getName();
    }

    @Override
    protected String getKey(TDevice entity) {
        return entity != null ? entity.getName() : null;
    }

    @Override
    protected boolean hasKey(TDevice entity) {
        return entity.getName() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
