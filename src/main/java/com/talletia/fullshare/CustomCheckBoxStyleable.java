/*
 * Holds an attribute id array for a custom check box, plus index constants for its title, checked
 * and unchecked entries.
 */
package com.talletia.fullshare;

public final class CustomCheckBoxStyleable {
    public static final int[] CustomCheckBox = {
            2130771968,
            2130771969,
            2130771970
    };

    /**
     * These indexes are positions in the CustomCheckBox array above, from 0 to 2.
     */
    public static final int CustomCheckBox_title = 0;
    public static final int CustomCheckBox_checkinfo = 1;
    public static final int CustomCheckBox_uncheckinfo = 2;
}
