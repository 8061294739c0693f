/*
 * Tests RateLimiter on fresh ModelEntry objects, with daily limit 3 and minute limit 2 in the
 * first test. Counters reset when the stored minute or day differs from the current one. The tests
 * move those stored values instead of waiting for the clock.
 */
package com.dalrozo.aidbwapi_core.ai.limit;

import com.dalrozo.aidbwapi_core.config.ModelEntry;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RateLimiterTest {

    @Test
    void limitsHoldUntilANewMinuteOrDayAndMinusOneIsUnlimited() {
        ModelEntry model = new ModelEntry("k", "m", 1, true, 3, 2);
        // After two requests the minute limit of 2 is reached, while the daily count of 2 is still
        // under 3.
        RateLimiter.consumeRequest(model);
        RateLimiter.consumeRequest(model);
        assertFalse(RateLimiter.canRequest(model));

        // Adding one and wrapping at 60 always gives a minute different from now, so the minute
        // count is reset. The next request then brings the daily count to 3, which is the limit.
        model.state.lastUsedMinute = (LocalDateTime.now().getMinute() + 1) % 60;
        assertTrue(RateLimiter.canRequest(model));
        assertEquals(0, model.state.minuteCount);
        RateLimiter.consumeRequest(model);
        assertFalse(RateLimiter.canRequest(model));

        // This always differs from today, 365 wraps to 1 and 366 to 2, so the daily count is
        // reset.
        model.state.lastUsedDay = LocalDateTime.now().getDayOfYear() % 365 + 1;
        assertTrue(RateLimiter.canRequest(model));
        assertEquals(0, model.state.dailyCount);

        ModelEntry unlimited = new ModelEntry("k", "u", 1, true, -1, -1);
        unlimited.state.dailyCount = 1000;
        unlimited.state.minuteCount = 1000;
        assertTrue(RateLimiter.canRequest(unlimited));
    }

    @Test
    void disabledOrCoolingModelsAreRefusedWithoutTouchingTheirCounters() {
        ModelEntry cooling = new ModelEntry("k", "m", 1, true, -1, -1);
        cooling.state.cooldownUntil = System.currentTimeMillis() + 60_000;
        assertFalse(RateLimiter.canRequest(cooling));
        // The cooldown check refuses the model before the counters are touched, so the last-used
        // minute and day stay at -1.
        assertEquals(List.of(-1, -1), List.of(cooling.state.lastUsedDay, cooling.state.lastUsedMinute));

        cooling.state.cooldownUntil = System.currentTimeMillis() - 1;
        assertTrue(RateLimiter.canRequest(cooling));
        assertFalse(RateLimiter.canRequest(new ModelEntry("k", "off", 1, false, -1, -1)));
    }
}
