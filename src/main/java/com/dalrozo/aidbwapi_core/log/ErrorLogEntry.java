/*
 * Holds one queued error; its public fields become the JSON keys when ErrorLogger writes a batch,
 * with timestamp in epoch milliseconds.
 */
package com.dalrozo.aidbwapi_core.log;

public class ErrorLogEntry {
    public long timestamp;
    public String target;
    public String errorType;
    public String message;

    public ErrorLogEntry(long timestamp, String target, String errorType, String message) {
        this.timestamp = timestamp;
        this.target = target;
        this.errorType = errorType;
        this.message = message;
    }
}
