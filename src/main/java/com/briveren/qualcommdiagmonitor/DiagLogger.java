/*
 * Both methods discard their message, so logging calls have no effect.
 */
package com.briveren.qualcommdiagmonitor;

public class DiagLogger {

    public void warning(String str)
    {
    }

    public void info(String str)
    {
    }
}
