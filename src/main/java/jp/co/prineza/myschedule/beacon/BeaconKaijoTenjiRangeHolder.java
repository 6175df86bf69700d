/*
 * Builds a map from the local SQLite database, from each beacon's packed major/minor key to the
 * places or exhibitors it marks, then keeps each entry's proximity and accuracy current from
 * ranging results. createBeaconKaijoTenjiRange must run first: until it fills the map,
 * updateBeaconKaijoTenjiRange returns false without looking at any beacon. Each update sorts the
 * beacons by major and minor so that readings of one key sit together. A proximity change raises a
 * flag that stays up until getKaijoTenjiRangeHolder hands out the live map.
 */
package jp.co.prineza.myschedule.beacon;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

import jp.selnerex.android.ble.beacon.Beacon;
import jp.co.prineza.myschedule.model.MySQLiteOpenHelper;
import jp.co.prineza.myschedule.model.util.TenjiUtil;

public class BeaconKaijoTenjiRangeHolder {
    private final boolean DEBUG = false;
    private final String LOG_TAG = "BeaconActivity";
    private final String LOG_NAME = BeaconKaijoTenjiRangeHolder.class.getSimpleName() + ".";
    /**
     * Keyed by getKey(major, minor). Entries are created only by createBeaconKaijoTenjiRange and
     * are then changed in place by updateBeaconKaijoTenjiRange.
     */
    private SparseArray<BeaconKaijoTenjiRange> BeaconKaijoTenjiRangeMap_ = new SparseArray<BeaconKaijoTenjiRange>();
    /**
     * Set when an update changes a proximity and cleared only by getKaijoTenjiRangeHolder, so read
     * it before fetching the map.
     */
    private boolean IsUpdateBeaconKaijoTenjiRange_ = false;
    /**
     * Proximity codes grow with distance, so a smaller code means closer; the update logic
     * compares them with < and >.
     */
    private final int BEACON_IMMEDIATE = 0;
    private final int BEACON_NEAR = 1;
    private final int BEACON_FAR = 2;
    /**
     * Integer.MAX_VALUE lies above every known code, so a freshly built entry differs from, and is
     * beaten by, any Immediate, Near or Far reading.
     */
    public final int BEACON_UNKNOWN = Integer.MAX_VALUE;
    /**
     * Starting accuracy for new entries; any measured accuracy compares below it.
     */
    private final float BEACON_ACCURACY_UNKNOWN = Float.MAX_VALUE;

    /**
     * Indexed by beacon major: major 1 gives place and major 2 gives exhibitor. getKaijoTenjiData
     * rejects major 0 and every major from 3 up before indexing, so slot 0 is never read.
     */
    final int[] BEACON_PLACE_EXHIBITOR_TABLE = {
            KaijoTenjiData.CATEGORY_NONE,
            KaijoTenjiData.CATEGORY_PLACE,
            KaijoTenjiData.CATEGORY_EXHIBITOR
    };

    public BeaconKaijoTenjiRangeHolder() {

    }

    /**
     * Returns false only when the database cannot be opened; otherwise it returns true, even when
     * no row yields an entry. The map is not cleared first, so a second run appends every row's
     * entry again to the existing lists.
     */
    public boolean createBeaconKaijoTenjiRange(Context context) {
        MySQLiteOpenHelper helper = new MySQLiteOpenHelper(context);
        boolean result = false;
        SQLiteDatabase db;

        try {
            db = helper.getReadableDatabase();
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, LOG_NAME + "createBeaconKaijoTenjiRange() getReadableDatabase() failed.");
            result = false;
            if(result) {
                helper.close();
            }

            return result;
        }

        // mst_beaconテーブルをmajor,minorの昇順にSELECTする結果を利用する
        String query = getSQLiteQuery();
        // Rows come ordered by major and minor. The left joins keep beacon rows that match no
        // place or exhibitor. getKaijoTenjiData returns null for rows whose id reads as 0 or whose
        // name is null, and those rows add nothing.
        Cursor cursor = db.rawQuery(query, null);

        // カラムインデックスを取得
        final int MAJOR_INDEX = cursor.getColumnIndex("major");
        final int MINOR_INDEX = cursor.getColumnIndex("minor");
        int major = 0;
        int minor = 0;
        int key = 0;
        KaijoTenjiData kaijotenjidata;

