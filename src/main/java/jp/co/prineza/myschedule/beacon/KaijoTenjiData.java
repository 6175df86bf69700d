/*
 * Plain record for one list entry. It holds a category, a display name, booth text, the id of the
 * place or exhibitor with the id its map opens on, and the proximity and accuracy that
 * BeaconComparator sorts by.
 */
package jp.co.prineza.myschedule.beacon;

public class KaijoTenjiData {
    /**
     * Values 1 and 2 equal the beacon majors that BeaconKaijoTenjiRangeHolder maps to place and
     * exhibitor; CATEGORY_NONE entries show as disabled message rows.
     */
    public static final int CATEGORY_NONE = 0;
    public static final int CATEGORY_PLACE = 1;
    public static final int CATEGORY_EXHIBITOR = 2;

    private int Category_;
    private String Name_;
    /**
     * Null for places. For exhibitors it holds the area/booth text or, when that is empty, a
     * category name.
     */
    private String ExhibitorBoothName_;

    private int PlaceExhibitorId_;      //   mst_kaijoにあるpk_mst_kaijo/trn_exhibitor pk_trn_exhibitor
    private int PlaceExhibitorMapId_;       // 地図のId。展示場はpk_mst_kaijo、出展社はpk_trn_exhibitor

    /**
     * Defaults to 0, the holder's code for immediate, until it is set.
     */
    private int Proximity_;
    private float Accuracy_;

    public KaijoTenjiData() {
    }

    public int getCategory() {
        return Category_;
    }

    public void setCategory(int category) {
        Category_ = category;
    }

    public String getName() {
        return Name_;
    }

    public void setName(String name) {
        Name_ = name;
    }

    public String getExhibitorBoothName() {
        return ExhibitorBoothName_;
    }

    public void setExhibitorBoothName(String exhibitorboothname) {
        ExhibitorBoothName_ = exhibitorboothname;
    }

    public int getPlaceExhibitorId() {
        return PlaceExhibitorId_;
    }

    public void setPlaceExhibitorId(int placeexhibitorid) {
        PlaceExhibitorId_ = placeexhibitorid;
    }

    public int getPlaceExhibitorMapId() {return PlaceExhibitorMapId_;}

    public void setPlaceExhibitorMapId(int placeexhibitormapid) {
        PlaceExhibitorMapId_ = placeexhibitormapid;
    }

    public int getProximity() {
        return Proximity_;
    }

    public void setProximity(int proximity) {
        Proximity_ = proximity;
    }

    public float getAccuracy() {
        return Accuracy_;
    }

    public void setAccuracy (float accuracy) {
        Accuracy_ = accuracy;
    }
}	//KaijoTenjiData class
