package com.zenletro.engineroom.nuheat.tools;

import com.zenletro.engineroom.nuheat.dataobjects.HMHolidayCollection;
import com.zenletro.engineroom.nuheat.dataobjects.HMIBoxStat;
import com.zenletro.engineroom.nuheat.dataobjects.HMProfileCollection;

/**
 * Statics class available to all areas of the framework to ensure data is available and
 *            can be used in an applicational manner and to ensure uniform data is used
 *            throught the application.
 */
public class HMStatics {
    /**
     * Filter names.
     */
    public static String             filterSwitch     = "SWITCH_HOLD_FILTER";
    public static String             filterCopyHold   = "COPY_HOLD_FILTER";
    public static String             filterTempHold   = "TEMP_HOLD_FILTER";
    public static String             filterHoliday    = "HOLIDAY_FILTER";
    public static String             filterSummer     = "SUMMER_FILTER";
    public static String             filterLock       = "LOCK_FILTER";
    /**
     * Copy of a particular device copied to fix direct parity issues in errors within
     *            overall framework usage.
     * @see HMIBoxStat
     */
    public static HMIBoxStat         roomDetails;
    /**
     * Copy of an entire array of HM Stats copied to fix direct parity issues in errors
     *            within overall framework usage.
     * @see HMIBoxStat
     */
    public static HMIBoxStat[]       statList;
    /**
     * Shared profile collection.
     * @see HMProfileCollection
     */
    public static HMProfileCollection collection      = null;
    /**
     * Shared holiday collection.
     * @see HMHolidayCollection
     */
    public static HMHolidayCollection collectionHoliday = null;
    /**
     * Shared copied byte data.
     */
    public static byte[]             copyArray;
    /**
     * PIN used for requests.
     */
    public static String             pin              = "";
    /**
     * Network connect type available for the curren connected network.
     */
    public static int                connectionType   = 1;
    /**
     * Current profile of the mcu
     */
    public static int profileID       = -1;
    /**
     * Current format needed to display entire appliucation correctly.
     */
    public static char tempformat      = 8451;
    public static int tempValue        = 0;
    /**
     * Class yes or no miscellaneous value used to deduce viewing ability of this
     *            application.
     */
    public static boolean isTablet = false;

    public static void setTempFormat(int t) {
        tempValue = t;
        if (t == 0) {
            // 8451 is U+2103 (degrees Celsius) and is used when t is 0.
            tempformat = 8451;
        } else {
            // Any other value selects 8457, U+2109 (degrees Fahrenheit).
            tempformat = 8457;
        }

    }

}
