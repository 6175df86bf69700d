/*
 * Keeps the proximity code and accuracy last recorded for one beacon major/minor key, together
 * with the place or exhibitor entries mapped to that key.
 */
package jp.co.prineza.myschedule.beacon;

import java.util.ArrayList;

public class BeaconKaijoTenjiRange {
    /**
     * Holds the holder's proximity code: 0, 1 or 2, or Integer.MAX_VALUE for unknown.
     */
    private int Proximity_;
    private float Accuracy_;
    /**
     * Stored as passed, not copied; the holder appends entries to it through getKaijoTenjiDataList
     * after construction.
     */
    private ArrayList<KaijoTenjiData> KaijoTenjiDataList_ = null;

    public BeaconKaijoTenjiRange(){

    }

    public BeaconKaijoTenjiRange(int proximity, float accuracy, ArrayList<KaijoTenjiData> kaijotenjidata) {
        this.Proximity_ = proximity;
        this.Accuracy_ = accuracy;
        this.KaijoTenjiDataList_ = kaijotenjidata;
    }

    public int getProximity() {
        return this.Proximity_;
    }

    public void setProximity(int proximity) {
        this.Proximity_ = proximity;
    }

    public float getAccuracy() {
        return this.Accuracy_;
    }

    public void setAccuracy(float accuracy) {
        this.Accuracy_ = accuracy;
    }

    public ArrayList<KaijoTenjiData> getKaijoTenjiDataList() {
        return this.KaijoTenjiDataList_;
    }

    public void setKaijoTenjiData_(ArrayList<KaijoTenjiData> kaijotenjidatalist) {
        this.KaijoTenjiDataList_ = kaijotenjidatalist;
    }
}
