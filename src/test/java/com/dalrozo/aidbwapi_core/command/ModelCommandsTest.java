/*
 * Tests the model subcommands against a pool holding only key name k, and checks their replies,
 * what "model list" and "model info" show, and which model ModelSelector picks next. The port-1
 * URL is never contacted here, since selection is tested without sending requests.
 */
package com.dalrozo.aidbwapi_core.command;

import com.dalrozo.aidbwapi_core.TestServer;
import com.dalrozo.aidbwapi_core.ai.limit.ModelSelector;
import com.dalrozo.aidbwapi_core.ai.pool.KeyNamePool;
import com.dalrozo.aidbwapi_core.config.ModelEntry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.dalrozo.aidbwapi_core.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ModelCommandsTest {

    @BeforeEach
    void oneKeyName() throws Exception {
        TestServer.useKeyNames("{\"keyNames\": {\"k\": {\"apiUrl\": \"http://127.0.0.1:1/v1\", \"apiKey\": \"x\"}}, \"models\": []}");
    }

    /**
     * Returns the name of the model that would be picked next, or "none" if no model is available.
     */
    private static String selected() {
        return ModelSelector.selectNext().map(m -> m.modelName).orElse("none");
    }

    @Test
    void addNumbersAfterTheLastModelAndChecksItsInput() throws Exception {
        // Each new model takes the next priority after the last one: a is 1, b is 2 and c is 3.
        // Optional numbers give the daily limit, then the minute limit.
        assertEquals(List.of("[AiDb] Added model: k.a"), run("dbwapi model add k.a"));
        run("dbwapi model add k.b 5");
        run("dbwapi model add k.c 5 2");
        assertEquals(List.of("[AiDb] Already exists: k.a"), run("dbwapi model add k.a"));
        assertEquals(List.of("[AiDb] KeyName not found: x"), run("dbwapi model add x.a"));
        assertEquals(List.of("[AiDb] Format: <keyName>.<modelName>"), run("dbwapi model add nodot"));
        // -1, meaning unlimited, is the lowest limit accepted.
        assertEquals(List.of("Integer must not be less than -1, found -2"), run("dbwapi model add k.d -2"));

        assertEquals(List.of("[AiDb] Model list (3 entries)",
                "[AiDb]   [1] k.a (ON) daily=unlimited minute=unlimited",
                "[AiDb]   [2] k.b (ON) daily=5 minute=unlimited",
                "[AiDb]   [3] k.c (ON) daily=5 minute=2"), run("dbwapi model list"));
    }

    @Test
    void limitsAndResetShowInInfo() throws Exception {
        run("dbwapi model add k.a");
        assertEquals(List.of("[AiDb] Daily limit set to 7: k.a"), run("dbwapi model limit k.a daily 7"));
        run("dbwapi model limit k.a minute 3");
        // Sets counters directly so that info and reset have values to show and clear.
        ModelEntry model = KeyNamePool.models.get("k", "a").orElseThrow();
        model.state.dailyCount = 4;
        model.state.penaltyPoints = 9;
        model.state.totalSuccess = 2;

        List<String> info = run("dbwapi model info k.a");
        assertEquals(List.of("[AiDb] Model: k.a", "[AiDb]   Priority: 1", "[AiDb]   Enabled: true",
                "[AiDb]   Daily limit: 7", "[AiDb]   Minute limit: 3", "[AiDb]   Daily count: 4",
                "[AiDb]   Minute count: 0", "[AiDb]   Penalty points: 9", "[AiDb]   Total success: 2",
                "[AiDb]   Total failures: 0"), info);

        run("dbwapi model reset k.a");
        // Reset clears the daily count and the penalty but keeps the success total of 2.
        assertEquals(List.of(0, 0, 2), List.of(model.state.dailyCount, model.state.penaltyPoints, model.state.totalSuccess));
        model.state.minuteCount = 5;
        // Resetall also clears the minute count, which reset was not shown clearing.
        assertEquals(List.of("[AiDb] Reset all models: 1 entries"), run("dbwapi model resetall"));
        assertEquals(0, model.state.minuteCount);
        assertEquals(List.of("[AiDb] Model not found: k.zz"), run("dbwapi model reset k.zz"));
    }

    @Test
    void modelIdsSplitAtTheFirstDot() throws Exception {
        // The id is split at the first dot, so the key name is k and the model name is model.v2.
        run("dbwapi model add k.model.v2");
        assertEquals("[AiDb]   Enabled: true", run("dbwapi model info k.model.v2").get(2));
        assertEquals("model.v2", selected());
        assertEquals(List.of("[AiDb] Format: <keyName>.<modelName>"), run("dbwapi model info nodot"));
        // k.model names a model that does not exist, which is not the same as model.v2.
        assertEquals(List.of("[AiDb] Model not found: k.model"), run("dbwapi model enable k.model"));
    }

    @Test
    void removeWarnsFirstThenDeletes() throws Exception {
        run("dbwapi model add k.a");
        assertEquals(List.of("[AiDb] DELETE k.a ? -> /dbwapi model remove k.a true"), run("dbwapi model remove k.a"));
        // The unconfirmed remove leaves the model selectable.
        assertEquals("a", selected());
        assertEquals(List.of("[AiDb] Deleted model: k.a"), run("dbwapi model remove k.a true"));
        assertEquals(List.of("[AiDb] No models registered."), run("dbwapi model list"));
    }

    @Test
    void disabledModelsGetNoRequests() throws Exception {
        run("dbwapi model add k.a");
        run("dbwapi model add k.b");
        assertEquals(List.of("[AiDb] Disabled: k.a"), run("dbwapi model disable k.a"));
        // A disabled model is skipped even though it has the better priority.
        assertEquals("b", selected());
        run("dbwapi model enable k.a");
        assertEquals("a", selected());
    }

    @Test
    void moveChangesWhichModelRequestsGoTo() throws Exception {
        run("dbwapi model add k.a");
        run("dbwapi model add k.b");
        run("dbwapi model add k.c");
        // Starting from a=1, b=2, c=3, the first move gives b, a, c and the second gives b, c, a
        // with a at 3. Then c moves up to give c, b, a, and the second move up does nothing.
        run("dbwapi model move k.a down");
        assertEquals(List.of("[AiDb] Moved down (priority=3): k.a"), run("dbwapi model move k.a down"));
        run("dbwapi model move k.c up");
        run("dbwapi model move k.c up");

        assertEquals("c", selected());
        assertEquals(List.of("[AiDb] Model list (3 entries)",
                "[AiDb]   [1] k.c (ON) daily=unlimited minute=unlimited",
                "[AiDb]   [2] k.b (ON) daily=unlimited minute=unlimited",
                "[AiDb]   [3] k.a (ON) daily=unlimited minute=unlimited"), run("dbwapi model list"));
        assertEquals(List.of("[AiDb] Already at highest priority: k.c"), run("dbwapi model move k.c up"));
    }
}