        // Each row gives at most one entry; rows that share a major/minor pair all go into that
        // key's list, in query order.
        while(cursor.moveToNext()) {
            major = cursor.getInt(MAJOR_INDEX);
            //　majorとminorで合成されるkey項目の作成。mapにもkeyとして設定する
            minor = cursor.getInt(MINOR_INDEX);
            key = getKey(major, minor);

            // カラムインデックスを取得後、Cursorからデータを取得する
            kaijotenjidata = getKaijoTenjiData(cursor, major);

            // ブース名が空の場合、出展社IDからカテゴリ名を取得する
            if(kaijotenjidata != null) {
                String areaboothname = kaijotenjidata.getExhibitorBoothName();

                // Place entries never get a booth name, so theirs is null here. Only an exhibitor
                // whose area/booth text came out as exactly an empty string falls back to its
                // category name.
                if("".equals(areaboothname)) {
                    int exhibitorid = kaijotenjidata.getPlaceExhibitorId();
                    String kaijoquery = getTenjiKaijoQuery();
                    // The exhibitor id is bound to the query's single placeholder. Only the first
                    // result row is read; the query has no ORDER BY, so with several categories
                    // SQLite decides which name is used.
                    Cursor kaijocursor = db.rawQuery(kaijoquery, new String[]{Integer.toString(exhibitorid)});
                    boolean KaijoCursor_moveToFirst = kaijocursor.moveToFirst();

                    if(KaijoCursor_moveToFirst) {
                        try {
                            areaboothname = kaijocursor.getString(0);
                            // A null category name leaves the empty booth text in place.
                            if (areaboothname != null) {
                                kaijotenjidata.setExhibitorBoothName(areaboothname);
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, LOG_NAME + "createBeaconKaijoTenjiRange() cursor.getString() Exception.");
                        }
                    }

                    kaijocursor.close();
                }
            }

            // kaijotenjidataがnullではない場合のみ処理する
            if(kaijotenjidata != null) {

                // BeaconKaijoTenjiRangeMap_にkeyが存在しない場合はnewして設定する
                BeaconKaijoTenjiRange bcnktrange = BeaconKaijoTenjiRangeMap_.get(key);

                // A new key starts with unknown proximity and accuracy, so the first ranged
                // reading for it counts as a change.
                if (bcnktrange == null) {
                    int proximity = BEACON_UNKNOWN;
                    float accuracy = BEACON_ACCURACY_UNKNOWN;
                    ArrayList<KaijoTenjiData> kaijotenjidatalist = new ArrayList<KaijoTenjiData>();
                    kaijotenjidatalist.add(kaijotenjidata);

                    BeaconKaijoTenjiRange bcnktrange1 = new BeaconKaijoTenjiRange(proximity, accuracy, kaijotenjidatalist);
                    BeaconKaijoTenjiRangeMap_.put(key, bcnktrange1);
                } else {
                    ArrayList<KaijoTenjiData> kaijotenjidatalist = bcnktrange.getKaijoTenjiDataList();
                    kaijotenjidatalist.add(kaijotenjidata);
                }
            }
        }   // while
        cursor.close();
        helper.close();

