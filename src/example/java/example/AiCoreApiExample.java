// An example of another mod's use of AiCoreAPI, run on the stand-in server: once the server has
// started it registers a category, sets and reads back a player value and a global value, and
// prints the reply of one AI request. Then the console runs as usual.
package example;

import com.dalrozo.aidbwapi_core.api.AiCoreAPI;
import com.dalrozo.aidbwapi_core.api.CategoryDatabaseHandle;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import standin.StandInServer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AiCoreApiExample {
    public static void main(String[] args) throws Exception {
        // LOWEST, so that the core mod has opened the world's database first.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, AiCoreApiExample::onServerStarted);
        StandInServer.main(args);
    }

    private static void onServerStarted(ServerStartedEvent event) {
        AiCoreAPI api = AiCoreAPI.getInstance();
        api.registerCategory("example");
        CategoryDatabaseHandle db = api.getCategoryDatabase("example");

        UUID steve = UUID.nameUUIDFromBytes("Steve".getBytes(StandardCharsets.UTF_8));
        db.getPlayerDB().set(steve, "coins", 5);
        db.getGlobalDB().set("motd", "Welcome to the server");
        System.out.println("Steve's coins: " + db.getPlayerDB().get(steve, "coins"));
        System.out.println("Global motd: " + db.getGlobalDB().get("motd"));

        // The example waits for the reply so that it prints before the console opens; a mod would
        // chain on the future instead of blocking the server thread.
        api.requestAI("Say hello to Steve.")
                .thenAccept(reply -> System.out.println("AI reply: " + reply))
                .exceptionally(error -> {
                    System.out.println("AI request failed: " + error.getMessage());
                    return null;
                })
                .join();
    }
}
