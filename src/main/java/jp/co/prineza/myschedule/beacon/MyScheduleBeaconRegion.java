/*
 * Builds and holds one shared set of beacon regions read from the local SQLite database.
 * createBeaconRegionMap reads a UUID string from the sys_settei row whose pk_sys_settei is "3",
 * then reads each distinct major from mst_beacon and makes one BeaconRegion per major, keyed by a
 * name made from that UUID and the major. After the map is filled, the names are sorted and the
 * region list is built in that same order, so getRegionNames and getRegions match index by index.
 * Callers get the object through getInstance and must call createBeaconRegionMap before the lists
 * hold anything.
 */
package jp.co.prineza.myschedule.beacon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

import jp.selnerex.android.ble.beacon.BeaconRegion;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;

public class MyScheduleBeaconRegion {

    private final boolean DEBUG = false;
    private final boolean DEBUG_TRACE = false;
    private final String LOG_TAG = "BeaconActivity";
    private final String LOG_NAME = MyScheduleBeaconRegion.class.getSimpleName() + ".";

    /**
     * Created lazily by getInstance; releaseInstance only clears this reference, so a caller still
     * holding the old object keeps its filled map.
     */
    static MyScheduleBeaconRegion MyScheBeaconRegion_ = null;

    /**
     * Keyed by the name from getName; two majors giving the same name would leave only the last
     * region put.
     */
    HashMap<String, BeaconRegion> BeaconRegionMap_;
    ArrayList<String> RegionNames_;
    /**
     * Parallel to RegionNames_: the element at each index is the region for the name at the same
     * index.
     */
    ArrayList<BeaconRegion> BeaconRegions_;

    private MyScheduleBeaconRegion() {
        BeaconRegionMap_ = new HashMap<>();
        RegionNames_ = new ArrayList<>();
        BeaconRegions_ = new ArrayList<>();
    }

    public static MyScheduleBeaconRegion getInstance() {
        if (MyScheBeaconRegion_ == null) {
            MyScheBeaconRegion_ = new MyScheduleBeaconRegion();
        }
        return MyScheBeaconRegion_;
    }

    /**
     * The next getInstance call then builds a new object with empty collections, so
     * createBeaconRegionMap must run again.
     */
    public void releaseInstance() {
        MyScheBeaconRegion_ = null;
    }

    public boolean createBeaconRegionMap(Context context) {

        boolean ret = true;

        // Once the map holds at least one region, later calls return true without touching the
        // database; if mst_beacon had no rows, the map stays empty and every call queries again.
        if (isBeaconRegionMap()) {
            return ret;
        }

        String beacon_uuid = getUUIDString(context);

        if (beacon_uuid == null) {

            Log.e(LOG_TAG, LOG_NAME + "createBeaconRegionMap() getUUIDString() failed.");
            return false;

        } else {

            // UUID.fromString throws IllegalArgumentException when the stored string is not in
            // UUID form, and that exception leaves this method uncaught.
            UUID beacon_region_uuid = UUID.fromString(beacon_uuid);
            MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
            SQLiteDatabase db = null;

            try {
                db = helper.getReadableDatabase();
            } catch (SQLiteException e) {
                Log.e(LOG_TAG, LOG_NAME + "createBeaconRegionMap() getReadableDatabase() failed.");
                if (db != null) { helper.close(); }
                return false;
            }

            String table = "mst_beacon";
            String[] columns = { "major" };

            // The distinct flag (true) makes each major value come back once.
            Cursor cursor = db.query(true, table, columns, null, null, null, null, null, null);

            int major = -1;
            // Never changed, so every region is built with minor -1.
            int minor = -1;
            int index = -1;

            String name = null;

            while (cursor.moveToNext()) {

                index = cursor.getColumnIndex("major");    // major番号
                major = cursor.getInt(index);

                name = getName(beacon_uuid, major);

                BeaconRegionMap_.put(name, new BeaconRegion(beacon_region_uuid, major, minor, name));
            }

            cursor.close();
            helper.close();

            // Must run before buildRegions, which walks RegionNames_ to order the regions.
            buildRegionNames(BeaconRegionMap_);
            buildRegions(BeaconRegionMap_);
        }

        return ret;
    }

    public boolean isBeaconRegionMap() {
        return BeaconRegionMap_.size() == 0 ? false : true;
    }

    public ArrayList<String> getRegionNames() {
        // Returns a new list, so callers changing it do not change the stored names; the same
        // holds for getRegions.
        return new ArrayList<>(RegionNames_);
    }

    public ArrayList<BeaconRegion> getRegions() {
        return new ArrayList<>(BeaconRegions_);
    }

    public BeaconRegion getRegion(String region_name) {
        // Returns null for a name that was never built.
        return BeaconRegionMap_.get(region_name);
    }

    /**
     * Returns null when the database cannot be opened, no row matches, the column holds null, or
     * reading it throws; otherwise the stored string.
     */
    private String getUUIDString(Context context) {
        String ret = null;

        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = null;

        try {
            db = helper.getReadableDatabase();
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, LOG_NAME + "getUUIDString() getReadableDatabase() failed.");
            if (db != null) { helper.close(); }
            return null;
        }

        String table = "sys_settei";
        String[] columns = { "beacon_uuid" };
        String selection = "pk_sys_settei=?";
        String[] selectionArgs = { "3" };

        Cursor cursor = db.query(true, table, columns, selection, selectionArgs, null, null, null, null);

        if (!cursor.moveToFirst()) {
            Log.e(LOG_TAG, LOG_NAME + "getUUIDString() moveToFirst() failed.");
            cursor.close();
            helper.close();
            return null;
        }

        int index = -1;

        index = cursor.getColumnIndex("beacon_uuid");
        try {
            ret = cursor.getString(index);
            if (ret == null) {
                cursor.close();
                helper.close();
                return null;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, LOG_NAME + "getUUIDString() cursor.getString() Exception.");
            cursor.close();
            helper.close();
            return null;
        }

        cursor.close();
        helper.close();

        return ret;
    }

    private String getName(String uuid, int major) {

        // The UUID must have at least four characters; for a UUID ending "1a2b" and major 7 the
        // name is "1a2b-0007", and major 12345 gives "1a2b-12345".
        String top = uuid.substring(uuid.length() - 4);
        String bottom = String.format("%04d", major);
        return top + "-" + bottom;
    }

    private void buildRegionNames(HashMap<String, BeaconRegion> map) {
        RegionNames_.addAll(map.keySet());
        // Sorts as strings; since every name shares the same first part, majors 0 to 9999 sort in
        // number order, while a longer major such as 10000 sorts before 2000.
        Collections.sort(RegionNames_);
    }


    private void buildRegions(HashMap<String, BeaconRegion> map) {

        for (String region_name : RegionNames_) {

            BeaconRegions_.add(map.get(region_name));
		}
	}
}
