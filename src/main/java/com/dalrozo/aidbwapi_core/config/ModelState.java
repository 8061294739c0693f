/*
 * Per-model cooldown, usage counters and penalty points. reset() clears all of them except the
 * lifetime totals.
 */
package com.dalrozo.aidbwapi_core.config;

public class ModelState {
    public long cooldownUntil = 0;
    public String lastErrorType = null;
    public int dailyCount = 0;
    public int minuteCount = 0;
    public transient int lastUsedDay = -1;
    public transient int lastUsedMinute = -1;
    public transient int penaltyPoints = 0;
    /**
     * Not touched by reset(), so these counters keep accumulating across resets.
     */
    public int totalSuccess = 0;
    public int totalFailures = 0;

    public void reset() {
        cooldownUntil = 0;
        lastErrorType = null;
        dailyCount = 0;
        minuteCount = 0;
        lastUsedDay = -1;
        lastUsedMinute = -1;
        penaltyPoints = 0;
    }
}
