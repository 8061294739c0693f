// Stand-in for the NeoForge dedicated server, the host's part only (neither NeoForge nor
// Minecraft is served). In the working folder as game dir it loads the mod as NeoForge does, starts
// a world in world/, then runs console lines from standard input as commands of a console source
// with permission level 4. A line ending in a Tab prints its completions; stop or the end of input
// stops the server.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class StandInServer {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final MinecraftServer server = new MinecraftServer(Path.of("world"));

    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        CommandSourceStack console = new CommandSourceStack(4, System.out::println);
        System.out.println("Server started. Type a command, a command and Tab to list completions, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().replaceFirst("^/", "").equals("stop"); ) {
            if (line.endsWith("\t")) {
                server.complete(line.substring(0, line.length() - 1), console).forEach(System.out::println);
            } else if (!line.isBlank()) {
                server.run(line.strip(), console);
            }
        }
        server.stop();
    }

    /**
     * Loads every mod whose neoforge.mods.toml is on the class path: constructs its @Mod class with
     * a mod bus and its container, registers @EventBusSubscriber classes on NeoForge.EVENT_BUS,
     * loads the COMMON configs, runs common setup, registers the commands and starts the world.
     */
    public static StandInServer start() throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        for (URL modsToml : Collections.list(StandInServer.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
            List<Config> mods = new TomlParser().parse(modsToml).get("mods");
            for (Class<?> type : classesBeside(Path.of(modsToml.toURI()).getParent().getParent())) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    String version = mods.stream().filter(m -> mod.value().equals(m.get("modId")))
                            .map(m -> m.<String>get("version")).findFirst().orElse("unknown");
                    ModContainer container = new ModContainer(mod.value(), version);
                    ModList.get().add(container);
                    type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                }
                if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                    NeoForge.EVENT_BUS.register(type);
                }
            }
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        modBus.post(new FMLCommonSetupEvent());
        StandInServer standIn = new StandInServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(standIn.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(standIn.server));
        return standIn;
    }

    /** Runs one console line (a leading / allowed); a line that is no valid command prints a failure. */
    public void run(String line, CommandSourceStack source) {
        try {
            dispatcher.execute(line.replaceFirst("^/", ""), source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    /** The completions for the last word of a line. */
    public List<String> complete(String line, CommandSourceStack source) throws CommandSyntaxException {
        return dispatcher.getCompletionSuggestions(line.replaceFirst("^/", ""), source).join().getList();
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }

    /** The classes in a class folder, loaded but not initialized. */
    private static List<Class<?>> classesBeside(Path root) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false,
                        StandInServer.class.getClassLoader()));
            }
        }
        return classes;
    }
}