        result = true;
        return result;
    }   // createBeaconKaijoTenjiRange()

    // Ranging中のBeaconの接近度とAccuracyをHolder内のデータに反映する。
    // 接近度を更新した場合はtrueを返す
    public boolean updateBeaconKaijoTenjiRange(BeaconWatcher.RegionStateHolder bcnrsh) {
        boolean result = false;

        // mapのsizeが0の場合、Beacon情報は不要と判断しreturnする
        if (BeaconKaijoTenjiRangeMap_.size() == 0) {
            return result;
        }

        if ((bcnrsh == null) || (!bcnrsh.isRanging())) {
            return result;
        }

        ArrayList<Beacon> beacons = bcnrsh.getBeacons();
        if (beacons == null) {
            return result;
        }

        // Sorting puts all readings of one major/minor pair next to each other, which the setkey
        // logic below relies on. The list returned by getBeacons is sorted in place.
        Collections.sort(beacons, new MajorMinorComparator());
        // Key of the previous beacon handled. Its start value 0 never matches a stored key,
        // because only majors 1 and 2 produce entries.
        Integer setkey = 0;

        // 以下はホルダー内のデータ(以降Holder)とリージョンステートホルダー内のデータ(以降rsh)をマッチングして処理を
        // 振り分けている
        for (Beacon bcn : beacons) {
            // keyをMajorとMinorから生成する
            Integer key = getKey(bcn.getMajor(), bcn.getMinor());

            // Bcnの接近度とAccuracy
            int bcnproximity = getProximity(bcn.getProximity());
            float bcnaccuracy = (float) bcn.getAccuracy();

            // Holderでkeyを使ってObjectを取得
            BeaconKaijoTenjiRange brange = BeaconKaijoTenjiRangeMap_.get(key);
            if (brange == null) {
                continue;
            }

            // setkeyがkeyと同じなのは前回処理したものと同じMajor/Minorであり、
            // 距離とaccuracyを比較し勝っていれば、proximityとaccuracyを更新する
            // 異なっていれば距離が変化した場合に、proximityとaccuracyを更新する
            if (!setkey.equals(key)) {
                // On the first reading of a key in this batch, proximity and accuracy are replaced
                // only when the proximity code changed; a new accuracy with the same code is not
                // stored here. Example: stored Near (1) and a first reading of Far (2) store Far
                // with its accuracy and make the method return true.
                if (brange.getProximity() != bcnproximity) {
                    brange.setProximity(bcnproximity);
                    brange.setAccuracy(bcnaccuracy);

                    BeaconKaijoTenjiRangeMap_.put(key, brange);
                    result = true;
                    IsUpdateBeaconKaijoTenjiRange_ = true;
                }

                // 処理したkeyをsetkeyに設定する
                setkey = key;
                continue;
            }

            // keyとsetkeyが等しい場合
            if (brange.getProximity() > bcnproximity) {
                // A later reading of the same key wins if it is closer. Example: a batch holds Far
                // then Near for one key; the first sets Far (2), and this one sees 2 > 1 and sets
                // Near.
                brange.setProximity(bcnproximity);
                brange.setAccuracy((float) bcn.getAccuracy());

                BeaconKaijoTenjiRangeMap_.put(key, brange);
                result = true;
                IsUpdateBeaconKaijoTenjiRange_ = true;

                continue;
            }

            // 接近度が等しくAccuracyが勝っている場合
            if ((brange.getProximity() == bcnproximity) && (brange.getAccuracy() > bcnaccuracy)) {
                // The same code with a smaller accuracy replaces only the accuracy; this sets
                // neither result nor the flag.
                brange.setAccuracy((float) bcn.getAccuracy());

                BeaconKaijoTenjiRangeMap_.put(key, brange);
            }
            continue;
        }

        return result;
    }	//updateBeaconKaijoTenjiRange()

    /**
     * Hands out the live map, not a copy, and clears the update flag, so callers holding it see
     * later updates as they happen.
     */
    public SparseArray<BeaconKaijoTenjiRange> getKaijoTenjiRangeHolder() {
        IsUpdateBeaconKaijoTenjiRange_ = false;
        return BeaconKaijoTenjiRangeMap_;
    }	//getKaijoTenjiRangeHolder()

    public boolean IsUpdateBeaconKaijoTenjiRange()
    {
        return IsUpdateBeaconKaijoTenjiRange_;
    }

    /**
     * Example: major 2 and minor 5 give 0x00020005 (131077). Minor is cut to its low 16 bits, and
     * major bits above bit 15 are shifted out.
     */
    private int getKey(int major, int minor)
    {
        // 上位16bitにmajor、下位16bitにminorを設定する
        return ((major << 16) & ~0xFFFF) | (minor & 0xFFFF);
    }	//getKey()

    /**
     * Immediate, Near and Far map to 0, 1 and 2; any other value, null included, maps to
     * BEACON_UNKNOWN.
     */
    private int getProximity(Beacon.Proximity beaconproximity)
    {
        return (beaconproximity == Beacon.Proximity.Immediate) ? BEACON_IMMEDIATE :
                (beaconproximity == Beacon.Proximity.Near) ? BEACON_NEAR :
                        (beaconproximity == Beacon.Proximity.Far) ? BEACON_FAR	: BEACON_UNKNOWN;
    }

    /**
     * Builds one entry from the current cursor row: the category comes from the major, and the
     * name and ids come from the place or exhibitor columns. Returns null when the major is not 1
     * or 2, when the id reads as 0, when the name is null, or when reading the id or name throws.
     */
    private KaijoTenjiData getKaijoTenjiData(Cursor cursor, int major)
    {
        KaijoTenjiData ktdata = new KaijoTenjiData();
        int placeid = 0;
        String name = null;

        final int KAIJONAME_INDEX = cursor.getColumnIndex("kaijo_name");
        final int COMPANY_INDEX = cursor.getColumnIndex("company");
        final int AREA_INDEX = cursor.getColumnIndex("area");
        final int BOOTH_INDEX = cursor.getColumnIndex("booth");
        final int KAIJOID_INDEX = cursor.getColumnIndex("pk_mst_kaijo");
        final int EXHIBITORID_INDEX = cursor.getColumnIndex("pk_trn_exhibitor");

        // EXIBITORは出展社ID(pk_trn_exhibitor)を使って取得していく

        if((major > 0) && (major < BEACON_PLACE_EXHIBITOR_TABLE.length)) {
            ktdata.setCategory(BEACON_PLACE_EXHIBITOR_TABLE[major]);
        } else {
            ktdata.setCategory(KaijoTenjiData.CATEGORY_NONE);
            Log.e(LOG_TAG, LOG_NAME + "getKaijoTenjiData() BEACON_PLACE_EXHIBITOR_TABLE unmatch.");
            ktdata = null;
            return ktdata;
        }
        int categoty = ktdata.getCategory();

        switch (categoty) {
            case KaijoTenjiData.CATEGORY_NONE:
                break;
            case KaijoTenjiData.CATEGORY_PLACE:
                try {
                    // For a place, the pk_mst_kaijo value is both the entry id and the map id that
                    // the list's map button passes on.
                    placeid = cursor.getInt(KAIJOID_INDEX);
                    if (placeid != 0) {
                        name = cursor.getString(KAIJONAME_INDEX);
                        if (name != null) {
                            ktdata.setName(name);
                            ktdata.setPlaceExhibitorId(placeid);
                            ktdata.setPlaceExhibitorMapId(placeid);
                        } else {
                            ktdata = null;
                        }
                    } else {
                        ktdata = null;
                    }
                } catch(Exception e){
                    Log.e(LOG_TAG, LOG_NAME + "getKaijoTenjiData() cursor.getInt() placeid/kaijo name index Exception.");

                    ktdata = null;
                }
                break;
            case KaijoTenjiData.CATEGORY_EXHIBITOR:
                try {
                    int exhibitorid = cursor.getInt(EXHIBITORID_INDEX);
                    if (exhibitorid != 0) {
                        String exhibitorname = cursor.getString(COMPANY_INDEX);
                        if (exhibitorname != null) {
                            ktdata.setName(exhibitorname);
                            ktdata.setPlaceExhibitorId(exhibitorid);
                            ktdata.setPlaceExhibitorMapId(exhibitorid);
                            // A failure here only leaves the booth name null; the exhibitor entry
                            // is still returned.
                            try {
                                String areaname = cursor.getString(AREA_INDEX);
                                String boothname = cursor.getString(BOOTH_INDEX);
                                ktdata.setExhibitorBoothName(TenjiUtil.getAreaBooth(areaname, boothname));
                            } catch(Exception e) {
                                Log.e(LOG_TAG, LOG_NAME + "getKaijoTenjiData() cursor.getString() areaname/boothname Exception");
                            }
                        } else {
                            ktdata = null;
                        }
                    } else {
                        ktdata = null;
                    }
                } catch(Exception e){
                    Log.e(LOG_TAG, LOG_NAME + "getKaijoTenjiData() cursor.getInt() exhibitorid/exhibitor name Exception.");

                    ktdata = null;
                }
                break;
            default:
                break;
        }

        return ktdata;
    }	// getKaijoTenjiData()

    /**
     * Beacons are joined to both mst_kaijo and trn_exhibitor on the same foreign key, so each row
     * carries place and exhibitor columns and the major decides which ones are used.
     */
    private String getSQLiteQuery()
    {
        String[] querywords = { "SELECT", "major,minor,kaijo_name,pk_mst_kaijo,company,area,booth,pk_trn_exhibitor", "FROM", "mst_beacon",
                "LEFT OUTER JOIN", "mst_kaijo", "ON", "mst_beacon.fk_kaijo_exhibitor = mst_kaijo.pk_mst_kaijo",
                "LEFT OUTER JOIN", "trn_exhibitor", "ON", "mst_beacon.fk_kaijo_exhibitor = trn_exhibitor.pk_trn_exhibitor",
                "ORDER BY", "major,minor"};

        StringBuilder sb = new StringBuilder(querywords[0]);
        for(int i = 1; i < querywords.length; i++) {
            sb.append(" ");
            sb.append(querywords[i]);
        }

        return sb.toString();
    }

    /**
     * Its single ? placeholder takes the exhibitor id passed as the selection argument.
     */
    private String getTenjiKaijoQuery()
    {
        // 出展社IDから出展社カテゴリを辿り、カテゴリ名を取得する
        String[] querywords = { "SELECT", "category_name",
                "FROM", "mst_exhibitor_category",
                "INNER JOIN", "trn_exhibitor_category",
                "ON", "mst_exhibitor_category.pk_mst_exhibitor_category = trn_exhibitor_category.fk_mst_exhibitor_category",
                "INNER JOIN", "trn_exhibitor",
                "ON", "trn_exhibitor_category.fk_trn_exhibitor = trn_exhibitor.pk_trn_exhibitor",
                "WHERE", "trn_exhibitor.pk_trn_exhibitor = ?" };

        StringBuilder sb = new StringBuilder(querywords[0]);
        for(int i = 1; i < querywords.length; i++) {
            sb.append(" ");
            sb.append(querywords[i]);
        }

        return sb.toString();
    }	//getTenjiKaijoQuery()
}
