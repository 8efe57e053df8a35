/*
 * Shared constants: the key of an intent extra, several millisecond intervals, and small enums for
 * alert states, data sources and picker selection states.
 */
package com.lorvivel.android.consts;

public class Consts {
    public static String extraType = "com.lorvivel.android.EXTRA_TYPE";

    /**
     * 25 minutes is 1,500,000 ms and 30 minutes is 1,800,000 ms. Both products are computed as int
     * and then widened to long, which is fine because they stay far below the int limit.
     */
    public static long intervalShort = 25 * 60 * 1000;
    public static long intervalLong = 30 * 60 * 1000;
    public static long intervalMinute = 60 * 1000l;

    public static long intervalNormal = 15 * 60 * 1000;

    /**
     * Holds the same 900,000 ms (15 minutes) as intervalNormal.
     */
    public static long intervalDefault = 15 * 60 * 1000l;

    /**
     * Delay of the sync that Tracker schedules after a detected event: 15 minutes.
     */
    public static final long SYNC_INTERVAL_MILLIS = 15 * 60 * 1000L;

    public static enum LorvivelStateAlert {
        None, Permission, Sensor;
    }

    public static enum Source {
        continuous, onChange
    }

    public static enum PickersSelection {
        People, Places, Activities, Services, Account, Date, Time, Name, None, NodeWasAddedAndLabeled
    }

    static public enum PickersCookie {
        None, UpdatePerson, UpdatePlaceFromFreeLabel, NewPlace
    }
    public final static class Holder {

    }
}
