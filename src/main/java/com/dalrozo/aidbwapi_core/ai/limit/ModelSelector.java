/*
 * Picks the model for the next request. Only models that RateLimiter accepts are considered, and
 * only the highest-priority group among them. Members are visited round-robin, and each is skipped
 * with a probability that grows with its penalty points. After 100 rounds without a pick, it falls
 * back to the first available model.
 */
package com.dalrozo.aidbwapi_core.ai.limit;

import com.dalrozo.aidbwapi_core.ai.pool.KeyNamePool;
import com.dalrozo.aidbwapi_core.config.Config;
import com.dalrozo.aidbwapi_core.config.ModelEntry;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ModelSelector {
    /**
     * Shared across calls and across groups of different sizes; it is reduced modulo the current
     * group size before use.
     */
    private static int roundRobinIndex = 0;

    public static Optional<ModelEntry> selectNext() {
        List<ModelEntry> allModels = KeyNamePool.models.getAllSorted();
        if (allModels.isEmpty()) return Optional.empty();

        double curveFactor = Config.PENALTY_CURVE_FACTOR.get();
        int maxLoop = 100;

        for (int loop = 0; loop < maxLoop; loop++) {
            List<ModelEntry> availableModels = allModels.stream()
                    .filter(RateLimiter::canRequest)
                    .collect(Collectors.toList());

            if (availableModels.isEmpty()) return Optional.empty();

            // The first available model's priority defines the top group, so this relies on
            // getAllSorted putting the preferred priority first.
            int highestPriority = availableModels.get(0).priority;

            List<ModelEntry> topPriorityGroup = availableModels.stream()
                    .filter(m -> m.priority == highestPriority)
                    .collect(Collectors.toList());

            for (int i = 0; i < topPriorityGroup.size(); i++) {
                roundRobinIndex = (roundRobinIndex + 1) % topPriorityGroup.size();
                ModelEntry candidate = topPriorityGroup.get(roundRobinIndex);

                int pp = candidate.state.penaltyPoints;
                if (pp > 0) {
                    // The skip probability is pp / (pp + curveFactor); with curveFactor 10, a
                    // model with 10 points is skipped half the time, and one with 30 points three
                    // times in four.
                    double skipProb = pp / (pp + curveFactor);
                    if (Math.random() < skipProb) {
                        continue;
                    }
                }
                return Optional.of(candidate);
            }
        }

        return allModels.stream().filter(RateLimiter::canRequest).findFirst();
    }
}
