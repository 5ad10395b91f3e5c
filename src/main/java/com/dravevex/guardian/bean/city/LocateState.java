/*
 * Integer codes for the three states of a location lookup: locating, success, failed.
 */
package com.dravevex.guardian.bean.city;

public class LocateState {
    public static final int LOCATING = 111;
    public static final int SUCCESS = 888;
    public static final int FAILED = 666;
}
