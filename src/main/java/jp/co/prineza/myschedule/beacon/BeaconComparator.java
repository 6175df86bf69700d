/*
 * Orders KaijoTenjiData entries by proximity code ascending. Entries with equal proximity are
 * ordered by accuracy ascending, so the entry with the lowest proximity code and accuracy sorts
 * first.
 */
package jp.co.prineza.myschedule.beacon;

import java.io.Serializable;
import java.util.Comparator;

public class BeaconComparator implements Comparator<KaijoTenjiData>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(KaijoTenjiData lhs, KaijoTenjiData rhs) {
        // Starting at -1 covers the case lprox < rprox without a branch of its own; for example,
        // proximities 0 and 2 return -1.
        int i = -1;
        int lprox = lhs.getProximity();
        int rprox = rhs.getProximity();

        if(lprox >= rprox) {
            if(lprox > rprox) {
                i = 1;
            } else {
                float lacc = lhs.getAccuracy();
                float racc = rhs.getAccuracy();

                if(lacc < racc) {
                    i = -1;
                } else if(lacc > racc) {
                    i = 1;
                } else {
                    i = 0;
                }
            } // else-2
        } // if-1

        return i;
    }	// compare()
}
