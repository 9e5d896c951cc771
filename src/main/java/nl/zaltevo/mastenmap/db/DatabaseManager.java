package nl.zaltevo.mastenmap.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import nl.zaltevo.mastenmap.model.PhotoMarker;

/**
 * A Singleton for centralize access to the SQLlite local database. A singleton is easy
 * to handle if you want to keep the local database as long as the app is running.
 */
public class DatabaseManager {

    /**
     * Null until init or getInstance(Context) runs, and null again after release().
     */
    static private DatabaseManager instance;

    static public void init(Context ctx) {
        if (null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    /**
     * Returns null if init was never called or release() has run.
     */
    static public DatabaseManager getInstance() {
        return instance;
    }

    static public DatabaseManager getInstance(Context ctx) {
        if (null == instance) {
            init(ctx);
        }
        return instance;
    }

    static public void release() {
        if (null != instance) {
            // Closing the helper also clears its cached DAO. A later use needs init again.
            instance.getHelper().close();
            instance = null;
        }
    }

    /**
     * Clears all of the tables in the database. This is mostly a clear-all data feature.
     *
     * <b>CAUTION</b>: This drops all of the tables and then re-creates them. This is different then deleting all of
     * the data.
     * 
     * @param context used to create the instance if needed
     * @return true if the tables were cleared
     */
    static public boolean clearAll(Context context) {
        boolean success = true;
        if (null == instance) {
            // Creates the instance so the dereferences below cannot hit null.
            getInstance(context);
        }

        ConnectionSource connection = instance.getHelper().getConnectionSource();

        try {
            // Drops and recreates the table, so every stored marker is removed.
            instance.getHelper().clearAllTables(connection);
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    private DatabaseHelper helper;

    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Returns the marker with this id, or null when none matches or the query fails.
     */
    public PhotoMarker getPhotoMarker(String id) {
        Dao<PhotoMarker, String> dao = this.getHelper().getPhotoMarkerDao();
        PhotoMarker photoMarker = null;
        try {
            photoMarker = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return photoMarker;
    }

    public boolean createOrUpdatePhotoMarker(PhotoMarker dataObject) {
        boolean success = false;
        try {
            final Dao<PhotoMarker, String> dao = this.getHelper().getPhotoMarkerDao();
            Dao.CreateOrUpdateStatus status = dao.createOrUpdate(dataObject);
            // True when a row was inserted or changed. An exception also yields false.
            if (status.getNumLinesChanged() > 0) {
                success = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return success;
    }

    public boolean updatePhotoMarker(PhotoMarker update) {
        boolean success = false;
        try {
            final Dao<PhotoMarker, String> dao = this.getHelper().getPhotoMarkerDao();
            // Matches the row by id. When no row has that id, 0 rows change and false is returned.
            int status = dao.update(update);
            if (status > 0) {
                success = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Delete a single object. The result should be 1. The method returns true only if it deletes one and only object.
     * All others (including 0) returns false.
     * 
     * @param photoMarkerId id of the marker to delete
     * @return true if exactly one row was deleted
     */
    public boolean deletePhotoMarker(String photoMarkerId) {
        boolean success = true;
        try {
            final Dao<PhotoMarker, String> dao = this.getHelper().getPhotoMarkerDao();
            int updates = dao.deleteById(photoMarkerId);
            // Both 0 (unknown id) and more than 1 give false.
            if (updates != 1) {
                success = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            success = false;
        }
        return success;

    }

    /**
     * Returns a list of the PhotoMarkers from the local database.
     * @return the markers, or null if there are none
     */
    public List<PhotoMarker> getPhotoMarkerList() {
        List<PhotoMarker> photoMarkers = null;
        try {
            final Dao<PhotoMarker, String> dao = this.getHelper().getPhotoMarkerDao();
            // An empty table yields null rather than an empty list, as does a failed query, so
            // callers must check for null.
            if (dao.countOf() > 0) {
                photoMarkers = dao.queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return photoMarkers;
    }

}
