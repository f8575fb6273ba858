/*
 * Comparator that orders map entries by the InstallationCount in their value table, highest first.
 */
package com.calvodex.common.util;

import com.calvodex.sdpod.v3api.utils.CommonUtil;

import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class SortByCountReverse implements Comparator<Map.Entry<String, Hashtable>> {

    @Override
    public int compare(Map.Entry<String, Hashtable> entry1, Map.Entry<String, Hashtable> entry2) {
        // Invalid entries sort after valid ones, and two invalid entries tie.
        if (CommonUtil.isValid(entry1)) {
            if (CommonUtil.isValid(entry2)) {
                // An entry whose value table is invalid keeps count -1, so it sorts after any
                // entry whose count is zero or more.
                long m1Count = -1;
                long m2Count = -1;
                Hashtable module1 = entry1.getValue();
                if (CommonUtil.isValid(module1)) {
                    m1Count = CommonUtil.getLongValue(module1.get("InstallationCount"));
                }
                Hashtable module2 = entry2.getValue();
                if (CommonUtil.isValid(module2)) {
                    m2Count = CommonUtil.getLongValue(module2.get("InstallationCount"));
                }
                // Negating flips the order: counts 10 and 3 give Long.compare 1, which is returned
                // as -1, so 10 comes first.
                return (Long.compare(m1Count, m2Count)) * -1;
            } else {
                return -1;
            }
        } else {
            if (CommonUtil.isValid(entry2)) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
