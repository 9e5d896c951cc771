package nl.zaltevo.mastenmap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nl.zaltevo.mastenmap.model.PhotoMarker;

/**
 * Creates and updates the SQlite3 database.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    // name of the database file for your application
    static final String DATABASE_NAME = "mastenmap.sqlite";

    // any time you make changes to your database objects, you may have to increase the database version
    static final int DATABASE_VERSION = 2;

    /**
     * Cached DAO. It is created on first use by getPhotoMarkerDao and cleared by close().
     */
    private Dao<PhotoMarker, String> mPhotoMarkerDao = null;

    public DatabaseHelper(Context context) {
        // No cursor factory is used. Databases already stored with version 1 go through onUpgrade
        // once this version is 2.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        createTables(connectionSource);
    }

    /**
     * Creates the tables.
     * @param connectionSource The ormlite database connection source.
     */
    public void createTables(ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PhotoMarker.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // onCreate cannot throw SQLException, so the failure is rethrown unchecked and opening
            // the database fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.v(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Only version 1 drops the table before recreating it. Any other old version goes straight
        // to onCreate without a drop.
        if (oldVersion == 1) {
            Log.v(getClass().getName(), "Do the upgrading database from version " + oldVersion + " to "
                    + newVersion);
            // upgrade from version 1: drop the table and recreate it
            try {
                // The true flag ignores errors when the table is missing. All stored markers are
                // lost here.
                TableUtils.dropTable(connectionSource, PhotoMarker.class, true);
                onCreate(db, connectionSource);
            } catch (SQLException e) {
                // A failed drop is only printed, and the upgrade still returns normally.
                e.printStackTrace();
            }
        } else {
            // newVersion is not checked; onCreate is invoked for all other upgrades
            onCreate(db, connectionSource);
        }

    }

    public Dao<PhotoMarker, String> getPhotoMarkerDao() {
        if (null == mPhotoMarkerDao) {
            try {
                // On failure the field stays null, so callers get null and the next call tries
                // again.
                mPhotoMarkerDao = getDao(PhotoMarker.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mPhotoMarkerDao;
    }

    @Override
    public void close() {
        super.close();
        // Reset so that a call after close() fetches a fresh DAO instead of reusing one bound to
        // the closed helper.
        mPhotoMarkerDao = null;
    }

    /**
     * Force a database to drop all tables and re-create them if necessary.
     *
     * NOTE: No upgrades are done.
     *
     * @param connectionSource The ormlite database connection source.
     */
    public void clearAllTables(ConnectionSource connectionSource) throws SQLException {
        // Drop must come first; every row is lost and the tables come back empty at the current
        // schema.
        dropAllTables(connectionSource);
        createTables(connectionSource);

    }

    /**
     * Drop all of the tables so we do an upgrade-style removal of all of the data and a recreation
     * of the data.
     *
     * @param connectionSource The ormlite database connection source.
     * @throws SQLException when dropping a table fails
     */
    public void dropAllTables(ConnectionSource connectionSource) throws SQLException {
        TableUtils.dropTable(connectionSource, PhotoMarker.class, true);
    }
}
