/*
 * Gates requests per model: a model is usable only when it is enabled, out of cooldown, and under
 * its daily and per-minute limits. Limits of zero or less mean unlimited. Counters are reset
 * lazily whenever they are checked or consumed, with no timer.
 */
package com.dalrozo.aidbwapi_core.ai.limit;

import com.dalrozo.aidbwapi_core.config.ModelEntry;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

public class RateLimiter {

    public static boolean canRequest(ModelEntry model) {
        if (!model.enabled) return false;

        if (model.state.cooldownUntil > System.currentTimeMillis()) {
            return false;
        }

        // The reset must run before the limit checks; otherwise counts from an earlier day or
        // minute would still block the model.
        applyLazyReset(model);

        if (model.dailyLimit > 0 && model.state.dailyCount >= model.dailyLimit) {
            return false;
        }
        if (model.minuteLimit > 0 && model.state.minuteCount >= model.minuteLimit) {
            return false;
        }

        return true;
    }

    /**
     * Counters reset when the day or minute (counted from the epoch) differs from the last recorded
     * one; -1 means never used.
     */
    private static void applyLazyReset(ModelEntry model) {
        LocalDateTime now = LocalDateTime.now();
        // The day comes from the local date, while the minute treats local time as UTC; both are
        // only bucket numbers compared for change.
        int currentDay = (int) now.toLocalDate().toEpochDay();
        int currentMinute = (int) (now.toEpochSecond(ZoneOffset.UTC) / 60);

        if (model.state.lastUsedDay != -1 && model.state.lastUsedDay != currentDay) {
            model.state.dailyCount = 0;
        }
        if (model.state.lastUsedMinute != -1 && model.state.lastUsedMinute != currentMinute) {
            model.state.minuteCount = 0;
        }

        // Even a plain check records the current day and minute, so the next call compares against
        // this moment.
        model.state.lastUsedDay = currentDay;
        model.state.lastUsedMinute = currentMinute;
    }

    public static void consumeRequest(ModelEntry model) {
        applyLazyReset(model);
        model.state.dailyCount++;
        model.state.minuteCount++;
    }
}
