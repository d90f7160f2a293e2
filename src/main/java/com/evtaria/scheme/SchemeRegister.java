/*
 * A process-wide flag that is false until init() sets it to true, which isRuningMainActivity()
 * then reports.
 */
package com.evtaria.scheme;

public class SchemeRegister {

    private static boolean isRuningForMainActivity = false;

    public static void init() {
        isRuningForMainActivity = true;
    }

    public static boolean isRuningMainActivity() {
        return isRuningForMainActivity;
    }
}
