/*
 * Declares the string name of the app's JPush message permission.
 */
package com.mivono.parking;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.mivono.parking.permission.JPUSH_MESSAGE";
    }
}
