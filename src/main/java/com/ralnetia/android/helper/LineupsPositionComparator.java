/*
 * Orders lineup players so that those with a position come first, in ascending position order,
 * followed by those without one, which compare equal to each other.
 */
package com.ralnetia.android.helper;

import com.ralnetia.android.data.LineupsPlayerData;

import java.util.Comparator;

public class LineupsPositionComparator implements Comparator<LineupsPlayerData> {


    @Override
    public int compare(LineupsPlayerData lineupsPlayerData, LineupsPlayerData lineupsPlayerData2) {
        int result = 0;
        if (lineupsPlayerData.hasPosition() || lineupsPlayerData2.hasPosition()) {
            if (!lineupsPlayerData.hasPosition() && lineupsPlayerData2.hasPosition()) {
                result = 1;
            } else if (lineupsPlayerData.hasPosition() && !lineupsPlayerData2.hasPosition()) {
                result = -1;
            } else if (lineupsPlayerData.getPosition() < lineupsPlayerData2.getPosition()) {
                result = -1;
            } else if (lineupsPlayerData.getPosition() > lineupsPlayerData2.getPosition()) {
                result = 1;
            }
        }
        return result;
    }
}
