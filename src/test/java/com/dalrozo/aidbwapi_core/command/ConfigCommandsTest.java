/*
 * Runs the config commands through the shared test server and checks that the settings they change
 * are written to the common TOML file as well as shown by "config show".
 */
package com.dalrozo.aidbwapi_core.command;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static com.dalrozo.aidbwapi_core.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigCommandsTest {

    @Test
    void debugAndTimeoutAreSavedToTheTomlFile() throws Exception {
        assertEquals(List.of("[AiDb] Set Debug Logging to: true"), run("dbwapi config debug true"));
        assertEquals(List.of("[AiDb] Set Timeout(sec) to: 45"), run("dbwapi config timeout 45"));
        assertEquals(List.of("[AiDb] Debug Logging: true", "[AiDb] Timeout(sec): 45"), run("dbwapi config show"));
        String toml = Files.readString(Path.of("config", "aidbwapi_core-common.toml"));
        assertTrue(toml.contains("debugLogging = true") && toml.contains("requestTimeoutSeconds = 45"), toml);

        // The lower bound of 1 is enforced by the command's integer argument, which produces this
        // message.
        assertEquals(List.of("Integer must not be less than 1, found 0"), run("dbwapi config timeout 0"));
        // Resets debug logging, since later tests in the shared server read it.
        run("dbwapi config debug false");
    }
}
