/*
 * Orders objects by the number in their string form: underscores are removed first, so "12_5" is
 * compared as 125, and Long.compare on the two long values gives the result.
 */
package com.dalrilor.bibinotes.comparator;

import com.dalrilor.bibinotes.common.Util;

import java.util.Comparator;

public class StringComparator implements Comparator {
    /**
     * 对String类型数组进行2个对象的比较大小。
     *
     * @param arg0  第一个对象
     * @param arg1  另一个对象
     * @return 是一个int值。
     */
    @Override
    public int compare(Object arg0, Object arg1) {
        // 将这两个对象强制转换成String型
        String v0 = Util.getStrbyobj(arg0).replace("_", "");
        String v1 = Util.getStrbyobj(arg1).replace("_", "");

        return Long.compare(Util.getLongByStr(v0), Util.getLongByStr(v1));

    }

    /**
     * equals returns false for every argument, including the comparator itself.
     */
    @Override
    public boolean equals(Object arg0) {
        return false;
    }
}
