/*
 * Holds permission name strings as constants in a nested permission class, for code to reference.
 */
package com.brinovio.apps;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final java.lang.String JPUSH_MESSAGE="com.brinovio.apps.permission.JPUSH_MESSAGE";
    }
}
