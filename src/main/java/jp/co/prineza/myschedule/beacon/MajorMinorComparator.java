/*
 * Orders beacons by major ascending, then by minor ascending, so after sorting all readings of one
 * major/minor pair sit next to each other.
 */
package jp.co.prineza.myschedule.beacon;

import java.io.Serializable;
import java.util.Comparator;

import jp.selnerex.android.ble.beacon.Beacon;

public class MajorMinorComparator implements Comparator<Beacon>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(Beacon lhs, Beacon rhs) {
        // Starting at -1 covers lmajor < rmajor without a branch of its own; for example, majors 1
        // and 2 return -1.
        int i = -1;
        int lmajor = lhs.getMajor();
        int rmajor = rhs.getMajor();

        if(lmajor >= rmajor) {
            if(lmajor > rmajor) {
                i = 1;
            } else {
                int lminor = lhs.getMinor();
                int rminor = rhs.getMinor();

                if(lminor < rminor) {
                    i = -1;
                } else if(lminor > rminor) {
                    i = 1;
                } else {
                    i = 0;
                }
            } // else-2
        } // if-1

        return i;
    }	// compare()
}
