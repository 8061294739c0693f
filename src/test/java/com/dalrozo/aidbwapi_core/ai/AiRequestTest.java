/*
 * Tests the AI request path from both the console commands and AiCoreAPI against a local chat
 * completions server that is started once for the class and accepts the API key "key". Each test
 * first rewrites the pool with pool(), which writes the keynames file and reloads it through the
 * shared TestServer. Tests that change Config values or leave entries in the error log restore
 * them in finally blocks, because the server and its settings carry over into every later test.
 */
package com.dalrozo.aidbwapi_core.ai;

import com.dalrozo.aidbwapi_core.TestServer;
import com.dalrozo.aidbwapi_core.ai.limit.ModelSelector;
import com.dalrozo.aidbwapi_core.ai.network.AIRequestManager;
import com.dalrozo.aidbwapi_core.ai.network.ErrorHandler;
import com.dalrozo.aidbwapi_core.ai.network.HttpException;
import com.dalrozo.aidbwapi_core.ai.pool.KeyNamePool;
import com.dalrozo.aidbwapi_core.api.AiCoreAPI;
import com.dalrozo.aidbwapi_core.config.Config;
import com.dalrozo.aidbwapi_core.config.ModelEntry;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.ChatCompletionsServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.http.HttpHeaders;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import static com.dalrozo.aidbwapi_core.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AiRequestTest {
    private static HttpServer chat;
    private static String url;

    @BeforeAll
    static void startChat() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back to build the base URL.
        chat = ChatCompletionsServer.start(0, "key");
        url = "http://127.0.0.1:" + chat.getAddress().getPort() + "/v1";
    }

    @AfterAll
    static void stopChat() {
        chat.stop(0);
    }

    /** A pool of key names (name, url, key) and models (keyName.modelName:priority[:dailyLimit]). */
    private static void pool(List<String> keyNames, String... models) throws Exception {
        // Builds the keynames JSON from flat triples. For example, ("bad", url, "wrong", "good",
        // url, "key") becomes two key names, and only the second has the key that the chat server
        // accepts.
        StringBuilder json = new StringBuilder("{\"keyNames\": {");
        for (int i = 0; i < keyNames.size(); i += 3) {
            json.append(i > 0 ? "," : "").append(String.format("\"%s\": {\"apiUrl\": \"%s\", \"apiKey\": \"%s\"}",
                    keyNames.get(i), keyNames.get(i + 1), keyNames.get(i + 2)));
        }
        json.append("}, \"models\": [");
        for (int i = 0; i < models.length; i++) {
            // Splitting on '.' and ':' means "good.m1:1:1" gives [good, m1, 1, 1], so the daily
            // limit is 1, while "good.m2:2" has no fourth part and gets -1, which means unlimited.
            // For this reason, model names used here must not contain either character.
            String[] m = models[i].split("[.:]");
            json.append(i > 0 ? "," : "").append(String.format(
                    "{\"keyName\": \"%s\", \"modelName\": \"%s\", \"priority\": %s, \"enabled\": true, \"dailyLimit\": %s}",
                    m[0], m[1], m[2], m.length > 3 ? m[3] : "-1"));
        }
        // Runs the reload command, so each call replaces the whole pool and not just the models it
        // names.
        TestServer.useKeyNames(json.append("]}").toString());
    }

    /** A URL on 127.0.0.1 where nothing listens, so each request fails to connect. */
    private static String closedPortUrl() throws Exception {
        // Binds a free loopback port and closes the socket when it returns. Connections to that
        // port are then refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/v1";
        }
    }

    private static String ask(String prompt) throws Exception {
        // The 10-second bound turns a hung request into a test failure instead of a stalled run.
        return AiCoreAPI.getInstance().requestAI(prompt).get(10, TimeUnit.SECONDS);
    }

    private static ModelEntry model(String keyName, String modelName) {
        return KeyNamePool.models.get(keyName, modelName).orElseThrow();
    }

    @Test
    void aiTestShowsTheReply() throws Exception {
        // The test command truncates the echoed reply. await waits for two lines because the
        // result line is sent from the request thread after the first line.
        pool(List.of("good", url, "key"), "good.long-model-name:1");
        assertEquals(List.of("[AiDb] Sending test request...",
                        "[AiDb] Test Success: long-model-name heard: Test message from AI Databa..."),
                TestServer.await(run("dbwapi ai test"), 2));

        // With the only model disabled, the same command reports that no model is available.
        run("dbwapi model disable good.long-model-name");
        assertEquals(List.of("[AiDb] Sending test request...",
                        "[AiDb] Test Failed: java.lang.Exception: No available models for AI request."),
                TestServer.await(run("dbwapi ai test"), 2));
    }

    @Test
    void anUnauthorisedModelIsDisabledAndTheRequestFailsOver() throws Exception {
        // The bad entry has priority 1, so it is tried first and rejected with 401. The request
        // must then move on to good.m2.
        pool(List.of("bad", url, "wrong", "good", url, "key"), "bad.m1:1", "good.m2:2");
        // Clears the error log first, since entries left by earlier tests would change the count
        // below.
        run("dbwapi ai errors clear");

        assertEquals("m2 heard: hi", ask("hi"));
        assertFalse(model("bad", "m1").enabled);
        assertEquals(1, model("bad", "m1").state.totalFailures);
        List<String> errors = run("dbwapi ai errors 5");
        assertEquals(1, errors.size());
        // Each log line carries an hh:mm:ss time, the error type HTTP_401, the model id and the
        // server's message.
        assertTrue(errors.get(0).matches("\\[AiDb] \\[\\d\\d:\\d\\d:\\d\\d] \\[HTTP_401] bad\\.m1 - .*Invalid API key.*"), errors.get(0));
        assertEquals(List.of("[AiDb] AI errors cleared."), run("dbwapi ai errors clear"));
        assertEquals(List.of("[AiDb] No AI errors found."), run("dbwapi ai errors"));
    }

    @Test
    void aBadRequestFailsWithoutTryingAnotherModel() throws Exception {
        pool(List.of("good", url, "key"), "good.m1:1", "good.m2:2");
        CompletableFuture<Throwable> failure = new CompletableFuture<>();
        // The chat server answers this call with 400. On success the future completes with null,
        // so the test fails quickly instead of waiting for the timeout.
        AIRequestManager.executeRequest("not a chat request", reply -> failure.complete(null), failure::complete);

        // The failure's cause is the HttpException. The lines that follow check that m1 kept its
        // state and that m2 was never called.
        assertTrue(failure.get(10, TimeUnit.SECONDS).getCause() instanceof HttpException e && e.getStatusCode() == 400);
        assertTrue(model("good", "m1").enabled);
        assertEquals(List.of(0, 0L), List.of(model("good", "m1").state.penaltyPoints, model("good", "m1").state.cooldownUntil));
        assertEquals(0, model("good", "m2").state.dailyCount);
    }

    @Test
    void aConnectionFailureCoolsTheModelDownAndFailsOver() throws Exception {
        // The first model fails to connect, so the request has to reach m2.
        pool(List.of("down", closedPortUrl(), "key", "good", url, "key"), "down.m1:1", "good.m2:2");

        assertEquals("m2 heard: hi", ask("hi"));
        ModelEntry down = model("down", "m1");
        assertEquals("CONNECTION", down.state.lastErrorType);
        // A connection failure adds 7 penalty points and a cooldown of CONNECTION_FAILURE_SECONDS,
        // which is 300 here. The 290_000 bound leaves room for the time the request took.
        assertEquals(7, down.state.penaltyPoints);
        assertTrue(down.state.cooldownUntil > System.currentTimeMillis() + 290_000);

        // A URL that cannot be parsed is also recorded as a CONNECTION error, and the request
        // still moves on to the next model.
        pool(List.of("bad", "not a url", "key", "good", url, "key"), "bad.m1:1", "good.m2:2");
        assertEquals("m2 heard: hi", ask("hi"));
        assertEquals("CONNECTION", model("bad", "m1").state.lastErrorType);
    }

    @Test
    void httpErrorsSetCooldownsPenaltiesOrDisableTheModel() {
        // Calls ErrorHandler directly on fresh entries with no limits, so only its effect on the
        // state is checked.
        ModelEntry limited = new ModelEntry("k", "m", 1, true, -1, -1);
        // Retry-After: 30 gives a cooldown of about 30 seconds, and the window below allows for
        // the milliseconds spent between the call and the check.
        HttpHeaders retryAfter = HttpHeaders.of(Map.of("Retry-After", List.of("30")), (name, value) -> true);
        assertTrue(ErrorHandler.handleError(limited, new CompletionException(new HttpException(429, retryAfter, "slow down"))));
        long cooldown = limited.state.cooldownUntil - System.currentTimeMillis();
        assertTrue(cooldown > 28_000 && cooldown <= 30_000, String.valueOf(cooldown));
        assertEquals(List.of("RATE_LIMIT", 1), List.of(limited.state.lastErrorType, limited.state.penaltyPoints));

        HttpHeaders none = HttpHeaders.of(Map.of(), (name, value) -> true);
        // A second 429 without Retry-After gives a cooldown of about 60 seconds on this entry and
        // raises the penalty from 1 to 2.
        assertTrue(ErrorHandler.handleError(limited, new CompletionException(new HttpException(429, none, "slow down"))));
        cooldown = limited.state.cooldownUntil - System.currentTimeMillis();
        assertTrue(cooldown > 58_000 && cooldown <= 60_000, String.valueOf(cooldown));
        assertEquals(2, limited.state.penaltyPoints);

        ModelEntry failing = new ModelEntry("k", "m", 1, true, -1, -1);
        // A 503 is classed as SERVER_ERROR. It adds 5 points and a cooldown of more than 110
        // seconds.
        assertTrue(ErrorHandler.handleError(failing, new CompletionException(new HttpException(503, none, "down"))));
        assertEquals(List.of("SERVER_ERROR", 5), List.of(failing.state.lastErrorType, failing.state.penaltyPoints));
        assertTrue(failing.state.cooldownUntil > System.currentTimeMillis() + 110_000);

        ModelEntry missing = new ModelEntry("k", "m", 1, true, -1, -1);
        // A 404 disables the model instead of cooling it down.
        assertTrue(ErrorHandler.handleError(missing, new CompletionException(new HttpException(404, none, "no model"))));
        assertFalse(missing.enabled);
    }

    @Test
    void aModelAtItsDailyLimitIsPassedOver() throws Exception {
        // m1 has a daily limit of 1. The first prompt uses it up, so the second goes to m2 even
        // though m2 has a lower priority.
        pool(List.of("good", url, "key"), "good.m1:1:1", "good.m2:2");
        assertEquals("m1 heard: one", ask("one"));
        assertEquals("m2 heard: two", ask("two"));
    }

    @Test
    void modelsOfOnePriorityTakeTurns() throws Exception {
        pool(List.of("good", url, "key"), "good.m1:1", "good.m2:1");
        // Two requests at equal priority must go to different models, because the set holds both
        // names only if each model was picked once.
        assertEquals(Set.of("m1", "m2"), Set.of(ask("x").split(" ")[0], ask("x").split(" ")[0]));
    }

    @Test
    void aHeavilyPenalisedModelIsSkippedUntilItIsTheOnlyOneAndASuccessHalvesItsPenalty() throws Exception {
        pool(List.of("good", url, "key"), "good.m1:1", "good.m2:1");
        ModelEntry penalised = model("good", "m1");
        // With an enormous penalty, m1 loses every selection while m2, of the same priority, is
        // available. Twenty picks make a single lucky pass unlikely.
        penalised.state.penaltyPoints = 1_000_000_000;
        for (int i = 0; i < 20; i++) {
            assertEquals("m2", ModelSelector.selectNext().orElseThrow().modelName);
        }

        run("dbwapi model disable good.m2");
        penalised.state.lastErrorType = "TIMEOUT";
        // With m2 disabled, m1 is the only choice. Its success halves the penalty, 1,000,000,000
        // to 500,000,000, and clears the last error type.
        assertEquals("m1 heard: hi", ask("hi"));
        assertEquals(500_000_000, penalised.state.penaltyPoints);
        assertNull(penalised.state.lastErrorType);
    }

    @Test
    void failoverStopsAfterAHundredAttempts() throws Exception {
        pool(List.of("down", closedPortUrl(), "key"), "down.m1:1");
        // A cooldown of zero seconds makes the only model available again at once, so failover
        // keeps retrying it until the limit of 100 attempts stops it.
        Config.CONNECTION_FAILURE_SECONDS.set(0);
        try {
            ExecutionException error = assertThrows(ExecutionException.class, () -> ask("x"));
            assertEquals("Failover loop limit reached.", error.getCause().getMessage());
            assertEquals(100, model("down", "m1").state.totalFailures);
        } finally {
            // Restores the value that the connection-failure test above expects and clears the 100
            // logged errors.
            Config.CONNECTION_FAILURE_SECONDS.set(300);
            run("dbwapi ai errors clear");
        }
    }

    @Test
    void withNoAvailableModelTheRequestFails() throws Exception {
        pool(List.of("good", url, "key"), "good.m1:1");
        run("dbwapi model disable good.m1");
        ExecutionException error = assertThrows(ExecutionException.class, () -> ask("x"));
        assertEquals("No available models for AI request.", error.getCause().getMessage());
    }

    @Test
    void maxConcurrentRequestsLimitsTheRequestsInFlight() throws Exception {
        // The socket accepts connections but never answers, so each request stays in flight until
        // the one-second timeout.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            pool(List.of("slow", "http://127.0.0.1:" + silent.getLocalPort() + "/v1", "key"), "slow.m:1");
            Config.MAX_CONCURRENT_REQUESTS.set(2);
            Config.REQUEST_TIMEOUT_SECONDS.set(1);
            List<CompletableFuture<String>> requests = List.of(
                    AiCoreAPI.getInstance().requestAI("a"), AiCoreAPI.getInstance().requestAI("b"), AiCoreAPI.getInstance().requestAI("c"));

            // With at most two requests allowed at once, the third is held in the queue. This is
            // read right after the requests are made, before any of them can time out.
            assertEquals(List.of("[AiDb] AI Status: 2 Active, 1 in Queue"), run("dbwapi ai status"));
            for (CompletableFuture<String> request : requests) {
                assertThrows(ExecutionException.class, () -> request.get(10, TimeUnit.SECONDS));
            }
            assertEquals("TIMEOUT", model("slow", "m").state.lastErrorType);
            // Waits up to two seconds, 100 polls of 20 ms, for the failed requests to release
            // their slots before checking that the status is empty.
            for (int i = 0; i < 100 && AIRequestManager.getActiveRequestCount() > 0; i++) {
                Thread.sleep(20);
            }
            assertEquals(List.of("[AiDb] AI Status: 0 Active, 0 in Queue"), run("dbwapi ai status"));
        } finally {
            Config.MAX_CONCURRENT_REQUESTS.set(1);
            Config.REQUEST_TIMEOUT_SECONDS.set(60);
        }
    }
}
