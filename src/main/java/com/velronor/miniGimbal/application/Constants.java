/*
 * Holds a process-wide debug flag that MyApplication.onCreate switches on at startup.
 */
package com.velronor.miniGimbal.application;

public class Constants {

    public static boolean DEBUG = false;
}
