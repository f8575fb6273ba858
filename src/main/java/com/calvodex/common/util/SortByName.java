/*
 * Comparator that sorts maps by their "text" value, ignoring case.
 */
package com.calvodex.common.util;

import com.calvodex.sdpod.v3api.utils.CommonUtil;

import java.util.Comparator;
import java.util.Map;

public class SortByName implements Comparator<Map> {

    @Override
    public int compare(Map map1, Map map2) {
        // An invalid map sorts before a valid one, the reverse of SortByCountReverse, and two
        // invalid maps tie.
        if (CommonUtil.isValidMap(map1)) {
            if (CommonUtil.isValidMap(map2)) {
                String text1 = CommonUtil.getString(map1.get("text"));
                String text2 = CommonUtil.getString(map2.get("text"));
                // A map whose text fails the validity check sorts before any map with valid text.
                // Case is ignored, so "apple" sorts before "Banana".
                if (CommonUtil.isValidString(text1)) {
                    if (CommonUtil.isValidString(text2)) {
                        return text1.compareToIgnoreCase(text2);
                    } else {
                        return 1;
                    }
                } else {
                    if (CommonUtil.isValidString(text2)) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            } else {
                return 1;
            }
        } else {
            if (CommonUtil.isValidMap(map2)) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
